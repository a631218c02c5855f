package uk.tallerex.masterdriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import uk.tallerex.workplacetraining.WorkplaceTrainingSearchActivity;

/**
 * Map of all course centres; each is geocoded by address and shown as a marker.
 */
public class CourseMapActivity extends Activity
{
  private SlidingMenu menu;
  private GoogleMap map;

  /**
   * Keyed by marker, so an info-window click finds its own entry even where two sites share a
   * name; only touched on the UI thread.
   */
  private Map<Marker, CourseCentreEntry> trainingCentreInfo = new HashMap<Marker, CourseCentreEntry>();

  /**
   * Geocodes the centres; interrupted when the screen is destroyed.
   */
  private Thread geocoding;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    super.setContentView(R.layout.map_layout);

    // Lay out content as if the nav bar were hidden
    View decorView = getWindow().getDecorView();
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    decorView.setSystemUiVisibility(uiOptions);

    // Set up slide menu
    float dp = 160;
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

    menu = new SlidingMenu(this);
    menu.setMode(SlidingMenu.LEFT);
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    menu.setFadeDegree(0.35f);
    menu.setBehindWidth((int) px);
    menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
    menu.setMenu(R.layout.slide_menu);

    // Sliding is only enabled while the menu is open
    menu.setSlidingEnabled(false);
    menu.setOnClosedListener(new SlidingMenu.OnClosedListener()
    {
      @Override
      public void onClosed()
      {
        menu.setSlidingEnabled(false);
      }
    });

    // Code for tracking
    Tracker t = ((TALLEREXApplication) getApplication())
        .getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

    t.setScreenName("MDCPC Training Search - Map");
    t.send(new HitBuilders.AppViewBuilder().build());

    // Get map object
    map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

    map.setMyLocationEnabled(true);

    map.setInfoWindowAdapter(new CustomInfoWindow(this));

    // Add info window pop up, when clicked deal with
    // our event
    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
    {
      @Override
      public void onInfoWindowClick(final Marker marker)
      {
        // Get reference to entry clicked on
        final CourseCentreEntry val = trainingCentreInfo.get(marker);

        AlertDialog.Builder builder = new AlertDialog.Builder(CourseMapActivity.this);
        builder.setMessage("What would you like to do?")
            .setNegativeButton("Get Directions", new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {
                dialog.dismiss();

                // Track this
                Tracker t = ((TALLEREXApplication) getApplication())
                    .getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

                t.send(new HitBuilders.EventBuilder()
                    .setCategory("Getting Map Directions")
                    .setAction("Getting Map Directions")
                    .setLabel("Getting Map Directions")
                    .build());

                // Get Position of marker
                LatLng pos = marker.getPosition();
                Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    // Uri to send user to with directions
                    Uri.parse("http://maps.google.com/maps?daddr=" + pos.latitude + "," + pos.longitude));

                // Set component, so this intent can only be
                // resolved by google maps
                intent.setComponent(new ComponentName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity"));

                // Start
                CourseMapActivity.this.startActivity(intent);
              }
            })
            .setPositiveButton("View Details", new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {
                dialog.dismiss();

                // Set the currently selected entry
                CourseDetailsActivity.currentEntry = val;

                // Start details activity
                Intent intent = new Intent(CourseMapActivity.this, CourseDetailsActivity.class);
                CourseMapActivity.this.startActivity(intent);
              }
            });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    });

    // Create handler for execution whilst on ui thread
    final Handler mainHandler = new Handler(this.getMainLooper());

    // Training centre information - add markers to map
    final RelativeLayout container = (RelativeLayout) findViewById(R.id.container);

    // Wait for layout to complete before adding locations, once
    container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Geocode each training centre on a background thread and
        // add a marker for it on the UI thread
        geocoding = new Thread(new Runnable()
        {
          public void run()
          {
            try
            {
              // Only the first centre that returns a result moves the camera.
              boolean first = true;

              for (final CourseCentreEntry entry : CourseCentreStore.courseCentres.values())
              {
                try
                {
                  // Parts are joined with "%20", e.g. "A B" and "C & D" become
                  // "A%20B%20C%20and%20D".
                  String addr = entry.SiteAddressLine1 + "%20" + entry.SiteAddressLine2 + "%20" +
                      entry.SiteAddressLine3 + "%20" + entry.SitePostcode;

                  // "&" is replaced because a raw "&" would end the address query parameter.
                  addr = addr.replaceAll(" ", "%20").replaceAll("&", "and");

                  String country;

                  // The country filter follows the flag on the workplace training search screen.
                  if (WorkplaceTrainingSearchActivity.outsideUK) country = "Ireland";
                  else country = "UK";

                  URL url = new URL("http://maps.googleapis.com/maps/api/geocode/json?address=" + addr +
                      "&components=country:" + country + "&sensor=true");

                  // Closed in the finally block whether mapping succeeds or fails.
                  final InputStream in = url.openStream();

                  try
                  {
                    ObjectMapper mapper = new ObjectMapper();

                    // Map geocode response, which may contain one or
                    // more results
                    GoogleGeocodeResponse res = mapper.readValue(IOUtils.toString(in),
                        GoogleGeocodeResponse.class);

                    // Only the first result is used
                    for (GoogleGeocodeResponeResults r : res.results)
                    {
                      final double lat = Double.parseDouble(r.geometry.location.lat);
                      final double lon = Double.parseDouble(r.geometry.location.lng);

                      // Add marker from UI
                      mainHandler.post(new Runnable()
                      {
                        @Override
                        public void run()
                        {
                          // Stored on the UI thread, together with the marker, so the info-window
                          // listener sees both.
                          trainingCentreInfo.put(map.addMarker(new MarkerOptions()
                              .position(new LatLng(lat, lon))
                              .title(entry.SiteName)
                              .snippet(entry.SiteAddressLine1)
                              .flat(true)), entry);
                        }
                      });

                      // Center on first entry found
                      if (first)
                      {
                        // Posted after the marker, so the camera moves once that marker is queued.
                        mainHandler.post(new Runnable()
                        {
                          @Override
                          public void run()
                          {
                            // Scroll camera to range
                            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(lat, lon));

                            // Zoom in, animating the camera.
                            CameraUpdate zoom = CameraUpdateFactory.zoomTo(7);

                            // The camera centres at once, then zooms with an animation.
                            map.moveCamera(center);
                            map.animateCamera(zoom);
                          }
                        });
                      }

                      first = false;
                      break;
                    }
                  }
                  finally
                  {
                    IOUtils.closeQuietly(in);
                  }
                }
                catch (IOException e)
                {
                  // A failed request skips only this centre; the loop goes on.
                  e.printStackTrace();
                }

                // Pause between geocoding requests
                Thread.sleep(500);
              }
            }
            catch (InterruptedException e)
            {
            }
          }
        });

        geocoding.start();
      }
    });
  }

  @Override
  public void onResume()
  {
    super.onResume();

    applyBtnFx();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // The geocoding loop ends at its next pause instead of working on for a closed screen
    if (geocoding != null)
    {
      geocoding.interrupt();
    }
  }

  // Add button press FX
  private void applyBtnFx()
  {
    Button btn;

    btn = (Button) findViewById(R.id.back);
    btn.setOnTouchListener(new GenericButtonFX());
  }

  // Back pressed
  public void back(View v)
  {
    onBackPressed();
  }


  // Slide Menu Entries
  public void knowledgeHubClicked(View v)
  {
    SwitchViews.knowledgeHubClicked(this);
  }

  public void industryNewsClicked(View v)
  {
    SwitchViews.industryNewsClicked(this);
  }

  public void materialsHandlingClicked(View v)
  {
    SwitchViews.materialsHandlingClicked(this);
  }

  public void masterDriverClicked(View v)
  {
    SwitchViews.masterDriverClicked(this);
  }

  // Actions menu slide out when slide button pressed
  public void menuSlideOut(View v)
  {
    menu.showMenu();
    menu.setSlidingEnabled(true);
  }
}
