/*
 * Places a resource on a map by id, coordinates, GPS coordinate type, cover image path, cover
 * background colour, content type and story display type, and is Serializable. Content, permission
 * and story types are plain int codes held in public constants. Two objects are equal when their
 * ids match, whatever their coordinates. The getLatlng/setLatlng pair converts between the three
 * coordinate fields and a VLatLng and is hidden from Jackson, so JSON carries latitude, longitude
 * and gpsType as separate fields.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;

import java.io.Serializable;

/**
 * 表示资源定位，
 * <p/>
 * 非照片、非视频。
 */
public class ResLocation implements Serializable {
    private static final long serialVersionUID = -7142892560779036010L;

    public static final int NULL_LOCATION            = 999;
    /** 公开 */
    public static final int PERMISSION_TYPE_PUBLIC  = 0;
    /** 隐私 */
    public static final int PERMISSION_TYPE_PRIVATE = 1;
    /** 保护 */
    public static final int PERMISSION_TYPE_PROTECT = 2;

    public static final int CONTENT_TYPE_IMAGE      = 0;
    public static final int CONTENT_TYPE_VIDEO      = 1;
    public static final int CONTENT_TYPE_TRACK      = 2;

    public static final int STROY_SINGLE_TYPE       = 1;
    public static final int STROY_TRAVEL_TYPE       = 2;
    public static final int STROY_EXTERNAL_AD_TYPE   = 4;
    public static final int STROY_EXTERNAL_EVENT_TYPE = 6;


    /** id */
    public long                id = -1;
    /** 云端纬度 */
    public double              latitude;
    /** 云端经度 */
    public double              longitude;
    /** gps坐标类型 */
    public int gpsType;
    /** 封面图片背景色 */
    public String              averageColor;
    /** 内容类型 */
    public int                 contentType = CONTENT_TYPE_IMAGE;
    /** 封面图片路径 */
    public String              coverPath;
    /** 故事展示类型，默认是1 */
    public int                 storyShowType = STROY_SINGLE_TYPE;

    // -- VLatlng --//
    @JsonIgnore
    public VLatLng getLatlng() {
        // A new object is built from primitive copies on each call, so changing the returned value
        // does not move this location.
        return new VLatLng(latitude, longitude, gpsType);
    }

    @JsonIgnore
    public void setLatlng(VLatLng latlng) {
        // latlng must be non-null, and all three fields are overwritten together.
        this.latitude = latlng.latitude;
        this.longitude = latlng.longitude;
        this.gpsType = latlng.gpsType;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResLocation that = (ResLocation) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return 31 + (int) (id ^ (id >>> 32));
    }
}
