/*
 * Shop location record whose coordinates, tagged with a coordinate-system type, convert to a
 * VLatLng; equals and hashCode compare the id alone.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.bririrex.app.sdk.bz.map.modle.VLatLng;

import java.io.Serializable;

/**
 * 商家店铺位置信息
 */
public class VShopLocation implements Serializable {

    private static final long serialVersionUID = 2205392989134168533L;

    public long id = -1;
    //坐标系类型
    public int gpsType = 1;

    public String name;
    public String coverPath;
    public String address;
    public String phone1;
    public String phone2;
    public double latitude;//纬度
    public double longitude;//经度

    public VLatLng getLatLng() {
        // Passes gpsType, 1 by default, so the point keeps its coordinate system.
        return new VLatLng(latitude, longitude, gpsType);
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int: for id -1 the XOR of the two halves is 0, so the hash
        // is 31.
        result = prime * result + (int)(id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Classes must match exactly, so a subclass instance never equals a base one; any two
        // instances left at id -1 are equal.
        if (getClass() != obj.getClass())
            return false;
        VShopLocation other = (VShopLocation) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
