/*
 * Shows an RSS news feed in a pull-to-refresh list, with a left sliding menu. On the first resume
 * with a connection, setListView builds the adapter and loads the feed on a worker thread behind a
 * progress dialog. Later resumes and swipe gestures call onRefresh, which reloads the feed into
 * the same adapter. Feed reads happen on background threads, and rows are added through lv.post so
 * the adapter only changes on the UI thread. Tapping a row places its item in
 * IndustryNewsDetailStore and opens the detail screen, which reads it from there.
 */
package uk.tallerex.industrynews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

public class IndustryNewsActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private SlidingMenu menu;
	/**
	 * Becomes true once setListView has run. onRefresh takes the adapter from the ListView, so it
	 * needs this setup first; the swipe listener is only registered there.
	 */
	private boolean isSetup = false;
	/**
	 * Stops a second refresh thread from starting while one runs; the worker clears it after its
	 * read, whether the read succeeded or failed.
	 */
	private boolean isRefreshing = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.industry_news);

		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		
		// 160dp converted to pixels for this display, e.g. 320 px at density 2.0.
		float behindWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setFadeDegree(0.35f);
		menu.setBehindWidth((int) behindWidth);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slide_menu);
		// Sliding stays off so stray swipes don't open the menu; only menuSlideOut enables it, and
		// the close listener turns it off again.
		menu.setSlidingEnabled(false);

		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				menu.setSlidingEnabled(false);
			}
		});
		
		// Set the Google Analytics screen
		Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
		t.setScreenName("Industry News");
		t.send(new HitBuilders.AppViewBuilder().build());
        Log.d("IndustryNewsActivity", "onCreate called");

        applyBtnFx();
	}

	public void knowledgeHubClicked(View v){
		SwitchViews.knowledgeHubClicked(this);
	}
	
	public void industryNewsClicked(View v){
		SwitchViews.industryNewsClicked(this);
	}
	
	public void materialsHandlingClicked(View v){
		SwitchViews.materialsHandlingClicked(this);
	}
	
	public void masterDriverClicked(View v){
		SwitchViews.masterDriverClicked(this);
	}

	public void menuSlideOut(View v) {
		menu.showMenu();
		menu.setSlidingEnabled(true);
	}

	protected void onResume() {
		super.onResume();
		// The first resume with a connection builds the list once. Later resumes, such as returning
		// from an article, reload the feed into the existing adapter.
		if (!isSetup) {
			
			// The dialog's OK finishes the activity. isSetup stays false, so a later resume with a
			// connection still builds the list.
			if (!isNetworkAvailable()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("TALLEREX")
					   .setMessage("You must have an internet connection to load the Knowledge Hub")
					   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								IndustryNewsActivity.this.finish();
						   }
					   });
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				// Set before building, so any later resume goes to onRefresh instead of creating a
				// second adapter.
				isSetup = true;
				setListView();
			}
		} else {
			if (isNetworkAvailable()) {
				onRefresh();
			}
		}
	}
	
	private void applyBtnFx() {
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnTouchListener(new GenericButtonFX());
	}
	
	public void back(View v) {
		onBackPressed();
	}
	
	private void setListView() {
		final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeContainer.setOnRefreshListener(this);
		
		final ListView lv = (ListView) findViewById(R.id.listView);
		final IndustryNewsListAdapter adapter = new IndustryNewsListAdapter(this, R.layout.industry_news_list_layout);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView list, int scrollState) {
				// Only allow pull-to-refresh when the list is scrolled to the top
				int topRowVerticalPosition = (lv == null || lv.getChildCount() == 0) ? 0 : lv.getChildAt(0).getTop();
				swipeContainer.setEnabled(topRowVerticalPosition >= 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
        lv.setVerticalScrollBarEnabled(true);

        // Cancelling this dialog, e.g. with the back key, finishes the whole screen, not just the
        // load.
        final ProgressDialog dialog = ProgressDialog.show(this, "TALLEREX", "Loading...", true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
        dialog.show();
        
        new Thread(new Runnable() {
            public void run() {
                try {
                	// Blocking network read; this is why it runs on the worker thread.
                	final RssFeed feed = RssReader.read(new URL("http://news-feed.example/feed/"));
                	
                	// Run on UI thread
                	lv.post(new Runnable() {
                	    public void run() {
                	    	for (RssItem rssItem : feed.getRssItems()) {
                	    		adapter.add(rssItem.getTitle(), rssItem);
                	    	}
                	    }
                	});

                } catch (Exception e) {
					e.printStackTrace();
				}
                // Reached after success or failure; after a failure the list stays empty until a
                // refresh.
                dialog.dismiss();
            }
        }).start();
	}
		
	public void onItemClick(AdapterView<?> adapter, View v, int index, long l) {
		ListView lv = (ListView) findViewById(R.id.listView);
		IndustryNewsListAdapter adp = (IndustryNewsListAdapter) lv.getAdapter();
		// The list position maps straight to the adapter's rssItems key, because add assigns keys
		// in row order.
		RssItem item = adp.getRss(index);
		// The item is handed over through a static field instead of Intent extras; the detail
		// screen reads it in onResume.
		IndustryNewsDetailStore.setCurrentItemView(item);
    	
		Intent intent = new Intent(this, IndustryNewsDetailActivity.class);
		startActivity(intent);
	}
	
	public void onRefresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
			// A swipe already shows the spinner, but a refresh started from onResume doesn't, so
			// it is switched on here.
			if (!swipeContainer.isRefreshing()) {
				swipeContainer.setRefreshing(true);
			}
			
			new Thread(new Runnable() {
	            public void run() {
	    	        final ListView lv = (ListView) findViewById(R.id.listView);
	    	        final IndustryNewsListAdapter adapter = (IndustryNewsListAdapter) lv.getAdapter();
		        	try {
		        		final RssFeed feed = RssReader.read(new URL("http://news-feed.example/feed/"));
			        	
			        	// Run on UI thread
			        	lv.post(new Runnable() {
			        	    public void run() {
			    	    		// Clearing and refilling happen in one UI-thread runnable, so the
			    	    		// list is never drawn half-loaded. After clear, positions restart
			    	    		// at 0.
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
							public void run() {
								swipeContainer.setRefreshing(false);
							}
						});
					}
		        	// Runs on both the success and failure paths, so a later refresh can start.
		        	isRefreshing = false;
	        	}
	    	}).start();
		}        
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when there is no active network, which counts as
	    // offline.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
