package com.bririrex.app.ui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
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
        View overlay = gallery.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 450, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 450, 150, 0));
        assertEquals("[0]", clicked.toString());
    }
}
