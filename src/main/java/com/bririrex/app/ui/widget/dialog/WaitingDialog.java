/*
 * A waiting dialog with a message, a progress bar and an optional icon, plus one shared instance
 * under the id "general_waiting_dlg". The static methods create, retitle and dismiss that shared
 * instance while holding lock. createGeneralDialog reuses the dialog VDialog returns for that id,
 * or builds a new one. The overridden dismiss clears the static reference however the shared
 * dialog is closed, so the next request makes or finds a fresh one.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.utils.StringUtils;

/**
 * 等待对话框
 */
public class WaitingDialog extends VDialog {
    /**
     * The shared instance, read and written only while holding lock.
     */
    private static WaitingDialog commDlg;
    private static final Object lock = new Object();
    private TextView text;
    private ProgressBar bar;
    private final ViewGroup rlWidgetDialogBg;
    private ImageView icon;
    private int width;
    private int height;

    public WaitingDialog(Context context, String id, String msg) {
        super(context,id);
        initSize(context);
        // initSize has to run first because the width and height it computes are passed here.
        setContentView(GlobalConfig.isGeometry() ? R.layout.geometry_widget_dialog_waiting_dlg:R.layout.widget_dialog_waiting_dlg, width, height);
        text = (TextView) findViewById(R.id.waitting_text);
        bar = (ProgressBar)findViewById(R.id.wait_progress);
        rlWidgetDialogBg = (ViewGroup) findViewById(R.id.rl_widget_dialog_bg);
        icon = (ImageView) findViewById(R.id.wait_icon);
        updateText(msg);
    }

    public static WaitingDialog createGeneralDialog(Context context, String msg) {
        synchronized (lock) {
            VDialog d = VDialog.getDialog("general_waiting_dlg");
            if(d == null){
                commDlg = new WaitingDialog(context,"general_waiting_dlg", msg);
            }else{
                commDlg = (WaitingDialog) d;
            }
            // Runs for a reused dialog too, so the new message replaces the old one.
            updateGeneralDialogText(msg);
            return commDlg;
        }
    }

    /**
     * Sizes are taken from the shorter and longer screen sides, so the box is the same in either
     * orientation. Example: 1080×1920 and 1920×1080 both give 540×576. The geometry build replaces
     * them with WRAP_CONTENT.
     */
    private void initSize(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = (int) (dm.widthPixels * 0.5);
        height = (int) (dm.heightPixels * 0.3);
        if(dm.widthPixels > dm.heightPixels){
            width = (int) (dm.heightPixels * 0.5);
            height = (int) (dm.widthPixels * 0.3);
        }

        if(GlobalConfig.isGeometry()){
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public static void dismissGeneralDialog() {
        synchronized (lock) {
            if(commDlg != null) {
                // The overridden dismiss takes lock again. Java monitors are reentrant, so this
                // does not block.
                commDlg.dismiss();
                commDlg = null;
            }
        }
    }

    public static void updateGeneralDialogText(String msg) {
        synchronized (lock) {
            if(commDlg == null) return;
            commDlg.updateText(msg);
        }
    }

    @Override
    public void dismiss() {
        // Only the shared instance clears commDlg, so dismissing another WaitingDialog leaves the
        // shared one tracked.
        super.dismiss();
        synchronized (lock) {
            if(this == commDlg) {
                commDlg = null;
            }
        }
    }

    /**
     * 设置背景
     */
    public void setBackground(int resId){
        rlWidgetDialogBg.setBackgroundResource(resId);
    }

    /**
     * 显示图标 并隐藏进度条
     */
    public void setIconResId(int resId){
        // The icon takes the place of the progress bar.
        setProgressBarVisible(false);
        if(icon != null){
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(resId);
        }
    }

    /**
     * 显示或隐藏进度条
     */
    public void setProgressBarVisible(boolean visible){
        if(visible){
            bar.setVisibility(View.VISIBLE);
        }else{
            bar.setVisibility(View.GONE);
        }
    }

    public void updateText(String msg) {
        // An empty string is set when StringUtils.isEmpty reports the message empty, so old text
        // is cleared.
        if(StringUtils.isEmpty(msg)) {
            msg = "";
        }
        text.setText(msg);
    }
}
