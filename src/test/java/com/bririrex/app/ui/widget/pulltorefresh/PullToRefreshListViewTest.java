/*
 * Drives PullToRefreshListView with synthetic drags and checks which OnRefreshListener2 callback
 * fires: only for the end the mode allows, only past a pull threshold, and at most once until
 * onRefreshComplete. Each list is measured and laid out at 480 by 800 before any touch, callbacks
 * are recorded in calls in firing order, and the main looper is idled after each drag so posted
 * work runs before the assertions.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * JUnit makes a new test instance for each test, so this record always starts empty.
     */
    private final List<String> calls = new ArrayList<String>();

    private PullToRefreshListView newList(PullToRefreshBase.Mode mode) {
        PullToRefreshListView list = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        list.setMode(mode);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        // An exact measure and layout give the list its size and positions before any touch is
        // dispatched to it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Three points: the start, a quarter of the way, and the end; for 100 to 600 that is 100,
        // 225 and 600, so the first MOVE is a small step and the second carries most of the pull.
        float[] ys = {fromY, fromY + (toY - fromY) / 4, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < ys.length; i++) {
            // Events share the down time t and step 10 ms apart; each is recycled after dispatch,
            // since MotionEvent.obtain draws from a shared pool.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // The UP at the end point, 40 ms after the down, closes the gesture.
        MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, toY, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void pullFromStartPastThresholdRefreshesUntilComplete() {
        PullToRefreshListView list = newList(PullToRefreshBase.Mode.PULL_FROM_START);
        drag(list, 100, 600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[down]", calls.toString());
        assertTrue(list.isRefreshing());

        // no second refresh while one runs
        drag(list, 100, 600);
        // The second full-length pull while refreshing adds no callback, so the count stays at
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());

        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
    }

    @Test
    public void shortPullOrDisallowedEndDoesNotRefresh() {
        PullToRefreshListView list = newList(PullToRefreshBase.Mode.PULL_FROM_END);
        drag(list, 100, 600);   // pulling down, but only the end may be pulled
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());

        drag(list, 600, 560);   // an empty list is at its end, but the pull is too short
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());

        // A 600-pixel upward drag from near the bottom passes the threshold, so only the end's
        // callback fires.
        drag(list, 700, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[up]", calls.toString());
    }

    @Test
    public void setRefreshingCallsTheListenerOfTheModesEnd() {
        PullToRefreshListView list = newList(PullToRefreshBase.Mode.BOTH);
        // In BOTH mode, setRefreshing with no argument refreshes from the start, so
        // onPullDownToRefresh is the one called.
        list.setRefreshing();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[down]", calls.toString());

        PullToRefreshListView disabled = newList(PullToRefreshBase.Mode.DISABLED);
        // A DISABLED list ignores setRefreshing, leaving the shared count at one.
        disabled.setRefreshing();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
    }
}
