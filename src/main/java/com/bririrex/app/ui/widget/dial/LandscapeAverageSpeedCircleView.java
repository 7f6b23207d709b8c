package com.bririrex.app.ui.widget.dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.StringUtils;

/** A ring with the track's average speed in its middle, in km/h or mph as set. */
public class LandscapeAverageSpeedCircleView extends View {
    private String value = "0";
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LandscapeAverageSpeedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(0xFF0BD5FE);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The speed shown, in m/h as the track keeps it. */
    protected int speedOf(GpsTrack gpsTrack) {
        return gpsTrack.avgSpeed;
    }

    public void updateGpsTrack(GpsTrack gpsTrack) {
        value = StringUtils.getOnePointNum(LengthUtils.getKmOrMile(speedOf(gpsTrack) / 1000f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, Math.min(cx, cy) - ringPaint.getStrokeWidth(), ringPaint);
        canvas.drawText(value, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
