/*
 * Robolectric tests of the course finder: loading course types, date and postcode searches and
 * their warnings, the panels, date pickers and disclaimer, and the course map and details screens
 * a date search leads to. finder waits for the course-type spinner to fill, searchByDate drives a
 * date search through the buttons a user presses, and midlandsMap builds the map from the intent
 * that search starts. Results pass between screens through static stores, CourseCentreStore,
 * TrainingCentreStore and the current entries of the details screens, which the tests read and set
 * directly.
 */
package uk.tallerex.masterdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubservers.StubServers;
import uk.tallerex.R;
import uk.tallerex.Screens;
import uk.tallerex.workplacetraining.TrainingCentreStore;
import uk.tallerex.workplacetraining.WorkplaceTrainingMapActivity;

/**
 * The Master Driver CPC course finder, its course map and course details, against the stand-in
 * training-records, course-list and geocoding servers.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterDriverTest {

    /**
     * Runs before every test, so each screen's requests find their servers.
     */
    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    /** The finder, once the course types have loaded. */
    private static MasterDriverActivity finder() throws InterruptedException {
        MasterDriverActivity finder = Robolectric.setupActivity(MasterDriverActivity.class);
        final Spinner types = (Spinner) finder.findViewById(R.id.coursetype);
        // Course types arrive from a worker thread; a non-empty adapter means a search can use the
        // spinner.
        Screens.waitFor(() -> types.getAdapter() != null && !types.getAdapter().isEmpty());
        return finder;
    }

    private static void select(MasterDriverActivity finder, int spinnerId, String item) {
        Spinner spinner = (Spinner) finder.findViewById(spinnerId);
        // Picks an item by its text through the adapter's getPosition, so the test does not depend
        // on the order the items load in.
        spinner.setSelection(((ArrayAdapter<CharSequence>) spinner.getAdapter()).getPosition(item));
    }

    /**
     * Opens the date panel, sets region and d-M-yyyy dates, then presses Search; results come back
     * later, so callers wait with startedBy or waitFor.
     */
    private static MasterDriverActivity searchByDate(String region, String from, String to) throws InterruptedException {
        MasterDriverActivity finder = finder();
        Screens.click(finder, "Search by date");
        select(finder, R.id.region_spinner, region);
        ((EditText) finder.findViewById(R.id.fromDateDate)).setText(from);
        ((EditText) finder.findViewById(R.id.toDateDate)).setText(to);
        Screens.click(finder, "Search");
        return finder;
    }

    /** A date search for Midlands courses in January and February 2027, and the map it opens. */
    private static CourseMapActivity midlandsMap() throws InterruptedException {
        // The map intent is started once the search's results are in, hence startedBy.
        Intent map = Screens.startedBy(searchByDate("Midlands", "1-1-2027", "28-2-2027"));
        assertEquals(CourseMapActivity.class.getName(), map.getComponent().getClassName());
        return Robolectric.buildActivity(CourseMapActivity.class, map).setup().get();
    }

    @Test
    public void courseTypesComeFromTheService() throws Exception {
        Spinner types = (Spinner) finder().findViewById(R.id.coursetype);
        HashSet<Object> shown = new HashSet<Object>();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            shown.add(types.getAdapter().getItem(i));
        }
        // Compared as sets, so only which types appear matters, not their order.
        assertEquals(new HashSet<Object>(Arrays.asList("Driver CPC Periodic Training", "Driver CPC Initial Qualification", "Safe Urban Driving")), shown);
    }

    @Test
    public void dateSearchFindsTheRegionsSitesWithCoursesInRange() throws Exception {
        midlandsMap();
        // The store is keyed by site id; sites 3 and 4 are the Midlands sites with courses in this
        // range, and site 3 holds exactly one course.
        assertEquals(new HashSet<String>(Arrays.asList("3", "4")), CourseCentreStore.courseCentres.keySet());
        assertEquals("CPC301", CourseCentreStore.courseCentres.get("3").courses.get(0).CourseCode);
        assertEquals(1, CourseCentreStore.courseCentres.get("3").courses.size());
        assertEquals("CPC401", CourseCentreStore.courseCentres.get("4").courses.get(0).CourseCode);

        // each region name asks for its own region id
        Screens.startedBy(searchByDate("Wales", "1-1-2027", "31-12-2027"));
        // Each search replaces the store rather than adding to it, so only the new region's site
        // is left.
        assertEquals(new HashSet<String>(Arrays.asList("5")), CourseCentreStore.courseCentres.keySet());
        Screens.startedBy(searchByDate("North East", "1-1-2027", "31-12-2027"));
        assertEquals(new HashSet<String>(Arrays.asList("1")), CourseCentreStore.courseCentres.keySet());
    }

    @Test
    public void postcodeSearchOpensTheNearestCentresOfThatCourseType() throws Exception {
        MasterDriverActivity finder = finder();
        Screens.click(finder, "Search by postcode");
        ((EditText) finder.findViewById(R.id.postcode_entry)).setText("CV3 2AA");
        select(finder, R.id.coursetype, "Driver CPC Initial Qualification");
        Screens.click(finder, "Search");
        // A postcode search goes to the workplace training map, not the course map, and leaves its
        // centres in TrainingCentreStore in the order they were returned.
        assertEquals(WorkplaceTrainingMapActivity.class.getName(), Screens.startedBy(finder).getComponent().getClassName());
        assertEquals(2, TrainingCentreStore.entries.size());
        assertEquals("Coventry Logistics Training", TrainingCentreStore.entries.get(0).SiteName);
        assertEquals("Leeds Driver Training Centre", TrainingCentreStore.entries.get(1).SiteName);
    }

    @Test
    public void searchNeedsAPanelAToDateAndResults() throws Exception {
        MasterDriverActivity finder = finder();
        Screens.click(finder, "Search");
        // With neither panel open, Search only warns.
        assertEquals("You must select either date or postcode", Screens.alertMessage());

        Screens.click(finder, "Search by date");
        Screens.click(finder, "Search");
        // Date panel open but no dates set: the warning names the missing to date.
        assertEquals("You need to select a to date", Screens.alertMessage());

        final MasterDriverActivity none = searchByDate("Scotland", "1-1-2027", "31-12-2027");
        // No Scotland courses in range: the warning comes back after the search, so the test waits
        // for it, and no screen starts.
        Screens.waitFor(() -> "There are no results for this date range.".equals(Screens.alertMessage()));
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void panelsDatePickersAndDisclaimerOpenAndClose() throws Exception {
        MasterDriverActivity finder = finder();
        View postcodePanel = finder.findViewById(R.id.expandview1);
        View datePanel = finder.findViewById(R.id.expandview2);
        Screens.click(finder, "Search by postcode");
        assertEquals(View.VISIBLE, postcodePanel.getVisibility());
        Screens.click(finder, "Search by date");
        // Opening one panel closes the other, and pressing an open panel's button again closes it.
        assertEquals(View.GONE, postcodePanel.getVisibility());
        assertEquals(View.VISIBLE, datePanel.getVisibility());
        Screens.click(finder, "Search by date");
        assertEquals(View.GONE, datePanel.getVisibility());

        pickDate(finder, "From", 2099, 0, 15);
        // The picker's month is zero-based, so month 0 shows as 1 in the d-M-yyyy text: 2099, 0,
        // 15 gives 15-1-2099, and 2099, 1, 20 gives 20-2-2099.
        assertEquals("15-1-2099", ((EditText) finder.findViewById(R.id.fromDateDate)).getText().toString());
        pickDate(finder, "To", 2099, 1, 20);
        assertEquals("20-2-2099", ((EditText) finder.findViewById(R.id.toDateDate)).getText().toString());

        SlidingUpPanelLayout disclaimer = (SlidingUpPanelLayout) finder.findViewById(R.id.sliding_layout);
        Screens.click(finder, "Disclaimer");
        // the panel slides as it is drawn, which Robolectric leaves to the test
        Screens.waitFor(() -> { disclaimer.computeScroll(); return disclaimer.isPanelExpanded(); });
        Screens.click(finder, "Disclaimer");
        // Closed here means collapsed with sliding turned off.
        Screens.waitFor(() -> { disclaimer.computeScroll(); return !disclaimer.isPanelExpanded() && !disclaimer.isSlidingEnabled(); });
    }

    @Test
    public void aDatePickerThatTheSystemRecreatedClosesWithoutACrash() throws Exception {
        ActivityController<MasterDriverActivity> controller = Robolectric.buildActivity(MasterDriverActivity.class).setup();
        Screens.click(controller.get(), "From");
        // recreate rebuilds the activity while the picker is open; the fragment manager restores
        // it under the same tag, and OK on the restored picker must close it without a crash.
        controller.recreate();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) controller.get().getFragmentManager().findFragmentByTag("date_dialog")).getDialog();
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
    }

    /**
     * Opens the picker by its button text, finds the fragment by its tag, sets the date, presses
     * OK and runs the main looper so the field is filled before the caller reads it.
     */
    private static void pickDate(MasterDriverActivity finder, String button, int year, int month, int day) {
        Screens.click(finder, button);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) finder.getFragmentManager().findFragmentByTag("date_dialog")).getDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void courseMapShowsEachCentreOnceAndOffersDirectionsOrDetails() throws Exception {
        CourseMapActivity map = midlandsMap();
        final View content = map.findViewById(android.R.id.content);
        // Each centre's name appears once on the map after geocoding.
        Screens.waitFor(() -> Screens.withText(content, "Coventry Logistics Training").size() == 1
                && Screens.withText(content, "Birmingham Fleet Skills").size() == 1);
        // later layout passes geocode nothing again
        map.findViewById(R.id.container).getViewTreeObserver().dispatchOnGlobalLayout();
        // Gives any lookups that layout pass might start time to finish before counting again.
        Screens.settle(1500);
        assertEquals(1, Screens.withText(content, "Birmingham Fleet Skills").size());

        // The marker view is the parent of the text that shows the centre's name.
        View marker = (View) Screens.withText(content, "Birmingham Fleet Skills").get(0).getParent();
        marker.performClick();
        // The negative button starts directions to the centre's coordinates; the positive one
        // opens course details for that centre, site 3.
        Screens.press(AlertDialog.BUTTON_NEGATIVE);
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=52.517,-1.838", directions.getDataString());

        marker.performClick();
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(CourseDetailsActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", CourseDetailsActivity.currentEntry.SiteID);
    }

    @Test
    public void courseDetailsListEachCourseOnceAndOpenItsDescription() throws Exception {
        midlandsMap();
        // The details screen reads its centre from a static field, so it is set before the screen
        // is built.
        CourseDetailsActivity.currentEntry = CourseCentreStore.courseCentres.get("4");
        ActivityController<CourseDetailsActivity> controller = Robolectric.buildActivity(CourseDetailsActivity.class).setup();
        CourseDetailsActivity details = controller.get();
        assertEquals("Coventry Logistics Training", Screens.text(details, R.id.name_info));
        assertEquals("3 Siskin Parkway\nMiddlemarch Business Park\nCoventry", Screens.text(details, R.id.address_info));
        assertEquals("+442476490004", Screens.text(details, R.id.telephone_info));
        assertEquals("coventry@centres.example", Screens.text(details, R.id.email_info));

        // coming back to the screen does not add the rows again
        controller.pause().resume();
        LinearLayout rows = (LinearLayout) details.findViewById(R.id.course_layout);
        // Still one row for site 4 after pause and resume.
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        // Dates show as dd-MM-yyyy with leading zeros.
        assertEquals("16-02-2027", ((TextView) row.findViewById(R.id.starts)).getText().toString());
        assertEquals("16-02-2027", ((TextView) row.findViewById(R.id.ends)).getText().toString());
        assertEquals("7", ((TextView) row.findViewById(R.id.hours)).getText().toString());

        row.performClick();
        // startedBy waits until the row's click has started the description screen.
        Intent course = Screens.startedBy(details);
        CourseDetailsDetail detail = Robolectric.buildActivity(CourseDetailsDetail.class, course).setup().get();
        assertEquals("Emergency First Aid", Screens.text(detail, R.id.title_text));
        // The % and # of the description reach the web view intact.
        assertEquals("<p>First aid at the roadside: 100% hands-on, kit #2.</p>", Screens.shownHtml(detail, R.id.webView));

        // after a restart of the process the entries are empty, and both screens close
        CourseDetailsActivity.currentEntry = null;
        CourseDetailsDetail.current = null;
        // With no current entry, each screen finishes straight away.
        assertTrue(Robolectric.setupActivity(CourseDetailsActivity.class).isFinishing());
        assertTrue(Robolectric.setupActivity(CourseDetailsDetail.class).isFinishing());
    }
}
