/*
 * Builds a rectangle around points added one at a time, stored as two corner VLatLng objects in
 * the coordinates of the active map. putLagLng widens the corners, while the center, span and
 * distance getters read them and return null or 0 until a point is added. zoomLevel compares the
 * corner-to-corner distances with the reference table loaded once from VMapZoomBound. It then
 * turns that match into a zoom level, adjusted for the point count and the map library.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;

/**
 * 边界
 */
public class VLatLngBounds {

    private static final float DFT_BDMAP_ZOOM = 15.0F;

    private VLatLng southwest; //地图上最小的坐标点
    private VLatLng northeast; //地图上最大的坐标点

    /**
     * Loaded once when the class is loaded and shared by all instances; zoomLevel reads it in list
     * order.
     */
    private static final ArrayList<VMapZoomBound> zoomBounds;

    /**
     * Counts accepted points, ignoring nulls; zoomLevel uses it to spot the single-point case.
     */
    private int            boundsNum;

    static {
        zoomBounds = VMapZoomBound.getBounds();
    }

    /**
     * 获取边界的中心位置
     */
    public VLatLng getCenter() {
        if (!isValid()) {
            return null;
        }
        // The center keeps the northeast corner's type, which matches the active map because both
        // corners come from getMapLatLng.
        return new VLatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2,
                northeast.gpsType);
    }

    /**
     * 获取纬度的最大跨度
     */
    public double getLatitudeSpan() {
        if (!isValid()) {
            return 0;
        }
        return Math.abs(northeast.latitude - southwest.latitude);
    }

    /**
     * 获取经度的最大跨度
     */
    public double getLongitudeSpan() {
        if (!isValid()) {
            return 0;
        }
        return Math.abs(northeast.longitude - southwest.longitude);
    }

    /**
     * 获取东北角的坐标
     */
    public VLatLng getNorthEast() {
        return northeast;
    }

    /**
     * 获取西南角的坐标
     */
    public VLatLng getSouthWest() {
        return southwest;
    }

    /**
     * 获取x轴上的最远距离
     */
    public double getXDistance(){
        if (!isValid()) {
            return 0;
        }
        VLatLng eastVlatLng = null;
        // Northwest corner, northeast latitude with southwest longitude, so the distance to
        // northeast measures the box width.
        eastVlatLng = new VLatLng(northeast.latitude, southwest.longitude, northeast.gpsType);
        return PositionUtil.getDistance(eastVlatLng, northeast);
    }

    /**
     * 获取y轴上的最远距离
     */
    public double getYDistance(){
        if (!isValid()) {
            return 0;
        }
        VLatLng southVlatLng = null;
        // Southeast corner, southwest latitude with northeast longitude, so the distance to
        // northeast measures the box height.
        southVlatLng = new VLatLng(southwest.latitude, northeast.longitude, northeast.gpsType);
        return PositionUtil.getDistance(southVlatLng, northeast);
    }

    /**
     * 判断包围是否合法
     */
    public boolean isValid() {
        return northeast == null ? false : true;
    }

    /**
     * 将坐标加入方框范围
     *
     * @param vLatLng
     */
    public void putLagLng(VLatLng vLatLng) {
        if (vLatLng == null) {
            return;
        }
        boundsNum++;
        // The first point seeds both corners with two separate converted copies, so later max and
        // min updates to one corner never change the other.
        if (northeast == null) {
            northeast = vLatLng.getMapLatLng();
            southwest = vLatLng.getMapLatLng();
        } else {
            // Later points are converted on each use, four times per call, and their min and max
            // fold into the existing corners, assuming the active map has not switched since the
            // first point.
            if (GlobalConfig.IS_GOOGLE_MAP) {
                //计算google地图下的最值
                northeast.latitude = Math.max(northeast.latitude, vLatLng.getGoogle().latitude);
                northeast.longitude = Math.max(northeast.longitude, vLatLng.getGoogle().longitude);
                southwest.latitude = Math.min(southwest.latitude, vLatLng.getGoogle().latitude);
                southwest.longitude = Math.min(southwest.longitude, vLatLng.getGoogle().longitude);
            } else {
                //计算百度地图下的最值范围
                northeast.latitude = Math.max(northeast.latitude, vLatLng.getBaidu().latitude);
                northeast.longitude = Math.max(northeast.longitude, vLatLng.getBaidu().longitude);
                southwest.latitude = Math.min(southwest.latitude, vLatLng.getBaidu().latitude);
                southwest.longitude = Math.min(southwest.longitude, vLatLng.getBaidu().longitude);
            }
        }

    }

    /**
     * 缩放
     *
     * @param mapw    地图的宽高
     * @param maph    地图的宽高
     * @param bounds  传递过的经纬度数据
     */
    public float zoomLevel(int mapw, int maph, VLatLngBounds bounds) {
        // Bad sizes or an empty box return 15 directly, without the Google offset applied below.
        if (mapw <= 0 || maph <= 0 || bounds == null || !bounds.isValid()) {
            return DFT_BDMAP_ZOOM;
        }
        //西北角
        VLatLng eastVlatLng =  new VLatLng(northeast.latitude, southwest.longitude, northeast.gpsType);//northeast为东北角
        //东北角
        VLatLng northLatlng = northeast;
        //西南角
        VLatLng southLatlng = southwest;
        // The first distance is the box width, from northwest to northeast; the second is the
        // diagonal, from northwest to southwest.
        double eastDistance = PositionUtil.getDistance(eastVlatLng, northLatlng);
        double northDistance = PositionUtil.getDistance(eastVlatLng, southLatlng);
        //距离差
        float zoom = zoomBounds.get(0).zoom;
        for (VMapZoomBound vMapZoomBound : zoomBounds) {
            // Scales each entry's reference distance by the real map size over the entry's
            // reference size, for example 1000 * 1080 / 540 = 2000, and it fits only when that
            // beats the box distance.
            boolean widthFits = vMapZoomBound.wDistance * mapw / vMapZoomBound.mapW > eastDistance;
            boolean vertiFits = vMapZoomBound.hDistance * maph / vMapZoomBound.mapH > northDistance;
            if(widthFits && vertiFits){
                zoom = vMapZoomBound.zoom;
            }else {
                // Stops at the first entry that does not fit, so zoom is the last entry in the
                // unbroken run of fits from the start of the list.
                break;
            }
        }
        // A single point whose run reaches the last table entry gets the default 15; otherwise
        // half a level is removed, for example 17 becomes 16.5.
        if (boundsNum == 1 && zoom  == zoomBounds.get(zoomBounds.size() - 1).zoom){
            zoom = DFT_BDMAP_ZOOM;
        }else {
            //保留一点边线
            zoom -= 0.5f;
        }

        // On Google maps a further 1.8 is subtracted, so 16.5 becomes 14.7 and the single-point 15
        // becomes 13.2.
        if (GlobalConfig.IS_GOOGLE_MAP){
            zoom -= 1.8f;
        }else {
            VLog.v("VLatLngBounds", "zoom = " + zoom);
        }
        return zoom;
    }

    public static void ZoomBound(){
    }


}
