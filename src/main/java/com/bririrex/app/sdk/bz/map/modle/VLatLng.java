/*
 * Holds a coordinate together with an integer code that says which coordinate system it is
 * expressed in. Conversions go through PositionUtil.transfrom, which takes the source and target
 * codes and returns latitude then longitude. getMapLatLng picks the Google or Baidu form from
 * GlobalConfig.IS_GOOGLE_MAP. Identity comes only from flag, a text key built from the coordinates
 * when an object is constructed.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.baidu.mapapi.model.LatLng;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 地图的位置类，具备实际字段<br/>
 */
public class VLatLng implements Cloneable{
    private static final String TAG = "VLatLng";
    /**
     * Final, so converting to another system always yields a new VLatLng instead of changing this
     * one.
     */
    public final int gpsType;
    public double latitude, longitude;

    public String flag; //作为覆盖物的id标注使用
    public Object obj; //通用绑定对象

    /**
     * Produces (0, 0) with type 0, which isValid reports as invalid.
     */
    public VLatLng() {
        this(0, 0, 0);
    }

    public VLatLng binded(Object obj) {
        this.obj = obj;
        return this;
    }

    /**
     * Compares flag only, so two points with equal text keys are equal even if their gpsType
     * differs or their coordinates changed after updateFlag.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        VLatLng other = (VLatLng) obj;
        if (flag == null) {
            if (other.flag != null) {
                return false;
            }
        } else if (!flag.equals(other.flag)) {
            return false;
        }
        return true;
    }

    /**
     * 获取百度地图的坐标<br/>
     */
    public LatLng getBaidu() {
        // Target code 1 asks PositionUtil for the Baidu form of this point.
        double[] lntlng = PositionUtil.transfrom(this.latitude, this.longitude, this.gpsType, 1);
        LatLng latLng = new LatLng(lntlng[0], lntlng[1]);
        return latLng;
    }

    public com.google.android.gms.maps.model.LatLng getGoogle() {
        double[] lntlng;
        // Outside the region, target 0 is used, the same target getRreal uses; inside it, target 2
        // is used.
        if (outOfChina()){
            lntlng = PositionUtil.transfrom(this.latitude, this.longitude, this.gpsType, 0);
            VLog.i(TAG, "getGoogle outOfChian() = true, latlng = " +lntlng[0] +", "+lntlng[1]);
        }else {
            lntlng = PositionUtil.transfrom(this.latitude, this.longitude, this.gpsType, 2);
            VLog.i(TAG, "getGoogle outOfChian() = false, latlng = " +lntlng[0] +", "+lntlng[1]);
        }
        return new com.google.android.gms.maps.model.LatLng(lntlng[0], lntlng[1]);
    }

    /**
     * 向地图模块获取地理的gps类型
     */
    public VLatLng getMapLatLng() {
        VLatLng vLatLng;
        // The result is tagged with the code used for the conversion: 2 on Google maps, 1 on Baidu
        // maps.
        if (GlobalConfig.IS_GOOGLE_MAP) {
            //转到google的gps类型
            com.google.android.gms.maps.model.LatLng LatLngG = getGoogle();
            vLatLng = new VLatLng(LatLngG.latitude, LatLngG.longitude, 2);
        } else {
            //转到baidu的gps类型
            LatLng LatLngG = getBaidu();
            vLatLng = new VLatLng(LatLngG.latitude, LatLngG.longitude, 1);
        }
        return vLatLng;
    }

    /**
     * 返回实际的坐标<br/>
     */
    public VLatLng getRreal() {
        // The new object gets type 0, which is the target passed to transfrom.
        double[] lntlng = PositionUtil.transfrom(this.latitude, this.longitude, this.gpsType, 0);
        VLatLng vLatLng = new VLatLng(lntlng[0], lntlng[1], 0);
        return vLatLng;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((flag == null) ? 0 : flag.hashCode());
        return result;
    }

    /**
     * 判断坐标是否有效
     */
    public boolean isValid() {
        // Only the exact point (0, 0) counts as invalid; any other pair, even out of range,
        // passes.
        return (latitude == 0 && longitude == 0) ? false : true;
    }

    /**
     * 坐标是否在地图范围外面
     */
    public boolean outOfChina() {
        return PositionUtil.outOfChina(latitude, longitude, gpsType);
    }

    @Override
    public String toString() {
        return "VLatLng [latitude=" + latitude + ", longitude=" + longitude + ", gpsType=" + gpsType + "]";
    }

    public VLatLng updateFlag() {
        // Double concatenation gives keys such as 39.9/116.4; after changing latitude or longitude
        // directly, call this again or equals and hashCode keep using the old key.
        flag = latitude + "/" + longitude;
        return this;
    }

    /**
     * 构建对应地图的位置，注意其获取逻辑
     *
     * @param latitude
     * @param longitude
     * @param gpsType
     */
    public VLatLng(double latitude, double longitude, int gpsType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.gpsType = gpsType;
        // Each constructor ends by building flag, so every new instance can be compared and hashed
        // at once.
        updateFlag();
    }

    @Override
    public VLatLng clone(){
        VLatLng obj = null;
        try {
            // Object.clone makes a shallow copy, so the clone shares the obj reference and the
            // flag string.
            obj = (VLatLng)super.clone();
        }catch (Exception e){
            VLog.e("vLatLng.clone()", e);
        }
        // If cloning throws, the error is logged and this same instance is returned, so callers
        // may get back the original.
        return obj == null ? this : obj;
    }

    /**
     * 通过字符串坐标构建位置
     * @param latitude 纬度
     * @param longitude 经度
     * @param gpsType  类型
     */
    public VLatLng(String latitude, String longitude, int gpsType){
        // The second argument to PositionUtil.format is null, and lnlt[0] and lnlt[1] are taken as
        // latitude then longitude.
        double[] lnlt = PositionUtil.format(new String[]{latitude, longitude},null);
        this.latitude = lnlt[0];
        this.longitude = lnlt[1];
        this.gpsType = gpsType;
        updateFlag();
    }


    /**
     * 通过google地图实际获取的位置确立的类型<br/>
     *
     * @param googleLatLng
     */
    public VLatLng(com.google.android.gms.maps.model.LatLng googleLatLng) {
        this.latitude = googleLatLng.latitude;
        this.longitude = googleLatLng.longitude;
        // The type is worked out by PositionUtil from the Google point rather than passed in.
        this.gpsType = PositionUtil.getGpsType(googleLatLng);
        updateFlag();
    }

    /**
     * 通过百度地图实际获取的位置确立的类型<br/>
     *
     * @param BaiduLatLng
     */
    public VLatLng(LatLng BaiduLatLng) {
        this.latitude = BaiduLatLng.latitude;
        this.longitude = BaiduLatLng.longitude;
        this.gpsType = PositionUtil.getGpsType(BaiduLatLng);
        updateFlag();
    }


}
