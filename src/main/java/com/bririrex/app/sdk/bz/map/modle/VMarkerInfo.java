/*
 * Groups points collected under one marker: the constructor's point becomes the anchor and the
 * first entry, later points are appended with add, and size counts every point added. Equality and
 * hash code use only the anchor, so two infos that share an anchor count as the same key in sets
 * and maps, whatever their points.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class VMarkerInfo {
    public ArrayList<VLatLng> points = new ArrayList<VLatLng>();
    public VLatLng            anchor;
    public int                size;

    public VMarkerInfo(VLatLng latLng) {
        this.anchor = latLng;
        add(latLng);
    }

    public void add(VLatLng l) {
        points.add(l);
        size++;
    }

    public LatLng anchor() {
        return anchor.getBaidu();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        VMarkerInfo other = (VMarkerInfo)obj;
        if (anchor == null) {
            if (other.anchor != null) return false;
        } else if (!anchor.equals(other.anchor)) return false;
        return true;
    }

    /**
     * Collects each point's obj in insertion order, with nulls and duplicates kept.
     */
    public ArrayList<Object> getBindObjs() {
        ArrayList<Object> list = new ArrayList<Object>();
        for (VLatLng l : points) {
            list.add(l.obj);
        }
        return list;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((anchor == null) ? 0 : anchor.hashCode());
        return result;
    }
}
