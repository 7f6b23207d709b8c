/*
 * Decodes H.264 to bitmaps without an output surface. Each output buffer is copied, converted from
 * 4:2:0 YUV to RGB pixel by pixel, and stored in one of CACHE_SIZE pooled bitmaps stamped with a
 * counter-based dts. getShowCacheBitmap then hands out the oldest stamp. lockImg guards the pool,
 * argb and the counter. When the pool is full, the frame is discarded and the drop flags are set,
 * so the next show call frees an extra slot. initData restarts the counters and pool, and destory
 * recycles the bitmaps.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 软解码：不占用 surface，解出的 YUV 帧转成位图放进缓存，由播放器的刷新线程取出绘制。
 * Frames go out in decoding order (dts); rgbToType 44 (RGB565) picks RGB_565 bitmaps, any other
 * value ARGB_8888.
 */
public class H264Decoder extends MdCodecH264 {
    public final static int CACHE_SIZE = 10;
    public final static int FRAME_DATE = 33333;// 一帧的时间差是在33333左右

    /**
     * The entries are created once in the constructor and never replaced; only their fields
     * change, under lockImg.
     */
    private final CacheBitmap[] cacheBitmapArray = new CacheBitmap[CACHE_SIZE];
    private final Object lockImg = new Object();
    /**
     * The stamp for the next stored picture grows by FRAME_DATE per frame, so stamps follow decode
     * order rather than stream timestamps.
     */
    private long baseDTS = 0;
    /**
     * One pixel buffer reused across frames while the frame size stays the same; it is only
     * touched inside lockImg.
     */
    private int[] argb;

    public H264Decoder() {
        for (int i = 0; i < CACHE_SIZE; i++) {
            cacheBitmapArray[i] = new CacheBitmap();
        }
    }

    @Override
    public boolean isHwDecode() {
        return false;
    }

    @Override
    protected void configure(MediaCodec codec, MediaFormat format) {
        // With no surface, no crypto and flags 0, decoded YUV lands in byte buffers that
        // getOutputBuffer can read.
        codec.configure(format, null, null, 0);
    }

    @Override
    protected void onOutputBuffer(int index, MediaCodec.BufferInfo info) {
        ByteBuffer out = codec.getOutputBuffer(index);
        CacheBitmap cmap = null;
        if (out != null && info.size > 0) {
            // The data is copied out first because the buffer goes back to the codec on release.
            out.position(info.offset);
            byte[] yuv = new byte[info.size];
            out.get(yuv);
            cmap = toImg(yuv, codec.getOutputFormat());
        }
        // Released without rendering, whether or not conversion succeeded, so the codec always
        // gets its buffer back.
        codec.releaseOutputBuffer(index, false);
        if (cmap != null) {
            notifyFirstFrame(cmap);
        }
    }

    private CacheBitmap toImg(byte[] yuv, MediaFormat format) {
        int w = width;
        int h = height;
        // Row pitch and luma row count fall back to the frame width and height when the codec
        // reports neither. Example: with 1280x720 and no padding, at least 1,382,400 bytes are
        // required.
        int stride = format.containsKey("stride") ? format.getInteger("stride") : w;
        int sliceHeight = format.containsKey("slice-height") ? format.getInteger("slice-height") : h;
        int colorFormat = format.containsKey(MediaFormat.KEY_COLOR_FORMAT) ? format.getInteger(MediaFormat.KEY_COLOR_FORMAT) : 0;
        if (w <= 0 || h <= 0 || yuv.length < stride * sliceHeight * 3 / 2) {
            return null;
        }
        synchronized (lockImg) {
            // Frames are refused unless isInited is set once the lock is held.
            if (!isInited) {
                return null;
            }
            CacheBitmap cmap = getFreeCacheBitmap();
            if (cmap == null) {
                return null;
            }
            // Reuses the entry's bitmap when the size matches; otherwise a new bitmap replaces it.
            if (cmap.bitmap == null || cmap.bitmap.getWidth() != w || cmap.bitmap.getHeight() != h) {
                cmap.bitmap = Bitmap.createBitmap(w, h, rgbToType != AV_PIX_FMT_RGB565LE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            }
            if (argb == null || argb.length != w * h) {
                argb = new int[w * h];
            }
            // The planar layout holds a full Y plane, then a quarter-size U plane, then V. Every
            // other colour format is read as interleaved U,V pairs after the Y plane.
            boolean planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            int uvBase = stride * sliceHeight;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int lum = (yuv[y * stride + x] & 0xff) - 16;
                    int u;
                    int v;
                    if (planar) {
                        // One chroma sample covers 2x2 pixels, and the chroma plane's row pitch is
                        // stride/2. Example: x=5, y=3 gives c = stride/2 + 2.
                        int c = (y >> 1) * (stride >> 1) + (x >> 1);
                        u = (yuv[uvBase + c] & 0xff) - 128;
                        v = (yuv[uvBase + uvBase / 4 + c] & 0xff) - 128;
                    } else {
                        // x & ~1 rounds down to an even byte, where U sits with V right after it.
                        // Example: x=5 reads U at offset 4 and V at offset 5 of that chroma row.
                        int c = uvBase + (y >> 1) * stride + (x & ~1);
                        u = (yuv[c] & 0xff) - 128;
                        v = (yuv[c + 1] & 0xff) - 128;
                    }
                    // Integer conversion: the coefficients are scaled by 1024 and >> 10 divides
                    // back. Luma below 16 is treated as 0, and clamp keeps each channel within
                    // 0..255.
                    int yy = 1192 * Math.max(lum, 0);
                    int r = clamp((yy + 1634 * v) >> 10);
                    int g = clamp((yy - 833 * v - 400 * u) >> 10);
                    int b = clamp((yy + 2066 * u) >> 10);
                    // Packed as opaque ARGB for setPixels; RGB_565 bitmaps convert the values on
                    // store.
                    argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            cmap.bitmap.setPixels(argb, 0, w, 0, 0, w, h);
            // Marked busy and counted; getShowCacheBitmap and resetBitmapBuff are what give
            // entries back.
            cmap.isFree = false;
            validCacheBitmapNum++;
            cmap.dts = baseDTS;
            baseDTS += FRAME_DATE;
            return cmap;
        }
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /**
     * Returns the first free entry. With none free, both drop flags are set and the caller
     * discards the frame.
     */
    private CacheBitmap getFreeCacheBitmap() {
        for (CacheBitmap cbitmap : cacheBitmapArray) {
            if (cbitmap.isFree) {
                return cbitmap;
            }
        }
        isNeedDrop = true;
        isNeedDropImage = true;
        return null;
    }

    /**
     * The oldest decoded picture; when the player asked to drop one (isNeedDropImage), the next
     * oldest is given back to the pool.
     */
    @Override
    public CacheBitmap getShowCacheBitmap() {
        synchronized (lockImg) {
            CacheBitmap showCBitmap = null;
            CacheBitmap secondCBitmap = null;
            // A single pass keeps the two smallest stamps. Example: busy stamps 66666, 0 and 33333
            // give 0 to show and 33333 as the second.
            for (CacheBitmap cbitmap : cacheBitmapArray) {
                if (!cbitmap.isFree) {
                    if (showCBitmap == null || cbitmap.dts < showCBitmap.dts) {
                        secondCBitmap = showCBitmap;
                        showCBitmap = cbitmap;
                    } else if (secondCBitmap == null || cbitmap.dts < secondCBitmap.dts) {
                        secondCBitmap = cbitmap;
                    }
                }
            }
            // The drop frees the second-oldest entry, not the one being returned, so the bitmap
            // being drawn stays intact; one entry is freed per request.
            if (isNeedDropImage && secondCBitmap != null) {
                isNeedDropImage = false;
                secondCBitmap.isFree = true;
                validCacheBitmapNum--;
            }
            // With nothing decoded, isNeedDrop is set and null is returned.
            if (showCBitmap == null) {
                isNeedDrop = true;
            }
            return showCBitmap;
        }
    }

    @Override
    public void resetBitmapBuff() {
        synchronized (lockImg) {
            for (CacheBitmap cbitmap : cacheBitmapArray) {
                // The bitmaps are kept for reuse; only the free flags and the count are cleared.
                cbitmap.isFree = true;
            }
            validCacheBitmapNum = 0;
        }
    }

    @Override
    public void initData() {
        // Stamps restart at 0, so newly decoded frames sort before any left in the pool;
        // resetBitmapBuff then empties it.
        baseDTS = 0;
        frame_length = 0;
        dropFrameStatic = 0;
        isFirstFrameDecoded = false;
        resetBitmapBuff();
    }

    @Override
    public synchronized void destory() {
        // The superclass shuts down first; the bitmaps are then recycled under lockImg. A bitmap
        // handed out earlier by getShowCacheBitmap must not be drawn after this.
        super.destory();
        synchronized (lockImg) {
            for (CacheBitmap cacheBitmap : cacheBitmapArray) {
                if (cacheBitmap.bitmap != null) {
                    cacheBitmap.bitmap.recycle();
                    cacheBitmap.bitmap = null;
                }
                cacheBitmap.isFree = true;
            }
        }
    }
}
