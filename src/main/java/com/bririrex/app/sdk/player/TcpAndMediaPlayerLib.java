/*
 * Puts two players behind one AbsMediaPlayerLib: a TcpDirectMediaPlayer for live streams and a
 * native HTTP player for recorded files, with curIsLive choosing which one each delegated call
 * reaches. setMediaPath starts playback at once when the requested mode matches the current one;
 * otherwise it queues a MediaPlayerSwitchTask carrying the current requestSeq. startPlayback turns
 * relative playback paths into device URLs and can route them through a local HttpMediaProxy.
 * Surface size, aspect ratio, port and completion listener are kept so the native player can be
 * rebuilt after a decode error. The end of a playback file is reported as event 4098 through
 * EventHandler.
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
import com.bririrex.app.sdk.utils.VasyncTaskUtil;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import java.util.List;

import org.videolan.libvlc.EventHandler;

/**
 * TCP和http连接同时播放的封装类
 */
public class TcpAndMediaPlayerLib extends AbsMediaPlayerLib implements IDecoderListener, PlayerSpecialOprateInterface {

    private static final String TAG = "TcpAndMediaPlayerLib";

    /**
     * Live player; decoder callbacks reach it only while curIsLive is true.
     */
    TcpDirectMediaPlayer   tcpPlayer;
    /**
     * Replaced by a new instance in switchToSoftDecode, so other code should not hold on to the
     * old reference.
     */
    AbsMediaPlayerLib nativePlayer;
    /**
     * Starts true, so the first setMediaPath with a non-zero playType takes the switch-task path.
     */
    public boolean         curIsLive    = true;

    /**
     * Full URL of the current playback file, set by startPlayback after the device prefix is
     * added; reused to reload after a native error and to name the finished file.
     */
    private String currentFileUrl = "";

    /**
     * Last live URL started; while it is blank, a live request in live mode starts directly.
     */
    private String liveUrl="";
    private List< ? extends VPlayerFile>   devVideoFiles;

    private HttpMediaProxy mediaProxy;

    /**
     * Kept so switchToSoftDecode can attach the same completion listener to the rebuilt native
     * player.
     */
    private MediaPlayer.OnCompletionListener nativeCompleteListener;
    /**
     * Boxed so that null means never set; switchToSoftDecode reapplies only the values that were
     * set.
     */
    private Integer parentWidth, parentHeight, aspectRatio;

    /**
     * Read in the constructor, while it is still false, so no proxy is created there; if set
     * true later, startPlayback creates mediaProxy when it is first needed.
     */
    public boolean         isEnableProxy   = false;

    /**
     * Playback URLs that already start with this prefix are passed to the native player without
     * being rewritten for the proxy.
     */
    public String          playbackProxyHead = "http://127.0.0.1";
    public String          playbackHead = "http";

    /**
     * Empty until setCurDevIp is called, so a relative path started before that gets no host.
     */
    private String         devIp           = "";

    /**
     * Incremented by each setMediaPath; its current value is passed to each MediaPlayerSwitchTask
     * created there.
     */
    int requestSeq = 0;

    /**
     * Sets surfaceReady after the two-argument constructor has built both players.
     */
    public TcpAndMediaPlayerLib(SurfaceView surfaceView, Context context, boolean surfaceReady) {
        this(surfaceView, context);
        this.surfaceReady=surfaceReady;
    }

    public TcpAndMediaPlayerLib(SurfaceView surfaceView, Context context){
        super(surfaceView, context);
        tcpPlayer = new TcpDirectMediaPlayer(surfaceView, context,true);
        nativePlayer = new NativeMediaPlayerLib(surfaceView, context);
        nativePlayer.setOnCompleteListener(nativeCompleteListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                singleFilePlayEnd();
            }
        });
        // On a native error the global soft-decode flag is set, the native player is rebuilt and
        // the current file is reloaded with playType 1 and autoPlay false; returning true is the
        // OnErrorListener signal that the error was handled.
        nativePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VPlayerConfig.isPlaybackSoftDecode=true;
                switchToSoftDecode(true);
                try {
                    setMediaPath(currentFileUrl,1,false);
                } catch (UnsupportPlayerException e) {
                    VLog.e(TAG,e);
                }

                return true;
            }
        });

        if(isEnableProxy) {
            mediaProxy = new HttpMediaProxy();
            mediaProxy.init();
            mediaProxy.start();
        }
    }

    /**
     * Destroys the old native player, builds a new one and reapplies the listener, port and cached
     * surface settings. The argument is only logged. init() goes to whichever player curIsLive
     * selects, so the new native player is initialised here only when curIsLive is false.
     */
    private void switchToSoftDecode(boolean isPlaybackSoftDecode) {
        VLog.v(TAG,"playback switch to softdecode?"+isPlaybackSoftDecode);
        nativePlayer.destory();
        nativePlayer = new NativeMediaPlayerLib(mSurfaceView, context);
        // No error listener here: an error of the rebuilt player is not retried again, so
        // NativeMediaPlayerLib reports it with event 4097 instead of rebuilding without end.
        nativePlayer.setOnCompleteListener(nativeCompleteListener);
        nativePlayer.setAvDataPort(avDataPort);
        if(parentWidth!=null)
            nativePlayer.setSurfaceParentWidth(parentWidth);
        if(parentHeight!=null)
            nativePlayer.setSurfaceParentHeight(parentHeight);
        if(aspectRatio!=null)
            nativePlayer.setCurAspectRatio(aspectRatio);
        mSurfaceView.setVisibility(View.GONE);
        init();
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the width for rebuilds and forwards it to both players; the null checks let this run
     * before the players are assigned.
     */
    @Override
    public void setSurfaceParentWidth(int surfaceParentWidth) {
        super.setSurfaceParentWidth(surfaceParentWidth);
        parentWidth = surfaceParentWidth;
        if(tcpPlayer!=null)
            tcpPlayer.setSurfaceParentWidth(surfaceParentWidth);
        if(nativePlayer!=null)
            nativePlayer.setSurfaceParentWidth(surfaceParentWidth);
    }

    @Override
    public void setPreViewFrameRate(int frameRate) {
        if(tcpPlayer!=null)
            tcpPlayer.setPreViewFrameRate(frameRate);
    }

    @Override
    public void decodeEnd(int decodeType) {
        if (curIsLive)
            tcpPlayer.decodeEnd(decodeType);
    }

    @Override
    public void setCurDevIp(String devIp) {
        this.devIp = devIp;
    }

    @Override
    public void formatChanged(VMediaVideoFormater info) {
        if (curIsLive)
            tcpPlayer.formatChanged(info);
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap cacheBitmap) {
        if (curIsLive)
            tcpPlayer.onDecodeFristFrame(cacheBitmap);
    }

    @Override
    public long getCurTime() {
        if (curIsLive)
            return tcpPlayer.getCurTime();
        else
            return nativePlayer.getCurTime();

    }

    @Override
    public long getTotalTime() {
        return 0;
    }

    @Override
    public void setAvDataPort(int port) {
        // Also stored on this object so switchToSoftDecode can give the port to a rebuilt native
        // player.
        this.avDataPort = port;
        if(tcpPlayer!=null)
            tcpPlayer.setAvDataPort(port);
        if(nativePlayer!=null)
            nativePlayer.setAvDataPort(port);
    }

    @Override
    public void restart(Context context) {
        if (curIsLive)
            tcpPlayer.restart(context);
        else
            nativePlayer.restart(context);
    }

    @Override
    public void refresh(String url, int playType) {
        if (curIsLive)
            tcpPlayer.refresh(url,playType);
        else
            nativePlayer.refresh(url,playType);
    }

    @Override
    public PLAYER_STATUS getStatus() {
        if (curIsLive)
            return tcpPlayer.getStatus();
        else
            return nativePlayer.getStatus();
    }

    @Override
    public int getVideoHeight() {
        if (curIsLive)
            return tcpPlayer.videoHeight;
        else
            return nativePlayer.videoHeight;
    }

    @Override
    public int getVideoVisibleHeight() {
        if (curIsLive)
            return tcpPlayer.videoVisibleHeight;
        else
            return nativePlayer.videoVisibleHeight;
    }

    @Override
    public int getVideoVisibleWidth() {
        if (curIsLive)
            return tcpPlayer.videoVisibleWidth;
        else
            return nativePlayer.videoVisibleWidth;
    }

    @Override
    public int getVideoWidth() {
        if (curIsLive)
            return tcpPlayer.videoWidth;
        else
            return nativePlayer.videoWidth;
    }

    @Override
    public void init() {
        if (curIsLive) {
            tcpPlayer.init();
        } else {
            nativePlayer.init();
        }
    }

    @Override
    public boolean isPause() {
        if (curIsLive)
            return tcpPlayer.isPause();
        else
            return nativePlayer.isPause();
    }

    @Override
    public boolean isPlaying() {
        if (curIsLive)
            return tcpPlayer.isPlaying();
        else
            return nativePlayer.isPlaying();
    }

    @Override
    public void pause() {
        VLog.v(TAG, "lib pause");
        if (!curIsLive) {
            nativePlayer.pause();
        } else {
            tcpPlayer.pause();
        }
        // The wrapper's own status is updated whichever player handled the call, as in play and
        // stop.
        status = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void play() {
        VLog.v(TAG, "lib play");
        if (!curIsLive) {
            nativePlayer.play();
        } else {
            tcpPlayer.play();
        }
        status = PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public void seekTo(long pos) {
        if (!curIsLive) {
            nativePlayer.seekTo(pos);
        } else {
            nativePlayer.seekTo(pos);
        }
    }

    @Override
    public int setMediaPath(String url, int playType) {
        // Defaults autoPlay to true.
        return setMediaPath(url, playType, true);
    }

    @Override
    public synchronized int setMediaPath(String url, int playType, boolean autoPlay) {
        requestSeq++;
        VLog.v(TAG, "set media:" + url + ",is live:" + curIsLive + ",playType:" + playType);
        // playType 0 selects live over TCP; any other value selects HTTP playback.
        boolean tcpP = playType==0?true:false;
        // Direct start needs the requested mode to equal the current one and liveUrl to be blank
        // or url itself. The liveUrl test applies in playback mode too, because liveUrl keeps the
        // last live URL. E.g. curIsLive true with playType 1 gives tcpP false, so a switch task is
        // queued.
        if (curIsLive == tcpP &&(TextUtils.isEmpty(liveUrl.trim())||liveUrl==url)) {
            if (!curIsLive) {
                // With the proxy on, the cache manager gets the current file list and clears its
                // cache before each new file.
                if(isEnableProxy) {
                    HttpMediaFileCacheMgr.getInstance().setDevVideoFiles(devVideoFiles);
                    HttpMediaFileCacheMgr.getInstance().clearCache();
                }
                // The running native player is destroyed, then a 100 ms pause follows before
                // startPlayback gives it the new path.
                nativePlayer.destory();
                VThreadUtil.sleep(100);
            }
            startPlayback(url, playType,autoPlay);
        } else {
            // switching between live and playback is done off the calling thread
            VasyncTaskUtil.asyncTaskExec(new MediaPlayerSwitchTask(this,requestSeq,tcpP,url,playType,autoPlay));
        }
        // Returns 0 even when the work was only queued.
        return 0;
    }

    /**
     * Reads curIsLive at call time to decide which player gets the URL. It is called from
     * setMediaPath and from MediaSwitchRunnable.
     */
    final void startPlayback(String url, int playType,Boolean autoPlay) {
        if(curIsLive){
            liveUrl=url;
            tcpPlayer.setMediaPath(url,playType);
        }else{
            currentFileUrl = url;
            // The prefix check is a plain startsWith, so any path beginning with "http", including
            // https, is kept as it is.
            if(!currentFileUrl.startsWith(playbackHead)) {
                currentFileUrl = "http://" + devIp + "/" + currentFileUrl;
            }
            String url4play = currentFileUrl;
            if (isEnableProxy) {
                if (!url4play.startsWith(playbackProxyHead)) {
                    if(mediaProxy==null) {
                        mediaProxy = new HttpMediaProxy();
                        mediaProxy.init();
                        mediaProxy.start();
                    }
                    String fileName = FileUtils.getFileName(url4play);
                    mediaProxy.setCurrentDevIpAdress(devIp);
                    url4play = String.format("http://127.0.0.1:%s/%s", mediaProxy.getServerPort(), "---" + fileName);
                }
            }
            nativePlayer.setMediaPath(url4play,playType,autoPlay);
        }
    }

    @Override
    public void setDevVideoFiles(List< ? extends VPlayerFile> devVideoFiles) {
        this.devVideoFiles=devVideoFiles;
    }

    @Override
    public boolean snapshot(String localFileName) {
        if (curIsLive)
            return tcpPlayer.snapshot(localFileName);
        else
            return nativePlayer.snapshot(localFileName);
    }

    @Override
    public void stop() {
        if (curIsLive)
            tcpPlayer.stop();
        else
            nativePlayer.stop();
        status = PLAYER_STATUS.PLAYER_STOP;
    }

    @Override
    public void destory() {
        tcpPlayer.destory();
        nativePlayer.destory();
        if(mediaProxy!=null) {
            mediaProxy.stop();
            mediaProxy = null;
        }
        status = PLAYER_STATUS.PLAYER_END;
    }

    @Override
    public void setCurAspectRatio(int curAspectRatio) {
        super.setCurAspectRatio(curAspectRatio);
        aspectRatio = curAspectRatio;
        if(tcpPlayer!=null)
            tcpPlayer.setCurAspectRatio(curAspectRatio);
        if(nativePlayer!=null)
            nativePlayer.setCurAspectRatio(curAspectRatio);
    }

    @Override
    public void setSurfaceParentHeight(int surfaceParentHeight) {
        super.setSurfaceParentHeight(surfaceParentHeight);
        parentHeight = surfaceParentHeight;
        if(tcpPlayer!=null)
            tcpPlayer.setSurfaceParentHeight(surfaceParentHeight);
        if(nativePlayer!=null)
            nativePlayer.setSurfaceParentHeight(surfaceParentHeight);
    }

    @Override
    public void singleFilePlayEnd() {
        Bundle data = new Bundle();
        String url = FileUtils.getFileName(currentFileUrl);
        data.putString("url", url);
        VLog.v(TAG,"the url is end ,switch next,cur is:"+url);
        EventHandler.getInstance().callback(4098, data);
    }
}
