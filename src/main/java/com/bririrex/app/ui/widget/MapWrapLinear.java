/*
 * Works like MapWrapFrame, but in a LinearLayout. It also records whether a finger is down on it,
 * which isResume reports.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * Wraps a view that takes drags of its own (a map, a banner) inside a scrolling list: while a
 * finger is down on it, the parent view set here is asked not to take the gesture.
 */
public class MapWrapLinear extends LinearLayout {
    private View parentView;
    /**
     * Starts true: no touch has happened yet.
     */
    private boolean isResume = true;

    public MapWrapLinear(Context context) {
        super(context);
    }

    public MapWrapLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    /** True when the wrapped view is not being touched. */
    public boolean isResume() {
        return isResume;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // The flag is set before the parent check, so it is kept even when no parent view is set.
        // A second finger does not change it, because its events carry other action values.
        if (action == MotionEvent.ACTION_DOWN) {
            isResume = false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isResume = true;
        }
        if (parentView instanceof ViewParent) {
            // Asked on each ACTION_DOWN because a ViewGroup clears the request itself when a new
            // gesture reaches it. Released on up or cancel so the list can scroll again.
            if (action == MotionEvent.ACTION_DOWN) {
                ((ViewParent) parentView).requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                ((ViewParent) parentView).requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
