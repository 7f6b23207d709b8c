/*
 * Builds in code a white vertical column of a title, a full-width horizontal bar and a
 * right-aligned progress line. It installs the column as the dialog's content at 80% of the
 * screen's shorter side. Callers drive it with setProgress, giving a value on the bar's current
 * maximum and a ready-made text; subclasses can build that text with getUpdateProgressText.
 * setMaxScale and setViewLayoutParams change the scale or the size after construction.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Dialog with a title, a horizontal progress bar from 0 to maxScale and a line of progress text.
 */
public class VProgressBarDialog extends VDialog {
    /**
     * Protected so that subclasses can reach the context.
     */
    protected Context mContext;
    /**
     * Held so setViewLayoutParams can set the same view again with a new size.
     */
    private final LinearLayout rootView;
    private final TextView titleText;
    private final ProgressBar progressBar;
    private final TextView progressText;

    public VProgressBarDialog(Context context, int maxScale, String title) {
        super(context, "progress_bar_dlg");
        mContext = context;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        rootView.setPadding(pad, pad, pad, pad);
        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        titleText.setText(title);
        rootView.addView(titleText);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(maxScale);
        rootView.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressText = new TextView(context);
        progressText.setTextColor(Color.BLACK);
        progressText.setGravity(Gravity.END);
        rootView.addView(progressText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int width = (int) (Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels) * 0.8);
        // Goes through setViewLayoutParams, so a later call with another size sets the same root
        // again; e.g. a 1080x1920 screen gives 864 px wide.
        setViewLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setViewLayoutParams(int width, int height) {
        setContentView(rootView, new ViewGroup.LayoutParams(width, height));
    }

    public void setMaxScale(int maxScale) {
        progressBar.setMax(maxScale);
    }

    /**
     * scale is on the maximum given to the constructor or to setMaxScale; text is shown as it is,
     * right-aligned under the bar.
     */
    public void setProgress(int scale, String text) {
        progressBar.setProgress(scale);
        progressText.setText(text);
    }

    /** Replaces the title */
    public void setProgressText(String text) {
        titleText.setText(text);
    }

    /**
     * "loaded/total(percent%)" in MB, e.g. 5242880 of 10485760 bytes gives "5.00MB/10.00MB(50%)";
     * empty while the total is not known.
     */
    protected String getUpdateProgressText(long totalSize, long loadSize) {
        // Keeps the division below from running on a zero total.
        if (totalSize <= 0) {
            return "";
        }
        // The percent uses long integer division, so it rounds down: 999 of 1000 bytes gives 99%.
        return String.format(Locale.US, "%.2fMB/%.2fMB(%d%%)", loadSize / 1048576f, totalSize / 1048576f,
                loadSize * 100 / totalSize);
    }
}
