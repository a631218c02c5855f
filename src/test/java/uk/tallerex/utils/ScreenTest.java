/*
 * Under hdpi qualifiers the display density is 1.5, so an input of 10 must scale to 15.
 */
package uk.tallerex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void dimensionsScaleWithTheDisplaysDensity() {
        assertEquals(15.0, Screen.getAdjustedDimension(10), 0.001);
    }
}
