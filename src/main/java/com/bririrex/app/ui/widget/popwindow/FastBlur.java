/*
 * Blurs a bitmap through its pixel array. Each of three passes averages every row and then every
 * column over a sliding window, and repeated box blurs approach a gaussian one. getFlurBitmap
 * first shrinks a decoded drawable, so the blur costs less and covers more of the picture.
 */
package com.bririrex.app.ui.widget.popwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Blurs bitmaps for frosted backgrounds: three passes of a box blur of the given radius, across
 * and down, which come close to a gaussian blur.
 */
public class FastBlur {

    /**
     * Decodes a drawable, shrinks it by scale (which also widens the blur) and blurs it by radius.
     * Null when the drawable can't be decoded.
     */
    public static Bitmap getFlurBitmap(Context context, int resId, int scale, float radius) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        if (source == null) {
            return null;
        }
        // A scale of 0 or less counts as 1, and each side stays at least 1 pixel. A 1080x1920
        // picture at scale 8 becomes 135x240, where a radius of 10 spans about 80 source pixels.
        int width = Math.max(1, source.getWidth() / Math.max(1, scale));
        int height = Math.max(1, source.getHeight() / Math.max(1, scale));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // The radius is truncated, so 0.9 leaves the picture unblurred.
        return doBlur(small, (int) radius, true);
    }

    /**
     * Blurs the bitmap; with canReuseInBitmap the bitmap itself (mutable) is changed and returned,
     * else a blurred copy. A radius under 1 leaves it as it is.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // A copy is made when reuse is off or the bitmap can't be changed; a null config is copied
        // as ARGB_8888.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(sentBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : sentBitmap.getConfig(), true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // One buffer, as long as the longer side, serves every row and every column.
        int[] buffer = new int[Math.max(w, h)];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) {
                // Rows start at y*w with step 1; columns start at x with step w.
                boxBlurLine(pixels, y * w, 1, w, radius, buffer);
            }
            for (int x = 0; x < w; x++) {
                boxBlurLine(pixels, x, w, h, radius, buffer);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each pixel of one row or column with its neighbours within radius, per channel. */
    private static void boxBlurLine(int[] pixels, int start, int step, int length, int radius, int[] out) {
        long a = 0, r = 0, g = 0, b = 0;
        int count = 0;
        // The first window covers 0..radius, cut off at the end of the line, so edge pixels
        // average fewer neighbours instead of being padded.
        for (int i = -radius; i <= radius; i++) {
            if (i >= 0 && i < length) {
                int p = pixels[start + i * step];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                count++;
            }
        }
        for (int i = 0; i < length; i++) {
            // Results go to out rather than pixels, so later windows still read unblurred values.
            // The window then drops i-radius and adds i+radius+1: with radius 2, pixel 0 averages
            // 0..2 and pixel 1 averages 0..3.
            out[i] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
            int leaving = i - radius;
            if (leaving >= 0) {
                int p = pixels[start + leaving * step];
                a -= p >>> 24; r -= (p >> 16) & 0xFF; g -= (p >> 8) & 0xFF; b -= p & 0xFF;
                count--;
            }
            int entering = i + radius + 1;
            if (entering < length) {
                int p = pixels[start + entering * step];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                count++;
            }
        }
        for (int i = 0; i < length; i++) {
            pixels[start + i * step] = out[i];
        }
    }
}
