/*
 * Makes a vertical ListView scroll horizontally by rotating it -90 degrees inside a centred
 * LinearLayout and turning each item view back 90 degrees through its Adapter base class. On each
 * layout the list is given the container's height as its width and the container's width as its
 * height, so that after rotation it fills the container. The list accepts only adapters of that
 * Adapter type.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 功能	HorizontalListView<br>
 */
public class VHorizontalListView extends LinearLayout {
    public ListView listView;
    private LinearLayout.LayoutParams params;
    
    public VHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeAllViews();
        listView = new mListView(context);
        addView(listView);
        listView.setRotation(-90f);
        listView.setVisibility(View.VISIBLE);
        setGravity(Gravity.CENTER);
        // addView has already given the list default LinearLayout params, so these are non-null;
        // onLayout edits and reapplies them.
        params = (LinearLayout.LayoutParams) listView.getLayoutParams();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The swap is applied only when the size differs, as setting params requests another
        // layout. For a 1080 by 300 container the list is laid out 300 wide and 1080 tall before
        // rotation.
        if (getHeight() != params.width || getWidth() != params.height) {
            params.width = getHeight();
            params.height = getWidth();
            listView.setLayoutParams(params);
        }
    }
    
    public void setAdapter(Adapter adapter) {
        listView.setAdapter(adapter);
    }
    
    public static abstract class Adapter extends BaseAdapter {
        /**
         * Subclasses build item views here. The final getView rotates each result by 90 degrees to
         * undo the list's rotation, so this must not return null.
         */
        public abstract View getView(int position, View curView);
        
        @Override
        public final View getView(int position, View curView, ViewGroup parent) {
            View view = getView(position, curView);
            view.setRotation(90f);
            return view;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
    }
    
    static class mListView extends ListView {
        public mListView(Context context) {
            super(context);
        }
        
        @Override
        public void setAdapter(ListAdapter adapter) {
            // Any other adapter throws, since its items would not be turned back and would show
            // rotated with the list.
            if (adapter instanceof Adapter) {
                super.setAdapter(adapter);
            } else {
                throw new IllegalArgumentException("adapter must be instance of VHorizontalListView.Adapter");
            }
        }
    }
}
