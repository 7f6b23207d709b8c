/*
 * Checks ViewFlow's auto-flow timer on the main looper: with a 6000 ms time span it moves one
 * slide per span and reports each switch, wrapping after the last slide in the cycle, and once
 * stopAutoFlowTimer is called it switches no more.
 */
package com.bririrex.app.ui.widget.viewflow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {

    @Test
    public void autoFlowMovesOnEachTimeSpanAndWrapsUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        ViewFlow flow = new ViewFlow(context);
        flow.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c", "d"}));
        flow.setmSideBuffer(3);   // only the first three slides take part
        final List<Integer> switched = new ArrayList<Integer>();
        flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View closing, int position) {
                switched.add(position);
            }
        });
        flow.setTimeSpan(6000);
        flow.startAutoFlowTimer();
        for (int i = 0; i < 3; i++) {
            // Each 6000 ms of looper time is one span: the switches go 0 to 1, 1 to 2, then back
            // to 0, because setmSideBuffer(3) leaves only three slides in the cycle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        }
        assertEquals("[1, 2, 0]", switched.toString());

        flow.stopAutoFlowTimer();
        // Two more spans with the timer stopped leave the item at 0 and report no new switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000));
        assertEquals(0, flow.getCurrentItem());
        assertEquals(3, switched.size());
    }
}
