/*
 * Shows a G-sensor dial made of a bitmap background, a numeric G reading at the top and a dot
 * whose offset from the dial centre follows the latest x and y readings. setCustomStyle builds the
 * bitmap, dial frame, paints and view size from a WGSensorInfo, and it must run before the view is
 * measured or drawn. Each reading goes to one shared MyRunnable posted on the main looper. That
 * runnable restarts a single 500 ms animator set from the values now shown to the new ones. The
 * animators write the current x, y and G fields, which onDraw reads through getCurrentCx and
 * getCurrentCy.
 */
package com.bririrex.app.ui.widget.ddsport;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.ddsport.model.WGSensorInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.utils.VLog;

import java.text.DecimalFormat;

/**
 * Gsensor自定义控件
 */
public class DDGsensor extends View {

	private static final String TAG = "DDGsensor";
	private Paint paint, gravityTextPaint, outPaint;
	/**
	 * circleRadius is the dot's radius and also the scale for its offset from the centre;
	 * viewWidth and viewHigh are the exact size that onMeasure reports.
	 */
	private float circleRadius, outCircleRadius, gravityTextHigh, viewWidth, viewHigh;

	/**点的最大偏移量*/
	private float maxValue = 1000f, radiusMaxValue = 0f;
	/**传感器设定的最新的数据*/
	private float newXValue = 0.0f, newYValue = 0.0f, currentXValue = 0f, currentYValue = 0f, currentGValue = 0f, newGValue = 0f;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Rect textBounds = new Rect();
	/**
	 * Built with the range 0 to 0; each MyRunnable run replaces the range through setFloatValues
	 * before starting.
	 */
	private ValueAnimator animatorX = ValueAnimator.ofFloat(currentXValue, newXValue);
	private ValueAnimator animatorY, animatorG;
	private AnimatorSet animSet;
	private DecimalFormat decimalFormat;
	private MyRunnable myRunnable;
	private Drawable background;
	private int dialX, dialY, dialW, dialH;
	// 仪表盘中心点坐标
	private float cx, cy;

	/**
	 * The x reading is divided by radiusMaxValue and multiplied by circleRadius, and a positive x
	 * moves the dot left. With maxValue 1000, radiusMaxValue is about 1414.2, so x = 1000 puts the
	 * dot about 0.707 × circleRadius left of cx. A result outside ±maxValue is replaced by
	 * maxValue.
	 */
	private float getCurrentCx(){
		float currentValue = cx - currentXValue / radiusMaxValue * circleRadius;
		if(currentValue > maxValue || currentValue < -maxValue){
			return maxValue;
		}
		return currentValue;
	}

	/**
	 * Uses the same mapping for y, but a positive y moves the dot down because canvas y grows
	 * downward; the same ±maxValue replacement applies.
	 */
	private float getCurrentCy(){
		float currentY = cy + currentYValue / radiusMaxValue * circleRadius;
		if(currentY > maxValue || currentY < -maxValue){
			return maxValue;
		}
		return currentY;
	}

	public DDGsensor(Context context) {
		this(context, null);
	}

	public DDGsensor(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.DriveScoreCircleProgressStyle);
	}

	public DDGsensor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Only this listener asks for a redraw; the Y and G animators run in the same set,
				// so the redraw it posts also draws their new values.
				currentXValue = (float) animation.getAnimatedValue();
				postInvalidate();
			}
		});

		animatorY = ValueAnimator.ofFloat(currentYValue, newYValue);
		animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentYValue = (float) animation.getAnimatedValue();
			}
		});

		animatorG = ValueAnimator.ofFloat(currentGValue, newGValue);
		animatorG.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentGValue = (float) animation.getAnimatedValue();
			}
		});

		animSet = new AnimatorSet();
		animSet.setDuration(500);
		// Playing all three together with one duration keeps the dot and the G text moving in
		// step.
		animSet.play(animatorX).with(animatorY).with(animatorG);
		// maxValue × √2, about 1414.2 for 1000, which is the diagonal length when both x and y sit
		// at maxValue.
		radiusMaxValue = (float) Math.sqrt(Math.pow(maxValue, 2) * 2);
		decimalFormat = new DecimalFormat("0.0");
		myRunnable = new MyRunnable();
	}

	/**
	 * 设置当前传感器数据
	 * @param x x的值
	 * @param y y的值
	 * @param g G的值
	 */
	public void setCurrentSensorData(float x, float y, float g){
		// Every call goes through the one MyRunnable, so values stored before it runs are
		// overwritten, and each run animates to the latest stored reading.
		myRunnable.setSensorData(x, y, g);
		handler.post(myRunnable);
	}

	/**
	 * 设置当前传感器数据
	 * @param sensorDatas{@link SensorDatas}
	 */
	public void setCurrentSensorData(SensorDatas sensorDatas){
		setCurrentSensorData(sensorDatas.x, sensorDatas.y, sensorDatas.getDescValue());
	}

	/**
	 * 绘制居中的文字
	 * @param canvas 画布
	 * @param paint 文字画笔
	 * @param text 要绘制的文字
	 * @param cx 文字的中心的X轴坐标
	 * @param cy 文字的中心的Y轴坐标
	 */
	public void drawTextCentred(Canvas canvas, Paint paint, String text, float cx, float cy) {
		// The measured bounds are relative to the baseline, so subtracting exactCenterY (negative
		// for text above the baseline) moves the baseline down until the visual centre of the text
		// lands on cy.
		paint.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(text, cx - textBounds.exactCenterX(), cy - textBounds.exactCenterY(), paint);
	}

	private class MyRunnable implements Runnable {
		protected float sensorX, sensorY, sensorG;

		@Override
		public void run() {
			// Cancelling first freezes the values where they are, so the new animation starts from
			// what is on screen instead of jumping.
			animSet.cancel();
			newXValue = sensorX;
			newYValue = sensorY;
			newGValue = sensorG;
			animatorX.setFloatValues(currentXValue, newXValue);
			animatorY.setFloatValues(currentYValue, newYValue);
			animatorG.setFloatValues(currentGValue, newGValue);
			animSet.start();
		}

		/**
		 * 设置重力传感器数据
		 * @param x x的值 
		 * @param y y的值
		 * @param g G的值
		 */
		public void setSensorData(float x, float y, float g) {
			// X值上限为maxValue
			sensorX = x > maxValue ? maxValue : x;
			// Only x is capped, at maxValue; y and g pass through unchanged.
			sensorY = y;
			sensorG = g;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 底层的整体内容的背景
		background.setBounds(dialX, dialY, dialX+dialW, dialY+dialH);
		// background, paint and gravityTextPaint are created only in setCustomStyle, so the view
		// has to be styled before its first draw.
		background.draw(canvas);
		// 中部的G值
		drawTextCentred(canvas, gravityTextPaint, decimalFormat.format(currentGValue) + "G",
				getWidth() / 2f, gravityTextHigh/2f);
		//内部绘制小圆点
		canvas.drawCircle(getCurrentCx(), getCurrentCy(), circleRadius, paint);
		// outPaint exists only when the style supplies a second point colour, and it draws a ring
		// around the dot.
		if(outPaint!=null){
			canvas.drawCircle(getCurrentCx(), getCurrentCy(), outCircleRadius, outPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		VLog.v(TAG, "onMeasure" + gravityTextHigh + " "+viewWidth+" "+viewHigh);
		// The incoming specs are ignored and the size is the styled viewWidth and viewHigh, both 0
		// until setCustomStyle runs.
		setMeasuredDimension(MeasureSpec.makeMeasureSpec((int) viewWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) viewHigh, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// cx is the horizontal middle of the view and cy the vertical middle of the dial frame;
		// for example, dialY 40 and dialH 200 give cy 140.
		cx = getWidth() / 2;
		cy = dialH/2 + dialY;
	}

	/**
	 * 设置仪表盘样式信息（自定义）
	 */
	public void setCustomStyle(WGSensorInfo customStyle){
		//背景底盘创建
		Bitmap dialBg = BitmapFactory.decodeFile(customStyle.getFilePath(customStyle.dashboardIconName));
		background = new BitmapDrawable(dialBg);
		//仪表盘的尺寸布局
		String[] coord = customStyle.getCommSplite(customStyle.dashboardFrame);
		// The frame gives x, y, width and height, scaled per axis and then truncated: values 10,
		// 20, 200, 100 with scaleX 1.5 and scaleY 2 give dialX 15, dialY 40, dialW 300 and dialH
		// 200.
		this.dialX = (int) (Integer.valueOf(coord[0])*customStyle.screenScaleX);
		this.dialY = (int) (Integer.valueOf(coord[1])*customStyle.screenScaleY);
		this.dialW = (int) (Integer.valueOf(coord[2])*customStyle.screenScaleX);
		this.dialH = (int) (Integer.valueOf(coord[3])*customStyle.screenScaleY);
		this.viewWidth = customStyle.viewWidth;
		this.viewHigh = customStyle.viewHeight;

		//创建点
		int[] pointerColor = customStyle.getSpliteColor(customStyle.currentPointColor);
		// The first point-size value is scaled by screenScaleX, truncated, then halved with
		// integer division: 20 at scale 1.5 gives 30 and radius 15, while 21 at scale 1 gives
		// radius 10.
		this.circleRadius = (int) (Integer.valueOf(customStyle.getCommSplite(customStyle.currentPointSize)[0])*customStyle.screenScaleX)/2;
		paint = new Paint();
		paint.setColor(pointerColor[0]);
		paint.setStyle(Paint.Style.FILL);
		if(pointerColor.length>1){
			// The ring's outer radius is a third larger than the dot, and its stroke fills the gap
			// between them; radius 15 gives 20 and a stroke of 5.
			this.outCircleRadius = circleRadius+circleRadius/3;
			outPaint = new Paint();
			outPaint.setAntiAlias(true);
			outPaint.setStyle(Paint.Style.STROKE);
			outPaint.setColor(pointerColor[1]);
			outPaint.setStrokeWidth(outCircleRadius - circleRadius);
		}

		//重力G值创建
		this.gravityTextHigh = customStyle.valueFontSize * customStyle.screenScaleY;
		gravityTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		gravityTextPaint.setColor(customStyle.getSpliteColor(customStyle.valueTextColor)[0]);
		gravityTextPaint.setStyle(Paint.Style.FILL);
		gravityTextPaint.setTextSize(gravityTextHigh);
	}
}
