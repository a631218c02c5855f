/*
 * Shows one news article chosen in the list: its title, and its HTML content sanitised with
 * jsoup's relaxed whitelist inside a WebView. The item comes from IndustryNewsDetailStore on each
 * onResume, not from the Intent. The screen sets up the same sliding menu and SwitchViews
 * navigation as the list screen.
 */
package uk.tallerex.industrynews;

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

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

import uk.tallerex.R;
import uk.tallerex.TALLEREXApplication;
import uk.tallerex.SwitchViews;
import uk.tallerex.rss.RssItem;

public class IndustryNewsDetailActivity extends Activity {

	private SlidingMenu menu;
	private RssItem rssItem;
	private WebView webView;
	/**
	 * Limits the connection check to the first resume; it is set before the check, so later
	 * resumes never repeat it.
	 */
	private boolean isSetup = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.industry_news_details);

		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		
		float behindWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setFadeDegree(0.35f);
		menu.setBehindWidth((int) behindWidth);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slide_menu);
		// Sliding stays off until menuSlideOut; the close listener turns it off again.
		menu.setSlidingEnabled(false);

		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				menu.setSlidingEnabled(false);
			}
		});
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
		if (!isSetup) {
			isSetup = true;
			
			if (!isNetworkAvailable()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("TALLEREX")
					   .setMessage("You must have an internet connection to load this article")
					   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								IndustryNewsDetailActivity.this.finish();
						   }
					   });
				AlertDialog dialog = builder.create();
				dialog.show();
				// Skips loading the view; the dialog's OK then finishes the screen.
				return;
			}
		}
		
		// The WebView is looked up once and then reused on later resumes.
		if (this.webView == null) {
			webView = (WebView) findViewById(R.id.webView);
		}
		
		// Read again on every resume so the most recent selection is shown. The store is empty when
		// the process has been restarted: back to the list.
		this.rssItem = IndustryNewsDetailStore.getCurrentItemView();
		if (rssItem == null) {
			// Without a stored item nothing can be shown, so the screen closes and the list
			// underneath is shown again.
			finish();
			return;
		}
		updateView();
		
		// Set the Google Analytics screen
		Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
		// The title is part of the screen name, so each article is logged as its own screen.
		t.setScreenName("Industry News - " + rssItem.getTitle());
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public void updateView() {
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(rssItem.getTitle());
		
		String content = rssItem.getContent();
		if (content != null) {
			// The relaxed whitelist keeps common formatting, links and images and drops scripts
			// and event attributes. Null content skips cleaning and is passed to the WebView as
			// null.
			content = Jsoup.clean(content, Whitelist.relaxed());
		}
		// Loaded as UTF-8 HTML, not as a data URL, so "%" and "#" in the content stay text.
		webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}
	
	public void back(View v) {
		onBackPressed();
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
