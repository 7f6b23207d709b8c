/*
 * Slider values map to colour temperatures: 0 gives 6504, 100 gives 23000 and -100 gives 2000. -50
 * gives 4102, which is below the 4252 midpoint of 2000 and 6504, so the lower half is not a
 * straight line. init puts the temperature back to 6504 after any setting.
 */
package com.bririrex.app.ui.util.filter.single;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VWhiteBalanceFilterTest {

    @Test
    public void sliderMapsToColourTemperature() {
        VWhiteBalanceFilter filter = new VWhiteBalanceFilter();

        filter.setTemperature(0);
        assertEquals(6504f, filter.getTemperature(), 0.01f);
        filter.setTemperature(100);
        assertEquals(23000f, filter.getTemperature(), 0.01f);
        filter.setTemperature(-100);
        assertEquals(2000f, filter.getTemperature(), 0.01f);
        filter.setTemperature(-50);
        assertEquals(4102f, filter.getTemperature(), 0.01f);
    }

    @Test
    public void initStartsAtNeutralTemperature() {
        VWhiteBalanceFilter filter = new VWhiteBalanceFilter();
        filter.setTemperature(80);

        filter.init();

        assertEquals(6504f, filter.getTemperature(), 0.01f);
    }
}
