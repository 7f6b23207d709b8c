/*
 * Base for list row holders: inflate makes the row from the subclass's layout and lets initViews
 * find its child views, then bindData fills them for each item.
 */
package com.bririrex.app.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The views of one list row of a kind: inflate builds them from the row's layout, bindData fills
 * them with an item (and the item before it, for rows that group by date and the like).
 */
public abstract class AbsViewHolder<T> {
    protected View rootView;
    /** Position of the row the holder shows, set by bindData */
    protected int position;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    public View inflate(Context context, ViewGroup parent) {
        // attachToRoot is false: the parent's layout params are applied, but adding the row to the
        // list is left to the caller.
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        initViews(rootView);
        return rootView;
    }

    public abstract void bindData(Context context, T data, T prevData, int position);

    public abstract void bindData(Context context, T data, T prevData, int position, AbsViewHolder holder);
}
