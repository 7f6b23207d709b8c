// Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of the map's camera.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    private final MapStatus status;
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    MapStatusUpdate(MapStatus status, LatLng target, float zoom, float zoomBy) {
        this.status = status;
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus current) {
        if (status != null) return status;
        MapStatus.Builder builder = new MapStatus.Builder(current);
        if (target != null) builder.target(target);
        if (!Float.isNaN(zoom)) builder.zoom(zoom);
        if (zoomBy != 0) builder.zoom(current.zoom + zoomBy);
        return builder.build();
    }
}
