/*
 * Makes a plain GridView the refreshable view of the pull-to-refresh layout; the readiness checks
 * come from PullToRefreshAdapterViewBase.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that can be pulled to refresh; the screens set its columns on getRefreshableView(). */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context);
        // Given the standard android list id, as the swipe-menu list is.
        gridView.setId(android.R.id.list);
        return gridView;
    }
}
