package uk.tallerex.masterdriver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.tallerex.R;
import uk.tallerex.TALLEREXApplication;

public class CourseDetailsDetail extends Activity
{
  /**
   * Set before this activity starts. It is empty after the process has been restarted, and then
   * the screen closes.
   */
  public static CourseDetail current;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.course_details_detail);

    if (current == null)
    {
      finish();
      return;
    }

    // Course title
    TextView title = (TextView) findViewById(R.id.title_text);
    title.setText(current.CourseName);


    // load the description into a web view

    WebView webView = (WebView) findViewById(R.id.webView);


    // The description is rendered as UTF-8 HTML, not as a data URL, so "%" and "#" stay text.
    webView.loadDataWithBaseURL(null, current.CourseDescription, "text/html", "UTF-8", null);

    Tracker t = ((TALLEREXApplication) getApplication())
        .getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

    t.setScreenName("Course Detail - "+current.CourseName);
    t.send(new HitBuilders.AppViewBuilder().build());
  }

  // Back pressed
  public void back(View v)
  {
    onBackPressed();
  }
}
