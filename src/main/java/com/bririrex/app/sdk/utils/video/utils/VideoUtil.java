package com.bririrex.app.sdk.utils.video.utils;

import android.graphics.Bitmap;

/**
 * 视频数据工具：读取 MP4 box 头的无符号整数，把图片叠加到 YUV420SemiPlanar (NV12) 帧上。
 */
public class VideoUtil {
    private static Bitmap cachedBitmap;
    private static int[] cachedPixels;

    /** big-endian unsigned 32-bit value at buf[offset] */
    public static long readUint32(byte[] buf, int offset) {
        return ((long) (buf[offset] & 0xff) << 24) | ((buf[offset + 1] & 0xff) << 16)
                | ((buf[offset + 2] & 0xff) << 8) | (buf[offset + 3] & 0xff);
    }

    /**
     * Blends the bitmap (the frame's size) into an NV12 frame in place, by its alpha. The
     * bitmap's pixels are read again when bitmapChanged is set or another bitmap comes.
     */
    public static synchronized void overlayFrame(byte[] data, Bitmap bitmap, boolean bitmapChanged) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (data == null || data.length < w * h * 3 / 2) {
            return;
        }
        if (bitmapChanged || bitmap != cachedBitmap || cachedPixels == null) {
            if (bitmap.isRecycled()) {
                return;
            }
            cachedPixels = new int[w * h];
            bitmap.getPixels(cachedPixels, 0, w, 0, 0, w, h);
            cachedBitmap = bitmap;
        }
        int[] pixels = cachedPixels;
        int uvBase = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = pixels[y * w + x];
                int a = argb >>> 24;
                if (a == 0) {
                    continue;
                }
                int r = (argb >> 16) & 0xff;
                int g = (argb >> 8) & 0xff;
                int b = argb & 0xff;
                int i = y * w + x;
                int lum = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                data[i] = (byte) (((data[i] & 0xff) * (255 - a) + lum * a) / 255);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int c = uvBase + (y >> 1) * w + x;
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    data[c] = (byte) (((data[c] & 0xff) * (255 - a) + u * a) / 255);
                    data[c + 1] = (byte) (((data[c + 1] & 0xff) * (255 - a) + v * a) / 255);
                }
            }
        }
    }
}
