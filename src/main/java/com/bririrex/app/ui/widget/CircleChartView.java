/*
 * Draws a storage-usage ring chart: three thin outline circles, two stacked arcs for the first and
 * second sweeps, and for each nonzero sweep a small tip circle with a connector line and a text
 * label. Sizes start as dp values and are turned into pixels by init, which each constructor calls
 * after storing the context. setProgress stores both sweeps in degrees and posts a redraw. onDraw
 * then reads the current size and hands off to drawCicles, which reuses one Paint and resets its
 * colour, style and width before each shape.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.VLog;

public class CircleChartView extends View {
	private String           tag             = "CircleChartView";
	//画笔
	private Paint            mPaint;
	//画布的宽高
	private int              canvasWidth, canvasHeight;
    private Context          context;
    private Resources        res;
    
    /**
     * Unlike the other sizes, this one is never passed through dip2px, so it stays in raw pixels.
     */
    private int              outCirStroke    = 2;
    private int              outCirCleCol    = Color.parseColor("#f0d3ca");
    /**
     * These dp sizes, and the three tip sizes further down, are overwritten with pixels in init,
     * so init must run exactly once; a second run would scale them again.
     */
    private int              inCirStroke    = 22;     //内部圆环的圆圈宽度
    private int              disOutIn = 10;     //内绘制的小圆和背景的圆范围的间隔
    private int              inCriRadius    = 32;     //中间背景圆的半径
    
    private int              firstColor    = Color.parseColor("#66ffffff");    //第一个百分比的颜色
    private int              secondColor    = Color.parseColor("#4cffffff");   //第二个百分比的颜色
    
    /**
     * Both progress values are sweep angles in degrees, not percentages; labels divide them by 360
     * to get a fraction.
     */
    private int              firstProgress    = 0;   //第一个百分比的角度
    private int              secondProgress    = 0;   //第二个百分比的角度
    
    private int              tipRadius    = 4;   //小圆的半径
    private int              tipeRadiStroke    = 2;   //圆圈的宽度
    private int              tipLineLength    = 80;   //提示信息的长度
    
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel, e.g. 22 dp at density 1.5 gives 33
	 * + 0.5 = 33.5, truncated to 33.
	 */
	public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The size is read on every draw, so a relayout needs no extra handling.
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		drawCicles(canvas);
	}
	
	
	/**
	 * 绘制圆环、进度弧和提示信息
	 * @param canvas
	 */
	private void drawCicles(Canvas canvas)
	{
		VLog.d(tag, "drawCicles:");
		mPaint.setAntiAlias(true);
		mPaint.setColor(outCirCleCol);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(outCirStroke);
		VLog.d(tag, "outCirStroke:"+outCirStroke);
		VLog.d(tag, "canvasHeight / 2 - outCirStroke:"+(canvasHeight / 2 - outCirStroke));
		// The outer circle's radius comes from the height alone, inset by the stroke so the line
		// stays inside the view.
		canvas.drawCircle(canvasWidth / 2, canvasHeight / 2, canvasHeight / 2 - outCirStroke, mPaint);
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(outCirCleCol);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(outCirStroke);
		canvas.drawCircle(canvasWidth / 2, canvasHeight / 2, inCriRadius+inCirStroke, mPaint);
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(outCirCleCol);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(outCirStroke);
		VLog.d(tag, "inCriRadius:"+inCriRadius);
		canvas.drawCircle(canvasWidth / 2, canvasHeight / 2, inCriRadius, mPaint);
		
		//中间环形角度的绘制
		RectF rectTemp=null;
		// i, j, m, n bound a square around the centre with half-side r = inCriRadius +
		// inCirStroke/2, the middle of the band between the two inner circles; i + r and j + r are
		// the centre coordinates used in the tip maths below.
		int i = canvasWidth / 2 - inCriRadius-inCirStroke/2;
		int j = canvasHeight / 2 - inCriRadius-inCirStroke/2;
		int m = canvasWidth / 2 + inCriRadius+inCirStroke/2;
		int n = canvasHeight / 2 + inCriRadius+inCirStroke/2;
		rectTemp = new RectF(i,j,m,n);
		mPaint.setStyle(Paint.Style.STROKE);
		// Narrowing the stroke by outCirStroke leaves half a ring stroke free on each side, so the
		// filled band meets the two ring lines without painting over them.
		mPaint.setStrokeWidth(inCirStroke-outCirStroke);
		mPaint.setColor(firstColor);
		// Starting at -90 puts zero at twelve o'clock, and positive sweeps run clockwise.
		canvas.drawArc(rectTemp, -90, firstProgress, false, mPaint);
		mPaint.setColor(secondColor);
		// The second arc starts at the first arc's end angle, so the two sweeps sit end to end.
		canvas.drawArc(rectTemp, firstProgress-90, secondProgress, false, mPaint);
		
		int tempX = 0;
		int tempY = 0;
		
		//绘制第一个百分比的小圆
		if(firstProgress != 0)
		{
			// Only sweeps up to 360 set a position; a larger first sweep leaves tempX and tempY at
			// 0 and the tip is drawn at the top-left corner.
			if(firstProgress>0&&firstProgress<=90)
			{
				// Both offsets use the arc radius from the arc centre, so the tip point lies on
				// the arc.
				tempX = (int) (i
						+ inCriRadius + inCirStroke / 2
						+ (inCriRadius + inCirStroke / 2)
						* Math.sin(Math.toRadians(firstProgress)));
				tempY = (int) (j
						+ inCriRadius + inCirStroke / 2 - (inCriRadius + inCirStroke / 2)
						* Math.cos(Math.toRadians(firstProgress)));
			}
			else if(firstProgress>90&&firstProgress<=360)
			{
				// Because sin(180−a) = sin a and cos(180−a) = −cos a, this gives the same point as
				// the branch above (x = cx + r·sin a, y = cy − r·cos a); e.g. a = 180 lands at
				// (cx, cy + r), the bottom of the arc.
				tempX = (int) (i
						+ inCriRadius + inCirStroke / 2
						+ (inCriRadius + inCirStroke / 2)
						* Math.sin(Math
								.toRadians(180 - firstProgress)));
				tempY = (int) (j
						+ inCriRadius + inCirStroke / 2 + (inCriRadius + inCirStroke / 2)
						* Math.cos(Math
								.toRadians(180 - firstProgress)));
			}
			
			//绘制小圆
			mPaint.setColor(res.getColor(R.color.comm_text_color_white));
			// The paint was left in the arc stroke width, so style and width are set again before
			// the tip circle.
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(tipeRadiStroke);
			canvas.drawCircle(tempX, tempY, tipRadius, mPaint);
			
			
			//绘制连接线
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			// The first label always goes to the right, starting at the tip circle's right edge.
			canvas.drawLine(tempX+tipRadius, tempY, tempX+tipLineLength, tempY, mPaint);
			//绘制文字
			String tipStr = res.getString(R.string.tfcard_storage_pic_used_size_tip)+getPerFromData((double)firstProgress/360);
			mPaint.setTextSize(dip2px(context, 10));
			mPaint.setColor(res.getColor(R.color.comm_text_color_white));
			mPaint.setStyle(Paint.Style.FILL);
			Rect tempRect=new Rect();
			mPaint.getTextBounds(tipStr, 0, tipStr.length(), tempRect);
			// The baseline is placed one text height above the connector, so the text sits over
			// the line.
			canvas.drawText(tipStr, tempX+tipeRadiStroke+tipRadius, tempY-tempRect.height(), mPaint);
        }
		
		//绘制第二个百分比的小圆
		if(secondProgress != 0)
		{
			// The tip marks the end of the combined sweep, so it sits at angle first + second;
			// each of the four quadrant branches below evaluates the same x = cx + r·sin a, y = cy
			// − r·cos a.
			int baifenbi = firstProgress+secondProgress;
			if(baifenbi>0&&baifenbi<=90)
			{
				tempX = (int) (i
						+ inCriRadius + inCirStroke / 2
						+ (inCriRadius + inCirStroke / 2)
						* Math.sin(Math.toRadians(baifenbi)));
				tempY = (int) (j
						+ inCriRadius + inCirStroke / 2 - (inCriRadius + inCirStroke / 2)
						* Math.cos(Math.toRadians(baifenbi)));
			}
			else if(baifenbi>90&&baifenbi<=180)
			{
				tempX = (int) (i
						+ inCriRadius + inCirStroke / 2
						+ (inCriRadius + inCirStroke / 2)
						* Math.sin(Math
								.toRadians(180 - baifenbi)));
				tempY = (int) (j
						+ inCriRadius + inCirStroke / 2 + (inCriRadius + inCirStroke / 2)
						* Math.cos(Math
								.toRadians(180 - baifenbi)));
			}
			else if(baifenbi>180&&baifenbi<=270)
			{
				// In the left half the sine term is subtracted, e.g. baifenbi 270 gives (cx − r,
				// cy).
				tempX = (int) (i
						+ inCriRadius + inCirStroke / 2
						- (inCriRadius + inCirStroke / 2)
						* Math.sin(Math
								.toRadians(baifenbi-180)));
				tempY = (int) (j
						+ inCriRadius + inCirStroke / 2 + (inCriRadius + inCirStroke / 2)
						* Math.cos(Math
								.toRadians(baifenbi-180)));
			}
			else if(baifenbi>270&&baifenbi<=360)
			{
				tempX = (int) (i
						+ inCriRadius + inCirStroke / 2
						- (inCriRadius + inCirStroke / 2)
						* Math.sin(Math
								.toRadians(360-baifenbi)));
				tempY = (int) (j
						+ inCriRadius + inCirStroke / 2 - (inCriRadius + inCirStroke / 2)
						* Math.cos(Math
								.toRadians(360-baifenbi)));
			}
			else
			{
				// A combined sweep of zero or less, or above 360, places the tip at the view's
				// top-left corner.
				tempX = 0;
				tempY = 0;
			}
			
			//绘制小圆
			mPaint.setColor(res.getColor(R.color.comm_text_color_white));
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(tipeRadiStroke);
			canvas.drawCircle(tempX, tempY, tipRadius, mPaint);
			mPaint.setColor(res.getColor(R.color.comm_text_color_white));
			//绘制右边的
			if(baifenbi>0&&baifenbi<=180)
			{
				//绘制连接线
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(2);
				// An end point in the right half (up to 180) draws the connector and label to the
				// right of the tip.
				canvas.drawLine(tempX+tipeRadiStroke+tipRadius, tempY, tempX+tipLineLength, tempY, mPaint);
				//绘制文字
				mPaint.setTextSize(dip2px(context, 10));
				mPaint.setStyle(Paint.Style.FILL);
				// The percentage uses secondProgress alone, not the combined angle that positioned
				// the tip.
				String tipStr = res.getString(R.string.tfcard_storage_video_used_size_tip)+getPerFromData((double)secondProgress/360);
				Rect tempRect=new Rect();
				mPaint.getTextBounds(tipStr, 0, tipStr.length(), tempRect);
				canvas.drawText(tipStr, tempX+tipRadius, tempY-tempRect.height(), mPaint);
			}
			else
			{
				//绘制连接线
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(2);
				// Otherwise the connector runs leftwards, ending at the tip circle's left edge,
				// and the text starts at the connector's far left end.
				canvas.drawLine(tempX-tipLineLength-tipRadius-tipeRadiStroke, tempY, tempX-tipRadius, tempY, mPaint);
				//绘制文字
				mPaint.setTextSize(dip2px(context, 10));
				mPaint.setStyle(Paint.Style.FILL);
				String tipStr = res.getString(R.string.tfcard_storage_video_used_size_tip)+getPerFromData((double)secondProgress/360);
				Rect tempRect=new Rect();
				mPaint.getTextBounds(tipStr, 0, tipStr.length(), tempRect);
				canvas.drawText(tipStr, tempX-tipLineLength-tipRadius-tipeRadiStroke, tempY-tempRect.height(), mPaint);
			}
        }
		
	}
	
	/**
	 * 获取百分比
	 * @param perCent
	 * @return
	 */
	private String getPerFromData(double perCent)
	{
		// drawCicles calls this only with nonzero sweeps, so the "(0)" case is reached only by
		// other callers.
		String value = null;
		if(perCent==0)
		{
			value = "(0)";
		}
		else
		{
			// Appending "00" guarantees two digits after the point, and the substring keeps
			// exactly two, so the value is truncated, not rounded; e.g. 0.25 becomes "25.0" + "00"
			// = "25.000", then "25.00%".
			String valueStr = String.valueOf(perCent*100)+"00";
			value = valueStr.substring(0,valueStr.indexOf(".")+3)+"%";
		}
		
		return value;
	}
	
	private void init()
	{
		VLog.d(tag, " init():");
		// res and mPaint are created here; drawCicles depends on both, so init must finish before
		// the first draw.
		res = context.getResources();
		mPaint = new Paint();
		outCirCleCol = res.getColor(R.color.sdcard_circlechartview_outCirCleCol);
		firstColor = res.getColor(R.color.sdcard_circlechartview_firstColor);
		secondColor = res.getColor(R.color.sdcard_circlechartview_secondColor);
		
		inCirStroke = dip2px(context, inCirStroke);
		disOutIn = dip2px(context, disOutIn);
		
		tipRadius = dip2px(context, tipRadius);
		tipeRadiStroke = dip2px(context, tipeRadiStroke);
		tipLineLength = dip2px(context, tipLineLength);
		inCriRadius = dip2px(context, inCriRadius);
	}
	
	
	/**
	 * Both values are degrees; postInvalidate lets this be called from a non-UI thread.
	 */
	public void setProgress(int first,int seconde)
	{
		this.firstProgress = first;
		this.secondProgress = seconde;
		postInvalidate();
	}
	
	/**
	 * Unlike setProgress, this only stores the value and posts no redraw, so it shows on the next
	 * draw requested elsewhere.
	 */
	public void setSecondProgress(int second)
	{
		this.secondProgress = second;
	}
	
	/**
	 * The context is stored before init because init reads resources and density through it.
	 */
	public CircleChartView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CircleChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CircleChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}


}
