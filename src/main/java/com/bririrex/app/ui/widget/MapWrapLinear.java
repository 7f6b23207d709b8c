package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Wraps a view that takes drags of its own (a map, a banner) inside a scrolling list: while a
 * finger is down on it, the parent view set here is asked not to take the gesture.
 */
public class MapWrapLinear extends LinearLayout {
    private View parentView;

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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parentView != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                parentView.getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                parentView.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
