/*
 * Wraps ExoPlayer behind the AbsMediaPlayerLib interface so that callers drive playback by path
 * and receive progress through EventHandler callbacks and the MediaPlayer listener types. Each
 * setMediaPath call tears down any current player and builds a new one through initPlayer, then
 * reapplies the stored mute, looping, speed and buffer settings to it. The `status` field is the
 * shared state: caller methods set it directly, and playerListener updates it from ExoPlayer state
 * changes. releasePlayer is the single teardown path, used by stop, errors, end of playback and
 * surface loss, and it leaves `exoPlayer` null, which every method checks for before touching the
 * player.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;
import com.bririrex.app.sdk.player.utils.VPlayerUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.IOException;
import java.util.HashMap;

import org.videolan.libvlc.EventHandler;

public class ExoMediaPlayerLib extends AbsMediaPlayerLib {

    public String    videoPath            = "";
    /**
     * Holds a seek requested while isCanSeek was false; -1 means none is pending.
     */
    public long      seekTo               = -1L;
    /**
     * Set once setPercent2Start receives a positive value and not cleared anywhere in this class.
     */
    public boolean   isStartPlayWithBuffer = false;
    /**
     * Buffer length in milliseconds, read only when initPlayer builds a player, so
     * setPercent2Start must run before setMediaPath to take effect.
     */
    private int cacheTime = 0;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * mute and looping are kept here so setMediaPath2 can reapply them to each newly built player.
     */
    private boolean mute;
    private boolean looping;
    private boolean playbackShowCache;
    private ExoPlayer exoPlayer;

    public ExoMediaPlayerLib(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }

    /**
     * With cacheTime 3000, the player buffers at least 3000 ms and at most 4000 ms, starts after
     * 1000 ms and resumes after a rebuffer at 1000 ms; with 0 the ExoPlayer defaults apply.
     */
    private void initPlayer() {
        VLog.v("ExoMediaPlayerLib", "initMediaplay cacheTime："+cacheTime);
        if (cacheTime > 0) {
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(cacheTime, cacheTime + 1000,
                    1000, 1000).build();
            exoPlayer = new ExoPlayer.Builder(context).setLoadControl(loadControl).build();
        } else {
            exoPlayer = new ExoPlayer.Builder(context).build();
        }
        exoPlayer.setVideoSurfaceView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(surfaceCallback2);
        // The listener is added last, so no callback reaches this class before the player is fully
        // set up.
        status = PLAYER_STATUS.PLAYER_IDLE;
        exoPlayer.addListener(playerListener);
    }

    protected final SurfaceHolder.Callback surfaceCallback2 = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int format, int width, int height) {
            VLog.v("ExoMediaPlayerLib", "--surfaceChanged--:" + "width-" + width + ",height-" + height
                    + ",format:" + format);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            VLog.v("ExoMediaPlayerLib", "--surfaceCreated--,is hold valid:" + holder.getSurface().isValid());
            // The holder is remembered so releasePlayer can detach this callback later.
            surfaceHolder = holder;
            if(exoPlayer != null){
                exoPlayer.setVideoSurfaceHolder(surfaceHolder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
            VLog.v("ExoMediaPlayerLib", "--surfaceDestroyed--");
            // Losing the surface releases the whole player, so playback must be restarted through
            // setMediaPath or play afterwards.
            releasePlayer();
        }
    };
    protected SurfaceHolder surfaceHolder;

    @Override
    public void destory() {
        VLog.v("ExoMediaPlayerLib", "destory");
        releasePlayer();
    }

    public Bitmap getBitmapByHard() {
        // 获取Bitmap对象需要SDK版本号>=10才有该方法
        if (Build.VERSION.SDK_INT >= 10) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            Bitmap b = null;
            try {
                if (Build.VERSION.SDK_INT >= 14) {
                    retr.setDataSource(videoPath.replace("file://", ""), new HashMap<String, String>());
                } else {
                    retr.setDataSource(videoPath.replace("file://", ""));
                }
                // Position is in milliseconds, and getFrameAtTime takes microseconds, so 2500 ms
                // becomes 2,500,000.
                long l = getCurTime() * 1000;
                VLog.v("ExoMediaPlayerLib", "Snapshot getBitmapByHard " + l + " " + videoPath);
                // Any failure here only logs and leaves the result null, which lets snapshot fall
                // back to getBitmapByRetriever.
                b = retr.getFrameAtTime(l);
            } catch (Exception e) {
                VLog.v("ExoMediaPlayerLib", e.toString());
            } finally {
                // 释放资源
                try {
                    retr.release();
                } catch (RuntimeException | IOException e) {
                    VLog.v("ExoMediaPlayerLib", e.toString());
                }
            }
            return b;
        } else {
            return null;
        }
    }

    public Bitmap getBitmapByRetriever() {
        Bitmap b = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath.replace("file://", ""));
            // Targets one second past the current position, clamped to the duration: at 4000 ms of
            // a 4500 ms clip, 5000 is cut to 4500 and then requested as 4,500,000 microseconds.
            long l = getCurTime() + 1000;
            l = l > getTotalTime() ? getTotalTime() : l;
            b = retriever.getFrameAtTime(l * 1000);
            VLog.v("ExoMediaPlayerLib", "Snapshot getBitmapByRetriever " + (b != null));
        } catch (Throwable t) {
            VLog.e("ExoMediaPlayerLib", "Snapshot getBitmapByRetriever ", t);
        } finally {
            if (retriever != null) {
                try { retriever.release(); } catch (IOException e) { VLog.e("ExoMediaPlayerLib", e); }
            }
        }
        return b;
    }

    @Override
    public long getCurTime() {
        // ExoPlayer reports an unknown time as a negative value, so both getters clamp it to 0, as
        // they do when no player exists.
        long cur = exoPlayer != null ? exoPlayer.getCurrentPosition() : 0;
        return 0 <= cur ? cur : 0;
    }

    @Override
    public long getTotalTime() {
        long total = exoPlayer != null ? exoPlayer.getDuration() : 0;
        return 0 <= total ? total : 0;
    }

    @Override
    public void init() {
        status = PLAYER_STATUS.PLAYER_IDLE;
    }

    public boolean isCanSeek() {
        if (exoPlayer != null) {
            // PREPARING is excluded, so a seek issued right after setMediaPath is stored instead
            // of applied.
            if (status == PLAYER_STATUS.PLAYER_PREPARED || status == PLAYER_STATUS.PLAYER_PLAYING
                    || status == PLAYER_STATUS.PLAYER_PAUSE || status == PLAYER_STATUS.PLAYER_PLAYBACK_END) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPause() {
        return status == PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public boolean isPlaying() {
        // Reading this also changes state: while buffering with play requested, status is promoted
        // to PLAYING.
        if (exoPlayer != null && exoPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
            if (exoPlayer.getPlayWhenReady()) {
                status = PLAYER_STATUS.PLAYER_PLAYING;
            }
        }
        return status == PLAYER_STATUS.PLAYER_PLAYING ? true : false;
    }

    @Override
    public void pause() {
        status = PLAYER_STATUS.PLAYER_PAUSE;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void play() {
        // Status and the playing event are set before the player is checked, so they are reported
        // even when the player has to be rebuilt.
        status = PLAYER_STATUS.PLAYER_PLAYING;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
        // With no player (after stop, an error or surface loss) or a finished one, the last path
        // is reloaded from scratch without the cache notice.
        if (exoPlayer != null && exoPlayer.getPlaybackState() != Player.STATE_ENDED) {
            exoPlayer.setPlayWhenReady(true);
        } else {
            setMediaPath(videoPath, 0, false);
        }
    }

    @Override
    public void refresh(String url, int type) {
        releasePlayer();
        setMediaPath(url, type);
    }

    @Override
    public void restart(Context context) {
        releasePlayer();
    }

    @Override
    public void seekTo(long _time) {
        if (isCanSeek()) {
            VLog.v("ExoMediaPlayerLib", "seekTo isCanSeek true:" + _time);
            exoPlayer.seekTo(_time);
        } else {
            // Held until the next buffering state, then applied once and reset
            // to -1. A stored 0 is never applied.
            seekTo = _time;
            VLog.v("ExoMediaPlayerLib", "current is not allowed seekTo:" + seekTo + " " + status);
        }
    }

    /**
     *  开启文件播放器，指定到时间点，并暂停于此
     */
    @Override
    public void seekToPause(String url, int type, long seekTimeMs) {
        VLog.v("ExoMediaPlayerLib", "seekToPause:url=" + url + ",playType=" + type + "," + "seekTime=" + seekTimeMs);
        // setMediaPath leaves status PREPARING, so seekTo only stores the time, and pause then
        // turns off play-when-ready before playback begins.
        setMediaPath(url, type);
        seekTo(seekTimeMs);
        pause();
    }

    @Override
    public void setLooping(boolean isLoop) {
        VLog.v("ExoMediaPlayerLib", "setLooping ："+isLoop);
        looping = isLoop;
        if(exoPlayer != null){
            // Only true is pushed to a live player; false takes effect on the next player built,
            // whose repeat mode is off by default.
            if(looping){
                exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            }
        }
    }

    @Override
    public int setMediaPath(String videoPath, int type) {
        return setMediaPath(videoPath,type,true);
    }

    @Override
    public int setMediaPath(String videoPath, int type,boolean showCache) {

        VLog.v("ExoMediaPlayerLib", "setMediaPath:" + videoPath + ",type:" + type);

        // mainHandler is set at construction and never reassigned here, so this check does not
        // trigger; the method returns 0 on both paths.
        if (mainHandler == null) {
            return 0;
        }

        setMediaPath2(videoPath, type,showCache);

        return 0;
    }

        public void setMediaPath2(String videoPath, int type,boolean showCache) {

            // The path is stored before teardown so play and the snapshot methods can reuse it.
            this.videoPath = videoPath;

            releasePlayer();

            if(mSurfaceView != null ){
                // The view is hidden and shown again before the new player is created.
                mSurfaceView.setVisibility(View.GONE);
                mSurfaceView.setVisibility(View.VISIBLE);
            }
            initPlayer();

            if (showCache) {
                notifyCacheValue(5);
            }

            // Reapplies the current speed and pitch values to the new player; a speed of 0 or less
            // leaves its default rate.
            setSpeedinessPlay(speed, pitch);

            MediaItem mediaItem = MediaItem.fromUri(videoPath);
            // Set the media item to be played.
            exoPlayer.setMediaItem(mediaItem);
            // Prepare the player.
            exoPlayer.prepare();
            // Status is set after prepare, so isCanSeek refuses seeks until the listener reports
            // READY with play requested.
            status = PLAYER_STATUS.PLAYER_PREPARING;
            EventHandler.getInstance().callback(276, null);

            if(mute){
                exoPlayer.setVolume(0);
            }
            if(looping){
                exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            }

            // Playback always starts automatically; a caller that wants it paused must call pause
            // afterwards, as seekToPause does.
            exoPlayer.setPlayWhenReady(true);
        }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
        if(exoPlayer != null){
            // Volume 0 mutes and 1 restores full volume.
            exoPlayer.setVolume(mute ? 0:1);
        }
    }

    @Override
    public void setOnCompleteListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener errCb) {
        errorListener = errCb;
    }

    @Override
    public void setPercent2Start(int cacheTime) {
        // Takes seconds and stores milliseconds: 3 becomes 3000.
        this.cacheTime = cacheTime * 1000;
        if(cacheTime > 0){
            isStartPlayWithBuffer = true;
        }
    }

    @Override
    public void setPlaybackShowCache(boolean show) {
        playbackShowCache = show;
    }

    @Override
    public void setSpeedinessPlay(float speed, float gigh) {
        super.setSpeedinessPlay(speed, gigh);
        // super is called first, so the values are stored even when no player exists yet.
        if(speed > 0 && exoPlayer != null){
            final PlaybackParameters playbackParameters = new PlaybackParameters(
                    speed, gigh
            );
                    exoPlayer.setPlaybackParameters(playbackParameters);
        }
    }

    @Override
    public boolean snapshot(String path) {
        // The frame at the current position is tried first; the one-second-ahead frame is used
        // only when the first attempt returns null.
        Bitmap b = getBitmapByHard();
        if (b == null) {
            b = getBitmapByRetriever();
        }
        if (b != null) {
            return VPlayerUtil.saveBitmapToFile(b, path);
        }

        return false;
    }

    @Override
    public void stop() {
        VLog.v("ExoMediaPlayerLib", "stop");
        // releasePlayer then overwrites this with PLAYER_END, so STOP is never what callers
        // observe.
        status = PLAYER_STATUS.PLAYER_STOP;
        releasePlayer();
    }

    Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayerError(PlaybackException error) {
            VLog.e("ExoMediaPlayerLib", "player err:"+error);
            // Release runs before ERR is set, because releasePlayer sets PLAYER_END and would
            // otherwise hide the error status.
            releasePlayer();
            status = PLAYER_STATUS.PLAYER_ERR;
            EventHandler.getInstance().callback(EventHandler.MediaPlayUnsupport, null);
            if(errorListener != null){
                errorListener.onError(null,0,0);
            }
        }
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            VLog.v("ExoMediaPlayerLib", "eventListener onPlayerStateChanged:" + playWhenReady + " " + playbackState);

            if (playbackState == ExoPlayer.STATE_BUFFERING) {
                // The seek is held back until buffering starts, played or paused, because seeking
                // earlier is refused by isCanSeek.
                if(seekTo > 0 && exoPlayer != null){
                    VLog.v("ExoMediaPlayerLib", "seekTo StateChanged:"+seekTo);
                    exoPlayer.seekTo(seekTo);
                    seekTo = -1;
                }
            }
            // Cache notices during playback are sent only when setPlaybackShowCache(true) was
            // called.
            if (playbackState == ExoPlayer.STATE_BUFFERING && playWhenReady) {
                if (playbackShowCache) {
                    notifyCacheValue(5);
                }
            }

            // READY without play requested (after pause) leaves status unchanged.
            if (playbackState == ExoPlayer.STATE_READY && playWhenReady) {
                status = PLAYER_STATUS.PLAYER_PLAYING;
                if (playbackShowCache) {
                    EventHandler.getInstance().callback(515, null);
                }
                EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
            } else if (playbackState == ExoPlayer.STATE_ENDED) {
                // stop() then releases the player and leaves status PLAYER_END, while videoPath
                // stays set, so a later play() reloads the same file from the start.
                status = PLAYER_STATUS.PLAYER_PLAYBACK_END;
                stop();
                Bundle bundle = new Bundle();
                // Only the file name, not the full path, is passed to the end-reached event.
                String currentPlayUrl = FileUtils.getFileName(videoPath);
                bundle.putString("url", currentPlayUrl);
                VLog.v("ExoMediaPlayerLib", "the url is end ,switch next,cur is:" + (currentPlayUrl));
                EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, bundle);
                if(completionListener != null){
                    completionListener.onCompletion(null);
                }
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            VLog.i("ExoMediaPlayerLib", "onRenderedFirstFrame media video out.......");
            EventHandler.getInstance().callback(274, null);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            VLog.v("ExoMediaPlayerLib", "onSurfaceSizeChanged width:"+width+" height:"+height);
            // Both this and onVideoSizeChanged write the same four fields, so whichever runs last
            // decides the reported size.
            videoWidth = videoVisibleWidth = width;
            videoHeight = videoVisibleHeight = height;
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            if(videoSize != null){
                VLog.v("ExoMediaPlayerLib", "onVideoSizeChanged width:"+videoSize.width+" height:"+videoSize.height);
                videoWidth = videoVisibleWidth = videoSize.width;
                videoHeight = videoVisibleHeight = videoSize.height;
            }
        }

    };

    private void releasePlayer() {
        VLog.v("ExoMediaPlayerLib", "release");
        // Status becomes PLAYER_END on every call, even when nothing was allocated.
        status = PLAYER_STATUS.PLAYER_END;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback2);
            surfaceHolder = null;
        }
        if (exoPlayer != null) {
            // The listener is removed before release so no late state change can act on a player
            // that is being freed.
            exoPlayer.removeListener(playerListener);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * The value is passed under the "cache_value" key; every caller in this class passes 5.
     */
    private void notifyCacheValue(int percent) {
        Bundle bundle = new Bundle();
        bundle.putInt("cache_value", percent);
        EventHandler.getInstance().callback(259, bundle);
    }
}
