package uk.tallerex.playservices;

public class GCMSettings {

    /**
     * Passed to GoogleCloudMessaging.register when the device registers.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Registration appends "?cl=" and "&token=" query parameters to this URL.
     */
    public static final String SERVER_URL = "http://push.example/cms/pushnots/android/notifications.php"; //Push Notif Server URL
	
	// Static final constants
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;	
	
}
