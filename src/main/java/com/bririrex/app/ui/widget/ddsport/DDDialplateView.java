package com.bririrex.app.ui.widget.ddsport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.bririrex.app.sdk.bz.ddsport.model.WSpeedInfo;

/**
 * The speed dial watermark: an arc over the dial frame filled in proportion to the speed against
 * the dial's top speed (the track's peak), with the speed written in the value frame.
 */
public class DDDialplateView extends View {
    private static final float START_ANGLE = 135;
    private static final float SWEEP = 270;
    private RectF dialFrame = new RectF();
    private RectF valueFrame = new RectF();
    private Paint linePaint;
    private Paint speedPaint;
    private Paint valuePaint;
    private float maxSpeed;
    private int speed;

    public DDDialplateView(Context context) {
        super(context);
    }

    public void setCustomStyle(WSpeedInfo style, float maxSpeed) {
        this.maxSpeed = maxSpeed;
        dialFrame = DDFrames.rect(style, style.dashboardFrame);
        valueFrame = DDFrames.rect(style, style.valueFrame);
        float width = style.currentSpeedLineWidth * style.screenScaleX;
        linePaint = newLine(style.lineColor == null ? 0x66FFFFFF : style.getSpliteColor(style.lineColor)[0], width);
        speedPaint = newLine(style.currentSpeedLineColor == null ? 0xFFFFFFFF
                : style.getSpliteColor(style.currentSpeedLineColor)[0], width);
        valuePaint = DDFrames.textPaint(style, style.valueTextColor, style.valueFontSize);
        invalidate();
    }

    private static Paint newLine(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, width));
        paint.setColor(color);
        return paint;
    }

    public void setProgress(int speed) {
        this.speed = speed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (linePaint == null) {
            return;
        }
        canvas.drawArc(dialFrame, START_ANGLE, SWEEP, false, linePaint);
        float fraction = maxSpeed > 0 ? Math.min(1f, speed / maxSpeed) : 0f;
        canvas.drawArc(dialFrame, START_ANGLE, SWEEP * fraction, false, speedPaint);
        DDFrames.drawCentred(canvas, String.valueOf(speed), valueFrame, valuePaint);
    }
}
