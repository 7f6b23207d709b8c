/*
 * Plain holder read by SwipeMenuLayout when it builds a row's buttons. Setting new values after
 * the row is built does not change its buttons, and a width of 0 gives a button with no width.
 */
package com.bririrex.app.ui.widget.swipemenulstview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a slide-out menu: its background, icon and width in pixels. */
public class SwipeMenuItem {
    private Context mContext;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setIcon(int resId) {
        // The drawable is loaded right away from the context passed to the constructor.
        this.icon = mContext.getResources().getDrawable(resId);
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
