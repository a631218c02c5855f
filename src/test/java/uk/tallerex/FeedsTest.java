/*
 * Robolectric tests of the Knowledge Hub and Industry News screens and their slide-out menu.
 * Before each test the servers are started; loadedList then waits for a screen's worker thread to
 * fill its list, and the tests drive row clicks, refreshes, the offline dialog and the detail
 * screens, checking the intents, text and HTML they produce. Setting StubServers.feedsDown makes
 * feed reads fail, and the tests that set it clear it in a finally block so later tests see
 * working feeds. The detail screens read their article from static stores, which the tests clear
 * to mimic a restarted process.
 */
package uk.tallerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubservers.StubServers;
import uk.tallerex.industrynews.IndustryNewsActivity;
import uk.tallerex.industrynews.IndustryNewsDetailActivity;
import uk.tallerex.industrynews.IndustryNewsDetailStore;
import uk.tallerex.industrynews.IndustryNewsListAdapter;
import uk.tallerex.knowledgehub.KnowledgeHubActivity;
import uk.tallerex.knowledgehub.KnowledgeHubDetailActivity;
import uk.tallerex.knowledgehub.KnowledgeHubDetailStore;
import uk.tallerex.knowledgehub.KnowledgeHubListAdapter;
import uk.tallerex.rss.RssItem;

/**
 * Knowledge Hub and Industry News, read from the stand-in feeds, and the slide-out menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * Runs before every test, so each screen's feed requests find their servers.
     */
    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Waits for three rows, the item count of each feed the tests use; waitFor fails the test if
     * the list never reaches it.
     */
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

        // Item 0 carries a video enclosure, so its click starts a view intent for the enclosure
        // URL with an mp4 type; item 2 has none and opens the detail screen.
        shadowOf(list).performItemClick(0);
        Intent video = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://feed.example/videos/walkaround.mp4", video.getDataString());
        assertEquals("video/mp4", video.getType());

        shadowOf(list).performItemClick(2);
        Intent detail = shadowOf(hub).getNextStartedActivity();
        assertEquals(KnowledgeHubDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Built from the intent the click started, so the article sees exactly what the list
        // passed on.
        KnowledgeHubDetailActivity article = Robolectric.buildActivity(KnowledgeHubDetailActivity.class, detail).setup().get();
        assertEquals("New Tachograph Rules", ((TextView) article.findViewById(R.id.title_text)).getText().toString());
        // The expected HTML keeps its % and #; shownHtml reads unencoded data as a data URL, so
        // this holds only if the screen loads the article without them being taken as escapes or a
        // fragment.
        assertEquals("<h2>New rules</h2><p>Smart tachographs become compulsory for 100% of new vehicles: see rule #3.</p>",
                Screens.shownHtml(article, R.id.webView));

        // after a restart of the process the store is empty, and the article goes back to the list
        KnowledgeHubDetailStore.setCurrentItemView(null);
        // With the store empty the detail screen finishes straight away instead of showing a blank
        // article.
        assertTrue(Robolectric.setupActivity(KnowledgeHubDetailActivity.class).isFinishing());
    }

    @Test
    public void refreshReplacesTheRowsAndKeepsEachPositionOnItsItem() throws Exception {
        KnowledgeHubActivity hub = Robolectric.setupActivity(KnowledgeHubActivity.class);
        ListView list = loadedList(hub);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) hub.findViewById(R.id.swipe_container);
        // Called directly, as a swipe would; the spinner must show at once and go off when the
        // reload ends.
        hub.onRefresh();
        assertTrue(swipe.isRefreshing());
        Screens.waitFor(() -> !swipe.isRefreshing());
        KnowledgeHubListAdapter adapter = (KnowledgeHubListAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        // After a reload each position still maps to its own item: the row's title equals that
        // item's title and the id equals the position.
        for (int i = 0; i < 3; i++) {
            assertEquals(adapter.getItem(i), adapter.getRss(i).getTitle());
            assertEquals(i, adapter.getItemId(i));
        }

        // a failed read keeps the rows and stops the spinner
        StubServers.feedsDown = true;
        try {
            hub.onRefresh();
            Screens.waitFor(() -> !swipe.isRefreshing());
            assertEquals(3, adapter.getCount());
        } finally {
            // Cleared here so a failing assertion does not leave the static flag set for later
            // tests.
            StubServers.feedsDown = false;
        }
    }

    @Test
    public void knowledgeHubOfflineShowsTheDialogAndOkClosesIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The current network is kept in online and replaced by none, which the screen takes as
        // being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        KnowledgeHubActivity hub = Robolectric.setupActivity(KnowledgeHubActivity.class);
        assertEquals("You must have an internet connection to load the Knowledge Hub", Screens.alertMessage());
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        // Pressing OK on the offline dialog finishes the screen.
        assertTrue(hub.isFinishing());

        // the dialog closed with back instead: coming back online builds the list
        ActivityController<KnowledgeHubActivity> again = Robolectric.buildActivity(KnowledgeHubActivity.class).setup();
        // Back closes the dialog without OK, so this screen stays open.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The list loads on this pass through restart and resume, once the network has been
        // restored.
        again.pause().stop().restart().start().resume();
        loadedList(again.get());
    }

    @Test
    public void industryNewsRowsShowDateAndTextAndTheArticleIsCleaned() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC pins the formatted date and time of each row to the expected text whatever zone the
        // machine runs in; the old zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            IndustryNewsActivity news = Robolectric.setupActivity(IndustryNewsActivity.class);
            ListView list = loadedList(news);
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) news.findViewById(R.id.swipe_container);
            news.onRefresh();
            Screens.waitFor(() -> !swipe.isRefreshing());
            assertEquals(3, list.getAdapter().getCount());
            // A failed refresh must leave the rows in place, and the row checks below read those
            // rows.
            StubServers.feedsDown = true;
            try {
                news.onRefresh();
                Screens.waitFor(() -> !swipe.isRefreshing());
            } finally {
                StubServers.feedsDown = false;
            }
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Fuel Duty Frozen", ((TextView) row.findViewById(R.id.text1)).getText().toString());
            // Row text is the date as dd-MM-yyyy HH:mm, a colon, then the description without its
            // markup.
            assertEquals("10-12-2026 16:45: Fuel duty stays the same for another year.",
                    ((TextView) row.findViewById(R.id.text2)).getText().toString());
            assertEquals("Driver CPC Deadline", ((IndustryNewsListAdapter) list.getAdapter()).getRss(2).getTitle());

            shadowOf(list).performItemClick(0);
            Intent detail = shadowOf(news).getNextStartedActivity();
            IndustryNewsDetailActivity article = Robolectric.buildActivity(IndustryNewsDetailActivity.class, detail).setup().get();
            assertEquals("Fuel Duty Frozen", ((TextView) article.findViewById(R.id.title_text)).getText().toString());
            String html = Screens.shownHtml(article, R.id.webView);
            assertTrue(html.contains("The freeze was announced today. Hauliers save 5% on #fuel."));
            // The article's script is removed before the page reaches the web view.
            assertFalse(html.contains("script"));

            IndustryNewsDetailStore.setCurrentItemView(null);
            assertTrue(Robolectric.setupActivity(IndustryNewsDetailActivity.class).isFinishing());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void industryNewsRowsWithTheSameTitleKeepTheirOwnItems() {
        // Built with no activity or feed, to check that two rows with the same title keep apart.
        IndustryNewsListAdapter adapter = new IndustryNewsListAdapter(RuntimeEnvironment.getApplication(), R.layout.industry_news_list_layout);
        adapter.add("Road Closures", new RssItem("Road Closures", "<p>M6 closed.</p>", null, new Date()));
        adapter.add("Road Closures", new RssItem("Road Closures", "<p>A1 closed.</p>", null, new Date()));
        View row = adapter.getView(1, null, new ListView(RuntimeEnvironment.getApplication()));
        // Row 1 shows the second item's text while row 0 still returns the first item, so items
        // are held by position, not looked up by title.
        assertTrue(((TextView) row.findViewById(R.id.text2)).getText().toString().endsWith(": A1 closed."));
        assertEquals("<p>M6 closed.</p>", adapter.getRss(0).getDescription());
    }

    @Test
    public void slideOutMenuOpensASectionAndBackLeaves() throws Exception {
        KnowledgeHubActivity hub = Robolectric.setupActivity(KnowledgeHubActivity.class);
        View content = hub.findViewById(android.R.id.content);
        View menuEntry = Screens.withText(content, "Industry News").get(0);
        // The menu starts closed: its entries are in the view tree but not shown.
        assertFalse(menuEntry.isShown());
        Screens.click(hub, "Menu");
        assertTrue(menuEntry.isShown());
        menuEntry.performClick();
        assertEquals(IndustryNewsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // The back button finishes the screen, as the system back key would.
        hub.findViewById(R.id.back).performClick();
        assertTrue(hub.isFinishing());
    }
}
