/*
 * Base class for the map adapters. It holds the state they share: context, location mode, cached
 * zoom bound and listeners. Every map operation is left abstract for a subclass to implement. The
 * constructor stores the context and then calls initMap, so each subclass sets up its map during
 * construction. Mode changes go through setLocationMode, which records the mode and then tells the
 * mode listener. getZoomBound works out its bound once from getMapStatus and then caches it.
 */
package com.bririrex.app.sdk.bz.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.bririrex.app.sdk.bz.map.MapConsts.VMapType;
import com.bririrex.app.sdk.bz.map.MapConsts.VlocationMode;
import com.bririrex.app.sdk.bz.map.modle.OptionCircle;
import com.bririrex.app.sdk.bz.map.modle.OptionGround;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OptionMarker;
import com.bririrex.app.sdk.bz.map.modle.OptionPolygon;
import com.bririrex.app.sdk.bz.map.modle.OptionText;
import com.bririrex.app.sdk.bz.map.modle.OverlayCircle;
import com.bririrex.app.sdk.bz.map.modle.OverlayGround;
import com.bririrex.app.sdk.bz.map.modle.OverlayLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayMarker;
import com.bririrex.app.sdk.bz.map.modle.OverlayPolygon;
import com.bririrex.app.sdk.bz.map.modle.OverlayText;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.modle.VMapZoomBound;

/**
 * 地图适配器基类。
 */
public abstract class AbsMapAdapter implements IMapAdapter {
	/**
	 * Public and false by default; nothing in this class changes it.
	 */
	public boolean inited = false;
	/**
	 * True unless a subclass clears it; isSupportMap returns it as is.
	 */
	protected boolean supportMap = true;
	protected VlocationModeChangeLisenter locationModeListener;
	protected VMapStatusChangeListener mapStatusListener;
	protected OnVMapLoadedCallback mapLoadedCallback;
	/**
	 * Each adapter starts in NORMAL until setLocationMode is called.
	 */
	protected VlocationMode locationMode = VlocationMode.NORMAL;
	/**
	 * Null until getZoomBound first fills it; within this class only getZoomBound assigns it, so
	 * the first result is kept.
	 */
	protected VMapZoomBound zoomBound;
	public VMapType myType =null;
	
	protected Context context;

	/**
	 * The context is stored before initMap runs, so initMap can already read it. initMap runs
	 * inside this constructor, before a subclass's own field initialisers and constructor body, so
	 * its work must not rely on fields those would set.
	 */
	public AbsMapAdapter(Context ctx, View mapView, Bundle savedInstanceState, boolean isTiled) {
		context = ctx;
		initMap(ctx, mapView, savedInstanceState, isTiled);
	}

	/**
	 * 执行地图初始化操作。
	 */
	protected abstract void initMap(Context ctx, View mapView, Bundle savedInstanceState, boolean isTiled);

	/**
	 * Hands the mode to the registered listener, or does nothing when none is set.
	 */
	protected void notifyLocationModeChange(VlocationMode mode) {
		if (locationModeListener == null) {
			return;
		}
		locationModeListener.onLocationModeChange(mode);
	}

	/**
	 * 获取当前地图位置模式。
	 */
	public VlocationMode getLocationMode() {
		return locationMode;
	}

	/**
	 * 获取当前地图缩放边界。
	 */
	public VMapZoomBound getZoomBound() {
		// On the first call the bound comes from the current zoom. A null status counts as zoom 0,
		// and the cast truncates, so 15.7 is looked up as 15. Later calls return the cached bound
		// even if the zoom has changed since.
		if (zoomBound == null) {
			VMapStatus mapStatus = getMapStatus();
			float factor = mapStatus == null ? 0 : mapStatus.getZoom();
			zoomBound = VMapZoomBound.getBoundByZoom((int) factor);
		}
		return zoomBound;
	}

	public boolean isSupportMap(){
		return supportMap;
	}

	/**
	 * The mode is stored before notifying, so a listener that calls getLocationMode sees the new
	 * value; it notifies even when the mode is unchanged.
	 */
	public void setLocationMode(VlocationMode mode) {
		locationMode = mode;
		notifyLocationModeChange(mode);
	}

	public void setOnMapStatusChangeListener(VMapStatusChangeListener listener){
		// A null listener is ignored, so the current listener stays and cannot be cleared here.
		if (listener != null) {
			this.mapStatusListener = listener;
		}
	};

	/**
	 * Unlike the status listener, null is stored here, which removes the callback.
	 */
	public void setOnVMapLoadedCallback(OnVMapLoadedCallback callback){
		this.mapLoadedCallback=callback;
	};

	public abstract OverlayCircle addOption(OptionCircle option);

	public abstract OverlayGround addOption(OptionGround option);

	public abstract OverlayLine addOption(OptionLine option);

	public abstract OverlayMarker addOption(OptionMarker option);

	public abstract OverlayPolygon addOption(OptionPolygon option);

	public abstract OverlayText addOption(OptionText option);

	public abstract Object addOverlay(Object overlay);

	public abstract void clearOverlay();

	public abstract VLatLng convertGPSToMapLocation(VLatLng latLng);

	public abstract VLatLng fromScreenLocation(Point point);

	public abstract double getDistance(VLatLng start, VLatLng end);

	public abstract VMapStatus getMapStatus();

	public abstract void hideInfoWindow();

	public abstract void initData(OnVMapInitedCallback callback);

	public abstract boolean isNeedZoomIn();

	public abstract boolean isNeedZoomOut();

	public abstract void moveCameraToLocation(VLatLng latLng, float zoom, int duration);

	public abstract void moveCameraToLocation(VMapStatus status, int duration);

	public abstract void onLowMemory();

	public abstract void onSaveInstanceState(Bundle outState);

	public abstract void removeOverlay(Object overlay);

	public abstract void setAllGesturesEnabled(boolean enabled);

	public abstract void setCompassEnabled(boolean enabled);

	public abstract void setMyLocationButtonEnabled(boolean enabled);

	public abstract void setMyLocationConfigeration(VlocationMode mode, boolean enableDirection, Object icon);

	public abstract void setMyLocationData(float accuracy, VLatLng latLng, float direction);

	public abstract void setMyLocationEnabled(boolean enabled);

	public abstract void setOnMapClickListener(VMapClickListener listener);

	public abstract void setOnMapDoubleClickListener(VMapDoubleClickListener listener);

	public abstract void setOnMapLongClickListener(VMapLongClickListener listener);

	public abstract void setOnMarkerClickListener(VMarkerClickListener listener);

	public abstract void setOnMarkerDragListener(VMarkerDragListener listener);

	public abstract void setOverlookingGesturesEnabled(boolean enabled);

	public abstract void setRotateGesturesEnabled(boolean enabled);

	public abstract void setScrollGesturesEnabled(boolean enabled);

	public abstract void setZoomGesturesEnabled(boolean enabled);

	public abstract void showInfoWindow(View view, VLatLng latLng, int yOffset);

	public abstract void showScaleControl(boolean show);

	public abstract void showZoomControls(boolean show);

	public abstract void snapshot(VSnapshotReadyCallback callback);

	public abstract Point toScreenLocation(VLatLng latLng);

	public abstract void zoomIn(int duration);

	public abstract void zoomOut(int duration);
}
