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
   * Must be set before this activity starts; onCreate reads it without a null check.
   */
  public static CourseDetail current;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.course_details_detail);

    // Course title
    TextView title = (TextView) findViewById(R.id.title_text);
    title.setText(current.CourseName);


    // load the description into a web view

    WebView webView = (WebView) findViewById(R.id.webView);


    // The description is rendered as HTML; the charset comes from the MIME type.
    webView.loadData(current.CourseDescription, "text/html; charset=UTF-8", null);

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
