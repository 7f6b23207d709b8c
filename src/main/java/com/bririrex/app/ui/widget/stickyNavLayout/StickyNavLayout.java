/*
 * Moves the layout's own scroll offset between 0 and the top view's height, and sizes the pager so
 * that at full scroll the indicator and pager fill the view exactly. Touch interception decides
 * who owns a vertical drag: the layout takes it while the top view can still move, and leaves it
 * to the page otherwise. onFinishInflate must find the three children in order, and onSizeChanged
 * fixes the scroll range.
 */
package com.bririrex.app.ui.widget.stickyNavLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A page of three children: a top view, a tab indicator and a pager. Dragging up first scrolls the
 * top view away until the indicator sticks at the top, then the pager's page scrolls; dragging
 * down brings the top view back once the page is at its start. The callback hears how far the top
 * view is gone, as an alpha 0..255 (for an action bar fading in).
 */
public class StickyNavLayout extends LinearLayout {

    public interface IcallBack {
        void getAlpha(int alpha);
    }

    private View mTop;
    private View mNav;
    private View mViewPager;
    /**
     * Upper bound of the scroll offset, set in onSizeChanged; it is 0 before that, which keeps the
     * layout from scrolling.
     */
    private int mTopViewHeight;
    private int mTouchSlop;
    /**
     * Y of the last point used; each move is measured from here.
     */
    private float mLastY;
    private boolean mDragging;
    private IcallBack callBack;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallBack(IcallBack callBack) {
        this.callBack = callBack;
    }

    /** One's own page and others' scroll the same way. */
    public void setIsSelf(boolean isSelf) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The code relies on exactly this child order: top view, indicator, pager.
        mTop = getChildAt(0);
        mNav = getChildAt(1);
        mViewPager = getChildAt(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pager gets the full height minus the indicator, so nothing is left blank once the
        // top view has scrolled away; a 1000 px layout with a 100 px indicator gives a 900 px
        // pager.
        if (mViewPager != null && mNav != null) {
            ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
            int pagerHeight = getMeasuredHeight() - mNav.getMeasuredHeight();
            if (params.height != pagerHeight) {
                params.height = pagerHeight;
                // Measured again so the children pick up the new height; the check above means
                // this second pass only runs when the height actually changed.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Read after measuring, so it is the top view's laid-out height.
        mTopViewHeight = mTop == null ? 0 : mTop.getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts undecided.
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                // Small jitters under the touch slop are left to the children.
                if (Math.abs(dy) > mTouchSlop) {
                    boolean topHidden = getScrollY() >= mTopViewHeight;
                    // Takes the drag when moving up while the top view still shows, or when moving
                    // down with the layout scrolled and no visible descendant of the pager able to
                    // scroll further up.
                    if ((dy < 0 && !topHidden) || (dy > 0 && getScrollY() > 0 && !canPageScrollUp(mViewPager))) {
                        mDragging = true;
                        // Resetting the last Y keeps the first move handled in onTouchEvent from
                        // jumping by the slop distance.
                        mLastY = y;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                // Claims the gesture when no child took the down event, so later moves arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                // mLastY is not updated until dragging starts, so dy grows from the down point
                // until it passes the slop.
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // A finger moving up (negative dy) scrolls the content up; scrollBy goes
                    // through scrollTo, which clamps the offset.
                    scrollBy(0, (int) -dy);
                    mLastY = y;
                }
                return true;
            default:
                // Up, cancel and any other action end the drag.
                mDragging = false;
                return true;
        }
    }

    /**
     * True when the view or any visible descendant, searched depth-first, can still scroll toward
     * its top.
     */
    private static boolean canPageScrollUp(View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canPageScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // The clamp keeps the offset in 0..top height; with a 400 px top view, scrollTo(0, 450)
        // stops at 400.
        y = Math.max(0, Math.min(y, mTopViewHeight));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        // Alpha is reported on every call, even when the offset did not change; a 400 px top view
        // at y = 100 gives 255*100/400 = 63 by integer division.
        if (callBack != null && mTopViewHeight > 0) {
            callBack.getAlpha(255 * y / mTopViewHeight);
        }
    }
}
