/*
 * Plays a fixed cached H.265 sample file in a PlaySurfaceView and shows a seek bar with elapsed
 * and total time. onCreate sizes the view, starts playback with hardware decoding and no looping,
 * and registers mUiHandler with the libvlc EventHandler. It then starts a refresh loop:
 * refreshProgress updates the bar and labels and posts MSG_UPDATE_PROGRESS to itself every second.
 * The end-of-playback event stops that loop, and the play button or a seek restarts it. onStop
 * marks the activity paused and onResume replays from the last recorded time. A button returns a
 * result asking for H.265 to be turned on.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.fragment.SettingDeviceAdvancedFragment;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.PlaySurfaceView;

import org.videolan.libvlc.EventHandler;

public class H265PreviewActivity extends AbsActionbarActivity {
    private static final String TAG = H265PreviewActivity.class.getSimpleName();

    private static final int MSG_UPDATE_PROGRESS = 2;

    private EventHandler mEventHandler;
    /**
     * Handles both its own refresh messages and player events, since initListener adds it to the
     * EventHandler. On end of playback it cancels the pending refresh and pins the bar and
     * total-time label to the full duration.
     */
    private WeakHandler<H265PreviewActivity> mUiHandler = new WeakHandler<H265PreviewActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // playback reached the end
                case EventHandler.MediaPlayerEndReached:
                    mIsPlayEnd = true;
                    mUiHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    mSeekBar.setProgress((int) mVideoDuration);
                    mTvTotalTime.setText(getSeekTime(mVideoDuration));
                    break;
                case MSG_UPDATE_PROGRESS:
                    refreshProgress();
                    break;
                default:
                    break;
            }
        }
    };

    private String mVideoUrl;
    /**
     * Last position in milliseconds written by refreshProgress; onResume restarts playback from
     * it.
     */
    private long mCurrentPlayTime;
    /**
     * Set only in onStop, so the first onResume after onCreate skips the replay branch because
     * initData has already started playback.
     */
    private boolean mIsPause;
    /**
     * Zero until the player reports a length; refreshProgress queries the player again while it is
     * not positive.
     */
    private long mVideoDuration;

    private TextView mTvCurrentTime;
    private TextView mTvTotalTime;
    private SeekBar mSeekBar;
    private PlaySurfaceView mPlaySurfaceView;
    /**
     * True while the user drags the seek bar; refreshProgress then stops rescheduling so the bar
     * is not moved under the finger.
     */
    private boolean mIsPlaySeekDrag;
    /**
     * Set by the end-of-playback event and cleared by the play button, which uses it to know the
     * refresh loop must be restarted.
     */
    private boolean mIsPlayEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h265_preview);
        getSupportActionBar().setTitle(R.string.h265_preview_title);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.color.black));
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(android.R.color.black));

        mVideoUrl = StorageMgr.CACHE_PATH_VIDEO + "h265" + ".mp4";
        initViews();
        initData();
        initListener();

        refreshProgress();
    }

    @Override
    protected void onDestroy() {
        // destroyResource may already have run from onStop when finishing; nulling mEventHandler
        // there keeps the handler from being removed twice.
        destroyResource();
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsPause) {
            VLog.v(TAG, "on Resume current play time = " + mCurrentPlayTime);
            mIsPause = false;
            final String url = mPlaySurfaceView.getPlayingUrl();
            AbsMediaPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
            if (mediaPlayer != null && !StringUtils.isEmpty(url)) {
                // Positions the player at the saved time before playVideo restarts the view from
                // that same time, then the refresh loop is restarted.
                mediaPlayer.seekToPause(url, 2, mCurrentPlayTime);
            }
            /* 播放窗口 */
            mPlaySurfaceView.playVideo(url, mCurrentPlayTime, null);
            mUiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsPause = true;
        VLog.v(TAG, "on Stop save current play time = " + mCurrentPlayTime);
        // Resources are released here only when the activity is closing, not when it is merely
        // hidden, because onResume reuses the player.
        if (isFinishing()) {
            destroyResource();
        }
    }

    private void initViews() {
        mPlaySurfaceView = (PlaySurfaceView) findViewById(R.id.play_surface_view);
        mTvCurrentTime = (TextView) findViewById(R.id.tv_h265_current_time);
        mTvTotalTime = (TextView) findViewById(R.id.tv_h265_total_time);
        mSeekBar = (SeekBar) findViewById(R.id.time_seek_bar);

        RelativeLayout rlSurfacelayout = (RelativeLayout) findViewById(R.id.rl_surface_layout);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The smaller screen dimension is used so the width is the portrait width whatever the
        // orientation, and the height keeps 16:9. For a 1080 x 2340 display: width 1080, height
        // 1080 * 9 / 16 = 607 after integer division.
        int screen_width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int screen_height = screen_width * 9 / 16;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlaySurfaceView.getLayoutParams();
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) rlSurfacelayout.getLayoutParams();
        layoutParams.height = screen_height;
        layoutParams.width = screen_width;
        // The container gets the same height so it wraps the video without a gap.
        containerParams.height = screen_height;
        mPlaySurfaceView.setLayoutParams(layoutParams);
        rlSurfacelayout.setLayoutParams(containerParams);
        mPlaySurfaceView.setSurfaceViewSize(screen_width,screen_height);
    }

    private void initData() {
        mPlaySurfaceView.setHwDecodeMode(true);
        mPlaySurfaceView.setSupportPause(true);
        mPlaySurfaceView.setPlayLoop(false);
        mPlaySurfaceView.playVideo(mVideoUrl, 0, null);
    }

    private void initListener() {
        mPlaySurfaceView.setOnPlayClickListener(mPlaySurfaceClickListener);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mEventHandler = EventHandler.getInstance();
        mEventHandler.addHandler(mUiHandler);
        findViewById(R.id.btn_open_h265).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openH265();
            }
        });
    }

    private void openH265() {
        Intent intent = new Intent(H265PreviewActivity.this, SettingDeviceAdvancedFragment.class);
        intent.putExtra("key_open_h265", true);
        // Returns result code 0 with the extra key_open_h265 set to true, then finishes so the
        // result is delivered.
        setResult(0, intent);
        finish();
    }

    private void destroyResource() {
        if (mEventHandler != null) {
            mEventHandler.removeHandler(mUiHandler);
            mEventHandler = null;
        }
        if (mUiHandler != null) {
            mUiHandler.destroy();
        }
        if (mPlaySurfaceView != null) {
            mPlaySurfaceView.destory();
        }
    }

    /**
     * Converts milliseconds to "mm:ss" using the absolute value, with minutes wrapped at 60 so
     * hours are dropped. For 3,725,000 ms: 3725 s gives 5 s and 62 % 60 = 2 min, shown as "02:05";
     * -5000 gives "00:05".
     */
    private String getSeekTime(long time) {
        String str = null;
        long diff = Math.abs(time) / 1000;
        int sec = (int) (diff % 60);
        int min = (int) ((diff / 60) % 60);
        str = String.format("%02d:%02d", min, sec);
        return str;
    }

    private void refreshProgress() {
        // Dropping any pending refresh first keeps a single loop running, even though onCreate,
        // onResume, the play button and the end of a seek all start it.
        mUiHandler.removeMessages(MSG_UPDATE_PROGRESS);
        AbsMediaPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
        if (mVideoDuration <= 0) {
            mVideoDuration = mediaPlayer.getTotalTime();
            mSeekBar.setMax((int) mVideoDuration);
            mTvTotalTime.setText(getSeekTime(mVideoDuration));
        }
        long currentTime = mediaPlayer.getCurTime();
        // When the reported time has reached the duration, the total time is shown instead, so the
        // bar ends full; with the duration still 0, a time of 0 also takes this branch.
        if (currentTime >= mVideoDuration) {
            currentTime = mediaPlayer.getTotalTime();
        }
        mCurrentPlayTime = currentTime;
        mSeekBar.setProgress((int) currentTime);
        mTvCurrentTime.setText(getSeekTime(currentTime));
        if (!mIsPlaySeekDrag) {
            mUiHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
        }
    }

    private PlaySurfaceView.OnPlayClickListener mPlaySurfaceClickListener = new PlaySurfaceView.OnPlayClickListener() {

        @Override
        public void onSurfaceClick(View v, PlaySurfaceView psv) {

        }

        @Override
        public void onPlayBtnClick(View v, PlaySurfaceView psv) {
            // The end event cancelled the refresh loop, so pressing play after the end restarts
            // it.
            if (mIsPlayEnd) {
                mIsPlayEnd = false;
                refreshProgress();
            }
        }

        @Override
        public void onPauseBtnClick(View v, PlaySurfaceView psv) {

        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            VLog.v(TAG, "onProgressChanged");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            VLog.v(TAG, "onStartTrackingTouch");
            mIsPlaySeekDrag = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            VLog.v(TAG, "onStopTrackingTouch");
            mIsPlaySeekDrag = false;

            AbsMediaPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
            if (mediaPlayer != null) {
                // The bar's maximum is the duration in milliseconds, so its progress is passed
                // directly as the seek target; a stopped player is then started and the refresh
                // loop restarted.
                mediaPlayer.seekTo(seekBar.getProgress());
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.play();
                }
            }
            refreshProgress();
        }
    };
}
