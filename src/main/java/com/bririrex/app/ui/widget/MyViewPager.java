/*
 * Turns off the pager's touch handling while swiping is off. The pager then neither intercepts nor
 * handles touches, so drags fall to other views, while paging from code still works.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be switched off; setCurrentItem still changes the page. */
public class MyViewPager extends ViewPager {
    private boolean isScrollEnable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEenable(boolean enable) {
        isScrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && keeps super from being called at all when swiping is off, so the pager keeps no drag
        // state from those events.
        return isScrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScrollEnable && super.onTouchEvent(ev);
    }
}
