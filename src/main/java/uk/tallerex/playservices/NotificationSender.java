/*
 * Posts a status-bar notification showing a given message; tapping it opens MainActivity and
 * clears it. A static counter gives each notification a new id, so successive messages stack
 * rather than replace each other.
 */
package uk.tallerex.playservices;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import uk.tallerex.MainActivity;
import uk.tallerex.R;

public class NotificationSender {

	/**
	 * Incremented before each notify, so the first id is 1; it starts again from 0 when the
	 * process restarts.
	 */
	private static int notificationId = 0;
	
	/**
	 * Generates the actual notification
	 */
	public static void generateNotification(Context context, 
			String message)
	{
        NotificationCompat.Builder notifBuilder =
                new NotificationCompat.Builder(context);
        notifBuilder.setSmallIcon(R.drawable.ic_launcher);
        notifBuilder.setContentTitle("TALLEREX");
        notifBuilder.setContentText(message);
        notifBuilder.setAutoCancel(true);
        // Pattern: wait 0 ms, vibrate 300 ms, then pause 1000 ms.
        notifBuilder.setVibrate(new long[] {0, 300, 1000});

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated in place.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                    context,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
        notifBuilder.setContentIntent(resultPendingIntent);

        // Each notification gets its own id.
        notificationId++;
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(NotificationSender.notificationId, notifBuilder.build());
	}
}
