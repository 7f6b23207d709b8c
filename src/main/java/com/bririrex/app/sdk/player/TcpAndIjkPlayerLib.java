/*
 * Puts a live player and a playback player behind one player interface. Play, pause, stop, query
 * and similar calls go to one of them by curIsLive, which a playType of 0 selects, while most
 * layout settings go to both. setMediaPath bumps mediaPathSeq and either starts the source in
 * place or hands the change to a SwitchMediaTask, which stops the old player, flips curIsLive and
 * re-initialises. For playback, startPlayback turns bare paths into device URLs and, when
 * isEnableProxy is set, into URLs of a local HttpMediaProxy. A playback error rebuilds the
 * playback player with soft decoding and replays currentUrl, and the end of a file is reported as
 * event 4098.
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
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer;

import java.util.List;

import org.videolan.libvlc.EventHandler;

public class TcpAndIjkPlayerLib extends AbsMediaPlayerLib implements IDecoderListener, PlayerSpecialOprateInterface {
    /**
     * 设备上的所有视频文件列表
     */
    private List<? extends VPlayerFile> devVideoFiles;

    /**
     * Selects the inner player for mode-dependent calls and is written only by SwitchMediaTask. It
     * starts true, so the first playback request always goes through a switch task.
     */
    public boolean                      curIsLive        = true;
    TcpDirectMediaPlayer                livePlayer;          //直播
    IjkMediaPlayerLib                   backPlayer;          //回看
    /**
     * Read in the constructor to decide whether mediaProxy is created; if it is set later,
     * startPlayback creates mediaProxy on first use of the proxy branch.
     */
    public boolean                      isEnableProxy    = false;                 //是否启用代理
    /**
     * A playback URL that already starts with this is not wrapped in the proxy a second time.
     */
    public String                       playbackProxyHead = "http://127.0.0.1";  // 代理地址的头部，用于识别是否是已经进了代理
    public String                       playbackHead     = "http";               // 用于判断路径是否已是完整地址
    /**
     * Last playback URL, set before any proxy rewrite; retryWithSoftDecode replays it and
     * singleFilePlayEnd reports its file name.
     */
    private String                      currentUrl       = "";
    /**
     * Last live path. setMediaPath compares it with each new path by reference to decide whether
     * it can start in place.
     */
    private String                      liveUrl          = "";
    private String                      devIp            = "";
    /**
     * Incremented once per setMediaPath call. A SwitchMediaTask whose id no longer matches stops
     * at its next step.
     */
    int                                 mediaPathSeq     = 0;
    private HttpMediaProxy mediaProxy;

    /**
     * Same as the two-argument constructor, then records in surfaceReady whether the surface
     * already exists.
     */
    public TcpAndIjkPlayerLib(SurfaceView surfaceView, Context context, boolean surfaceCreated){
        this(surfaceView, context);
        surfaceReady = surfaceCreated;
    }

    /**
     * Both inner players share the one surface view. The playback player is flagged as playback
     * and gets listeners for file end and for errors.
     */
    public TcpAndIjkPlayerLib(SurfaceView surfaceView, Context context){
        super(surfaceView, context);
        livePlayer = new TcpDirectMediaPlayer(surfaceView, context, true);
        backPlayer = new IjkMediaPlayerLib(surfaceView, context);
        backPlayer.setPlayBack(true);
        if (backPlayer instanceof IjkMediaPlayerLib) {
            backPlayer.setOnCompleteListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    singleFilePlayEnd();
                }
            });
            backPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Any error of this first playback player leads to a rebuild with soft
                    // decoding and a replay of the current file.
                    retryWithSoftDecode();
                    return true;
                }
            });
        } else {
            backPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    singleFilePlayEnd();
                }
            });
            backPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    retryWithSoftDecode();
                    return true;
                }
            });
        }
        if (isEnableProxy) {
            mediaProxy = new HttpMediaProxy();
            mediaProxy.init();
            mediaProxy.start();
        }
    }

    @Override
    public void setHwDecodeMode(boolean isHwDecodeMode) {
        if (backPlayer != null) {
            backPlayer.setHwDecodeMode(isHwDecodeMode);
        }
    }

    @Override
    public int getDecodeRType() {
        if (backPlayer != null) {
            return backPlayer.getDecodeRType();
        }
        return 0;
    }

    /**
     * Sets the global soft-decode flag and replaces the playback player. It then replays
     * currentUrl with playType 1, which setMediaPath treats as playback because only 0 means live,
     * and with isAnable false.
     */
    private void retryWithSoftDecode() {
        VPlayerConfig.isPlaybackSoftDecode = true;
        rebuildBackPlayer(true);
        try {
            setMediaPath(currentUrl, 1, false);
        } catch (UnsupportPlayerException e) {
            VLog.e("TcpAndIjkPlayerLib", e);
        }
    }

    private void rebuildBackPlayer(boolean isSoftDecode) {
        VLog.v("TcpAndIjkPlayerLib", "playback switch to softdecode?" + isSoftDecode);
        //销毁ijk播放器，硬解码看不到问题时使用软解码
        backPlayer.destory();
        backPlayer = new IjkMediaPlayerLib(mSurfaceView, context);
        backPlayer.setPlayBack(true);
        // No error listener here: an error of the soft-decoded player is not retried again, so
        // IjkMediaPlayerLib reports it with event 4097 instead of rebuilding without end.
        backPlayer.setOnCompleteListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                singleFilePlayEnd();
            }
        });
        // Hiding the surface around init refreshes it, as SwitchMediaTask also does. init picks
        // backPlayer only while curIsLive is false.
        mSurfaceView.setVisibility(View.GONE);
        init();
        mSurfaceView.setVisibility(View.VISIBLE);
    }


    /**
     * 回看文件完毕
     */
    @Override
    public void singleFilePlayEnd() {
        // Only the file name of currentUrl is sent, under the key "url", with event code 4098.
        Bundle data = new Bundle();
        String currectUrlName = FileUtils.getFileName(currentUrl);
        data.putString("url", currectUrlName);
        VLog.v("TcpAndIjkPlayerLib", "the url is end ,switch next,cur is:" + currectUrlName);
        EventHandler.getInstance().callback(4098, data);
    }

    /**
     * Releases both players and any proxy, then marks the wrapper PLAYER_END. Because mediaProxy
     * is nulled, a later proxied startPlayback would create a new proxy.
     */
    @Override
    public void destory() {
        livePlayer.destory();
        backPlayer.destory();
        if (mediaProxy != null) {
            mediaProxy.stop();
            mediaProxy = null;
        }
        status = PLAYER_STATUS.PLAYER_END;
    }

    @Override
    public int setMediaPath(String path, int playType) {
        return setMediaPath(path, playType, true);
    }

    /**
     * Synchronized so that each call gets its own taskId. The source starts right away on the
     * calling thread only when the mode is unchanged and liveUrl is blank or is the very same
     * String object as path. Every other case goes through a SwitchMediaTask, even a new live path
     * while already live. Example: live with liveUrl "a", then setMediaPath("b", 0): the mode is
     * unchanged, but liveUrl is neither blank nor the same object, so a switch task runs. Always
     * returns 0.
     */
    @Override
    public synchronized int setMediaPath(String path, int playType, boolean isAnable) {
        int taskId = ++mediaPathSeq;
        VLog.v("TcpAndIjkPlayerLib", "set media:" + path + ",is live:" + curIsLive + ",playType:" + playType);
        boolean isLive = playType == 0 ? true : false;
        if (curIsLive == isLive) {
            if (TextUtils.isEmpty(liveUrl.trim()) || liveUrl == path) {
                // Restarting playback in place refreshes the proxy cache with the device file list
                // and clears it. It then destroys the old player and waits 100 ms before the new
                // start.
                if (!curIsLive) {
                    if (isEnableProxy) {
                        HttpMediaFileCacheMgr.getInstance().setDevVideoFiles(devVideoFiles);
                        HttpMediaFileCacheMgr.getInstance().clearCache();
                    }
                    backPlayer.destory();
                    VThreadUtil.sleep(100);
                }
                startPlayback(path, playType, isAnable);
                return 0;
            }
        }
        new SwitchMediaTask(this, taskId, isLive, path, playType, isAnable).start();
        return 0;
    }

    @Override
    public void init() {
        if (curIsLive) {
            livePlayer.init();
        } else {
            backPlayer.init();
        }
    }

    @Override
    public void play() {
        VLog.v("TcpAndIjkPlayerLib", "lib play");
        if (!curIsLive) {
            backPlayer.play();
        } else {
            livePlayer.play();
        }
        // The wrapper's own status is updated, although getStatus answers from the inner player.
        status = PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public void refresh(String path, int playType) {
        if (curIsLive) {
            livePlayer.refresh(path, playType);
        } else {
            backPlayer.refresh(path, playType);
        }
    }

    @Override
    public void restart(final Context mContext) {
        if (curIsLive) {
            livePlayer.restart(mContext);
        } else {
            backPlayer.restart(mContext);
        }
    }

    @Override
    public void stop() {
        if (curIsLive) {
            livePlayer.stop();
        } else {
            backPlayer.stop();
        }
        status = PLAYER_STATUS.PLAYER_STOP;
    }

    @Override
    public void pause() {
        VLog.v("TcpAndIjkPlayerLib", "lib pause");
        if (!curIsLive) {
            backPlayer.pause();
        } else {
            livePlayer.pause();
        }
        status = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void updateSurfaceView(SurfaceView surfaceView) {
        super.updateSurfaceView(surfaceView);
        if (livePlayer != null) {
            livePlayer.updateSurfaceView(surfaceView);
        }
        if (backPlayer != null) {
            backPlayer.updateSurfaceView(surfaceView);
        }
    }

    @Override
    public void seekTo(long l_time) {
        if (!curIsLive) {
            backPlayer.seekTo(l_time);
        } else {
            backPlayer.seekTo(l_time);
        }
    }

    @Override
    public void setPercent2Start(int percent2Start) {
        if (backPlayer != null) {
            backPlayer.setPercent2Start(percent2Start);
        }
    }

    @Override
    public void setAvDataPort(int avDataPort) {
        this.avDataPort = avDataPort;
        if (livePlayer != null) {
            livePlayer.setAvDataPort(this.avDataPort);
        }
        if (backPlayer != null) {
            backPlayer.setAvDataPort(this.avDataPort);
        }
    }

    @Override
    public void setCurDevIp(String ip) {
        devIp = ip;
    }

    @Override
    public void setPreViewFrameRate(int count) {
        if (livePlayer != null) {
            livePlayer.setPreViewFrameRate(count);
        }
    }

    @Override
    public long getCurTime() {
        if (curIsLive) {
            return livePlayer.getCurTime();
        } else {
            return backPlayer.getCurTime();
        }
    }

    @Override
    public long getTotalTime() {
        return 0;
    }

    @Override
    public boolean snapshot(String path) {
        boolean result;
        if (curIsLive) {
            result = livePlayer.snapshot(path);
        } else {
            result = backPlayer.snapshot(path);
        }
        return result;
    }

    @Override
    public boolean isPlaying() {
        if (curIsLive) {
            return livePlayer.isPlaying();
        } else {
            return backPlayer.isPlaying();
        }
    }

    @Override
    public boolean isPause() {
        if (curIsLive) {
            return livePlayer.isPause();
        } else {
            return backPlayer.isPause();
        }
    }

    @Override
    public int getVideoWidth() {
        if (curIsLive) {
            return livePlayer.videoWidth;
        } else {
            return backPlayer.videoWidth;
        }
    }

    @Override
    public int getVideoHeight() {
        if (curIsLive) {
            return livePlayer.videoHeight;
        } else {
            return backPlayer.videoHeight;
        }
    }

    @Override
    public int getVideoVisibleWidth() {
        if (curIsLive) {
            return livePlayer.videoVisibleWidth;
        } else {
            return backPlayer.videoVisibleWidth;
        }
    }

    @Override
    public int getVideoVisibleHeight() {
        if (curIsLive) {
            return livePlayer.videoVisibleHeight;
        } else {
            return backPlayer.videoVisibleHeight;
        }
    }

    @Override
    public PLAYER_STATUS getStatus() {
        if (curIsLive) {
            return livePlayer.getStatus();
        } else {
            return backPlayer.getStatus();
        }
    }

    /**
     * Decoder callbacks are passed on only in live mode and are dropped during playback.
     */
    @Override
    public void decodeEnd(int frameSeq) {
        if (curIsLive) {
            livePlayer.decodeEnd(frameSeq);
        }
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap bit) {
        if (curIsLive) {
            livePlayer.onDecodeFristFrame(bit);
        }
    }

    @Override
    public void formatChanged(VMediaVideoFormater format) {
        if (curIsLive) {
            livePlayer.formatChanged(format);
        }
    }

    /**
     * Layout settings reach the base class and both inner players, so the idle player already has
     * them when a switch makes it active.
     */
    @Override
    public void setSurfaceParentWidth(int width) {
        super.setSurfaceParentWidth(width);
        if (livePlayer != null) {
            livePlayer.setSurfaceParentWidth(width);
        }
        if (backPlayer != null) {
            backPlayer.setSurfaceParentWidth(width);
        }
    }

    @Override
    public void setSurfaceParentHeight(int height) {
        super.setSurfaceParentHeight(height);
        if (livePlayer != null) {
            livePlayer.setSurfaceParentHeight(height);
        }
        if (backPlayer != null) {
            backPlayer.setSurfaceParentHeight(height);
        }
    }

    @Override
    public void setCurAspectRatio(int ratioIndex) {
        super.setCurAspectRatio(ratioIndex);
        if (livePlayer != null) {
            livePlayer.setCurAspectRatio(ratioIndex);
        }
        if (backPlayer != null) {
            backPlayer.setCurAspectRatio(ratioIndex);
        }
    }

    //发送到直播解码器
    @Override
    public void setCachaBtimapFrame(int frameSeq, int vType) {
        if (livePlayer != null) {
            livePlayer.setCachaBtimapFrame(frameSeq, vType);
        }
    }

    @Override
    public void setShowSurfaceViewBottom(boolean isSurfBottom) {
        super.setShowSurfaceViewBottom(isSurfBottom);
        if (livePlayer != null) {
            livePlayer.setShowSurfaceViewBottom(isSurfBottom);
        }
        if (backPlayer != null) {
            backPlayer.setShowSurfaceViewBottom(isSurfBottom);
        }
    }

    /**
     * Buffering and speed settings go only to the playback player.
     */
    @Override
    public void setBufferDuration(int duration) {
        if (backPlayer != null) {
            backPlayer.setBufferDuration(duration);
        }
    }

    @Override
    public void setSpeedinessPlay(float playSpeed, float playPitch) {
        if (backPlayer != null) {
            backPlayer.setSpeedinessPlay(playSpeed, playPitch);
        }
    }

    @Override
    public void setDevVideoFiles(List<? extends VPlayerFile> files) {
        devVideoFiles     = files;
    }

    //内部调用，setmediapath启线程调用的接口
    final void startPlayback(final String path, int playType, Boolean isAnable) {
        // A live path goes unchanged to the live player and is remembered in liveUrl for the next
        // setMediaPath comparison.
        if (curIsLive) {
            liveUrl = path;
            livePlayer.setMediaPath(path, playType);
        } else {
            currentUrl = path;
            String resultUrl = path;
            if (!path.startsWith(playbackHead)) {
                resultUrl = "http://" + devIp + "/" + path;
                currentUrl = resultUrl;
            }
            // The proxy is created lazily, so enabling isEnableProxy after construction still
            // works on the first proxied playback.
            if (isEnableProxy && (!resultUrl.startsWith(playbackProxyHead))) {
                String name = FileUtils.getFileName(resultUrl);
                if (mediaProxy == null) {
                    mediaProxy = new HttpMediaProxy();
                    mediaProxy.init();
                    mediaProxy.start();
                }
                mediaProxy.setCurrentDevIpAdress(devIp);
                resultUrl = String.format("http://127.0.0.1:%s/%s", mediaProxy.getServerPort(), "---" + name);
            }
            backPlayer.setMediaPath(resultUrl, playType, isAnable);
        }
    }

    public IjkMediaPlayerLib getBackPlayer() {
        return backPlayer;
    }

    public TcpDirectMediaPlayer getLivePlayer() {
        return livePlayer;
    }

    /**
     * Logs msg followed by the current thread's stack, one Class.method(File:line) per line,
     * leaving out the first three entries of the trace.
     */
    public static final void printStack(String logTag, Object msg) {
        StringBuilder builder = new StringBuilder();
        builder.append("msg: ").append(msg);
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (null != elements) {
            for (int i = 3; i < elements.length; i++) {
                builder.append("\n").append(elements[i].getClassName()).append(".").append(elements[i].getMethodName()).append("(").append(elements[i].getFileName())
                        .append(":").append(elements[i].getLineNumber()).append(")");
            }
        }
        VLog.v(logTag, builder.toString());
    }

    @Override
    public float getVideoOutputFramesPerSecond() {
        if (backPlayer != null) {
            return backPlayer.getVideoOutputFramesPerSecond();
        }
        return 0.0F;
    }

    @Override
    public int getPercent2Start() {
        if (backPlayer != null) {
            return backPlayer.getPercent2Start();
        }
        return 0;
    }

    @Override
    public float getVideoDecodeFramesPerSecond() {
        if (backPlayer != null) {
            return backPlayer.getVideoDecodeFramesPerSecond();
        }
        return 0.0F;
    }
}
