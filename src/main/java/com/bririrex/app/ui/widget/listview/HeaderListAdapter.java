package com.bririrex.app.ui.widget.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a HeaderListView. Its rows are told whether the list is scrolling, so that they can
 * leave heavy work (images, video) until it stops: rows bound while it moved are bound again then.
 */
public abstract class HeaderListAdapter extends BaseAdapter {
    private boolean isMoving;
    private boolean boundWhileMoving;

    void setMoving(boolean moving) {
        isMoving = moving;
        if (!moving && boundWhileMoving) {
            boundWhileMoving = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        boundWhileMoving |= isMoving;
        return getView(position, convertView, isMoving);
    }

    public abstract View getView(int position, View convertView, boolean isMoving);
}
