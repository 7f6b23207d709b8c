/*
 * Draws a small ring for download progress over a thumbnail. A negative progress hides the view,
 * and 0..100 fills that share of the ring clockwise from the top.
 */
package com.bririrex.app.ui.widget.progresswheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download mark on a file's thumbnail: hidden for a negative progress (not on the download
 * list), else a ring filled to the percentage, whole once the file is down (100).
 */
public class SimpleDownProgress extends View {
    /**
     * -1 until set, which matches the invisible state set in the constructor.
     */
    private int progress = -1;
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public SimpleDownProgress(Context context) {
        this(context, null);
    }

    public SimpleDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(3 * density);
        rimPaint.setColor(0x66000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(3 * density);
        barPaint.setColor(0xFFFFFFFF);
        setVisibility(INVISIBLE);
    }

    public void setProgress(int progress) {
        // Values above 100 are capped, so 150 draws a full ring; visibility follows the sign of
        // the argument, so -1 hides the ring again.
        this.progress = Math.min(progress, 100);
        setVisibility(progress < 0 ? INVISIBLE : VISIBLE);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This guard stops a negative progress from drawing even if the view is made visible
        // elsewhere.
        if (progress < 0) {
            return;
        }
        float half = barPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        bounds.set(half, half, size - half, size - half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Turns percent into degrees: 25 sweeps 90, a quarter of the ring.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, barPaint);
    }
}
