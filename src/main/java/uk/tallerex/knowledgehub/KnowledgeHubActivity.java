/*
 * Shows a scrolling list of titles read from an RSS feed and opens the item a user taps. The feed
 * is fetched on a worker thread, and the rows are added through a runnable posted to the list, so
 * adapter changes run on the UI thread. The first resume with a connection builds the list and
 * adapter in setListView. Later resumes and swipe-to-refresh call onRefresh, which clears the
 * adapter and refills it. A tap stores the item in KnowledgeHubDetailStore, then plays its
 * enclosure as an mp4 video or opens KnowledgeHubDetailActivity, which reads that stored item.
 */
package uk.tallerex.knowledgehub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.net.URL;

import uk.tallerex.R;
import uk.tallerex.TALLEREXApplication;
import uk.tallerex.SwitchViews;
import uk.tallerex.rss.RssFeed;
import uk.tallerex.rss.RssItem;
import uk.tallerex.rss.RssReader;
import uk.tallerex.utils.GenericButtonFX;

public class KnowledgeHubActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private SlidingMenu menu;
    /**
     * Set when a refresh starts and cleared by its worker thread once the read has ended, success
     * or failure; while it is true, further onRefresh calls do nothing.
     */
    private boolean isRefreshing = false;
    /**
     * Becomes true once setListView has built the list, and stays true for the life of this
     * activity instance.
     */
    private boolean isSetup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.knowledge_hub);

        View decorView = getWindow().getDecorView();
        // Lets the layout extend into the area behind the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        // Converts 160 dp to pixels for this screen's density, for example 320 px at a density of
        // 2.0.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setFadeDegree(0.35f);
        menu.setBehindWidth((int) px);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.slide_menu);
        // Swiping starts disabled, so a drag cannot open the menu. Only menuSlideOut enables it,
        // and the closed listener below turns it off again.
        menu.setSlidingEnabled(false);

        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                menu.setSlidingEnabled(false);
            }
        });

        // A screen view is sent at creation; onResume sends another under a different screen name,
        // but only on resumes after the list has been set up.
        Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
        t.setScreenName("Knowledge Hub Screen");
        t.send(new HitBuilders.AppViewBuilder().build());

        Log.d("KnowledgeHubActivity", "onCreate called");

        applyBtnFx();
    }

    /**
     * Each navigation handler passes this activity to SwitchViews, which does the switching.
     */
    public void knowledgeHubClicked(View v) {
        SwitchViews.knowledgeHubClicked(this);
    }

    public void industryNewsClicked(View v) {
        SwitchViews.industryNewsClicked(this);
    }

    public void materialsHandlingClicked(View v) {
        SwitchViews.materialsHandlingClicked(this);
    }

    public void masterDriverClicked(View v) {
        SwitchViews.masterDriverClicked(this);
    }

    /**
     * Opens the menu and enables swiping, so the open menu can also be dragged shut.
     */
    public void menuSlideOut(View v) {
        menu.showMenu();
        menu.setSlidingEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume with a connection builds the list and adapter. Later resumes reuse
        // them and just reload the feed.
        if (!isSetup) {
            // With no connection the list is not built yet, and the dialog's button finishes the
            // activity.
            if (!isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Acme Training")
                        .setMessage("You must have an internet connection to load the Knowledge Hub")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                KnowledgeHubActivity.this.finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                isSetup = true;
                setListView();
            }
        } else {
            // When offline, a later resume keeps the rows already shown and does not reload.
            if (isNetworkAvailable()) {
                onRefresh();
            }

            Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
            t.setScreenName("Knowledge Hub");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Gives the back button its touch effect.
     */
    private void applyBtnFx() {
        Button btn = (Button) findViewById(R.id.back);
        btn.setOnTouchListener(new GenericButtonFX());
    }

    /**
     * Called from XML
     *
     * @param v The button clicked
     */
    public void back(View v) {
        onBackPressed();
    }

    /**
     * Runs once per activity, from the first resume with a connection. It wires the refresh and
     * click listeners, attaches an empty adapter, and fills the adapter from the feed on a worker
     * thread.
     */
    private void setListView() {
        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);

        final ListView lv = (ListView) findViewById(R.id.listView);
        final KnowledgeHubListAdapter adapter = new KnowledgeHubListAdapter(this, R.layout.knowledge_hub_list_layout);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only allow pull-to-refresh while the list is scrolled to the top
                int topRowVerticalPosition =
                        (lv == null || lv.getChildCount() == 0) ?
                                0 : lv.getChildAt(0).getTop();
                // With the list scrolled down by part of a row, the first child's top is negative,
                // for example -12, and refresh is disabled. At 0, or with no rows, it is enabled
                // again.
                swipeContainer.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);
        lv.setVerticalScrollBarEnabled(true);

        // Cancelling the dialog, for example with the back key, closes the whole screen rather
        // than leaving an empty list.
        final ProgressDialog dialog = ProgressDialog.show(this, "Acme Training", "Loading...", true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                KnowledgeHubActivity.this.finish();
            }
        });
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The read runs on this worker thread because Android forbids network access
                    // on the main thread.
                    RssFeed feed = RssReader.read(new URL("https://feed.example/videos/feed/"));
                    // The rows are added on the UI thread through the list's message queue.
                    lv.post(new Runnable() {
                        @Override
                        public void run() {
                            for (RssItem rssItem : feed.getRssItems()) {
                                adapter.add(rssItem.getTitle(), rssItem);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is reached on success and on failure, so the loading dialog always closes.
                // It can close before the posted runnable has added the rows.
                dialog.dismiss();
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        // The guard keeps overlapping swipes and resumes from starting a second fetch.
        if (!isRefreshing) {
            isRefreshing = true;

            final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
            // A swipe has already turned the spinner on. A call from onResume has not, so it is
            // turned on here.
            if (!swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(true);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ListView lv = (ListView) findViewById(R.id.listView);
                    final KnowledgeHubListAdapter adapter = (KnowledgeHubListAdapter) lv.getAdapter();

                    try {
                        RssFeed feed = RssReader.read(new URL("https://feed.example/videos/feed/"));
                        lv.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first keeps a reload from appending duplicate rows.
                                // Positions then restart at 0, so the adapter's maps are
                                // overwritten from the start.
                                adapter.clear();
                                for (RssItem rssItem : feed.getRssItems()) {
                                    adapter.add(rssItem.getTitle(), rssItem);
                                }

                                if (swipeContainer.isRefreshing()) {
                                    swipeContainer.setRefreshing(false);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed read keeps the rows shown and stops the spinner.
                        lv.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }

                    // This is cleared right after the update is posted, not after it has run.
                    isRefreshing = false;
                }
            }).start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position from the click is used directly as an index into the adapter's row-to-item
        // map.
        ListView lv = (ListView) findViewById(R.id.listView);
        KnowledgeHubListAdapter adapter = (KnowledgeHubListAdapter) lv.getAdapter();

        RssItem item = adapter.getRss(position);
        // The item is stored before either branch, so the detail screen finds it in its onResume.
        KnowledgeHubDetailStore.setCurrentItemView(item);

        // An item with an enclosure is played in another app. Items without one are shown as HTML
        // on the detail screen.
        if (item.hasEnclosure) {
            Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Video Player")
                    .setAction("Video pressed in Knowledge Hub")
                    .setLabel("Video pressed for " + item.getTitle())
                    .build());

            Uri uri = Uri.parse(item.enclosureUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setDataAndType sets the URI and the type together, because setting the type by
            // itself would clear the data set by the constructor.
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, KnowledgeHubDetailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns true only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
