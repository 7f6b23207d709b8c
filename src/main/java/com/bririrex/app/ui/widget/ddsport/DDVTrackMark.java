/*
 * Draws the current-position dot over a DDVTrackView, turning GPS fixes or coordinates into pixels
 * with that view's computePoint so the dot lines up with the drawn track. setCustomStyle builds
 * the dot paint and an optional ring paint, and setTrackView must be called before any
 * updateLocation. While the track path is not yet built, an update is stored as the track view's
 * callback and run again once the track reports it is done.
 */
package com.bririrex.app.ui.widget.ddsport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.ddsport.model.WTrackInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.common.VCallBack;

/**
 * 行驶中的位置标记控件
 */
public class DDVTrackMark extends View {

	private Point point = new Point();
	private Paint paint = new Paint(),outPaint;
	private DDVTrackView trackView; 
	private int circleRadius,outCircleRadius;
	@SuppressWarnings("unused")
	private Context mContext;

	public DDVTrackMark(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(point.x, point.y, circleRadius, paint);
		if(outPaint!=null){
			canvas.drawCircle(point.x, point.y, outCircleRadius, outPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * 设置轨迹样式
	 */
	public void setCustomStyle(WTrackInfo customStyle){
		paint=new Paint();
		int[] pointerColor = customStyle.getSpliteColor(customStyle.currentPointColor);
		paint.setColor(pointerColor[0]);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// The size is scaled, truncated, then halved with integer division, so 30 scaled pixels
		// give radius 15.
		this.circleRadius = (int) (Integer.valueOf(customStyle.getCommSplite(customStyle.currentPointSize)[0])*customStyle.screenScaleX)/2;
		if(pointerColor.length>1){
			// With integer maths the ring's outer radius is r + r/3, so radius 15 gives 20 and a
			// stroke of 5.
			this.outCircleRadius = circleRadius+circleRadius/3;
			outPaint = new Paint();
			outPaint.setAntiAlias(true);
			outPaint.setStyle(Paint.Style.STROKE);
			outPaint.setColor(pointerColor[1]);
			outPaint.setStrokeWidth(outCircleRadius - circleRadius);
		}
	}

	public void setTrackView(DDVTrackView trackView) {
		this.trackView = trackView;
	}

	public void updateLocation(final GpsRmcInfo info) {
		if (!trackView.isLineOk()) {
			// The track view holds only one callback, so only the latest update waiting on an
			// unfinished track is run again.
			trackView.addCallback(new VCallBack() {
				@Override
				public Object callBack(Object object) {
					if ((Boolean)object) {
						updateLocation(info);
					}
					return null;
				}
			});
			return;
		}
		if (info != null) {
			// An invalid fix keeps the previous dot position but still redraws.
			if (info.isValid) {
				trackView.computePoint(info.getLatLng(), point);
			}
			postInvalidate();
		}
	}

	public void updateLocation(final VLatLng latLng) {
		if (!trackView.isLineOk()) {
			trackView.addCallback(new VCallBack() {
				@Override
				public Object callBack(Object object) {
					if ((Boolean)object) {
						updateLocation(latLng);
					}
					return null;
				}
			});
			return;
		}
		if (latLng != null) {
			trackView.computePoint(latLng, point);
		}
		// Unlike the GpsRmcInfo overload, this redraw happens even for a null location, and the
		// invalidate runs on the application's UI handler.
		VApplication.getApplication().globalUiHanlder.post(new Runnable() {
			
			@Override
			public void run() {
				invalidate();
			}
		});
	}
}
