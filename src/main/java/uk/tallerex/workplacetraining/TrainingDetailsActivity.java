package uk.tallerex.workplacetraining;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import uk.tallerex.R;
import uk.tallerex.TALLEREXApplication;
import uk.tallerex.SwitchViews;
import uk.tallerex.utils.GenericButtonFX;

/**
 * Shows the centre held in the static currentEntry, which is set before this activity starts. It is
 * empty after the process has been restarted, and then the screen closes.
 */
public class TrainingDetailsActivity extends Activity {

	/**
	 * Current training centre
	 */
	public static TrainingCentreEntry currentEntry;
	
	/**
	 * Main menu
	 */
	private SlidingMenu menu;	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contact_details);
		
        // hide the android control bar
        View decorView = getWindow().getDecorView();
        // Hide the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // The system clears this flag on the next user interaction, bringing the navigation bar
        // back.
        decorView.setSystemUiVisibility(uiOptions);	
        
		//Setup slider menu, few adjustments that are needed that can't be done through xml.
        float sliderVal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setFadeDegree(0.35f);
        // The 160 dp width converted to pixels: at density 2.0 this is 320 px.
        menu.setBehindWidth((int)sliderVal);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.slide_menu);
        // Swiping starts out disabled. Only menuSlideOut enables it, and closing the menu disables
        // it again.
        menu.setSlidingEnabled(false);
        
        //Add a callback for toggling sliding menu
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener()
        {
			@Override
			public void onClosed() {
				menu.setSlidingEnabled(false);
			}
        });	
        
		if(TrainingDetailsActivity.currentEntry == null)
		{
			finish();
			return;
		}
		
		// Get tracker.
		Tracker t = ((TALLEREXApplication) getApplication()).getTracker(
		    TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Organisation Details - " + TrainingDetailsActivity.currentEntry.SiteName);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build()); 		
	}
	
	/**
	 * Menu button click events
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
	 * Opens the slide-out menu
	 */
	public void menuSlideOut(View v) {
		menu.showMenu();
        menu.setSlidingEnabled(true);   		
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Fields are rebound from the static on every resume, so a changed currentEntry shows when
		// returning.
		if(TrainingDetailsActivity.currentEntry != null)
		{
			this.setDetails();
		}
		
		//Set btn FX
		this.applyBtnFx();
	}
	
	/**
	 * Button FX
	 */
	private void applyBtnFx()
	{
		//Back button
		Button btn = (Button) this.findViewById(R.id.back);
		// Runs on every resume and replaces the previous listener.
		btn.setOnTouchListener(new GenericButtonFX());		
	}
	
	/**
	 * Sets the details
	 */
	private void setDetails()
	{
		TextView txv = (TextView) this.findViewById(R.id.name_info);
		txv.setText(TrainingDetailsActivity.currentEntry.SiteName);		

		txv = (TextView) this.findViewById(R.id.address_info);
		txv.setText(TrainingDetailsActivity.currentEntry.SiteAddressLine1 + "\n" + 
				TrainingDetailsActivity.currentEntry.SiteAddressLine2 + "\n" +
				TrainingDetailsActivity.currentEntry.SiteAddressLine3);
		
		txv = (TextView) this.findViewById(R.id.postcode_info);
		txv.setText(TrainingDetailsActivity.currentEntry.SitePostcode);		
		
		txv = (TextView) this.findViewById(R.id.county_info);
		txv.setText(TrainingDetailsActivity.currentEntry.SiteCounty);
		
		txv = (TextView) this.findViewById(R.id.town_info);
		txv.setText(TrainingDetailsActivity.currentEntry.SiteTown);		
		
		//Set link to dialler
		txv = (TextView) this.findViewById(R.id.telephone_info);
		// Spaces and the national leading 0 are stripped and "+44" prefixed, e.g. "0123 456" becomes
		// "+44123456". SiteTel must be non-null.
		txv.setText("+44" + TrainingDetailsActivity.currentEntry.SiteTel.replace(" ", "").replaceFirst("^0", ""));
		txv.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// One event a tap: only the first touch of each gesture counts
				if(event.getAction() != MotionEvent.ACTION_DOWN)
				{
					return false;
				}
				
				// Get tracker.
				Tracker t = ((TALLEREXApplication) TrainingDetailsActivity.this.getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

				// Build and send an Event.
				t.send(new HitBuilders.EventBuilder()
				    .setCategory("Telephone - " + currentEntry.SiteName)
				    .setAction("Telephone Triggered")
				    .setLabel("Telephone button pressed for " + currentEntry.SiteName)
				    .build());						
				
				// Returning false leaves the TextView's own touch handling in place.
				return false;
			}
		});
		
		//Set email link
		txv = (TextView) this.findViewById(R.id.email_info);
		txv.setText(TrainingDetailsActivity.currentEntry.SiteEmail);	
		txv.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// One event a tap: only the first touch of each gesture counts
				if(event.getAction() != MotionEvent.ACTION_DOWN)
				{
					return false;
				}
				
				// Get tracker.
				Tracker t = ((TALLEREXApplication) TrainingDetailsActivity.this.getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

				// Build and send an Event.
				t.send(new HitBuilders.EventBuilder()
				    .setCategory("Email - " + currentEntry.SiteName)
				    .setAction("Email Triggered")
				    .setLabel("Email button pressed for " + currentEntry.SiteName)
				    .build());						
				
				// Same as the telephone listener: false keeps normal handling.
				return false;
			}
		});		
	}	
	
	/**
	 * Handles back button click
	 */
	public void back(View v)
	{
		// The on-screen back button behaves exactly like the system back key.
		this.onBackPressed();
	}
}
