/*
 * Connects the Baidu map SDK to the app's map adapter interface, so callers work with VLatLng,
 * VMapStatus and Option/Overlay wrappers instead of Baidu types. initMap has to succeed first: it
 * takes the BaiduMap from the MapView, sets the zoom limits, caches the UiSettings, sets inited
 * and then registers the SDK listeners. Most other methods check bdMap, mapView or uiSettings for
 * null, convert their arguments with getBaidu() and pass the call on to the SDK. The status-change
 * listener caches a VMapZoomBound for the current zoom. snapshot hands work back and forth between
 * a VRunnable and the global handler.
 */
package com.bririrex.app.sdk.bz.map.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.GroundOverlay;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.MapConsts;
import com.bririrex.app.sdk.bz.map.exeption.MapUnInitiallizedException;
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
 * 百度地图适配
 */
public class BaiduMapAdapter extends AbsMapAdapter {
    private static String TAG = "BaiduMapAdapter";

    /** 地图默认缩放级别 */
    public static final float DFT_BDMAP_ZOOM = 14;

    /** 百度地图View */
    private MapView mapView;
    /** 百度地图 */
    private BaiduMap bdMap;
    /** 百度地图配置UI接口 */
    private UiSettings uiSettings;

    public BaiduMapAdapter(Context context, View mapView, Bundle savedInstanceState,
            boolean supportMap) {
        super(context, mapView, savedInstanceState, supportMap);
    }

    /**
     * Returns quietly unless initMap has already set inited and bdMap, because checkinitState
     * throws otherwise; initMap calls this as its last step.
     */
    private void initListener() {
        try {
            checkinitState();
        } catch (MapUnInitiallizedException e) {
            return;
        }
        // 地图初始化完成监听器
        bdMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Forwards to the base class's mapLoadedCallback only when one has been set.
                if (mapLoadedCallback != null) mapLoadedCallback.onMapLoaded();
            }
        });
        // 地图状态改变相关监听器
        bdMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            // The overload that also takes a reason is left empty; only the single-argument
            // overload below notifies mapStatusListener.
            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                if (mapStatusListener != null) mapStatusListener
                        .onMapStatusChangeStart(new VMapStatus(status));

            }

            @Override
            public void onMapStatusChange(MapStatus status) {
                VLog.v(TAG, "MapStatus zoom=" + status.zoom);
                // 缩放级别变化时重新计算可视范围
                if (zoomBound == null || zoomBound.zoom != status.zoom) {
                    int w = mapView.getWidth(), h = mapView.getHeight();
                    // Before layout the view reports 0 by 0, so nothing is cached; a later status
                    // change tries again.
                    if (w > 0 && h > 0) {
                        // Three screen corners are projected to map coordinates; the bottom-right
                        // corner is not needed because width and height are both measured from the
                        // top-left corner.
                        VLatLng top_left = fromScreenLocation(new Point(0, 0)),
                                top_right = fromScreenLocation(new Point(w, 0)),
                                bottom_left = fromScreenLocation(new Point(0, h));
                        // fromScreenLocation returns null when the projection is unavailable, and
                        // in that case no bound is stored.
                        if (top_left != null && top_right != null && bottom_left != null) {
                            double width = PositionUtil.getDistance(top_left, top_right);
                            double height = PositionUtil.getDistance(top_left, bottom_left);
                            // The spans are in degrees, for example top-left latitude 39.92 and
                            // bottom-left 39.88 give lat_dis 0.04; width and height are ground
                            // distances from PositionUtil.getDistance.
                            double lat_dis = Math.abs(top_left.latitude - bottom_left.latitude);
                            double lon_dis = Math.abs(top_left.longitude - top_right.longitude);
                            zoomBound = new VMapZoomBound(status.zoom, w, h, width, height, lat_dis,
                                    lon_dis);
                        }
                    }
                }
                // The listener is called after zoomBound has been updated for this status.
                if (mapStatusListener != null) mapStatusListener
                        .onMapStatusChange(new VMapStatus(status));
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (mapStatusListener != null) mapStatusListener
                        .onMapStatusChangeFinish(new VMapStatus(status));
            }
        });
    }

    @Override
    protected void initMap(Context context, View mapView, Bundle savedInstanceState,
            boolean isCnVersion) {
        // The instanceof test also rejects null; this early return leaves inited and supportMap
        // unchanged.
        if (mapView == null || !(mapView instanceof MapView)) {
            VLog.i(TAG, "initbuMap invalid error");
            return;
        }
        myType = MapConsts.VMapType.Baidu;
        this.mapView = (MapView) mapView;
        bdMap = this.mapView.getMap();
        // Setting supportMap to false makes the listener setters below reject every registration,
        // because they check isSupportMap().
        if (bdMap == null) {
            VLog.i(TAG, "get baiduMap is null by mapView");
            supportMap = false;
            return;
        }

        try {
            // Clears FLAG_DIM_BEHIND on the host Activity's window; a failure here is only logged,
            // so setup carries on.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        // setMaxAndMinZoomLevel takes the maximum first, so index 1 of BAIDU_MAPZOOM is used as
        // the maximum and index 0 as the minimum.
        bdMap.setMaxAndMinZoomLevel(MapConsts.BAIDU_MAPZOOM[1], MapConsts.BAIDU_MAPZOOM[0]);
        supportMap = true;
        uiSettings = bdMap.getUiSettings();
        // inited has to be set before initListener runs, otherwise its checkinitState call would
        // throw and no listeners would be registered.
        inited = true;
        // 注册监听
        initListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onLowMemory() {

    }

    /**
     * The host must pass its lifecycle calls on to these methods so the MapView receives them;
     * they do nothing if initMap rejected the view.
     */
    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void initData(IMapAdapter.OnVMapInitedCallback callback) {
        // No loading is done here, so the callback runs at once on the calling thread.
        if (callback != null) callback.onMapInited();
    }


    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        if (uiSettings != null) {
            uiSettings.setAllGesturesEnabled(enabled);
        }
    }

    @Override
    public void snapshot(final IMapAdapter.VSnapshotReadyCallback callback) {
        if (bdMap != null && callback != null) {
            // The body runs in vrun, started through VRunnable.start, while every SDK call and
            // callback is posted to AppLib's globalHandler.
            new VRunnable("baidu_snapshot") {
                long startTime;
                volatile boolean snapshotPreDone;
                
                @Override
                public void vrun() {
                    startTime = System.currentTimeMillis();
                    int count = 0;
                    // Waits in one-second steps while both width and height are below 1; a single
                    // positive dimension ends the wait. The break happens when count is 4, after
                    // five sleeps, so the wait lasts about five seconds at most.
                    while (mapView.getWidth() < 1 && mapView.getHeight() < 1) {
                        TimeUtils.sleep(1000);
                        if (count++ > 3) {
                            break;
                        }
                    }
                    VLog.v(TAG, "baidu_snapshot wait mapview " + "layout time: "
                            + (System.currentTimeMillis() - startTime));
                    
                    // The flag is reset before posting, and it is volatile so this thread sees the
                    // write made by the handler's thread.
                    snapshotPreDone = false;
                    // onSnapshotPre runs on the handler's thread, so the caller can change the
                    // view there before the picture is taken.
                    AppLib.getInstance().globalHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSnapshotPre();
                            snapshotPreDone = true;
                        }
                    });
                    
                    // Polls every 10 ms until the posted onSnapshotPre has returned and set the
                    // flag.
                    while(!snapshotPreDone) {
                        TimeUtils.sleep(10);
                    }
                    VLog.v(TAG, "baidu_snapshot wait onSnapshotPre() "
                            + "time: " + (System.currentTimeMillis() - startTime));
                    
                    // The SDK snapshot is requested 1800 ms after onSnapshotPre has finished. If
                    // bdMap.snapshot throws, the exception is logged and onSnapshotReady is not
                    // called.
                    AppLib.getInstance().globalHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VLog.v(TAG, "baidu_snapshot start snapshot() time: "
                                        + (System.currentTimeMillis() - startTime));
                                bdMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                                    @Override
                                    public void onSnapshotReady(Bitmap snapshot) {
                                        VLog.v(TAG, "baidu_snapshot " + "start onSnapshotReady() time: "
                                                + (System.currentTimeMillis() - startTime));
                                        // The bitmap is passed to the caller as it is.
                                        callback.onSnapshotReady(snapshot);
                                    }
                                });
                            } catch (Exception e) {
                                VLog.e(TAG, e);
                            }
                        }
                    }, 1800);
                }
            }.start();
        }
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        if (bdMap != null) {
            bdMap.setMyLocationEnabled(enabled);
        }
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        // do nothing...
    }

    @Override
    public void setMyLocationConfigeration(MapConsts.VlocationMode vlocationMode, boolean enableDirection,
            Object markerIcon) {
        // Any mode other than FOLLOWING or COMPASS, including null, falls back to NORMAL.
        if (bdMap == null) return;

        MyLocationConfiguration.LocationMode mode = MyLocationConfiguration.LocationMode.NORMAL;
        if (vlocationMode == MapConsts.VlocationMode.FOLLOWING) {
            mode = MyLocationConfiguration.LocationMode.FOLLOWING;
        } else if (vlocationMode == MapConsts.VlocationMode.COMPASS) {
            mode = MyLocationConfiguration.LocationMode.COMPASS;
        }

        // A non-null markerIcon must be a Baidu BitmapDescriptor, because the cast in the else
        // branch fails for any other type; null keeps the SDK's default icon.
        if (markerIcon == null) {
            bdMap.setMyLocationConfigeration(
                    new MyLocationConfiguration(mode, enableDirection, null));
        } else {
            bdMap.setMyLocationConfigeration(new MyLocationConfiguration(mode, enableDirection,
                    (BitmapDescriptor) markerIcon));
        }
    }

    @Override
    public boolean isNeedZoomOut() {
        if (bdMap == null) return false;

        // True while the current zoom is above the minimum zoom level.
        return bdMap.getMapStatus().zoom > bdMap.getMinZoomLevel();
    }

    @Override
    public boolean isNeedZoomIn() {
        if (bdMap == null) return false;

        // One level is kept free at the top, so for a maximum of 21 and a current zoom of 20.5 the
        // check is 20 > 20.5 and the result is false.
        return bdMap.getMaxZoomLevel() - 1 > bdMap.getMapStatus().zoom;
    }

    @Override
    public void zoomOut(int anim_duration_ms) {
        if (bdMap != null) {
            // A duration below 1 ms, such as 0 or a negative value, is raised to 1, so the change
            // is almost instant.
            if (anim_duration_ms < 1) anim_duration_ms = 1;
            bdMap.animateMapStatus(MapStatusUpdateFactory.zoomOut(), anim_duration_ms);
        }
    }

    @Override
    public void zoomIn(int anim_duration_ms) {
        if (bdMap != null) {
            if (anim_duration_ms < 1) anim_duration_ms = 1;
            bdMap.animateMapStatus(MapStatusUpdateFactory.zoomIn(), anim_duration_ms);
        }
    }

    @Override
    public void removeOverlay(Object overlay) {
        if (overlay == null) return;
        // Objects that are not Baidu overlays are ignored without any message.
        if (overlay instanceof Overlay) {
            ((Overlay) overlay).remove();
        }
    }

    @Override
    public void setMyLocationData(float radiusInMeters, VLatLng latlng, float bearing) {
        if (bdMap != null) {
            // A null position is ignored and the previous location data stays.
            if (latlng != null) {
                LatLng locLatLng = latlng.getBaidu();
                // The position is converted with getBaidu before it is split into latitude and
                // longitude.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(radiusInMeters)// GPS radius
                        .direction(bearing)// 方向为目前方位
                        .latitude(locLatLng.latitude).longitude(locLatLng.longitude).build();
                bdMap.setMyLocationData(locData);
            }
        }
    }

    @Override
    public Object getMap() {
        return bdMap;
    }

    @Override
    public View getMapView() {
        return mapView;
    }

    @Override
    public void setOnMapClickListener(final IMapAdapter.VMapClickListener listener) {
        // A null listener returns early and does not remove a listener set earlier. The same
        // applies to the other listener setters below.
        if (listener == null || !isSupportMap()) return;

        bdMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                listener.onMapClick(new VLatLng(latLng));
            }

            @Override
            public void onMapPoiClick(MapPoi poi) {
                // The Baidu MapPoi is passed on as it is, not wrapped.
                listener.onMapPoiClick(poi);
            }
        });
    }

    @Override
    public void setOnMapLongClickListener(final IMapAdapter.VMapLongClickListener listener) {
        if (listener == null || !isSupportMap()) return;

        bdMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                listener.onMapLongClick(new VLatLng(latLng));
            }
        });
    }

    @Override
    public void setOnMapDoubleClickListener(final IMapAdapter.VMapDoubleClickListener listener) {
        if (listener == null || !isSupportMap()) return;

        bdMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
            @Override
            public void onMapDoubleClick(LatLng latLng) {
                listener.onMapDoubleClick(new VLatLng(latLng));
            }
        });
    }

    @Override
    public void setOnMarkerClickListener(final IMapAdapter.VMarkerClickListener listener) {
        if (listener == null || !isSupportMap()) return;

        bdMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker is wrapped in a VMapMarker, and the listener's boolean is returned to
                // the SDK.
                return listener.onMarkerClick(new VMapMarker(marker));
            }
        });
    }

    @Override
    public void setOnMarkerDragListener(final IMapAdapter.VMarkerDragListener listener) {
        if (listener == null || !isSupportMap()) return;

        bdMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {
                // Unlike the click listener, the drag callbacks receive the raw Baidu Marker.
                listener.onMarkerDragStart(marker);
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                listener.onMarkerDragEnd(marker);
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                listener.onMarkerDrag(marker);
            }
        });
    }

    @Override
    public VMapStatus getMapStatus() {
        if (bdMap == null) return null;
        // Returns null before a map is available, otherwise a new wrapper around the SDK's current
        // status.
        return new VMapStatus(bdMap.getMapStatus());
    }

    @Override
    public void moveCameraToLocation(VLatLng latLng, float zoomLevel, int anim_duration_ms) {
        if (bdMap == null) return;

        MapStatusUpdate update = null;
        // A null latLng only changes the zoom. A negative zoomLevel keeps the current zoom and
        // only recentres the map.
        if (latLng == null) {
            update = MapStatusUpdateFactory.zoomTo(zoomLevel);
        } else if (zoomLevel < 0) {
            update = MapStatusUpdateFactory.newLatLng(latLng.getBaidu());
        } else {
            update = MapStatusUpdateFactory.newLatLngZoom(latLng.getBaidu(), zoomLevel);
        }
        if (update == null) return;

        // Animation errors are logged rather than thrown; the duration is raised to at least 1 ms
        // as in zoomIn and zoomOut.
        try {
            if (anim_duration_ms < 1) anim_duration_ms = 1;
            bdMap.animateMapStatus(update, anim_duration_ms);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void moveCameraToLocation(VMapStatus mapStatus, int anim_duration_ms) {
        if (mapStatus == null || bdMap == null) return;

        // getBDStatus turns the wrapper back into a Baidu MapStatus, so the full state it holds,
        // not only the centre and zoom, is applied.
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus.getBDStatus());
        if (update == null) return;

        if (anim_duration_ms < 1) anim_duration_ms = 1;
        bdMap.animateMapStatus(update, anim_duration_ms);
    }

    @Override
    public void showScaleControl(boolean show) {
        if (mapView != null) {
            mapView.showScaleControl(show);
        }
    }

    @Override
    public void showZoomControls(boolean show) {
        if (mapView != null) {
            mapView.showZoomControls(show);
        }
    }

    @Override
    public void setScrollGesturesEnabled(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setScrollGesturesEnabled(enable);
        }
    }

    @Override
    public void setZoomGesturesEnabled(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setZoomGesturesEnabled(enable);
        }
    }

    @Override
    public void setRotateGesturesEnabled(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setRotateGesturesEnabled(enable);
        }
    }

    @Override
    public void setOverlookingGesturesEnabled(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setOverlookingGesturesEnabled(enable);
        }
    }

    @Override
    public void setCompassEnabled(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setCompassEnabled(enable);
        }
    }

    @Override
    public Object getUiSettings() {
        // Returns the raw Baidu UiSettings, or null if initMap did not get that far.
        return uiSettings;
    }

    @Override
    public Object addOverlay(Object overlayOptions) {
        // Returns null when there is no map, the options are null, or the options are not Baidu
        // OverlayOptions.
        Object overlay = null;
        if (bdMap != null && overlayOptions != null) {
            if (overlayOptions instanceof OverlayOptions) {
                overlay = bdMap.addOverlay((OverlayOptions) overlayOptions);
            } else {
                VLog.i(TAG, "baidu map addOverlay fail");
            }
        }
        return overlay;
    }

    @Override
    public OverlayCircle addOption(OptionCircle option) {
        OverlayCircle overlayCircle = null;
        if (option == null || bdMap == null) return overlayCircle;

        // The cast relies on the SDK returning the overlay type that matches the options, here a
        // Circle; the same pattern is used by the other addOption overloads.
        return new OverlayCircle((Circle) bdMap.addOverlay(option.getBaidu()));
    }

    @Override
    public OverlayGround addOption(OptionGround option) {
        OverlayGround overlayGround = null;
        if (option == null || bdMap == null) return overlayGround;

        return new OverlayGround((GroundOverlay) bdMap.addOverlay(option.getBaidu()));
    }

    @Override
    public OverlayLine addOption(OptionLine option) {
        OverlayLine overlayLine = null;
        if (option == null || bdMap == null) return overlayLine;

        // The line wrapper also keeps the option's point list next to the Baidu Polyline.
        overlayLine = new OverlayLine((Polyline) bdMap.addOverlay(option.getBaidu()),
                option.getPoints());

        return overlayLine;
    }

    @Override
    public OverlayMarker addOption(OptionMarker option) {
        OverlayMarker overlayMarker = null;
        if (option == null || bdMap == null) return overlayMarker;

        overlayMarker = new OverlayMarker((Marker) bdMap.addOverlay(option.getBaidu()));

        return overlayMarker;
    }

    @Override
    public OverlayPolygon addOption(OptionPolygon option) {
        OverlayPolygon overlayPolygon = null;
        if (option == null || bdMap == null) return overlayPolygon;

        overlayPolygon = new OverlayPolygon((Polygon) bdMap.addOverlay(option.getBaidu()));

        return overlayPolygon;
    }

    @Override
    public OverlayText addOption(OptionText option) {
        OverlayText overlayText = null;
        if (option == null || bdMap == null) return overlayText;

        overlayText = new OverlayText((Text) bdMap.addOverlay(option.getBaidu()));

        return overlayText;
    }

    @Override
    public void clearOverlay() {
        if (bdMap != null) {
            // BaiduMap.clear removes every overlay on the map, including ones added outside this
            // adapter.
            bdMap.clear();
        }
    }

    @Override
    public void checkinitState() throws MapUnInitiallizedException {
        // Throws unless initMap reached the end of its setup with a non-null map.
        if (!inited || bdMap == null) {
            VLog.i(TAG, "BaiduMap is not been inited!");
            throw new MapUnInitiallizedException("BaiduMap is not been inited!");
        }
    }

    @Override
    public VLatLng fromScreenLocation(Point point) {
        // Returns null for a null point or when the projection is not yet available; the
        // zoom-bound calculation depends on this null result.
        if (point == null) return null;
        Projection projection = bdMap.getProjection();
        if (projection == null) {
            VLog.v(TAG, "fromScreenLocation fail : bdMap.getProjection == null");
            return null;
        }
        LatLng latlng = projection.fromScreenLocation(point);
        return new VLatLng(latlng);
    }


    @Override
    public Point toScreenLocation(VLatLng latlng) {
        if (latlng == null) return null;
        // This is the inverse of fromScreenLocation; the position is converted with getBaidu and
        // the SDK's Point is returned as it is.
        Projection projection = bdMap.getProjection();
        if (projection == null) {
            VLog.v(TAG, "toScreenLocation fail : bdMap.getProjection == null");
            return null;
        }
        return projection.toScreenLocation(latlng.getBaidu());
    }

    @Override
    public VLatLng convertGPSToMapLocation(VLatLng gps_loc) {
        // Treats the input as raw GPS coordinates and converts it into Baidu's coordinate system
        // through the SDK's CoordinateConverter.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gps_loc.getBaidu());
        return new VLatLng(converter.convert());
    }

    @Override
    public double getDistance(VLatLng latlng1, VLatLng latlng2) {
        // A null argument gives 0, the same result as two identical points.
        if (latlng1 == null || latlng2 == null) return 0;
        return DistanceUtil.getDistance(latlng1.getBaidu(), latlng2.getBaidu());
    }

    @Override
    public void showInfoWindow(View infoWindow, VLatLng position, int yOffset) {
        // The caller's view is shown at the converted position, shifted by yOffset on the y axis;
        // showing a new InfoWindow this way replaces the one currently shown.
        InfoWindow baiduInfo = new InfoWindow(infoWindow, position.getBaidu(), yOffset);
        bdMap.showInfoWindow(baiduInfo);
    }

    @Override
    public void hideInfoWindow() {
        if (bdMap == null) return;
        // Does nothing before a map exists.
        bdMap.hideInfoWindow();
    }
}
