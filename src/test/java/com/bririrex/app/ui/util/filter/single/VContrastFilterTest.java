/*
 * Slider values map to contrast factors: 50 gives 1.3, 0 gives 1, 1 gives 0.995 and -100 gives
 * 0.5. So a value of 1 already falls on the side that lowers contrast.
 */
package com.bririrex.app.ui.util.filter.single;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VContrastFilterTest {

    @Test
    public void sliderStretchesAboveOneAndShrinksOtherwise() {
        VContrastFilter filter = new VContrastFilter();

        filter.setContrast(50);
        assertEquals(1.3f, filter.getContrast(), 1e-6f);
        filter.setContrast(1);
        assertEquals(0.995f, filter.getContrast(), 1e-6f);
        filter.setContrast(-100);
        assertEquals(0.5f, filter.getContrast(), 1e-6f);
        filter.setContrast(0);
        assertEquals(1f, filter.getContrast(), 1e-6f);
    }
}
