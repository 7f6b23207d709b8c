/*
 * Draws nothing until a ViewFlow is set and has more than one slide; then it centres a row of
 * dots, four radii apart, across its width and halfway down its height. It asks the ViewFlow for
 * the slide count and current position on every draw, and the ViewFlow invalidates it when the
 * page changes.
 */
package com.bririrex.app.ui.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a ViewFlow, one per slide, the current one filled. */
public class CircleFlowIndicator extends View {
    private ViewFlow viewFlow;
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp.
        radius = 3 * getResources().getDisplayMetrics().density;
        activePaint.setColor(0xFFFFFFFF);
        inactivePaint.setColor(0x66FFFFFF);
    }

    void setViewFlow(ViewFlow viewFlow) {
        this.viewFlow = viewFlow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewFlow == null ? 0 : viewFlow.getSlideCount();
        if (count <= 1) {
            return;
        }
        float spacing = radius * 4;
        // Width 100 px, radius 6 px, 3 dots: spacing 24, first dot at (100 - 48)/2 = 26, then 50
        // and 74.
        float startX = (getWidth() - spacing * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius,
                    i == viewFlow.getCurrentPosition() ? activePaint : inactivePaint);
        }
    }
}
