package uk.tallerex.playservices;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import uk.tallerex.TALLEREXApplication;

/**
 * GCMRegisterTask
 * 
 * Registers for push notifications
 * These are stored on our custom server for each device also.
 * 
 */
public class GCMRegisterTask {

    private static final String DEVICE_REG_TAG = "17";  //Category ID sent with the registration
	
	//GCM Methods
	public static final void registerInBackground(final GoogleCloudMessaging gcm, final TALLEREXApplication app)
	{
        // With a null gcm nothing is registered and no task is started.
        if (gcm != null) {
        	new AsyncTask<String, Void, String>() {
        		 @Override
        		protected String doInBackground(String... params) {
        			String msg = "";
        			try {
        				// register blocks on the network, which is why this runs in
        				// doInBackground.
        				String deviceRegId = gcm.register(GCMSettings.SENDER_ID);
        				Log.i("Acme GCM", "Device register ID = " + deviceRegId);
        				msg = deviceRegId;
        				// Order matters: the server call catches its own errors, so the ID is
        				// still stored locally if it fails. An IOException from register skips
        				// both steps.
        				GCMRegisterTask.sendRegistrationIdToServer(deviceRegId, app);
        				GCMRegisterTask.storeRegistrationIdOnDevice(deviceRegId, app);
        			} catch (IOException ex) {
        				Log.i("Acme GCM", "IOException when registering ID: " + ex.getMessage());
        			}
        			return msg;
        		}
        	}.execute();
        }
	}
	
	/**
	 * Sends device id to our server indexed with category set
	 */
	private static void sendRegistrationIdToServer(String deviceRegId, TALLEREXApplication app)
	{
		Log.i("Acme GCM", "Sending device id to server [" + deviceRegId + "]");
		// Send this device id to our main server so we know who to notify for push notifications
		try
		{
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpGet httpGet = new HttpGet(GCMSettings.SERVER_URL + 
	        		"?cl=" + GCMRegisterTask.DEVICE_REG_TAG + "&token=" + deviceRegId);
	        HttpResponse httpResponse = httpClient.execute(httpGet);
	        HttpEntity httpEntity = httpResponse.getEntity();
	        // Reads the whole response body so the connection is consumed; the content itself is
	        // discarded. The client is then shut down, closing its connections.
	        EntityUtils.toString(httpEntity);
	        httpClient.getConnectionManager().shutdown();
		}
		catch(Exception ex)
		{
			// Any failure is only logged, so the caller carries on and stores the ID regardless.
			ex.printStackTrace();
			Log.i("Acme GCM", "Error sending registration ID to server.");
		}
	}
	
	/**
	 * Stores device id and app version in shared prefs
	 */
	private static void storeRegistrationIdOnDevice(String deviceRegId, TALLEREXApplication app)
	{
	    final SharedPreferences prefs = app.getGCMPreferences(null);
	    SharedPreferences.Editor editor = prefs.edit();
	    String appVersion = app.getAppVersion(null);
	    editor.putString("GCMID", deviceRegId);
	    editor.putString("APPVERSION", appVersion);
	    // commit writes synchronously, which is acceptable here because this runs on the
	    // background thread.
	    editor.commit();		
	}
}
