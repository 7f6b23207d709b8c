// Stand-in for the Baidu Map SDK's PolylineOptions.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> points = new ArrayList<LatLng>();
    private int width = 5;
    private int color = 0xFF000000;
    private boolean visible = true;
    private int zIndex;
    private boolean dottedLine;

    /**
     * Takes any number of points, while the SDK rejects fewer than two.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    Overlay getOverlay() {
        Polyline line = new Polyline();
        line.points = new ArrayList<LatLng>(points);
        line.width = width;
        line.color = color;
        line.visible = visible;
        line.zIndex = zIndex;
        line.dottedLine = dottedLine;
        return line;
    }
}
