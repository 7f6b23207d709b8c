/*
 * A waiting dialog whose layout fills the whole screen.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.ViewGroup;

import com.fennera.geometry.R;

/**
 * 占满屏全屏等待窗口
 */
public class WaitingFullDialog extends VDialog {
    private static String dlgID = "WaitingFullDialog_" + System.currentTimeMillis();

    public WaitingFullDialog(Context context) {
        super(context, dlgID);
        setContentView(R.layout.common_wait_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each constructor passes the current id and then makes a new one, so the next instance
        // gets a fresh id unless it is built in the same millisecond.
        dlgID = "WaitingFullDialog_" + System.currentTimeMillis();
    }

}
