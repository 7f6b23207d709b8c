/*
 * Glide transformation that scales the image to the requested size, draws it with rounded corners,
 * and stamps a play badge near the bottom-left corner. The badge is a circle filled with a
 * processed copy of the image area beneath it, overlaid with a bundled drawable. transform
 * delegates to roundCrop, which takes its bitmaps from the Glide pool and hands temporary ones
 * back once drawn. The badge drawable is decoded once into a static field shared by every
 * instance.
 */
package com.bririrex.app.ui.util.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.fennera.geometry.R;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.popwindow.FastBlur;

public class GlideRoundBlurCircleTransform extends BitmapTransformation {
    private final float radius;
    private final Context context;
    private final int blurRadius;
    /** Play 图标离边框距离 */
    private int ICON_PLAY_MARGIN;
    private static Bitmap playBitmap;

    public GlideRoundBlurCircleTransform(Context context) {
        // Defaults to a 4 dp corner radius and a blur radius of 15.
        this(context, 4, 15);
    }

    public GlideRoundBlurCircleTransform(Context context, int dp, int blurRadius) {
        super(context);
        this.context = context;
        this.blurRadius = blurRadius;
        this.radius = DisplayUtils.dip2px(context, dp);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        if (source == null) return null;
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        int desWidth = (int) (result.getWidth() * 1.0f);
        int desHeight = (int) (result.getHeight() * 1.0f);
        ICON_PLAY_MARGIN = 5*desWidth/109;

        // scale the source to the output size if needed
        boolean needRecycle = false;
        // Resamples into an RGB_565 pool bitmap only when the sizes differ, so that copy has no
        // alpha; from here on source may be the temporary copy.
        if (source.getWidth() != desWidth || source.getHeight() != desHeight) {
            needRecycle = true;
            Bitmap processResource = pool.get(desWidth, desHeight, Bitmap.Config.RGB_565);
            if (processResource == null) {
                processResource = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.RGB_565);
            }
            Canvas canvas = new Canvas(processResource);
            Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
            Rect dst = new Rect(0, 0, desWidth, desHeight);
            canvas.drawBitmap(source, src, dst, paint);
            source = processResource;
        }

        // blurred copy of the bottom-left area behind the play icon
        int iconSize = (int) (desHeight * 0.37f);
        float inRadius = iconSize/2f;
        // For a 218×218 output: margin 10, badge side 80 (218*0.37 truncated), inRadius 40, and
        // the copied square runs from (10,128) to (90,208).
        Bitmap iconBmp = pool.get(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        if(iconBmp == null) iconBmp = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas iconCanvas = new Canvas(iconBmp);
        Rect src = new Rect();
        src.left = ICON_PLAY_MARGIN;
        src.top = desHeight - ICON_PLAY_MARGIN - iconSize;
        src.right = src.left + iconSize;
        src.bottom = src.top + iconSize;
        RectF dstf = new RectF();
        dstf.set(0, 0, inRadius * 2, inRadius * 2);
        paint.setShader(null);
        // Copies the badge area one-to-one, since the destination square is iconSize wide; the
        // null shader keeps this a plain bitmap draw.
        iconCanvas.drawBitmap(source, src, dstf, paint);
        FastBlur.doBlur(iconBmp, blurRadius, true);

        Canvas canvas = new Canvas(result);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        dstf.set(0, 0, desWidth, desHeight);
        canvas.drawRoundRect(dstf, radius, radius, paint);
        // Only the scaled temporary goes back to the pool, never the caller's bitmap, and only
        // after it has been drawn.
        if(needRecycle) pool.put(source);

        // Translating moves both the circle and the repeating shader's origin to the badge corner,
        // so iconBmp lines up with the circle.
        canvas.translate(ICON_PLAY_MARGIN, desHeight - ICON_PLAY_MARGIN - iconSize);
        shader = new BitmapShader(iconBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        canvas.drawCircle(inRadius, inRadius, inRadius, paint);
        pool.put(iconBmp);

        if(playBitmap == null)
            playBitmap = BitmapFactory. decodeResource(context.getResources(), R.drawable. player_thumb_bg);
        src.set(0, 0, playBitmap.getWidth(), playBitmap.getHeight());
        dstf.set(0, 0, inRadius * 2, inRadius * 2);
        // Clears the badge shader so the play drawable is drawn from its own pixels, scaled to the
        // badge square.
        paint.setShader(null);
        canvas.drawBitmap(playBitmap, src, dstf, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public String getId() {
        // The cache key is only the class name, so it does not vary with the corner or blur
        // radius.
        return getClass().getName();
    }
}
