// Stand-in for the Baidu Map SDK's Polygon (plain).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class Polygon extends Overlay {

    List<LatLng> points = new ArrayList<LatLng>();
    int fillColor;
}
