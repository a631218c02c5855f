package uk.tallerex.playservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

    /**
     * Created when the service is constructed, so posted runnables run on the main thread rather
     * than the worker thread that runs onHandleIntent.
     */
    private Handler mainThreadHandler = new Handler();
	
	public GCMIntentService()
	{
		super("TALLEREX GCM Intent Service");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
        // Must be given the same intent the receiver got, since the message type is read from it.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // The wake lock is released only inside this branch, when the intent carries extras.
        if (extras != null) {
            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            	
                /**
                 * Filter messages based on message type. Since it is likely that GCM
                 * will be extended in the future with new message types, just ignore
                 * any message types you're not interested in, or that you don't
                 * recognize.
                 */
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    // Send errors are ignored
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    // Deleted messages are ignored
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    // Post notification of received message
                	if(extras.containsKey("notification_msg") &&
                			extras.get("notification_msg") instanceof String)
                	{
    	            	// The instanceof check above guarantees this cast succeeds; messages
    	            	// without a string notification_msg post nothing.
    	            	final String notifMsg = (String) extras.get("notification_msg");
    	                this.mainThreadHandler.post(new Runnable() {
    	                    @Override
    	                    public void run() {
    	                    	// Uses the context of the most recent broadcast, which is null if
    	                    	// none has arrived in this process.
    	                    	NotificationSender.generateNotification(GCMBroadcastReceiver.getGcmContext(), notifMsg);
    	                    }
    	                });            		
                	}
                }
            }
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
	}
}
