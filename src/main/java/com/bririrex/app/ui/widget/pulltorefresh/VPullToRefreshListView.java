/*
 * Supplies a ContentListView, given the platform's standard list id, as the scrolling view the
 * pull-to-refresh base class wraps, so the refresh gesture works over that list and its own header
 * list; the constructors only pass through.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.bririrex.app.ui.widget.listview.ContentListView;

/** Pull to refresh over a ContentListView, the list that carries a header list of its own. */
public class VPullToRefreshListView extends PullToRefreshAdapterViewBase<ContentListView> {

    public VPullToRefreshListView(Context context) {
        super(context);
    }

    public VPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ContentListView createRefreshableView(Context context, AttributeSet attrs) {
        ContentListView listView = new ContentListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }
}
