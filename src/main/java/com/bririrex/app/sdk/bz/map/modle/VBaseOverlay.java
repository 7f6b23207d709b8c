/*
 * Holds a single map overlay from either the Baidu library or one of six Google shape types behind
 * one visibility and removal API. Each constructor stores its argument in the matching field and
 * records a type code. Every method then switches on that code, so only the one field matching the
 * code is ever read.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.baidu.mapapi.map.Overlay;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;

public class VBaseOverlay {
    
    // 4097 = baidu overlay; 8193..8198 = google polyline, circle, marker, polygon, ground overlay, tile overlay
    int type;
    
    /**
     * Filled only by the Baidu constructor; the six Google fields below stay null in that case.
     */
    Overlay baiduOverlay;
    
    /**
     * At most one of these Google fields is set, and only when the type code names that kind of
     * shape.
     */
    Polyline polyline;
    Circle circle;
    Marker marker;
    Polygon polygon;
    GroundOverlay groundOverlay;
    TileOverlay tileOverlay;
    
    /**
     * The argument must be non-null, because the methods dereference the stored overlay without a
     * null check.
     */
    public VBaseOverlay(Overlay overlay) {
        this.baiduOverlay = overlay;
        this.type = 4097;
    }
    public VBaseOverlay(Polyline overlay){
        this.polyline = overlay;
        type = 8193;
    }
    public VBaseOverlay(Circle overlay){
        this.circle = overlay;
        type = 8194;
    }
    public VBaseOverlay(Marker overlay){
        this.marker = overlay;
        type = 8195;
    }
    public VBaseOverlay(Polygon overlay) {
        this.polygon = overlay;
        type = 8196;
    }
    public VBaseOverlay(GroundOverlay overlay){
        this.groundOverlay = overlay;
        type = 8197;
    }
    public VBaseOverlay(TileOverlay overlay){
        this.tileOverlay = overlay;
        type = 8198;
    }
    
    /**
     * Uses the type code, not null checks, to pick the field, so a null overlay passed to a
     * constructor raises a NullPointerException here.
     */
    public boolean isVisible() {
        switch (type) {
        case 4097:
            return baiduOverlay.isVisible();
        case 8193:
            return polyline.isVisible();
        case 8194:
            return circle.isVisible();
        case 8195:
            return marker.isVisible();
        case 8196:
            return polygon.isVisible();
        case 8197:
            return groundOverlay.isVisible();
        case 8198:
            return tileOverlay.isVisible();
        // Every constructor sets a listed code, so this branch only runs if type was changed from
        // elsewhere in the package, and then the result is false.
        default:
            break;
        }
        return false;
    }
    /**
     * Forwards to the library's own remove, which takes the shape off its map; this wrapper keeps
     * its reference afterward.
     */
    public void remove() {
        switch (type) {
        case 4097:
            baiduOverlay.remove();
            break;
        case 8193:
            polyline.remove();
            break;
        case 8194:
            circle.remove();
            break;
        case 8195:
            marker.remove();
            break;
        case 8196:
            polygon.remove();
            break;
        case 8197:
            groundOverlay.remove();
            break;
        case 8198:
            tileOverlay.remove();
            break;
        default:
            break;
        }
    }
    /**
     * Unknown codes are ignored, so the call silently has no effect rather than failing.
     */
    public void setVisible(boolean visible) {
        switch (type) {
        case 4097:
            baiduOverlay.setVisible(visible);
            break;
        case 8193:
            polyline.setVisible(visible);
            break;
        case 8194:
            circle.setVisible(visible);
            break;
        case 8195:
            marker.setVisible(visible);
            break;
        case 8196:
            polygon.setVisible(visible);
            break;
        case 8197:
            groundOverlay.setVisible(visible);
            break;
        case 8198:
            tileOverlay.setVisible(visible);
            break;
        default:
            break;
        }
    }

}
