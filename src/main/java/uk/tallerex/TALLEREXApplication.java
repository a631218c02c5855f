package uk.tallerex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the analytics instance, the tracker cache and the stored messaging registration for the
 * whole app.
 */
public class TALLEREXApplication extends MultiDexApplication {

	private GoogleAnalytics googleAnalytics;
	
	public enum AnalyticsTrackers {
	    APP_TRACKER, // Tracker used only in this app.
	}
	
	private Map<AnalyticsTrackers, Tracker> analyticsTrackers = new HashMap<AnalyticsTrackers, Tracker>();
		 
	@Override
	public void onCreate() {
		super.onCreate();
		
		googleAnalytics = GoogleAnalytics.getInstance(getApplicationContext());
	}
	
	/**
	 * Synchronized, so concurrent callers create at most one tracker per id. An id with no
	 * creation branch returns null.
	 */
	synchronized public Tracker getTracker(AnalyticsTrackers trackerId) {
		if (!analyticsTrackers.containsKey(trackerId)) {
			if (trackerId == AnalyticsTrackers.APP_TRACKER) {
				Tracker t = googleAnalytics.newTracker(R.xml.global_tracker);

				analyticsTrackers.put(trackerId, t);
			}
		}
		return analyticsTrackers.get(trackerId);
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If the stored registration belongs to another app version, it is treated as missing.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId(Context context) {
		if (context == null) {
			context = this;
		}
	    final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = "";
	    String registrationVersion = this.getAppVersion(context);
	    
	    // A missing stored version reads as "0". That only matches a version name of exactly "0",
	    // so a fresh install normally reports no registration.
	    String storedVersion = prefs.getString("APPVERSION", "0");
	    // After an app update the stored ID counts as missing, so the caller registers again.
	    if (!storedVersion.equals(registrationVersion)) {
	        return registrationId;
	    }
	    
	    if (!prefs.contains("GCMID")) {
	        return registrationId;
	    }
	    
	    registrationId = prefs.getString("GCMID", "");
	    return registrationId;
	}
	
	/**
	 * @return Shared preferences used by the app.
	 */
	public SharedPreferences getGCMPreferences(Context context) {
	    return getSharedPreferences("TALLEREX", Context.MODE_PRIVATE);
	}
	
	/**
	 * @return Application's version name from the {@code PackageManager}.
	 */
	public String getAppVersion(Context context) {
		if (context == null) {
			context = this;
		}
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        // versionName is compared as a plain string with the stored "APPVERSION" value.
	        return packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	public GoogleAnalytics getGoogleAnalytics() {
		return googleAnalytics;
	}
}
