/*
 * Draws a round gauge filled to a percentage, with an animated wave as the water surface, a title,
 * a centred value string and an outline ring. setPercent sets the RUNNING flag and posts a
 * message; the handler advances the wave phase and invalidates, and dispatchDraw, while RUNNING,
 * paints everything and posts the next message, so the loop repeats every frame. clear or
 * setStatus(NONE) ends the loop at the next draw, because nothing is posted again.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.widget.WeakHandler;

/**
 * 波浪球
 *
 */
public class WaveBallView extends FrameLayout {


    private Bitmap translateBmp,translatemScaledBmp;
    private Bitmap mScaledBitmap;
    private float mLeft;
    /**
     * Wave phase offset, advanced by 10 per frame in the handler and added into the sine argument
     * in createWavePath.
     */
    private float mOffsetX;
    private float mTop;

    private Paint mPaint = new Paint();
    private Paint mPaintCircle = new Paint();

    private int mSpeed = 15;
    /**
     * Half the view width, recomputed in every dispatchDraw before createWavePath reads it.
     */
    private int mRadius;
    private int mRepeatCount = 0;
    /**
     * Wave amplitude in pixels; every constructor sets it to 5.
     */
    private double mWaveHeight;

    /**
     * Fill level on a 0-100 scale.
     */
    private double mPercent;
    private int outCirWidth;
    private boolean isFlowAlarm;
    private float titleTxtSize;
    private Status mFlag = Status.NONE;
    private static final int DEFAULT_TEXTCOLOT = Color.WHITE;
    private static final int DEFAULT_TEXTSIZE = 250;
    private float mTextSize = DEFAULT_TEXTSIZE;
    private int mTextColor = DEFAULT_TEXTCOLOT;
    private String ballTitleTxt;
    private int cricleBackColor,circleColor;
    private int innerCicleColor;
    protected Bitmap ballBitmap;
    public enum Status {
        RUNNING, NONE;
    }

    private Paint mPaintWater;// 水波的画笔
    private Path mPath = new Path();

    /**
     * Outline alpha, decayed each frame while the flow alarm is on.
     */
    private int circleAlpha = 255;
    private String flowDataStr;

    public WaveBallView(Context context) {
        super(context);
        mWaveHeight = 5;
        init();
    }

    private void init() {
        ballTitleTxt = getContext().getString(R.string.camera_flow_spare);
        circleColor = getContext().getResources().getColor(R.color.comm_text_color_white);
        mTextColor = innerCicleColor = getContext().getResources().getColor(R.color.comm_text_color_white);
        mPaintCircle.setColor(innerCicleColor);
        cricleBackColor = getContext().getResources().getColor(R.color.color_ed6152);
        titleTxtSize = getContext().getResources().getDimension(R.dimen.font_size_18);
        mTextSize = getContext().getResources().getDimension(R.dimen.font_size_24);
        outCirWidth = 2;
        mPaintWater = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintWater.setDither(true);
        mPaintWater.setColor(getContext().getResources().getColor(R.color.color_fcb922));
        mPaintWater.setStyle(Style.FILL);
    }


    private WeakHandler<WaveBallView> uiHandler = new WeakHandler<WaveBallView>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Wrapping at 10000 keeps the phase from growing without bound.
            mOffsetX += 10;
            if (mOffsetX > 10000) {
                mOffsetX = 0;
            }
            invalidate();
        }
    };

    public void setPercent(double percent) {
        mFlag = Status.RUNNING;

        // The argument is a fraction: 0.35 becomes 35.
        mPercent = (percent * 100);

        uiHandler.sendEmptyMessage(10);
    }

    public void setStatus(Status status) {
        this.mFlag = status;
    }
    
    public void clear() {
    	// Setting NONE ends the redraw loop, because dispatchDraw only posts again while RUNNING;
    	// nulling the recycled bitmaps lets clear run again without touching them.
    	mFlag = Status.NONE;
    
    	if(mScaledBitmap != null) {
    		mScaledBitmap.recycle();
    		mScaledBitmap = null;
    	}
    	
    	if(ballBitmap != null) {
    		ballBitmap.recycle();
    		ballBitmap = null;
    	}

    }
    
    // 创建波浪路径
    private void createWavePath(int curPercent) {
        mPath.reset();

        float curheight, radian, angle;

        if (curPercent >= 50) {
            // Above half, the surface lies in the upper half: with radius 100 and 75 percent the
            // water is 150 high, asin(0.5) gives 30 degrees and dy, half the surface width, is
            // about 86.6, so the wave starts at x 15 and has 174 points.
            curheight = mRadius * 2 * (curPercent * 1.0f / 100);
            radian = (float) Math.asin((curheight - mRadius) * 1.0f / mRadius);
            angle = (float) (radian * 180 / Math.PI);
            float dy = (float) (mRadius * Math.cos(angle * Math.PI / 180));
            int left, i;
            left = ((int) (mRadius - dy)) + outCirWidth;// 圆心左边

            for (i = 0; i < dy * 2; i++) {

                float startY =  (float) (mWaveHeight * Math.sin((i * 1.5f + mOffsetX) / mRadius * Math.PI));
                float x = i + left;
                // Each point sits at the surface height, 52 in that example, moved up or down by
                // at most 5 by the sine term, whose phase shifts as mOffsetX grows.
                float y = 2 * mRadius + startY - curheight + outCirWidth;
                if (i == 0)
                    mPath.moveTo(x, y);
                else
                    mPath.quadTo(x, y, x + 1, y);
            }
            RectF rect = new RectF(outCirWidth, outCirWidth,
                    outCirWidth + 2 * mRadius, outCirWidth + 2 * mRadius);
            // Android arc angles run clockwise from three o'clock: the arc starts at -30 degrees,
            // where the surface meets the right edge, and sweeps 240 degrees around the bottom to
            // the left end, enclosing the water.
            mPath.arcTo(rect, -angle, 180 + 2 * angle);
        } else {
            curheight = mRadius * 2 * (curPercent * 1.0f / 100);
            // Below half, with radius 100 and 25 percent the water is 50 high, acos(0.5) gives 60
            // degrees, and the arc starting at 30 degrees sweeps 120 degrees along the bottom
            // only.
            radian = (float) Math.acos((mRadius - curheight) * 1.0f / mRadius);
            angle = (float) (radian * 180 / Math.PI);
            float dy = (float) (mRadius * Math.sin(angle * Math.PI / 180));
            int left, i;
            left = ((int) (mRadius - dy)) + outCirWidth;
            for (i = 0; i < dy * 2; i++) {
                float startY =  (float) (mWaveHeight * Math.sin((i*1.5f + mOffsetX) / mRadius * Math.PI));
                float x = i + left;
                float y = 2 * mRadius - curheight + startY + outCirWidth;
                if (i == 0)
                    mPath.moveTo(x, y);
                else
                    mPath.quadTo(x, y, x + 1, y);
            }

            RectF rect = new RectF(outCirWidth, outCirWidth,
                    outCirWidth + 2 * mRadius, outCirWidth + 2 * mRadius);
            mPath.arcTo(rect, 90 - angle, 2 * angle);
        }
        // Closing joins the arc's end back to the first wave point.
        mPath.close();// 封闭
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        mRadius = w / 2;
        if (mFlag == Status.RUNNING) {
            // At 100 percent or more the background takes the wave color, so a full ball looks
            // solid.
            mPaint.setColor((int) mPercent >= 100 ? getContext().getResources().getColor(R.color.color_fcb922):cricleBackColor);

            mPaint.setStyle(Style.FILL);
            mPaint.setAntiAlias(true);
            // The filled circle is inset by twice the border width, inside the outline ring drawn
            // last at radius minus one border width.
            canvas.drawCircle(mRadius, h / 2, mRadius - outCirWidth - outCirWidth,  mPaint);

            createWavePath((int) mPercent);
            canvas.drawPath(mPath, mPaintWater);

            mPaint.setColor(mTextColor);
            mPaint.setTextSize(titleTxtSize);
            mPaint.setStyle(Style.FILL);
            // The title is centred horizontally and raised above the middle by half the value text
            // size, while the value below is lowered by the same amount, so setTextSize moves both
            // lines.
            canvas.drawText(ballTitleTxt, (getWidth() - mPaint.measureText(ballTitleTxt)) / (float)2.0,  getHeight() *2 /5  - mTextSize / (float)2.0, mPaint);

            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            mPaint.setStyle(Style.FILL);
            canvas.drawText(flowDataStr, (getWidth() - mPaint.measureText(flowDataStr)) / (float)2.0,  getHeight() / 2 + mTextSize / (float)2.0, mPaint);

            mPaintCircle.setStyle(Paint.Style.STROKE);
            mPaintCircle.setStrokeWidth(4);
            mPaintCircle.setAntiAlias(true);
            canvas.drawCircle(mRadius, h / 2, mRadius - outCirWidth, mPaintCircle );
            // Posting here keeps the animation running only while the status stays RUNNING.
            uiHandler.sendEmptyMessage(10);

            if(isFlowAlarm){
                // The int is multiplied and truncated: 255 becomes 244, then 234, and once it
                // reaches 5 or less it jumps back to 255, so the ring fades and reappears.
                circleAlpha *= 0.96f;
                if(circleAlpha <= 5){
                    circleAlpha = 255;
                }
                mPaintCircle.setAlpha(circleAlpha);
            }
        }

    }

    public WaveBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWaveHeight = 5;
        init();
    }

    public WaveBallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWaveHeight = 5;
        init();
    }

    public void setTextColor(int color) {
        this.mTextColor = color;
    }

    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
    }

    public void setFlowAlarm(boolean isFlowAlarm){
        this.isFlowAlarm = isFlowAlarm;
    }

    public void setFlowDataStr(String flowDataStr){
        this.flowDataStr = flowDataStr;
    }

    public void setInnerCicleColor(int color){
        innerCicleColor = color;
        // setColor replaces the paint's whole ARGB value, so it also overrides the alarm fade's
        // alpha until the next frame sets it again.
        mPaintCircle.setColor(innerCicleColor);
    }
}
