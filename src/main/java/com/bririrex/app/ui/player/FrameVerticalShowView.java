package com.bririrex.app.ui.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;

/**
 * The portrait counterpart of FrameHorizontalShowView, under the picture: the title bar with the
 * H.265 mark of a playback (tv_playback_h265, shown by the player page) and the warning that the
 * phone can't decode the camera's H.265 video. Hidden in landscape.
 */
public class FrameVerticalShowView extends LinearLayout {
    private final View titleBar;
    private final View h265Warn;
    private VMediaController mediaCtrl;

    public FrameVerticalShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView h265Tag = new TextView(context);
        h265Tag.setId(R.id.tv_playback_h265);
        h265Tag.setText(R.string.playback_h265_tag);
        h265Tag.setTextColor(Color.WHITE);
        h265Tag.setVisibility(GONE);
        bar.addView(h265Tag);
        titleBar = bar;
        addView(titleBar);
        h265Warn = View.inflate(context, R.layout.view_h265_warn_layout, null);
        h265Warn.setVisibility(GONE);
        addView(h265Warn);
        setVisibility(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? GONE : VISIBLE);
    }

    public void setMediaCtrl(VMediaController mediaCtrl) {
        this.mediaCtrl = mediaCtrl;
    }

    public void onGpsStatusChange(GpsStateInfo state, boolean horizontal) {
        setVisibility(horizontal ? GONE : VISIBLE);
    }

    public void updateTitleBarShow(boolean show) {
        titleBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void showH265Warn() {
        h265Warn.setVisibility(VISIBLE);
    }

    public void hideH265Warn() {
        h265Warn.setVisibility(GONE);
    }

    public void destroy() {
        mediaCtrl = null;
    }
}
