/*
 * Draws one anti-aliased line, 3dp wide, inside its bounds; it stays black until setColor changes
 * the paint.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bririrex.app.ui.util.DisplayUtils;

public class ListViewDrawable extends Drawable {

    private Paint linePaint;
    private Context context;

    public ListViewDrawable(Context context) {
        this.context = context;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(DisplayUtils.dip2px(context, 3));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bound = getBounds();
        // The line starts 10dp right of the left edge at the top and ends at x = 10dp at the
        // bottom; when the bounds start at x 0, both ends line up and the line is vertical.
        canvas.drawLine(bound.left + DisplayUtils.dip2px(context, 10),bound.top, DisplayUtils.dip2px(context, 10), bound.bottom, linePaint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public void setColor(int color){
        linePaint.setColor(color);
    }

}
