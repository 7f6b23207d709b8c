/*
 * Draws one location marker bitmap over a VTrackView, placed and rotated with a Matrix. Each
 * updateLocation call first waits until the track view has projected its track, parking a retry
 * callback if it has not. It then projects the coordinate, rebuilds the matrix and posts a redraw.
 * setTrackView must be called first, and onLayout supplies the bitmap offsets.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.common.VCallBack;

public class VMarkerView extends View {

	private Context mContext;
	private VTrackView trackView;
	private BitmapDrawable drawable;
	private Bitmap bitmap;
	private Matrix matrix;
	private Paint paint;
	private int width,height;
	/**
	 * Half the marker bitmap's size, set in onLayout and zero before it; they are the rotation
	 * pivot and the shift that centres the bitmap on the target point.
	 */
	private int xOffset = 0,yOffset = 0;
	private Point point = new Point();
	
	public VMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		paint = new Paint();
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		drawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.widget_location_marker);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap != null){
			canvas.drawBitmap(bitmap, matrix, paint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(width != getWidth() || height != getHeight()){
			width = getWidth();
			height = getHeight();
			xOffset = drawable.getBitmap().getWidth()/2;
			yOffset = drawable.getBitmap().getHeight()/2;
		}
	}
	
	public void setTrackView(VTrackView trackView) {
		this.trackView = trackView;
	}
	
	public void updateLocation(final GpsRmcInfo info){
		if(!trackView.isLineOk()){
			// The track view keeps one callback slot, so a newer pending update replaces an older
			// one and only the latest location is retried.
			trackView.addCallback(new VCallBack() {
				@Override
				public Object callBack(Object obj) {
					if((Boolean)obj){
						updateLocation(info);
					}
					return null;
				}
			});
			return;
		}
		if(info == null) {
			bitmap = null;
		}else if(info.isValid){
			if(bitmap == null)bitmap = drawable.getBitmap();
			matrix.reset();
			// Rotates by the heading around the bitmap centre, then translates; e.g. a 40x60
			// bitmap gives offsets 20 and 30, and a projected point of (100,200) puts the bitmap's
			// top-left at (80,170).
			matrix.postRotate(info.floorDirec, xOffset, yOffset);
			trackView.computePoint(info.getLatLng(), point);
			matrix.postTranslate(point.x-xOffset, point.y-yOffset);
		}
		// Posted to the application's UI handler because the retry callback runs on the track
		// view's loader thread.
		VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
            	invalidate();
            }
        });
	}
	
	public void updateLocation(final VLatLng latLng){
		if(!trackView.isLineOk()){
			trackView.addCallback(new VCallBack() {
				@Override
				public Object callBack(Object obj) {
					if((Boolean)obj){
						updateLocation(latLng);
					}
					return null;
				}
			});
			return;
		}
		if(latLng == null) {
			bitmap = null;
		}else{
			if(bitmap == null)bitmap = drawable.getBitmap();
			matrix.reset();
			matrix.postRotate(0, xOffset, yOffset);
			trackView.computePoint(latLng, point);
			// Shift so that the bitmap center lands on the projected point.
			matrix.postTranslate(point.x-xOffset, point.y-yOffset);
		}
		VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
            	invalidate();
            }
        });
	}

}
