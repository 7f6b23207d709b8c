/*
 * Holds the adapter given to addAdapter and the listener given to setOnScrollListener, which is
 * not handed to the ListView. ContentListView calls the two package-private methods with its own
 * scroll events. They set the adapter's moving flag and forward the events to the listener.
 */
package com.bririrex.app.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The list that a ContentListView shows above its own rows. It lays all its rows out at full
 * height and does not scroll itself; the scrolling of the ContentListView around it is reported to
 * its OnScrollListener, and its adapter learns whether the list is moving.
 */
public class HeaderListView extends ListView {
    private HeaderListAdapter mAdapter;
    private OnScrollListener mScrollListener;

    public HeaderListView(Context context) {
        super(context);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only an adapter set here gets the moving flag; a plain setAdapter leaves mAdapter null.
     */
    public void addAdapter(HeaderListAdapter adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only stored: the ListView gets no listener, so the events this listener hears are those
        // of the ContentListView, passed in by the methods below.
        mScrollListener = listener;
    }

    void onContentScrollStateChanged(AbsListView view, int scrollState) {
        if (mAdapter != null) {
            // Any state but idle (a touch scroll or a fling) counts as moving; rows built from
            // here on get the new flag.
            mAdapter.setMoving(scrollState != OnScrollListener.SCROLL_STATE_IDLE);
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    void onContentScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a size that never limits lets the list take the height of all its rows; the
        // shift by 2 keeps the size out of the spec's two mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
