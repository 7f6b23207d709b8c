/*
 * Draws a circular progress ring in which the coloured arc shows the part not yet done. The arc
 * shrinks clockwise from twelve o'clock as mProgress grows toward mMaxProgress. setProgress must
 * be called on the UI thread, while setProgressNotInUiThread posts its redraw instead. onDraw fits
 * the ring into the top-left square of the view's shorter side.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 圆形进度条
 * 
 */
public class CircleProgressView extends View {
    
    private static final String TAG = "CircleProgressBar";

    private Paint mPaint;
    private RectF mRectF;

    private int mMaxProgress = 100;
    private int mProgress = 0;

    private int mCircleLineStrokeWidth = 4; // 画笔对象的宽度
    private Context mContext = null;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRectF = new RectF();
        initPaint();
    }

    private void initPaint() {
        // The stroke width is converted from 2 dp to pixels here, which replaces the field's
        // initial value.
        mCircleLineStrokeWidth = DisplayUtils.dip2px(mContext, 2);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.mMaxProgress = maxProgress;
    }

    /**
     * 设置进度，须在UI线程调用；非UI线程请使用setProgressNotInUiThread()
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    /**
     * postInvalidate queues the redraw on the UI thread, so this can be called from a worker
     * thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.mProgress = progress;
        VLog.d(TAG, "mProgress:"+mProgress);
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // A non-square view is drawn in the square of its shorter side, anchored at the top-left
        // corner rather than centred.
        if (viewWidth != viewHeight) {
            int min = Math.min(viewWidth, viewHeight);
            viewWidth = min;
            viewHeight = min;
        }
        // Insetting by half the stroke keeps the whole stroke inside the square.
        mRectF.left = (mCircleLineStrokeWidth / 2); // 左上角x
        mRectF.top = (mCircleLineStrokeWidth / 2); // 左上角y
        mRectF.right = viewWidth - (mCircleLineStrokeWidth / 2); // 右下角x
        mRectF.bottom = viewHeight - (mCircleLineStrokeWidth / 2); // 右下角y
        mPaint.setColor(mContext.getResources().getColor(R.color.white_alpha0));// 背景圆环颜色
        canvas.drawArc(mRectF, -90, 360, false, mPaint); // 画背景圆环
        mPaint.setColor(mContext.getResources().getColor(R.color.red_e81a1d));// 剩余部分颜色
        // The arc starts at the progress point and sweeps the rest of the circle; e.g. progress 25
        // of 100 starts at 0° (three o'clock) and sweeps 270°, back to twelve o'clock.
        canvas.drawArc(mRectF, -90.0F + mProgress * 360.0F / mMaxProgress, 360.0F - mProgress  * 360.0F / mMaxProgress, false, mPaint); // 根据进度画圆弧
    }

}
