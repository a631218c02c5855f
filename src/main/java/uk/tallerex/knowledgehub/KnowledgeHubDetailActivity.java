/*
 * Shows one feed item: its title in a TextView and its HTML content in a WebView. The item comes
 * from KnowledgeHubDetailStore, where the list screen puts the row a user taps, and it is read
 * again on each resume. Connectivity is checked only on the first resume, and being offline then
 * brings up a dialog whose button closes the screen. The left sliding menu is set up the same way
 * as on the list screen, enabled only while menuSlideOut has it open.
 */
package uk.tallerex.knowledgehub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import uk.tallerex.R;
import uk.tallerex.TALLEREXApplication;
import uk.tallerex.SwitchViews;
import uk.tallerex.rss.RssItem;

public class KnowledgeHubDetailActivity extends Activity {

    private SlidingMenu menu;
    /**
     * The item being shown. It is reloaded from the store in each onResume.
     */
    private RssItem rssItem;
    /**
     * Looked up once, on the first resume that gets past the connectivity check, and then kept.
     */
    private WebView webView;
    /**
     * Set on the first resume, before the connectivity check, so the check runs once. A later
     * resume goes straight to loading even when offline.
     */
    private boolean isSetup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.knowledge_hub_details);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        // 160 dp converted to pixels for this screen, used as the width of the open menu.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setFadeDegree(0.35f);
        menu.setBehindWidth((int) px);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.slide_menu);
        // Swiping stays disabled until menuSlideOut opens the menu, and the closed listener
        // disables it again.
        menu.setSlidingEnabled(false);

        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                menu.setSlidingEnabled(false);
            }
        });
    }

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
     * Opens the menu and enables swiping, so it can be dragged shut.
     */
    public void menuSlideOut(View v) {
        menu.showMenu();
        menu.setSlidingEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isSetup) {
            isSetup = true;
            if (!isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Acme Training")
                        .setMessage("You must have an internet connection to load this article")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                KnowledgeHubDetailActivity.this.finish();
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning here leaves webView and rssItem unset while the dialog is up. The
                // dialog's button then finishes the screen.
                return;
            }
        }

        if (webView == null) {
            webView = (WebView) findViewById(R.id.webView);
        }

        // The item is re-read on every resume, so the screen shows whichever item the list stored
        // last. The store is empty when the process has been restarted: back to the list.
        rssItem = KnowledgeHubDetailStore.getCurrentItemView();
        if (rssItem == null) {
            finish();
            return;
        }
        // Needs both webView and rssItem set, which the lines above ensure.
        updateView();

        Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
        // The item's title goes into the screen name, so each article is counted separately.
        t.setScreenName("Knowledge Hub - " + rssItem.getTitle());
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Replaces the title and the whole page each time it is called. It fails if rssItem or webView
     * has not been set yet.
     */
    public void updateView() {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(rssItem.getTitle());
        // Loaded as UTF-8 HTML, not as a data URL, so "%" and "#" in the content stay text.
        webView.loadDataWithBaseURL(null, rssItem.getContent(), "text/html", "UTF-8", null);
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
     * Returns true only when there is an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
