/*
 * Wraps the screen's adapter so every row becomes a SwipeMenuLayout, then steers horizontal drags
 * to the row under the finger. A down event records the touched row and its current offset and
 * closes any other open row. A move that is mostly horizontal and past the touch slop becomes a
 * swipe, which sets the row's offset until up or cancel settles it open or shut. Vertical drags
 * and taps go through the normal ListView handling.
 */
package com.bririrex.app.ui.widget.swipemenulstview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left to show a menu made by a SwipeMenuCreator; a click on a menu
 * button goes to the OnMenuItemClickListener with the row's position and the button's index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Row under the last down event, or null when the down missed every row.
     */
    private SwipeMenuLayout mTouchRow;
    private float mDownX;
    private float mDownY;
    /**
     * Row offset at the down, so dragging an already open row continues from where it is.
     */
    private float mStartTranslation;
    private boolean mSwiping;
    private int mTouchSlop;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The screen's adapter stays reachable through the wrapper's getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuButtonClick(SwipeMenuLayout row, int index) {
        // Without a listener, or when it returns false, the row closes after the tap.
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        if (!keepOpen) {
            row.close();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            // Outside any row pointToPosition gives an invalid position and getChildAt then
            // returns null, so the row is null.
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            SwipeMenuLayout row = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
            // Only one row stays open: a down on any other row, or outside the rows, closes the
            // previous one.
            if (mTouchRow != null && mTouchRow != row && mTouchRow.isOpen()) {
                mTouchRow.close();
            }
            mTouchRow = row;
            mStartTranslation = row == null ? 0 : row.getContentView().getTranslationX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            // Returning true sends the row's children a cancel and routes the rest of the gesture
            // to onTouchEvent.
            mSwiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The swipe is also detected here because, when no child took the down event, later moves
        // come straight to onTouchEvent without the intercept check.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && !mSwiping && isHorizontalDrag(ev)) {
            mSwiping = true;
        }
        if (mSwiping && mTouchRow != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Offset = start offset + finger travel; an open row at -200 px dragged 80 px
                    // right goes to -120 px.
                    mTouchRow.swipe(mStartTranslation + ev.getX() - mDownX);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Snaps fully open or closed by the half-width rule in settle.
                    mTouchRow.settle();
                    mSwiping = false;
                    return true;
                default:
                    // Other actions are swallowed while swiping so the list neither scrolls nor
                    // clicks.
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // A drag counts as horizontal only when a row was touched, the x travel passes the slop
        // and beats the y travel; with a slop of 16, dx 30 and dy 10 swipe.
        return mTouchRow != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    /** Wraps each row of the screen's adapter in a SwipeMenuLayout with a fresh menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            if (convertView instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) convertView;
                // A recycled row may have been left open for another item, so it is closed before
                // reuse.
                row.close();
                // The returned view is ignored, so the wrapped adapter must fill the content view
                // it is handed instead of making a new one.
                mAdapter.getView(position, row.getContentView(), parent);
            } else {
                // Menus are made only for new rows, so every row gets the creator's output
                // regardless of its position.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                View content = mAdapter.getView(position, null, parent);
                row = new SwipeMenuLayout(getContext(), content, menu, SwipeMenuListView.this);
            }
            // The position is refreshed on every bind so menu clicks report the item the row now
            // shows.
            row.setPosition(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its change notices reach the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through, so a recycled SwipeMenuLayout always wraps content of the
            // same type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
