/*
 * Draws a line chart from two axes and a point list handed in by setDatas, which stores them and
 * asks for a redraw. On each draw, left() and bottom() reserve strips for labels sized from the
 * text size, xOf and yOf map values into the rest of the view, and the grid and one joined path
 * are drawn from them.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain line chart: grid lines with their labels at the values of a horizontal and a vertical
 * axis (CLBeeline), and the points (CLData) joined in order by a line.
 */
public class SimpleChartLineView extends View {

    /** An axis: the values that get a grid line and label, and the value at the axis end. */
    public static class CLBeeline {
        public int[] values;
        public int max;

        public CLBeeline(int[] values, int max) {
            this.values = values;
            this.max = max;
        }
    }

    /** A point: x on the vertical-line axis, y on the horizontal-line axis. */
    public static class CLData {
        public int x;
        public int y;

        public CLData(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    private CLBeeline hLine;
    private CLBeeline vLine;
    /**
     * Never null, because setDatas swaps null for an empty list; the list passed in is kept as is,
     * so later changes to it show on the next redraw.
     */
    private List<CLData> datas = new ArrayList<CLData>();
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public SimpleChartLineView(Context context) {
        this(context, null);
    }

    public SimpleChartLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(0x33FFFFFF);
        gridPaint.setStrokeWidth(density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        linePaint.setColor(0xFF0BD5FE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
    }

    /**
     * @param hLine the values of the horizontal grid lines (the y axis)
     * @param vLine the values of the vertical grid lines (the x axis)
     * @param datas the points, drawn in list order
     */
    public void setDatas(CLBeeline hLine, CLBeeline vLine, List<CLData> datas) {
        this.hLine = hLine;
        this.vLine = vLine;
        this.datas = datas == null ? new ArrayList<CLData>() : datas;
        invalidate();
    }

    private float left() {
        // Width of the strip for the horizontal lines' labels, twice the text size: 40 px for 20
        // px text.
        return textPaint.getTextSize() * 2;
    }

    private float bottom() {
        // The chart's baseline, leaving one and a half text sizes below it for the vertical lines'
        // labels; a 330 px view with 20 px text gives 300.
        return getHeight() - textPaint.getTextSize() * 1.5f;
    }

    float xOf(int value) {
        // 0 maps to left() and max to the right edge; with width 440, left 40 and max 100, the
        // value 50 lands at 40 + 400 * 50 / 100 = 240.
        return left() + (getWidth() - left()) * value / (float) vLine.max;
    }

    float yOf(int value) {
        // y grows downward, so 0 maps to bottom() and max to the top; with bottom 300 and max 100,
        // the value 25 lands at 300 - 75 = 225.
        return bottom() - bottom() * value / (float) hLine.max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // xOf and yOf read both axes and divide by their max, so nothing is drawn until both are
        // set with a positive max.
        if (hLine == null || vLine == null || hLine.max <= 0 || vLine.max <= 0) {
            return;
        }
        for (int value : hLine.values) {
            float y = yOf(value);
            canvas.drawLine(left(), y, getWidth(), y, gridPaint);
            canvas.drawText(String.valueOf(value), 0, y, textPaint);
        }
        for (int value : vLine.values) {
            float x = xOf(value);
            canvas.drawLine(x, 0, x, bottom(), gridPaint);
            canvas.drawText(String.valueOf(value), x, getHeight(), textPaint);
        }
        // Cleared on every draw so points of earlier frames do not pile up; a single point only
        // moves the pen and draws no line.
        path.reset();
        for (int i = 0; i < datas.size(); i++) {
            CLData data = datas.get(i);
            if (i == 0) {
                path.moveTo(xOf(data.x), yOf(data.y));
            } else {
                path.lineTo(xOf(data.x), yOf(data.y));
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
