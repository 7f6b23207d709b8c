// Stand-in for the Baidu Map SDK's PolygonOptions.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolygonOptions extends OverlayOptions {

    private List<LatLng> points = new ArrayList<LatLng>();
    private int fillColor = 0xFF000000;
    private boolean visible = true;
    private int zIndex;

    /**
     * Takes any number of points, while the SDK rejects fewer than three.
     */
    public PolygonOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolygonOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay getOverlay() {
        Polygon polygon = new Polygon();
        polygon.points = new ArrayList<LatLng>(points);
        polygon.fillColor = fillColor;
        polygon.visible = visible;
        polygon.zIndex = zIndex;
        return polygon;
    }
}
