package uk.tallerex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the screen tests share: waiting for the app's worker threads, and finding what a screen shows.
 */
public class Screens {

    /**
     * Runs the main looper, 10 ms of its clock at a time, until the condition holds; the app's worker
     * threads post their results there.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // counted, not timed: Robolectric's clock moves only with the looper
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("Timed out");
    }

    /** Lets the app's worker threads run for about this long, running what they post to the main looper. */
    public static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text views (buttons too) under the view that show exactly this text. */
    public static List<View> withText(View view, String text) {
        List<View> found = new ArrayList<View>();
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(withText(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return found;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void click(Activity screen, String text) {
        withText(screen.findViewById(android.R.id.content), text).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the screen starts, waiting for its worker thread. */
    public static Intent startedBy(final Activity screen) throws InterruptedException {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The HTML that the web view shows. Data loaded with no encoding is read as a data URL, where "%"
     * starts an escape and "#" ends the document.
     */
    public static String shownHtml(Activity screen, int id) {
        ShadowWebView web = shadowOf((WebView) screen.findViewById(id));
        if (web.getLastLoadDataWithBaseURL() != null) {
            return web.getLastLoadDataWithBaseURL().data;
        }
        return Uri.decode(web.getLastLoadData().data.split("#")[0]);
    }

    public static String alertMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int whichButton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
