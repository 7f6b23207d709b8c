/*
 * Decodes image files with power-of-two subsampling, turns drawables and views into bitmaps, reads
 * the EXIF rotation, rotates, rounds corners, and writes bitmaps to files. getImageScale is the
 * shared decode step. getImageThumbnail crops its result. compressImageToMaxEdge scales its result
 * down further and lowers JPEG quality before writing, and the temp-directory overload wraps that
 * path-based version. Plain saves go through FileUtils.saveBitmapToFile at quality 100, and
 * streams and cursors are closed with IoUtils.closeSilently.
 */
package com.bririrex.app.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图读写、缩放、旋转、压缩
 */
public class ImgUtils {

    /**
     * Returns null for a null or missing path; otherwise returns the full-size decode, which is
     * null when the file cannot be decoded.
     */
    public static Bitmap getImageFromLocal(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** 按目标宽高采样解码 */
    public static Bitmap getImageScale(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. The second
        // pass, with inJustDecodeBounds back to false, decodes at the chosen sample size.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** 采样解码后居中裁成 width x height */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        return getImageThumbnail(path, width, height, true);
    }

    /** isCrop 为 false 时只按宽高采样解码，不裁剪（保持原比例） */
    public static Bitmap getImageThumbnail(String path, int width, int height, boolean isCrop) {
        Bitmap bitmap = getImageScale(path, width, height);
        // Returns the uncropped bitmap when cropping is off, when decoding failed, or when a
        // target side is zero or negative. In that last case sampleSize also left the image at
        // full size.
        if (!isCrop || bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // extractThumbnail scales and centre-crops to exactly width x height.
        // OPTIONS_RECYCLE_INPUT recycles the intermediate decoded bitmap, so only the returned one
        // may be used.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Returns the largest power of two that keeps both sides at or above the request, or 1 when
     * either requested side is zero or negative. Example: 4000x3000 toward 1000x1000 gives size 2
     * (2000x1500), because at 4 the height would be 750 < 1000.
     */
    private static int sampleSize(int w, int h, int reqW, int reqH) {
        int size = 1;
        if (reqW <= 0 || reqH <= 0) {
            return size;
        }
        while (w / (size * 2) >= reqW && h / (size * 2) >= reqH) {
            size *= 2;
        }
        return size;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own backing bitmap is returned as is and stays shared with the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1 and get a 1x1 bitmap, since createBitmap
        // rejects sizes below 1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 把已经布局过的 View 画成位图 */
    public static Bitmap loadBitmapFromView(View view) {
        // A view that has not been laid out reports 0 by 0. The max with 1 keeps createBitmap from
        // throwing and yields a 1x1 bitmap.
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return FileUtils.saveBitmapToFile(bitmap, 100, path);
    }

    /** 存到 dir/name；isOverwrite 为 false 且文件已存在时不写 */
    public static boolean saveBitmap(String dir, String name, Bitmap bitmap, boolean isOverwrite) {
        File f = new File(dir, name);
        // An existing file is left untouched and false is returned unless overwriting is allowed.
        if (f.exists() && !isOverwrite) {
            return false;
        }
        return FileUtils.saveBitmapToFile(bitmap, 100, f.getAbsolutePath());
    }

    /** 照片的 EXIF 旋转角度 */
    public static int readPictureDegree(String path) {
        try {
            // A missing orientation tag reads as ORIENTATION_NORMAL. Every value other than the
            // three pure rotations, including the flipped ones, maps to 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file gives 0, so callers apply no rotation.
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Any multiple of 360, including 0 and -360, returns the same instance. Otherwise a new
        // bitmap is returned and the input is not recycled.
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // A 90 or 270 degree turn swaps width and height in the result; the final true enables
        // filtering.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 圆角，pixels 为圆角半径 */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The opaque rounded rectangle is drawn first as a mask. SRC_IN then keeps the source only
        // where the mask has pixels, so corners outside the radius stay transparent. Setting the
        // xfermode before this draw would break the mask.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 长边缩到 maxEdge 以内，再降低 JPEG 质量直到不超过 maxLength 字节，写到 dstPath
     */
    public static boolean compressImageToMaxEdge(String srcPath, String dstPath, int maxEdge, long maxLength) {
        // The sampled decode can still exceed maxEdge. Example: with maxEdge 1280, a 4000x3000
        // photo decodes at size 2 to 2000x1500, then is scaled by 0.64 to 1280x960.
        Bitmap bitmap = getImageScale(srcPath, maxEdge, maxEdge);
        if (bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int edge = Math.max(w, h);
        if (edge > maxEdge) {
            float scale = maxEdge / (float) edge;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // Quality steps down 100, 90, … 10 and stops at 10 even when the output is still over
        // maxLength. A maxLength of 0 or less skips the loop and keeps quality 100.
        while (maxLength > 0 && bos.size() > maxLength && quality > 10) {
            quality -= 10;
            // Resetting makes each attempt measure only its own bytes.
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        File dst = new File(dstPath);
        // The result of mkdirs is not checked. A directory that cannot be made surfaces as an
        // IOException from FileOutputStream, which returns false.
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dst);
            bos.writeTo(fos);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeSilently(fos);
        }
    }

    /**
     * 压缩到临时目录，返回压缩后文件的路径；失败返回 null
     */
    public static String compressImageToMaxEdge(String srcPath, int maxEdge, long maxLength) {
        if (srcPath == null) {
            return null;
        }
        // The output is java.io.tmpdir/compress_<source file name>, so two sources with the same
        // file name map to the same output file.
        String dst = new File(System.getProperty("java.io.tmpdir"), "compress_" + FileUtils.getFileName(srcPath)).getAbsolutePath();
        return compressImageToMaxEdge(srcPath, dst, maxEdge, maxLength) ? dst : null;
    }

    /**
     * Uri 对应的文件路径（file: 直接取路径，content: 查询 _data 列）
     */
    public static String getPath_above19(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: URIs give their path directly, with no query.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Other URIs are queried for the DATA column, and the first row's value is returned;
            // that value may itself be null.
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            VLog.e("ImgUtils", e);
        } finally {
            IoUtils.closeSilently(cursor);
        }
        // Reached when the query throws, returns no cursor, or has no rows; the URI's own path is
        // the fallback.
        return uri.getPath();
    }
}
