// Stand-in for the Baidu Map SDK's Projection: screen point <-> coordinate by the Web Mercator
// projection around the map's centre at its zoom (256-pixel tiles).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256 * Math.pow(2, status.zoom);
    }

    private double[] toWorld(LatLng p) {
        double x = (p.longitude + 180) / 360 * worldSize();
        double s = Math.sin(Math.toRadians(p.latitude));
        double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
        return new double[] { x, y };
    }

    private Point centre() {
        return status.targetScreen != null ? status.targetScreen : new Point(width / 2, height / 2);
    }

    /**
     * Ignores the status's rotate and overlook, so results differ from the SDK once the map is
     * turned or tilted.
     */
    public Point toScreenLocation(LatLng latLng) {
        double[] c = toWorld(status.target), p = toWorld(latLng);
        Point centre = centre();
        return new Point((int) Math.round(centre.x + p[0] - c[0]), (int) Math.round(centre.y + p[1] - c[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] c = toWorld(status.target);
        Point centre = centre();
        double x = c[0] + point.x - centre.x, y = c[1] + point.y - centre.y;
        double lng = x / worldSize() * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / worldSize();
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }
}
