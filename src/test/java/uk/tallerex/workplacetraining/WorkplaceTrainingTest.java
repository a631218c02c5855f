package uk.tallerex.workplacetraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubservers.StubServers;
import uk.tallerex.MainActivity;
import uk.tallerex.R;
import uk.tallerex.Screens;

/**
 * The Workplace Training search, from the home screen, and its map and centre details, against the
 * stand-in training-records and geocoding servers.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkplaceTrainingTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        // outsideUK is static and survives between tests, so each test starts from the UK setting.
        WorkplaceTrainingSearchActivity.outsideUK = false;
    }

    /** The search screen as the home screen's Workplace Training button opens it. */
    private static WorkplaceTrainingSearchActivity searchScreen() {
        Screens.installPlayServices();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // materials_handling is the button that opens the search, as the next assertion checks.
        home.findViewById(R.id.materials_handling).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkplaceTrainingSearchActivity.class.getName(), search.getComponent().getClassName());
        // setup runs create, start and resume, so the search views exist before the test uses
        // them.
        return Robolectric.buildActivity(WorkplaceTrainingSearchActivity.class, search).setup().get();
    }

    /** Searches near the postcode and opens the map that the search starts. */
    private static WorkplaceTrainingMapActivity map(String postcode, boolean outsideUK) throws InterruptedException {
        WorkplaceTrainingSearchActivity search = searchScreen();
        ((EditText) search.findViewById(R.id.postcode_entry)).setText(postcode);
        ((CheckBox) search.findViewById(R.id.outside_uk)).setChecked(outsideUK);
        Screens.click(search, "Search");
        Intent map = Screens.startedBy(search);
        assertEquals(WorkplaceTrainingMapActivity.class.getName(), map.getComponent().getClassName());
        return Robolectric.buildActivity(WorkplaceTrainingMapActivity.class, map).setup().get();
    }

    /**
     * Polls until every named centre shows exactly once in the map's content; a count above one
     * means a marker was added twice.
     */
    private static void waitForMarkers(WorkplaceTrainingMapActivity map, String... centres) throws InterruptedException {
        final View content = map.findViewById(android.R.id.content);
        Screens.waitFor(() -> {
            for (String centre : centres) {
                if (Screens.withText(content, centre).size() != 1) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void postcodeSearchShowsTheNearestUkCentres() throws Exception {
        WorkplaceTrainingMapActivity map = map("M1 1AA", false);
        // The store holds five UK centres, and their order is checked at three positions.
        assertEquals(5, TrainingCentreStore.entries.size());
        assertEquals("Manchester Transport Academy", TrainingCentreStore.entries.get(0).SiteName);
        assertEquals("Leeds Driver Training Centre", TrainingCentreStore.entries.get(1).SiteName);
        assertEquals("Cardiff Driver Centre", TrainingCentreStore.entries.get(4).SiteName);
        waitForMarkers(map, "Manchester Transport Academy", "Leeds Driver Training Centre", "Birmingham Fleet Skills",
                "Coventry Logistics Training", "Cardiff Driver Centre");

        // later layout passes geocode nothing again
        map.findViewById(R.id.container).getViewTreeObserver().dispatchOnGlobalLayout();
        // settle gives any geocoding that a later layout might start time to finish before
        // counting.
        Screens.settle(500);
        assertEquals(1, Screens.withText(map.findViewById(android.R.id.content), "Manchester Transport Academy").size());
    }

    @Test
    public void outsideUkSearchesAndGeocodesIreland() throws Exception {
        // Clearing the log keeps hits from earlier tests from satisfying the Analytics check
        // below.
        ShadowLog.clear();
        WorkplaceTrainingMapActivity map = map("T12 AB12", true);
        assertEquals(2, TrainingCentreStore.entries.size());
        assertEquals("Cork Workplace Training", TrainingCentreStore.entries.get(0).SiteName);
        assertEquals("Dublin Transport Training", TrainingCentreStore.entries.get(1).SiteName);
        waitForMarkers(map, "Cork Workplace Training", "Dublin Transport Training");
        boolean viewed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            viewed |= item.msg.contains("Workplace Transport Training Search - Outside UK");
        }
        assertTrue(viewed);
    }

    @Test
    public void anEmptyPostcodeOrOneWithNoCentresStartsNothing() throws Exception {
        WorkplaceTrainingSearchActivity search = searchScreen();
        // With the postcode left empty, the search shows an alert and starts no map.
        Screens.click(search, "Search");
        assertEquals("You need to enter a postcode", Screens.alertMessage());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.postcode_entry)).setText("ZZ9 9ZZ");
        Screens.click(search, "Search");
        // The lookup for a postcode that has no centres completes later, so the test waits for its
        // alert.
        Screens.waitFor(() -> "There are no results for this postcode.".equals(Screens.alertMessage()));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aMarkerOffersDirectionsOrTheCentresDetails() throws Exception {
        WorkplaceTrainingMapActivity map = map("CF11 1AA", false);
        waitForMarkers(map, "Cardiff Driver Centre");
        View marker = (View) Screens.withText(map.findViewById(android.R.id.content), "Cardiff Driver Centre").get(0).getParent();

        marker.performClick();
        // The negative button asks for directions, sent as an ACTION_VIEW intent with a maps URL.
        Screens.press(AlertDialog.BUTTON_NEGATIVE);
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:51.47,-3.19 (You)", directions.getData().toString());

        marker.performClick();
        // The positive button opens the centre's details.
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        Intent details = shadowOf(map).getNextStartedActivity();
        TrainingDetailsActivity centre = Robolectric.buildActivity(TrainingDetailsActivity.class, details).setup().get();
        assertEquals("Cardiff Driver Centre", Screens.text(centre, R.id.name_info));
        // Address lines are joined with line breaks.
        assertEquals("15 Penarth Road\nGrangetown\nCardiff", Screens.text(centre, R.id.address_info));
        assertEquals("CF11 8TT", Screens.text(centre, R.id.postcode_info));
        assertEquals("South Glamorgan", Screens.text(centre, R.id.county_info));
        assertEquals("Cardiff", Screens.text(centre, R.id.town_info));
        assertEquals("+442920180005", Screens.text(centre, R.id.telephone_info));
        assertEquals("cardiff@centres.example", Screens.text(centre, R.id.email_info));

        // after a restart of the process the entry is empty, and the details screen closes
        TrainingDetailsActivity.currentEntry = null;
        // With no current entry, the details screen finishes during setup instead of showing empty
        // fields.
        assertTrue(Robolectric.setupActivity(TrainingDetailsActivity.class).isFinishing());
    }
}
