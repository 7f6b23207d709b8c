/*
 * Holds a context and a growing list of items. getMenuItems returns the live list itself, so items
 * added later appear to anyone still holding it, and insertion order is display order.
 */
package com.bririrex.app.ui.widget.swipemenulstview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The items of one row's slide-out menu, in order from left to right. */
public class SwipeMenu {
    private Context mContext;
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
