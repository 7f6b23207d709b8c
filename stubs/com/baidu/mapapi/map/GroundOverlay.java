// Stand-in for the Baidu Map SDK's GroundOverlay (plain: keeps its bounds and image).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class GroundOverlay extends Overlay {

    LatLngBounds bounds;
    BitmapDescriptor image;
    float transparency = 1f;
}
