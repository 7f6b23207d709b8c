/*
 * Helpers around the Baidu map SDK that turn a MapStatus into a JSON string and back, compare two
 * statuses, and hand out copies of shared province and city lists. formatMapStatus and
 * parseMapStatus use the same seven keys, so one's output is the other's input. A failed format
 * yields an empty string, and parse turns that into null.
 */
package com.bririrex.app.sdk.bz.map.util;

import android.content.Context;
import android.graphics.Point;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.bririrex.app.sdk.bz.map.modle.BaiduCity;
import com.bririrex.app.sdk.bz.map.modle.BaiduProvince;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapUtils {
    public static final String          TAG                   = "BaiduMapUtils";
    public static final LatLng          VYOU_LOCATION         = new LatLng(22.618195, 114.071076);
    public static final String          BAIDU_PROVINCE_FILE   = "vyou_baidu_provinces";
    public static final String          BAIDU_CITY_FILE       = "vyou_baidu_cities";

    /**
     * These lists are shared by the whole process, so the getters return copies instead of the
     * lists themselves.
     */
    private static final ArrayList<BaiduProvince> provinceList          = new ArrayList<BaiduProvince>();
    private static final ArrayList<BaiduCity>     cityList              = new ArrayList<BaiduCity>();

    /**
     * Stores overlook, rotate, zoom, the target's latitude and longitude, and the targetScreen x
     * and y. Returns an empty string when JSONObject rejects a value, because put throws for NaN
     * or infinite numbers.
     */
    public static String formatMapStatus(MapStatus s) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("overlook", s.overlook);
            obj.put("rotate", s.rotate);
            obj.put("zoom", s.zoom);
            obj.put("latitude", s.target.latitude);
            obj.put("longitude", s.target.longitude);
            obj.put("x", s.targetScreen.x);
            obj.put("y", s.targetScreen.y);
            return obj.toString();
        }
        catch (JSONException e) {
            return "";
        }
    }

    /** 定位我国中心位置的坐标（北纬28.3282，东经104.91935） */
    public static LatLng getChinaCenter() {
        return new LatLng(28.328200000000002, 104.91935000000001);
    }

    /**
     * Returns a fresh ArrayList, so callers can change it without touching the shared cityList.
     */
    public static List<BaiduCity> getCityList() {
        ArrayList<BaiduCity> list = new ArrayList<BaiduCity>();
        list.addAll(cityList);
        return list;
    }

    /**
     * Uses the same copy rule as getCityList.
     */
    public static List<BaiduProvince> getProvinceList() {
        ArrayList<BaiduProvince> list = new ArrayList<BaiduProvince>();
        list.addAll(provinceList);
        return list;
    }

    public static void init(Context context) {
    }

    /**
     * Two statuses are equal when zoom and the target's latitude and longitude match exactly, and
     * overlook, rotate and targetScreen are not compared. The same reference, including two nulls,
     * is equal, but a single null is not.
     */
    public static boolean isMapStatusEquals(MapStatus s1, MapStatus s2) {
        if (s1 == s2) return true;
        if (s1 == null || s2 == null) return false;
        if (s1.zoom != s2.zoom) return false;
        if (s1.target.latitude == s2.target.latitude && s1.target.longitude == s2.target.longitude) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Null, empty or malformed JSON returns null. Missing numeric keys do not fail: optDouble
     * gives NaN and optInt gives 0.
     */
    public static MapStatus parseMapStatus(String json) {
        if (json == null || json.equals("")) return null;
        try{
            JSONObject obj = new JSONObject(json);
            float overlook = (float)obj.optDouble("overlook");
            float rotate = (float)obj.optDouble("rotate");
            float zoom = (float)obj.optDouble("zoom");
            LatLng target = new LatLng(obj.optDouble("latitude"), obj.optDouble("longitude"));
            Point point = new Point(obj.optInt("x"), obj.optInt("y"));
            MapStatus status = new MapStatus.Builder().overlook(overlook).rotate(rotate).zoom(zoom).target(target)
                    .targetScreen(point).build();
            return status;
        }catch(JSONException e) {
            return null;
        }
    }
}
