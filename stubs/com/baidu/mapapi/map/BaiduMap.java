// Stand-in for the Baidu Map SDK's BaiduMap (the map is a renderer: this plain stand-in keeps the
// camera, the overlays and the settings, draws nothing, and calls the listeners the SDK calls on
// its own: loaded, and camera changes made by code).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        default void onMapStatusChangeStart(MapStatus status, int reason) {
        }

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** reason passed to onMapStatusChangeStart for a change made by the app's code */
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus.Builder().build();
    private float maxZoom = 21, minZoom = 4;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;
    private OnMapStatusChangeListener statusListener;
    OnMapClickListener clickListener;
    OnMapLongClickListener longClickListener;
    OnMapDoubleClickListener doubleClickListener;
    OnMarkerClickListener markerClickListener;
    OnMarkerDragListener markerDragListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        if (options == null) return null;
        Overlay overlay = options.getOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    public final void clear() {
        for (Overlay overlay : overlays) overlay.map = null;
        overlays.clear();
        infoWindow = null;
    }

    public final MapStatus getMapStatus() {
        return status;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        MapStatus next = update.applyTo(status);
        float zoom = Math.max(minZoom, Math.min(maxZoom, next.zoom));
        if (zoom != next.zoom) next = new MapStatus.Builder(next).zoom(zoom).build();
        status = next;
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
            statusListener.onMapStatusChangeStart(status, REASON_DEVELOPER_ANIMATION);
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    public final void animateMapStatus(MapStatusUpdate update) {
        // There is no animation: the change lands at once and listeners get start, change and
        // finish together, whereas the SDK animates and reports progress along the way.
        setMapStatus(update);
    }

    public final void animateMapStatus(MapStatusUpdate update, int durationMs) {
        // The duration is ignored; the change is applied at once as in the one-argument form.
        setMapStatus(update);
    }

    public final float getMaxZoomLevel() {
        return maxZoom;
    }

    public final float getMinZoomLevel() {
        return minZoom;
    }

    public final void setMaxAndMinZoomLevel(float max, float min) {
        if (max < min) return;
        maxZoom = max;
        minZoom = min;
    }

    public final Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public final void setMyLocationData(MyLocationData data) {
        // The data is only stored, and nothing is drawn, whereas the SDK shows the location marker
        // on the map.
        myLocationData = data;
    }

    public final void showInfoWindow(InfoWindow window) {
        // The window is only stored, and its view is never put on screen, unlike the SDK, which
        // shows it over the map.
        infoWindow = window;
    }

    public final void hideInfoWindow() {
        infoWindow = null;
    }

    /** Draws nothing: answers with a blank picture of the map's size. */
    public final void snapshot(SnapshotReadyCallback callback) {
        if (callback == null) return;
        // The SDK would hand back the rendered map; here the picture is blank, and at least 1×1
        // when the view has no size yet.
        callback.onSnapshotReady(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888));
    }

    /** No tiles to load: the map reports itself loaded on the next turn of the main loop. */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public final void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }
}
