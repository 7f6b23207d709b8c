/*
 * Groups map markers whose icons would overlap on screen at a given zoom, so crowded points can be
 * shown as one cluster. Each marker converts its icon's pixel size into a latitude and longitude
 * box using a VMapZoomBound row. isOverlap compares two such boxes, merge adds per-type rules on
 * top of it, and mergeMarkers runs this greedily over a list, collecting each group's bound
 * payloads in a MergeInfo.
 */
package com.bririrex.app.sdk.bz.map.modle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图标Marker类。
 * 
 */

public class VMarker {

    /**
     * 商店
     */
    public static int MARKER_TYPE_SHOP = 1;
    /**
     * 视频
     */
    public static int MARKER_TYPE_VIDEO = 2;
    /**
     * 交通事件
     */
    public static int MARKER_TYPE_TRAEVENT = 3;
    /**
     * 紧急加速
     */
    public static int MARKER_TYPE_SPEED_UP = 4;
    /**
     * 紧急转弯
     */
    public static int MARKER_TYPE_TURN_CORNER = 5;
    /**
     * 能力越野
     */
    public static int MARKER_TYPE_CAPABILITY = 6;
    /**
     * 紧急刹车
     */
    public static int MARKER_TYPE_BRAKE = 7;

    /**
     * 拍拍响视频
     */
    public static   int MARKER_TYPE_CAPTURE =  8;

    /**
     * 直播
     */
    public static int MARKER_TYPE_LIVEBROADCAST = 9;
    /**
     * 故事
     */
    public static int MARKER_TYPE_STORY;
    /**
     * Corner of a marker's footprint box; rtPoint holds the higher latitude and longitude, lbPoint
     * the lower ones.
     */
    public static class LatlngPoint {
        double longitude;
        double latitude;
    }
    //计算的时候，把当前点偏移中点，来修正marker图片的大小
    public final VLatLng lg;
    /**
     * Footprint size in coordinate units; only meaningful after updateBound has run for the
     * current zoom bound, which isOverlap does on every call.
     */
    private double latSpan;
    private double lngSpan;
    private LatlngPoint rtPoint = new LatlngPoint();
    private LatlngPoint lbPoint = new LatlngPoint();
    /**
     * Caller payload attached through bind; mergeMarkers collects it into the group's MergeInfo.
     */
    public Object obj;
    private int width;
    private int height;
    /**
     * MARKER_TYPE_STORY has no initializer, so it is 0 unless reassigned elsewhere.
     */
    public int markerType = MARKER_TYPE_STORY;

    /**
     * width and height are the icon size in pixels, on the same scale as the bound's mapW and
     * mapH.
     */
    public VMarker(int markerType, VLatLng lg,int width,int height) {
        this.lg = lg;
        this.height = height;
        this.width = width;
        this.markerType = markerType;
    }

    public VMarker(VLatLng lg,int width,int height) {
        this(VMarker.MARKER_TYPE_STORY, lg,  width, height);
    }



    /**
     * Payloads of one cluster in insertion order; num counts addObj calls, and addObj returns this
     * so a new group can be created and filled in one expression.
     */
    public static class MergeInfo {
        public int num;
        public final ArrayList<Object> objs = new ArrayList<>();

        MergeInfo addObj(Object obj) {
            num++;
            objs.add(obj);
            return this;
        }
        public Object firstObj() {
            return objs.isEmpty() ? null : objs.get(0);
        }
        public Object lastObj() {
            return objs.isEmpty() ? null : objs.get(objs.size()-1);
        }
    }

    /**
     * Boxes overlap on an axis when their combined extent is less than the sum of their sizes.
     * Example in longitude: boxes [0,2] and [1,3] give 3 - 0 = 3 < 2 + 2 = 4, so they overlap;
     * touching edges do not count. This call also overwrites both markers' footprint fields.
     */
    public static boolean isOverlap(VMapZoomBound bound, VMarker v1, VMarker v2) {
        boolean result = false;
        if (v1 == null || v2 == null) {
            return result;
        }
        //更新bound
        if (!v1.updateBound(bound) || !v2.updateBound(bound)) {
            return result;
        }
        boolean lngHave = (Math.max(v1.rtPoint.longitude , v2.rtPoint.longitude)- Math.min(v1.lbPoint.longitude , v2.lbPoint.longitude)) < (v1.lngSpan + v2.lngSpan);
        boolean latHave =(Math.max(v1.rtPoint.latitude , v2.rtPoint.latitude)- Math.min(v1.lbPoint.latitude , v2.lbPoint.latitude)) < (v1.latSpan + v2.latSpan);
        result = latHave && lngHave;
        return result;
    }

    /**
     * If only one marker is given it is returned as is. Shop and traffic-event markers merge only
     * with a marker of the same type, and the four driving-event types never merge.
     */
    public static  VMarker merge(VMapZoomBound bound,VMarker v1, VMarker v2) {
        if (v1 == null && v2 == null) {
            return null;
        }
        if(v1 == null) {
            return v2;
        }
        if(v2 == null) {
            return v1;
        }
        int markerTypeV1 = v1.markerType;
        int markerTypeV2 = v2.markerType;
        if (markerTypeV1 == MARKER_TYPE_SHOP || markerTypeV2 == MARKER_TYPE_SHOP
                || markerTypeV1 == MARKER_TYPE_TRAEVENT ||markerTypeV2 == MARKER_TYPE_TRAEVENT){
            //商店,交通事件只有同类型并且重合才合并
            if (markerTypeV1 != markerTypeV2) {
                return null;
            }
        }
        if (markerTypeV1 == MARKER_TYPE_SPEED_UP || markerTypeV2 == MARKER_TYPE_SPEED_UP
                || markerTypeV1 == MARKER_TYPE_TURN_CORNER ||markerTypeV2 == MARKER_TYPE_TURN_CORNER
                || markerTypeV1 == MARKER_TYPE_CAPABILITY ||markerTypeV2 == MARKER_TYPE_CAPABILITY
                || markerTypeV1 == MARKER_TYPE_BRAKE || markerTypeV2 == MARKER_TYPE_BRAKE){
            //驾驶事件不合并
            return null;
        }
        if (!isOverlap(bound,v1,v2)) {
            return null;
        }
        // The merged marker sits at the midpoint and takes v1's type and gpsType, e.g. (10, 20)
        // and (12, 22) give (11, 21), with the average icon size.
        VLatLng newLg = new VLatLng((v1.lg.latitude + v2.lg.latitude)/2, (v1.lg.longitude + v2.lg.longitude)/2, v1.lg.gpsType);
        return new VMarker(v1.markerType,newLg, ((v1.width + v2.width)/2),((v1.height + v2.height)/2));
    }

    /**
     * A marker joins the first existing group whose key it overlaps, or else starts a new group
     * keyed by itself. The merged marker from merge is discarded, so each group is always tested
     * against its first marker, not a merged position. VMarker keeps Object's hashCode, so when
     * several groups overlap, which one is tried first follows HashMap iteration order.
     */
    public static HashMap<VMarker,MergeInfo> mergeMarkers(VMapZoomBound bound,List<VMarker> markers) {
        HashMap<VMarker,MergeInfo> result = new HashMap<>();
        List<VMarker> sourceMarkers = new ArrayList<>();
        sourceMarkers.addAll(markers);
        for (VMarker m : sourceMarkers) {
            VMarker tmp = null;
            for (Map.Entry<VMarker,MergeInfo> entry:result.entrySet()){
                tmp = merge(bound, entry.getKey(), m);
                if (tmp != null) {
                    entry.getValue().addObj(m.obj);
                    break;
                }
            }
            if (tmp == null) {
                result.put(m, new MergeInfo().addObj(m.obj));
            }
        }
        return result;
    }

    public VMarker bind(Object obj) {
        this.obj = obj;
        return this;
    }

    /**
     * Example with the Baidu zoom 10 row: a 108 px wide icon gives lngSpan = 1.686883 × 108 / 1080
     * ≈ 0.1687.
     */
    public boolean updateBound(VMapZoomBound bound) {
        if (lg == null || bound == null) {
            return false;
        }
        lngSpan = bound.lngSpan * width / bound.mapW;//当前bound下，marker经度范围
        latSpan = bound.latSpan  * height / bound.mapH;//当前bound下，marker纬度范围

        // The box sits above the point and is centred on it in longitude, from latitude to
        // latitude + latSpan, matching an icon anchored at its bottom centre.
        VLatLng realLatlng = lg.getRreal();
        rtPoint.latitude = realLatlng.latitude + latSpan;
        rtPoint.longitude = realLatlng.longitude + lngSpan / 2;
        lbPoint.latitude = realLatlng.latitude;
        lbPoint.longitude = realLatlng.longitude - lngSpan / 2;
        return true;
    }
}
