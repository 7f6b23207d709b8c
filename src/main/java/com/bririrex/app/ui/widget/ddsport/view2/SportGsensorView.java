package com.bririrex.app.ui.widget.ddsport.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * The g-sensor dial of the sport view: a dot away from the centre by the sideways (x) and
 * lengthways (y) acceleration, in milli-g, the ring's edge at 1 g; the total in g written above.
 */
public class SportGsensorView extends View {
    private static final float FULL_SCALE = 1000f;
    private float x;
    private float y;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SportGsensorView(Context context) {
        this(context, null);
    }

    public SportGsensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(density);
        ringPaint.setColor(0x99FFFFFF);
        dotPaint.setColor(0xFF0BD5FE);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float x, float y) {
        this.x = x;
        this.y = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawCircle(cx, cy, radius / 2, ringPaint);
        float dx = Math.max(-1f, Math.min(1f, x / FULL_SCALE)) * radius;
        float dy = Math.max(-1f, Math.min(1f, y / FULL_SCALE)) * radius;
        canvas.drawCircle(cx + dx, cy - dy, radius / 8, dotPaint);
        float g = (float) Math.sqrt(x * x + y * y) / FULL_SCALE;
        canvas.drawText(String.format(Locale.US, "%.2fG", g), cx, cy - radius / 3, textPaint);
    }
}
