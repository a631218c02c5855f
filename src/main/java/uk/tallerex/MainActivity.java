/*
 * Home screen activity. It checks Google Play services once in onCreate and keeps the result in
 * playServicesAvailable, and that flag decides three things for the two Play-dependent buttons:
 * whether they are dimmed, whether they get the touch effect, and whether they show an error
 * dialog instead of opening their screens. When services are present it reuses a GCM registration
 * id stored by the application object or starts registration. Section buttons delegate to
 * SwitchViews. Each share button logs its own analytics event, then genericShare fetches text on a
 * worker thread and opens the system share chooser with it.
 */
package uk.tallerex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

import uk.tallerex.contact.ContactTeamActivity;
import uk.tallerex.playservices.GCMRegisterTask;
import uk.tallerex.playservices.GCMSettings;
import uk.tallerex.playservices.GPServicesUtil;
import uk.tallerex.utils.GenericButtonFX;

public class MainActivity extends Activity {

	/**
	 * Filled from the application's stored preferences only when Play services are available;
	 * otherwise it stays null for this instance.
	 */
	private String deviceRegId;
	/**
	 * Set once in onCreate and read by applyBtnFx and the click handlers; onCreate always runs
	 * before onResume, so the value is ready there.
	 */
	private boolean playServicesAvailable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Checked only at creation; onResume and the click handlers reuse this result rather than
		// checking again.
		this.playServicesAvailable = GPServicesUtil.checkPlayServices(this, false);
		if (!playServicesAvailable) {
			//Grey out Master Driver and Workplace Training buttons
			Button masterDriver = (Button) findViewById(R.id.master_driver);
			// SRC_ATOP tints only the drawable's painted pixels. The buttons stay clickable, and
			// their handlers show the Play services dialog instead of navigating.
			masterDriver.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.SRC_ATOP);
			Button workplaceTraining = (Button) findViewById(R.id.materials_handling);
			workplaceTraining.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.SRC_ATOP);
		} else {
			//Check for GCM
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			this.deviceRegId = ((TALLEREXApplication) getApplication()).getRegistrationId(MainActivity.this); 
			// getRegistrationId returns an empty string when nothing is stored or the stored app
			// version differs from the current one, so both null and empty lead to registration.
			if (this.deviceRegId != null && !this.deviceRegId.equals("")) {
				Log.i("TALLEREX GCM", "Device already registered with GCM.");
			} else {
				Log.i("TALLEREX GCM", "Device not yet registered. Will register with Google Cloud Messaging in the background now.");
				// Nothing is assigned to deviceRegId here, so it keeps the empty value read above
				// for this activity instance.
				GCMRegisterTask.registerInBackground(gcm, ((TALLEREXApplication) getApplication()));
			}
		}

		// Set the Google Analytics screen
		Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
		// The screen name is set before the hit is sent so the view is attributed to this screen.
		t.setScreenName("Home Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
        Log.d("MainActivity", "onCreate called");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Listeners are attached on every resume. Without Play services the two dependent buttons
		// get none, so they show no press effect.
		applyBtnFx();
	}
	
	private void applyBtnFx() {
		Button knowledgeHubButton = (Button) findViewById(R.id.knowledge_hub);
		knowledgeHubButton.setOnTouchListener(new GenericButtonFX());
		
		if (playServicesAvailable) {
			Button materialsHandlingButton = (Button) findViewById(R.id.materials_handling);
			materialsHandlingButton.setOnTouchListener(new GenericButtonFX());
			
			Button masterDriverButton = (Button) findViewById(R.id.master_driver);
			masterDriverButton.setOnTouchListener(new GenericButtonFX());
		}
		
		Button industryNewsButton = (Button) findViewById(R.id.industry_news);
		industryNewsButton.setOnTouchListener(new GenericButtonFX());
	}
		
	public void knowledgeHubClicked(View v){
		SwitchViews.knowledgeHubClicked(this);
	}
	
	public void industryNewsClicked(View v){
		SwitchViews.industryNewsClicked(this);
	}
	
	public void materialsHandlingClicked(View v){
		// Uses the cached flag from onCreate; without Play services no navigation happens.
		if (!playServicesAvailable) {
			showPlayServicesError();
		} else {
			SwitchViews.materialsHandlingClicked(this);
		}
	}
	
	public void masterDriverClicked(View v){
		if (!playServicesAvailable) {
			showPlayServicesError();
		} else {
			SwitchViews.masterDriverClicked(this);
		}
	}

	public void contactClicked(View v){
		// Opened directly rather than through SwitchViews.
		Intent intent = new Intent(this, ContactTeamActivity.class);
        startActivity(intent);
	}
	
	private void showPlayServicesError() {
		// Builds the Play services dialog for the SERVICE_MISSING code, with the request code from
		// GCMSettings so any result returns to this activity.
		GooglePlayServicesUtil.getErrorDialog(ConnectionResult.SERVICE_MISSING, this,
				GCMSettings.PLAY_SERVICES_RESOLUTION_REQUEST).show();
	}
	
	/**
	 * Each platform share sends its own event and flushes queued hits, then genericShare sends a
	 * second, general "Sharing" event, so one tap records two events.
	 */
	public void twitterShare(View v) {
		// Get tracker.
		Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory("Twitter Share").setAction("Twitter Share").setLabel("Twitter Share").build());
		((TALLEREXApplication) getApplication()).getGoogleAnalytics().dispatchLocalHits();
		
		genericShare(v);
	}
	
	public void linkedinShare(View v) {
		// Get tracker.
		Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory("LinkedIn Share").setAction("LinkedIn Share").setLabel("LinkedIn Share").build());
		((TALLEREXApplication) getApplication()).getGoogleAnalytics().dispatchLocalHits();
		
		genericShare(v);
	}
	
	public void fbShare(View v) {
		// Get tracker.
		Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory("Facebook Share").setAction("Facebook Share").setLabel("Facebook Share").build());
		((TALLEREXApplication) getApplication()).getGoogleAnalytics().dispatchLocalHits();
		
		genericShare(v);
	}
	
	public void genericShare(View v) {
		// Get tracker.
		Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory("Sharing").setAction("Sharing button pressed").setLabel("Sharing button pressed").build());
		
		// The network read runs off the UI thread. Any exception, such as no connection, is
		// printed and no chooser appears.
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL("http://share-link.example/app/GooglePlayStoreLink.txt");
					
					InputStream in = url.openStream();
					// The whole response body becomes the shared text unchanged.
					String txt = IOUtils.toString(in);
					in.close();
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, txt);

					// The chooser makes the user pick a target app every time rather than using a
					// default.
					startActivity(Intent.createChooser(share, "Share"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }).start();		
	}
}
