/*
 * Shows one course centre taken from the static currentEntry: its contact fields, a phone and an
 * email that are tracked when tapped, and one row per scheduled course. onCreate builds the
 * sliding side menu and closes the screen if no entry was set, and onResume refills every field,
 * clearing old course rows first. Tapping a course row shows a blocking progress dialog, then a
 * new thread downloads the whole course list XML and parses it into a map keyed by course ID. If
 * the row's code is in that map, the thread stores the matching detail in
 * CourseDetailsDetail.current and opens that screen.
 */
package uk.tallerex.masterdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import uk.tallerex.R;
import uk.tallerex.TALLEREXApplication;
import uk.tallerex.SwitchViews;
import uk.tallerex.utils.GenericButtonFX;

public class CourseDetailsActivity extends Activity
{
  /**
   * Created in onCreate; menuSlideOut opens it, and the closed listener turns sliding off again.
   */
  private SlidingMenu menu;

  /**
   * Set before this activity starts. It is empty after the process has been restarted, and then
   * the screen closes.
   */
  public static CourseCentreEntry currentEntry;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contact_details_master_driver);

    // Lay out content as if the nav bar were hidden
    View decorView = getWindow().getDecorView();
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    decorView.setSystemUiVisibility(uiOptions);

    // Set up slide menu
    float dp = 160;
    // 160 dp is converted to pixels for this screen's density, for example 320 px at a density of
    // 2, and used as the menu width.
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

    if (currentEntry == null)
    {
      finish();
      return;
    }

    // Each centre is reported as its own screen name, built from the site name.
    Tracker t = ((TALLEREXApplication) getApplication())
        .getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

    t.setScreenName("Organisation Detail With Course Listing - "+currentEntry.SiteName);
    t.send(new HitBuilders.AppViewBuilder().build());
  }

  // Slide Menu Entries
  public void knowledgeHubClicked(View v)
  {
    // Each slide menu entry hands navigation to SwitchViews, passing this activity.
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


  @Override
  public void onResume()
  {
    super.onResume();

    // Populate details
    if (currentEntry != null)
    {
      // Runs on every resume, not only the first, so the fields show currentEntry each time the
      // screen returns.
      setDetails();
    }

    // Add FX to back button
    applyBtnFx();
  }

  // Add button press FX
  private void applyBtnFx()
  {
    Button btn;

    // The touch effect is attached again on each resume; a new listener replaces the previous one.
    btn = (Button) findViewById(R.id.back);
    btn.setOnTouchListener(new GenericButtonFX());
  }

  private void setDetails()
  {
    TextView et;

    // Site Name
    et = (TextView) findViewById(R.id.name_info);
    et.setText(currentEntry.SiteName);

    // Address
    et = (TextView) findViewById(R.id.address_info);
    // Each address line goes on its own text row.
    et.setText(currentEntry.SiteAddressLine1 + "\n" + currentEntry.SiteAddressLine2 + "\n"
        + currentEntry.SiteAddressLine3);

    // Postcode
    et = (TextView) findViewById(R.id.postcode_info);
    et.setText(currentEntry.SitePostcode);

    // County
    et = (TextView) findViewById(R.id.county_info);
    et.setText(currentEntry.SiteCounty);

    // Town
    et = (TextView) findViewById(R.id.town_info);
    et.setText(currentEntry.SiteTown);

    // Telephone
    et = (TextView) findViewById(R.id.telephone_info);
    // Spaces and the national leading 0 are stripped and +44 prefixed, e.g. "0123 456" becomes
    // "+44123456".
    String tel = "+44" + currentEntry.SiteTel.replace(" ", "").replaceFirst("^0", "");
    et.setText(tel);

    et.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // One event a tap: only the first touch of each gesture counts
        if (event.getAction() != MotionEvent.ACTION_DOWN)
        {
          return false;
        }

        //
        // Track Event
        //
        Tracker t = ((TALLEREXApplication) getApplication())
            .getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
            .setCategory("Phone - "+currentEntry.SiteName)
            .setAction("Phone Triggered")
            .setLabel("Phone button pressed for " + currentEntry.SiteName)
            .build());

        // Returning false leaves the touch unconsumed, so the view's own click or link handling
        // still runs after the event is sent.
        return false;
      }
    });

    // Email
    et = (TextView) findViewById(R.id.email_info);
    et.setText(currentEntry.SiteEmail);
    et.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // One event a tap: only the first touch of each gesture counts
        if (event.getAction() != MotionEvent.ACTION_DOWN)
        {
          return false;
        }

        //
        // Track Event
        //
        Tracker t = ((TALLEREXApplication) getApplication())
            .getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
            .setCategory("Email - "+currentEntry.SiteName)
            .setAction("Email Triggered")
            .setLabel("Email button pressed for " + currentEntry.SiteName)
            .build());

        return false;
      }
    });

    // Iterate over course list entries, populating fields
    LinearLayout courseListingsLayout = (LinearLayout) findViewById(R.id.course_layout);
    // Rows from an earlier resume are replaced, not added to
    courseListingsLayout.removeAllViews();
    TextView tv;
    LayoutInflater inflater;
    View coursev;

    inflater = (LayoutInflater) this.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    for (final CourseListEntry entry : currentEntry.courses)
    {
      // Inflated with the list as parent for its layout params but not attached; addView at the
      // end of the loop attaches it.
      coursev = inflater.inflate(R.layout.course_details_master_driver_course, courseListingsLayout, false);

      // Start Date
      try
      {
        // Only the date part before the "T" is kept, and its three dash-separated pieces are
        // reversed, so "a-b-c" shows as "c-b-a".
        String[] parts = entry.CourseStartDate.split("T");
        String[] dta = parts[0].split("-");
        String newDt = dta[2] + "-" + dta[1] + "-" + dta[0];
        tv = (TextView) coursev.findViewById(R.id.starts);
        tv.setText(newDt);

        // End Date
        parts = entry.CourseEndDate.split("T");
        dta = parts[0].split("-");
        newDt = dta[2] + "-" + dta[1] + "-" + dta[0];
        tv = (TextView) coursev.findViewById(R.id.ends);
        tv.setText(newDt);
      }
      catch (Exception e)
      {
        // A missing or malformed date leaves that row's date fields at their layout defaults; if
        // only the end date fails, the start date has already been set.
        e.printStackTrace();
      }

      // Hours
      tv = (TextView) coursev.findViewById(R.id.hours);
      tv.setText(entry.CourseHours);

      coursev.setOnClickListener(new View.OnClickListener()
      {
        // Captures this row's course code, so each listener looks up its own course.
        private final String courseCode = entry.CourseCode;

        @Override
        public void onClick(View view)
        {
          // Indeterminate and not cancelable, so the user waits until the background thread
          // dismisses it.
          final ProgressDialog dialog = ProgressDialog.show(CourseDetailsActivity.this, "TALLEREX",
              "Loading Course Details...", true);
          dialog.setCancelable(false);
          dialog.show();

          // A new map for each click, filled only by the background thread, so every tap downloads
          // and parses the full list again.
          final Map<String, CourseDetail> details = new HashMap<String, CourseDetail>();

          Thread thread = new Thread(new Runnable()
          {
            public void run()
            {
              // The stream is closed when the try ends, on success or failure
              try (InputStream xmlFile = new URL("https://courses.example/rtitbws.asmx/GetDriverCPCCourseList?Username=USERNAME_PLACEHOLDER&Password=PASSWORD_PLACEHOLDER").openStream())
              {

                // Parse the course list, without resolving external entities
                SAXBuilder builder = new SAXBuilder();
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = builder.build(xmlFile);

                Element root = doc.getRootElement();

                if (root.getChildren().size() >= 1)
                {
                  // Course records sit under the root's second child and then under that element's
                  // first child; each child found there is one course.
                  Element c = (Element) root.getChildren().get(1);
                  c = (Element) c.getChildren().get(0);

                  List content = c.getChildren();

                  // Iterating through whole list
                  for (int i = 0; i < content.size(); i++)
                  {
                    // get course at i position
                    final Element element = (Element) content.get(i);

                    final List innerChildren = element.getChildren();

                    final CourseDetail detail = new CourseDetail();

                    for (int c2 = 0; c2 < innerChildren.size(); c2++)
                    {
                      Element childElement = (Element) innerChildren.get(c2);

                      String n = childElement.getName();
                      // getValue returns the element's text together with the text of all its
                      // descendants.
                      String v = childElement.getValue();

                      if (n.equals("CourseID")) detail.CourseID = v;
                      if (n.equals("CourseName")) detail.CourseName = v;
                      if (n.equals("CourseDescription"))
                      {
                        detail.CourseDescription = v;
                      }
                    }

                    // Records that share a CourseID overwrite earlier ones, so the last one wins;
                    // a record without a CourseID is stored under a null key, which HashMap
                    // accepts.
                    details.put(detail.CourseID, detail);
                  }

                  // Dismissed once parsing ends, whether or not the course is found; if it isn't
                  // found, no screen opens.
                  dialog.dismiss();

                  // Do we have details for this code
                  if (details.containsKey(courseCode))
                  {
                    // Set these details into static class so they
                    // can be accessed in detail view
                    CourseDetailsDetail.current = details.get(courseCode);

                    // Create and start activity
                    Intent intent = new Intent(CourseDetailsActivity.this, CourseDetailsDetail.class);
                    CourseDetailsActivity.this.startActivity(intent);
                  }
                }
              }
              catch (Exception e)
              {
                // Any network, parsing or indexing failure ends here: the dialog is dismissed and
                // no detail screen opens.
                e.printStackTrace();
                dialog.dismiss();
              }
            }
          });

          thread.start();
        }
      });

      courseListingsLayout.addView(coursev);
    }
  }

  // Back pressed
  public void back(View v)
  {
    // The layout's back button acts like the system back key.
    onBackPressed();
  }
}
