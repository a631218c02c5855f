/*
 * Robolectric tests of the home screen: how it treats the buttons that need Play services, and the
 * Contact screen it opens. By default the test device has no Play services package, so those
 * buttons are greyed and show a dialog; installPlayServices adds the package before the screen is
 * set up.
 */
package uk.tallerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uk.tallerex.contact.ContactTeamActivity;
import uk.tallerex.masterdriver.MasterDriverActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void withoutPlayServicesTheirButtonsAreGreyAndShowTheDialog() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The Knowledge Hub button needs no Play services, so its background carries no filter.
        assertNull(((Button) home.findViewById(R.id.knowledge_hub)).getBackground().getColorFilter());
        for (int id : new int[] {R.id.master_driver, R.id.materials_handling}) {
            Button button = (Button) home.findViewById(id);
            // Grey is 0xFF888888 drawn with SRC_ATOP over the button's background; a click then
            // shows a dialog and starts no screen.
            assertEquals(new PorterDuffColorFilter(0xFF888888, PorterDuff.Mode.SRC_ATOP), button.getBackground().getColorFilter());
            button.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void withPlayServicesMasterDriverOpens() {
        // Installed before the screen is created, which is when the buttons are set up.
        Screens.installPlayServices();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.master_driver).performClick();
        assertEquals(MasterDriverActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactShowsTheTeamsTelephoneAndEmailAsLinks() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Screens.click(home, "Contact");
        Intent contact = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactTeamActivity.class.getName(), contact.getComponent().getClassName());
        ContactTeamActivity team = Robolectric.buildActivity(ContactTeamActivity.class, contact).setup().get();
        assertEquals("01632 960000", Screens.text(team, R.id.telephone_info));
        // getUrls proves the email text is a link to a mailto URL, not just plain text.
        assertEquals("mailto:training@tallerex.example", ((TextView) team.findViewById(R.id.email_info)).getUrls()[0].getURL());
    }
}
