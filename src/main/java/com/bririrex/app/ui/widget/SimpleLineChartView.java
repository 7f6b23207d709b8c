/*
 * Draws a speed or elevation profile as a line chart: evenly spaced horizontal grid lines with y
 * labels in the left margin, then a polyline of the track's values with a gradient-filled area
 * beneath it. setType picks the mode and line colour and should come before setValue, because
 * setValue filters the GPS points by that mode. It fills the parallel lists lineValus and
 * linePoints and derives the y range, label step and time span that onDraw reads. onDraw maps each
 * point's time to x across the width between the margins and its value to y across the grid
 * height.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleLineChartView extends View {
	private static final String TAG = "SimpleLineChartView";
	// 宽高
	private int width;
	private int height;
	// 坐标系及文字描述
	private int lineNum;// 坐标线的数目
	private int yValueColor;// y坐标值文字的颜色
	private int textSize;// y坐标值文字的大小
	private int xLineColor;// x轴线条的颜色
	private int xLineHeight;// 坐标线高度
	private int yHeight;// y轴线的高度
	private int gapValue;// 值之间的间隔大小
	private int marginLeft;// 视图左边距
	private int marginRight; //视图右边距
	private int xLineDistance;// x轴线之间的距离
	private int yMaxValue;// y轴最大值
	private int yMinValue;// y轴最小值
	private int xFirstMarginTop;// 第一条坐标线距离顶部的距离
	private int xWidth;// x轴线的长度
	// 数据描述线条
	private List<GpsRmcInfo> gpsRmcInfos = new ArrayList<GpsRmcInfo>();
	private MotionTrack motionTrack;
	private List<Integer> lineValus = new ArrayList<Integer>();// 要绘制的值
	private List<GpsRmcInfo> linePoints = new ArrayList<GpsRmcInfo>();// 与lineValus对应的点
	private int lineHeight;// 数据描述线的高度
	private int lineColor;// 数据描述线的颜色
	private int lineShadeColor;// 数据描述线阴影部分的颜色
	private int yValueRanger;// 要绘制的值得取值范围
	private final static int TRANSLATE_RUNING = 0;
	private final static int TRANSLATE_STOP = 1;
	private int RUN_FLAG = TRANSLATE_STOP;
	public final static int TYPE_FOR_SPEED = 0;
	public final static int TYPE_FOR_ELEVATION = 1;
	private int type;
	private Path linePath;
	private Path shadePath;

	// 时间
	private long totalTime;// 所有点的开始和结束时间之差
	private long startTime;// 第一个点的时间值
	// 画笔
	private Paint xLinePaint;// 坐标线
	private Paint yVlePaint;// y轴上的值
	private Paint linePaint;// 数据描述线
	private Paint LineShadePaint;// 数据阴影部分
	private Paint translateLinePaint;// 数据描述线---动画线条
	private Paint transCirPaint;// 数据描述线---动画圆圈
	private Paint transSpedPaint;// 速度动画部分
	private Paint transElePaint;// 高程动画部分
	private Paint spedAndElePaint;// 速度和高程单位画笔

	// 渐变器
	private Shader mshader = null;
	
	private Context context;

	public SimpleLineChartView(Context context) {
		// This overload delegates to the attribute constructor, so defaults, attributes and paints get set up.
		this(context, null);
	}

	public SimpleLineChartView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.SimpleLineChartAttrsStyle);
	}

	public SimpleLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Must be stored before intDefValue, which passes it to dip2px.
		this.context = context;
		// Defaults come first so initAttribute can use them as fallbacks, and the paints are built
		// last from the final colours and sizes.
		intDefValue();

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleLineChartAttrs,
				defStyleAttr, defStyleAttr);
		initAttribute(typedArray);

		initPaint();

	}

	// 初始化默认值
	private void intDefValue() {
		lineNum = 4;
		yMaxValue = 100;
		// Integer division: with the default 4 lines this gives 100 / 3 = 33, so the labels read
		// 100, 67, 34 and the last line shows 0.
		gapValue = yMaxValue / (lineNum - 1);

		marginLeft = getResources().getDimensionPixelSize(R.dimen.track_point_statics_margin_left);
		marginRight = getResources().getDimensionPixelSize(R.dimen.track_point_statics_margin_right);
		xLineHeight = 1;
		xLineColor = getResources().getColor(R.color.color_gray_cc9ca8b6);
		xLineDistance = getResources().getDimensionPixelSize(R.dimen.track_point_statics_line_distance);
		xFirstMarginTop = getResources().getDimensionPixelSize(R.dimen.track_point_statics_first_line_margin_top);
		yValueColor = getResources().getColor(R.color.color_gray_9ca8b6);
		textSize = getResources().getDimensionPixelSize(R.dimen.font_size_10);
		lineHeight = DisplayUtils.dip2px(context, 1);
		lineColor = getResources().getColor(R.color.color_blue_0bd5fe);
		lineShadeColor = getResources().getColor(R.color.color_green_16e09b);
	}

	// 从样式属性读取：坐标线数目、左右边距、坐标线间距
	private void initAttribute(TypedArray typedArray) {
		// Attributes are read by their index into the styleable array; any attribute left unset
		// keeps the value from intDefValue.
		lineNum = typedArray.getInt(1, lineNum);
		marginLeft = typedArray.getDimensionPixelSize(2, marginLeft);
		marginRight = typedArray.getDimensionPixelSize(3, marginRight);
		xLineDistance = typedArray.getDimensionPixelSize(0,
				xLineDistance);

	}

	// 初始化画笔
	private void initPaint() {
		// 坐标线
		xLinePaint = new Paint();
		xLinePaint.setAntiAlias(true);
		xLinePaint.setColor(xLineColor);
		xLinePaint.setStyle(Paint.Style.STROKE);
		xLinePaint.setStrokeWidth(xLineHeight);
		// y坐标轴上的值
		yVlePaint = new Paint();
		yVlePaint.setAntiAlias(true);
		yVlePaint.setColor(yValueColor);
		yVlePaint.setTextSize(textSize);
		yVlePaint.setTextAlign(Paint.Align.CENTER);
		// 数据折线
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(lineHeight);
		linePaint.setColor(lineColor);
		// 数据阴影
		LineShadePaint = new Paint();
		LineShadePaint.setAntiAlias(true);
		LineShadePaint.setStyle(Paint.Style.FILL);
		LineShadePaint.setColor(lineShadeColor);
		// 动画线条
		translateLinePaint = new Paint();
		translateLinePaint.setAntiAlias(true);
		translateLinePaint.setStyle(Paint.Style.STROKE);
		translateLinePaint.setStrokeWidth(DisplayUtils.dip2px(context, 2));
		translateLinePaint.setColor(lineColor);

		transCirPaint = new Paint();
		transCirPaint.setAntiAlias(true);
		transCirPaint.setStyle(Paint.Style.FILL);
		transCirPaint.setColor(getResources().getColor(R.color.white_full));

		transSpedPaint = new Paint();
		transSpedPaint.setAntiAlias(true);
		transSpedPaint.setStyle(Paint.Style.FILL);
		transSpedPaint.setColor(getResources().getColor(R.color.color_blue_18869f));

		transElePaint = new Paint();
		transElePaint.setAntiAlias(true);
		transElePaint.setStyle(Paint.Style.FILL);
		transElePaint.setColor(getResources().getColor(R.color.color_green_29a662));

		spedAndElePaint = new Paint();
		spedAndElePaint.setAntiAlias(true);
		spedAndElePaint.setStyle(Paint.Style.FILL);
		spedAndElePaint.setTextSize(textSize);
		spedAndElePaint.setColor(getResources().getColor(R.color.white_full));
		spedAndElePaint.setTextAlign(Paint.Align.CENTER);
		// 折线及阴影区域的路径
		linePath = new Path();
		shadePath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getWidth();
		height = getHeight();
		// Sizes are recomputed on each draw from the current view size; setShader below reads
		// xWidth and yHeight, so it must run after them.
		xWidth = width - marginRight - marginLeft;
		yHeight = xLineDistance * (lineNum - 1);
		// 创建渐变器
		setShader();
		LineShadePaint.setShader(mshader);
		// 绘制横线及标示文字，默认将y轴平均分
		for (int i = 0; i < lineNum; i++) {
			// 绘制横线
			canvas.drawLine(marginLeft, xLineDistance * i + xFirstMarginTop, width - marginRight, xLineDistance * i
					+ xFirstMarginTop, xLinePaint);
			// 绘制文字
			if (type == TYPE_FOR_ELEVATION) {// 如果是海拔
				if (yMinValue > 0) {
					drawLineText(i, canvas);
				} else {
					// Labels step down from the maximum by gapValue, and the bottom line shows the
					// real minimum instead of 0.
					String strYvalue = String.valueOf(yMaxValue - gapValue * i);
					if (i < lineNum - 1) {
						// Every label but the last sits half the top margin below its grid line,
						// centred in the left margin; the bottom label is drawn on its line.
						canvas.drawText(strYvalue, marginLeft / 2, xLineDistance * i + xFirstMarginTop
								+ xFirstMarginTop / 2, yVlePaint);
					} else {
						canvas.drawText(String.valueOf(yMinValue), marginLeft / 2, xFirstMarginTop + xLineDistance * i,
								yVlePaint);
					}
				}
			} else {
				drawLineText(i, canvas);
			}

		}
		if (lineValus.size() > 0) {
			// 绘制折线和渐变区域
			int firstY = (int) (xFirstMarginTop + (yMaxValue - lineValus.get(0)) / (double) yValueRanger * yHeight);
			// The paths are reset, so every onDraw starts from empty segments.
			linePath.reset();
			shadePath.reset();
			// The first point is pinned to the left margin rather than placed by its time.
			linePath.moveTo(marginLeft, firstY);
			// The shaded edge runs half the stroke width lower than the line, along the lower edge
			// of the drawn stroke.
			shadePath.moveTo(marginLeft, firstY + lineHeight / 2);
			int dX = 0;
			int dY = 0;
			for (int i = 1; i < lineValus.size(); i++) {
				// Points are indexed in linePoints by the same index as lineValus, so skipped
				// invalid points do not shift this pairing.
				GpsRmcInfo info = linePoints.get(i);
				// Time to pixel, relative to the first raw point, valid or not; e.g. startTime
				// 1000, totalTime 4000 and time 3000 give marginLeft + xWidth / 2.
				dX = (int) (marginLeft + (info.time - startTime) / (double) totalTime * xWidth);
				dY = (int) (xFirstMarginTop + (yMaxValue - lineValus.get(i)) / (double) yValueRanger * yHeight);
				linePath.lineTo(dX, dY);
				shadePath.lineTo(dX, dY + lineHeight / 2);
			}
			// Closes the area along the bottom grid line from the right margin back to the left,
			// so the fill lies between the curve and that line.
			shadePath.lineTo(width - marginRight, xFirstMarginTop + yHeight);
			shadePath.lineTo(marginLeft, xFirstMarginTop + yHeight);
			shadePath.lineTo(marginLeft, firstY + lineHeight / 2);
			canvas.drawPath(linePath, linePaint);
			canvas.drawPath(shadePath, LineShadePaint);
		}
	}

	/**
	 * 绘制文字
	 */
	private void drawLineText(int i, Canvas canvas) {
		// Used for speed, and for elevation when the minimum is above 0; the axis is taken to
		// start at 0, so the bottom label is the literal 0.
		String strYvalue = String.valueOf(yMaxValue - gapValue * i);
		if (i < lineNum - 1) {
			canvas.drawText(strYvalue, marginLeft / 2, xLineDistance * i + xFirstMarginTop + xFirstMarginTop / 2,
					yVlePaint);
		} else {
			canvas.drawText("0", marginLeft / 2, xFirstMarginTop + xLineDistance * i, yVlePaint);
		}
	}

	/**
	 * 创建渐变器区域，这里只创建了一次，即保持了纵坐标及画布的大小不变，也就是数据的最大值不变
	 */
	private Shader setShader() {
		// The gradient is built once and cached, so a later change of type or size keeps the first
		// gradient; it runs vertically from the first colour at the top line to the second at the
		// bottom line, clamped beyond them.
		if (mshader != null) {
			return mshader;
		}
		if (type == TYPE_FOR_SPEED) {
			mshader = new LinearGradient(marginLeft + xWidth / 2, xFirstMarginTop, marginLeft + xWidth / 2,
					xFirstMarginTop + yHeight, new int[] { getResources().getColor(R.color.color_blue_660bd5fe),
							getResources().getColor(R.color.color_blue_000bd5fe) }, null, Shader.TileMode.CLAMP);
		} else if (type == TYPE_FOR_ELEVATION) {
			mshader = new LinearGradient(marginLeft + xWidth / 2, xFirstMarginTop, marginLeft + xWidth / 2,
					xFirstMarginTop + yHeight, new int[] { getResources().getColor(R.color.color_green_6616e09b),
							getResources().getColor(R.color.color_green_0016e09b) }, null, Shader.TileMode.CLAMP);
		}

		return mshader;

	}

	/**
	 * 设置类型（速度（默认）或高程）
	 */
	public void setType(int type) {
		this.type = type;
		// Only the line colour changes here; a value other than the two type constants keeps the
		// previous colour.
		if (type == TYPE_FOR_SPEED) {
			lineColor = getResources().getColor(R.color.color_blue_0bd5fe);
		} else if (type == TYPE_FOR_ELEVATION) {
			lineColor = getResources().getColor(R.color.color_green_16e09b);
		}
		linePaint.setColor(lineColor);
	}

	/**
	 * 外部调用，设置要展示的数据
	 */
	public void setValue(List<GpsRmcInfo> gpsRmcInfos, MotionTrack motionTrack) {
		// The list is kept by reference and values are derived from it only here; postInvalidate
		// lets this be called off the UI thread.
		this.gpsRmcInfos = gpsRmcInfos;
		this.motionTrack = motionTrack;
		getDrawValueAndMaxValue();
		postInvalidate();
	}

	/**
	 * 获取绘制Y轴的值（最大及最小值之间）
	 */
	private void getDrawValueAndMaxValue() {
		int maxValue = 0;// 最大值
		int minValue = 0;// 最小值
		// lineValus and linePoints are cleared and filled together, so index i in both refers to
		// the same point.
		lineValus.clear();
		linePoints.clear();
		if (type == TYPE_FOR_SPEED) {
			int inits = 0;
			for (GpsRmcInfo info : gpsRmcInfos) {
				if (!info.isValidSpeed) {
					continue;
				}
				// Speed is converted by LengthUtils and rounded up, so 12.3 becomes 13.
				inits = (int) Math.ceil(LengthUtils.getKmOrMile(info.speed()));

				if (inits > maxValue) {
					maxValue = inits;
				}
				lineValus.add(inits);
				linePoints.add(info);
			}
			if (lineValus.isEmpty()) {
				// With no valid speed points the axis still gets a non-zero range for the empty
				// grid.
				maxValue = 126;
			}
		} else if (type == TYPE_FOR_ELEVATION) {
			int inits = 0;
			for (GpsRmcInfo info : gpsRmcInfos) {
				double elevation = info.elevation;

				if (elevation == GpsRmcInfo.ELEVATION_INVAILD) {
					continue;
				}
				inits = (int) LengthUtils.getMeterOrFoot(elevation);
				if (maxValue < inits) {
					maxValue = inits;
				}
				// minValue starts at 0 and only moves down, so it stays 0 unless some elevation is
				// negative.
				if (minValue > inits) {
					minValue = inits;
				}
				lineValus.add(inits);
				linePoints.add(info);
			}
			if (lineValus.isEmpty()) {
				maxValue = 10000;
			}
		}
		// 点数多于2个时才计算总时长
		if (gpsRmcInfos.size() > 2) {
			totalTime = gpsRmcInfos.get(gpsRmcInfos.size() - 1).time - gpsRmcInfos.get(0).time;
		}
		if (gpsRmcInfos.size() > 0) {
			startTime = gpsRmcInfos.get(0).time;
		}
		getYMaxValue(maxValue, minValue);
	}

	/**
	 * 获取y坐标轴的最大最小值
	 */
	private void getYMaxValue(int maxValue, int minValue) {
		yMaxValue = maxValue;
		if (type == TYPE_FOR_ELEVATION) {
			yMinValue = minValue;
			if (minValue > 0) {
				gapValue = maxValue / (lineNum - 1);
				yValueRanger = maxValue;
			} else {
				// The axis spans minimum to maximum; e.g. max 50 and min -10 give range 60, step
				// 20 and labels 50, 30, 10 and -10.
				yValueRanger = maxValue - minValue;
				gapValue = yValueRanger / (lineNum - 1);
			}
		} else {
			// For speed the axis runs from 0 to the maximum; e.g. max 13 with 4 lines gives step 4
			// and labels 13, 9, 5 and 0.
			gapValue = yMaxValue / (lineNum - 1);
			yValueRanger = yMaxValue;
		}
	}

}
