/*
 * Adapts a Google Maps MapView to the app's AbsMapAdapter interface, converting the app's VLatLng,
 * Option* and VMapStatus types into Google types through their getGoogle()/getGGStatus()
 * accessors. initMap checks Play Services and prepares the MapView, then initData waits for the
 * asynchronous GoogleMap; only after onMapReady sets ggMap, uiSettings and inited and registers
 * the camera and load listeners do the map-dependent methods act, and before that they return null
 * or false or do nothing. Camera changes clamp zoom to an upper limit, cache a zoomBound
 * describing the visible area and forward status to mapStatusListener. snapshot coordinates a
 * waiting VRunnable with runnables posted to the global handler.
 */
package com.bririrex.app.sdk.bz.map.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.MapConsts;
import com.bririrex.app.sdk.bz.map.exeption.MapUnInitiallizedException;
import com.bririrex.app.sdk.bz.map.listener.MyLocationSource;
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
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.modle.VMapZoomBound;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

/**
 * 
 * Google地图适配
 */
public class GoogleMapAdapter extends AbsMapAdapter {
	private static String TAG = "GoogleMapAdapter";
	/**
	 * Kept so that a repeated initMap dismisses the previous Play Services error dialog before
	 * possibly showing a new one.
	 */
	private Dialog googleServicesDialog;
	
	/**
	 * Assigned only when initMap passes the Play Services check; while null, the lifecycle
	 * forwarders skip the view.
	 */
	private MapView mapView;
	/**
	 * Null until onMapReady delivers a map; map-dependent methods test it first and quietly do
	 * nothing or return null or false.
	 */
	private GoogleMap ggMap;
	/**
	 * Taken from ggMap in onMapReady; every UI control setter below is a no-op while this is null.
	 */
	private UiSettings uiSettings;
	
	/**
	 * Created in setMyLocationEnabled when location display is switched on; setMyLocationData
	 * pushes positions into it, and onDestroy drops the reference.
	 */
	private MyLocationSource mLocationSource;
	
	/**
	 * Read by updateMyLocation: FOLLOWING and COMPASS recenter the camera on each update, and any
	 * other mode leaves it in place.
	 */
	private MapConsts.VlocationMode mLocationMode = MapConsts.VlocationMode.NORMAL;
	/**
	 * Last position from setMyLocationData; if none has arrived, updateMyLocation fills it with
	 * the camera target.
	 */
	private VLatLng mLocationLatlng;
	
	public GoogleMapAdapter(Context context, View mapView, Bundle savedInstanceState, boolean showDialog) {
		super(context, mapView, savedInstanceState, showDialog);
	}

	@Override
	protected void initMap(Context context, View mapView, Bundle savedInstanceState, boolean showDialog) {
		// A null view also fails the instanceof test; returning here leaves mapView null, so
		// initData must not be called after this path because it dereferences mapView.
		if (mapView == null || !(mapView instanceof MapView)) {
			VLog.i(TAG, "initgoogleMap invalid error");
			return;
		}
		// Any dialog from an earlier failed attempt is closed first, so at most one is held.
		if (googleServicesDialog != null) {
			googleServicesDialog.dismiss();
			googleServicesDialog = null;
		}
		// supportMap only becomes true in onMapReady, so it stays false through every early return
		// in this method.
		supportMap = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			supportMap = false;
			if (showDialog) {
				// The context is cast to Activity, so showDialog=true requires an Activity
				// context; 10 is passed as the dialog's request code.
				googleServicesDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, 10);
				googleServicesDialog.show();
			}
			return;
		}
		// myType is set only on the success path.
		myType = MapConsts.VMapType.Google;
		this.mapView = (MapView) mapView;
		// The MapView must receive onCreate with the saved state before getMapAsync is used in
		// initData.
		this.mapView.onCreate(savedInstanceState);
		
		// Prepares the Maps factories such as CameraUpdateFactory before any camera update is
		// built.
		MapsInitializer.initialize(context);
	}
	
	@Override
	public void initData(final IMapAdapter.OnVMapInitedCallback initedCallback) {
		// The ready callback arrives later; inside it the order is ggMap, supportMap, uiSettings,
		// inited, listeners, and finally the caller's callback.
		mapView.getMapAsync(new OnMapReadyCallback() {
			
			@Override
			public void onMapReady(GoogleMap map) {
				VLog.v(TAG, "onMapReady:"+map);
				ggMap = map;
				// A null map marks the map unsupported and leaves inited false, so checkinitState
				// keeps throwing.
				if (ggMap == null) {
					VLog.i(TAG, "get googleMap is null by mapView");
					supportMap = false;
					return ;
				}
				supportMap = true;
				uiSettings = ggMap.getUiSettings();

				// inited must be true before initListener, whose checkinitState call would
				// otherwise make it return without registering any listener.
				inited = true;
				initListener();
				if (initedCallback != null) {
					initedCallback.onMapInited();
				}
			}
		});
	}

	@Override
	public void checkinitState() throws MapUnInitiallizedException {
		// Both the flag and the map are required, so a map delivered as null still counts as
		// uninitialized.
		if (!inited || ggMap == null) {
			VLog.i(TAG, "GoogleMap is not been inited!");
			throw new MapUnInitiallizedException("GoogleMap is not been inited!");
		}
	}

	private void initListener() {
		try {
			checkinitState();
		} catch (MapUnInitiallizedException e) {
			return;
		}
		ggMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition position) {
				VLog.v(TAG, "MapStatus zoom="+ position.zoom);
				// 缩放级别超出上限时恢复
				if(position.zoom>MapConsts.GOOGLE_MAPZOOM[1]){
					// A zoom above GOOGLE_MAPZOOM[1] is animated back to that limit, while the
					// rest of this callback still runs with the out-of-range position.
					resetStatus(position,(MapConsts.GOOGLE_MAPZOOM[1]));
				}
				
				// The visible-area bound is rebuilt only on the first change or when zoom differs
				// by exact float comparison, so pure panning reuses the cached bound.
				if(zoomBound==null || zoomBound.zoom!=position.zoom) {
					int mapWidth = mapView.getWidth();
					int mapHeight = mapView.getHeight();
					// Before layout the view reports 0×0, so nothing is computed and zoomBound
					// keeps its previous value, possibly null.
					if(mapWidth>0 && mapHeight>0) {
						VLatLng leftTop = fromScreenLocation(new Point(0, 0));
						VLatLng rightTop = fromScreenLocation(new Point(mapWidth, 0));
						VLatLng leftBottom = fromScreenLocation(new Point(0, mapHeight));
						if(leftTop!=null && rightTop!=null && leftBottom!=null) {
							// xMeters spans the top edge and yMeters the left edge, both measured
							// between projected corner points in screen pixels converted to
							// coordinates.
							double xMeters = PositionUtil.getDistance(leftTop, rightTop);
							double yMeters = PositionUtil.getDistance(leftTop, leftBottom);
							// xDegree is the latitude span down the left edge and yDegree the
							// longitude span across the top; for example a top-left latitude of
							// 40.0 and bottom-left of 39.9 gives xDegree 0.1.
							double xDegree = Math.abs(leftTop.latitude - leftBottom.latitude); 
							double yDegree = Math.abs(leftTop.longitude - rightTop.longitude); 
							zoomBound = new VMapZoomBound(position.zoom, mapWidth, mapHeight, xMeters, yMeters, xDegree, yDegree);
						}
					}
				}
				// Start, change and finish are all fired synchronously for every camera change,
				// each with its own VMapStatus built from the same position.
				if (mapStatusListener != null) {
					mapStatusListener.onMapStatusChangeStart(new VMapStatus(position));
					mapStatusListener.onMapStatusChange(new VMapStatus(position));
					mapStatusListener.onMapStatusChangeFinish(new VMapStatus(position));
				}
			}
		});
		
		ggMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				if (mapLoadedCallback != null) {
					mapLoadedCallback.onMapLoaded();
				}
			}
		});
	}

	@Override
	public void onResume() {
		// The lifecycle calls are forwarded whenever initMap has set up the MapView, even before
		// onMapReady has supplied a map.
		if (mapView != null) {
			mapView.onResume();
		}
		if (mLocationSource != null) {
			mLocationSource.onResume();
		}
	}

	@Override
	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		if (mLocationSource != null) {
			mLocationSource.onPause();
		}
	}

	@Override
	public void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		// The location source is only released here, not paused; a new one is created on the next
		// enable.
		if (mLocationSource != null) {
			mLocationSource = null;
		}
	}

	@Override
	public void onLowMemory() {
		// Forwarded only once a map exists, unlike onResume and onPause, which need just the view.
		if (mapView != null && ggMap != null) {
			mapView.onLowMemory();
		}
	}

	@Override
	public View getMapView() {
		return mapView;
	}

	@Override
	public Object getMap() {
		return ggMap;
	}
	
	@Override
	public Object getUiSettings() {
		return uiSettings;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mapView != null && ggMap != null) {
			// Any exception while saving is logged and swallowed, so state saving never propagates
			// a failure.
			try {
				mapView.onSaveInstanceState(outState);
			} catch (Exception e) {
				VLog.e(TAG, e);
			}
		}
	}

	@Override
	public VMapStatus getMapStatus() {
		if (ggMap == null) {
			return null;
		}
		return new VMapStatus(ggMap.getCameraPosition());
	}

	@Override
	public void moveCameraToLocation(VLatLng latLng, float zoom, int duration) {
		if (ggMap == null) {
			return;
		}
		
		CameraUpdate update = null;
		// With no target only the zoom changes and the camera centre stays.
		if (latLng == null) {//只移动缩放级别
			update = CameraUpdateFactory.zoomTo(zoom);
		} else {
			// A zoom below 2 means keep the current zoom: zoom 0 pans only via newLatLng, while
			// zoom 15 pans and zooms via newLatLngZoom.
			if(zoom<2) {
				update = CameraUpdateFactory.newLatLng(latLng.getGoogle());
			} else {
				update = CameraUpdateFactory.newLatLngZoom(latLng.getGoogle(), zoom);
			}
		}
		if (update != null) {
			// animateCamera needs a positive duration, so 0 or negative values become 1 ms, an
			// almost instant move.
			if (duration < 1) {
				duration =1;
			}
			ggMap.animateCamera(update, duration, null);
		}
	}
	
	@Override
	public void moveCameraToLocation(VMapStatus aim, int duration) {
		if (aim == null || ggMap == null) {
			return;
		}
		// The whole target camera position, including zoom, bearing and tilt, comes from the
		// wrapper's Google form.
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(aim.getGGStatus());
		if (update != null) {
			if (duration < 1) {
				duration =1;
			}
			ggMap.animateCamera(update, duration, null);
		}
	}

	@Override
	public VLatLng convertGPSToMapLocation(VLatLng location) {
		// Coordinates pass through unchanged, so GPS and map positions share one coordinate system
		// here.
		return location;
	}

	@Override
	public void setMyLocationData(float accuracy, VLatLng latlng, float bearing) {
		if (ggMap == null) {
			return;
		}
		if (latlng == null) {
			return;
		}
		// The position is stored even when no location source exists, so updateMyLocation can
		// still recenter on it.
		mLocationLatlng = latlng;
		// The provider string only labels the Location; latitude, longitude and accuracy are what
		// the source receives.
		Location location = new Location("setMyLocationData");
		location.setLatitude(latlng.latitude);
		location.setLongitude(latlng.longitude);
		location.setAccuracy(accuracy);
		if (mLocationSource != null) {
			mLocationSource.setLocation(location);
		}
		// May move the camera to the new position, depending on mLocationMode.
		updateMyLocation(false, null);
	}

	@Override
	public void setMyLocationConfigeration(MapConsts.VlocationMode mode, boolean showcurrent, Object future) {
		if (ggMap == null || mode == null) {
			return;
		}
		// The mode is stored first so that the following updateMyLocation already applies it.
		mLocationMode = mode;
		updateMyLocation(showcurrent, future);
	}
	
	private void updateMyLocation(boolean animate/*未用到*/, Object future/*未用到*/) {
		if (ggMap == null) {
			return;
		}
		// With no reported position the camera target is used, so the first update in a
		// recentering mode moves the camera to where it already is.
		if (mLocationLatlng == null) {
			mLocationLatlng = new VLatLng(ggMap.getCameraPosition().target);
		}
		VLog.i(TAG, "updateMyLocation mLocationLatlng = "+mLocationLatlng.toString() 
				+ ", mLocationLatlng.getGoogle() = "+ mLocationLatlng.getGoogle());
		
		// Both recentering modes move without animation and keep the current zoom; other modes
		// leave the camera untouched.
		if (mLocationMode == MapConsts.VlocationMode.FOLLOWING) {
			ggMap.moveCamera(CameraUpdateFactory.newLatLng(mLocationLatlng.getGoogle()));
		} else if (mLocationMode == MapConsts.VlocationMode.COMPASS) {
			ggMap.moveCamera(CameraUpdateFactory.newLatLng(mLocationLatlng.getGoogle()));
		}
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void setMyLocationEnabled(boolean enabled) {
		if (ggMap != null) {
			// A new source is installed only on an off-to-on transition, so enabling twice keeps
			// the existing source.
			if (!ggMap.isMyLocationEnabled() && enabled) {
				// 开启定位前先设置定位源
				mLocationSource = new MyLocationSource();
				ggMap.setLocationSource(mLocationSource);
			}
			// If neither fine nor coarse location is granted, the call returns without changing
			// the enabled state, though a source may already have been installed above.
			if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			ggMap.setMyLocationEnabled(enabled);
		}
	}

	@Override
	public OverlayCircle addOption(OptionCircle optionCircle) {
		if (optionCircle != null && ggMap != null) {
			// Each addOption wraps the native object Google returns and gives null when the option
			// or the map is missing.
			return new OverlayCircle(ggMap.addCircle(optionCircle.getGoogle()));
		}
		return null;
	}

	@Override
	public OverlayGround addOption(OptionGround optionGround) {
		if (optionGround != null && ggMap != null) {
			return new OverlayGround(ggMap.addGroundOverlay(optionGround.getGoogle()));
		}
		return null;
	}

	@Override
	public OverlayLine addOption(OptionLine optionLine) {
		if (optionLine != null && ggMap != null) {
			// The line wrapper keeps the option's point list alongside the native polyline.
			return new OverlayLine(ggMap.addPolyline(optionLine.getGoogle()), optionLine.getPoints());
		}
		return null;
	}

	@Override
	public OverlayMarker addOption(OptionMarker optionMarker) {
		if (optionMarker != null && ggMap != null) {
			return new OverlayMarker(ggMap.addMarker(optionMarker.getGoogle()));
		}
		return null;
	}

	@Override
	public OverlayPolygon addOption(OptionPolygon optionPolygon) {
		if (optionPolygon != null && ggMap != null) {
			return new OverlayPolygon(ggMap.addPolygon(optionPolygon.getGoogle()));
		}
		return null;
	}

	@Override
	public OverlayText addOption(OptionText optionText) {
		if (optionText != null && ggMap != null) {
			// Text options are added as a tile overlay, so OverlayText wraps a TileOverlay.
			return new OverlayText(ggMap.addTileOverlay(optionText.getGoogle()));
		}
		return null;
	}

	@Override
	public Object addOverlay(Object options) {
		if (options == null || ggMap == null) {
			return null;
		}
		// The first matching option type decides the native add call; the raw Google object is
		// returned, and unknown types are logged and yield null.
		if (options instanceof CircleOptions) {
			return ggMap.addCircle((CircleOptions) options);
		} else if (options instanceof MarkerOptions) {
			return ggMap.addMarker((MarkerOptions) options);
		} else if (options instanceof GroundOverlayOptions) {
			return ggMap.addGroundOverlay((GroundOverlayOptions) options);
		} else if (options instanceof PolygonOptions) {
			return ggMap.addPolygon((PolygonOptions) options);
		} else if (options instanceof PolylineOptions) {
			return ggMap.addPolyline((PolylineOptions) options);
		} else if (options instanceof TileOverlayOptions) {
			return ggMap.addTileOverlay((TileOverlayOptions) options);
		} else {
			VLog.i(TAG, "google map addOverlay fail");
		}
		return null;
	}

	@Override
	public void removeOverlay(Object obj) {
		if (obj == null || ggMap == null) {
			return;
		}
		// Types not listed are ignored without logging; nothing is removed while ggMap is null,
		// even though removal goes through the object itself.
		if (obj instanceof Circle) {
			((Circle) obj).remove();
		} else if (obj instanceof Marker) {
			((Marker) obj).remove();
		} else if (obj instanceof GroundOverlay) {
			((GroundOverlay) obj).remove();
		} else if (obj instanceof Polygon) {
			((Polygon) obj).remove();
		} else if (obj instanceof Polyline) {
			((Polyline) obj).remove();
		} else if (obj instanceof TileOverlay) {
			((TileOverlay) obj).remove();
		}
	}

	@Override
	public void clearOverlay() {
		if (ggMap != null) {
			ggMap.clear();
		}
	}

	@Override
	public VLatLng fromScreenLocation(Point point) {
		if (point == null || ggMap == null) {
			return null;
		}
		// The projection reflects the current camera; the camera listener uses this method to turn
		// view corners into coordinates.
		Projection projection = ggMap.getProjection();
		if (projection == null) {
			VLog.i(TAG, "fromScreenLocation fail : ggMap.getProjection == null");
			return null;
		}
		return new VLatLng(projection.fromScreenLocation(point));
	}

	@Override
	public Point toScreenLocation(VLatLng latlng) {
		if (latlng == null || ggMap == null) {
			return null;
		}
		Projection projection = ggMap.getProjection();
		if (projection == null) {
			VLog.i(TAG, "toScreenLocation fail : ggMap.getProjection == null");
			return null;
		}
		return projection.toScreenLocation(latlng.getGoogle());
	}

	@Override
	public double getDistance(VLatLng start, VLatLng end) {
		if (start == null || end == null) {
			return 0;
		}
		// distanceBetween writes the distance in meters into results[0], so a one-element array is
		// enough; a null endpoint returns 0, indistinguishable from identical points.
		float[] results = {0};
		LatLng p0, p1;
		p0 = start.getGoogle();
		p1 = end.getGoogle();
		// 计算两个坐标之间的标量距离
		Location.distanceBetween(p0.latitude, p0.longitude, 
				p1.latitude, p1.longitude, results);
		return results[0];	
	}

	@Override
	public void setOnMapClickListener(final IMapAdapter.VMapClickListener listener) {
		// When the map is unsupported or the listener is null, nothing is stored or queued, and
		// any earlier Google listener stays registered.
		if (listener != null && isSupportMap()) {
			ggMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				
				@Override
				public void onMapClick(LatLng ggLatLng) {
					listener.onMapClick(new VLatLng(ggLatLng));
				}
			});
		}
	}
	
	@Override
	public void setOnMapDoubleClickListener(final IMapAdapter.VMapDoubleClickListener listener) {
		// Google 暂无双击事件
	}

	@Override
	public void setOnMapLongClickListener(final IMapAdapter.VMapLongClickListener listener) {
		if (listener != null && isSupportMap()) {
			ggMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				
				@Override
				public void onMapLongClick(LatLng ggLatLng) {
					listener.onMapLongClick(new VLatLng(ggLatLng));
				}
			});
		}
		
	}

	@Override
	public void setOnMarkerClickListener(final IMapAdapter.VMarkerClickListener listener) {
		if (listener != null && isSupportMap()) {
			ggMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker mMarker) {
					// The wrapper's boolean is returned unchanged to Google, which decides whether
					// the default marker behaviour runs.
					return listener.onMarkerClick(new VMapMarker(mMarker));
				}
			});
		}
		
	}

	@Override
	public void setOnMarkerDragListener(final IMapAdapter.VMarkerDragListener listener) {
		if (listener != null && isSupportMap()) {
			ggMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
				
				@Override
				public void onMarkerDragStart(Marker ggMarker) {
					// Drag callbacks hand over the raw Google Marker, unlike the click listener,
					// which wraps it in VMapMarker.
					listener.onMarkerDragStart(ggMarker);
				}
				
				@Override
				public void onMarkerDragEnd(Marker ggMarker) {
					listener.onMarkerDragEnd(ggMarker);
				}

				@Override
				public void onMarkerDrag(Marker ggMarker) {
					listener.onMarkerDrag(ggMarker);
				}
			});
		}
		
	}
	
	@Override
	public void showInfoWindow(View view, VLatLng vlatlng, int offsetY) {
		// Google 无此接口
	}
	
	@Override
	public void hideInfoWindow() {
		// Google 无此接口
	}

	@Override
	public void snapshot(final IMapAdapter.VSnapshotReadyCallback callback) {
		if (this.ggMap == null || callback == null) {
			return;
		}
		// vrun blocks in sleep loops while waiting for a runnable it posts to globalHandler, so it
		// must not run on that handler's thread or it would wait forever.
		new VRunnable("google_snapshot") {
			// Set by the runnable posted to globalHandler and polled by vrun to know that
			// onSnapshotPre has finished.
			boolean preReady = false;
			long startTime;
			@Override
			public void vrun() {
				startTime = System.currentTimeMillis();
				// 等待MapView完成布局
				int index = 0;
				// Waits only while both dimensions are below 1, at most five one-second sleeps:
				// index 0 to 3 continue, and the check after the fifth sleep sees 4 > 3 and
				// breaks.
				while(mapView.getWidth() < 1 && mapView.getHeight() < 1) {
					TimeUtils.sleep(1000);
					if (index++ > 3) {
						break;
					}
				}
				VLog.v(TAG, "google_snapshot wait mapview layout time: "+(System.currentTimeMillis() - startTime));
				// onSnapshotPre runs on the global handler, and preReady is set only after it
				// returns.
				AppLib.getInstance().globalHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSnapshotPre();
						preReady = true;
					}
				});
				
				// Polls every 10 ms with no time limit until onSnapshotPre has completed.
				while(!preReady) {
					TimeUtils.sleep(10);
				}
				// The snapshot itself is then posted with an 1800 ms delay, so it starts at least
				// that long after onSnapshotPre ran.
				VLog.v(TAG, "google_snapshot wait onSnapshotPre() time: "+(System.currentTimeMillis() - startTime));
				// 延迟后再截图
				AppLib.getInstance().globalHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						VLog.v(TAG, "google_snapshot start snapshot() time: "+(System.currentTimeMillis() - startTime));
						// The bitmap arrives asynchronously and is passed straight to the caller's
						// callback.
						ggMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
							@Override
							public void onSnapshotReady(Bitmap snapshot) {
								VLog.v(TAG, "google_snapshot start onSnapshotReady() time: "+(System.currentTimeMillis() - startTime));
								callback.onSnapshotReady(snapshot);
							}
						});
					}
				}, 1800);
			}
		}.start();
	}

	@Override
	public void zoomIn(int duration) {
		if (ggMap != null) {
			// Clamped to at least 1 ms for the same positive-duration requirement as the camera
			// moves.
			if (duration < 1) {
				duration =1;
			}
			ggMap.animateCamera(CameraUpdateFactory.zoomIn(), duration, null);
		}
	}

	@Override
	public void zoomOut(int duration) {
		if (ggMap != null) {
			if (duration < 1) {
				duration =1;
			}
			ggMap.animateCamera(CameraUpdateFactory.zoomOut(), duration, null);
		}
	}

	@Override
	public boolean isNeedZoomIn() {
		if (ggMap == null) {
			return false;
		}
		// True while the current zoom is below the app's upper limit rather than the map's own
		// maximum.
		return MapConsts.GOOGLE_MAPZOOM[1]>ggMap.getCameraPosition().zoom;
	}

	@Override
	public boolean isNeedZoomOut() {
		if (ggMap == null) {
			return false;
		}
		// Uses the map's own minimum zoom, unlike isNeedZoomIn, which uses the app constant.
		return ggMap.getCameraPosition().zoom>ggMap.getMinZoomLevel();
	}

	@Override
	public void showZoomControls(boolean show) {
		// Like the setters below, this has no effect before onMapReady has supplied uiSettings.
		if (uiSettings != null) {
			uiSettings.setZoomControlsEnabled(show);
		}
	}

	@Override
	public void showScaleControl(boolean show) {
		// Google无此接口
	}

	@Override
	public void setCompassEnabled(boolean enabled) {
		if (uiSettings != null) {
			uiSettings.setCompassEnabled(enabled);
		}
	}

	@Override
	public void setOverlookingGesturesEnabled(boolean enabled) {
		if (uiSettings != null) {
			// The adapter's overlooking gestures correspond to Google's tilt gestures.
			uiSettings.setTiltGesturesEnabled(enabled);
		}
	}

	@Override
	public void setScrollGesturesEnabled(boolean enabled) {
		if (uiSettings != null) {
			uiSettings.setScrollGesturesEnabled(enabled);
		}
	}

	@Override
	public void setZoomGesturesEnabled(boolean enabled) {
		if (uiSettings != null) {
			uiSettings.setZoomGesturesEnabled(enabled);
		}
	}

	@Override
	public void setRotateGesturesEnabled(boolean enabled) {
		if (uiSettings != null) {
			uiSettings.setRotateGesturesEnabled(enabled);
		}
	}

	@Override
	public void setAllGesturesEnabled(boolean enabled) {
		if (uiSettings != null) {
			uiSettings.setAllGesturesEnabled(enabled);
		}
	}

	@Override
	public void setMyLocationButtonEnabled(boolean enabled) {
		if (uiSettings != null) {
			uiSettings.setMyLocationButtonEnabled(enabled);
		}
	}

	/**
	 * 恢复地图缩放级别
	 * @param target
	 * @param zoom
	 */
	public void resetStatus(CameraPosition target,float zoom){
		// Called from the camera listener when zoom exceeds the limit; a null position or missing
		// map does nothing.
		if(target==null || ggMap==null){
			return;
		}
		// The builder copies target, bearing and tilt from the given position, so only the zoom is
		// replaced.
		CameraPosition.Builder camPositionBuilder = new CameraPosition.Builder(target);
		camPositionBuilder.zoom(zoom);
		
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(camPositionBuilder.build());
		if(update!= null) {
			// A 1 ms animation is nearly immediate; the camera change it causes arrives at the
			// limit zoom, which is not above the limit, so the reset does not repeat.
			ggMap.animateCamera(update,1,null);
		}
	}
}
