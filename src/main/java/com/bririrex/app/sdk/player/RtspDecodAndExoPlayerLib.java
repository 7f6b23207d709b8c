/*
 * Acts as one player facade over two players: an RTSP live player and a playback player that
 * starts as an Exo-based player and is swapped for an Ijk-based one when playback reports an
 * error. Nearly every call is routed by the curIsLive flag, while layout, port and surface
 * settings are pushed to both players. setMediaPath is the entry point for changing source: it
 * either starts at once or runs a staged VTask that destroys the current player, flips curIsLive,
 * re-initialises and starts the new source. Each stage of that task is skipped when a newer
 * request has bumped mediaRequestId. Playback paths are made absolute against curDevIp and, when
 * the proxy is enabled, rewritten to a local HTTP proxy URL.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.bririrex.app.sdk.player.proxy.HttpMediaFileCacheMgr;
import com.bririrex.app.sdk.player.proxy.HttpMediaProxy;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.async.VTask;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer;

import java.util.List;

import org.videolan.libvlc.EventHandler;

public class RtspDecodAndExoPlayerLib extends AbsMediaPlayerLib implements IDecoderListener, PlayerSpecialOprateInterface {
    /**
     * Receives the decoder callbacks (decodeEnd, formatChanged, onDecodeFristFrame), but only
     * while curIsLive is true; in playback mode they are dropped.
     */
    private RtspDirectMediaPlayer livePlayer;
    /**
     * True routes calls to livePlayer, false to playbackPlayer; within this class it is only
     * reassigned in the doPost stage of setMediaPath.
     */
    public boolean curIsLive = true;
    /**
     * This field is read in the constructor before any caller can set it. If it is set true later,
     * startPlayback creates mediaProxy when it first builds a proxy URL.
     */
    public boolean isEnableProxy = false; // 是否开启代理
    /**
     * Playback paths that already start with this prefix are handed to the player unchanged
     * instead of being wrapped in a proxy URL again.
     */
    public String playbackProxyHead = "http://127.0.0.1";
    public String playbackHead = "http";
    /**
     * Holds the device URL after prefixing but before any proxy rewrite; fallbackToSoftDecode
     * reloads it and singleFilePlayEnd reports its file name.
     */
    private String playbackPath = "";
    /**
     * Set when live playback starts and not cleared anywhere in this class, so once it is
     * non-empty every setMediaPath call takes the asynchronous branch.
     */
    private String livePath = "";
    /**
     * Replaced by switchPlaybackDecode, so Ijk-only getters and setters check its runtime type
     * first.
     */
    private AbsMediaPlayerLib playbackPlayer;
    private HttpMediaProxy mediaProxy;
    private String curDevIp = "";
    /**
     * Incremented on every setMediaPath call; each async stage compares its captured id with it so
     * only the newest request runs.
     */
    private int mediaRequestId = 0;
    private List<? extends VPlayerFile> devVideoFiles;

    public RtspDecodAndExoPlayerLib(SurfaceView sfv, Context context) {
        super(sfv, context);
        livePlayer = new RtspDirectMediaPlayer(sfv, context);
        playbackPlayer = new ExoMediaPlayerLib(sfv, context);
        // Completion is turned into a "file ended" event, and any playback error triggers the
        // switch to soft decoding and a reload of the same file.
        playbackPlayer.setPlayBack(true);
        playbackPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                singleFilePlayEnd();
            }
        });
        playbackPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fallbackToSoftDecode();
                return false;
            }
        });
        if (isEnableProxy) {
            mediaProxy = new HttpMediaProxy();
            mediaProxy.init();
            mediaProxy.start();
        }
    }

    /**
     * Sets the shared config flag, replaces the playback player with an Ijk one, then reloads the
     * current file through the normal setMediaPath flow.
     */
    private void fallbackToSoftDecode() {
        VPlayerConfig.isPlaybackSoftDecode = true;
        switchPlaybackDecode(true);
        try {
            // Mode 1 is non-zero, so the target is playback; playbackPath already starts with
            // "http", so startPlayback will not prefix it again.
            setMediaPath(playbackPath, 1, false);
        } catch (UnsupportPlayerException e1) {
            VLog.e("RtspDecodAndExoPlayerLib", e1);
        }
    }

    @Override
    public void decodeEnd(int ptsPreview) {
        if (curIsLive)
            livePlayer.decodeEnd(ptsPreview);
    }

    @Override
    public void destory() {
        // Both players are destroyed whatever the current mode, and the proxy, if one was started,
        // is stopped and dropped.
        livePlayer.destory();
        playbackPlayer.destory();
        if (mediaProxy != null) {
            mediaProxy.stop();
            mediaProxy = null;
        }
        status = PLAYER_STATUS.PLAYER_END;
    }

    @Override
    public void formatChanged(VMediaVideoFormater format) {
        if (curIsLive)
            livePlayer.formatChanged(format);
    }

    @Override
    public long getCurTime() {
        if (curIsLive)
            return livePlayer.getCurTime();
        return playbackPlayer.getCurTime();
    }

    @Override
    public int getDecodeRType() {
        // These statistics exist only on the Ijk player, so before any fallback (Exo in use) the
        // result is 0.
        if (playbackPlayer != null && playbackPlayer instanceof IjkMediaPlayerLib){
            return ((IjkMediaPlayerLib)playbackPlayer).getDecodeRType();
        }
        return 0;
    }

    public RtspDirectMediaPlayer getLivePlayer() {
        return livePlayer;
    }

    @Override
    public int getPercent2Start() {
        if (playbackPlayer != null)
            return playbackPlayer.getPercent2Start();
        return 0;
    }

    @Override
    public long getTotalTime() {
        // Reports 0 in both modes; neither child's total time is consulted.
        return 0;
    }

    @Override
    public PLAYER_STATUS getStatus() {
        if (curIsLive)
            return livePlayer.getStatus();
        return playbackPlayer.getStatus();
    }

    @Override
    public float getVideoDecodeFramesPerSecond() {
        if (playbackPlayer != null && playbackPlayer instanceof IjkMediaPlayerLib){
            return ((IjkMediaPlayerLib)playbackPlayer).getVideoDecodeFramesPerSecond();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        // Reads the child's size field directly rather than through a getter.
        if (curIsLive)
            return livePlayer.videoHeight;
        return playbackPlayer.videoHeight;
    }

    @Override
    public float getVideoOutputFramesPerSecond() {
        if (playbackPlayer != null && playbackPlayer instanceof IjkMediaPlayerLib){
            return ((IjkMediaPlayerLib)playbackPlayer).getVideoOutputFramesPerSecond();
        }
        return 0;
    }

    @Override
    public int getVideoVisibleHeight() {
        if (curIsLive)
            return livePlayer.videoVisibleHeight;
        return playbackPlayer.videoVisibleHeight;
    }

    @Override
    public int getVideoVisibleWidth() {
        if (curIsLive)
            return livePlayer.videoVisibleWidth;
        return playbackPlayer.videoVisibleWidth;
    }

    @Override
    public int getVideoWidth() {
        if (curIsLive)
            return livePlayer.videoWidth;
        return playbackPlayer.videoWidth;
    }

    @Override
    public void init() {
        if (curIsLive) {
            livePlayer.init();
            // The RGB conversion type is pushed only to the live player, after its init.
            livePlayer.setStreamrgbToType(streamRgbToType);
        } else {
            playbackPlayer.init();
        }
    }

    @Override
    public boolean isPause() {
        if (curIsLive)
            return livePlayer.isPause();
        return playbackPlayer.isPause();
    }

    @Override
    public boolean isPlaying() {
        if (curIsLive)
            return livePlayer.isPlaying();
        return playbackPlayer.isPlaying();
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap btp) {
        if (curIsLive)
            livePlayer.onDecodeFristFrame(btp);
    }

    @Override
    public void pause() {
        VLog.v("RtspDecodAndExoPlayerLib", "lib pause");
        if (!curIsLive)
            playbackPlayer.pause();
        else
            livePlayer.pause();
        // The facade's own status field is set here, but getStatus reports the active child's
        // status instead.
        status = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void play() {
        VLog.v("RtspDecodAndExoPlayerLib", "lib play");
        if (!curIsLive)
            playbackPlayer.play();
        else
            livePlayer.play();
        status = PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public void refresh(String param, int videoType) {
        if (curIsLive)
            livePlayer.refresh(param, videoType);
        else
            playbackPlayer.refresh(param, videoType);
    }

    @Override
    public void restart(Context context) {
        if (curIsLive)
            livePlayer.restart(context);
        else
            playbackPlayer.restart(context);
    }

    @Override
    public void seekTo(long progress) {
        // Both branches seek the playback player; the live player never receives seeks.
        if (!curIsLive) {
            playbackPlayer.seekTo(progress);
        } else {
            playbackPlayer.seekTo(progress);
        }
    }

    @Override
    public void setAvDataPort(int avDataPort) {
        // Stored on the facade too, so a later replacement player does not depend on the old ones
        // for the value.
        this.avDataPort = avDataPort;
        if (livePlayer != null) {
            livePlayer.setAvDataPort(avDataPort);
        }
        if (playbackPlayer != null) {
            playbackPlayer.setAvDataPort(avDataPort);
        }
    }

    @Override
    public void setBufferDuration(int bufferDuration) {
        if (playbackPlayer != null)
            playbackPlayer.setBufferDuration(bufferDuration);
    }

    @Override
    public void setCurAspectRatio(int curAspectRatio) {
        // Kept in the superclass field because switchPlaybackDecode copies curAspectRatio onto the
        // new Ijk player.
        super.setCurAspectRatio(curAspectRatio);
        if (livePlayer != null)
            livePlayer.setCurAspectRatio(curAspectRatio);
        if (playbackPlayer != null)
            playbackPlayer.setCurAspectRatio(curAspectRatio);
    }

    @Override
    public void setCurDevIp(String devIp) {
        curDevIp = devIp;
    }

    @Override
    public void setDevVideoFiles(List<? extends VPlayerFile> devVideoFiles) {
        this.devVideoFiles = devVideoFiles;
    }

    @Override
    public void setHwDecodeMode(boolean isHwDecode) {
        if (playbackPlayer != null && playbackPlayer instanceof IjkMediaPlayerLib){
            ((IjkMediaPlayerLib)playbackPlayer).setHwDecodeMode(isHwDecode);
        }
    }

    @Override
    public synchronized int setMediaPath(final String path, final int curIsLive, final boolean top) {
        // Captured in the final local so the anonymous task stages can detect that a later call
        // superseded them.
        final int requestId = ++mediaRequestId;
        // Mode 0 means live; any other value means playback (fallbackToSoftDecode passes 1).
        final boolean toStatusIsLive = (curIsLive == 0);
        VLog.v("RtspDecodAndExoPlayerLib", "set media:" + path + ",is live:" + this.curIsLive + ",toStatusIsLive：" + toStatusIsLive + ",playType:" + curIsLive);
        // Synchronous path: mode is unchanged and no live path has been set yet; in live mode
        // startPlayback then refuses if the live player is not destroyed.
        if (this.curIsLive == toStatusIsLive && TextUtils.isEmpty(livePath)) {
            if (!this.curIsLive) {
                if (isEnableProxy) {
                    HttpMediaFileCacheMgr.getInstance().setDevVideoFiles(devVideoFiles);
                    // The cache manager gets the latest file list before its cache is cleared for
                    // the new file.
                    HttpMediaFileCacheMgr.getInstance().clearCache();
                }
                playbackPlayer.destory();
                // Gives the destroyed player 100 ms before reuse; this blocks the calling thread
                // while holding the method's lock.
                VThreadUtil.sleep(100L);
            }
            startPlayback(path, curIsLive, top);
        } else {
            // Mode switch or live already started: teardown, surface-callback removal and restart
            // are split across the task's prepare, background and post stages.
            new VTask<Void, Void>() {

                @Override
                protected void onPrepare() {
                    super.onPrepare();
                    if (requestId != mediaRequestId) {
                        return;
                    }
                    if (RtspDecodAndExoPlayerLib.this.curIsLive) {
                        // Tears down whichever player is active before curIsLive changes, so
                        // routing still points at it.
                        livePlayer.destory();
                    } else {
                        if (isEnableProxy) {
                            // 当开启代理时，在每次切录的时候进行清楚代理缓存
                            HttpMediaFileCacheMgr.getInstance().clearCache();
                        }
                        playbackPlayer.destory();
                    }
                }

                @Override
                protected Void doBackground(Void param) {
                    if (requestId != mediaRequestId) {
                        return null;
                    }
                    // Detaches both players' surface callbacks so neither reacts to surface events
                    // while the switch is in progress.
                    if (livePlayer.mSurfaceView != null && livePlayer.mSurfaceView.getHolder() != null) {
                        livePlayer.mSurfaceView.getHolder().removeCallback(livePlayer.surfaceCallback);
                    }
                    if (playbackPlayer.mSurfaceView != null && playbackPlayer.mSurfaceView.getHolder() != null) {
                        playbackPlayer.mSurfaceView.getHolder().removeCallback(playbackPlayer.surfaceCallback);
                    }
                    return null;
                }

                @Override
                protected void doPost(Void param) {
                    if (requestId != mediaRequestId) {
                        return;
                    }
                    if (!RtspDecodAndExoPlayerLib.this.curIsLive) {
                        // Playback is destroyed a second time here, still before the mode flips.
                        playbackPlayer.destory();
                    }
                    // From here on every routed call goes to the player of the requested mode.
                    RtspDecodAndExoPlayerLib.this.curIsLive = toStatusIsLive;
                    // The surface is hidden while init() sets up the newly active player and shown
                    // again afterwards.
                    if (mSurfaceView != null)
                        mSurfaceView.setVisibility(View.GONE);
                    init();
                    if (mSurfaceView != null)
                        mSurfaceView.setVisibility(View.VISIBLE);
                    try {
                        startPlayback(path, curIsLive, top);
                    } catch (UnsupportPlayerException e) {
                        VLog.e("RtspDecodAndExoPlayerLib", e);
                    }
                }
            }.start();
        }
        // Returns 0 even when work is still pending in the task, so callers cannot read the
        // outcome from it.
        return 0;
    }

    @Override
    public int setMediaPath(String path, int curIsLive) {
        // The two-argument form always passes top as true.
        return setMediaPath(path, curIsLive, true);
    }

    @Override
    public void setPercent2Start(int percent2Start) {
        if (playbackPlayer != null)
            playbackPlayer.setPercent2Start(percent2Start);
    }

    @Override
    public void setPreViewFrameRate(int preFrameRate) {
        if (livePlayer != null)
            livePlayer.setPreViewFrameRate(preFrameRate);
    }

    @Override
    public void setPreviewCodeStreamExToCallBack(boolean callBack) {
        if (livePlayer != null)
            livePlayer.setPreviewCodeStreamExToCallBack(callBack);
    }

    @Override
    public void setRtspTransport(int rtspTransport) {
        if (livePlayer != null)
            livePlayer.setRtspTransport(rtspTransport);
    }

    @Override
    public void setShowSurfaceViewBottom(boolean showSurfaceViewBottom) {
        super.setShowSurfaceViewBottom(showSurfaceViewBottom);
        if (livePlayer != null)
            livePlayer.setShowSurfaceViewBottom(showSurfaceViewBottom);
        if (playbackPlayer != null)
            playbackPlayer.setShowSurfaceViewBottom(showSurfaceViewBottom);
    }

    @Override
    public void setSpeedinessPlay(float frameRate, float withOutRate) {
        if (playbackPlayer != null)
            playbackPlayer.setSpeedinessPlay(frameRate, withOutRate);
    }

    @Override
    public void setSurfaceParentHeight(int surfaceParentHeight) {
        super.setSurfaceParentHeight(surfaceParentHeight);
        if (livePlayer != null)
            livePlayer.setSurfaceParentHeight(surfaceParentHeight);
        if (playbackPlayer != null)
            playbackPlayer.setSurfaceParentHeight(surfaceParentHeight);
    }

    @Override
    public void setSurfaceParentWidth(int surfaceParentWidth) {
        super.setSurfaceParentWidth(surfaceParentWidth);
        if (livePlayer != null)
            livePlayer.setSurfaceParentWidth(surfaceParentWidth);
        if (playbackPlayer != null)
            playbackPlayer.setSurfaceParentWidth(surfaceParentWidth);
    }

    @Override
    public void singleFilePlayEnd() {
        Bundle bundle = new Bundle();
        // Reports only the file name of the current playback URL, not the full URL.
        String url = FileUtils.getFileName(playbackPath);
        bundle.putString("url", url);
        VLog.v("RtspDecodAndExoPlayerLib", "the url is end ,switch next,cur is:" + url);
        // Broadcasts event code 4098 with the bundle; listeners of EventHandler decide what to
        // play next.
        EventHandler.getInstance().callback(4098, bundle);
    }

    @Override
    public boolean snapshot(String pathName) {
        if (curIsLive)
            return livePlayer.snapshot(pathName);
        return playbackPlayer.snapshot(pathName);
    }

    @Override
    public void stop() {
        if (curIsLive)
            livePlayer.stop();
        else
            playbackPlayer.stop();
        status = PLAYER_STATUS.PLAYER_STOP;
    }

    @Override
    public void updateSurfaceView(SurfaceView sfv) {
        super.updateSurfaceView(sfv);
        if (livePlayer != null)
            livePlayer.updateSurfaceView(sfv);
        if (playbackPlayer != null)
            playbackPlayer.updateSurfaceView(sfv);
    }

    private void switchPlaybackDecode(boolean isSoftDecode) {
        // The flag is only logged; the replacement is always an IjkMediaPlayerLib.
        VLog.v("RtspDecodAndExoPlayerLib", "playback switch to softdecode?" + isSoftDecode);
        playbackPlayer.destory();
        playbackPlayer = new IjkMediaPlayerLib(mSurfaceView, context);
        playbackPlayer.setPlayBack(true);
        ((IjkMediaPlayerLib) playbackPlayer).setOnCompleteListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                singleFilePlayEnd();
            }
        });
        // Layout settings are copied from the facade's superclass fields because the new player
        // starts with none of them.
        playbackPlayer.setCurAspectRatio(curAspectRatio);
        playbackPlayer.setSurfaceParentWidth(surfaceParentWidth);
        playbackPlayer.setSurfaceParentHeight(surfaceParentHeight);
        playbackPlayer.setShowSurfaceViewBottom(isShowSurfaceViewBottom());
        mSurfaceView.setVisibility(View.GONE);
        // init() is mode-routed; in playback mode it initialises the new Ijk player.
        init();
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    private void startPlayback(String path, int curIsLive, boolean top) {
        // A live start is ignored unless the live player has been destroyed first, which
        // setMediaPath's teardown ensures on mode switches.
        if (this.curIsLive) {
            if (!livePlayer.isDestry) {
                VLog.v("RtspDecodAndExoPlayerLib", "intoPlay return");
                return;
            }
            livePath = path;
            livePlayer.setMediaPath(path, curIsLive);
        } else {
            playbackPath = path;
            if (!path.startsWith(playbackHead)) {
                // Relative paths are joined to the device address with a single slash, so a
                // leading slash in path gives a double slash.
                path = "http://" + curDevIp + "/" + path;
                playbackPath = path;
            }
            if (isEnableProxy) {
                if (!path.startsWith(playbackProxyHead)) {
                    // The proxy is created lazily here because the constructor checks
                    // isEnableProxy before callers can set it.
                    if (mediaProxy == null) {
                        mediaProxy = new HttpMediaProxy();
                        mediaProxy.init();
                        mediaProxy.start();
                    }
                    String fileName = FileUtils.getFileName(path);
                    mediaProxy.setCurrentDevIpAdress(curDevIp);
                    String url = String.format("http://127.0.0.1:%s/%s", mediaProxy.getServerPort(), "---" + fileName);
                    path = url;
                }
            }
            // The original mode integer and top flag are passed through unchanged to the playback
            // player.
            playbackPlayer.setMediaPath(path, curIsLive, top);
        }
    }
}
