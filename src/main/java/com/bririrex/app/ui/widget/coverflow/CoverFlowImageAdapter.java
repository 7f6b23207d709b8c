/*
 * Turns an array of playback thumbnail records into Gallery image views, each showing a picture
 * with a faded mirror of its bottom third below it. getView builds a new ImageView on every call
 * through createReflectedImages. That method gets its source from getOriginalBitmap: live entries
 * use a fixed preview drawable, others are decoded from their file path, and out-of-range
 * positions use a transparent drawable. Each view gets Gallery layout params of the current image
 * size, which CoverFlow reads as its pivot. updateImges and updateImgSize change the data or size
 * and then notify observers.
 */
package com.bririrex.app.ui.widget.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;

public class CoverFlowImageAdapter extends BaseAdapter {
    private static final String TAG = "CoverFlowImageAdapter";
    /**
     * Starts as an empty array and is never set to null, so getCount is 0 until updateImges
     * supplies thumbnails.
     */
    private PlaybackMgr.ThumbInfo[] mImages = new PlaybackMgr.ThumbInfo[0];
    private Context mContext;
    private ImageView.ScaleType scaleType;
    /**
     * Size in pixels given to each view's layout params; changed only through updateImgSize.
     */
    private int mImgWidth = 160;
    private int mImgHeight = 96;
    /**
     * Reused by every createReflectedImages call, which resets it first.
     */
    private Matrix matrix;

    public CoverFlowImageAdapter(Context context) {
        this.mContext = context;
        matrix = new Matrix();
    }

    // 从当前位置向前最多尝试5张，取第一张可用的图片
    private Bitmap getOriginalBitmap(int position) {
        Bitmap original = null;
        // Tries the position and up to four earlier ones, stopping below 0: position 7 tries 7, 6,
        // 5, 4, 3 and returns the first that decodes, or null.
        for (int i = 0; i < 5; i++) {
            if (position < 0) {
                break;
            }
            original = getOriginalImage(position);
            if (original != null) {
                break;
            }
            position--;
        }
        return original;
    }

    private Bitmap getOriginalImage(int position) {
        Bitmap originalImage = null;
        // Positions outside the array get the transparent drawable instead of a picture.
        if (position < 0 || position >= getCount()) {
        		originalImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ab_transparent_white);
        } else if(mImages[position].isLive){
            originalImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_comm_preview_thumb);
        } else {
        	String picPath=mImages[position].fullPath;
            // Decoded at full size from the stored path; decodeFile returns null when the file
            // cannot be decoded, which sends getOriginalBitmap on to the previous entry.
            originalImage = BitmapFactory.decodeFile(picPath);
        }
        return originalImage;
    }

    public ImageView createReflectedImages(Context context, int position) {
        final int reflectionGap = 4;
        ImageView imageView = new ImageView(context);
        Bitmap originalImage = getOriginalBitmap(position);
        // If no candidate decoded, the view shows the transparent drawable with no reflection.
        if (originalImage == null) {
            imageView.setImageResource(R.drawable.ab_transparent_white);
            return imageView;
        }
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        matrix.reset();
        // Vertical flip of the bottom third: for a 90 pixel high image, rows 60 to 89 become a 30
        // row mirrored strip, and the result bitmap is 90 + 30 = 120 rows high.
        matrix.preScale(1, -1);
        int scrollHeight = height * 2 / 3;
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, scrollHeight, width, height / 3, matrix, false);
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 3), Bitmap.Config.ARGB_8888);
        if (bitmapWithReflection != null && reflectionImage != null) {
            Canvas canvas = new Canvas(bitmapWithReflection);
            Paint defaultPaint = new Paint();
            defaultPaint.setColor(Color.LTGRAY);
            // The original goes at the top with a light grey border, then a 4 pixel grey band
            // separates it from the reflection drawn below.
            canvas.drawBitmap(originalImage, 0, 0, defaultPaint);
            canvas.drawLine(0, 0, width, 0, defaultPaint);
            canvas.drawLine(0, height, width, height, defaultPaint);
            canvas.drawLine(0, 0, 0, height, defaultPaint);
            canvas.drawLine(width - 1, 0, width - 1, height, defaultPaint);
            canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);
            canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, defaultPaint);
            Paint paint = new Paint();
            // With DST_IN the reflection keeps its pixels, but its alpha is multiplied by this
            // gradient, which runs from 0x70 at the bottom of the original down to fully
            // transparent.
            LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, height + reflectionGap, width, bitmapWithReflection.getHeight() + reflectionGap, paint);
        }
        imageView.setImageBitmap(bitmapWithReflection);
        // Both source bitmaps are recycled once composited; the view keeps only
        // bitmapWithReflection.
        if (reflectionImage != null) {
            reflectionImage.recycle();
        }
        if (originalImage != null) {
            originalImage.recycle();
        }
        return imageView;
    }

    public int getCount() {
        return mImages.length;
    }

    public Object getItem(int position) {
        if (position < mImages.length && position >= 0) {
            return mImages[position];
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ offset) */
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }

    /**
     * 通过图片时间戳，获取位置
     *
     * @param timestamp 时间戳
     * @return 返回位置
     */
    public int getPositionByTime(long timestamp) {
        if (mImages == null) {
            return -1;
        }
        // Returns the first entry whose time equals the timestamp exactly; with no match it falls
        // back to the last index, which is -1 for an empty array.
        for (int i = 0; i < mImages.length; i++) {
            if (mImages[i].time == timestamp) {
                return i;
            }
        }
        return mImages.length - 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call decodes and composites a fresh bitmap.
        ImageView imageView = createReflectedImages(mContext, position);
        imageView.setLayoutParams(new Gallery.LayoutParams(mImgWidth, mImgHeight));
        // CENTER_INSIDE unless setImageViewScaleType has set another type.
        imageView.setScaleType(scaleType == null ? ImageView.ScaleType.CENTER_INSIDE : scaleType);
        Drawable thumbDraw = imageView.getDrawable();
        if (thumbDraw instanceof BitmapDrawable) {
            ((BitmapDrawable) thumbDraw).setAntiAlias(true);
        }
        return imageView;
    }

    public void setImageViewScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }
    
    public void updateImgSize(int imgWidth,int imgHeight){
        // Observers are first told the old views are invalid; then the size changes, and a change
        // notice follows so newly built views get the new size.
        this.notifyDataSetInvalidated();
        this.mImgWidth = imgWidth;
        this.mImgHeight = imgHeight;
        this.notifyDataSetChanged();
    }

    public void updateImges (PlaybackMgr.ThumbInfo[] images) {
    		// A null array is ignored and the current thumbnails stay.
    		if(images == null){
    			return;
    		}
        mImages = images;
        this.notifyDataSetChanged();
    }
}
