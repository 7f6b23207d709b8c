package com.bririrex.app.ui.widget.ddsport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.bririrex.app.sdk.bz.ddsport.model.AbsTextIconWater;

/**
 * A watermark item of the sport video: its icon, its title, the current value and its unit, each
 * in the frame its style gives. setRotate sets the value shown.
 */
public class DDDrawTextIcon extends View {
    private Bitmap icon;
    private RectF iconFrame = new RectF();
    private RectF titleFrame = new RectF();
    private RectF valueFrame = new RectF();
    private RectF unitFrame = new RectF();
    private Paint titlePaint;
    private Paint valuePaint;
    private Paint unitPaint;
    private String title;
    private String unit;
    private String value = "";

    public DDDrawTextIcon(Context context) {
        super(context);
    }

    public void setCustomStyle(AbsTextIconWater style) {
        if (style.iconName != null) {
            icon = BitmapFactory.decodeFile(style.getFilePath(style.iconName));
        }
        iconFrame = DDFrames.rect(style, style.iconFrame);
        titleFrame = DDFrames.rect(style, style.titleFrame);
        valueFrame = DDFrames.rect(style, style.valueFrame);
        unitFrame = DDFrames.rect(style, style.unitFrame);
        titlePaint = DDFrames.textPaint(style, style.titleTextColor, style.titleFontSize);
        valuePaint = DDFrames.textPaint(style, style.valueTextColor, style.valueFontSize);
        unitPaint = DDFrames.textPaint(style, style.unitTextColor, style.unitFontSize);
        title = style.titleFontName;
        unit = style.unitFontName;
        invalidate();
    }

    /** Shows the value: whole numbers without decimals, others with one. */
    public void setRotate(float value) {
        this.value = value == (int) value ? String.valueOf((int) value) : String.format(java.util.Locale.US, "%.1f", value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon != null) {
            canvas.drawBitmap(icon, null, iconFrame, null);
        }
        DDFrames.drawCentred(canvas, title, titleFrame, titlePaint);
        DDFrames.drawCentred(canvas, value, valueFrame, valuePaint);
        DDFrames.drawCentred(canvas, unit, unitFrame, unitPaint);
    }
}
