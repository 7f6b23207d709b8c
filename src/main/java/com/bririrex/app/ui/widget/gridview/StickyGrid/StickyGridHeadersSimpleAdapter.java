/*
 * Adds header ids and header views to a ListAdapter; StickyGridHeadersGridView asks for a header
 * view with the position of a section's first item.
 */
package com.bririrex.app.ui.widget.gridview.StickyGrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** A grid adapter whose items fall in sections: items with one header id share one header. */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /**
     * Neighboring positions with equal ids fall in one section.
     */
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
