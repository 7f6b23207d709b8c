/*
 * Adapts a plain Adapter to ViewPager through an inner PagerAdapter that asks the adapter for a
 * new view each time a page is made. The views shown are kept by position, so the page change
 * listener can pass on the one being left. Only the first mSideBuffer items become slides. While
 * the timer runs, the auto flow runnable reposts itself on the main looper, and the indicator is
 * redrawn on each page change.
 */
package com.bririrex.app.ui.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A banner of slides from an Adapter, swiped sideways; with the auto flow timer running it moves
 * to the next slide every time span, back to the first after the last. A CircleFlowIndicator shows
 * which slide is current, and the switch listener hears of each change with the slide left.
 */
public class ViewFlow extends ViewPager {

    public interface ViewSwitchListener {
        void onSwitched(View closing, int position);
    }

    private Adapter mAdapter;
    /**
     * Cap on the number of slides; 2 by default.
     */
    private int mSideBuffer = 2;
    /**
     * Delay between automatic moves, in ms.
     */
    private long mTimeSpan = 3000;
    private boolean mAutoFlow;
    private CircleFlowIndicator mIndicator;
    private ViewSwitchListener mViewSwitchListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Views currently attached, by position; filled in instantiateItem and cleared in destroyItem.
     */
    private final SparseArray<View> mShown = new SparseArray<View>();
    private int mCurrentPosition;

    private final Runnable mFlowRunnable = new Runnable() {
        @Override
        public void run() {
            int count = getSlideCount();
            if (mAutoFlow && count > 1) {
                // Wraps by modulo: with 3 slides, current 2 moves to 0, with a smooth scroll.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            // Reposts after every run, so the chain continues until stopAutoFlowTimer clears
            // mAutoFlow and removes the pending post.
            if (mAutoFlow) {
                mHandler.postDelayed(this, mTimeSpan);
            }
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Read before mCurrentPosition changes, so this is the view of the slide being
                // left, or null if that page was already destroyed.
                View closing = mShown.get(mCurrentPosition);
                mCurrentPosition = position;
                if (mIndicator != null) {
                    mIndicator.invalidate();
                }
                if (mViewSwitchListener != null) {
                    mViewSwitchListener.onSwitched(closing, position);
                }
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        final FlowPagerAdapter pagerAdapter = new FlowPagerAdapter();
        // Adapter changes reach the pager, which then rebuilds every page because getItemPosition
        // returns POSITION_NONE.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                pagerAdapter.notifyDataSetChanged();
            }
        });
        super.setAdapter(pagerAdapter);
    }

    /** The number of slides the indicator and the auto flow go round. */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        // Keeps that many pages alive on each side, at least 1.
        setOffscreenPageLimit(Math.max(1, sideBuffer));
    }

    int getSlideCount() {
        // The count is the smaller of the cap and the adapter size: a cap of 2 with 5 items gives
        // 2.
        return mAdapter == null ? 0 : Math.min(mSideBuffer, mAdapter.getCount());
    }

    int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        // Links both ways so the indicator can read the count and position.
        indicator.setViewFlow(this);
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mViewSwitchListener = listener;
    }

    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Removing first keeps repeated starts from running several chains at once.
        mHandler.removeCallbacks(mFlowRunnable);
        mHandler.postDelayed(mFlowRunnable, mTimeSpan);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        mHandler.removeCallbacks(mFlowRunnable);
    }

    private class FlowPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getSlideCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is made for every page, with no convertView.
            View view = mAdapter.getView(position, null, container);
            container.addView(view);
            mShown.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removed only if the map still holds this object, since a newer view for the same
            // position may already be stored.
            if (mShown.get(position) == object) {
                mShown.remove(position);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as gone on a data change, so all are destroyed and made again.
            return POSITION_NONE;
        }
    }
}
