/*
 * Draws a rounded track with a filled part for levelProgress percent. The current level is
 * labelled on the left above it and the next level on the right. Both setters store the value and
 * invalidate, and onDraw works everything out from the view's size.
 */
package com.bririrex.app.ui.widget.progresswheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The user's level and how far (0..100 %) the experience has gone towards the next one, as a bar. */
public class LevelProgressView extends View {
    private int level;
    private int levelProgress;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public LevelProgressView(Context context) {
        this(context, null);
    }

    public LevelProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(0xFFE6ECF2);
        barPaint.setColor(0xFF2271F2);
        textPaint.setColor(0xFF8D959D);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    public void setLevelProgress(int levelProgress) {
        // Out-of-range values are clamped: 150 draws a full bar, -5 an empty one.
        this.levelProgress = Math.max(0, Math.min(100, levelProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String from = "Lv" + level;
        String to = "Lv" + (level + 1);
        float textHeight = textPaint.getTextSize();
        // The labels take one text height; the bar starts half a text height below them and fills
        // the rest of the height, at least 4 px, with ends rounded by half its height.
        float barTop = textHeight * 1.5f;
        float barHeight = Math.max(4, getHeight() - barTop);
        float radius = barHeight / 2;
        rect.set(0, barTop, getWidth(), barTop + barHeight);
        canvas.drawRoundRect(rect, radius, radius, backPaint);
        // Only the right edge changes: a width of 300 at 40 % ends the fill at 120.
        rect.right = getWidth() * levelProgress / 100f;
        canvas.drawRoundRect(rect, radius, radius, barPaint);
        canvas.drawText(from, 0, textHeight, textPaint);
        // The next level's label is right-aligned by subtracting its measured width.
        canvas.drawText(to, getWidth() - textPaint.measureText(to), textHeight, textPaint);
    }
}
