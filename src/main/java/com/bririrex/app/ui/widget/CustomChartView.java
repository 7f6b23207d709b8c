/*
 * Draws a pie chart in the largest centered square of the view, one wedge per PieceInfo sized by
 * its share of the summed sizes and filled with its color, running clockwise from startAngle.
 * setPieceInfos sums the sizes and builds one Paint per piece, so paints and pieceInfoList share
 * indices; with no pieces or a total of 0 or less the view is filled white.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomChartView extends View{
	public static class PieceInfo {
		/** 分块的数据大小 */
		public long pieceSize = 0;
		/** 分块颜色 */
		public int pieceColor = 0;
	}

	/** 控件边长*/
	private int minDem;
	private Context mContext;
	private Paint paint;
	private RectF chartRectF;
	private List<PieceInfo> pieceInfoList;
	private long totalValue;
	private List<Paint> paints;
	private int startAngle=0;

	public CustomChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	public CustomChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CustomChartView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init(){
		pieceInfoList = new ArrayList<>();
		paints = new ArrayList<>();
		if(paint == null){
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
		}
		//正方形
		minDem = Math.min(getWidth(), getHeight());
		// The view has no size yet here, so minDem is 0; drawChart rebuilds the square whenever
		// minDem is 0 or less, and onSizeChanged resets it to force that.
		chartRectF = new RectF((getWidth()-minDem)/2, (getHeight()-minDem)/2,
				(getWidth()-minDem)/2+minDem,
				(getHeight()-minDem)/2+minDem);
	}

	private void drawChart(Canvas canvas){
		if(pieceInfoList == null || pieceInfoList.size() == 0 || totalValue <= 0){
			//自己的背景色
			canvas.drawColor(Color.WHITE);
		}else{
			//饼状图从startAngle开始，顺时针
			int startAngle = this.startAngle;
			if(minDem <= 0){
				//正方形
				minDem = Math.min(getWidth(), getHeight());
				chartRectF = new RectF((getWidth()-minDem)/2, (getHeight()-minDem)/2,
						(getWidth()-minDem)/2+minDem,
						(getHeight()-minDem)/2+minDem);
			}
			for(int i=0; i<pieceInfoList.size(); i++){
				//为了防止饼图边界出现空隙问题
				int sweepAngle;
				// The last wedge takes whatever angle remains so truncation leaves no gap: sizes
				// 1, 1, 1, 4 give 51, 51, 51, then 360 - 153 = 207.
				if(i == (pieceInfoList.size()-1)){
					sweepAngle = 360-(startAngle-this.startAngle);
				}else{
					sweepAngle = (int)((double)pieceInfoList.get(i).pieceSize/totalValue*360);
				}
				canvas.drawArc(chartRectF, startAngle, sweepAngle, true, paints.get(i));
				startAngle += sweepAngle;
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawChart(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		minDem = 0;
	}

	/**
	 * The list is kept by reference; each Paint copies the antialiased fill paint and only changes
	 * its color. The chart changes on the next draw.
	 */
	public void setPieceInfos(List<PieceInfo> pieceInfos){
		this.pieceInfoList = pieceInfos;
		totalValue = 0;
		paints.clear();
		if(pieceInfoList != null && pieceInfoList.size() > 0){
			for(int i=0; i<pieceInfoList.size(); i++){
				totalValue += pieceInfoList.get(i).pieceSize;
				Paint paintTemp = new Paint(paint);
				paintTemp.setColor(pieceInfoList.get(i).pieceColor);
				paints.add(paintTemp);
			}
		}
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
	}
}
