/*
 * Lays out a TimeCropSeekBar at 1000 by 200 from an empty attribute set and sends it a DOWN and a
 * MOVE far from its thumbs; it checks only that the DOWN is consumed and that neither event
 * throws.
 */
package com.bririrex.app.ui.widget.seekbar;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeCropSeekBarTest {

    /** Single-thumb bar: a finger that lands on neither thumb nor scale and then moves is taken without a crash. */
    @Test
    public void aDragStartingOffTheThumbsAndScalesIsTaken() {
        TimeCropSeekBar bar = new TimeCropSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 200);
        long t = SystemClock.uptimeMillis();
        // y = 900 lies below the bar's 200-pixel height, so the touch lands off every thumb and
        // scale; true means the bar still claims the gesture.
        assertTrue(bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 900, 0)));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 900, 0));
    }
}
