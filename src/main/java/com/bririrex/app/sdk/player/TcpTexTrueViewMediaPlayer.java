/*
 * Plays a live H.264 stream into a TextureView: a TCP or UDP transport (picked by a config flag)
 * feeds an AVDataHandler, which feeds a decoder, and a DecoderThread drives decoding. For software
 * decoding, a RefreshFrameThread paces the decoded bitmaps onto the view's canvas. init() must run
 * before setMediaPath(), because setMediaPath locks on the transport that init() creates.
 * setMediaPath() then tears down any earlier session and starts a new one on a background task.
 * Decoder callbacks move the status from preparing to playing and report errors through
 * EventHandler, while the surface listener and the surface flags shared with the refresh thread
 * track the view's lifecycle.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.LinearLayout;

import com.bririrex.app.sdk.transport.LongConnTransport;
import com.bririrex.app.sdk.transport.TransportFactory;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;
import com.bririrex.app.sdk.transport.impl.udp.UdpTransport;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.VasyncTaskUtil;
import com.bririrex.app.sdk.utils.decoder.AbsH264Decoder;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.DecoderThread;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;
import com.bririrex.app.sdk.widget.WeakHandler;

import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;

public class TcpTexTrueViewMediaPlayer extends AbsTexTrueMediaPlayerLib implements IDecoderListener {
    private LongConnTransport transport;
    public AbsH264Decoder decoder;

    private DecoderThread decodeThread;
    private RefreshFrameThread refreshThread;

    private static String logTag = TcpTexTrueViewMediaPlayer.class.getSimpleName();
    /**
     * Target rectangle that every software frame is scaled into; the surface listener keeps it
     * equal to the view size.
     */
    protected Rect drawRect = new Rect();
    /**
     * Texture kept from onSurfaceTextureDestroyed, which returns false, so destory() must release
     * it.
     */
    private SurfaceTexture retainedSurfaceTexture;

    /**
     * Layout changes are posted here by updateZoomMode instead of being applied on the calling
     * thread, which can be a decoder callback.
     */
    public WeakHandler<TcpTexTrueViewMediaPlayer> uiHandler = new WeakHandler<TcpTexTrueViewMediaPlayer>(this) {
        @Override
        public void handleMessage(Message msg) {
            // message 1: surface size changed, relayout
            if (msg.what == 1) {
                // frameCount goes in and applyLayoutParams writes the same value back, so it is
                // left unchanged.
                updateLayout(frameCount);
            }
        }
    };

    /**
     * The listener tracks the surface lifecycle: availability sets the draw size and
     * isSurfaceCreate. Destruction marks the player destroyed, stops the session and keeps the
     * texture for later release.
     */
    public TcpTexTrueViewMediaPlayer(TextureView surfaceView, Context vRef) {
        context = vRef;
        mSurfaceView = surfaceView;
        mSurfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                VLog.v(logTag, "--onSurfaceTextureAvailable--");
                drawRect.set(0, 0, width, height);
                isSurfaceCreate = true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                drawRect.set(0, 0, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                VLog.v(logTag, "--onSurfaceTextureDestroyed--");
                isSurfaceCreate = false;
                isDestry = true;
                stop();
                retainedSurfaceTexture = surface;
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }

        });
    }

    /**
     * Covers a texture that was already available before the listener was attached, which would
     * otherwise never set isSurfaceCreate.
     */
    private boolean isSurfaceValid() {
        if (null != mSurfaceView && mSurfaceView.isAvailable()) {
            VLog.v(logTag, "mSurfaceView.isValid=true");
            isSurfaceCreate = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap cbmap) {

        // firstFameShowed is cleared by stop() and destory(), so this runs once per session.
        if (!firstFameShowed) {

            status = PLAYER_STATUS.PLAYER_PLAYING;
            firstFameShowed = true;
            VLog.v(logTag, "the tcp first frame is come.");
            EventHandler.getInstance().callback(0, null);

            // Only software decoding needs the refresh thread; hardware decoding is given a
            // Surface in setMediaPath instead.
            if (null == refreshThread && null != decoder && !decoder.isHwDecode()) {
                refreshThread = new RefreshFrameThread("frame_refresh");
                refreshThread.setPriority(Thread.MAX_PRIORITY - 2);
                refreshThread.start();
            }
        }
    }

    @Override
    public void formatChanged(VMediaVideoFormater format) {
        // Rounds each dimension up to a multiple of 8, e.g. a height of 1078 gives 1078 % 8 = 6,
        // so 1078 + 2 = 1080, while 720 stays 720.
        int h = format.height;
        int w = format.width;
        if (w % 8 != 0)
            w = w + (8 - (w % 8));
        if (h % 8 != 0)
            h = h + (8 - (h % 8));
        videoWidth = w;
        videoHeight = h;
        updateZoomMode();
    }

    @Override
    public void decodeEnd(int state) {
        // A zero state ends quietly; any other state is reported as a player error, with the
        // address and port when the transport has them.
        if (state != 0) {
            Bundle b = new Bundle();
            b.putBoolean("isOutFromVlc", true);
            if (null != transport && null != transport.getConInfo()) {
                ConnInfo conInfo = transport.getConInfo();
                b.putString("playingurl", conInfo.ipAddr);
                b.putInt("playingport", conInfo.port);
            }
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, b);
        }
    }

    /**
     * Releases both the view's current texture and the one retained at destruction, then resets
     * the player to idle.
     */
    public void destory() {
        VLog.v(logTag, "destory");
        isDestry = true;
        stop();
        if (null != mSurfaceView) {
            SurfaceTexture texture = mSurfaceView.getSurfaceTexture();
            if (null != texture) {
                texture.release();
            }
        }
        if (null != retainedSurfaceTexture) {
            retainedSurfaceTexture.release();
            retainedSurfaceTexture = null;
        }
        firstFameShowed = false;
        this.status = PLAYER_STATUS.PLAYER_IDLE;
    }

    @Override
    public void init() {
        VLog.v(logTag, "init");
        isSurfaceValid();
        // surfaceEnabled and cacheFlag are read here, so the three-argument constructor and
        // setStreamEncType only take effect on the next init().
        decoder = MediaDecoderFactory.getLiveDecoder(context, surfaceEnabled);
        decoder.encodeType = cacheFlag;
        decoder.init();
        decoder.setDecoderListener(this);
        // The transport is created once and reused across init() calls: type 2 is cast to UDP and
        // type 3 to TCP.
        if (null == transport) {
            if (VPlayerConfig.isUseUdpReceicePreviewData) {
                transport = (UdpTransport) TransportFactory.getTransportLayer(2);
            } else {
                transport = (TcpTransport) TransportFactory.getTransportLayer(3);
            }
        }
        transport.setDataHandler(new AVDataHandler(decoder));
    }

    @Override
    public void stop() {
        VLog.v(logTag, "stop");
        if (null != transport) {
            try {
                transport.stop(false);
            } catch (TransportUnInitiallizedException e) {
                e.printStackTrace();
            }
        }
        if (null != refreshThread) {
            refreshThread.stopRefreshing();
            refreshThread = null;
        }

        if (null != decodeThread) {
            decodeThread.stopDecode();
            decodeThread = null;
        }

        firstFameShowed = false;
        this.status = PLAYER_STATUS.PLAYER_IDLE;
        uiHandler.removeMessages(1);
    }

    /**
     * Starts only the software refresh thread, and only when none is running.
     */
    public void play() {
        VLog.v(logTag, "play");
        if (null != decoder && !decoder.isHwDecode() && null == refreshThread) {
            refreshThread = new RefreshFrameThread("frame_refresh");
            refreshThread.setPriority(Thread.MAX_PRIORITY - 2);
            refreshThread.start();
        }
        this.status = PLAYER_STATUS.PLAYER_PLAYING;
    }

    /**
     * Only stops drawing; the transport and decode thread keep running.
     */
    public void pause() {
        VLog.v(logTag, "pause");
        if (null != refreshThread) {
            refreshThread.stopRefreshing();
            refreshThread = null;
        }

        this.status = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void updateZoomMode() {
        // Makes the refresh thread skip drawing for a few passes while the layout changes.
        isSurfaceChangeing = true;
        Message msg = uiHandler.obtainMessage(1);
        uiHandler.sendMessage(msg);
    }

    private void updateLayout(int mCurrentAspectRatio) {
        applyLayoutParams(mCurrentAspectRatio, surfaceParentWidth, surfaceParentHeight);
    }

    /**
     * widthIn and heightIn only gate the update; the layout uses the parent size, which
     * updateLayout also passes in, so both are the same.
     */
    private void applyLayoutParams(int mCurrentAspectRatio, int widthIn, int heightIn) {
        {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
            if (widthIn > 0 && heightIn > 0) {
                lp.width = surfaceParentWidth;
                lp.height = surfaceParentHeight;
            }
            mSurfaceView.setLayoutParams(lp);
            mSurfaceView.invalidate();//请求重绘
            frameCount = mCurrentAspectRatio;
            VLog.v(logTag, "mSurfaceView lp.width:" + lp.width + ",lp.height :" + lp.height + ",lp.leftMargin:" + lp.leftMargin + ",lp.topMargin:" + lp.topMargin);
        }
    }

    @Override
    public int setMediaPath(final String url) {
        // Re-initialises a software decoder that is not yet inited. If decoder is null, the
        // background task throws on transport and reports an error.
        if (null != decoder && !decoder.isInited && !decoder.isHwDecode()) {
            init();
        }
        final ConnInfo conInfo = new ConnInfo();
        conInfo.ipAddr = url;
        // A non-positive avDataPort falls back to the default data port.
        conInfo.port = avDataPort > 0 ? avDataPort : NetworkContast.avDataPort;

        VLog.v(logTag, "LIVE set media:" + url + ", connInfo.ipAddr = " + conInfo.ipAddr + ", connInfo.port = " + conInfo.port + ", avDataPort = " + avDataPort);
        isDestry = false;
        // Returns 0 at once; the session starts on a background task, and failures arrive only as
        // EventHandler errors.
        this.status = PLAYER_STATUS.PLAYER_PREPARING;
        VasyncTaskUtil.asyncTaskExec(new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                try {
                    // Locking on the transport keeps two overlapping setMediaPath calls from
                    // tearing down and starting sessions at the same time.
                    synchronized (transport) {
                        // Any earlier session is stopped first so its threads and connection do
                        // not run alongside the new one.
                        stop();
                        if (null != decoder && decoder.isHwDecode()) {
                            if (isDestry) {
                                return null;
                            }
                            // A hardware decoder needs a real Surface, so this polls every 20 ms
                            // until the texture exists or the player is destroyed.
                            while (!isDestry && null == mSurfaceView.getSurfaceTexture()) {
                                VThreadUtil.sleep(20);
                            }
                            VLog.v(logTag, "decoder setSurface");
                            Surface surface = new Surface(mSurfaceView.getSurfaceTexture());
                            decoder.setSurface(surface);
                        }
                        // A fresh handler binds the transport to the decoder in use now, which
                        // init() may have replaced.
                        transport.setDataHandler(new AVDataHandler(decoder));
                        transport.init(conInfo);
                        transport.start();

                        decodeThread = new DecoderThread("decode_thread", decoder);
                        decodeThread.setPriority(Thread.MAX_PRIORITY);
                        decodeThread.start();

                        // Stays preparing until onDecodeFristFrame switches the status to playing.
                        status = PLAYER_STATUS.PLAYER_PREPARING;
                    }
                } catch (Exception e) {
                    // Any failure, including a null transport or decoder, tears down what was
                    // started and reports an error without an address.
                    stop();
                    VLog.e(logTag, e);
                    Bundle b = new Bundle();
                    b.putBoolean("isOutFromVlc", true);
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, b);
                }
                return null;
            }

            protected void onPostExecute(Void result) {

            }
        });
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return (null != status && status == PLAYER_STATUS.PLAYER_PLAYING);
    }

    @Override
    public boolean isPause() {
        return (null != status && status == PLAYER_STATUS.PLAYER_PAUSE);
    }

    @Override
    public void setCachaBtimapFrame(int upper, int lower) {
        frameDropUpper = upper;
        frameDropLower = lower;
        VLog.v(logTag, "setCachaBtimapFrame max:" + frameDropUpper + " min:" + frameDropLower);
    }

    public void resetBitmapBuff() {
        if (null != decoder) {
            decoder.resetBitmapBuff();
        }
    }

    public TcpTexTrueViewMediaPlayer(TextureView surfaceView, Context vRef, boolean _surfaceEnabled) {
        this(surfaceView, vRef);
        // Must be set before init(), which passes it to the decoder factory.
        surfaceEnabled = _surfaceEnabled;
    }

    @Override
    public void setStreamEncType(int type) {
        this.cacheFlag = type;
    }

    /**
     * Draws software-decoded bitmaps at roughly frameInterval spacing. It stretches or shortens
     * each wait by the buffer level and asks the decoder to drop images when drawing falls behind.
     */
    private class RefreshFrameThread extends Thread {
        private boolean running = true;
        /**
         * Used both for the short idle wait and as the monitor for the pacing block;
         * stopRefreshing notifies it to wake an idle wait early.
         */
        private Object lockObj = new Object();

        public RefreshFrameThread(String name) {
            super(name);
        }

        public void stopRefreshing() {
            running = false;
            synchronized (lockObj) {
                lockObj.notify();
            }
        }

        @Override
        public void run() {
            VLog.v(logTag, "RefreshFrameThread started...");
            long tcost, bTime;
            Canvas canvas = null;
            long wTime = 0;
            int adjustTime;
            while (running) {
                tcost = System.currentTimeMillis();
                CacheBitmap cmap = decoder.getShowCacheBitmap();
                if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                    Log.v(logTag, "getShowCacheBitmap cost = " + (System.currentTimeMillis() - tcost) + ", cmap == null？" + (null == cmap));
                // No frame is ready yet, so the thread waits up to 5 ms and retries;
                // stopRefreshing can wake it sooner.
                if (null == cmap) {
                    try {
                        synchronized (lockObj) {
                            lockObj.wait(5);
                        }
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                try {
                    if (isSurfaceCreate) {
                        // After a layout change the next 6 frames are not drawn (zoomMode counts 1
                        // to 6), and the seventh pass resets the counter and draws.
                        if (isSurfaceChangeing && zoomMode < 6) {
                            zoomMode++;
                        } else {
                            zoomMode = 0;
                            isSurfaceChangeing = false;
                            // Posts a canvas still locked from an earlier pass before locking a
                            // new one.
                            if (null != canvas)
                                mSurfaceView.unlockCanvasAndPost(canvas);
                            if (mSurfaceView.isAvailable()) {
                                canvas = mSurfaceView.lockCanvas();
                                if (null != canvas) {
                                    if (null != cmap.bitmap && !cmap.bitmap.isRecycled()) {
                                        bTime = System.currentTimeMillis();
                                        canvas.drawBitmap(cmap.bitmap, null, drawRect, null);
                                        if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                            Log.v(logTag, "cmap.dts" + "  drawBitmap=" + (System.currentTimeMillis() - bTime));
                                        // Marks the bitmap reusable and lowers the decoder's count
                                        // of buffered frames, which the pacing below reads.
                                        cmap.isFree = true;
                                        decoder.validCacheBitmapNum--;
                                        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                            pendingRotation++;
                                            Log.v(logTag, "cmap.dts=" + cmap.dts + ", wTime = " + wTime + ", drawBitmap cost = " + (System.currentTimeMillis() - tcost));
                                        }
                                    }

                                    // The canvas is kept locked if a layout change started
                                    // meanwhile; the next drawing pass or thread exit posts it.
                                    if (isSurfaceCreate && !isSurfaceChangeing) {
                                        mSurfaceView.unlockCanvasAndPost(canvas);
                                        canvas = null;
                                    }
                                }
                            } else if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                Log.v(logTag, "mSurfaceView.getHolder().getSurface().isValid()");
                            }
                        }
                    }

                    synchronized (lockObj) {
                        int bufferedFrameNum = decoder.validCacheBitmapNum;
                        // With frameDropLower 2 and frameDropUpper 8, for example, 1 buffered
                        // frame adds frameDropUpperAlt, 9 adds frameDropLowerAlt, and 5 adds
                        // nothing.
                        if (bufferedFrameNum < frameDropLower && bufferedFrameNum >= 0) {
                            adjustTime = frameDropUpperAlt;
                        } else if (bufferedFrameNum > frameDropUpper) {
                            adjustTime = frameDropLowerAlt;
                        } else {
                            adjustTime = 0;
                        }
                        bTime = System.currentTimeMillis() - tcost; //bTime表示画帧消耗的时间(画一帧的时间较少可忽略)
                        wTime = frameInterval - bTime;   //wTime表示要串给客户的数据需要等待的时间
                        wTime += adjustTime;

                        // For example, a frameInterval of 40 with 12 ms spent and no adjustment
                        // gives wTime 28, so the thread spins for 28 ms.
                        if (wTime > 0) {
                            if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                Log.v(logTag, "before lockObj.wait wTime = " + wTime + " adjustTime = " + adjustTime);
                            bTime = System.currentTimeMillis();
                            long elapsed;
                            // busy-wait until wTime has passed, at most about one second
                            do {
                                elapsed = System.currentTimeMillis() - bTime;
                                if (elapsed >= wTime || elapsed > 1000) {
                                    break;
                                }
                            } while (true);
                            if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                Log.v(logTag, "after lockObj.wait wTime = " + wTime + " cost:" + (System.currentTimeMillis() - bTime));
                        } else if (wTime < -20) {
                            if (decoder.validCacheBitmapNum >= 5) {
                                decoder.refrshBitmapSlowNum = 0;
                                decoder.isNeedDropImage = true;
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                    Log.v(logTag, "show slow wTime 111 = " + wTime + ", need drop image.");
                            }
                        } else if (wTime < -10) {
                            if (decoder.validCacheBitmapNum >= 5) {
                                decoder.refrshBitmapSlowNum++;
                                if (decoder.refrshBitmapSlowNum >= 3) {
                                    decoder.refrshBitmapSlowNum = 0;
                                    decoder.isNeedDropImage = true;
                                    if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                        Log.v(logTag, "show slow wTime 222 = " + wTime + ", need drop image.");
                                }
                            }
                        } else if (wTime < -5) {
                            if (decoder.validCacheBitmapNum >= 5) {
                                decoder.refrshBitmapSlowNum++;
                                if (decoder.refrshBitmapSlowNum >= 4) {
                                    decoder.refrshBitmapSlowNum = 0;
                                    decoder.isNeedDropImage = true;
                                    if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                        Log.v(logTag, "show slow wTime 333 = " + wTime + ", need drop image.");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    VLog.e(logTag, e);
                } finally {
                    if (VPlayerConfig.isShowDropFrameNum) {
                        // The timer is created once per thread and logs each second how many
                        // frames were drawn (counted only with decoder logging on), then resets
                        // the count.
                        if (null == timer) {
                            timer = new VTimer("log_refresh_num");
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                        Log.e(logTag, "refreshNum num = " + pendingRotation + ", validCacheBitmapNum = " + decoder.validCacheBitmapNum);
                                    pendingRotation = 0;
                                }
                            }, 1000, 1000);
                        }
                    }
                }
                if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                    Log.v(logTag, "runOneRoune cost = " + (System.currentTimeMillis() - tcost));
            }

            VLog.v(logTag, "RefreshFrameThread exit...");
            // Posts a canvas left locked by a layout change so the surface is not left locked
            // after the thread ends.
            if (null != canvas) {
                try {
                    mSurfaceView.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    VLog.e(logTag, e);
                }
                canvas = null;
            }
            if (null != timer && VPlayerConfig.isShowDropFrameNum) {
                VLog.v(logTag, "destory countRefreshFrameTimer.cancel() ");
                timer.cancel();
                timer = null;
            }
        }
    }

}
