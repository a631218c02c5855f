package uk.tallerex.playservices;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GPServicesUtil {

    //Keep track if Google Play Services alert was already shown
    public static boolean alertAlreadyShown = false;
	
	/**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity context, boolean showAlert) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	
            	// The dialog is shown at most once per process, because the shown code never
            	// resets the static flag. Passing showAlert false suppresses it entirely.
            	if(!alertAlreadyShown && showAlert)
            	{
	                // The request code comes back in the activity's onActivityResult once the user
	                // leaves the dialog.
	                GooglePlayServicesUtil.getErrorDialog(resultCode, context,
	                        GCMSettings.PLAY_SERVICES_RESOLUTION_REQUEST).show();
	                alertAlreadyShown = true;
            	}
            } else
            {
                Log.i("Acme GCM", "This device is not supported.");
            }
            // Returns false for every non-success result, recoverable or not.
            return false;
        }
        return true;
    }
}
