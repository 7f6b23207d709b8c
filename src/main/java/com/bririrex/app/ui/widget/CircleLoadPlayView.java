/*
 * An ImageView that shows a pie-style load indicator until told to resume, and then shows a play
 * icon. onLayout computes the ring radius and the wedge rectangle from the view size.
 * setLoadProgress clears the image and turns a 0–100 value into a sweep angle. onDraw paints the
 * ring and the wedge before the image whenever the view is not in the resumed state.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fennera.geometry.R;

public class CircleLoadPlayView extends ImageView {
    private Paint bigCPaint      = new Paint(); // 底部圆圈
    private Paint loadCPaint     = new Paint(); // 进度圆画笔
    private RectF progressRectF  = new RectF(); // 画扇形 位置
    int           centerX, centerY, radius;
    /**
     * The wedge is inset by this many pixels from the ring, leaving a gap between them.
     */
    int           ringInset      = 3;
    float         sweepAngle;
    boolean       isResume;
    
    public CircleLoadPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = context.getResources().getColor(R.color.widget_loadplay_circle_line);
        bigCPaint.setColor(color);
        bigCPaint.setStrokeWidth(5);
        bigCPaint.setAntiAlias(true);
        bigCPaint.setStyle(Paint.Style.STROKE);
        loadCPaint.setColor(color);
        loadCPaint.setAntiAlias(true);
        loadCPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing happens before super.onDraw, so any image is painted over the ring and wedge.
        if (!isResume) {
            canvas.drawCircle(centerX, centerY, radius, bigCPaint);
            canvas.drawArc(progressRectF, -90, sweepAngle, true, loadCPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Subtracting 6 keeps the 5-pixel ring stroke inside the view bounds.
        radius = Math.min(centerX, centerY) - 6;
        progressRectF.left = centerX - radius + ringInset;
        progressRectF.top = centerY - radius + ringInset;
        progressRectF.right = centerX + radius - ringInset;
        progressRectF.bottom = centerY + radius - ringInset;
    }

    /**
     * 设置加载的大小 
     */
    public void setLoadProgress(int msg) {
        isResume = false;
        // Clears the image so only the ring and wedge show while loading.
        setImageResource(0);
        // Values are clamped to 0–100, then 3.6° per unit: 50 gives 180°, 150 clamps to 100 and
        // gives 360°.
        msg = msg > 100 ? 100 : msg;
        msg = msg >= 0 ? msg : 0;
        sweepAngle = msg * 3.6f;
        invalidate();
    }
    
    /**
     * Hides the ring and wedge and shows the play icon; a later setLoadProgress returns to loading
     * mode.
     */
    public void setResume(){
        isResume = true;
        sweepAngle = 0;
        setImageResource(R.drawable.widget_network_video_play);
    }
}
