/*
 * Plays an RTSP live stream by giving the URL to an RtspDecoderHandle and drawing each bitmap it
 * decodes onto a TextureView. setMediaPath starts decoding on a background task, and the decoder
 * reports back through the IDecoderListener callbacks. The first decoded frame sets the status to
 * playing and starts a FrameRefreshThread, which takes ready bitmaps, paints them scaled to
 * displayRect, marks them reusable and paces itself against the decoder's buffered count. Format
 * changes pad the video size and post a relayout through uiHandler. The status, the surface flags
 * and the refresh thread are shared by the UI thread, the background task and the refresh thread.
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
import android.view.TextureView;
import android.widget.LinearLayout;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.VasyncTaskUtil;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.RtspDecoderHandle;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;
import com.bririrex.app.sdk.widget.WeakHandler;

import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;

/**
 * <p>
 * Description:Rtsp直播解码播放器，解码后的帧绘制到TextureView上
 * </p>
 */
public class RtspTexTrueViewMediaPlayer extends AbsTexTrueMediaPlayerLib implements IDecoderListener {

    private static String logTag = "RtspTexTrueViewMediaPlayer";
    
    /**
     * Each frame is drawn into this rectangle, with the whole bitmap scaled to fit; it stays empty
     * until a surface size callback fills it, so frames drawn before then are not visible.
     */
    protected Rect displayRect = new Rect ();
    
    /**
     * Holds the current drawing thread, or null when none runs; every place that clears it calls
     * requestStop first.
     */
    private FrameRefreshThread refreshThread;
    
    public RtspDecoderHandle decoder;

    /**
     * Message 1 is posted by updateZoomMode and removed by stop; it lays the view out again with
     * the current frameCount on the handler's thread.
     */
    public WeakHandler<RtspTexTrueViewMediaPlayer> uiHandler = new WeakHandler<RtspTexTrueViewMediaPlayer>(this) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    relayout(frameCount);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listens to the texture's lifecycle so that displayRect follows its size and isSurfaceCreate
     * tells the refresh thread whether it may lock a canvas.
     */
    public RtspTexTrueViewMediaPlayer(TextureView surfaceView, Context c) {
        this.context = c;
        this.mSurfaceView = surfaceView;
        mSurfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                    int height) {
                displayRect.set(0, 0, width, height);
            }
            
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                VLog.v(logTag, "--onSurfaceTextureAvailable--");
                displayRect.set(0, 0, width, height);
                isSurfaceCreate = true;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                VLog.v(logTag, "--onSurfaceTextureDestroyed--");
                // Returning true lets the view release the SurfaceTexture once this callback
                // returns.
                isSurfaceCreate = false;
                isDestry = true;
                // Destroying the texture also stops the refresh thread and the decoder, so the
                // texture is not drawn to after it goes away.
                stop();
                return true;
            }
            
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                
            }
        });
    }

    /**
     * Covers a texture that was already available before init ran, because the available callback
     * does not report it in that case; this method only ever sets isSurfaceCreate to true and
     * leaves displayRect unchanged.
     */
    private boolean checkSurfaceReady() {
        if(mSurfaceView != null && mSurfaceView.isAvailable()){
            VLog.v(logTag, "mSurfaceView.isValid=true");
            isSurfaceCreate = true;
            return true;
        }
        return false;
    }
    
    @Override
    public void setStreamEncType(int encType) {
    }
    
    /**
     * Must run before setMediaPath decodes, because the background task uses decoder directly;
     * registering this object as the listener sends the first-frame, end and format callbacks
     * here.
     */
    @Override
    public void init() {
        VLog.v(logTag, "init");
        checkSurfaceReady();
        decoder = new RtspDecoderHandle();
        decoder.init();
        decoder.setDecoderListener(this);
    }

    public void resetBitmapBuff(){
        if(decoder != null){
            decoder.resetBitmapBuff ();
        }
    }
    
    /**
     * Full teardown that stops playback, releases the view's SurfaceTexture and returns to idle;
     * isDestry is set first, so it is already true while stop runs.
     */
    public void destory() {
        VLog.v (logTag, "destory");
        isDestry = true;
        stop();
        if (mSurfaceView != null) {
            // getSurfaceTexture can return null once the texture has been destroyed or before it
            // became available.
            SurfaceTexture st = mSurfaceView.getSurfaceTexture();
            if (st != null) {
                st.release();
            }
        }
        firstFameShowed = false;
        status = PLAYER_STATUS.PLAYER_IDLE;
    }

    /**
     * Only signals the thread and drops the reference, without waiting for it; the thread finishes
     * its current pass and posts any canvas it still holds before it exits.
     */
    public void stopFrameThread() {
        if (refreshThread != null) {
            refreshThread.requestStop();
            refreshThread = null;
        }
    }

    /**
     * Returns 0 at once; the result comes later through the listener callbacks or the error event.
     * The status and isDestry change on the caller's thread before the task runs.
     */
    @Override
    public int setMediaPath(final String path) {
        if(decoder != null && !decoder.isInited){
            init();
        }
        VLog.v(logTag, "LIVE set media:" + path);
        status = PLAYER_STATUS.PLAYER_PREPARING;
        isDestry = false;
        VasyncTaskUtil.asyncTaskExec((new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... arg0) {
                try {
                    // Stops any old refresh thread and clears firstFameShowed, so the next decoded
                    // frame counts as a first frame and starts a new thread.
                    stopFrameThread();
                    firstFameShowed = false;
                    decoder.setRtspUrl(path);
                    decoder.decode();
                } catch (Exception e) {
                    // A failure while starting decoding ends playback and is reported with the
                    // same error event and isOutFromVlc flag that decodeEnd sends for a nonzero
                    // result.
                    stop();
                    VLog.e(logTag, e);
                    Bundle b = new Bundle();
                    b.putBoolean("isOutFromVlc", true);
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, b);
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
            }
        }));
        return 0;
    }

    @Override
    public boolean isPause() {
        return status == PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public boolean isPlaying() {
        return status == PLAYER_STATUS.PLAYER_PLAYING;
    }

    /**
     * Stops only the drawing thread; the decoder is not told to end, so decoding continues while
     * paused.
     */
    public void pause() {
        VLog.v(logTag, "pause");
        if (refreshThread != null) {
            refreshThread.requestStop();
            refreshThread = null;
        }
        status = PLAYER_STATUS.PLAYER_PAUSE;
    }

    /**
     * The status becomes playing even when decoder is null and no thread is started.
     */
    public void play() {
        VLog.v(logTag, "play");
        if (decoder != null && refreshThread == null) {
            // A new refresh thread is created only when none is running.
            refreshThread = new FrameRefreshThread("frame_refresh");
            refreshThread.setPriority(Thread.MAX_PRIORITY - 2);
            refreshThread.start();
        }
        status = PLAYER_STATUS.PLAYER_PLAYING;
    }

    /**
     * Stops drawing, ends decoding with code 0, clears the first-frame flag so a later start shows
     * a new first frame, and drops any relayout message still queued.
     */
    @Override
    public void stop() {
        VLog.v(logTag, "stop");
        if (refreshThread != null) {
            refreshThread.requestStop();
            refreshThread = null;
        }
        if (decoder != null) {
            decoder.decodeEnd(0);
        }
        firstFameShowed = false;
        status = PLAYER_STATUS.PLAYER_IDLE;
        uiHandler.removeMessages(1);
    }

    /**
     * Sets the buffered-frame bounds for the refresh thread: fewer than min buffered frames adds
     * 10 ms to each wait, and more than max takes 3 ms off it.
     */
    @Override
    public void setCachaBtimapFrame(int max,int min) {
        this.frameDropUpper = max;
        this.frameDropLower = min;
        VLog.v(logTag, "setCachaBtimapFrame max:"+max+" min:"+min);
    }

    /**
     * Acts only on the first frame after a start or stop: it sets playing, fires event code 0 with
     * no bundle and starts a refresh thread if none is running. Later calls do nothing.
     */
    @Override
    public void onDecodeFristFrame(CacheBitmap cmap) {
        if (!firstFameShowed) {
            status = PLAYER_STATUS.PLAYER_PLAYING;
            firstFameShowed = true;
            VLog.v(logTag, "the tcp first frame is come.");
            EventHandler.getInstance().callback(0, null);
            if (refreshThread == null) {
                refreshThread = new FrameRefreshThread("frame_refresh");
                refreshThread.setPriority(Thread.MAX_PRIORITY - 2);
                refreshThread.start();
            }
        }
    }

    /**
     * A zero result counts as a normal end and sends no event; any other value is reported as a
     * player error.
     */
    @Override
    public void decodeEnd(int sarNum) {
        if(sarNum != 0){
            Bundle b = new Bundle();
            b.putBoolean("isOutFromVlc", true);
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, b);
        }
    }

    /**
     * Rounds each dimension up to a multiple of 8. For example, 1366x1080 gives 1366 % 8 = 6, so
     * the width becomes 1366 + 2 = 1368, while 1080 is already a multiple of 8 and stays the same.
     */
    @Override
    public void formatChanged(VMediaVideoFormater formater) {
        int h = formater.height;
        int w = formater.width;
        int tmpWidth = w % 8;
        videoWidth = w + (tmpWidth == 0 ? 0 : 8 - tmpWidth);
        int tmpHeight = h % 8;
        videoHeight = h + (tmpHeight == 0 ? 0 : 8 - tmpHeight);
        updateZoomMode();
    }


    /**
     * Draw loop that runs once per frame interval; it can keep one locked canvas from one pass to
     * the next and posts it when it exits.
     */
    private class FrameRefreshThread extends Thread {
        private boolean running = true;
        private Object lock = new Object();

        public FrameRefreshThread(String name) {
            super(name);
        }

        /**
         * Clearing running ends the loop after the current pass, and notify wakes a thread that is
         * waiting on an empty buffer so it stops sooner.
         */
        public void requestStop() {
            running = false;
            synchronized (lock){
                lock.notify ();
            }
        }

        @Override
        public void run() {
            VLog.v(logTag, "RefreshFrameThread started...");
            long wTime=0;
            Canvas canvas = null;
            while (running) {
                long start_time = System.currentTimeMillis();
                int adjustTime = 0;
                // Gets the next frame to show from the decoder, or null when none is ready; on
                // null the thread waits up to 5 ms on lock and tries again.
                CacheBitmap cmap = decoder.getShowCacheBitmap();
                if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                    Log.v(logTag, "getShowCacheBitmap cost = " + (System.currentTimeMillis() - start_time) + ", cmap == null : " + (cmap == null));
                }
                if(cmap == null){
                    try {
                        synchronized (lock){
                            lock.wait (5);
                        }
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                try {
                    if(isSurfaceCreate){
                        // While a resize is pending, frames go undrawn and zoomMode counts up to
                        // 6. Starting from 0, six passes are skipped, and the seventh resets the
                        // counter and clears the flag. Skipped frames are not marked free here.
                        if (isSurfaceChangeing && zoomMode < 6) {
                            zoomMode++;
                        } else {
                            zoomMode = 0;
                            isSurfaceChangeing = false;
                            // A canvas left locked by an earlier pass, when the surface was
                            // changing, is posted before a new one is locked.
                            if(canvas != null){
                                mSurfaceView.unlockCanvasAndPost(canvas);
                            }
                            if(mSurfaceView.isAvailable()) {
                                canvas = mSurfaceView.lockCanvas();
                                if(canvas != null){
                                    if (cmap.bitmap != null && !cmap.bitmap.isRecycled()) {
                                        long drawStart = System.currentTimeMillis();
                                        canvas.drawBitmap(cmap.bitmap, null, displayRect, null);
                                        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                            Log.v(logTag, "cmap.dts  drawBitmap=" + (System.currentTimeMillis() - drawStart));
                                        }
                                        //送显后可回收该帧数据
                                        cmap.isFree = true;
                                        // Each drawn frame lowers the decoder's buffered count by
                                        // one, and the pacing step below reads that count.
                                        decoder.validCacheBitmapNum --;
                                        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                            pendingRotation++;
                                            Log.v(logTag, "cmap.dts=" + cmap.dts + ", wTime = " + wTime + ", drawBitmap cost = " + (System.currentTimeMillis() - start_time));
                                        }
                                    }
                                    // If the surface was destroyed or a resize started while
                                    // drawing, the canvas stays locked; it is posted on the next
                                    // drawing pass or when the thread exits.
                                    if (isSurfaceCreate && !isSurfaceChangeing) {
                                        mSurfaceView.unlockCanvasAndPost(canvas);
                                        canvas = null;
                                    }
                                }
                            } else if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                Log.v(logTag, "mSurfaceView.getHolder().getSurface().isValid()");
                            }
                        }
                    }
                    // The wait is the frame interval minus the time this pass took, adjusted by
                    // the buffer level. For example, with frameInterval 40, a 12 ms pass and fewer
                    // buffered frames than frameDropLower, wTime = 40 - 12 + 10 = 38.
                    synchronized (lock) {
                        int validNum = decoder.validCacheBitmapNum;
                        // A negative count gets no adjustment.
                        if (validNum < frameDropLower && validNum >= 0){
                            adjustTime = 10;
                        } else if (validNum > frameDropUpper) {
                            adjustTime = -3;
                        }
                        long diffTime = System.currentTimeMillis() - start_time;
                        wTime = frameInterval - diffTime + adjustTime;
                        if (wTime > 0) {
                            if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                Log.v(logTag, "before lockObj.wait wTime = " + wTime + " adjustTime = " + adjustTime);
                            }
                            long waitStart = System.currentTimeMillis();
                            //忙等待到下一帧的时间，最多等待1秒
                            while(true){
                                long dt = System.currentTimeMillis() - waitStart; 
                                // The spin ends after wTime milliseconds or after 1000 ms,
                                // whichever comes first, and lock is held the whole time.
                                if(dt >= wTime || dt > 1000){
                                    break;
                                }
                            }
                            if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                Log.v(logTag, "after lockObj.wait wTime = " + wTime + " cost:" + (System.currentTimeMillis() - waitStart));
                            }
                        } else if(wTime < -20){
                            if(decoder.validCacheBitmapNum >= 5){
                                decoder.refrshBitmapSlowNum = 0;
                                decoder.isNeedDropImage = true;
                                if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                    Log.v(logTag, "show slow wTime 111 = " + wTime +  ", need drop image.");
                                }
                            }
                        } else if(wTime < -10){
                            if(decoder.validCacheBitmapNum >= 5){
                                // The slow-pass counter is shared by this band and the next, and
                                // it is reset to zero whenever a drop is requested.
                                decoder.refrshBitmapSlowNum++;
                                if(decoder.refrshBitmapSlowNum >= 3){
                                    decoder.refrshBitmapSlowNum = 0;
                                    decoder.isNeedDropImage = true;
                                    if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                        Log.v(logTag, "show slow wTime 222 = " + wTime +  ", need drop image.");
                                    }
                                }
                            }
                        } else if(wTime < -5){
                            if(decoder.validCacheBitmapNum >= 5){
                                decoder.refrshBitmapSlowNum++;
                                if(decoder.refrshBitmapSlowNum >= 4){
                                    decoder.refrshBitmapSlowNum = 0;
                                    decoder.isNeedDropImage = true;
                                    if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                        Log.v(logTag, "show slow wTime 333 = " + wTime +  ", need drop image.");
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    VLog.e(logTag, e);
                } finally{
                    // The counting timer is created only while timer is null, and this thread's
                    // exit block sets it back to null. Every second it logs pendingRotation, which
                    // counts drawn frames only while decoder logging is on, and resets it.
                    if(VPlayerConfig.isShowDropFrameNum && timer == null){
                        timer = new VTimer("log_refresh_num");
                        //每1秒输出并清零刷新帧数
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                    Log.e(logTag, "refreshNum num = " + pendingRotation + ", validCacheBitmapNum = " + decoder.validCacheBitmapNum);
                                }
                                pendingRotation = 0;
                            }
                        }, 1000L, 1000);  
                    }
                }
                if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                    Log.v(logTag, "runOneRoune cost = " + (System.currentTimeMillis() - start_time));
                }
            }
            VLog.v(logTag, "RefreshFrameThread exit...");
            // Posts a canvas still held from a pass during a surface change, so the view is not
            // left locked after the thread ends.
            if(canvas != null){
                try {
                    mSurfaceView.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    VLog.e(logTag, e);
                }
                canvas = null;
            }
            if(VPlayerConfig.isShowDropFrameNum && timer != null){
                VLog.v(logTag, "destory countRefreshFrameTimer.cancel() ");
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Marks a resize in progress, which makes the refresh thread skip frames, and posts message 1
     * so the layout change runs on the handler's thread.
     */
    @Override
    public void updateZoomMode() {
        isSurfaceChangeing = true;
        Message msg = uiHandler.obtainMessage(1);
        uiHandler.sendMessage(msg);
    }
    
    //重新设置mSurfaceView的宽高
    private void relayout(int frameCount) {
        updateLayout(frameCount, surfaceParentWidth, surfaceParentHeight);
    }
    
    /**
     * The view's layout params are cast to LinearLayout.LayoutParams, so the view must sit in a
     * LinearLayout. The stored parent size is copied only when both given values are positive;
     * otherwise the existing params are applied again unchanged.
     */
    private void updateLayout(int frameCount, int surfaceWidth, int surfaceHeight) {
        /* 设置布局属性 */
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            lp.width = surfaceParentWidth;
            lp.height = surfaceParentHeight;
        }
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();
        this.frameCount = frameCount;
        VLog.v(logTag, "mSurfaceView lp.width:" + lp.width + ",lp.height :" + lp.height + ",lp.leftMargin:" + lp.leftMargin + ",lp.topMargin:" + lp.topMargin);
    }
}
