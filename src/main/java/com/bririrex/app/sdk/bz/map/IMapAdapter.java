/*
 * Declares the platform-neutral contract that map adapters fulfil. It covers access to the native
 * map object, its view and UI settings, forwarding of the host's resume, pause and destroy calls,
 * and an init check. Its nested callback interfaces carry map events back to the caller in shared
 * types such as VLatLng, VMapStatus and VMapMarker, with a few values passed as plain Object.
 */
package com.bririrex.app.sdk.bz.map;

import android.graphics.Bitmap;
import android.view.View;

import com.bririrex.app.sdk.bz.map.exeption.MapUnInitiallizedException;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;

/**
 * 地图适配器接口，用于适配各个平台的地图操作，包括：google map，百度地图，高德地图。
 */
public interface IMapAdapter {

    /**
     * 获取当前地图实例。
     */
    Object getMap();

    /**
     * 获取当前地图可视化控件。
     */
    View getMapView();

    /**
     * 获取地图 UI 控制器。
     */
    Object getUiSettings();

    void onResume();

    void onDestroy();

    void onPause();

	/**地图模式变化监听*/
	interface VlocationModeChangeLisenter {
		void onLocationModeChange(MapConsts.VlocationMode mode);
	}

	interface OnVMapLoadedCallback {
		void onMapLoaded();
	}

	interface OnVMapInitedCallback {
		void onMapInited();
	}

	interface VSnapshotReadyCallback {
		void onSnapshotReady(Bitmap bitmap);
		void onSnapshotPre();
	}

	/**地图标记点击监听*/
	interface VMarkerClickListener {
		boolean onMarkerClick(VMapMarker marker);
	}

	/**地图状态变化监听*/
	interface VMapStatusChangeListener {
		/**
		 * The start callback gets the status before the change; the change and finish callbacks
		 * get the current one.
		 */
		void onMapStatusChangeStart(VMapStatus lastStatus);

		void onMapStatusChange(VMapStatus currentStatus);

		void onMapStatusChangeFinish(VMapStatus currentStatus);
	}

	/**地图点击监听*/
	interface VMapClickListener {
		public void onMapClick(VLatLng point);

		public boolean onMapPoiClick(Object poi);
	}

	interface VMapLongClickListener {

		public void onMapLongClick(VLatLng point);
	}

	interface VMapDoubleClickListener {
		public void onMapDoubleClick(VLatLng point);
	}

	interface VMarkerDragListener {
		/**
		 * Markers arrive as plain Object rather than VMapMarker, so handlers must cast to whatever
		 * type the adapter passes.
		 */
		public void onMarkerDrag(Object marker);

		public void onMarkerDragEnd(Object marker);

		public void onMarkerDragStart(Object marker);
	}

    void checkinitState() throws MapUnInitiallizedException;
}
