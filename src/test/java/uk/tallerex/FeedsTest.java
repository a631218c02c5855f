package uk.tallerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubservers.StubServers;
import uk.tallerex.industrynews.IndustryNewsActivity;
import uk.tallerex.industrynews.IndustryNewsDetailActivity;
import uk.tallerex.industrynews.IndustryNewsListAdapter;
import uk.tallerex.knowledgehub.KnowledgeHubActivity;
import uk.tallerex.knowledgehub.KnowledgeHubDetailActivity;
import uk.tallerex.knowledgehub.KnowledgeHubListAdapter;

/**
 * Knowledge Hub and Industry News, read from the stand-in feeds, and the slide-out menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    private static ListView loadedList(android.app.Activity screen) throws InterruptedException {
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void knowledgeHubOpensVideosInAPlayerAndOtherItemsInTheDetailScreen() throws Exception {
        KnowledgeHubActivity hub = Robolectric.setupActivity(KnowledgeHubActivity.class);
        ListView list = loadedList(hub);
        assertEquals("Daily Walkaround Check", list.getAdapter().getItem(0));
        assertEquals("New Tachograph Rules", list.getAdapter().getItem(2));

        shadowOf(list).performItemClick(0);
        Intent video = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://feed.example/videos/walkaround.mp4", video.getDataString());
        assertEquals("video/mp4", video.getType());

        shadowOf(list).performItemClick(2);
        Intent detail = shadowOf(hub).getNextStartedActivity();
        assertEquals(KnowledgeHubDetailActivity.class.getName(), detail.getComponent().getClassName());
        KnowledgeHubDetailActivity article = Robolectric.buildActivity(KnowledgeHubDetailActivity.class, detail).setup().get();
        assertEquals("New Tachograph Rules", ((TextView) article.findViewById(R.id.title_text)).getText().toString());
        assertEquals("<h2>New rules</h2><p>Smart tachographs become compulsory for more vehicles.</p>",
                shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadData().data);
    }

    @Test
    public void refreshReplacesTheRowsAndKeepsEachPositionOnItsItem() throws Exception {
        KnowledgeHubActivity hub = Robolectric.setupActivity(KnowledgeHubActivity.class);
        ListView list = loadedList(hub);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) hub.findViewById(R.id.swipe_container);
        hub.onRefresh();
        assertTrue(swipe.isRefreshing());
        Screens.waitFor(() -> !swipe.isRefreshing());
        KnowledgeHubListAdapter adapter = (KnowledgeHubListAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(adapter.getItem(i), adapter.getRss(i).getTitle());
            assertEquals(i, adapter.getItemId(i));
        }
    }

    @Test
    public void knowledgeHubOfflineShowsTheDialogAndOkClosesIt() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        KnowledgeHubActivity hub = Robolectric.setupActivity(KnowledgeHubActivity.class);
        assertEquals("You must have an internet connection to load the Knowledge Hub", Screens.alertMessage());
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void industryNewsRowsShowDateAndTextAndTheArticleIsCleaned() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            IndustryNewsActivity news = Robolectric.setupActivity(IndustryNewsActivity.class);
            ListView list = loadedList(news);
            news.onRefresh();
            Screens.waitFor(() -> !((SwipeRefreshLayout) news.findViewById(R.id.swipe_container)).isRefreshing());
            assertEquals(3, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Fuel Duty Frozen", ((TextView) row.findViewById(R.id.text1)).getText().toString());
            assertEquals("10-12-2026 16:45: Fuel duty stays the same for another year.",
                    ((TextView) row.findViewById(R.id.text2)).getText().toString());
            assertEquals("Driver CPC Deadline", ((IndustryNewsListAdapter) list.getAdapter()).getRss(2).getTitle());

            shadowOf(list).performItemClick(0);
            Intent detail = shadowOf(news).getNextStartedActivity();
            IndustryNewsDetailActivity article = Robolectric.buildActivity(IndustryNewsDetailActivity.class, detail).setup().get();
            assertEquals("Fuel Duty Frozen", ((TextView) article.findViewById(R.id.title_text)).getText().toString());
            String html = shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadData().data;
            assertTrue(html.contains("The freeze was announced today."));
            assertFalse(html.contains("script"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void slideOutMenuOpensASectionAndBackLeaves() throws Exception {
        KnowledgeHubActivity hub = Robolectric.setupActivity(KnowledgeHubActivity.class);
        View content = hub.findViewById(android.R.id.content);
        View menuEntry = Screens.withText(content, "Industry News").get(0);
        assertFalse(menuEntry.isShown());
        Screens.click(hub, "Menu");
        assertTrue(menuEntry.isShown());
        menuEntry.performClick();
        assertEquals(IndustryNewsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.back).performClick();
        assertTrue(hub.isFinishing());
    }
}
