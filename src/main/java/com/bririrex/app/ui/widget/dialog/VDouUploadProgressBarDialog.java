/*
 * Builds in code a white vertical column and sets it as the dialog's content at 80% of the
 * screen's shorter side. The column holds the fixed message, then a name, a bar and a tip for the
 * main device, then the same three for the attached one. After construction callers only push
 * values into the six views through the setters. The two groups are independent, so each device's
 * name, progress and tip can change in any order.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Upgrade progress of a pair of cameras: a message, then for the main camera and for the
 * attached one its name, a progress bar from 0 to 100 and a progress tip.
 */
public class VDouUploadProgressBarDialog extends VDialog {
    /**
     * Kept so the setters can reach the views after construction; the message view is not kept,
     * since nothing changes it later.
     */
    private final TextView mainNameText, mainTipText, attachNameText, attachTipText;
    private final ProgressBar mainBar, attachBar;

    public VDouUploadProgressBarDialog(Context context, String msg) {
        super(context, "dou_upload_progress_bar_dlg");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 16 dp of padding converted to pixels; on a density of 2.0 that is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(newText(context, msg));
        mainNameText = newText(context, null);
        root.addView(mainNameText);
        // newBar adds the bar to root itself, so the order of these calls is the order on screen.
        mainBar = newBar(context, root);
        mainTipText = newText(context, null);
        root.addView(mainTipText);
        attachNameText = newText(context, null);
        root.addView(attachNameText);
        attachBar = newBar(context, root);
        attachTipText = newText(context, null);
        root.addView(attachTipText);
        // The width uses the shorter side so the dialog fits in either orientation, e.g. a
        // 1080x1920 screen gives 864 px; the height wraps the content.
        int width = (int) (Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels) * 0.8);
        setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView newText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        return tv;
    }

    private static ProgressBar newBar(Context context, LinearLayout root) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    public void setMainDeviceName(String name) {
        mainNameText.setText(name);
    }

    /**
     * scale is on the 0-100 range set in newBar.
     */
    public void setMainDevice(int scale) {
        mainBar.setProgress(scale);
    }

    public void setMainBarTip(String tip) {
        mainTipText.setText(tip);
    }

    public void setAttachDeviceName(String name) {
        attachNameText.setText(name);
    }

    public void setAttachDevBar(int scale) {
        attachBar.setProgress(scale);
    }

    public void setAttachBarTip(String tip) {
        attachTipText.setText(tip);
    }
}
