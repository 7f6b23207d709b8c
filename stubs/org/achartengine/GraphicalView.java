// Stand-in for AChartEngine's GraphicalView (a chart renderer: a plain pie of the series' values
// in their renderers' colours; a touch selects the slice under it).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {

    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = -1, touchY = -1;

    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) total += series.getValue(i);
        return total;
    }

    /**
     * Draws only the coloured slices; AChartEngine's pie chart also draws labels, legend and
     * title.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        double total = total();
        if (total <= 0) return;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        float angle = renderer.getStartAngle();
        int count = Math.min(series.getItemCount(), renderer.getSeriesRendererCount());
        for (int i = 0; i < count; i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return renderer.isClickEnabled() ? super.onTouchEvent(event) : true;
    }

    /** The slice under the last touch, or null when the touch was off the pie. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        double total = total();
        float r = Math.min(getWidth(), getHeight()) / 2f;
        double dx = touchX - getWidth() / 2f, dy = touchY - getHeight() / 2f;
        if (total <= 0 || touchX < 0 || Math.hypot(dx, dy) > r) return null;
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - renderer.getStartAngle();
        angle = ((angle % 360) + 360) % 360;
        double start = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            double sweep = series.getValue(i) / total * 360;
            if (angle < start + sweep) return new SeriesSelection(0, i, i, series.getValue(i));
            start += sweep;
        }
        return null;
    }

    public void repaint() {
        postInvalidate();
    }
}
