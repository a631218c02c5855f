/*
 * Robolectric test that each share button on the home screen sends its analytics event and starts
 * a chooser around a send intent carrying the share link text from the servers' data folder. Hits
 * are checked through the log lines under the Analytics tag, which ShadowLog keeps.
 */
package uk.tallerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubservers.StubServers;

/**
 * Sharing from the home screen, and the analytics hits that the screen and each share send.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * True when any log line under the Analytics tag contains the text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachShareRecordsItsEventAndOffersTheShareLinkText() throws Exception {
        StubServers.start();
        String shareText = new String(Files.readAllBytes(new File(StubServers.DATA, "GooglePlayStoreLink.txt").toPath()), StandardCharsets.UTF_8);
        // Cleared before the screen starts, so the screen view found belongs to this launch.
        ShadowLog.clear();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        assertTrue(logged("screen=Home Screen {type=screenview}"));

        String[][] shares = {{"Twitter", "Twitter Share"}, {"LinkedIn", "LinkedIn Share"}, {"Facebook", "Facebook Share"}};
        for (String[] share : shares) {
            // Cleared per share, so each check sees only that click's hits.
            ShadowLog.clear();
            Screens.click(home, share[0]);
            // startedBy waits, since the chooser may be started from a worker thread.
            Intent chooser = Screens.startedBy(home);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(shareText, send.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(logged("category=" + share[1]));
            assertTrue(logged("category=Sharing"));
        }
    }
}
