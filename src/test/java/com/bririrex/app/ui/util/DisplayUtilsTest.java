/*
 * Checks DisplayUtils against Robolectric's simulated display, with each test's @Config qualifiers
 * choosing the density or orientation. It covers dp-to-px conversion at density 1.5, landscape and
 * portrait detection, the keep-screen-on window flag, and the virtual bar height when false is
 * passed.
 */
package com.bririrex.app.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void dip2pxScalesByDensityAndRounds() {
        // hdpi is density 1.5: 10 dp is 15 px, 1 dp is 1.5 rounded up to 2
        assertEquals(15, DisplayUtils.dip2px(RuntimeEnvironment.getApplication(), 10));
        assertEquals(2, DisplayUtils.dip2px(RuntimeEnvironment.getApplication(), 1));
        // Zero dp gives zero px whatever the density.
        assertEquals(0, DisplayUtils.dip2px(RuntimeEnvironment.getApplication(), 0));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void landscapeDisplay() {
        // w640dp-h360dp with land makes the width the larger side, so widthPixels must be greater
        // than heightPixels.
        assertTrue(DisplayUtils.isLandscape(RuntimeEnvironment.getApplication()));
        assertTrue(DisplayUtils.getDisplaySize(RuntimeEnvironment.getApplication()).widthPixels
                > DisplayUtils.getDisplaySize(RuntimeEnvironment.getApplication()).heightPixels);
    }

    @Test
    @Config(qualifiers = "port")
    public void portraitDisplay() {
        assertFalse(DisplayUtils.isLandscape(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayUtils.keepScreenOn(activity, true);
        // The flag is tested as a single bit through a mask because the window carries other flags
        // too: passing true must set that bit, and passing false must clear it again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        DisplayUtils.keepScreenOn(activity, false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void noVirtualBarGivesNoHeight() {
        assertEquals(0, DisplayUtils.getVirtualBarHeight(RuntimeEnvironment.getApplication(), false));
    }
}
