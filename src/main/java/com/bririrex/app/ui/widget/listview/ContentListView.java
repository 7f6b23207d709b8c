/*
 * Builds its HeaderListView on construction and adds it as a header row. It then installs its own
 * scroll listener, which forwards every scroll event to that header list. Callers reach the header
 * list with getHeadListView to give it an adapter and a listener.
 */
package com.bririrex.app.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that carries a HeaderListView as its first row: the header list's rows, then this
 * list's own rows, scroll as one. Its scrolling is passed on to the header list's listener.
 */
public class ContentListView extends ListView {
    private HeaderListView mHeadListView;

    public ContentListView(Context context) {
        this(context, null);
    }

    public ContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeadListView = new HeaderListView(context);
        // null data and false make the header row not selectable.
        addHeaderView(mHeadListView, null, false);
        // The forwarding listener is the ListView's only scroll listener; a caller's
        // setOnScrollListener on this view would replace it and stop the forwarding.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mHeadListView.onContentScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mHeadListView.onContentScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public HeaderListView getHeadListView() {
        return mHeadListView;
    }
}
