/*
 * Drives VGallery with raw touch events sent to its second child and records the positions passed
 * to the item click listener. The first test measures and lays out a three-item gallery by hand at
 * 900 x 300 px. The other tests use laidOutGallery, which shows five items in an activity window.
 * Together they check three things: a cancelled gesture does not block the next tap, a swipe is
 * never a click, and setItemNum after layout changes which item a tap lands on.
 */
package com.bririrex.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VGalleryTest {

    /** A gesture that a parent takes over ends in a cancel; the next tap on the centre page is still a click. */
    @Test
    public void aTapAfterACancelledGestureIsStillAClick() {
        Context context = RuntimeEnvironment.getApplication();
        // buildAttributeSet gives an empty attribute set, so the gallery uses its defaults.
        VGallery gallery = new VGallery(context, Robolectric.buildAttributeSet().build());
        gallery.setAdapter(new VGallery.VGalleryAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public View getView(int pos, View curView, ViewGroup parent) {
                return new View(parent.getContext());
            }
        });
        // Measuring and laying out by hand gives the gallery its 900 x 300 size without a window.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 900, 300);
        final List<Integer> clicked = new ArrayList<Integer>();
        gallery.setOnItemClickListener(new VGallery.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view, int xoffset, int yoffset) {
                clicked.add(pos);
            }
        });
        // Every test sends touches to child 1, so the tests depend on the gallery's child order.
        View overlay = gallery.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // All four events share one time and the point (450, 150). The cancel ends the first
        // gesture, and the down and up that follow must report position 0.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 450, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 450, 150, 0));
        assertEquals("[0]", clicked.toString());
    }

    /** A quick swipe is no tap: it fires no item click, however short it is. */
    @Test
    public void aQuickSwipeIsNoClick() {
        VGallery gallery = laidOutGallery();
        final List<Integer> clicked = listenForClicks(gallery);
        View overlay = gallery.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // The finger moves 400 px left, from 850 to 450, in 40 ms. That movement keeps the gesture
        // from being a tap, however short it is.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 850, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 650, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 450, 150, 0));
        assertEquals("[]", clicked.toString());
    }

    /** setItemNum after layout: five pages show, and a tap near the right edge is on the third item. */
    @Test
    public void itemNumSetAfterLayoutChangesThePagesShown() {
        VGallery gallery = laidOutGallery();
        final List<Integer> clicked = listenForClicks(gallery);
        // The idle runs any work the item-count change posted before the taps arrive.
        gallery.setItemNum(5);
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = gallery.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // A still tap at x 850, near the right edge of the 900 px width, must land on position 2,
        // the third item.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 850, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 850, 150, 0));
        assertEquals("[2]", clicked.toString());
    }

    /** A gallery of five items, 900 x 300 px, shown in a window (the side areas are hit by screen position). */
    private static VGallery laidOutGallery() {
        // setup takes the activity to resumed, so the gallery is attached to a window and laid out
        // by the idle below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VGallery gallery = new VGallery(activity, Robolectric.buildAttributeSet().build());
        gallery.setAdapter(new VGallery.VGalleryAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public View getView(int pos, View curView, ViewGroup parent) {
                return new View(parent.getContext());
            }
        });
        activity.setContentView(gallery, new ViewGroup.LayoutParams(900, 300));
        // The idle runs the pending layout pass, so the children exist when callers read
        // getChildAt(1).
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /**
     * This registers a listener that appends each clicked position in order. The returned list
     * fills as events are dispatched.
     */
    private static List<Integer> listenForClicks(VGallery gallery) {
        final List<Integer> clicked = new ArrayList<Integer>();
        gallery.setOnItemClickListener(new VGallery.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view, int xoffset, int yoffset) {
                clicked.add(pos);
            }
        });
        return clicked;
    }
}
