/*
 * Combines a live-stream player (rtspPlayer) and a recorded-file playback player (ijkPlayer)
 * behind one player interface, and sends most calls to one of them according to curIsLive. Layout
 * and port settings go to both players, so either one is ready when it becomes active.
 * setMediaPath either starts the media on the calling thread or, when the mode or live path
 * changes, queues a SetMediaTask that flips curIsLive, re-inits and then calls startMedia on a
 * pool thread. Playback paths are made absolute against devIp and can be rewritten to a local
 * HttpMediaProxy. A playback error triggers a soft-decode rebuild and reload, and completion
 * raises event 4098.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.bririrex.app.sdk.player.proxy.HttpMediaFileCacheMgr;
import com.bririrex.app.sdk.player.proxy.HttpMediaProxy;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.VasyncTaskUtil;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer;

import java.util.List;

import org.videolan.libvlc.EventHandler;

public class RtspAndIjkPlayerLib extends AbsMediaPlayerLib implements IDecoderListener, PlayerSpecialOprateInterface {
    static final String TAG = "RtspAndIjkPlayerLib";
    RtspIjkPlayerLib rtspPlayer;
    private String devIp = "";
    private List<? extends VPlayerFile> devVideoFiles;
    private String livePath = "";
    /**
     * When true, startMedia rewrites playback URLs to the local proxy, and path changes clear the
     * HttpMediaFileCacheMgr cache.
     */
    public boolean isEnableProxy = false;
    /**
     * Selects which inner player receives calls. It starts true, so init or play before any mode
     * switch goes to rtspPlayer, and only SetMediaTask.onPostExecute changes it.
     */
    public boolean curIsLive = true;
    private HttpMediaProxy proxy;
    /**
     * Playback paths that already start with this prefix are not rewritten to the proxy a second
     * time.
     */
    public String playbackProxyHead = "http://127.0.0.1";
    public String playbackHead = "http";
    /**
     * Last absolute playback URL; singleFilePlayEnd reports its file name and retryInSoftDecode
     * reloads it.
     */
    private String playbackPath = "";
    AbsMediaPlayerLib ijkPlayer;
    /**
     * Increased by every setMediaPath call; each SetMediaTask keeps the value it was created with
     * and gives up when a newer request has bumped it.
     */
    int requestSeq = 0;

    public RtspAndIjkPlayerLib(SurfaceView holder, Context context) {
        super(holder, context);
        this.rtspPlayer = new RtspIjkPlayerLib(holder, context);
        this.ijkPlayer = new IjkMediaPlayerLib(holder, context);
        // The playback flag is set once here for the initial instance; switchSoftDecode sets it
        // again on each replacement instance.
        this.ijkPlayer.setPlayBack(true);
        if (this.ijkPlayer instanceof IjkMediaPlayerLib) {
            IjkMediaPlayerLib tmp = (IjkMediaPlayerLib) this.ijkPlayer;
            tmp.setOnCompleteListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer player) {
                    VLog.v(RtspAndIjkPlayerLib.TAG, "player --onCompletioned--");
                    // End of a recorded file is reported through singleFilePlayEnd instead of
                    // being handled here.
                    RtspAndIjkPlayerLib.this.singleFilePlayEnd();
                }
            });
            tmp.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer player, int what, int extra) {
                    VLog.e(RtspAndIjkPlayerLib.TAG, "player err:" + what + ",extra:" + extra);
                    // Any playback error leads to a soft-decode rebuild and reload; returning true
                    // marks the error as handled by this listener.
                    RtspAndIjkPlayerLib.this.retryInSoftDecode();
                    return true;
                }
            });
        } else {
            this.ijkPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    RtspAndIjkPlayerLib.this.singleFilePlayEnd();
                }
            });
            this.ijkPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
        }
        // isEnableProxy is still false here unless the field initializer changes. Setting it to
        // true later leaves proxy null until startMedia creates it.
        if (this.isEnableProxy) {
            this.proxy = new HttpMediaProxy();
            this.proxy.init();
            this.proxy.start();
        }
    }

    /**
     * Decoder statistics and mode come from ijkPlayer whatever curIsLive says; 0 is returned when
     * it is not an IjkMediaPlayerLib.
     */
    @Override
    public int getDecodeRType() {
        if (this.ijkPlayer != null && (this.ijkPlayer instanceof IjkMediaPlayerLib)) {
            return ((IjkMediaPlayerLib) this.ijkPlayer).getDecodeRType();
        }
        return 0;
    }

    @Override
    public float getVideoDecodeFramesPerSecond() {
        if (this.ijkPlayer != null && (this.ijkPlayer instanceof IjkMediaPlayerLib)) {
            return ((IjkMediaPlayerLib) this.ijkPlayer).getVideoDecodeFramesPerSecond();
        }
        return 0.0f;
    }

    @Override
    public float getVideoOutputFramesPerSecond() {
        if (this.ijkPlayer != null && (this.ijkPlayer instanceof IjkMediaPlayerLib)) {
            return ((IjkMediaPlayerLib) this.ijkPlayer).getVideoOutputFramesPerSecond();
        }
        return 0.0f;
    }

    @Override
    public void setHwDecodeMode(boolean isHwDecode) {
        if (this.ijkPlayer != null && (this.ijkPlayer instanceof IjkMediaPlayerLib)) {
            ((IjkMediaPlayerLib) this.ijkPlayer).setHwDecodeMode(isHwDecode);
        }
    }

    @Override
    public void setDevVideoFiles(List<? extends VPlayerFile> devVideoFiles) {
        this.devVideoFiles = devVideoFiles;
    }

    @Override
    public void setCurDevIp(String ip) {
        this.devIp = ip;
    }

    /**
     * Stored on this object and pushed to both players, so a later mode switch keeps the same
     * port.
     */
    @Override
    public void setAvDataPort(int avDataPort) {
        this.avDataPort = avDataPort;
        if (this.rtspPlayer != null) {
            this.rtspPlayer.setAvDataPort(avDataPort);
        }
        if (this.ijkPlayer != null) {
            this.ijkPlayer.setAvDataPort(avDataPort);
        }
    }

    /**
     * Decoder callbacks matter only to the live player; in playback mode they are dropped.
     */
    @Override
    public void onDecodeFristFrame(CacheBitmap cb) {
        if (this.curIsLive) {
            this.rtspPlayer.onDecodeFristFrame(cb);
        }
    }

    @Override
    public void formatChanged(VMediaVideoFormater fmt) {
        if (this.curIsLive) {
            this.rtspPlayer.updateZoomMode();
        }
    }

    @Override
    public void decodeEnd(int errNo) {
        if (this.curIsLive) {
            this.rtspPlayer.decodeEnd(errNo);
        }
    }

    @Override
    public void init() {
        if (this.curIsLive) {
            this.rtspPlayer.init();
        } else {
            this.ijkPlayer.init();
        }
    }

    /**
     * Layout values go to the base class and to both players, so the player activated by a later
     * switch already has the current geometry.
     */
    @Override
    public void setSurfaceParentWidth(int mParentWidth) {
        super.setSurfaceParentWidth(mParentWidth);
        if (this.rtspPlayer != null) {
            this.rtspPlayer.setSurfaceParentWidth(mParentWidth);
        }
        if (this.ijkPlayer != null) {
            this.ijkPlayer.setSurfaceParentWidth(mParentWidth);
        }
    }

    @Override
    public void setSurfaceParentHeight(int mParentHeight) {
        super.setSurfaceParentHeight(mParentHeight);
        if (this.rtspPlayer != null) {
            this.rtspPlayer.setSurfaceParentHeight(mParentHeight);
        }
        if (this.ijkPlayer != null) {
            this.ijkPlayer.setSurfaceParentHeight(mParentHeight);
        }
    }

    @Override
    public void setCurAspectRatio(int curAspectRatio) {
        super.setCurAspectRatio(curAspectRatio);
        if (this.rtspPlayer != null) {
            this.rtspPlayer.setCurAspectRatio(curAspectRatio);
        }
        if (this.ijkPlayer != null) {
            this.ijkPlayer.setCurAspectRatio(curAspectRatio);
        }
    }

    @Override
    public void setShowSurfaceViewBottom(boolean isShowSurfaceViewBottom) {
        super.setShowSurfaceViewBottom(isShowSurfaceViewBottom);
        if (this.rtspPlayer != null) {
            this.rtspPlayer.setShowSurfaceViewBottom(isShowSurfaceViewBottom);
        }
        if (this.ijkPlayer != null) {
            this.ijkPlayer.setShowSurfaceViewBottom(isShowSurfaceViewBottom);
        }
    }

    @Override
    public void play() {
        VLog.v(TAG, "lib play");
        if (!this.curIsLive) {
            this.ijkPlayer.play();
        } else {
            this.rtspPlayer.play();
        }
        // The status is set here after forwarding, without checking what the inner player did.
        this.status = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public void pause() {
        VLog.v(TAG, "lib pause");
        if (!this.curIsLive) {
            this.ijkPlayer.pause();
        } else {
            this.rtspPlayer.pause();
        }
        this.status = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void stop() {
        if (this.curIsLive) {
            this.rtspPlayer.stop();
        } else {
            this.ijkPlayer.stop();
        }
        this.status = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_STOP;
    }

    /**
     * Tears down both players whatever the mode; nulling proxy makes startMedia build a fresh one
     * if playback is started again.
     */
    @Override
    public void destory() {
        this.rtspPlayer.destory();
        this.ijkPlayer.destory();
        if (this.proxy != null) {
            this.proxy.stop();
            this.proxy = null;
        }
        this.status = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END;
    }

    @Override
    public void restart(Context context) {
        if (this.curIsLive) {
            this.rtspPlayer.restart(context);
        } else {
            this.ijkPlayer.restart(context);
        }
    }

    @Override
    public void refresh(String path, int playType) {
        if (this.curIsLive) {
            this.rtspPlayer.refresh(path, playType);
        } else {
            this.ijkPlayer.refresh(path, playType);
        }
    }

    @Override
    public void updateSurfaceView(SurfaceView surfaceView) {
        super.updateSurfaceView(surfaceView);
        if (this.rtspPlayer != null) {
            this.rtspPlayer.updateSurfaceView(surfaceView);
        }
        if (this.ijkPlayer != null) {
            this.ijkPlayer.updateSurfaceView(surfaceView);
        }
    }

    @Override
    public boolean snapshot(String path) {
        if (this.curIsLive) {
            return this.rtspPlayer.snapshot(path);
        }
        return this.ijkPlayer.snapshot(path);
    }

    @Override
    public boolean isPlaying() {
        if (this.curIsLive) {
            return this.rtspPlayer.isPlaying();
        }
        return this.ijkPlayer.isPlaying();
    }

    @Override
    public boolean isPause() {
        if (this.curIsLive) {
            return this.rtspPlayer.isPause();
        }
        return this.ijkPlayer.isPause();
    }

    @Override
    public long getCurTime() {
        if (this.curIsLive) {
            return this.rtspPlayer.getCurTime();
        }
        return this.ijkPlayer.getCurTime();
    }

    @Override
    public long getTotalTime() {
        return 0L;
    }

    @Override
    public void seekTo(long progress) {
        if (!this.curIsLive) {
            this.ijkPlayer.seekTo(progress);
        } else {
            this.ijkPlayer.seekTo(progress);
        }
    }

    @Override
    public int setMediaPath(String path, int playType) {
        return setMediaPath(path, playType, true);
    }

    /**
     * Synchronized, so overlapping calls run one after another and requestSeq increases in call
     * order. Always returns 0.
     */
    @Override
    public synchronized int setMediaPath(String path, int playType, boolean auto_play) {
        // Each request gets a sequence number so that stale async switches are dropped
        this.requestSeq++;
        VLog.v(TAG, "set media:" + path + ",is live:" + this.curIsLive + ",playType:" + playType);
        // playType 0 means live; any other value, such as the 1 used by retryInSoftDecode, means
        // playback.
        final boolean curIsLiveTmp = playType == 0;
        // Example: while live, a request with playType 1 gives curIsLiveTmp false, which differs
        // from curIsLive, so the switch goes to the async task. A same-mode request with a
        // recorded livePath that is not the same path also takes this branch.
        if (this.curIsLive != curIsLiveTmp || (!TextUtils.isEmpty(this.livePath.trim()) && this.livePath != path)) {
            VasyncTaskUtil.asyncTaskExec(new SetMediaTask(this, this.requestSeq, curIsLiveTmp, path, playType, auto_play));
        } else {
            if (!this.curIsLive) {
                if (this.isEnableProxy) {
                    // The cache manager receives the current device file list before its cache is
                    // cleared.
                    HttpMediaFileCacheMgr.getInstance().setDevVideoFiles(this.devVideoFiles);
                    HttpMediaFileCacheMgr.getInstance().clearCache();
                }
                // The old playback session is torn down and given 100 ms before the new path
                // starts.
                this.ijkPlayer.destory();
                VThreadUtil.sleep(100L);
            }
            // This sleep runs on the caller's thread while holding this object's monitor, so other
            // setMediaPath calls wait about 3 s (3.1 s in playback mode).
            VThreadUtil.sleep(3000L);
            startMedia(path, playType, Boolean.valueOf(auto_play));
        }
        return 0;
    }

    /**
     * The video size getters read the size fields of whichever player is active.
     */
    @Override
    public int getVideoWidth() {
        if (this.curIsLive) {
            return this.rtspPlayer.videoWidth;
        }
        return this.ijkPlayer.videoWidth;
    }

    @Override
    public int getVideoHeight() {
        if (this.curIsLive) {
            return this.rtspPlayer.videoHeight;
        }
        return this.ijkPlayer.videoHeight;
    }

    @Override
    public int getVideoVisibleWidth() {
        if (this.curIsLive) {
            return this.rtspPlayer.videoVisibleWidth;
        }
        return this.ijkPlayer.videoVisibleWidth;
    }

    @Override
    public int getVideoVisibleHeight() {
        if (this.curIsLive) {
            return this.rtspPlayer.videoVisibleHeight;
        }
        return this.ijkPlayer.videoVisibleHeight;
    }

    @Override
    public AbsMediaPlayerLib.PLAYER_STATUS getStatus() {
        if (this.curIsLive) {
            return this.rtspPlayer.getStatus();
        }
        return this.ijkPlayer.getStatus();
    }

    /**
     * Posts event 4098 with a "url" entry holding FileUtils.getFileName of the current playback
     * URL.
     */
    @Override
    public void singleFilePlayEnd() {
        Bundle bundle = new Bundle();
        String url = FileUtils.getFileName(this.playbackPath);
        bundle.putString("url", url);
        VLog.v(TAG, "the url is end ,switch next,cur is:" + url);
        EventHandler.getInstance().callback(4098, bundle);
    }

    /**
     * The flag set here is static on VPlayerConfig, so later playback also uses soft decoding. The
     * reload passes through setMediaPath, so the usual sync or async choice applies, with
     * auto-play off.
     */
    private void retryInSoftDecode() {
        VPlayerConfig.isPlaybackSoftDecode = true;
        boolean isSoftDecode = VPlayerConfig.isPlaybackSoftDecode;
        switchSoftDecode(isSoftDecode);
        try {
            setMediaPath(this.playbackPath, 1, false);
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
        }
    }

    private void switchSoftDecode(boolean isSoftDecode) {
        VLog.v(TAG, "playback switch to softdecode?" + isSoftDecode);
        // The decoder mode can only change by building a new player instance. The new instance
        // gets the completion listener and playback flag; with no error listener of its own, a
        // further error raises 4097 instead of another retry.
        this.ijkPlayer.destory();
        IjkMediaPlayerLib tmp = new IjkMediaPlayerLib(this.mSurfaceView, this.context);
        tmp.setPlayBack(true);
        tmp.setOnCompleteListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer player) {
                VLog.v(RtspAndIjkPlayerLib.TAG, "player --onCompletioned--");
                RtspAndIjkPlayerLib.this.singleFilePlayEnd();
            }
        });
        this.ijkPlayer = tmp;
        // The surface is hidden (8 is View.GONE) while the new instance inits, then shown again (0
        // is View.VISIBLE), matching SetMediaTask.onPostExecute.
        this.mSurfaceView.setVisibility(8);
        init();
        this.mSurfaceView.setVisibility(0);
    }

    /**
     * Package-private so that SetMediaRunnable can call it after a mode switch. It reads
     * curIsLive, so it must run after that flag is updated.
     */
    final void startMedia(String path, int playType, Boolean auto_play) {
        if (this.curIsLive) {
            // livePath is stored so that setMediaPath can later tell whether a different live path
            // was requested.
            this.livePath = path;
            this.rtspPlayer.setMediaPath(path, playType);
            return;
        }
        this.playbackPath = path;
        String playPath = path;
        if (!playPath.startsWith(this.playbackHead)) {
            playPath = "http://" + this.devIp + "/" + playPath;
            // playbackPath keeps the device URL, not the proxy URL, so the completion event and
            // error retry use the device address.
            this.playbackPath = playPath;
        }
        // Route playback through the local proxy when enabled
        if (this.isEnableProxy && !playPath.startsWith(this.playbackProxyHead)) {
            String path2 = FileUtils.getFileName(playPath);
            StringBuilder sb = new StringBuilder();
            sb.append("---");
            sb.append(path2);
            // The proxy is created lazily, and it is told the current device IP on every call
            // because devIp can change between requests.
            if (this.proxy == null) {
                this.proxy = new HttpMediaProxy();
                this.proxy.init();
                this.proxy.start();
            }
            this.proxy.setCurrentDevIpAdress(this.devIp);
            playPath = String.format("http://127.0.0.1:%s/%s", Integer.valueOf(this.proxy.getServerPort()), sb.toString());
        }
        // The final URL, direct or through the proxy, goes to ijkPlayer with the caller's
        // auto-play choice.
        this.ijkPlayer.setMediaPath(playPath, playType, auto_play.booleanValue());
    }
}
