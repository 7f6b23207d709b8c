/*
 * Combines two seek bars and three labels, inflated from one layout, into a picker whose selected
 * amount is the sum of both bars. Every constructor runs init, and the setters rely on the views
 * it looks up. setMaxProgress splits one total between the bars. Listeners are stored and also
 * attached to their bars, and setCenterText can replay both bars' current progress to them.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.StringUtils;

public class VideoEditSeekBar extends RelativeLayout {
    private TextView         leftText, centerText, rightText;
    private SeekBar          leftBar, rightBar;
    private int              leftProgress = 0;
    private int              rightProgress = 0;
    private OnSeekBarChangeListener leftListener;
    private OnSeekBarChangeListener rightListener;

    public VideoEditSeekBar(Context context) {
        super(context);
        init(context);
    }

    public VideoEditSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoEditSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.widget_video_edit_seekbar, this);
        leftText = (TextView) findViewById(R.id.seekbar_left_text);
        centerText = (TextView) findViewById(R.id.seekbar_center_text);
        rightText = (TextView) findViewById(R.id.seekbar_right_text);

        leftBar = (SeekBar) findViewById(R.id.left_seekbar);
        rightBar = (SeekBar) findViewById(R.id.right_seekbar);
    }

    public int getLeftProgress() {
        return leftBar.getProgress();
    }

    public int getRightProgress() {
        return rightBar.getProgress();
    }

    public int getSelectProgress() {
        // With setMaxProgress(100) each bar tops out at 50, so this sum ranges from 0 to 100.
        return leftBar.getProgress() + rightBar.getProgress();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Padding on both bars is cleared on every layout pass, before the children are
        // positioned, so padding from the layout or theme never takes effect.
        leftBar.setPadding(0, 0, 0, 0);
        rightBar.setPadding(0, 0, 0, 0);
        super.onLayout(changed, l, t, r, b);
    }

    public void setCenterText(String centerStr, boolean callListener) {
        // Text that StringUtils treats as empty is shown as an empty label.
        if (StringUtils.isEmpty(centerStr))
            centerStr = "";
        centerText.setText(centerStr);
        if (!callListener)
            return;
        // With callListener set, each registered listener gets its bar's current progress with
        // fromUser false, so it can refresh after the label changes; leftProgress and
        // rightProgress are written only here.
        if (leftListener != null) {
            leftProgress = leftBar.getProgress();
            leftListener.onProgressChanged(leftBar, leftProgress, false);
        }
        if (rightListener != null) {
            rightProgress = rightBar.getProgress();
            rightListener.onProgressChanged(rightBar, rightProgress, false);
        }
    }

    public void setLeftBarListener(OnSeekBarChangeListener leftListener) {
        // Kept in a field as well as on the bar so setCenterText can replay progress to it.
        this.leftListener = leftListener;
        leftBar.setOnSeekBarChangeListener(leftListener);
    }

    public void setLeftProgress(int leftProgress) {
        leftBar.setProgress(leftProgress);
    }

    public void setLeftText(String leftStr) {
        if (StringUtils.isEmpty(leftStr))
            leftStr = "";
        leftText.setText(leftStr);

    }

    public void setMaxProgress(int maxProgress) {
        // Integer division drops an odd remainder: a total of 101 gives each bar 50, so the
        // combined range reaches only 100.
        int singleProgress = maxProgress / 2;
        leftBar.setMax(singleProgress);
        rightBar.setMax(singleProgress);
    }

    public void setRightBarListener(OnSeekBarChangeListener rightListener) {
        this.rightListener = rightListener;
        rightBar.setOnSeekBarChangeListener(rightListener);
    }

    public void setRightProgress(int rightProgress) {
        rightBar.setProgress(rightProgress);
    }

    public void setRightText(String rightStr) {
        if (StringUtils.isEmpty(rightStr))
            rightStr = "";
        rightText.setText(rightStr);
    }

}
