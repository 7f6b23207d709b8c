package com.bririrex.app.ui.widget.ddsport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.bz.ddsport.model.AbsBaseWater;
import com.bririrex.app.sdk.bz.ddsport.model.WElevationCurveInfo;
import com.bririrex.app.sdk.bz.ddsport.model.WSpeedCurveInfo;
import com.bririrex.app.sdk.bz.ddsport.service.SportsTrackService;

import java.util.List;

/**
 * The speed or elevation curve of a sport video's track (by the style given), drawn across the
 * view from its first to its last value, filled below.
 */
public class DDCurveLine extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean isElevation;
    private SportsTrackService.CurveValue curve;

    public DDCurveLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setCustomStyle(AbsBaseWater style) {
        String lineColor;
        String fillColor;
        int lineWidth;
        if (style instanceof WElevationCurveInfo) {
            WElevationCurveInfo info = (WElevationCurveInfo) style;
            lineColor = info.lineColor;
            fillColor = info.fillColor;
            lineWidth = info.lineWidth;
            isElevation = true;
        } else {
            WSpeedCurveInfo info = (WSpeedCurveInfo) style;
            lineColor = info.lineColor;
            fillColor = info.fillColor;
            lineWidth = info.lineWidth;
            isElevation = false;
        }
        linePaint.setColor(lineColor == null ? 0xFFFFFFFF : style.getSpliteColor(lineColor)[0]);
        linePaint.setStrokeWidth(Math.max(1, lineWidth * style.screenScaleX));
        fillPaint.setColor(fillColor == null ? 0 : style.getSpliteColor(fillColor)[0]);
        invalidate();
    }

    public void setValue(SportsTrackService.ValueHodler valueHodler) {
        curve = isElevation ? valueHodler.elevationValue : valueHodler.speedValue;
        invalidate();
    }

    static float yOf(SportsTrackService.CurveValue curve, float value, int height) {
        float range = curve.yValueMax - curve.yValueMin;
        return range <= 0 ? height : height - (value - curve.yValueMin) / range * height;
    }

    static float xOf(int index, int count, int width) {
        return count <= 1 ? 0 : (float) index * width / (count - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (curve == null || curve.lineValus.isEmpty()) {
            return;
        }
        List<Float> values = curve.lineValus;
        path.reset();
        for (int i = 0; i < values.size(); i++) {
            float x = xOf(i, values.size(), getWidth());
            float y = yOf(curve, values.get(i), getHeight());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.close();
        canvas.drawPath(path, fillPaint);
    }
}
