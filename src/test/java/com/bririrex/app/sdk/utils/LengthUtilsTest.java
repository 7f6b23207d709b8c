/*
 * Switches GlobalConfig between metric and imperial and checks that LengthUtils converts values
 * and picks matching unit string resources. The setting is global, so each case sets it first.
 */
package com.bririrex.app.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.beltetix.app.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LengthUtilsTest {

    @Test
    public void metricOrImperialAsGlobalConfigSays() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalConfig.setLengthMetric(GlobalConfig.LENGTH_METRIC);
        // In metric mode values come back unchanged.
        assertEquals(100.0, LengthUtils.getKmOrMile(100), 1e-9);
        assertEquals(10f, LengthUtils.getMeterOrFoot(10), 1e-6);
        assertEquals("km/h", app.getString(LengthUtils.getKmhOrMilehUnit()));
        assertEquals("m", app.getString(LengthUtils.getMeterOrFootUnit()));
        assertEquals(1, LengthUtils.getMetricUnitOrEnglishUnit(1, 2));

        // as the setting screen sets it
        GlobalConfig.setLengthMetric(GlobalConfig.LENGTH_ENGLISH);
        // 100 km × 0.621371 gives 62.1371 miles, and 10 m × 3.28084 below gives 32.8084 feet.
        assertEquals(62.1371, LengthUtils.getKmOrMile(100), 1e-4);
        assertEquals(32.8084f, LengthUtils.getMeterOrFoot(10), 1e-4);
        assertEquals("mph", app.getString(LengthUtils.getKmhOrMilehUnit()));
        assertEquals("mile", app.getString(LengthUtils.getKmOrMileUnit()));
        assertEquals("ft", app.getString(LengthUtils.getMeterOrFootUnit()));
        // In imperial mode getMetricUnitOrEnglishUnit returns its second argument, and in metric
        // mode its first.
        assertEquals(2, LengthUtils.getMetricUnitOrEnglishUnit(1, 2));
    }
}
