/*
 * Holds the caller's list as given and leaves building each item's view to the subclass. The list
 * is read on every call, so what it holds at call time is what counts.
 */
package com.bririrex.app.ui.widget.LinearLayoutForListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/** The items of a LinearLayoutForListView and the view of each. */
public abstract class LinearLayoutBaseAdapter<T> {
    private Context context;
    private List<T> list;

    public LinearLayoutBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public abstract View getView(int position);
}
