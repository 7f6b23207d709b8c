/*
 * Supplies a SwipeMenuListView as the refreshable view and forwards the menu creator and the menu
 * item listener to it. The casts hold because createRefreshableView always returns one.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuCreator;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuListView;

/** A pull-to-refresh list whose rows slide open a menu (a SwipeMenuListView inside). */
public class PullToRefreshAndSwipeMenu extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshAndSwipeMenu(Context context) {
        super(context);
    }

    public PullToRefreshAndSwipeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Called from the PullToRefreshBase constructor, before any field of this class is set.
        SwipeMenuListView listView = new SwipeMenuListView(context);
        listView.setId(android.R.id.list);
        // the refresh header is the list's first row: its users count their rows from position 1
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        ((SwipeMenuListView) getRefreshableView()).setMenuCreator(menuCreator);
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        ((SwipeMenuListView) getRefreshableView()).setOnMenuItemClickListener(listener);
    }
}
