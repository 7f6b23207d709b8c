package com.bririrex.app.ui.widget.ddsport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.bz.ddsport.model.AbsBaseWater;
import com.bririrex.app.sdk.bz.ddsport.model.WElevationCurveInfo;
import com.bririrex.app.sdk.bz.ddsport.model.WSpeedCurveInfo;
import com.bririrex.app.sdk.bz.ddsport.service.SportsTrackService;

/** The marker of the current point on a DDCurveLine, moved along the curve by its index. */
public class DDCurvePoint extends View {
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isElevation;
    private float radius = 4;
    private SportsTrackService.CurveValue curve;
    private int index;

    public DDCurvePoint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomStyle(AbsBaseWater style) {
        String color;
        String size;
        if (style instanceof WElevationCurveInfo) {
            color = ((WElevationCurveInfo) style).currentPointColor;
            size = ((WElevationCurveInfo) style).currentPointSize;
            isElevation = true;
        } else {
            color = ((WSpeedCurveInfo) style).currentPointColor;
            size = ((WSpeedCurveInfo) style).currentPointSize;
            isElevation = false;
        }
        pointPaint.setColor(color == null ? 0xFFFFFFFF : style.getSpliteColor(color)[0]);
        if (size != null) {
            radius = Integer.valueOf(style.getCommSplite(size)[0].trim()) * style.screenScaleX / 2;
        }
        invalidate();
    }

    public void setValue(SportsTrackService.ValueHodler valueHodler) {
        curve = isElevation ? valueHodler.elevationValue : valueHodler.speedValue;
        invalidate();
    }

    public void setCurNeedTranIndex(int index) {
        this.index = index;
        invalidate();
    }

    /** The curve's value at the current point, 0 past its end. */
    public int getValidValue() {
        if (curve == null || index < 0 || index >= curve.lineValus.size()) {
            return 0;
        }
        return curve.lineValus.get(index).intValue();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (curve == null || index < 0 || index >= curve.lineValus.size()) {
            return;
        }
        float x = DDCurveLine.xOf(index, curve.lineValus.size(), getWidth());
        float y = DDCurveLine.yOf(curve, curve.lineValus.get(index), getHeight());
        canvas.drawCircle(x, y, radius, pointPaint);
    }
}
