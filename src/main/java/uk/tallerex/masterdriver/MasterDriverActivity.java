/*
 * Lets a user look up driver CPC training courses from a remote web service, either by postcode
 * and course type or by region and date range. On each resume, loadCourses fetches course types on
 * a worker thread into the shared courses map, then posts back to the main thread to fill the
 * course spinner, while loadDateStuff resets the region list and the from-date field. The postcode
 * and date panels expand and collapse by animating their height, and the two flags they set decide
 * which search the search button runs. Each search downloads XML, builds result objects off the
 * main thread, stores them in a static holder and opens a map screen.
 */
package uk.tallerex.masterdriver;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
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
import uk.tallerex.workplacetraining.TrainingCentreEntry;
import uk.tallerex.workplacetraining.TrainingCentreStore;
import uk.tallerex.workplacetraining.WorkplaceTrainingMapActivity;

public class MasterDriverActivity extends Activity {

    /**
     * Left slide-out menu; sliding stays off except while menuSlideOut has it open, so a swipe
     * alone cannot reveal it.
     */
    private SlidingMenu menu;

    /**
     * Built when the activity is created on the main thread, so runnables posted here from worker
     * threads run on the UI thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Guards against a second concurrent course download when onResume fires again before the
     * first finishes; set on the main thread and cleared in the posted completion runnable.
     */
    private boolean loadingCourses = false;
    /**
     * Course types keyed by their description text, which is also what the course spinner shows;
     * searchPostcode maps the selected label back to its ID through this map. Filled on the worker
     * thread and read on the main thread only after the completion runnable is posted.
     */
    private final Map<String, CourseTypeDetail> courses = new HashMap<String, CourseTypeDetail>();

    /**
     * Holds the most recent expand animation.
     */
    private ValueAnimator animator;

    /**
     * Exactly one of these two flags is true while its panel is open, and both are false when
     * neither is; search uses them to choose the query.
     */
    private boolean postcodeExpanded = false;
    private boolean dateExpanded = false;

    private DatePicker dpFrom, dpTo;

    /**
     * Sets up the layout, the disabled slide-out menu, the analytics screen view, the locked
     * disclaimer panel and the region spinner's scroll behaviour; data loading is left to
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.master_driver_layout);

        View decorView = getWindow().getDecorView();
        // Lays the content out as if the navigation bar were hidden, without hiding it.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        // Menu width in pixels for 160 dp; at a density of 2.0 this gives 320 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());

        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setFadeDegree(0.35f);
        menu.setBehindWidth((int) px);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.slide_menu);
        // Disabled until menuSlideOut enables it, so full-screen swipes do not open the menu by
        // accident.
        menu.setSlidingEnabled(false);
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // Turns sliding off again once the menu closes, returning to the state onCreate
                // set.
                menu.setSlidingEnabled(false);
            }
        });

        // Obtain the app tracker.
        Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Master Driver CPC Training Main Page");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        final SlidingUpPanelLayout slideUp = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
        // The disclaimer panel can only be moved through the disclaimer button, which enables
        // sliding for the duration of one open and close.
        slideUp.setSlidingEnabled(false);

        final Spinner spin = (Spinner)findViewById(R.id.region_spinner);
        // Scrolls the page to the bottom when the region spinner is touched, so the area around it
        // is in view.
        spin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ScrollView sc = (ScrollView)findViewById(R.id.scrollView);
                sc.fullScroll(View.FOCUS_DOWN);

                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // drop-down.
                return false;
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
     * Opens the menu and enables sliding so it can be swiped shut; the onClosed listener disables
     * it again.
     */
    public void menuSlideOut(View v) {
        menu.showMenu();
        menu.setSlidingEnabled(true);
    }

    /**
     * Downloads course types on a background thread and fills the course spinner afterwards, under
     * a modal progress dialog. Calls made while a load is running do nothing.
     */
    private void loadCourses() {

        if (!loadingCourses) {

            loadingCourses = true;

            final ProgressDialog dialog = ProgressDialog.show(MasterDriverActivity.this, "Course Finder", "Loading Courses...", true);
            dialog.setCancelable(false);
            dialog.show();

            // Cleared on the main thread before the worker starts, so entries from a previous
            // resume do not remain in the map.
            courses.clear();

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The stream is closed when the try ends, on success or failure
                    try (InputStream stream = new URL("https://www.training-records.example/trainingws.asmx/GetDriverCPCCourseClassificationList?Username=YOUR_USERNAME&Password=YOUR_PASSWORD").openStream())
                    {
                        SAXBuilder builder = new SAXBuilder();
                        Document document = builder.build(stream);
                        Element root = document.getRootElement();
                        // An empty root returns early; the finally block still runs, so the
                        // spinner is refilled with an empty list and the dialog closes.
                        if (root.getChildren().size() < 1) {

                            return;
                        }

                        // Records sit under the root's second child, inside that child's first
                        // child; each element of data.getChildren() is one course record.
                        Element child = (Element)root.getChildren().get(1);

                        Element data = (Element)child.getChildren().get(0);

                        List holder = data.getChildren();

                        for (int i = 0 ; i < holder.size(); i++)
                        {
                            Element current = (Element)holder.get(i);
                            List children = current.getChildren();
                            CourseTypeDetail details = new CourseTypeDetail();
                            // Only the ID and description children are read; any other field in a
                            // record is ignored, and a missing field leaves that property at its
                            // default.
                            for (int c = 0 ; c < children.size(); c++)
                            {
                                Element currentItem = (Element)children.get(c);
                                String name = currentItem.getName();
                                String value = currentItem.getValue();

                                if (name.equals("CourseClassificationID"))
                                {
                                    details.CourseID = value;
                                }
                                if (name.equals("CourseClassificationDescription"))
                                {
                                    details.CourseName = value;
                                }
                            }
                            // Keyed by description, so two records with the same description keep
                            // only the later one.
                            courses.put(details.CourseName, details);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // UI work must happen on the main thread, so the spinner update is posted
                        // to mainHandler rather than run here.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                Spinner courseTypeSpinner = (Spinner)findViewById(R.id.coursetype);

                                // Creates the adapter on first load and reuses it on later
                                // resumes, clearing it before adding the fresh keys. The keys come
                                // from a HashMap, so their order in the spinner is not fixed.
                                if (!(courseTypeSpinner.getAdapter() instanceof CourseTypeAdapter)) {
                                    ArrayAdapter<CharSequence> adapter = new CourseTypeAdapter(MasterDriverActivity.this, android.R.layout.simple_spinner_item);
                                    adapter.addAll(courses.keySet());
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    courseTypeSpinner.setAdapter(adapter);
                                } else {
                                    ((CourseTypeAdapter)courseTypeSpinner.getAdapter()).clear();
                                    ((CourseTypeAdapter)courseTypeSpinner.getAdapter()).addAll(courses.keySet());
                                }

                                dialog.dismiss();
                                loadingCourses = false;
                            }
                        });
                    }
                }
            });
            th.start();
        }


    }

    /**
     * Fills the region spinner with its fixed labels and sets the from date to today; called on
     * every resume, so it also resets any earlier choice.
     */
    private void loadDateStuff() {

        // region spinner stuff
        Spinner regionSpinner = (Spinner)findViewById(R.id.region_spinner);

        // Reuses the existing adapter when one is already set, clearing and re-adding the same ten
        // labels; each label must match a case in getRegionId.
        if (!(regionSpinner.getAdapter() instanceof ArrayAdapter)) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(MasterDriverActivity.this, R.layout.spinner_item);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            adapter.add("East");
            adapter.add("England");
            adapter.add("Midlands");
            adapter.add("N. Ireland");
            adapter.add("North East");
            adapter.add("North West");
            adapter.add("Scotland");
            adapter.add("South East");
            adapter.add("South West");
            adapter.add("Wales");
            regionSpinner.setAdapter(adapter);
        } else {
            ((ArrayAdapter)regionSpinner.getAdapter()).clear();
            ((ArrayAdapter)regionSpinner.getAdapter()).add("East");
            ((ArrayAdapter)regionSpinner.getAdapter()).add("England");
            ((ArrayAdapter)regionSpinner.getAdapter()).add("Midlands");
            ((ArrayAdapter)regionSpinner.getAdapter()).add("N. Ireland");
            ((ArrayAdapter)regionSpinner.getAdapter()).add("North East");
            ((ArrayAdapter)regionSpinner.getAdapter()).add("North West");
            ((ArrayAdapter)regionSpinner.getAdapter()).add("Scotland");
            ((ArrayAdapter)regionSpinner.getAdapter()).add("South East");
            ((ArrayAdapter)regionSpinner.getAdapter()).add("South West");
            ((ArrayAdapter)regionSpinner.getAdapter()).add("Wales");
        }

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);

        EditText fromDate = (EditText)findViewById(R.id.fromDateDate);
        // Formats as day-month-year with no zero padding; Calendar months start at 0, hence the
        // +1. Day 5 of month index 2 becomes 5-3- followed by the year. searchDate splits this
        // text on "-".
        fromDate.setText(String.valueOf(currentDay) + "-" + String.valueOf(currentMonth + 1) + "-" + String.valueOf(currentYear));



    }

    /**
     * Shows a date picker and writes the chosen date into the from-date field in the same
     * day-month-year form loadDateStuff uses.
     */
    public void fromDateClicked(View v) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment df = new DatePickerDialogFragment(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                EditText fromDate = (EditText)findViewById(R.id.fromDateDate);
                fromDate.setText(String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(year));

            }
        });
        df.show(ft, "date_dialog");

    }

    /**
     * Same as fromDateClicked but for the to-date field, which starts empty; searchDate refuses to
     * search until it has been filled here.
     */
    public void toDateClicked(View v) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment df = new DatePickerDialogFragment(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                EditText toDate = (EditText)findViewById(R.id.toDateDate);
                toDate.setText(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));

            }
        });
        df.show(ft, "date_dialog");

    }

    /**
     * Reloads course types, resets the region and from-date inputs and reattaches the back button
     * touch effect each time the screen returns.
     */
    @Override
    public void onResume() {

        super.onResume();

        loadCourses();

        loadDateStuff();

        applyBtnFx();

    }

    /**
     * Attaches the shared press effect to the back button.
     */
    private void applyBtnFx () {

        Button btn = (Button)findViewById(R.id.back);
        btn.setOnTouchListener(new GenericButtonFX());

    }

    public void back(View v) {
        onBackPressed();
    }

    /**
     * Hides the disclaimer panel while a hardware keyboard is out and shows it again when the
     * keyboard is hidden; other keyboard states leave it as is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        final SlidingUpPanelLayout slideUp = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);

        if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){

            slideUp.setVisibility(View.GONE);

        }else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){

            slideUp.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Toggles the disclaimer panel. Sliding is enabled for the move, and the collapse callback
     * turns it off again, so the panel stays locked between taps.
     */
    public void disclaimer(View v) {

        final SlidingUpPanelLayout slideUp = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
        slideUp.setSlidingEnabled(true);
        if (slideUp.isPanelExpanded()) {

            slideUp.collapsePanel();

        } else {

            slideUp.expandPanel();

        }

        // Set again on every tap, replacing the previous listener; only the collapsed callback
        // does anything.
        slideUp.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelCollapsed(View view) {
                slideUp.setSlidingEnabled(false);
            }

            @Override
            public void onPanelExpanded(View view) {

            }

            @Override
            public void onPanelAnchored(View view) {

            }

            @Override
            public void onPanelHidden(View view) {

            }
        });

    }

    /**
     * Toggles the postcode panel and always closes the date panel first, so at most one panel is
     * open. Collapsing a panel that is already gone animates from height 0 to 0 and sets it gone
     * again.
     */
    public void postcodeClicked(View v) {

        final RelativeLayout view = (RelativeLayout)findViewById(R.id.expandview1);
        RelativeLayout view2 = (RelativeLayout)findViewById(R.id.expandview2);
        collapse(view2);

        if (view.getVisibility() == View.VISIBLE) {

            collapse(view);
            dateExpanded = false;
            postcodeExpanded = false;

        } else {

            // Opens to 120 dp and marks postcode as the active search mode.
            expand(view, 120);
            dateExpanded = false;
            postcodeExpanded = true;

        }

    }

    /**
     * Mirror of postcodeClicked for the date panel, which opens to 160 dp and marks date as the
     * active search mode.
     */
    public void dateClicked(View v) {

        final RelativeLayout view = (RelativeLayout)findViewById(R.id.expandview2);
        RelativeLayout view2 = (RelativeLayout)findViewById(R.id.expandview1);
        collapse(view2);

        if (view.getVisibility() == View.VISIBLE) {

            collapse(view);
            dateExpanded = false;
            postcodeExpanded = false;

        } else {

            expand(view, 160);
            dateExpanded = true;
            postcodeExpanded = false;

        }

    }

    /**
     * Makes the view visible and grows its height from 0 to size dp, converted to pixels; at
     * density 2.0 a size of 120 animates up to 240 px.
     */
    private void expand(final View summary, int size) {

        // Prepare the View for the animation

        summary.setVisibility(View.VISIBLE);

        // Convert the target height from dp to pixels and measure
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                size,
                r.getDisplayMetrics()
        );
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measures the view before the animation starts.
        summary.measure(widthSpec, px);

        // Start the animation
        animator = slideAnimator(0, px, summary);
        animator.start();

    }

    /**
     * Shrinks the view from its current laid-out height to 0 and then sets it GONE, which is the
     * state the click handlers test to decide whether a panel is open.
     */
    private void collapse(final View summary) {

        // Current height to animate down from
        final int finalHeight = summary.getHeight();

        // Start the animation
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, summary);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Hide the View completely once collapsed
                summary.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();

    }

    /**
     * Builds, but does not start, an animator that writes each interpolated integer into the
     * view's layout height; callers start it and may add listeners first.
     */
    private ValueAnimator slideAnimator(int start, int end, final View summary) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = summary.getLayoutParams();
                layoutParams.height = value;
                // Setting the params back requests a new layout, so each frame's height takes
                // effect.
                summary.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Runs the search matching whichever panel is open. With neither open it shows an error and
     * neither branch below matches, so nothing is fetched.
     */
    public void search(View v) {

        if (!postcodeExpanded && !dateExpanded) {

            new AlertDialog.Builder(MasterDriverActivity.this)
                    .setTitle("Error")
                    .setMessage("You must select either date or postcode")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();

        }

        if (postcodeExpanded && !dateExpanded) {

            searchPostcode();

        } else if (dateExpanded && !postcodeExpanded) {

            searchDate();

        }

    }

    /**
     * Looks up training centres near the entered postcode that offer the selected course type,
     * then opens the workplace training map with the results or shows a no-results alert.
     */
    private void searchPostcode() {

        EditText postcode = (EditText)findViewById(R.id.postcode_entry);
        final String postcodeStr = postcode.getText().toString();

        Spinner courseType = (Spinner)findViewById(R.id.coursetype);
        // No courses loaded, nothing to search for
        if (courseType.getSelectedItem() == null) {
            return;
        }
        String course = courseType.getSelectedItem().toString();
        // The spinner label is the map key; a null result means no search is made and no message
        // is shown.
        final CourseTypeDetail detail = courses.get(course);

        if (detail != null) {

            final ProgressDialog dialog = ProgressDialog.show(MasterDriverActivity.this, "Course Finder", "Searching...", true);
            dialog.setCancelable(false);
            dialog.show();

            // Filled by the worker thread and read by the main-thread runnable posted in finally,
            // after the worker has finished adding to it.
            final List<TrainingCentreEntry> entries = new ArrayList<TrainingCentreEntry>();

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The stream is closed when the try ends, on success or failure
                    try (InputStream stream = new URL("https://www.training-records.example/trainingws.asmx/FindDriverCPCTrainingCentresNearestToPostcodeWithCourseClassification?Username=YOUR_USERNAME&Password=YOUR_PASSWORD&Postcode=" + URLEncoder.encode(postcodeStr, "UTF-8").replace("+", "%20") + "&CourseClassificationID=" + detail.CourseID).openStream())
                    {

                        final SAXBuilder builder = new SAXBuilder();
                        Document document = builder.build(stream);
                        Element root = document.getRootElement();

                        // An empty root returns early; the finally block still posts, and the
                        // empty list produces the no-results alert.
                        if (root.getChildren().size() < 1) {

                            return;
                        }

                        // Records are read from the same position as in loadCourses: second child
                        // of the root, then its first child.
                        Element child = (Element)root.getChildren().get(1);

                        Element data = (Element)child.getChildren().get(0);

                        List holder = data.getChildren();

                        for (int i = 0 ; i < holder.size(); i++) {

                            Element current = (Element)holder.get(i);
                            List children = current.getChildren();

                            TrainingCentreEntry trainingCentre = new TrainingCentreEntry();

                            // Each child element is matched by name to a site field; unknown names
                            // are skipped and missing ones leave the field unset.
                            for (int c = 0 ; c < children.size(); c++) {

                                Element currentItem = (Element)children.get(c);
                                String name = currentItem.getName();
                                String value = currentItem.getValue();

                                if (name.equals("SiteAddressLine1")) {

                                    trainingCentre.SiteAddressLine1 = value;

                                }

                                if (name.equals("SiteAddressLine2")) {

                                    trainingCentre.SiteAddressLine2 = value;

                                }

                                if (name.equals("SiteAddressLine3")) {

                                    trainingCentre.SiteAddressLine3 = value;

                                }

                                if (name.equals("SitePostcode")) {

                                    trainingCentre.SitePostcode = value;

                                }

                                if (name.equals("SiteName")) {

                                    trainingCentre.SiteName = value;

                                }

                                if (name.equals("SiteTel")) {

                                    trainingCentre.SiteTel = value;

                                }

                                if (name.equals("SiteEmail")) {

                                    trainingCentre.SiteEmail = value;

                                }

                                if (name.equals("SiteCounty")) {

                                    trainingCentre.SiteCounty = value;

                                }

                                if (name.equals("SiteTown")) {

                                    trainingCentre.SiteTown = value;

                                }

                            }

                            entries.add(trainingCentre);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // A handler bound to the main looper, so the dialog and activity start run
                        // on the UI thread.
                        Handler handler = new Handler(MasterDriverActivity.this.getMainLooper());
                        handler.post(new Runnable() {

                            public void run() {

                                dialog.dismiss();

                                if (entries.size() == 0) {

                                    new AlertDialog.Builder(MasterDriverActivity.this)
                                            .setTitle("No Results")
                                            .setMessage("There are no results for this postcode.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            }).show();

                                } else {

                                    // The map activity reads its results from this static field,
                                    // so it has to be set before startActivity.
                                    TrainingCentreStore.entries = entries;

                                    Intent intent = new Intent(MasterDriverActivity.this, WorkplaceTrainingMapActivity.class);
                                    startActivity(intent);

                                }

                            }

                        });
                    }

                }

            });
            th.start();


        }

    }

    /**
     * Looks up sites running courses in the chosen region between the from and to dates, groups
     * rows by site and opens the course map, or asks for a to date when that field is empty.
     */
    private void searchDate() {

        Spinner region = (Spinner)findViewById(R.id.region_spinner);
        String regionStr = region.getSelectedItem().toString();
        final int regionId = getRegionId(regionStr);

        EditText fromDate = (EditText)findViewById(R.id.fromDateDate);
        String fromdate = fromDate.getText().toString();
        // The field holds day-month-year; this rebuilds it as month/day/year for the query, so
        // 5-3-Y becomes 3/5/Y. The field always has text from loadDateStuff or the picker.
        String[] fromdateSplit = fromdate.split("-");
        final String fromAmericanStupidFormat = fromdateSplit[1] + "/" + fromdateSplit[0] + "/" + fromdateSplit[2];

        EditText toDate = (EditText)findViewById(R.id.toDateDate);
        String toDateStr = toDate.getText().toString();

        // The to-date field starts empty, so this alert is shown until the user picks a date.
        if (toDateStr.length() <= 0) {

            new AlertDialog.Builder(MasterDriverActivity.this)
                    .setTitle("Date not set")
                    .setMessage("You need to select a to date")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();

        } else {

            String[] todateSplit = toDateStr.split("-");
            final String toAmericanStupidFormat = todateSplit[1] + "/" + todateSplit[0] + "/" + todateSplit[2];

            final ProgressDialog dialog = ProgressDialog.show(MasterDriverActivity.this, "Course Finder", "Getting Locations...", true);
            dialog.setCancelable(false);
            dialog.show();

            // Keyed by SiteID so that several course rows for the same site merge into one centre
            // entry with a list of courses.
            final Map<String, CourseCentreEntry> entries = new HashMap<String, CourseCentreEntry>();

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The stream is closed when the try ends, on success or failure
                    try (InputStream stream = new URL("https://www.training-records.example/trainingws.asmx/FindDriverCPCSitesRunningCourse?Username=YOUR_USERNAME&Password=YOUR_PASSWORD&RegionID=" + regionId + "&FromDate=" + fromAmericanStupidFormat + "&ToDate=" + toAmericanStupidFormat + "&CourseType=").openStream())
                    {
                        final SAXBuilder builder = new SAXBuilder();
                        Document document = builder.build(stream);
                        Element root = document.getRootElement();

                        if (root.getChildren().size() < 1) {

                            return;
                        }

                        Element child = (Element)root.getChildren().get(1);

                        Element data = (Element)child.getChildren().get(0);

                        List holder = data.getChildren();

                        for (int i = 0 ; i < holder.size(); i++)
                        {
                            Element current = (Element)holder.get(i);
                            List children = current.getChildren();
                            CourseCentreEntry centreEntry = new CourseCentreEntry();

                            // Course fields are gathered separately because they go into a
                            // CourseListEntry, not into the site entry itself.
                            String courseStart = "";
                            String courseEnd = "";
                            String courseHours = "";
                            String courseCode = "";

                            for (int c = 0 ; c < children.size(); c++)
                            {
                                Element currentItem = (Element)children.get(c);
                                String name = currentItem.getName();
                                String value = currentItem.getValue();

                                if (name.equals("SiteID")) {

                                    centreEntry.SiteID = value;

                                }

                                if (name.equals("SiteAddressLine1")) {

                                    centreEntry.SiteAddressLine1 = value;

                                }

                                if (name.equals("SiteAddressLine2")) {

                                    centreEntry.SiteAddressLine2 = value;

                                }

                                if (name.equals("SiteAddressLine3")) {

                                    centreEntry.SiteAddressLine3 = value;

                                }

                                if (name.equals("SitePostcode")) {

                                    centreEntry.SitePostcode = value;

                                }

                                if (name.equals("SiteName")) {

                                    centreEntry.SiteName = value;

                                }

                                if (name.equals("SiteTel")) {

                                    centreEntry.SiteTel = value;

                                }

                                if (name.equals("SiteEmail")) {

                                    centreEntry.SiteEmail = value;

                                }

                                if (name.equals("SiteCounty")) {

                                    centreEntry.SiteCounty = value;

                                }

                                if (name.equals("SiteTown")) {

                                    centreEntry.SiteTown = value;

                                }

                                if (name.equals("CourseStartDate")) {

                                    courseStart = value;

                                }

                                if (name.equals("CourseEndDate")) {

                                    courseEnd = value;

                                }

                                if (name.equals("CourseHours")) {

                                    courseHours = value;

                                }

                                if (name.equals("CourseCode")) {

                                    courseCode = value;

                                }

                            }

                            // For a site already seen, the newly parsed site fields are dropped
                            // and only the course is appended to the stored entry; the first row
                            // for each site supplies its details.
                            if (entries.containsKey(centreEntry.SiteID)) {

                                centreEntry = entries.get(centreEntry.SiteID);

                                CourseListEntry courseEntry = new CourseListEntry();
                                courseEntry.CourseStartDate = courseStart;
                                courseEntry.CourseEndDate = courseEnd;
                                courseEntry.CourseHours = courseHours;
                                courseEntry.CourseCode = courseCode;

                                centreEntry.courses.add(courseEntry);

                            } else {

                                // First row for this site: it becomes the stored entry, carrying
                                // this row's course.
                                CourseListEntry courseEntry = new CourseListEntry();
                                courseEntry.CourseStartDate = courseStart;
                                courseEntry.CourseEndDate = courseEnd;
                                courseEntry.CourseHours = courseHours;
                                courseEntry.CourseCode = courseCode;

                                centreEntry.courses.add(courseEntry);

                                entries.put(centreEntry.SiteID, centreEntry);

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Posts the result handling to the main thread, as in searchPostcode.
                        Handler handler = new Handler(MasterDriverActivity.this.getMainLooper());
                        handler.post(new Runnable() {

                            public void run() {
                                dialog.dismiss();

                                if (entries.size() == 0) {

                                    new AlertDialog.Builder(MasterDriverActivity.this)
                                            .setTitle("No Results")
                                            .setMessage("There are no results for this date range.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            }).show();

                                } else {

                                    // Published through the static store, which the course map
                                    // activity reads after it starts.
                                    CourseCentreStore.courseCentres = entries;

                                    Intent intent = new Intent(MasterDriverActivity.this, CourseMapActivity.class);
                                    startActivity(intent);

                                }

                            }

                        });
                    }

                }
            });
            th.start();
        }

    }

    /**
     * Maps each region label in the spinner to the numeric ID sent as RegionID. The ten labels
     * added in loadDateStuff each have a case; any other string gives 0.
     */
    private int getRegionId(String region) {

        if (region.equals("Wales")) {

            return 1;

        } else if (region.equals("Scotland")) {

            return 2;

        } else if (region.equals("England")) {

            return 3;

        } else if (region.equals("N. Ireland")) {

            return 4;

        } else if (region.equals("North West")) {

            return 15;

        } else if (region.equals("North East")) {

            return 16;

        } else if (region.equals("Midlands")) {

            return 17;

        } else if (region.equals("South West")) {

            return 18;

        } else if (region.equals("South East")) {

            return 19;

        } else if (region.equals("East")) {

            return 20;

        }

        return 0;
    }

    /**
     * Date picker dialog fragment that forwards the chosen date to a callback passed in by the
     * activity.
     */
    public static class DatePickerDialogFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        private DatePickerDialog.OnDateSetListener mDateSetListener;

        /**
         * The framework needs a public no-argument constructor to recreate the fragment; an
         * instance built this way has no callback.
         */
        public DatePickerDialogFragment () {

        }

        public DatePickerDialogFragment (DatePickerDialog.OnDateSetListener callback) {

            mDateSetListener = callback;

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            DatePicker datePicker = dialog.getDatePicker();

            // The minimum is the current moment, so dates before today cannot be picked.
            datePicker.setMinDate(c.getTimeInMillis());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // A dialog that the system recreated (after a rotation, say) has no listener to tell
            if (mDateSetListener != null) {
                mDateSetListener.onDateSet(view, year, monthOfYear, dayOfMonth);
            }

        }
    }

}
