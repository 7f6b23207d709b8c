/*
 * Builds two bars of plain views inside the OSD view handed to the OsdController base, one pinned
 * to the top edge and one to the bottom. Every button's click comes to onClick, which maps the
 * view to one of three listener interfaces. The update and visibility setters change those views
 * directly. The time text is rewritten on each refreshControlBar call from the player's current
 * and total times.
 */
package com.bririrex.app.ui.widget.viewflow;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.player.OsdController;
import com.bririrex.app.ui.widget.VVideoView;

/**
 * The on-screen controls of a camera file played back from the device: close and title, the
 * download rate, the more / share / download menu, previous, pause and next, and the play time.
 * The controls are built in code into the OSD view; their taps go to the screen's listeners.
 */
public class PlayBackController extends OsdController implements View.OnClickListener {

    public interface OnOsdControlListener {
        void onFinishVideo(View view, VVideoView vv);

        void onPauseVideo(View view, VVideoView vv);

        void onSwitchLastVideo(View view, VVideoView vv);

        void onSwitchNextVideo(View view, VVideoView vv);
    }

    public interface OnPlaybackDownloadListener {
        void onPlaybackDownload();
    }

    public interface OnMenuClickListener {
        void onMoreMenuClick(View view);

        void onShareMenuClick(View view);
    }

    /**
     * Context for every view built here.
     */
    private Activity activity;
    private ImageView finishBtn;
    private TextView titleText;
    private TextView rateText;
    private ImageView moreBtn;
    private ImageView shareBtn;
    private ImageView downloadBtn;
    private ImageView lastBtn;
    private ImageView pauseBtn;
    private ImageView nextBtn;
    private TextView timeText;
    private OnOsdControlListener osdControlListener;
    private OnPlaybackDownloadListener playbackDownloadListener;
    private OnMenuClickListener menuClickListener;

    public PlayBackController(Activity activity, AbsMediaPlayerLib mediaPlayerLib, ViewGroup osdView) {
        super(mediaPlayerLib, osdView);
        this.activity = activity;
        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        // Top bar items appear left to right in the order added: close, title, rate, download,
        // share, more.
        finishBtn = addButton(top, android.R.drawable.ic_menu_close_clear_cancel);
        titleText = addText(top);
        // Zero width with weight 1 lets the title take all the width the other top items leave.
        titleText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        rateText = addText(top);
        downloadBtn = addButton(top, android.R.drawable.stat_sys_download);
        shareBtn = addButton(top, android.R.drawable.ic_menu_share);
        moreBtn = addButton(top, android.R.drawable.ic_menu_more);
        osdView.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(activity);
        bottom.setGravity(Gravity.CENTER);
        // The bottom bar is centred: previous, pause, next, then the time text.
        lastBtn = addButton(bottom, android.R.drawable.ic_media_previous);
        pauseBtn = addButton(bottom, android.R.drawable.ic_media_pause);
        nextBtn = addButton(bottom, android.R.drawable.ic_media_next);
        timeText = addText(bottom);
        osdView.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private ImageView addButton(LinearLayout bar, int resId) {
        ImageView button = new ImageView(activity);
        button.setImageResource(resId);
        // All buttons share this one listener; onClick tells them apart by identity.
        button.setOnClickListener(this);
        bar.addView(button);
        return button;
    }

    private TextView addText(LinearLayout bar) {
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        // The padding is 12 raw pixels, not scaled by density.
        text.setPadding(12, 0, 12, 0);
        bar.addView(text);
        return text;
    }

    @Override
    public void onClick(View v) {
        // Playback buttons go to the OSD listener; without one, taps on them do nothing.
        if (osdControlListener != null) {
            if (v == finishBtn) {
                // The VVideoView argument is always null from this class.
                osdControlListener.onFinishVideo(v, null);
            } else if (v == pauseBtn) {
                osdControlListener.onPauseVideo(v, null);
            } else if (v == lastBtn) {
                osdControlListener.onSwitchLastVideo(v, null);
            } else if (v == nextBtn) {
                osdControlListener.onSwitchNextVideo(v, null);
            }
        }
        // Download, more and share are checked separately, each needing its own listener.
        if (v == downloadBtn && playbackDownloadListener != null) {
            playbackDownloadListener.onPlaybackDownload();
        } else if (menuClickListener != null && v == moreBtn) {
            menuClickListener.onMoreMenuClick(v);
        } else if (menuClickListener != null && v == shareBtn) {
            menuClickListener.onShareMenuClick(v);
        }
    }

    public void setOnOsdControlListener(OnOsdControlListener listener) {
        osdControlListener = listener;
    }

    public void setOnPlaybackDownloadListener(OnPlaybackDownloadListener listener) {
        playbackDownloadListener = listener;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        menuClickListener = listener;
    }

    public void updatePauseButton(int resId) {
        // The caller supplies the icon, such as play or pause, to match the player state.
        pauseBtn.setImageResource(resId);
    }

    public void updateTitle(String title) {
        titleText.setText(title);
    }

    public void updateRate(String rate) {
        rateText.setText(rate);
    }

    /** The more and share buttons, for a file already downloaded. */
    public void setMenuVisibility(int visibility) {
        moreBtn.setVisibility(visibility);
        shareBtn.setVisibility(visibility);
    }

    public void setDownloadMenuVisibility(int visibility) {
        downloadBtn.setVisibility(visibility);
    }

    public void setRateVisibility(int visibility) {
        rateText.setVisibility(visibility);
    }

    /** The play position in milliseconds, 0 without a player. */
    public long getCurrentPlayTime() {
        // Reads the player reference kept by OsdController.
        return mediaPlayerLib == null ? 0 : mediaPlayerLib.getCurTime();
    }

    /** Shows the play time and total time, then keeps refreshing while the controls show. */
    @Override
    public void refreshControlBar() {
        if (mediaPlayerLib != null) {
            // 65 000 ms played of 125 000 ms shows 01:05 / 02:05.
            timeText.setText(formatTime(mediaPlayerLib.getCurTime()) + " / " + formatTime(mediaPlayerLib.getTotalTime()));
        }
        super.refreshControlBar();
    }

    private static String formatTime(long millis) {
        // Partial seconds are dropped: 1999 ms shows 00:01.
        long seconds = millis / 1000;
        // Minutes are not carried into hours, so 3725 s shows 62:05; Locale.US keeps the digits
        // ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
