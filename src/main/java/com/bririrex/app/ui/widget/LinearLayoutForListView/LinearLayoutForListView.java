/*
 * Builds all its children at once from the adapter when setAdapter is called: each item's view is
 * created, given a click handler and added in order. Later changes to the adapter's list are not
 * shown until setAdapter runs again.
 */
package com.bririrex.app.ui.widget.LinearLayoutForListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A short list laid out in a LinearLayout (inside a scroll view): one child per adapter item,
 * each reporting its clicks with the item and its position.
 */
public class LinearLayoutForListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClicked(View v, Object obj, int position);
    }

    private LinearLayoutBaseAdapter<?> adapter;
    private OnItemClickListener onItemClickListener;

    public LinearLayoutForListView(Context context) {
        super(context);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(LinearLayoutBaseAdapter<?> adapter) {
        this.adapter = adapter;
        bindViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The listener is read at click time, so it may be set before or after the adapter.
        onItemClickListener = listener;
    }

    private void bindViews() {
        // Clearing first keeps a second setAdapter from appending to the old rows.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.getView(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(v, adapter.getItem(position), position);
                    }
                }
            });
            addView(view);
        }
    }
}
