/*
 * Builds an inline video player's view in code as stacked layers and reports taps on the play
 * button, full screen button and surface to one OnPlayClickListener. The owner drives the display:
 * setSurfaceViewEnable shows the surface, updatePlayCacheView and updateViewPlayStatus switch the
 * centre between play button and buffering progress, and the setSupport and title setters switch
 * the other parts on or off. The view holds no player itself; it only shows what it is told.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;

/**
 * An inline video of a list or detail page: the player's surface, a sport overlay, the cover
 * image, and over them an info layer with the play button / buffering progress, the duration
 * and the resolution titles. Taps go to the OnPlayClickListener (the video's VideoOperateBean).
 * Built in code; the icons are the platform's own.
 */
public class VVideoView extends FrameLayout implements View.OnClickListener {

    public interface OnPlayClickListener {
        void onPlayBtnClick(View view, VVideoView videoView);

        void onFullBtnClick(View view, VVideoView videoView);

        void onSurfaceClick(View view, VVideoView videoView);
    }

    /**
     * Starts hidden; setSurfaceViewEnable and onDestry are the only code here that changes its
     * visibility.
     */
    public SurfaceView surfaceView;
    public ImageView coverImg;
    public FrameLayout videoInfoLayout;
    public TextView timeText;
    public boolean isSupportShowOsd = true;

    private FrameLayout sportLayout;
    private ImageView playBtn;
    private ProgressBar cacheWait;
    private TextView cacheText;
    private ImageView fullBtn;
    private TextView resolutionText;
    private TextView compressText;
    private TextView hdTipText;
    private OnPlayClickListener listener;
    /**
     * Checked in onClick: while false, taps on the surface are dropped.
     */
    private boolean isSupportPause = true;

    public VVideoView(Context context) {
        this(context, null);
    }

    public VVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout draws later children on top, so the order of the addView calls sets the
        // layers: surface at the bottom, then the sport overlay, the cover and the info layer.
        surfaceView = new SurfaceView(context);
        surfaceView.setVisibility(GONE);
        surfaceView.setOnClickListener(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        sportLayout = new FrameLayout(context);
        addView(sportLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        coverImg = new ImageView(context);
        coverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        videoInfoLayout = new FrameLayout(context);
        addView(videoInfoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The centre of the info layer: play button, spinner and percentage stacked vertically, of
        // which updatePlayCacheView and updateViewPlayStatus show either the button or the other
        // two.
        LinearLayout cacheLayout = new LinearLayout(context);
        cacheLayout.setOrientation(LinearLayout.VERTICAL);
        cacheLayout.setGravity(Gravity.CENTER);
        playBtn = new ImageView(context);
        playBtn.setImageResource(android.R.drawable.ic_media_play);
        playBtn.setOnClickListener(this);
        cacheLayout.addView(playBtn);
        cacheWait = new ProgressBar(context);
        cacheWait.setVisibility(GONE);
        cacheLayout.addView(cacheWait);
        cacheText = newText(context);
        cacheText.setVisibility(GONE);
        cacheLayout.addView(cacheText);
        videoInfoLayout.addView(cacheLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Duration text in the bottom right corner; this class never sets its text.
        timeText = newText(context);
        videoInfoLayout.addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        // Bottom left; setSupportFullPlay shows or hides it.
        fullBtn = new ImageView(context);
        fullBtn.setImageResource(android.R.drawable.ic_menu_zoom);
        fullBtn.setOnClickListener(this);
        videoInfoLayout.addView(fullBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

        // Titles in the top right corner in the order resolution, compression, HD tip; a GONE
        // title takes no space, so the visible ones close up.
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        resolutionText = newText(context);
        compressText = newText(context);
        hdTipText = newText(context);
        hdTipText.setText("HD");
        hdTipText.setVisibility(GONE);
        titleLayout.addView(resolutionText);
        titleLayout.addView(compressText);
        titleLayout.addView(hdTipText);
        videoInfoLayout.addView(titleLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private static TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        // Padding is in pixels, not dp, so it looks smaller on dense screens.
        text.setPadding(8, 4, 8, 4);
        return text;
    }

    /** The bean that handles this view's taps. */
    public void setOperateBean(OnPlayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set every tap is ignored.
        if (listener == null) {
            return;
        }
        // Taps are told apart by the view that got them; a surface tap is passed on only while
        // isSupportPause holds.
        if (v == playBtn) {
            listener.onPlayBtnClick(v, this);
        } else if (v == fullBtn) {
            listener.onFullBtnClick(v, this);
        } else if (v == surfaceView && isSupportPause) {
            listener.onSurfaceClick(v, this);
        }
    }

    /** Shows the surface while playing; hidden, the cover shows instead. */
    public void setSurfaceViewEnable(boolean enable) {
        surfaceView.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * show false hides the play button and the buffering progress; show with a negative process
     * shows the play button, and with 0..99 the buffering percentage.
     */
    public void updatePlayCacheView(boolean show, int process) {
        // Three states: not shown, all three views gone; shown with process below 0, the play
        // button alone; shown with any other process, the spinner and its text, so 45 gives "45%".
        if (!show) {
            playBtn.setVisibility(GONE);
            cacheWait.setVisibility(GONE);
            cacheText.setVisibility(GONE);
        } else if (process < 0) {
            playBtn.setVisibility(VISIBLE);
            cacheWait.setVisibility(GONE);
            cacheText.setVisibility(GONE);
        } else {
            playBtn.setVisibility(GONE);
            cacheWait.setVisibility(VISIBLE);
            cacheText.setVisibility(VISIBLE);
            cacheText.setText(process + "%");
        }
    }

    /** The play button shows while the player is idle, paused, ended or failed. */
    public void updateViewPlayStatus(AbsMediaPlayerLib.PLAYER_STATUS playerStatus) {
        // Only PREPARED and PLAYING count as playing and hide the button; every other status shows
        // it.
        boolean playing = playerStatus == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARED
                || playerStatus == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING;
        // The buffering views are always hidden here, so a progress shown by updatePlayCacheView
        // ends with the next status update.
        cacheWait.setVisibility(GONE);
        cacheText.setVisibility(GONE);
        playBtn.setVisibility(playing ? GONE : VISIBLE);
    }

    public void setCompressTvTitle(String title) {
        compressText.setText(title);
        // Null hides the title; an empty string keeps it visible but empty.
        compressText.setVisibility(title == null ? GONE : VISIBLE);
    }

    public void setResolutionTitle(String title) {
        resolutionText.setText(title);
        // Same rule as setCompressTvTitle: null hides it, anything else shows it.
        resolutionText.setVisibility(title == null ? GONE : VISIBLE);
    }

    public void setHdVideoPlayTipVisiable(boolean visiable) {
        hdTipText.setVisibility(visiable ? VISIBLE : GONE);
    }

    /** Whether a tap on the playing video pauses it. */
    public void setSupportPause(boolean support) {
        isSupportPause = support;
    }

    /** Whether the full screen button shows. */
    public void setSupportFullPlay(boolean support) {
        fullBtn.setVisibility(support ? VISIBLE : GONE);
    }

    /** The inline view has no seek bar, so there is nothing to hide. */
    public void setIsSupportSeekBar(boolean support) {
    }

    public void setSupportShowOsd(boolean support) {
        isSupportShowOsd = support;
    }

    /** Whether the sport overlay (speed, track) shows over the video. */
    public void setSupportSport(boolean support) {
        sportLayout.setVisibility(support ? VISIBLE : GONE);
    }

    /** Sizes the sport overlay to the video's frame. */
    public void setSportViewLayout(int width, int height) {
        // Replaces the MATCH_PARENT params set in the constructor, keeping the overlay centred;
        // width and height are pixels or the LayoutParams size constants.
        sportLayout.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    public void setCoverImage(int resId) {
        coverImg.setImageResource(resId);
    }

    public void setvideoInfoLayoutVisiable(boolean visiable) {
        // Hides or shows the whole info layer at once: play button, buffering, duration, full
        // screen button and titles.
        videoInfoLayout.setVisibility(visiable ? VISIBLE : GONE);
    }

    /** Hides the player's surface; a list calls it on each rebind of the row, whose bean stays. */
    public void onDestry() {
        // Only the surface is hidden; the listener, titles and support flags are kept.
        setSurfaceViewEnable(false);
    }
}
