/*
 * Drives RTSP playback through the native RtspH264Decoder and turns each decoded frame into a
 * pooled Bitmap with a display timestamp. init creates the native wrapper, a pool of ten
 * CacheBitmap slots and the JNI callback, and decode then sets options and runs the native decode
 * on the stored URL. Each successful onDecoded callback goes through toImg, which fills a free
 * slot under lockImg. The display side takes slots back, lowest timestamp first, through
 * getShowCacheBitmap. decodeEnd and destory stop the native side and recycle the pooled bitmaps.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.bririrex.app.sdk.player.RtspDirectMediaPlayer;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RtspDecoderHandle extends AbsH264Decoder {
    private final static String TAG = "RtspDecoderHandle";
    
    public RtspH264Decoder rtspH264Decoder;
    public boolean isInited = false;

    public final static int CACHE_SIZE = 10;
    /**
     * Frame pool: a slot with isFree false holds a decoded frame that is waiting to be shown.
     */
    public CacheBitmap[] cacheBitmapArray = new CacheBitmap[CACHE_SIZE];

    public final static int DTS_DELAY = 50000;// 播放延时
    public final static int FRAME_DATE = 33333;// 一帧的时间差是在33333左右
    /**
     * Microsecond timestamp for the next frame. It is seeded from the wall clock on the first
     * frame and then advanced by FRAME_DATE per frame; 0 means not yet seeded.
     */
    private long baseDTS = 0;

    /**
     * Direct buffer the native side fills with one frame's pixels; it is replaced by a larger one
     * whenever a frame needs more room.
     */
    private ByteBuffer frameBuffer = ByteBuffer.allocateDirect(1024 * 1024);
    private File saveFile;

    private String rtspUrl = "";

    private long decodeTime = 0;
    
    public boolean isStartDecoder = false;
    RtspDirectMediaPlayer mediaPlayer;

    private RtspH264Decoder.JniDecoderListener decoderListener;

    public RtspDecoderHandle() {
    }

    public RtspDecoderHandle(RtspDirectMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    private FileOutputStream fos;
    /**
     * Serialises pool access between toImg and destory, together with the isInited check made
     * inside it.
     */
    private Object lockImg = new Object();

    private static final String PREVIEW_SAVE_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ddpFile/";
    private int fileNum = 1;
    private String fileName = "previewSaveFile";

    /**
     * flip makes the bytes from 0 to the current position readable, and they are then copied out
     * one at a time; the buffer's position and limit change as a result.
     */
    public static byte[] conver(ByteBuffer byteBuffer) {
        byteBuffer.flip();
        int len = byteBuffer.limit() - byteBuffer.position();
        byte[] bytes = new byte[len];
        int index = 0;
        while (index < bytes.length) {
            bytes[index] = byteBuffer.get();
            index++;
        }
        return bytes;
    }

    /**
     * Starts file 1 when none is open. Once the current file passes 20 MB it moves to the next
     * number, and from number 11 on it deletes the file ten numbers back; for example, opening
     * file 11 deletes file 1.
     */
    private void getSaveFile() {
        if (saveFile == null) {
            String path = PREVIEW_SAVE_FILE + fileName + fileNum + ".h264";
            newSaveFile(path);
        }
        else if (saveFile.length() > 20 * 1024 * 1024) {
            fileNum++;
            if (fileNum > 10) {
                int preSaveNum = fileNum - 10;
                String preFileName = PREVIEW_SAVE_FILE + fileName + preSaveNum + ".h264";
                File needDelFile = new File(preFileName);
                needDelFile.delete();
            }
            String path = PREVIEW_SAVE_FILE + fileName + fileNum + ".h264";
            newSaveFile(path);
        }
    }

    /**
     * 初始化解码器参数
     * 
     */
    private void initDecode() {
        // The native side receives the pixel format and log flag first, then string options with
        // type 0; rtsp_transport is udp only when transport equals TRANSPORT_UDP, and tcp
        // otherwise.
        rtspH264Decoder.init(rgbToType, VPlayerConfig.IS_SHOW_DECODER_LOG);
        VLog.v(TAG, "start initDecode");
        rtspH264Decoder.setOptions("buffer_size", "1024000", 0);
        rtspH264Decoder.setOptions("rtsp_transport", transport == TRANSPORT_UDP ? "udp" : "tcp", 0);
        rtspH264Decoder.setOptions("stimeout", "1000000", 0);
        rtspH264Decoder.setOptions("max_delay", "500000", 0);
        rtspH264Decoder.setOptions("analyzeduration", "2000000", 0);
        rtspH264Decoder.setOptions("pkt_size", "655360", 0);

    }

    /** 创建文件流添加 */
    private void newSaveFile(String path) {
        // Any existing file at the path is deleted so recording starts empty; if opening the
        // stream fails, fos keeps its previous value.
        VLog.v(TAG, "newSaveFile:" + path);
        FileUtils.createIfNoExists(PREVIEW_SAVE_FILE);
        saveFile = new File(path);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        saveFile = new File(path);

        try {
            fos = new FileOutputStream(saveFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first frame triggers callbacks: the format, built from that bitmap's size, is
     * reported before onDecodeFristFrame, and isNeedDropImage is set.
     */
    private void notifyRecFramImg(CacheBitmap cBitmap) {
        if (cBitmap != null && mDecodeListener != null) {
            if (!isFirstFrameDecoded) {
                /* 通知第一帧已经解码 */
                isFirstFrameDecoded = true;
                isNeedDropImage = true;
                VMediaVideoFormater vformat = new VMediaVideoFormater();
                vformat.width = cBitmap.bitmap.getWidth();
                vformat.height = cBitmap.bitmap.getHeight();
                mDecodeListener.formatChanged(vformat);
                mDecodeListener.onDecodeFristFrame(cBitmap);
            }
        }
    }

    /**
     * Copies the native frame into the direct buffer and then into a free pool slot, stamping it
     * with a display time. It returns null on a native error, a bad size, shutdown, a full pool or
     * an unusable bitmap.
     */
    private CacheBitmap toImg(float width, float height) {
        int frameSize = rtspH264Decoder.getOutputByteSize();
        // The buffer is grown to the native output size before the copy, so a larger frame never
        // overruns it.
        if (frameSize > frameBuffer.capacity()) {
            frameBuffer = ByteBuffer.allocateDirect(frameSize);
        }
        frameBuffer.rewind();
        long result = rtspH264Decoder.decodeFrameToDirectBuffer(frameBuffer);
        if (-1 == result) {
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) VLog.v(TAG, "toImg Buffer error.");
            return null;
        }
        if (width <= 0 || height <= 0) {
            VLog.v(TAG, "toImg width or height error.");
            return null;
        }

        // The first frame seeds the clock in microseconds (milliseconds times 1000), which matches
        // the unit of DTS_DELAY and FRAME_DATE.
        if (0 == baseDTS) {
            baseDTS = System.currentTimeMillis() * 1000;
        }
        CacheBitmap cmap;
        synchronized (lockImg) {
            // destory clears isInited before it takes this same lock to recycle bitmaps, so a
            // frame arriving after shutdown never writes into the pool.
            if (!isInited) {
                return null;
            }
            cmap = getFreeCacheBitmap();
            if (null != cmap) {
                if (null == cmap.bitmap) {
                    // A slot's bitmap is created once, at the size of the first frame that lands
                    // in it, and reused afterwards; RGB_565 is used only for AV_PIX_FMT_RGB565LE
                    // and ARGB_8888 otherwise.
                    cmap.bitmap = Bitmap.createBitmap((int) width, (int) height, rgbToType != AV_PIX_FMT_RGB565LE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                }
                if (cmap.bitmap == null) {
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.v(TAG, "get picture faild.");
                    return null;
                }
                if (cmap.bitmap.isRecycled()) {
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.v(TAG, "bitmap is recycled");
                    return null;
                }
                cmap.bitmap.copyPixelsFromBuffer(frameBuffer);
                if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.v(TAG, "decode one picture.");
                if (VPlayerConfig.IS_SHOW_DECODER_LOG && VPlayerConfig.isSavePriviewH264) {
                    writeFile(conver(frameBuffer));
                }
                // Marking the slot busy makes it visible to getShowCacheBitmap and hides it from
                // getFreeCacheBitmap.
                cmap.isFree = false;
                validCacheBitmapNum++;
                // A frame is due 50 ms after its base time: if the first frame's base is T, it
                // gets T+50000 and the next gets T+83333.
                cmap.dts = baseDTS + DTS_DELAY;
                if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.v(TAG, "cmap.dts=" + cmap.dts);
            }
        }
        // The clock advances even when no slot was free, so a dropped frame still uses up its time
        // step.
        baseDTS += FRAME_DATE;
        return cmap;
    }

    /**
     * Files are rotated first through getSaveFile, and a stream is opened only if none exists; I/O
     * errors are printed and that frame's bytes are lost.
     */
    private void writeFile(byte[] buffer) {
        getSaveFile();
        long start = System.currentTimeMillis();
        try {
            if (fos == null) {
                fos = new FileOutputStream(saveFile);
            }
            fos.write(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long latency = System.currentTimeMillis() - start;
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.v(TAG, "write file cost = " + latency);
    }

    @Override
    public void decode() {
        // decoderListener is created only in init, so init and setRtspUrl must both run first or
        // this returns silently.
        if (TextUtils.isEmpty(rtspUrl) || (decoderListener == null)) {
            return;
        }
        VLog.v(TAG, "decode start,rtspUrl:" + rtspUrl);
        /** 初始化解码器 */
        initDecode();
        // isStartDecoder is true only while the native decode call is in progress.
        isStartDecoder = true;
        int ret = rtspH264Decoder.decode(rtspUrl, decoderListener);
        // Only a return of 1 counts as success, and any other value ends decoding with that code.
        if (ret != 1) {
            VLog.i(TAG, "decode start error:" + ret);
            decodeEnd(ret);
        }
        isStartDecoder = false;
    }
    
    /**
     * Acts only while initialised: it shuts down, reports the code once, then clears the listener,
     * and destory leaves isInited false so repeat calls do nothing.
     */
    @Override
    public void decodeEnd(int ret) {
        if (isInited) {
            VLog.v(TAG, "rtsp decoder dstory.");
            destory();
            if(mDecodeListener!=null) {
                mDecodeListener.decodeEnd(ret);
                mDecodeListener = null;
            }
        }
    }

    /**
     * Frames go into pooled Bitmaps rather than a Surface, so there is nothing to set here.
     */
    @Override
    public void setSurface(Surface surface) {

    }

    /**
     * The superclass shutdown always runs, but the native stop and pool cleanup happen only while
     * initialised.
     */
    @Override
    public void destory() {
        super.destory();
        VLog.v(TAG, "destory isInited："+isInited);
        if (!isInited) {
            return;
        } 
        if (rtspH264Decoder != null) {
            VLog.v(TAG, "destory rtspH264Decoder stop：");
            rtspH264Decoder.stop();
        }
        initData();
        isInited = false;
        // Recycling under lockImg keeps toImg from copying into a bitmap while it is being
        // recycled.
        synchronized (lockImg) {
            for (CacheBitmap cacheBitmap : cacheBitmapArray) {
                if (cacheBitmap != null && cacheBitmap.bitmap != null) {
                    cacheBitmap.bitmap.recycle();
                    cacheBitmap.bitmap = null;
                }
            }
        }
    }

    @Override
    public void decodeFrame(int codecId, byte[] frame, int width, int height) {

    }

    /**
     * Returns the first free slot in array order.
     */
    public CacheBitmap getFreeCacheBitmap() {
        for (CacheBitmap cbitmap : cacheBitmapArray) {
            if (cbitmap != null && cbitmap.isFree) {
                return cbitmap;
            }
        }
        // A full pool asks both drop flags to discard frames.
        isNeedDrop = true;
        isNeedDropImage = true;
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.v(TAG, "getFree over cache.");
        return null;
    }

    /**
     * Picks the busy slot with the smallest dts.
     */
    @Override
    public CacheBitmap getShowCacheBitmap() {
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.v(TAG, "getShowCacheBitmap---" + System.currentTimeMillis());
        CacheBitmap showCBitmap = null;
        CacheBitmap secondCBitmap = null;
        for (CacheBitmap cbitmap : cacheBitmapArray) {
            if (cbitmap != null && !cbitmap.isFree) {
                if (showCBitmap == null) {
                    showCBitmap = cbitmap;
                }
                else if (cbitmap.dts < showCBitmap.dts) {
                    // secondCBitmap is the slot displaced when a smaller dts turns up later in the
                    // array, so it stays null if the smallest comes first.
                    secondCBitmap = showCBitmap;
                    showCBitmap = cbitmap;
                }
            }
        }

        // One image is freed per request, and the request is consumed.
        if (isNeedDropImage && secondCBitmap != null) {
            isNeedDropImage = false;

            secondCBitmap.isFree = true;
            validCacheBitmapNum--;
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.v(TAG, "drop one image.");
        }

        // An empty pool sets isNeedDrop, and the dropFrameStatic counter counts only while logging
        // is on.
        if (showCBitmap == null) {
            isNeedDrop = true;
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                dropFrameStatic++;
                Log.v(TAG, "null show，dropFrameStatic:" + dropFrameStatic);
            }
        }
        else {
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.v(TAG, "one show.");

        }
        return showCBitmap;
    }

    /**
     * Repeat calls are ignored, so the pool and the listener are built once per init/destory
     * cycle.
     */
    @Override
    public void init() {
        if (isInited) {
            return ;
        }

        rtspH264Decoder = new RtspH264Decoder();

        // Slots start without bitmaps, which toImg allocates lazily.
        for (int i = 0; i < CACHE_SIZE; i++) {
            CacheBitmap cacheBitmap = new CacheBitmap();
            cacheBitmapArray[i] = cacheBitmap;
        }
        // 初始化数据
        initData();
        isInited = true;
        // The native side invokes this once per decoded frame or error.
        decoderListener = new RtspH264Decoder.JniDecoderListener() {
            @Override
            public void onDecoded(float width, float height, int status) {
                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                    if(decodeTime==0) {
                        decodeTime = System.nanoTime();
                    }
                    Log.v(TAG, "onDecoded width:" + width + " height:" + height + " errCode:" + status+" decodeTime:"+ (System.nanoTime()- decodeTime));
                    decodeTime = System.nanoTime();
                }
                // Only status 0 with a non-zero size is a frame, and isInited is rechecked so a
                // callback arriving after shutdown is ignored.
                if (status == 0 && (width != 0 || height != 0)) {
                    if (!isInited) {
                        return;
                    }
                    CacheBitmap cacheBitmap = toImg(width, height);
                    notifyRecFramImg(cacheBitmap, 0);
                }
                else {
                    VLog.i(TAG, "onDecoded error:"+status);
                    //播放错误回调
                    if (mediaPlayer!=null&&mediaPlayer.callbackError!=0) {
                        // A status of 0 reaching this branch means a zero-sized frame, which is
                        // reported as -1; errors end decoding only when the player's callbackError
                        // is non-zero.
                        int errorType = status == 0?-1:status;
                        decodeEnd(errorType);
                    }
                }
            }
        };

    }

    /**
     * The stored value is read by initDecode, so it must be set before decode runs.
     */
    public void setRtspTransport(int transport) {
        this.transport = transport;
        if (transport != TRANSPORT_TCP) {
            VLog.v(TAG, "setRtspTransport type=" + transport);
        }
    }

    /**
     * Unlike initData, this leaves validCacheBitmapNum and the timestamps unchanged.
     */
    @Override
    public void resetBitmapBuff() {
        for (CacheBitmap cbitmap : cacheBitmapArray) {
            if (cbitmap != null) {
                cbitmap.isFree = true;
            }
        }
    }

    /**
     * Resets the counters, timestamps and first-frame state and frees every slot, but keeps their
     * bitmaps for reuse.
     */
    @Override
    public void initData() {
        baseDTS = 0;
        frame_length = 0;
        dropFrameStatic = 0;
        isFirstFrameDecoded = false;

        for (CacheBitmap cbitmap : cacheBitmapArray) {
            if (cbitmap != null) {
                cbitmap.isFree = true;
            }
        }
        validCacheBitmapNum = 0;
    }

    public void setRtspUrl(String rtspUrl) {
        this.rtspUrl = rtspUrl;
    }

    @Override
    public boolean isHwDecode() {
        return false;
    }

    /**
     * Logs the index of the first frame before delegating the actual notification.
     */
    private void notifyRecFramImg(CacheBitmap cBitmap, int index) {
        if ((cBitmap != null) && (!isFirstFrameDecoded)) {
            VLog.i(TAG, "notifyRecFramImg first frame = "+index);
        }
        notifyRecFramImg(cBitmap);
    }

}
