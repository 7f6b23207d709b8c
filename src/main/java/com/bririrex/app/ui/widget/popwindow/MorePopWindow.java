/*
 * Wraps a PopupWindow that spans the whole screen, putting the given content on a coloured
 * background centred over the activity's decor view.
 */
package com.bririrex.app.ui.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A full-screen popup over the activity showing the given view (the share / create menu). */
public class MorePopWindow extends PopupWindow {
    private Activity activity;

    public MorePopWindow(Activity activity, View contentView) {
        // Passing true makes the popup focusable as soon as it is built.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        setBackgroundDrawable(new ColorDrawable(0xCCFFFFFF));
    }

    /** Whether a touch outside the content (or back) closes the popup. */
    public void setOutsideTouchDismiss(boolean dismiss) {
        setOutsideTouchable(dismiss);
        // Focus also controls whether the back key reaches the popup.
        setFocusable(dismiss);
    }

    public void show() {
        // Anchored to the decor view, so the activity's window has to be attached before this
        // call.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
