/*
 * Plays a live video stream received over a long-lived connection, UDP or TCP depending on
 * VPlayerConfig. setMediaPath builds a ConnInfo and, on a background VRunnable, stops any previous
 * session, binds the transport to the decoder through an AVDataHandler, and starts the transport
 * and a DecoderThread. For a hardware decoder it first waits for a valid Surface and hands it to
 * the decoder. For software decoding a RefreshFrameThread pulls decoded bitmaps and draws them
 * onto the SurfaceView canvas, pacing itself by frameInterval and by how many decoded bitmaps are
 * waiting. Surface callbacks, the decoder callbacks and the threads all share decoder, status and
 * the surface flags without locking.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bririrex.app.sdk.transport.LongConnTransport;
import com.bririrex.app.sdk.transport.TransportFactory;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;
import com.bririrex.app.sdk.transport.impl.udp.UdpTransport;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.decoder.AbsH264Decoder;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.DecoderThread;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;

public class TcpDirectMediaPlayer extends AbsMediaPlayerLib implements IDecoderListener {

    private static final String tag = "TcpDirectMediaPlayer";
    
    /**
     * Created lazily by the refresh thread when isShowDropFrameNum is set; it logs and zeroes
     * refreshNum once a second and is cancelled when that thread exits.
     */
    private VTimer refreshNumTimer;

    /**
     * Frames drawn in the current second; only incremented while IS_SHOW_DECODER_LOG is on.
     */
    private int refreshNum=0;

    /**
     * Created on the first init() and then kept across sessions; only its data handler is rebound
     * to each new decoder.
     */
    private LongConnTransport transport;
    public AbsH264Decoder decoder;

    private DecoderThread decodeThread;

    /**
     * Destination of every drawBitmap, kept equal to the full surface size by surfaceChanged, so
     * frames are stretched to fill the view.
     */
    protected Rect drawRect = new Rect();

    public boolean isTcpPause = false;

    /**
     * True between surfaceCreated (or a valid surface found by isSurfaceValid) and
     * surfaceDestroyed; the refresh thread draws nothing while it is false.
     */
    public boolean isSurfaceCreate = false;

    /**
     * Set by surfaceDestroyed and destory, cleared by setMediaPath; the start task checks it to
     * abandon its wait for a surface.
     */
    public boolean isDestry = false;

    /**
     * The callback is only built here; init() registers it on the holder.
     */
    public TcpDirectMediaPlayer(SurfaceView mSurfaceView, Context context) {
        super(mSurfaceView, context);
        surfaceCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                VLog.v(tag, "--surfaceChanged--:width-" + width + ",height-" + height+",format:"+format+
                        "mSurfaceView.getWidth():"+mSurfaceView.getWidth()+ ",mSurfaceView.getHeight():"+ mSurfaceView.getHeight());
                // Full-surface rectangle; clearing isSurfaceChangeing lets the refresh thread draw
                // and post again.
                drawRect.set(0, 0, width, height);
                isSurfaceChangeing = false;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                VLog.v(tag,"--surfaceCreated-- "+holder.getSurface().isValid());
                isSurfaceCreate = true;
                if (decoder != null) {
                    if (decoder.isHwDecode()) {
                        holder.getSurface().isValid();
                    }
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                isSurfaceCreate = false;
                VLog.v(tag, "--surfaceDestroyed--");
                // Marking destroyed before stop() makes a start task still waiting for a surface
                // return instead of starting.
                isDestry = true;
                stop();
            }
        };
    }

    public TcpDirectMediaPlayer(SurfaceView mSurfaceView, Context context, boolean surfaceReady) {
        this(mSurfaceView, context);
        // Passed on to MediaDecoderFactory.getLiveDecoder in init().
        this.surfaceReady = surfaceReady;
    }

    @Override
    public boolean snapshot(String filePath) {
        // Snapshots are not supported by this player; the result is always false.
        return false;
    }

    @Override
    public void refresh(String filePath, int showHeight) {

    }

    /**
     * 解码线程回调的方法,刷新解码视频数据
     */
    private class RefreshFrameThread extends Thread {
        private boolean running = true;
        private final Object lock = new Object();

        public RefreshFrameThread(String name) {
            super(name);
        }

        /**
         * Clearing running ends the loop after the current pass; the notify only cuts short the 5
         * ms wait used when no bitmap is ready. Because the pacing spin below holds lock, this
         * call blocks until that spin ends, at most about one second.
         */
        public void wakeAndStop() {
            running = false;
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void run() {
            // Kept across passes: a canvas locked while the surface is changing stays locked and
            // is posted on the next drawing pass or when the thread exits.
            Canvas canvas = null;
            VLog.v(tag, "RefreshFrameThread started...");
            while (running) {

                long beginTime = System.currentTimeMillis();
                CacheBitmap cmap = decoder.getShowCacheBitmap();
                if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                    Log.v(tag, "getShowCacheBitmap：" + (System.currentTimeMillis() - beginTime) + ",cmap == null？: " + (cmap == null));

                // No decoded frame yet: wait up to 5 ms and retry, skipping the pacing logic.
                if (cmap == null) {
                    try {
                        synchronized (lock) {
                            lock.wait(5);
                        }
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                try {
                    if (isSurfaceCreate) {
                        // While the surface is changing, up to six frames in a row are skipped;
                        // with pendingRotation counting 0 to 5 the seventh frame is drawn anyway
                        // and the flag is cleared.
                        if (isSurfaceChangeing && pendingRotation < 6) {
                            pendingRotation++;
                        } else {
                            pendingRotation = 0;
                            isSurfaceChangeing = false;
                            // A holder allows one locked canvas at a time, so one left over from
                            // the previous pass is posted before locking again.
                            if (canvas != null) {
                                mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                            }

                            if (mSurfaceView.getHolder().getSurface().isValid()) {
                                canvas = mSurfaceView.getHolder().lockCanvas();
                                if (canvas != null) {
                                    if (cmap.bitmap != null && !cmap.bitmap.isRecycled()) {
                                        long begtime = System.currentTimeMillis();

                                        // A null source rectangle scales the whole bitmap into
                                        // drawRect.
                                        canvas.drawBitmap(cmap.bitmap, null, drawRect, null);
                                        if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                            Log.v(tag, "cmap.dts  drawBitmap=" + (System.currentTimeMillis() - begtime));

                                        // Returns the slot to the decoder; the lowered
                                        // validCacheBitmapNum drives the wait adjustment below.
                                        cmap.isFree = true;
                                        decoder.validCacheBitmapNum--;
                                        
                                        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                            refreshNum++;
                                        }
                                    }
                                    // Posting is skipped if the surface vanished or started
                                    // changing during the draw; the canvas is then posted at the
                                    // top of a later pass or on exit.
                                    if (isSurfaceCreate && !isSurfaceChangeing) {
                                        mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                                        canvas = null;
                                    }
                                }
                            } else {
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG){
                                    Log.v(tag, "mSurfaceView.getHolder().getSurface().isValid()");
                                }
                            }
                        }
                    }

                    synchronized (lock) {
                        int adjustTime = 0;
                        // Negative counts get no adjustment; below cacheBitmapMin frameDropUpper
                        // is added, above cacheBitmapMax frameDropLower.
                        if (decoder.validCacheBitmapNum < cacheBitmapMin && decoder.validCacheBitmapNum >= 0) {
                            adjustTime = frameDropUpper;
                        } else if (decoder.validCacheBitmapNum > cacheBitmapMax) {
                            adjustTime = frameDropLower;
                        }

                        // Remaining time in the frame slot. For example, with frameInterval 40, a
                        // pass taking 12 ms and no adjustment, wTime is 28 and the thread spins 28
                        // ms.
                        long wTime = frameInterval - (System.currentTimeMillis() - beginTime) + adjustTime;
                        if (wTime > 0) {
                            if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                Log.v(tag, "before lockObj.wait wTime = " + wTime + " adjustTime = " + adjustTime);
                            long begTime = System.currentTimeMillis();
                            // 忙等待，最多1秒
                            while (true) {
                                long curTime = System.currentTimeMillis();
                                long intervalTime = curTime - begTime;
                                // The elapsed time is measured from the start of the spin, not
                                // from beginTime.
                                if (intervalTime >= wTime || intervalTime > 1000) {
                                    break;
                                }
                            }

                            if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                Log.v(tag, "after lockObj.wait wTime = " + wTime + " cost:" +
                                        (System.currentTimeMillis() - begTime));

                        } else if (wTime < -20) {
                            if (decoder.validCacheBitmapNum >= 5) {
                                decoder.refrshBitmapSlowNum = 0;
                                decoder.isNeedDropImage = true;
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                    Log.v(tag, "show slow wTime 111 = " + wTime + ", need drop image.");
                            }

                        } else if (wTime < -10) {
                            if (decoder.validCacheBitmapNum >= 5) {
                                decoder.refrshBitmapSlowNum++;
                                if (decoder.refrshBitmapSlowNum >= 3) {
                                    decoder.refrshBitmapSlowNum = 0;
                                    decoder.isNeedDropImage = true;
                                    if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                        Log.v(tag, "show slow wTime 222 = " + wTime + ", need drop image.");
                                }
                            }

                        } else if (wTime < -5) {
                            if (decoder.validCacheBitmapNum >= 5) {
                                decoder.refrshBitmapSlowNum++;
                                if (decoder.refrshBitmapSlowNum >= 4) {
                                    decoder.refrshBitmapSlowNum = 0;
                                    decoder.isNeedDropImage = true;
                                    if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                        Log.v(tag, "show slow wTime 333 = " + wTime + ", need drop image.");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    VLog.e(tag,e);
                } finally {

                    // Runs after every pass that had a bitmap, but the timer is only created once
                    // per thread lifetime because of the null check.
                    if (VPlayerConfig.isShowDropFrameNum && refreshNumTimer == null) {
                        refreshNumTimer = new VTimer("log_refresh_num");
                        refreshNumTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG){
                                    Log.e(tag, "refreshNum num = " + refreshNum+" port:"+avDataPort
                                            + ", validCacheBitmapNum = " + decoder.validCacheBitmapNum);
                                }

                                refreshNum = 0;
                            }
                        }, 1000, 1000);
                    }

                }
                if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                    Log.v(tag, "runOneRoune cost = " + (System.currentTimeMillis() - beginTime));
            }

            // Posts any canvas still locked from a skipped post so the surface is not left locked
            // after the thread ends.
            if (canvas != null) {
                try {
                    mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    VLog.e(tag, e);
                }
                canvas = null;
            }

            VLog.v(tag, "RefreshFrameThread exit...");

            // Cancelling here and nulling the field lets the next refresh thread create a fresh
            // timer.
            if (VPlayerConfig.isShowDropFrameNum && refreshNumTimer != null) {
                VLog.v(tag, "destory countRefreshFrameTimer.cancel() ");
                refreshNumTimer.cancel();
                refreshNumTimer = null;
            }
        }
    }

    @Override
    public void play() {
        VLog.v(tag, "play");
        // Only a software decoder gets a refresh thread, and only one at a time; a hardware
        // decoder is given the Surface in setMediaPath instead.
        if (decoder != null) {

            if (!decoder.isHwDecode() && refreshThread == null) {
                refreshThread = new RefreshFrameThread("frame_refresh");
                refreshThread.setPriority(Thread.MAX_PRIORITY - 2);
                refreshThread.start();
            }
        }
        status = PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public void pause() {
        VLog.v(tag, "pause");
        isTcpPause = true;
        if (refreshThread != null) {
            refreshThread.wakeAndStop();
            refreshThread = null;
        }
        status = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void seekTo(long time) {

    }

    @Override
    public void stop() {
        VLog.v(tag, "stop");
        // The transport stops first so no new data reaches the decoder, then the refresh thread
        // ends and the decode thread is told to stop.
        if (transport != null) {
            try {
                transport.stop(false);
            } catch (TransportUnInitiallizedException e) {
                e.printStackTrace();
            }
        }

        if (refreshThread != null) {
            refreshThread.wakeAndStop();
            refreshThread = null;
        }
        if (decodeThread != null) {
            decodeThread.stopDecode();
            decodeThread = null;
        }
        status = PLAYER_STATUS.PLAYER_IDLE;
        // Reset so the first frame of the next session fires the first-frame callback again.
        firstFrameDecoded = false;
        uiHandler.removeMessages(1);
    }

    @Override
    public long getTotalTime() {
        return 0;
    }

    @Override
    public long getCurTime() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return status == PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public boolean isPause() {
        return status == PLAYER_STATUS.PLAYER_PAUSE;
    }

    /**
     * At most one drawing thread; null means none is running. Set by play and onDecodeFristFrame,
     * cleared by pause and stop.
     */
    private RefreshFrameThread refreshThread;

    private boolean firstFrameDecoded = false;

    @Override
    public void onDecodeFristFrame(CacheBitmap cmap) {
        // Acts once per session: marks the player playing, fires the first-frame event and starts
        // the refresh thread for software decoding if play() has not already done so.
        if (!firstFrameDecoded) {
            firstFrameDecoded = true;
            status = PLAYER_STATUS.PLAYER_PLAYING;
            VLog.v(tag, "the tcp first frame is come.");
            EventHandler.getInstance().callback(0, null);
            if (refreshThread == null) {
                if (decoder != null && decoder.isHwDecode() == false) {
                    refreshThread = new RefreshFrameThread("frame_refresh");
                    refreshThread.setPriority(Thread.MAX_PRIORITY - 2);
                    refreshThread.start();
                }
            }
        }
    }
    /**
     * surface是否正在重置
     */
    private boolean surfaceResetting = false;
    
    @Override
    public void init() {
        // Each call builds a new decoder and rebinds the transport's data handler to it.
        VLog.v(tag, "init" + " encType：" + streamEncType + " decType：" + streamDecodeType + " rgbType：" + streamRgbToType + " dropFrameType:" + dropFrameType);
        // 添加这句话才会孔念surface相关的事件回调
        mSurfaceView.getHolder().addCallback(surfaceCallback);

        // 初始化
        isSurfaceValid();

        decoder = MediaDecoderFactory.getLiveDecoder(context, surfaceReady);
        // Stream settings must be copied onto the decoder before decoder.init().
        decoder.encodeType = streamEncType;
        decoder.decodeType = streamDecodeType;
        decoder.rgbToType = streamRgbToType;
        decoder.dropFrameType = dropFrameType;
        decoder.init();
        decoder.setDecoderListener(this);
        // The transport is created only once; the cast follows the configured protocol.
        if (transport == null) {
            if (VPlayerConfig.isUseUdpReceicePreviewData) {
                transport = (UdpTransport)TransportFactory.getTransportLayer(2);
            } else {
                transport = (TcpTransport) TransportFactory.getTransportLayer(3);
            }
        }
        transport.setDataHandler(new AVDataHandler(decoder));
    }
    
    @Override
    public void destory() {
        VLog.v(tag, "destory");
        // Set before stop() so a pending start task leaves its surface wait.
        isDestry = true;
        stop();
        if(mSurfaceView != null)
            mSurfaceView.getHolder().removeCallback(surfaceCallback);
        // A hardware decoder that was initialised is ended explicitly; any exception from that is
        // ignored.
        if(decoder!= null && decoder.isHwDecode() && decoder.isInited){
            VLog.v(tag, "decodeThread==null,decoder decodeEnd");
            try {
                decoder.decodeEnd(0);
            } catch (Exception e) {
            }
        }
        status = PLAYER_STATUS.PLAYER_IDLE;
        firstFrameDecoded = false;
    }

    /**
     * Returns 0 at once; connecting and decoding start on a background thread, and failures are
     * reported through EventHandler rather than the return value.
     */
    @Override
    public int setMediaPath(String ip, int port) {
        // 初始化
        if (decoder != null && !decoder.isInited && !decoder.isHwDecode()) {
            init();
        }
        final ConnInfo con = new ConnInfo();
        con.ipAddr = ip;
        // Under UDP, udpAvDataPort is always used. Under TCP, avDataPort is used when it is
        // positive, and NetworkContast.avDataPort otherwise.
        int currentUsePort = NetworkContast.avDataPort;
        // Example: over TCP with avDataPort 0, NetworkContast.avDataPort is used; with avDataPort
        // 6000, port 6000 is used.
        if (VPlayerConfig.isUseUdpReceicePreviewData) {
            currentUsePort = NetworkContast.udpAvDataPort;
        } else {
            if (avDataPort > 0) {
                currentUsePort = avDataPort;
            }
        }
        con.port = currentUsePort;
        VLog.v(tag, "LIVE set media:"+ip + ", connInfo.ipAddr = "+con.ipAddr+", connInfo.port = "
                +con.port + ", NetworkContast.avDataPort = " + NetworkContast.avDataPort + ", avDataPort = " + avDataPort);
        status = PLAYER_STATUS.PLAYER_PREPARING;
        isDestry = false;
        new VRunnable("playing ") {

            @Override
            public void vrun() {
                try {
                    if (transport == null) {
                        VLog.v(tag, "avTransport == null,init");
                        TcpDirectMediaPlayer.this.init();
                    }
                    // Locking on the transport serialises start tasks, so two quick setMediaPath
                    // calls run one after the other; stop() first tears down the previous session.
                    synchronized (transport) {
                        TcpDirectMediaPlayer.this.stop();
                        if(decoder!= null && decoder.isHwDecode()){
                            VLog.v(tag, "@@@@@@@@@@@@ surface is valid:"+mSurfaceView.getHolder().getSurface().isValid());
                            if(isDestry)
                                return;
                            // 等待surface可用
                            while (!isDestry && !mSurfaceView.getHolder().getSurface().isValid()){
                                VThreadUtil.sleep(20);
                            }
                            if(isDestry)
                                return;
                            // A fresh decoder is built and given the Surface before any data
                            // arrives.
                            TcpDirectMediaPlayer.this.init();
                            VLog.v(tag, "decoder setSurface");
                            decoder.setSurface(mSurfaceView.getHolder().getSurface());
                            decoder.setDecoderListener(TcpDirectMediaPlayer.this);
                        }
                        // Rebound because init() may have replaced the decoder since the handler
                        // was last set.
                        transport.setDataHandler(new AVDataHandler(decoder));
                        transport.init(con);
                        transport.start();
                        // The decoder is told which port feeds it before its decode thread starts.
                        decoder.tcpPort = con.port;
                        decodeThread = new DecoderThread("decode_thread", decoder);
                        decodeThread.setPriority(Thread.MAX_PRIORITY);
                        decodeThread.start();
                        status = PLAYER_STATUS.PLAYER_PREPARING;
                    }
                } catch (Exception e) {
                    // On any start failure the session is torn down and an error event is sent
                    // with isOutFromVlc set.
                    TcpDirectMediaPlayer.this.stop();
                    if(decodeThread== null){
                        // For a hardware decoder, failure clears VPlayerConfig.isSupportMdCodec
                        // and ends the decoder, ignoring errors from that.
                        if(decoder!= null && decoder.isHwDecode()){
                            VPlayerConfig.isSupportMdCodec = 0;
                            try {
                                decoder.decodeEnd(0);
                            } catch (Exception error) {
                            }
                        }
                    }
                    
                    VLog.e(tag,e);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isOutFromVlc",true);
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, bundle);
                    
                }
            }
        }.start();
        return 0;
    }
    @Override
    public void restart(Context context) {
        
    }
    @Override
    public void formatChanged(VMediaVideoFormater format) {
        // Visible sizes keep the decoded dimensions, while videoWidth and videoHeight are rounded
        // up to a multiple of 8.
        videoHeight = format.height;
        videoVisibleHeight = format.height;
        videoWidth = format.width;
        videoVisibleWidth = format.width;
        // align to upper 8 pixels
        videoWidth += (8 - (videoWidth % 8)) % 8;
        videoHeight += (8 - (videoHeight % 8)) % 8;
        
        // Pixels are treated as square before updateZoomMode recomputes the layout.
        aspectWidth = 1;
        aspectHeight = 1;

        updateZoomMode();
    }
    @Override
    public void decodeEnd(int errcount) {
        // A zero error count is ignored; otherwise the error event carries the address and port of
        // the current connection when the transport has one.
        if (errcount != 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOutFromVlc",true);
            if (transport != null && transport.getConInfo() != null) {
                ConnInfo conInfo = transport.getConInfo();
                bundle.putString("playingurl", conInfo.ipAddr);
                bundle.putInt("playingport", conInfo.port);
            }
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, bundle);
        }
    }
    /**
     * 重置BUFF
     */
    public void  resetBitmapBuff(){
        if (decoder != null) {
            // Delegates to the decoder; does nothing before init().
            decoder.resetBitmapBuff();
        }
    }
    /**
     * Returns false while the holder is still creating or has no valid surface; returns true and
     * sets isSurfaceCreate when the surface is valid.
     */
    private boolean isSurfaceValid(){
        if (mSurfaceView != null) {
            SurfaceHolder holder = mSurfaceView.getHolder();
            if (holder != null) {
                // surface仍在创建中
                while (holder.isCreating()) {
                   // Returns on the first check, so this loop acts as a single test.
                   return false;
                }
                if (holder.getSurface().isValid()) {
                    // 标记surface 已经创建好了
                    VLog.v(tag,"mSurfaceView.isValid=true");
                    isSurfaceCreate = true;
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * surface重置
     */
    public void resetSurface(){
      // Nothing is posted when no global UI handler is set; otherwise the callback and visibility
      // changes run on that handler's thread.
      surfaceResetting = true;
      if (VPlayerConfig.getInstance().globalUiHanlder != null) {
          VPlayerConfig.getInstance().globalUiHanlder.post(new Runnable() {

              @Override
              public void run() {
                  // The callback is removed before hiding and re-added before showing the view
                  // again.
                  mSurfaceView.getHolder().removeCallback(surfaceCallback);
                  mSurfaceView.setVisibility(View.GONE);
                  // 添加这句话才会孔念surface相关的事件回调
                  mSurfaceView.getHolder().addCallback(surfaceCallback);
                  mSurfaceView.setVisibility(View.VISIBLE);
              }
          });
      }
    }
}
