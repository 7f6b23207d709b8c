/*
 * Converts coordinates between the three systems named in the class comment, tests whether a point
 * lies in China, measures distances and writes positions as text. The double overload of transfrom
 * is the hub: it sends each from/to pair either to a Baidu CoordinateConverter call or to a
 * private helper, and the helpers derive reverse or cross conversions from that converter's
 * forward results. outOfChina first converts to WGS84 and then runs isInsidePolygon against the
 * RegionPolygonChina outlines, and getGpsType builds on it. getDistance and getDefaultLatLng pick
 * their branch from GlobalConfig.IS_GOOGLE_MAP, and the String[] and double[] overloads of format
 * convert between decimal degrees and fixed-width degree-minute strings.
 */
package com.bririrex.app.sdk.bz.map.util;

import android.location.Location;

import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.android.gms.maps.model.LatLng;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.map.modle.RegionPolygonChina;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 地理坐标转换详解
 * 1、GPS采集出来的坐标值，基于WGS84(World Geodetic System)全球统一
 * 2、Google、Apple和高德国认准的是基于GCJ-02(Guo Ce Ju,国测局),即大名鼎鼎的火星坐标
 * 3、百度认准的是基于BD-09(Baidu)坐标
 * 坐标类型：0 = WGS84，1 = BD-09，2 = GCJ-02
 */

public class PositionUtil {
    private static final String TAG         = "PositionUtil";
    private static double       pi          = Math.PI;
    private static double       x_pi        = 52.35987755982988;

    // ////////////////////////////////////////////////////////////////////////////
    // 地球基本参数
    // ///////////////////////////////////////////////////////////////////////

    /** 地球的半径（赤道） */
    private static double       semiMajorAxis           = 6378245.0;

    /** 偏心率的平方 */
    private static double       eccentricitySquared     = 0.006693421622965943;

    /**
     * Writes a position as degrees, minutes and seconds with hemisphere letters, truncating each
     * part rather than rounding it. For latitude 22.618195 this gives du 22 and a fraction of
     * 0.618195, then imin 37, then isec (int)((0.618195 − 37/60)·3600) = 5, so the text is
     * "22°37′5″ N". Null or invalid input returns an empty string, and so does any exception,
     * which is also logged.
     */
    public static String format(VLatLng cd) {
        if (cd == null || !cd.isValid()) return "";
        VLatLng newCD = cd;
        // A position whose gpsType is not 0 is first replaced by getRreal() and then formatted.
        if (cd.gpsType != 0) {
            newCD = cd.getRreal();
        }
        try {
            StringBuilder sb = new StringBuilder();
            // The digits use the absolute value, and the sign comes back below as the S/N or W/E
            // letter.
            double num = Math.abs(newCD.latitude);
            int du = (int)num;
            double min = num - du;
            double sec = min * 60;
            int imin = (int)sec;
            // Seconds come from the part of the fractional degree left after the whole minutes are
            // removed. imin / 60F is float division, and the cast to int truncates the seconds.
            int isec = (int)((min - imin / 60F) * 3600);
            sb.append(du).append('°').append(imin).append('′').append(isec).append('″');
            if (newCD.latitude < 0) {
                sb.append(" S");
            }
            else {
                sb.append(" N");
            }
            // Two spaces separate the two halves, e.g. "22°37′5″ N  114°4′15″ E".
            sb.append("  ");
            num = Math.abs(newCD.longitude);
            du = (int)num;
            min = num - du;
            sec = min * 60;
            imin = (int)sec;

            isec = (int)((min - imin / 60F) * 3600);
            sb.append(du).append('°').append(imin).append('′').append(isec).append('″');
            if (newCD.longitude < 0) {
                sb.append(" W");
            }
            else {
                sb.append(" E");
            }
            return sb.toString();
        }
        catch (Exception e) {
            VLog.e(TAG, e);
            return "";
        }
    }

    /** 定位我国中心位置的坐标（北纬28.3282,东经104.91935） */
    public static VLatLng getChinaCenter() {
        // Tagged as type 0 in the class comment's codes.
        return new VLatLng(28.328200000000002, 104.91935000000001, 0);
    }

    /**
     * The type of the returned point follows the active map: GCJ-02 (type 2) for Google Maps and
     * BD-09 (type 1) for Baidu.
     */
    public static VLatLng getDefaultLatLng() {
        if (GlobalConfig.IS_GOOGLE_MAP) {
            return new VLatLng(39.9087397478, 116.3975580499, 2);
        }
        else {
            return new VLatLng(39.915091, 116.403943, 1);
        }
    }

    /**
     * Returns 0 when either point is null. With Google Maps, both points are taken in their Google
     * form and Location.distanceBetween writes the distance in meters into result[0]. Otherwise
     * Baidu's DistanceUtil measures between the Baidu forms.
     */
    public static double getDistance(VLatLng p1, VLatLng p2) {
        if (p1 == null || p2 == null) return 0;
        if (GlobalConfig.IS_GOOGLE_MAP) {
            float[] result = new float[1];
            LatLng p1l = p1.getGoogle();
            LatLng p2l = p2.getGoogle();
            Location.distanceBetween(p1l.latitude, p1l.longitude, p2l.latitude, p2l.longitude, result);
            return result[0];
        }
        else {
            return DistanceUtil.getDistance(p1.getBaidu(), p2.getBaidu());
        }
    }

    /**
     * Returns 0 (WGS84) when outOfChina counts the point as outside and 2 (GCJ-02) when it does
     * not. The point is passed with type 0, so it is tested as given, with no conversion.
     */
    public static int getGpsType(LatLng ll) {
        if (outOfChina(ll.latitude, ll.longitude, 0)) {
            return 0;
        }
        else {
            return 2;
        }
    }

    /**
     * Even-odd ray test in which latitude and longitude swap roles. Each edge whose longitude span
     * straddles pointLng and whose crossing latitude is below pointLat flips ret, so an odd number
     * of crossings means inside. polyLat and polyLng are parallel vertex arrays of equal length,
     * and j trails i so the closing edge from last to first is included. Empty arrays return
     * false. Example: a square with corners at latitudes 0 and 10 and longitudes 0 and 10, tested
     * at (5,5), has only its latitude-0 edge crossing below the point, so ret flips once to true.
     */
    public static boolean isInsidePolygon(double pointLat, double pointLng, double[] polyLat, double[] polyLng) {
        boolean ret = false;
        for (int i = 0, j = polyLat.length - 1; i < polyLat.length; j = i++) {
            // One end must lie strictly below pointLng and the other at or above it, so a vertex
            // on the ray is counted for only one of its two edges. This also makes polyLng[i]
            // differ from polyLng[j], which keeps the division below defined. The latitude test
            // skips edges that lie wholly above the point.
            if ((((polyLng[i] < pointLng) && (polyLng[j] >= pointLng)) || ((polyLng[j] < pointLng) && (polyLng[i] >= pointLng)))
                    && (polyLat[i] <= pointLat || polyLat[j] <= pointLat)) {
                // Linear interpolation gives the edge's latitude at pointLng.
                if (polyLat[i] + (pointLng - polyLng[i]) / (polyLng[j] - polyLng[i]) * (polyLat[j] - polyLat[i]) < pointLat) {
                    ret = !ret;
                }
            }
        }
        return ret;
    }

    /**
     * Any type other than 0 is first converted to WGS84, so every input is tested against the
     * outlines in one system. A point outside the mainland outline is out of China. A point inside
     * that outline still counts as out when GlobalConfig.isUseChinaMadeMap() is false and the
     * point falls in the Hong Kong, Macau or Taiwan outline.
     */
    public static boolean outOfChina(double lat, double lng, int type) {
        if (type != 0) {
            double[] g = transfrom(lat, lng, type, 0);
            lat = g[0];
            lng = g[1];
        }

        if (!isInsidePolygon(lat, lng, RegionPolygonChina.latitudes, RegionPolygonChina.longitudes)) {
            return true;
        }
        else {
            if (!GlobalConfig.isUseChinaMadeMap() && (isInsidePolygon(lat, lng, RegionPolygonChina.HongKong.latitudes, RegionPolygonChina.HongKong.longitudes)
                    || isInsidePolygon(lat, lng, RegionPolygonChina.Macau.latitudes, RegionPolygonChina.Macau.longitudes) || isInsidePolygon(lat, lng, RegionPolygonChina.TaiWan.latitudes, RegionPolygonChina.TaiWan.longitudes))) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Approximates the inverse of Baidu's GCJ-02 to BD-09 conversion by reflection. If converting
     * p adds an offset d, then p − d ≈ 2p − convert(p), which holds while the offset changes
     * little over a distance of d. A null desCd is replaced by a new array, and the filled array
     * is returned.
     */
    private static double[] trans_GCJ02_From_Baidu(double[] srcCd, double[] desCd) {
        if (desCd == null) desCd = new double[2];
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordType.COMMON);
        com.baidu.mapapi.model.LatLng cd = converter.coord(new com.baidu.mapapi.model.LatLng(srcCd[0], srcCd[1])).convert();
        desCd[0] = srcCd[0] * 2 - cd.latitude;
        desCd[1] = srcCd[1] * 2 - cd.longitude;
        return desCd;
    }

    /**
     * Converts the same point to BD-09 twice, once as GPS and once as COMMON. The gap between the
     * two outputs approximates the WGS84 to GCJ-02 offset at that point, and that gap is added to
     * the source.
     */
    private static double[] trans_GCJ02_From_WGS84(double[] srcCd, double[] desCd) {
        if (desCd == null) desCd = new double[2];
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordType.GPS);
        com.baidu.mapapi.model.LatLng cd = new com.baidu.mapapi.model.LatLng(srcCd[0], srcCd[1]);
        com.baidu.mapapi.model.LatLng latlonBD = converter.coord(cd).convert();
        converter = new CoordinateConverter();
        converter.from(CoordType.COMMON);
        com.baidu.mapapi.model.LatLng latlonGCJ = converter.coord(cd).convert();
        desCd[0] = srcCd[0] + (latlonBD.latitude - latlonGCJ.latitude);
        desCd[1] = srcCd[1] + (latlonBD.longitude - latlonGCJ.longitude);
        return desCd;
    }

    /**
     * Uses the same reflection as trans_GCJ02_From_Baidu but with the GPS converter, so the result
     * approximates WGS84 from BD-09.
     */
    private static double[] trans_WGS84_From_Baidu(double[] srcCd, double[] desCd) {
        if (desCd == null) desCd = new double[2];
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordType.GPS);
        com.baidu.mapapi.model.LatLng cd = converter.coord(new com.baidu.mapapi.model.LatLng(srcCd[0], srcCd[1])).convert();
        desCd[0] = srcCd[0] * 2 - cd.latitude;
        desCd[1] = srcCd[1] * 2 - cd.longitude;
        return desCd;
    }

    /**
     * Mirrors trans_GCJ02_From_WGS84 by subtracting the same GPS-minus-COMMON gap instead of
     * adding it. Unlike the other helpers it needs a non-null desCd, and transfrom always passes
     * one.
     */
    private static double[] trans_WGS84_From_GCJ02(double[] srcCd, double[] desCd) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordType.GPS);
        com.baidu.mapapi.model.LatLng cd = new com.baidu.mapapi.model.LatLng(srcCd[0], srcCd[1]);
        com.baidu.mapapi.model.LatLng latlonBD = converter.coord(cd).convert();
        converter = new CoordinateConverter();
        converter.from(CoordType.COMMON);
        com.baidu.mapapi.model.LatLng latlonGCJ = converter.coord(cd).convert();
        desCd[0] = srcCd[0] - (latlonBD.latitude - latlonGCJ.latitude);
        desCd[1] = srcCd[1] - (latlonBD.longitude - latlonGCJ.longitude);
        return desCd;
    }

    private static double transformLat(double x, double y) {
        double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        lat += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        lat += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        lat += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return lat;
    }

    private static double transformLon(double x, double y) {
        double lon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        lon += (20.0 * Math.sin(6.0 * x * PositionUtil.pi) + 20.0 * Math.sin(2.0 * x * PositionUtil.pi)) * 2.0 / 3.0;
        lon += (20.0 * Math.sin(x * PositionUtil.pi) + 40.0 * Math.sin(x / 3.0 * PositionUtil.pi)) * 2.0 / 3.0;
        lon += (150.0 * Math.sin(x / 12.0 * PositionUtil.pi) + 300.0 * Math.sin(x / 30.0 * PositionUtil.pi)) * 2.0 / 3.0;
        return lon;
    }

    /**
     * Parses the strings with format(String[], double[]) first, so lat and lng must follow that
     * fixed-width layout, e.g. "2237.0917" and "11404.26456".
     */
    public static double[] transfrom(String lat, String lng, int from, int to) {
        double[] cd = format(new String[] { lat, lng }, null);
        return transfrom(cd[0], cd[1], from, to);
    }

    /**
     * Codes follow the class comment: 0 is WGS84, 1 is BD-09 and 2 is GCJ-02. WGS84 and GCJ-02
     * reach BD-09 directly through Baidu's converter, and each other supported pair goes through a
     * private helper. Returns a new array holding {lat, lng}.
     */
    public static double[] transfrom(double lat, double lng, int from, int to) {
        double[] result = new double[2];
        switch (from) {
            case 0:
                switch (to) {
                    case 2:
                        trans_GCJ02_From_WGS84(new double[] { lat, lng }, result);
                        break;
                    case 1: {
                        CoordinateConverter converter = new CoordinateConverter();
                        converter.from(CoordType.GPS);
                        com.baidu.mapapi.model.LatLng cd = converter.coord(new com.baidu.mapapi.model.LatLng(lat, lng)).convert();
                        result[0] = cd.latitude;
                        result[1] = cd.longitude;
                        break;
                    }
                }
                break;
            case 2:
                switch (to) {
                    case 0:
                        trans_WGS84_From_GCJ02(new double[] { lat, lng }, result);
                        break;
                    case 1: {
                        CoordinateConverter converter = new CoordinateConverter();
                        converter.from(CoordType.COMMON);
                        com.baidu.mapapi.model.LatLng cd = converter.coord(new com.baidu.mapapi.model.LatLng(lat, lng)).convert();
                        result[0] = cd.latitude;
                        result[1] = cd.longitude;
                        break;
                    }
                }
                break;
            case 1:
                switch (to) {
                    case 0:
                        trans_WGS84_From_Baidu(new double[] { lat, lng }, result);
                        break;
                    case 2:
                        trans_GCJ02_From_Baidu(new double[] { lat, lng }, result);
                        break;
                }
                break;
        }
        // A pair with no branch, such as an equal from and to or an unknown code, leaves result at
        // {0, 0}, so the input comes back unchanged.
        if (result[0] == 0 && result[0] == result[1]) {
            result[0] = lat;
            result[1] = lng;
        }
        return result;
    }

    /***
     * 根据经纬度分转换为度的形式
     */
    public static double[] format(String[] cd, double[] dcd) {
        if (dcd == null) dcd = new double[2];
        try {
            if (cd[0].startsWith("-")) {
                // Minutes are subtracted here because the degree part already carries the minus
                // sign.
                dcd[0] = Double.parseDouble(cd[0].substring(0, 3)) - Double.parseDouble(cd[0].substring(3)) / 60;
            }
            else {
                dcd[0] = Double.parseDouble(cd[0].substring(0, 2)) + Double.parseDouble(cd[0].substring(2)) / 60;
            }
            if (cd[1].startsWith("-")) {
                dcd[1] = Double.parseDouble(cd[1].substring(0, 4)) - Double.parseDouble(cd[1].substring(4)) / 60;
            }
            else {
                dcd[1] = Double.parseDouble(cd[1].substring(0, 3)) + Double.parseDouble(cd[1].substring(3)) / 60;
            }
        }
        catch (Exception e) {
            VLog.e("PostionUtil", e);
        }
        return dcd;
    }

    /***
     * 根据经度纬度(度)转度分值
     */
    public static String[] format(double[] cd, String[] desCd) {
        if (desCd == null) desCd = new String[2];
        // 用绝对值
        double[] da = new double[] { Math.abs(cd[0]), Math.abs(cd[1]) };
        // 分离数据
        String[] sa = String.valueOf(da[0]).split("[.]");
        // 位数不足补零
        sa[0] = "000" + sa[0];
        // 保留度的固定位数
        sa[0] = sa[0].substring(sa[0].length() - 2);
        double tmp = Double.parseDouble("0." + sa[1]);
        // 获取分
        tmp *= 60;
        // Minutes under 10 get a leading zero, so their whole part is always two digits and the
        // string keeps the fixed width that the parser expects.
        if (tmp < 10) {
            sa[1] = String.valueOf("0" + tmp + "00000000");
        }
        else {
            sa[1] = String.valueOf(tmp + "00000000");
        }
        // The appended zeros guarantee at least 8 characters before the cut, so 30.0 becomes
        // "30.00000".
        sa[1] = sa[1].substring(0, 8);
        desCd[0] = sa[0] + sa[1];
        // 获取真实(有正负)
        if (da[0] != cd[0]) desCd[0] = "-" + sa[0] + sa[1];

        sa = String.valueOf(da[1]).split("[.]");
        sa[0] = "000" + sa[0];
        sa[0] = sa[0].substring(sa[0].length() - 3);
        tmp = Double.parseDouble("0." + sa[1]);
        tmp *= 60;
        if (tmp < 10) {
            sa[1] = String.valueOf("0" + tmp + "00000000");
        }
        else {
            sa[1] = String.valueOf(tmp + "00000000");
        }
        sa[1] = sa[1].substring(0, 8);
        desCd[1] = sa[0] + sa[1];
        if (da[1] != cd[1]) desCd[1] = "-" + sa[0] + sa[1];

        return desCd;
    }

    /**
     * Baidu LatLng values are treated as BD-09, so the code is always 1 whatever the point.
     */
    public static int getGpsType(com.baidu.mapapi.model.LatLng ll) {
        return 1;
    }

}
