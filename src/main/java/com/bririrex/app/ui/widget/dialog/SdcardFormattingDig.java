/*
 * Shows SD card formatting progress as a progress bar and a percentage label. The layout is picked
 * by GlobalConfig.isCarVersion. The constructor inflates the view in init and only then attaches
 * it, full width and wrapped height. setProgress drops values outside 0..maxValue.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;

/**
 * 
 * sd卡正在格式化的对话框
 */
public class SdcardFormattingDig extends VDialog {

    private ProgressBar formattingBar;
    private TextView formattingPer;

    private View viewDialog;
    private int maxValue = 100;

    public SdcardFormattingDig(Context context, String dialogName) {
        super(context, dialogName);
        init();
        // -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
        setViewLayoutParams(-1, -2);
    }

    private void init() {
        int layoutId = GlobalConfig.isCarVersion() ? R.layout.dialog_sdcard_formatting_waiting_car
                : R.layout.dialog_sdcard_formatting_waiting;
        viewDialog = getLayoutInflater().inflate(layoutId, null);
        formattingPer = (TextView) viewDialog.findViewById(R.id.formatting_percent);
        formattingBar = (ProgressBar) viewDialog.findViewById(R.id.formatting_bar);
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Changes only the range that setProgress accepts. The progress bar's own maximum is left as
     * is.
     */
    public void setMaxValue(int m) {
        maxValue = m;
    }

    public void setProgress(int per) {
        // Out-of-range values leave both the bar and the label at their last shown state. With the
        // default max, 101 and -1 are ignored.
        if (per < 0 || per > maxValue) {
            return;
        }
        formattingBar.setProgress(per);
        formattingPer.setText(per + "%");
    }

    /**
     * Needs viewDialog from init. A later call attaches the same view again with new sizes.
     */
    public void setViewLayoutParams(int width, int height) {
        setContentView(viewDialog, new ViewGroup.LayoutParams(width, height));
    }

}
