/*
 * Base for the controllers that UniversalRecyclerViewAdapter rows hold: createView inflates the
 * subclass's layout into rootView and hands it to initViews.
 */
package com.bririrex.app.ui.widget.adapter.base.recyclerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The views of one kind of RecyclerView row, built from the row's layout. */
public abstract class AbsRecyclerViewHolderController {
    protected View rootView;

    protected abstract void initViews(View view);

    protected abstract int getLayoutId();

    public View createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Null until createView runs; the adapter's view holder passes it to RecyclerView, so
     * createView must come first.
     */
    public View getRootView() {
        return rootView;
    }
}
