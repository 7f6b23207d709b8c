/*
 * Routes the ListView's getView call to an abstract getView that takes the moving flag in place of
 * the parent. HeaderListView sets the flag from the scroll state of the list around it.
 */
package com.bririrex.app.ui.widget.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a HeaderListView. Its rows are told whether the list is scrolling, so that they can
 * leave heavy work (images, video) until it stops.
 */
public abstract class HeaderListAdapter extends BaseAdapter {
    private boolean isMoving;

    void setMoving(boolean moving) {
        isMoving = moving;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // final so subclasses write only the three-argument form; the parent is not passed on.
        return getView(position, convertView, isMoving);
    }

    public abstract View getView(int position, View convertView, boolean isMoving);
}
