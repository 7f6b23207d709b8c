/*
 * Checks that VoiceSeekBar passes the inner SeekBar's drag start and stop to an OnSeekBarCallback
 * when that is the only listener set. The bar is measured and laid out by hand at 600 x 400 px so
 * the inner SeekBar has a size and can take touches.
 */
package com.bririrex.app.ui.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.fennera.geometry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceSeekBarTest {

    /** A caller with only the seek bar callback, as the car voice screen has, hears both ends of a drag. */
    @Test
    public void aDragReportsItsStartAndStopWithoutAVoiceListener() {
        // Only setSeekBarCallback is called below; no other listener is set on this bar.
        VoiceSeekBar bar = new VoiceSeekBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        final List<String> calls = new ArrayList<String>();
        bar.setSeekBarCallback(new VoiceSeekBar.OnSeekBarCallback() {
            @Override
            public void onStartTrackingTouch() {
                calls.add("start");
            }

            @Override
            public void onStopTrackingTouch() {
                calls.add("stop");
            }
        });
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 400);
        // The inner SeekBar is found by its id inside VoiceSeekBar's own layout.
        SeekBar seekBar = bar.findViewById(R.id.voice_my_seekbar);
        long t = SystemClock.uptimeMillis();
        // The events go straight to onTouchEvent, so no parent can intercept them. A down followed
        // 50 ms later by an up 10 px further makes one drag.
        seekBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 5, 0));
        // Exactly two entries must appear, in order: one start and then one stop, with neither
        // repeated.
        assertEquals("[start, stop]", calls.toString());
    }
}
