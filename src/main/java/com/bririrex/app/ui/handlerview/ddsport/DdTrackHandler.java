/*
 * Shows a track as a track view with a marker view drawn over it, both inflated from one layout.
 * While the views are set up, the marker is given a reference to the track view. setCustomStyle
 * scales the frame rectangle from WTrackInfo and gives both views the same bounds and style. The
 * update methods then pass track lists to the track view and position fixes to the marker.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.ddsport.model.WTrackInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.ui.handlerview.AbsHandlerView;
import com.bririrex.app.ui.widget.ddsport.DDVTrackMark;
import com.bririrex.app.ui.widget.ddsport.DDVTrackView;

import java.util.List;

public class DdTrackHandler extends AbsHandlerView {
	private Context mContext;
	private View rootView;
	private DDVTrackView  trackView;//轨迹多边形视图
	private DDVTrackMark  markerView;//轨迹标记视图
	
	
	public DdTrackHandler(Context context) {
		super(context);
		mContext = context;
		intiView();
	}
	
    /*
     * 初始化视图
     */
    private void intiView() {
    	LinearLayout.inflate(mContext, R.layout.ddsport_track_line_layout, this);
    	rootView = this.findViewById(R.id.root_view);
    	trackView = (DDVTrackView)this.findViewById(R.id.track_view);
    	markerView = (DDVTrackMark)this.findViewById(R.id.marker_view);
    	// This runs only after both views are found; the marker keeps a reference to this track
    	// view.
    	markerView.setTrackView(trackView);
    }
    
    @Override
    public void refreshUI() {
    	
    }
    
	public void setCustomStyle(WTrackInfo absBaseWater) {
		// 物理矩形框
		RelativeLayout.LayoutParams paramsTrack = (RelativeLayout.LayoutParams) trackView.getLayoutParams();
		RelativeLayout.LayoutParams paramsMarki = (RelativeLayout.LayoutParams) markerView.getLayoutParams();
		 
		// The same rule applies as for curves: the frame needs four integer fields, left, top,
		// width and height, or parsing throws.
		String[] str = absBaseWater.getCommSplite(absBaseWater.curveFrame);
		int left = Integer.valueOf(str[0]);// 参照屏幕左上角坐标。像素单位
		int top = Integer.valueOf(str[1]);// 参照屏幕左上角坐标。像素单位
		int width = Integer.valueOf(str[2]);// 像素单位
		int height = Integer.valueOf(str[3]);// 像素单位;

		// For example, top 200 with screenScaleY 0.75 gives 150 pixels from the top edge.
		float l = left * absBaseWater.screenScaleX;// 参照屏幕左上角坐标。像素单位
		float t = top * absBaseWater.screenScaleY;// 参照屏幕左上角坐标。像素单位
		float w = width * absBaseWater.screenScaleX;// 像素单位
		float h = height * absBaseWater.screenScaleY;// 像素单位;

		paramsTrack.leftMargin = (int) l;
		paramsTrack.topMargin = (int) t;
		paramsTrack.width = (int) w;
		paramsTrack.height = (int) h;
		
		// The marker uses the track's rectangle, so its drawing lines up with the track beneath
		// it.
		paramsMarki.leftMargin = (int) l;
		paramsMarki.topMargin = (int) t;
		paramsMarki.width = (int) w;
		paramsMarki.height = (int) h;
		
		trackView.setLayoutParams(paramsTrack);
		trackView.setCustomStyle(absBaseWater);
		markerView.setLayoutParams(paramsMarki);
		markerView.setCustomStyle(absBaseWater);
	}
	
	
	public void updateLocation(GpsRmcInfo gpsRmcInfo){
		markerView.updateLocation(gpsRmcInfo);
	}
	
	/**
	 * isUpdateReal is passed on unchanged; DDVTrackView alone decides what it does with the list.
	 */
	public void updateTrack(List<GpsRmcInfo> trackList,boolean isUpdateReal){
		trackView.updateTrack(trackList, isUpdateReal);
	}
	
	/**
	 * This overload places the marker from a map coordinate instead of a GPS RMC record.
	 */
	public void updateLocation(VLatLng pathLatln){
		markerView.updateLocation(pathLatln);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}
	
	@Override
	public void onDestroy() {

	}

	@Override
	public void onLowMemory() {

	}
}
