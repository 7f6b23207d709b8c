/*
 * Records each child's request to keep a drag, and while that request holds, refuses to intercept,
 * so the pager does not page. The record is cleared at the next ACTION_DOWN, when a child releases
 * the drag, or by clearLimit.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the on-road tabs. When a view inside a page (the banner) asks to keep a drag for
 * itself, the pager is limited: it does not page until the next touch starts or clearLimit is
 * called when the tab changes.
 */
public class OnroadViewPager extends ViewPager {
    private boolean limited;

    public OnroadViewPager(Context context) {
        super(context);
    }

    public OnroadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearLimit() {
        limited = false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Recorded before the request is passed on, so the pager's own parents still receive it.
        limited = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Cleared before super handles the new gesture, so a limit from the last drag does not
            // carry over.
            clearLimit();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !limited && super.onInterceptTouchEvent(ev);
    }
}
