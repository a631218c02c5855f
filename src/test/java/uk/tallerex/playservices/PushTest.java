/*
 * Tests push messaging under Robolectric against the stub servers. The first test starts the home
 * screen several times and reads the "TALLEREX" shared preferences and
 * StubServers.pushRegistrations. It checks that a registration id is stored and reported once, and
 * reported again only when the stored app version differs. The second test broadcasts receive
 * intents, runs by hand the intent service each one starts, and counts the notifications posted.
 */
package uk.tallerex.playservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubservers.StubServers;
import uk.tallerex.MainActivity;
import uk.tallerex.Screens;

/**
 * Push registration on the home screen's start, and push messages turned into notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void registersOncePerAppVersion() throws Exception {
        // pushRegistrations is a static list that outlives a test, so it is emptied before
        // anything is counted.
        StubServers.start();
        StubServers.pushRegistrations.clear();
        Screens.installPlayServices();
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TALLEREX", Context.MODE_PRIVATE);

        Robolectric.setupActivity(MainActivity.class);
        // The test cannot tell when registration finishes, so it polls until a GCMID has been
        // stored before asserting.
        Screens.waitFor(() -> prefs.contains("GCMID"));
        assertEquals("1.0", prefs.getString("APPVERSION", null));
        assertEquals(1, StubServers.pushRegistrations.size());
        assertEquals("17", StubServers.pushRegistrations.get(0).get("cl"));
        // The token reported to the server must be the same id that is kept in preferences.
        assertEquals(prefs.getString("GCMID", null), StubServers.pushRegistrations.get(0).get("token"));

        // the same version again: no registration; a stored older version: a new one
        Robolectric.setupActivity(MainActivity.class);
        // commit writes synchronously, so the older version is in place before the next home
        // screen reads it.
        prefs.edit().putString("APPVERSION", "0.9").commit();
        Robolectric.setupActivity(MainActivity.class);
        Screens.waitFor(() -> "1.0".equals(prefs.getString("APPVERSION", null)) && StubServers.pushRegistrations.size() >= 2);
        // A short pause lets any extra registration arrive, so the exact count of 2 also proves
        // that the start with an unchanged version sent none.
        Thread.sleep(200);
        assertEquals(2, StubServers.pushRegistrations.size());
    }

    /** Broadcasts a push message as Play services delivers it, and lets the service it starts handle it. */
    private static void receive(String messageType, String message) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("uk.tallerex").putExtra("notification_msg", message);
        // With no message_type extra, the stub's getMessageType reports an ordinary message,
        // "gcm".
        if (messageType != null) {
            push.putExtra("message_type", messageType);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Idling the main looper delivers the broadcast, whose receiver records a service start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the service start, so the service is built here and its intent
        // handled directly.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachMessageGetsItsOwnNotificationThatOpensTheHomeScreen() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        receive(null, "New courses in Leeds");
        receive(null, "Fuel duty news");
        // A deleted_messages push must post nothing, which the count of 2 below checks.
        receive("deleted_messages", "Missed messages");

        // two notifications: the second message did not replace the first under the same id
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        Notification first = posted.get(0);
        assertEquals("TALLEREX", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New courses in Leeds", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent must lead back to the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
