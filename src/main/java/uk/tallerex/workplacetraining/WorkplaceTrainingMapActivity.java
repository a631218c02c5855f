package uk.tallerex.workplacetraining;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.ObjectMapper;

import uk.tallerex.R;
import uk.tallerex.TALLEREXApplication;
import uk.tallerex.SwitchViews;
import uk.tallerex.mapping.GoogleGeocodeResponeResults;
import uk.tallerex.mapping.GoogleGeocodeResponse;
import uk.tallerex.maps.CustomInfoWindow;
import uk.tallerex.utils.GenericButtonFX;

/**
 * WorkplaceTrainingMapActivity
 * 
 * Shows map with entries on it
 * 
 */
public class WorkplaceTrainingMapActivity extends Activity {

	/**
	 * Google Map Instance
	 */
	private GoogleMap map;
	
	/**
	 * Is adding points to map
	 */
	private boolean isAddingPoints = false;
	
	/**
	 * Main menu
	 */
	private SlidingMenu menu;
	
	/**
	 * Map connecting marker to info window
	 */
	private Map<Marker, TrainingCentreEntry> trainingCentreInfo = new HashMap<Marker, TrainingCentreEntry>();
	
	/**
	 * Geocodes the entries; interrupted when the screen is destroyed
	 */
	private Thread geocoding;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.map_layout);
		
        // hide the android control bar
        View decorView = getWindow().getDecorView();
        // Hide the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);	
        
		//Setup slider menu, few adjustments that are needed that can't be done through xml.
        float sliderVal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setFadeDegree(0.35f);
        menu.setBehindWidth((int)sliderVal);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.slide_menu);
        menu.setSlidingEnabled(false);
        
        //Add a callback for toggling sliding menu
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener()
        {
			@Override
			public void onClosed() {
				menu.setSlidingEnabled(false);
			}
        });	        
		
		// Get tracker.
		Tracker t = ((TALLEREXApplication) this.getApplication()).getTracker(
		    TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

		// Set screen name.
		if(WorkplaceTrainingSearchActivity.outsideUK)
		{
			t.setScreenName("Workplace Transport Training Search - Outside UK");
		}
		else
		{
			t.setScreenName("Workplace Transport Training Search - Inside UK");			
		}
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build()); 		
		
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        map = mapFragment.getMap();
        
        // The app needs location permission, otherwise the Maps API throws a SecurityException.
        map.setMyLocationEnabled(true);
        map.setInfoWindowAdapter(new CustomInfoWindow(this));
	    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
	    {
			@Override
			public void onInfoWindowClick(Marker marker)
			{
				//Get training centre entry
				// Keyed by the marker itself, so two centres with the same SiteName keep their own
				// details.
				final TrainingCentreEntry val = trainingCentreInfo.get(marker);	
				
				//Make popup window here for option of getDirections or View Details.
				AlertDialog.Builder builder = new AlertDialog.Builder(WorkplaceTrainingMapActivity.this);
				builder.setMessage("What would you like to do?")
					   .setNegativeButton("Get Directions", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
	
							   dialog.dismiss();
							   
							   //Get current position
							   LatLng pos = marker.getPosition();
							   
							   // Opens a maps URL for the marker's position, e.g. "q=loc:51.5,-0.1
							   // (You)".
							   Intent intent = new Intent(Intent.ACTION_VIEW, 
									   Uri.parse("http://maps.google.com/maps?q=loc:" + pos.latitude + "," + pos.longitude + " (You)"));
							   startActivity(intent);     
						   }
					   }).setPositiveButton("View Details", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();	
	
							//Set details view data static
							TrainingDetailsActivity.currentEntry = val;
							Intent intent = new Intent(WorkplaceTrainingMapActivity.this, TrainingDetailsActivity.class);
							startActivity(intent);
						}
					});
		        AlertDialog dialog = builder.create();
		        dialog.show();	
				
			}
	    	
	    });

	    //Log the geocode lookup for each entry
		for(TrainingCentreEntry entry: TrainingCentreStore.entries)
		{
	    	// Logging only: this URL leaves the country component empty, unlike the request
	    	// actually sent below.
	    	Log.d("WorkplaceTrainingMapActivity", entry.SiteName + " - " 
	    	+ "http://maps.googleapis.com/maps/api/geocode/json?address="+entry.SiteAddressLine1+"%20"
					+entry.SiteAddressLine2+"%20"+entry.SiteAddressLine3+"%20"+
					entry.SitePostcode
					+"&components=country:&sensor=true");
		}
		
		// Bound to the main looper. The map and trainingCentreInfo are touched only from runnables
		// posted here.
		final Handler mainHandler = new Handler(this.getMainLooper());
		RelativeLayout container = (RelativeLayout) this.findViewById(R.id.container);
		// Geocoding starts from a layout callback instead of directly in onCreate. The listener
		// removes itself, so the entries are geocoded once, after the first layout pass.
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	        @Override
	        public void onGlobalLayout() {
	        	container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        	
	        	//Start a fresh thread to go round and geocode the lot
	    		geocoding = new Thread(new Runnable()
	    		{
	    			public void run()
	    			{
	    				// An interrupt (the screen is destroyed) during the sleep ends the whole loop
	    				// without logging anything.
	    				try
	    				{
		    				//Loop through and add entries from categories
		    				List<TrainingCentreEntry> entries = TrainingCentreStore.entries;
		    				//Only the first geocoded entry centres the camera
		    				boolean isFirst = true;
		    				for(final TrainingCentreEntry entry: entries)
		    				{
		    				    InputStream in = null;
		    				    try
		    				    {
		    				    	String fullAddress = 
		    				    			entry.SiteAddressLine1+"%20"
										+entry.SiteAddressLine2+"%20"+entry.SiteAddressLine3+"%20"+
										entry.SitePostcode;
		    				    	// Spaces become %20 and "&" becomes "and", e.g. "A & B"
		    				    	// becomes "A%20and%20B".
		    				    	fullAddress = fullAddress.replaceAll(" ", "%20").replaceAll("&", "and");
		    				    	
		    				    	// Restricts results to the UK, or to Ireland when the search
		    				    	// was for outside the UK.
		    				    	String country = "UK";
		    				    	if(WorkplaceTrainingSearchActivity.outsideUK)
		    				    	{
		    				    		country = "Ireland";
		    				    	}

			    				    //create the HTTP GET URL and open the connection
			    				    in = new URL("http://maps.googleapis.com/maps/api/geocode/json?address="
			    				    		+fullAddress
			    				    		+"&components=country:" + country + "&sensor=true")
			    				    		.openStream();
			
			    				    try
			    				    {
			    				    	//read the JSON
			    				    	ObjectMapper mapper = new ObjectMapper();
			    				    	GoogleGeocodeResponse res =
			    				    			mapper.readValue(IOUtils.toString(in), GoogleGeocodeResponse.class);
			    				    	
			    				    	// Only status "OK" adds a marker. The continue below still
			    				    	// runs the finally that closes the stream, but it skips
			    				    	// the 300 ms sleep.
			    				    	if(res.status.equals("OK"))
			    				    	{
			    				        	for (GoogleGeocodeResponeResults r : res.results)	
			    				        	{
			    				        		//Get lat and lng
			    				        		final double lat = Double.parseDouble(r.geometry.location.lat);
			    				        		final double lon = Double.parseDouble(r.geometry.location.lng);
			    				        		
			    				                // GoogleMap and the HashMap are used only on the
			    				                // main thread, so the marker is added through the
			    				                // handler. entry is final per iteration.
			    				                mainHandler.post(new Runnable(){
			    				                   
													@Override
													public void run() {
				    				                   	//Insert to main category info
				    				                   	//Insert the marker on the map
				    				                   	WorkplaceTrainingMapActivity.this.trainingCentreInfo.put(map.addMarker(new MarkerOptions()
					    				                .position(new LatLng(lat, lon))
					    				                .title(entry.SiteName)
					    				                .snippet(entry.SiteAddressLine1)
					    				                .flat(true)), entry);													
													}									
			    				                   
			    				                });
					    						
					    						// isFirst is read and written only on this worker
					    						// thread. The camera centres on the first entry that
					    						// geocodes successfully.
					    						if(isFirst)
					    						{
				    				               	mainHandler.post(new Runnable() {

				    				            		@Override
														public void run() {
					    						            CameraUpdate center=
					    				        	           		CameraUpdateFactory.newLatLng(new LatLng(lat,
								       	            				lon));
							    				            CameraUpdate zoom=
							    				        	           		CameraUpdateFactory.zoomTo(7);

							    				            // moveCamera jumps to the centre at once, then
							    				            // animateCamera zooms to level 7.
							    				            map.moveCamera(center);
							    				            map.animateCamera(zoom);
														}});
					    						}
					    						isFirst = false;
												// Only the first geocoding result for each entry is
												// used.
												break;//Only retrieve first result
			    				        	}
			    				    	}
			    				    	else
			    				    	{
			    				    		//Move straight on to the next entry
			    				    		continue;
			    				    	}
			    				    }
			    				    finally
			    				    {
			    				        //close the stream
			    				        IOUtils.closeQuietly(in);
			    				    }	    					    	
		    				    }
		    				    catch(IOException ex)
		    				    {
			    					// A network or parse failure on one entry is logged, and the
			    					// loop moves on to the next entry.
			    					ex.printStackTrace();
		    				    }

		    				    //Sleep between category entries
		    				    Thread.sleep(300L);
		    				}	    				    
	    				}
	    				catch(InterruptedException ex)
	    				{
	    				}
	    			}
	    		});
	    		geocoding.start();
	        }
	    });		
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		//Set btn FX
		this.applyBtnFx();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The geocoding loop ends at its next pause instead of working on for a closed screen
		if(geocoding != null)
		{
			geocoding.interrupt();
		}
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
	 * Handles back button click
	 */
	public void back(View v)
	{
		this.onBackPressed();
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
	 * Converts DP to pixels
	 */
	private int getPixelsFromDp(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
	    // 15.5, which becomes 15.
	    return (int) (dp * scale + 0.5f);
	}
}
