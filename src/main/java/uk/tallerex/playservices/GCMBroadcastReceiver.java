package uk.tallerex.playservices;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 *         Android Google Play Services GCM
 * 
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    //Hack to get Context to generate a notification
    private static Context gcmContext;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Kept in a static so the intent service can build a notification later; each broadcast
    	// overwrites the previous context.
    	gcmContext = context;
    	
        // Explicitly specify that GCMIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), 
        		GCMIntentService.class.getCanonicalName());
        
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));
        // Reports success back to the sender when this broadcast is delivered as an ordered
        // broadcast.
        setResultCode(Activity.RESULT_OK);
    }

	/**
	 * Returns the context of the last received broadcast
	 */
	public static Context getGcmContext()
	{
		// Null until the first broadcast has been received in this process.
		return gcmContext;
	}
}
