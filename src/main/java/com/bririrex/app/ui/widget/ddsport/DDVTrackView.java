/*
 * Turns a list of GPS fixes into screen paths that fit the view, either as one single-colour line
 * or as several paths coloured by speed band. setCustomStyle must run first, because it builds the
 * paints and enables updateTrack. updateTrack keeps its results in a TrackStatus and rebuilds only
 * for a new list, a forced call or a change in layout size. The projection uses the static
 * centerLg, centerPoint and pixelSpan, which DDVTrackMark shares through computePoint. When a
 * build completes, isLineOk becomes true and the one registered callback is called with true and
 * then cleared.
 */
package com.bririrex.app.ui.widget.ddsport;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.ddsport.model.WTrackInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 运动轨迹绘制控件
 */
public class DDVTrackView extends View {

	private static final String TAG = "DDVTrackView";
	private int width;
	private int height;
	private WTrackInfo customStyle;
	private boolean isSectionColor = false,isInitData=false;
	private PaintFlagsDrawFilter pfdFilter = new PaintFlagsDrawFilter(0,Paint.FILTER_BITMAP_FLAG);
	Paint linePaint;
	@SuppressWarnings("unused")
	private Paint  startCirclePaint;
	private Map<String, Paint> paintMap=new HashMap<String, Paint>();
	private Context mContext;

	private BlurMaskFilter maskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER);
	/**
	 * Static, so every instance projects with the most recently computed scale, in degrees per
	 * pixel.
	 */
	private static double pixelSpan;
	private static Point centerPoint = new Point(0, 0);
	private TrackStatus status = new TrackStatus();
	private VCallBack callBack;
	private static VLatLng centerLg = new VLatLng();

	/**
	 * Holds one build attempt; replacing it for new data and marking the old one cancelled lets a
	 * superseded build stop before it marks itself done.
	 */
	private static class TrackStatus {
		List<GpsRmcInfo> points;
		boolean cancelled = false;
		int state = 0;// 0创建，1解析，2解析完成
		Map<Path, Paint> pathPaints;
		Path path;

		TrackStatus() {
			points = null;
			cancelled = false;
			state = 0;
			pathPaints = new HashMap<Path, Paint>();
			path = new Path();
		}
		
		boolean isDone(){
			return state ==2 ;
		}
	}

	public DDVTrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public void addCallback(VCallBack callBack) {
		this.callBack = callBack;
	}

	public boolean isLineOk() {
		return status.isDone();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		disableHardwareRendering(this);
		// The draw filter adds bitmap filtering to the paints used on this canvas.
		canvas.setDrawFilter(pfdFilter);
		Iterator<Map.Entry<Path, Paint>> iterator = status.pathPaints.entrySet().iterator();
		// In section mode the speed-band paths from analyzeMorePath are drawn; otherwise the
		// single path is drawn, and it stays empty until a build completes.
		if(isSectionColor){
			while (iterator.hasNext()) {
				Map.Entry<Path, Paint> path = iterator.next();
				canvas.drawPath(path.getKey(), path.getValue());
			}
		}else{
			canvas.drawPath(status.path, linePaint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Zero sizes are ignored so the stored size stays at the last real one; a real change
		// re-centres the projection and forces a rebuild of the stored points.
		if (width != getWidth() || height != getHeight()) {
			if (getWidth() == 0 || getHeight() == 0) {
				return;
			}
			width = getWidth();
			height = getHeight();
			//初始以轨迹宽高的一半为中心点
			centerPoint = new Point(width / 2, height / 2);
			/**如果控件大小改变,以最新的数据为准*/
			updateTrack(status.points, true);
		}
	}

	private void resetTrackStatus(List<GpsRmcInfo> points) {
		// Cancelling the old status first lets a build still holding it stop before it reaches
		// state 2.
		this.status.cancelled = true;
		this.status = new TrackStatus();
		this.status.points = points;
	}

	/**
	 * 只要调用的地方带如true，就可以刷新轨迹
	 */
	public synchronized void updateTrack(final List<GpsRmcInfo> points,
			boolean fource) {
		// Before setCustomStyle there are no paints, so nothing is stored or built.
		if (points == null || !isInitData) {
			VLog.v(TAG, "isInitData="+isInitData);
			return;
		}
		// Before layout only the list is kept, and onLayout rebuilds it once the size is known.
		if (width == 0 || height == 0) {
			if (!points.equals(status.points)) {
				resetTrackStatus(points);
			}
			return;
		}
		// 是否为新数据
		
		if (!points.equals(this.status.points) || fource) {
			resetTrackStatus(points);
		} else {
			// For the same list without force, a build that has already started or finished only
			// triggers a redraw.
			if (this.status.state != 0) {
				invalidate();
				return;
			}
		}
		invalidate();
		// The local reference ties this build to its own status even if a later call replaces
		// this.status.
		TrackStatus status = this.status;
		status.state = 1;
		try {
			drawTrackToPath(status);
			// The callback fires only after a completed build and is cleared so it runs once.
			if(callBack!=null && status.isDone()){
				callBack.callBack(true);
				callBack=null;
			}
			
		} catch (Exception e) {
			// A failed build is marked cancelled and stays in state 1, so isLineOk stays false.
			status.cancelled = true;
		}
		invalidate();
	}

	private void drawTrackToPath(final TrackStatus status) {
		// With fewer than two points no path is built and the state stays 1.
		if (status.points.size() < 2) {
			return;
		}
		
		VLatLngBounds latLngBounds = new VLatLngBounds();
		for (GpsRmcInfo rmcInfo: status.points) {
			latLngBounds.putLagLng(rmcInfo.getLatLng());
		}
		centerLg = latLngBounds.getCenter();
		// The track is fitted into 80% of each side, which leaves a margin around it.
		int satrWidth = width * 8 / 10;
		int satrHeight = height * 8 / 10;
		
		
		//缩放比例
		double lntPixel = latLngBounds.getLatitudeSpan() / satrHeight;
        double lgtPixel = latLngBounds.getLongitudeSpan() / satrWidth;
        // Keeping the larger degrees-per-pixel ratio makes both spans fit: a latitude span of
        // 0.008 over 400 px is 0.00002 and a longitude span of 0.006 over 240 px is 0.000025, so
        // pixelSpan becomes 0.000025.
        pixelSpan =( lntPixel > lgtPixel) ? lntPixel : lgtPixel;
		
		Path path = new Path();
		Point point = new Point();
		computePoint(status.points.get(0).getLatLng(), point);
		if (isSectionColor) {
			analyzeMorePath(status.points, point, status, path);
		} else {
			analyzeOnePath(status.points, point, path);
		}
		if (status.cancelled) {
			return;
		}
		
		// In section mode analyzeMorePath has already stored its paths on status, so only the
		// single path is published here.
		status.state = 2;
			if (!isSectionColor) {
				status.path = path;
			}
	}


	/**
	 * 强制关闭View的硬件加速功能
	 */
	public static void disableHardwareRendering(View objectView) {
		objectView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * 计算坐标点
	 * @param point 用于接收坐标的Point对象
	 */
	public void computePoint(VLatLng vLatLng, Point point) {
           
		// A null argument leaves point unchanged. Offsets from centerLg are divided by pixelSpan
		// and added to the view centre, and latitude is subtracted because screen y grows
		// downward. With pixelSpan 0.000025, a fix 0.001° east of centre lands 40 px to the right,
		// and the casts truncate toward zero.
		if (vLatLng == null || point == null) {
			return;
		}
		//横坐标
		point.x = (int) (centerPoint.x + (vLatLng.longitude - centerLg.longitude)/pixelSpan);
		//纵坐标
		point.y = (int) (centerPoint.y - (vLatLng.latitude - centerLg.latitude)/pixelSpan);
	}

	/**
	 * 获取一条轨迹路径的绘制path
	 * @param remInfos 轨迹点集合
	 * @param point 轨迹点坐标
	 * @param path 绘制路径
	 */
	private void analyzeOnePath(List<GpsRmcInfo> remInfos, Point point, Path path) {
		int lastX = point.x, lastY = point.y;
		path.moveTo(lastX, lastY);
		for (int i = 1,len=remInfos.size(); i < len; i++) {
			VLatLng latLng=remInfos.get(i).getLatLng();
			computePoint(latLng, point);
			// A fix that maps to the same pixel as the last vertex adds no segment.
			if (lastX != point.x || lastY != point.y)
				path.lineTo(lastX = point.x, lastY = point.y);
		}
	}

	/**
	 * 获取多条彩色轨迹路径的绘制path
	 * @param remInfos 轨迹点集合
	 * @param point 轨迹点坐标
	 * @param status 轨迹路径集合
	 * @param path 绘制路径
	 */
	private void analyzeMorePath(List<GpsRmcInfo> remInfos, Point point,
			TrackStatus status, Path path) {
		
		int lastX = point.x, lastY = point.y;
		int len=remInfos.size();
		Map<Path, Paint> pathPaints = new HashMap<Path, Paint>();
		// Holds the band index of the previous drawn point, or -1 before any point is drawn.
		int preColorIndx = -1;
		for (int i = 1; i < len; i++) {
			float speed=remInfos.get(i).speed();
			String[] speeds=customStyle.getCommSplite(customStyle.speedSegment);
			VLatLng latLng=remInfos.get(i).getLatLng();
			computePoint(latLng, point);
			// Thresholds are scanned from last to first, and the first one the speed reaches sets
			// the band: with 0, 40, 80 a speed of 55 fails 80 and picks index 1. A speed below
			// every threshold adds nothing and leaves lastX and lastY unchanged, so the next
			// segment starts from the last drawn point.
			for (int j = speeds.length-1; j >= 0; j--) {
				if(speed>=Float.valueOf(speeds[j])){
					if (preColorIndx != j) {
						// 不同颜色重新划线
						if(preColorIndx!=-1){
							path = new Path();
						}
						path.moveTo(lastX, lastY);
						// Paints are looked up with the same threshold strings that setCustomStyle
						// used as keys.
						Paint paint=paintMap.get(speeds[j]);
						pathPaints.put(path, paint);
					}
					preColorIndx = j;
					if (lastX != point.x || lastY != point.y) {

						path.lineTo(lastX = point.x, lastY = point.y);
					}
					break;
				}
			}
		}
		status.pathPaints = pathPaints;
	}


	@Override
	public void invalidate() {
		// Posts the real invalidate to the application's UI handler, so the redraw request runs on
		// that handler's thread rather than the caller's.
		VApplication.getApplication().globalUiHanlder.post(new Runnable() {
			@Override
			public void run() {
				DDVTrackView.super.invalidate();
			}
		});
	}

	/**
	 * 设置轨迹样式
	 */
	public void setCustomStyle(WTrackInfo customStyle){
		this.customStyle=customStyle;
		// These fields are static, so resetting them also affects other instances and any
		// DDVTrackMark using computePoint.
		centerPoint = new Point(0, 0);
		centerLg = new VLatLng();
		startCirclePaint = new Paint();
		startCirclePaint.setMaskFilter(maskFilter);
		startCirclePaint.setStyle(Paint.Style.FILL);
		// A non-empty speedSegment turns on section mode, and threshold i takes colour i from
		// lineColor, so lineColor needs at least as many colours as there are thresholds.
		if(!StringUtils.isEmpty(customStyle.speedSegment)){
			isSectionColor=true;
			Paint paint;
			String[] speeds=customStyle.getCommSplite(customStyle.speedSegment);
			for (int i = 0,len=speeds.length; i < len; i++) {
				paint = new Paint();
				int[] colorIds=customStyle.getSpliteColor(customStyle.lineColor);
				paint.setColor(colorIds[i]); // 动态获取颜色
				paint.setStrokeWidth(customStyle.lineWidth*customStyle.screenScaleX);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paintMap.put(speeds[i], paint);
			}
		}else{
			isSectionColor=false;
			linePaint = new Paint();
			linePaint.setColor(customStyle.getSpliteColor(customStyle.lineColor)[0]);
			linePaint.setStrokeWidth(customStyle.lineWidth*customStyle.screenScaleX);
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
		}
		isInitData=true;
	}
}
