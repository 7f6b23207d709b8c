/*
 * Draws a line chart of stored sizes over a fixed grid. Each onDraw recomputes the plot geometry
 * from the view's current width and height, draws 9 horizontal and 7 vertical grid lines, and maps
 * each entry of showInfos to a point. It then draws the points with value tips and connecting
 * segments, followed by the date labels under the grid and a centered title. setShowInfos swaps in
 * new data and requests a redraw; all dp-based sizes are converted once in init, before any
 * drawing.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 画角点折线图
 */
public class LineChartView extends View {
	private String tag = "LineChartView";
	private int canvasHeight;
	private int canvasWidth;
	private int topSpareHeight = 32;// 留出上头的空間
	private int bottomSpareHeight = 48;// 留出底部的空間
	/**
	 * Pixel height of the plot area between the top and bottom margins, set in onDraw.
	 */
	private int maxYHeight;
	private long maxYValue = 32;// 集合中取出的最大值
	/**
	 * Pixel width left after removing yStartSpace on both sides; the 7 vertical lines span it.
	 */
	private int maxxWeight;
	private int yStartSpace = 24;// 留白面積
	/**
	 * ySpace is the horizontal gap between vertical lines and xSpace the vertical gap between
	 * horizontal lines, both set in onDraw.
	 */
	private int ySpace;
	private int xSpace;
	private int yNum = 7;// 竖的线的数量 7
	private int xNum = 9;// 横的线的数量 9 个点 8段
	private Paint mPaint;
	private Point[] points;
	private Paint textPaint;
	private int circleRadiaus = 3;
	private int tipRectWid = 34;// 提示框的宽度
	private int tipRectHeght = 16;// 提示框的高度
	private int xCodDis = 7;// x坐标 距离底部的高度
	private int titleDirChart = 30;// title 距离底部的高度
	private Resources res;
	private Context context;
	/**
	 * Holds a color resource id, not a color value; drawAllPoints resolves it with res.getColor.
	 */
	private int paintColor = R.color.color_f36959;// 默认仪表盘颜色

	private List<RemoteResStatis.ShowCameraInfo> showInfos = new ArrayList<RemoteResStatis.ShowCameraInfo>();

	public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public LineChartView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * 
	 * 绘制横线
	 * 
	 * @param canvas
	 */
	private void drawAllXLine(Canvas canvas) {
		mPaint.setColor(res.getColor(R.color.line_chart_color));
		for (int i = 0; i < xNum; i++) {
			canvas.drawLine(0,
					topSpareHeight + (xSpace) * i, canvasWidth, topSpareHeight
							+ (xSpace) * i, mPaint);
		}
	}

	/**
	 * 
	 * 绘制竖线
	 * 
	 * @param canvas
	 */
	private void drawAllYLine(Canvas canvas) {
		mPaint.setColor(res.getColor(R.color.line_chart_color));
		for (int i = 0; i < yNum; i++) {
			// Each vertical line runs from the top margin down to the last horizontal line at
			// topSpareHeight + 8 * xSpace, so the grid stays inside the plot area.
			canvas.drawLine(yStartSpace + (ySpace) * i, topSpareHeight,
					yStartSpace + (ySpace) * i, topSpareHeight
							+ (xNum -1)* xSpace, mPaint);
		}
	}

	/**
	 * 
	 * 绘制点
	 * 
	 * @param canvas
	 */
	private void drawAllPoints(Canvas canvas) {
		VLog.d(tag,"drawAllPoints:");
		mPaint.setColor(res.getColor(paintColor));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(DisplayUtils.dip2px(context, 10));
		textPaint.setColor(res.getColor(R.color.comm_text_color_white));
		textPaint.setStyle(Paint.Style.FILL);
		// Expects points and showInfos to have equal length, which holds because getPointS
		// rebuilds points from showInfos right before this call.
		for (int i = 0; i < points.length; i++) {
			// Each point gets a filled circle, a tip box of tipRectWid by tipRectHeght sitting
			// just above the circle in the same color, its size label centered in that box, and a
			// segment to the next point.
			canvas.drawCircle(points[i].x, points[i].y, circleRadiaus, mPaint);
			// 画文字提示
			canvas.drawRect(
					points[i].x - tipRectWid / 2,
					points[i].y - circleRadiaus - tipRectHeght,
					points[i].x + tipRectWid / 2, points[i].y - circleRadiaus,
					mPaint);
			VLog.d(tag,"FileUtils.showFileSizeForStorage(showInfos.get(i).size):"+FileUtils.showFileSizeForStorage(showInfos.get(i).size)+" i:"+i+"  showInfos.get(i).size:"+showInfos.get(i).size);
			//绘制text
			String text =FileUtils.showFileSizeForStorage(showInfos.get(i).size);
			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			int textHei = bounds.bottom - bounds.top;
			int textWid = bounds.right - bounds.left;
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float bottomTop = fontMetrics.bottom;
			float heightAll = fontMetrics.bottom - fontMetrics.top;
			// distance_Y shifts the baseline so the text's bounds are centered on the target y
			// rather than sitting on it.
			float distance_Y = (heightAll - textHei) / 2 - bottomTop;
			// Reduces to the point's x minus half the text width, centering the label on the
			// point; with tipRectWid 68 px and a 40 px wide text at x 200, the label starts at 166
			// + 34 - 20 = 180.
			float x = points[i].x - tipRectWid / 2
					+ (points[i].x + tipRectWid / 2 - (points[i].x - tipRectWid / 2))
					/ 2 - textWid / 2;
			// Reduces to the box top plus half its height plus half the text height, placing the
			// label's vertical center mid-box.
			float y = points[i].y - circleRadiaus - tipRectHeght
					+ (points[i].y - circleRadiaus - (points[i].y - circleRadiaus
							- tipRectHeght)) / 2 + textHei / 2 + distance_Y;
			canvas.drawText(text, x, y, textPaint);
			// 画折线
			if (i < points.length - 1) {
				canvas.drawLine(points[i].x, points[i].y, points[i + 1].x,
						points[i + 1].y, mPaint);
			}
		}
	}

	/**
	 * 
	 * 按点集合绘制路径
	 * 
	 * @param canvas
	 */
	private void drawPath(Canvas canvas) {
		Path path = new Path();
		for (int i = 0; i < points.length; i++) {
			if (i == 0) {
				path.moveTo(points[i].x, points[i].y);
			} else {
				path.lineTo(points[i].x, points[i].y);
			}
		}
		canvas.drawPath(path, mPaint);
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setAntiAlias(true);
		res = context.getResources();
		topSpareHeight = DisplayUtils.dip2px(context, topSpareHeight);
		bottomSpareHeight = DisplayUtils.dip2px(context, bottomSpareHeight);
		yStartSpace = DisplayUtils.dip2px(context, yStartSpace);
		circleRadiaus = DisplayUtils.dip2px(context, circleRadiaus);
		tipRectWid = DisplayUtils.dip2px(context, tipRectWid);
		tipRectHeght = DisplayUtils.dip2px(context, tipRectHeght);
		xCodDis = DisplayUtils.dip2px(context, xCodDis);
		titleDirChart = DisplayUtils.dip2px(context, titleDirChart);

	}

	/**
	 * Worked example: a 600 by 400 view with 48 px side margins, a 64 px top and a 96 px bottom
	 * gives maxxWeight 504, ySpace 504/6 = 84, maxYHeight 240 and xSpace 240/8 = 30; integer
	 * division drops any remainder.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvasHeight = getHeight();
		canvasWidth = getWidth();
		maxYHeight = canvasHeight - topSpareHeight - bottomSpareHeight;
		maxxWeight = canvasWidth - yStartSpace * 2;
		ySpace = maxxWeight / (yNum - 1);
		xSpace = maxYHeight/(xNum -1);

		super.onDraw(canvas);
		drawAllXLine(canvas);
		drawAllYLine(canvas);
		getPointS();
		drawAllPoints(canvas);
		drawXCoordinate(canvas);
	}

	/**
	 * 
	 * 绘制 x坐标以及title
	 * 
	 * @param canvas
	 */
	private void drawXCoordinate(Canvas canvas) {
		mPaint.setTextSize(DisplayUtils.dip2px(context, 10));
		mPaint.setColor(res.getColor(R.color.gray_80));
		//绘制X坐标点
		for (int i = 0; i < showInfos.size(); i++) {
			String title = showInfos.get(i).dateStr;
			// Keeps the text after the first dash, so a dateStr of "AA-BB" becomes "BB"; with no
			// dash, indexOf gives -1 and the whole string is kept.
			title = title.substring(title.indexOf("-") + 1, title.length());
			Rect bounds = new Rect();
			mPaint.getTextBounds(title, 0,title.length(), bounds);
			int hight = bounds.bottom - bounds.top;
			int width = bounds.right - bounds.left;
			Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
			float bottomTop = fontMetrics.bottom;
			float heightAll = fontMetrics.bottom - fontMetrics.top;
			float distance_Y = (heightAll - hight) / 2 - bottomTop;
			canvas.drawText(title, yStartSpace + (ySpace) * i -width /2, topSpareHeight+maxYHeight  +xCodDis+
					hight / 2 + distance_Y, mPaint);

		}
		//绘制title
		mPaint.setTextSize(DisplayUtils.dip2px(context, 14));
		mPaint.setColor(res.getColor(R.color.color_54637d));
		String title = res.getString(R.string.tfcard_used_frequency);
		Rect bounds = new Rect();
		mPaint.getTextBounds(title, 0, title.length(), bounds);
		int hight = bounds.bottom - bounds.top;
		int width = bounds.right - bounds.left;
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float bottomTop = fontMetrics.bottom;
		float heightAll = fontMetrics.bottom - fontMetrics.top;
		float distance_Y = (heightAll - hight) / 2 - bottomTop;
		canvas.drawText(title, canvasWidth / 2 -width / 2, topSpareHeight + maxYHeight + titleDirChart + 
				hight /2 + distance_Y, mPaint);

	}

	/**
	 * 
	 * 初始化点集合的值
	 * 
	 */
	private void getPointS() {
		// The maximum must be known before values are mapped to heights; with an empty list,
		// findMaxYalue leaves maxYValue unchanged and no points are made.
		findMaxYalue();
		points = new Point[showInfos.size()];
		for (int i = 0; i < showInfos.size(); i++) {
			Point point = new Point();
			point.x = yStartSpace + (ySpace) * i;
			// Fraction of plot height measured down from the top: the maximum value maps to the
			// top (per 0) and 0 to the bottom (per 1). If every size is 0, maxYValue is 0 and per
			// is 1.
			double per = maxYValue == 0 ? 1 : (maxYValue - showInfos.get(i).size) / (double)maxYValue;
			// With maxYHeight 240, a maximum of 200 and a size of 50, per is 0.75 and the point
			// lands 180 px below the top margin.
			point.y = (int) (topSpareHeight + (maxYHeight*per));
			points[i] = point;
		}
	}

	/**
	 * 根据集合的size 获取集合中最大值
	 * 
	 */
	private void findMaxYalue() {
		if (showInfos.size() == 0) {
			return;
		}
		long max = showInfos.get(0).size;

		for (int i = 0; i < showInfos.size(); i++) {
			max = showInfos.get(i).size > max ? showInfos.get(i).size : max;
		}
		maxYValue = max;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	/**
	 * Expects a color resource id; it takes effect on the next draw, because no invalidate is
	 * requested here.
	 */
	public void setPaintColor(int color) {
		this.paintColor = color;
	}
	/**
	 * 提供给外部 设置点集合
	 * 
	 * @param showInfos
	 */
	public void setShowInfos(List<RemoteResStatis.ShowCameraInfo> showInfos) {
		VLog.d(tag,"setShowInfos:showInfos:"+showInfos.toString());
		this.showInfos = showInfos;
		// postInvalidate lets this be called from a non-UI thread; the chart then redraws on the
		// UI thread.
		postInvalidate();// 在线程中刷新
	}

}
