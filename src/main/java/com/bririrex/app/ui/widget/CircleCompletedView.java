/*
 * Shows an hour count as centred text with a unit label under it, inside a circle that an arc
 * fills from the bottom as progress grows. initAttrs reads the size and colour attributes, and
 * initVariable builds the four paints from them, so the constructors call those two in that order.
 * setMaxProgress starts a one-second animation from 0 to the given value. Each animation frame
 * goes through onAnimationUpdate to setProgress, which stores the value and posts a redraw. onDraw
 * derives the centre from the current size each time and draws both arcs from mProgress.
 */
package com.bririrex.app.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fennera.geometry.R;

public class CircleCompletedView extends View implements ValueAnimator.AnimatorUpdateListener
{
    private Paint mCirclePaint;//外圈画笔
    private Paint mRingPaint;//内圈画笔
    private Paint mTextPaint;//内圈文字画笔
    private Paint mTipPaint;//内圈文字画笔
    private float mRadius;//外圈的半径
    private float mRingRadius;//内圈的半径
    private float mStrokeWidth;//外圈的宽度
    private int mCircleColor;//外圈的颜色
    private int mRingColor;//内圈的颜色
    private int mXCenter;//中心点坐标
    private int mYCenter;//中心点坐标
    private int mProgress;//已完成进度
    private int mMaxProgress;//最大进度
    /**
     * This fixed total scales the arcs: a progress of 100 closes the full ring.
     */
    private int mTotalProgress = 100;//总进度
    private int hour;//内圈小时
    private float mTextSize;//中间小时字体大小
    private float mTipSize;//时间单位字体大小
    private float mTxtWidth;//中间小时字体宽度
    private float mTxtHeight;//中间小时字体高度
    private float mTipWidth;//时间单位字体宽度
    private int mTipHeigth;//时间单位字体高度
    private RectF oval;//内圈的范围
    private Context context;
    
    public CircleCompletedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }
    
    public CircleCompletedView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        initVariable();
    }
    
    /**
     * 添加动画
     */
    private void initAnim()
    {
        // A max of zero or less starts no animation, and mProgress keeps whatever value it had.
        if(mMaxProgress > 0){
            // The animator calls back into this view on each frame, and
            // AccelerateDecelerateInterpolator makes the fill start and end slowly.
            ValueAnimator anim = ValueAnimator.ofInt(0, mMaxProgress);
            anim.addUpdateListener(this);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(1000);
            anim.start();
        }
    }
    
    /**
     * 获取自定义的属性
     * @param context
     * @param attrs
     */
    private void initAttrs(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleCompletedView, 0, 0);
        // Attributes are read by their index in the CircleCompletedView styleable; the fallback
        // sizes are raw pixel values.
        mRadius = typedArray.getDimension(1, 80);
        mStrokeWidth = typedArray.getDimension(3, 10);
        mCircleColor = typedArray.getColor(0, 0xFFFFFFFF);
        mRingColor = typedArray.getColor(2, 0xFFFFFFFF);
        mTextSize = typedArray.getDimension(4, 12);
        mTipSize = typedArray.getDimension(5, 12);
        // The arc radius equals the circle radius, so the progress arc is drawn over the
        // background circle.
        mRingRadius = mRadius;
        // The context is kept for the hour unit string fetched in onDraw.
        this.context = context;
        
        typedArray.recycle();
    }
    
    /**
     * 初始化画笔
     */
    private void initVariable()
    {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mStrokeWidth);
        
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setARGB(255,219, 219, 219);
        mTextPaint.setTextSize(mTextSize);
        
        mTipPaint = new Paint();
        mTipPaint.setAntiAlias(true);
        mTipPaint.setStyle(Paint.Style.FILL);
        mTipPaint.setARGB(255,219, 219, 219);
        mTipPaint.setTextSize(mTipSize);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mTxtHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        Paint.FontMetrics tipFont = mTipPaint.getFontMetrics();
        // mTipHeigth is one full line height of the unit font, which onDraw uses to place the unit
        // under the number.
        mTipHeigth = (int)Math.ceil(tipFont.descent - tipFont.ascent);
        oval = new RectF();
    }
    
    /**
     * This is reached only from animation frames, not from outside the class.
     */
    private void setProgress(int progress)
    {
        this.mProgress = progress;
        postInvalidate();
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        setProgress((Integer) valueAnimator.getAnimatedValue());
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        //画出中心位置圆
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;
        canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

        // At zero progress only the background circle and the text are drawn.
        if (mProgress > 0)
        {
            //画内圈进度
            oval.left = mXCenter - mRingRadius;
            oval.top = mYCenter - mRingRadius;
            // left + 2r, that is mXCenter + mRingRadius, so the oval is the circle's bounding
            // square.
            oval.right = mXCenter - mRingRadius + 2 * mRingRadius;
            oval.bottom = mYCenter - mRingRadius + 2 * mRingRadius;
            
            // The two arcs mirror each other from the bottom (90°), one clockwise and one
            // counter-clockwise; e.g. progress 50 gives 90° each way, filling the lower half.
            canvas.drawArc(oval, 90, mProgress / (float) mTotalProgress * 180, false, mRingPaint); //根据进度画圆弧
            canvas.drawArc(oval, 90, -mProgress / (float) mTotalProgress * 180, false, mRingPaint); //根据进度画圆弧
        }
        
        String txt = ""+ hour;
        String tip = context.getString(R.string.hour_text);
        mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
        mTipWidth = mTipPaint.measureText(tip, 0 ,tip.length());
        // The number's baseline sits on the centre line, and the unit's baseline one unit
        // line-height lower, both centred horizontally by their measured widths.
        canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter , mTextPaint);//文字居中显示
        canvas.drawText(tip, mXCenter - mTipWidth / 2, mYCenter + mTipHeigth, mTipPaint);//文字居中显示
    }
    
    /**
     * Each call starts a new animation from 0, so the fill restarts even when the value is
     * unchanged.
     */
    public void setMaxProgress(int maxProgress)
    {
        this.mMaxProgress = maxProgress;
        initAnim();
    }
    
    /**
     * Only the displayed number changes; the arc is unaffected.
     */
    public void setText(int hour)
    {
        this.hour = hour;
        postInvalidate();
    }
    
}
