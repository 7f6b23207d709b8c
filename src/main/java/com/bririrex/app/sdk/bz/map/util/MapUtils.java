/*
 * Parses GPS track text files and thins, converts and formats the results. The file readers turn
 * $GPRMC lines into GpsRmcInfo points, then attach $GPGGA elevation, $GSENSOR samples and event
 * records to them. The thinning helpers then drop points that differ little from the last kept
 * point. Other helpers convert between decimal, degree-minute and EXIF rational coordinates to
 * read and write JPEG GPS tags, format speeds, mileage and coordinates for display, turn map
 * status into JSON and back, and render Views into Bitmaps. The class holds only constants, and
 * each method works on its arguments and fresh formatter objects.
 */
package com.bririrex.app.sdk.bz.map.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.ElevationDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.VTrackInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {
    public static final String TAG = "MapUtils";
    public static final String  GAODE_MAP_PACKAGE_NAME = "com.autonavi.minimap";
    public static final String  BAIDU_MAP_PACKAGE_NAME = "com.baidu.BaiduMap";
    public static final String  GOOGLE_MAP_PACKAGE_NAME = "";
    public static final String  TECENT_MAP_PACKAGE_NAME = "";
    public static final String MAKEBITMAP_VIEW_ERROR = "makebitmap_view_error";
    /**
     * bit map 下标
     */
    public static final int     MAP_TYPE_DEFAULT          = -1;
    /**
     * These values are indexes into the array returned by checkMapInstall, which has slots 0 to 3;
     * MAP_TYPE_DEFAULT (-1) is not a valid index there.
     */
    public static final int     MAP_TYPE_BAIDU            = 0;
    public static final int     MAP_TYPE_GAODE            = 1;
    public static final int     MAP_TYPE_GOOGLE           = 2;
    public static final int     MAP_TYPE_TENCENT          = 3;
    
    /**
     * A String.format template whose five %s slots are filled in order: poi name, latitude,
     * longitude, dev and style.
     */
    public static final String  GAODE_MAP_NAVI_STRING = "androidamap://navi?sourceApplication=DDPAI&poiname=%s&lat=%s&lon=%s&dev=%s&style=%s"; // 基本导航,路线规划
    /**
     * 检查地图安装情况
     */
    public static boolean[] checkMapInstall() {
        // The size 4 matches the four MAP_TYPE indexes. If an exception is thrown, the slots not
        // yet set stay false, so the caller always gets a full array.
        boolean[] boo = new boolean[4];
        try {
            // Collects the package name of every installed package into a plain list, which the
            // lines below search with contains.
            List<PackageInfo> packageInfo = AppLib.getInstance().appContext.getPackageManager()
                    .getInstalledPackages(0);
            List<String> pN = new ArrayList<String>();
            if (packageInfo != null) {
                for (int i = 0; i < packageInfo.size(); i++) {
                    pN.add(packageInfo.get(i).packageName);
                }
            }
            boo[MAP_TYPE_BAIDU] = pN.contains(BAIDU_MAP_PACKAGE_NAME) ? true : false;
            boo[MAP_TYPE_GAODE] = pN.contains(GAODE_MAP_PACKAGE_NAME) ? true : false;
            boo[MAP_TYPE_GOOGLE] = pN.contains(GOOGLE_MAP_PACKAGE_NAME) ? true : false;
            boo[MAP_TYPE_TENCENT] = pN.contains(TECENT_MAP_PACKAGE_NAME) ? true : false;
        }
        catch (Exception e) {
            VLog.e(TAG, e);
        }
        return boo;
    }
    
    /**
     * Thins a track by keeping the first point, then each point that isPointValid judges different
     * enough from the last kept point (not from its direct neighbour). min multiplies every
     * threshold, and values below 1 are raised to 1 so no threshold drops to zero or below.
     */
    private static List<GpsRmcInfo> compres(List<GpsRmcInfo> rmcList, int min) {
        if(min < 1) {
            min = 1;
        }
        List<GpsRmcInfo> datas = new ArrayList<GpsRmcInfo>();
        GpsRmcInfo tempRmcInfo = null;
        for (GpsRmcInfo rmcInfo : rmcList) {
            if (tempRmcInfo == null) {
                datas.add(rmcInfo);
                tempRmcInfo = rmcInfo;
                continue;
            }
            if (isPointValid(tempRmcInfo, rmcInfo, min)) {
                datas.add(rmcInfo);
                tempRmcInfo = rmcInfo;
            }
        }
        // Returning here on an empty list avoids get(size - 1) throwing on index -1.
        if (rmcList.isEmpty())
            return datas;
        GpsRmcInfo last = rmcList.get(rmcList.size() -1);
        // Identity comparison is enough because the elements are the same objects as in rmcList.
        // Appending the last point keeps the track's end: for points A, B, C where only A passed,
        // the result is A, C.
        if(tempRmcInfo != last) {
            datas.add(last);
        }
        return datas;
    }

    public static List<GpsRmcInfo> compresGprmcs(List<GpsRmcInfo> rmcList) {
       return compres(rmcList, 1);
    }
    
    /**
     * Repeats the thinning pass with min = 1, 2, 3… on the previous result until fewer than
     * maxSize points remain. For example, with maxSize 200 a 500-point list is thinned with min 1;
     * if 250 points remain, that list is thinned again with min 2.
     */
    public static List<GpsRmcInfo> compresGprmcs(List<GpsRmcInfo> rmcList, int maxSize) {
        int min = 1;
        while(rmcList.size() >= maxSize) {
            rmcList = compres(rmcList, min);
            ++min;
        }
        return rmcList;
    }
    
    public static boolean isPointValid(GpsRmcInfo tempRmcInfo, GpsRmcInfo rmcInfo) {
        return isPointValid(tempRmcInfo, rmcInfo, 1);
    }

    /**
     * 判断是否为有效点
     * 
     * @param a
     * @param b
     * @param min
     * @return
     */
    public static boolean isPointValid(GpsRmcInfo a, GpsRmcInfo b, int min) {
        // Null or invalid points never count as different, so compres keeps them only when one is
        // the final element.
        if (a == null || b == null)
            return false;
        if (!a.isValid || !b.isValid)
            return false;
        // Any single check that exceeds its threshold makes the point worth keeping. Each
        // threshold is scaled by min, so with min 2 the limits are: heading 6, elevation 2, speed
        // 2, sensor x or y 60, distance 600 metres and time difference 60000.
        if (Math.abs(a.floorDirec - b.floorDirec) > 3 * min)
            return true;
        // 10000.0 表示没有海拔值
        if (a.elevation != GpsRmcInfo.ELEVATION_INVAILD
                && b.elevation != GpsRmcInfo.ELEVATION_INVAILD) {
            // Elevation is compared only when both points carry a value.
            if (Math.abs(a.elevation - b.elevation) > 1 * min)
                return true;
        }

        if (Math.abs(a.floorSpeed - b.floorSpeed) > 1 * min)
            return true;

        // Sensor data is optional and is compared only when both points have it.
        if (a.sensorDatas != null && b.sensorDatas != null) {
            if (Math.abs(a.sensorDatas.x - b.sensorDatas.x) > 30 * min
                    || Math.abs(a.sensorDatas.y - b.sensorDatas.y) > 30 * min)
                return true;
        }
        // getDistance returns metres, so this is 300 metres times min.
        if (getDistance(a, b) > 300 * min)
            return true;
        
        if (Math.abs(a.time - b.time) > 30000 * min)
            return true;
        return false;
    }

    /**
     * 两点之间距离
     * 
     * @param a
     * @param b
     * @return
     */
    public static double getDistance(GpsRmcInfo a, GpsRmcInfo b) {
        // Returning 0 for null means the distance check in isPointValid can never pass for a
        // missing point.
        if (a == null || b == null)
            return 0;
        VLatLng aPoint = a.getLatLng();
        VLatLng bPoint = b.getLatLng();
        // The flag chooses Android's Location.distanceBetween on the raw coordinates, or the Baidu
        // DistanceUtil on points converted with getBaidu. Both give metres.
        if (GlobalConfig.IS_GOOGLE_MAP) {
            float[] result = new float[1];
            Location.distanceBetween(aPoint.latitude, aPoint.longitude, bPoint.latitude,
                    bPoint.longitude, result);
            return result[0];
        }
        else {
            return DistanceUtil.getDistance(aPoint.getBaidu(), bPoint.getBaidu());
        }
    }

    /**
     * Converts element by element, keeping the input order.
     */
    public static List<LatLng> getBDLatlng(List<VLatLng> latlngs) {
        List<LatLng> list = new ArrayList<LatLng>();
        for (VLatLng latlng : latlngs) {
            list.add(latlng.getBaidu());
        }
        return list;
    }

    public static List<com.google.android.gms.maps.model.LatLng> getGGLatlng(List<VLatLng> latlngs) {
        List<com.google.android.gms.maps.model.LatLng> list = new ArrayList<com.google.android.gms.maps.model.LatLng>();
        for (VLatLng latlng : latlngs) {
            list.add(latlng.getGoogle());
        }
        return list;
    }

    /**
     * 不支持从视频读取地理信息，始终返回null
     */
    public static String[] readGpsByVideoFile(String fullPath) {
        return null;
    }
    
    /**
     * Reverse of formatMapStatus, so the JSON keys must stay the same in both. Missing numeric
     * keys become NaN through optDouble, or 0 for gpstype. Null, empty or malformed input gives
     * null.
     */
    public static VMapStatus parseMapStatus(String mapStatusString) {
        if (mapStatusString == null || mapStatusString.equals("")) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(mapStatusString);
            float overlook = (float) object.optDouble("overlook");
            float rotate = (float) object.optDouble("rotate");
            float zoom = (float) object.optDouble("zoom");

            double latitude = object.optDouble("latitude");
            double longitude = object.optDouble("longitude");
            int gpsType = object.optInt("gpstype");
            VMapStatus mapStatus = VMapStatus.build(zoom, overlook, rotate,
                    new VLatLng(latitude, longitude, gpsType));
            return mapStatus;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The identity check covers two nulls. Only zoom and coordinates are compared, so statuses
     * that differ only in overlook, rotate or gps type count as equal.
     */
    public static boolean isMapStatusEquals(VMapStatus status, VMapStatus other) {
        if (status == other) {
            return true;
        }
        return status != null && other != null && status.getZoom() == other.getZoom()
                && status.getLatlng().latitude == other.getLatlng().latitude
                && status.getLatlng().longitude == other.getLatlng().longitude;
    }
    
    /**
     * mapStatus must not be null; only JSONException is turned into an empty string.
     */
    public static String formatMapStatus(VMapStatus mapStatus) {
        try {
            JSONObject object = new JSONObject();
            object.put("overlook", mapStatus.getOverlook());
            object.put("rotate", mapStatus.getRotate());
            object.put("zoom", mapStatus.getZoom());
            object.put("latitude", mapStatus.getLatlng().latitude);
            object.put("longitude", mapStatus.getLatlng().longitude);
            object.put("gpstype", mapStatus.getLatlng().gpsType);
            return object.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Mileage is scaled the same way as speed.
     */
    public static String formatMileage(long mileage) {
        return formatSpeed(mileage);
    }

    public static String formatSpeed(long speed) {
        return formatSpeed(speed, false);
    }

    /**
     * Each step is an integer division followed by one float division, so digits are cut off, not
     * rounded. The effect is divide by 1000: 12345 gives 1234 / 100.0 = "12.34"; 123456 gives
     * "123.4"; 1234567 gives "1234". With oneDecimal, 12345 gives "12.3".
     */
    public static String formatSpeed(long speed, boolean oneDecimal) {
        if (oneDecimal) {
            return "" + speed / 100 / 10.0f;
        }
        if (speed > 999999) {
            return "" + speed / 1000;
        }
        if (speed > 99999) {
            return "" + speed / 100 / 10.0f;
        }
        return "" + speed / 10 / 100.0f;
    }

    /**
     * Takes degree-minute strings: the first two characters (latitude) or three (longitude) are
     * degrees and the rest is minutes. For example, "3130.5000" gives 31 + 30.5 / 60 = 31.50833. A
     * '-' anywhere marks the value as negative and is removed before parsing.
     */
    public static String formatLocation(String latitude, String longitude) {
        double lat = 0;
        double lng = 0;
        int latSign = 1;
        int lngSign = 1;
        try {
            if (latitude.contains("-")) {
                latitude = latitude.replace("-", "");
                latSign = -1;
            }
            if (longitude.contains("-")) {
                longitude = longitude.replace("-", "");
                lngSign = -1;
            }
            double latValue = Double.parseDouble(latitude.substring(0, 2))
                    + Double.parseDouble(latitude.substring(2)) / 60.0;
            double lngValue = Double.parseDouble(longitude.substring(0, 3))
                    + Double.parseDouble(longitude.substring(3)) / 60.0;
            // Both values are assigned only after both parse. If either fails, both stay 0.
            lat = latValue;
            lng = lngValue;
        } catch (Exception e) {
            // 解析失败时按 0 处理
        }
        return formatLocation(lat * latSign, lng * lngSign);
    }

    /**
     * Pads the decimal text with zeros and cuts it to a fixed width: 6 characters for latitude, 7
     * for longitude. For example, 31.5 gives "N31.500°", -31.5 gives "S31.500°", and 121.5 gives
     * "E121.500°". Negative values are negated first so no minus sign appears after the letter.
     */
    public static String formatLocation(double latitude, double longitude) {
        String lat;
        String lng;
        try {
            lat = "N" + (latitude + "000000").substring(0, 6) + "\u00b0";
            if (latitude < 0) {
                lat = "S" + (-latitude + "000000").substring(0, 6) + "\u00b0";
            }
            lng = "E" + (longitude + "0000000").substring(0, 7) + "\u00b0";
            if (longitude < 0) {
                lng = "W" + (-longitude + "0000000").substring(0, 7) + "\u00b0";
            }
        } catch (Exception e) {
            lat = "N00.000\u00b0";
            lng = "E000.000\u00b0";
        }
        return lat + "," + lng;
    }
    
    /**
     * Returns a new SimpleDateFormat on each call, so no formatter object is shared between
     * callers or threads.
     */
    private static SimpleDateFormat locFormat() {
        return new SimpleDateFormat("yyyyMMddHHmmss");
    }
    
    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
    
    /**
     * Writes a 14-digit yyyyMMddHHmmss string. If formatting fails, the result falls back to epoch
     * 0 in UTC, which is "19700101000000".
     */
    public static String formatCameraTimeStr(long dstMillis, boolean utcTime) {
        String rs = null;
        try {
            if(utcTime) {
                rs = utcFormat().format(dstMillis);
            } else {
                rs = locFormat().format(dstMillis);
            }
        } catch (Exception e) {
            rs = utcFormat().format(0);
        }
        return rs;
    }
    
    /**
     * Returns 0 when the text can't be parsed, after logging the error.
     */
    public static long parseCameraTimeStr(String dateTimeStr, boolean utcTime) {
        long rs = 0;
        try {
            if(utcTime) {
                rs = locFormat().parse(dateTimeStr).getTime();
            } else {
                rs = utcFormat().parse(dateTimeStr).getTime();
            }
        } catch (ParseException e) {
            VLog.e(TAG, e);
        }
        return rs;
    }
    
    /**
     * 获取视频开始到结束的数据
     * 
     * @param videoFile 视频
     * @return
     */
    public static List<VLatLng> getLatlngs(File videoFile) {
        return getLatlngs(videoFile, null);
    }
    
    /**
     * 获取视频开始到结束的数据
     * 
     * @param videoFile 视频
     * @param result 回填有效值
     * @return
     */
    public static List<VLatLng> getLatlngs(File videoFile, VTrackInfo result) {
        // Keeps only $GPRMC sentences that split into exactly 13 fields and whose status field
        // (index 2) is "A". Fields 3 to 6 hold latitude, N/S, longitude and E/W. Points are
        // returned in file order with gps type 0.
        List<VLatLng> latlngs = new ArrayList<VLatLng>();
        if (videoFile == null || !videoFile.exists()) {
            return latlngs;
        }
        String firstLine = null, lastLine = null;
        BufferedReader reader = null;
        String str = null;
        try {
            VLatLng latlng = null;
            reader = new BufferedReader(new FileReader(videoFile));
            while ((str = reader.readLine()) != null) {
                if (str.startsWith("$GPRMC")) {
                    String[] gprmc = str.split(",");
                    if (gprmc.length == 13 && gprmc[2].equals("A")) {
                        if(firstLine == null) {
                            firstLine = str;
                        }
                        latlng = new VLatLng(GpsRmcInfo.parseLatitude(gprmc[3],
                                GpsRmcInfo.isNorth(gprmc[4])),
                                GpsRmcInfo.parseLongitude(gprmc[5],
                                GpsRmcInfo.isEast(gprmc[6])), 0);
                        latlngs.add(latlng);
                        lastLine = str;
                    }
                }
            }
            // result receives the first and last accepted sentences. When no sentence was
            // accepted, both GpsRmcInfo objects are built from null.
            if (result != null) {
                result.validStart = new GpsRmcInfo(firstLine);
                result.validEnd = new GpsRmcInfo(lastLine);
            }
        }
        catch (IOException e) {
            VLog.e(TAG, e);
        }
        finally{
            IoUtils.closeSilently(reader);
        }
        return latlngs;
    }
    
    /**
     * 返回校验过的集合
     * 
     * @param originlist
     * @return
     */
    public static List<VLatLng> getLatlngs(List<GpsRmcInfo> originlist) {
        // Lists with fewer than two points give an empty result, even a one-point list.
        List<VLatLng> list = new ArrayList<VLatLng>();
        if (originlist == null || originlist.size() < 2)
            return list;
        GpsRmcInfo temp = originlist.get(0), last = null;
        list.add(temp.getLatLng());
        // The loop visits element 0 again, but comparing a point with itself passes no threshold,
        // so it is not added twice.
        for (GpsRmcInfo gr : originlist) {
            last = gr;
            if (isPointValid(temp, gr)) {
                list.add(gr.getLatLng());
                temp = gr;
            }
        }
        // Appends the final point when it was not the last one kept, so the line always reaches
        // the end of the track. This relies on GpsRmcInfo.equals.
        if(last != null && !temp.equals(last)) {
            list.add(last.getLatLng());
        }
        return list;
    }
    
    /**
     * 获取jpg文件经纬度信息
     * @param jpegFile
     * @return
     */
    public static VLatLng getMapGpsByJpegFile(File jpegFile) {
        // jpegFile must not be null. The result is null when the image lacks usable GPS tags.
        JpegGpsInfo gpsInfo = readGpsByJpegFile(jpegFile.getAbsolutePath());
        VLatLng mapGps = null;
        if (gpsInfo != null)
            mapGps = new VLatLng(gpsInfo.latitude, gpsInfo.longitude, 0);
        return mapGps;
    }
    
    /**
     * 创建一个bitmap
     */
    public static Bitmap makeBitmapFromView(View v, int dstWidth, int dstHeight, VideoOperateListener vipListener) {
        // Draws the view through its drawing cache, then scales the cached bitmap to dstWidth ×
        // dstHeight with filtering.
        if (v == null) {
            return null;
        }
        Bitmap newBitmap = null;
        
        long s = System.currentTimeMillis();
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap;
        try {
            v.buildDrawingCache();
            bitmap = v.getDrawingCache();
            if (null == bitmap) {
                Log.v("", "makeBitmapFromView null == newBitmap");
                v.setDrawingCacheEnabled(false);
                return newBitmap;
            }
        } catch (Exception e) {
            if (null != vipListener) {
                v.setDrawingCacheEnabled(false);
            }
            return null;
        }
        // The scaled bitmap is made while the cache is still on, because the cache bitmap belongs
        // to the view and disabling the cache discards it.
        newBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        v.setDrawingCacheEnabled(false);
        Log.v("MapUtils", "makeBitmapFrom time=" + (System.currentTimeMillis() - s) + " dstWidth:" + dstWidth + " dstHeight:" + dstHeight);
        Log.v("MapUtils", "makeBitmapFrom bitmap w/h:" + newBitmap.getWidth() + "/" + newBitmap.getHeight()
                + "view w/h:" + v.getWidth() + "/" + v.getHeight());
        return newBitmap;
    }
    
    /**
     * 创建一个bitmap
     */
    public static Bitmap makeBitmapFromView(View v) {
        // Measures the view with UNSPECIFIED specs so it takes its natural size, then lays it out
        // at the origin. This lets a view that was never attached or laid out still produce a
        // cache.
        if (v == null) {
            return null;
        }
        Bitmap newBitmap = null;
        
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(true);

        final Bitmap localBitmap = v.getDrawingCache();
        if(null == localBitmap) {
            return newBitmap;
        }
        // createBitmap copies the cache at its natural size before the cache is disabled.
        newBitmap = Bitmap.createBitmap(localBitmap);
        v.setDrawingCacheEnabled(false);
        Log.v(TAG, "isRecycled" + newBitmap.isRecycled() + " w/h" + newBitmap.getWidth()+"/"+newBitmap.getHeight());
        return newBitmap;
    }
    
    /**
     * Input is an unsigned degree-minute string; the first trimLen characters are degrees. Output
     * is an EXIF rational triple with seconds in units of 1/10000. For example, "3130.5000" with
     * trimLen 2 gives d=31, m=30 and (30.5 - 30) × 60 × 10000 = 300000, so the result is
     * "31/1,30/1,300000/10000".
     */
    private static String convertGpsInfoToRationalLatLon(
            String ratLatLon,
            int trimLen) {
        if (ratLatLon == null)
            return null;
        int tempd = (int) Double.parseDouble(ratLatLon.substring(0, trimLen));
        int tempm = (int) Double.parseDouble(ratLatLon.substring(trimLen));
        int temps = (int) ((Double.parseDouble(ratLatLon.substring(trimLen)) - tempm) * 60 * 10000);
        String result = String.valueOf(tempd) + "/" + "1," + String.valueOf(tempm) + "/1,"
                + String.valueOf(temps) + "/10000";
        return result;
    }
    
    /**
     * Reverse of the conversion above. It parses three "num/den" rationals into degrees, minutes
     * and seconds, and returns "" when all three sum to zero or less. Any parse error, or a null
     * ref, returns the input unchanged.
     */
    private static String convertRationalLatLonToGpsInfo(
            String latLon,
            String refData,
            int trimLen) {
        try {
            String[] latlonArray = latLon.split(",");
            String[] dSplit = latlonArray[0].split("/");
            double d = Double.parseDouble(dSplit[0].trim()) / Double.parseDouble(dSplit[1].trim());
            String[] mSplit = latlonArray[1].split("/");
            double m = Double.parseDouble(mSplit[0].trim()) / Double.parseDouble(mSplit[1].trim());
            String[] sSplit = latlonArray[2].split("/");
            double s = Double.parseDouble(sSplit[0].trim()) / Double.parseDouble(sSplit[1].trim());
            if (d + m + s <= 0) {
                return "";
            }
            String latValue = String.valueOf((int) d);
            // Left-pads the degrees with zeros to trimLen digits: 5 with trimLen 3 becomes "005".
            if (latValue.length() < trimLen) {
                int slen = latValue.length();
                for (; slen < trimLen; slen++) {
                    latValue = "0" + latValue;
                }
            }
            // Turns seconds into a fraction of a minute, dividing further by 10 until the value is
            // at most 1. With 30 seconds this gives 0.5, so minutes 30 become 30.5 and "31" +
            // "30.5" = "3130.5".
            s /= 60;
            while (true) {
                if (s <= 1) {
                    break;
                }
                s /= 10;
            }
            m += s;
            // Minutes below 10 get a leading zero, so 5.5 minutes gives "3105.5" and the minutes
            // always start two characters after the degrees.
            if (m < 10)
                latValue += "0" + String.valueOf(m);
            else
                latValue += String.valueOf(m);
            if (refData.equals("S") || refData.equals("W")) {
                latValue = "-" + latValue;
            }
            return latValue;
        }
        catch (Exception e) {
            VLog.e(TAG, e);
            return latLon;
        }
    }
    
    // 返回值： lat,lon,time
    public static JpegGpsInfo readGpsByJpegFile(String filePath) {
        // Needs all four GPS tags (latitude, longitude and both refs). The time comes from the
        // EXIF GPS stamp in UTC, or else from the file's modification time, and stays at or below
        // 0 if neither is available.
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }        
        try {
            JpegGpsInfo jpegGpsInfo = null;
            ExifInterface exifReader = new ExifInterface(filePath);
            String latString = exifReader.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String refLat = exifReader.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longString = exifReader.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String refLong = exifReader.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            // 不为空则解析utc字符串
            long temp = coverDateTime(exifReader);
            if (temp <= 0) {
                File file = new File(filePath);
                if (file.exists()) {
                    // 以修改时间为准
                    temp = file.lastModified();
                }
            }
            long dateTimeString = temp;
            VLog.v(TAG, "latRef=" + refLat + ",lat=" + latString + ",lngRef=" + refLong + ",latLong=" + longString + ",dateTimeString=" + dateTimeString + ":-->,lat=" + latString + ",lon=" + longString);
            
            if (latString != null && refLat != null && longString != null && refLong != null) {
                // Latitude uses 2 degree digits and longitude uses 3, matching the degree-minute
                // layout formatLocation reads.
                String result1 = convertRationalLatLonToGpsInfo(latString, refLat, 2);
                String result2 = convertRationalLatLonToGpsInfo(longString, refLong, 3);
                jpegGpsInfo = new JpegGpsInfo(result1, result2, dateTimeString);
                return jpegGpsInfo.isValid() ? jpegGpsInfo : null;
            }
        }
        catch (IOException e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 获取jpg的timestamp
     * 
     * @param exIf
     * @return 毫秒值
     */
    public static long coverDateTime(ExifInterface exIf) {
        // Joins the GPS date and time stamps and parses them as UTC. The ParsePosition form
        // returns null instead of throwing on a mismatch, and it ignores trailing text after the
        // seconds. Any failure leaves the result at -1.
        long time = -1;
        if(exIf == null) {
            return time;
        }
        try {
            String dateStamp = exIf.getAttribute(exIf.TAG_GPS_DATESTAMP);
            String timeStamp = exIf.getAttribute(exIf.TAG_GPS_TIMESTAMP);
            if (null == dateStamp || null == timeStamp) {
                return time;
            }
            String dateTimeStr = new StringBuilder().append(dateStamp).append(" ").append(timeStamp).toString();
            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateTime = formatter.parse(dateTimeStr, pos);
            if (dateTime == null) {
                return time;
            }
            time = dateTime.getTime();
        }
        catch (IllegalArgumentException e) {
        }
        return time;
    }

    /**
     * Writes the signed degree-minute strings from jpegGpsInfo as EXIF GPS tags. The sign sets the
     * S/N and W/E refs, and the unsigned value becomes a rational triple. A time of 0 or less is
     * replaced by the current time.
     */
    public static void writeGpsInfoToJpeg(
            Context context,
            String filePath,
            JpegGpsInfo jpegGpsInfo) {
        if(jpegGpsInfo == null|| filePath == null || filePath.isEmpty()) {
           return; 
        }
        if(jpegGpsInfo.latitude == null|| jpegGpsInfo.longitude == null) {
            return; 
        }
        try {
            ExifInterface exifReader = new ExifInterface(filePath);
            // The hour uses a single H, so 7 o'clock is written as "7:05:09", not "07:05:09".
            SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy:MM:dd H:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            // 获取纬度参考 (北纬/南纬)
            boolean negLat = jpegGpsInfo.latitude.contains("-");
            String exifLatRef = negLat ? "S" : "N";
            // 获取经度参考 (东经/西经)
            boolean negLong = jpegGpsInfo.longitude.contains("-");
            String exifLongRef = negLong ? "W" : "E";
            
            String exifLat = convertGpsInfoToRationalLatLon(
                    jpegGpsInfo.latitude.replace("-", ""), 2);
            String exifLong = convertGpsInfoToRationalLatLon(
                    jpegGpsInfo.longitude.replace("-", ""), 3);
            long time = jpegGpsInfo.time;
            String timeStr = formatter.format(time > 0 ? time : new Date().getTime());
            VLog.v(TAG, "gpsif.latitude=" + jpegGpsInfo.latitude + ",gpsif.longitude="
                    + jpegGpsInfo.longitude + ",timeStr=" + timeStr
                    + "-->latRef=" + exifLatRef + ",lat=" + exifLat
                    + ",lngRef=" + exifLongRef + ",latLong=" + exifLong);
            exifReader.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exifLatRef);
            exifReader.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exifLongRef);
            exifReader.setAttribute(ExifInterface.TAG_GPS_LATITUDE, exifLat);
            exifReader.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exifLong);
            // The pattern contains exactly one space, so index 0 is the date part and index 1 is
            // the time part.
            exifReader.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, timeStr.split(" ")[0]);
            exifReader.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, timeStr.split(" ")[1]);
            // saveAttributes rewrites the file. The media scanner is then asked to re-index the
            // path so the stored metadata reflects the new tags.
            exifReader.saveAttributes();
            MediaScannerConnection.scanFile(context, new String[] {
                filePath
            }, null, null);
        }
        catch (IOException e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Passes a null event list, so events are still parsed and attached to points but no
     * caller-owned list collects them.
     */
    public static List<GpsRmcInfo> getRoutesByFlie(Device device, File gpsFile) {
        return getRoutesByFlie(device, gpsFile, null);
    }
    
    /**
     * 获取视频开始到结束的数据
     * 
     * @param videoFile 视频
     * @return
     */
    public static List<GpsRmcInfo> getRoutesByFlie(Device device, File videoFile, List<TrackPointData> extDataList) {
        return getRoutesByFlie(device, videoFile, extDataList, false);
    }
    
    /**
     * 已否，后门访问设备的数据
     * @param device
     * @param videoFile
     * @param extDataList
     * @param byDeviceDebug
     * @return
     */
    public static List<GpsRmcInfo> getRoutesByFlie(Device device, File videoFile, List<TrackPointData> extDataList, boolean byDeviceDebug) {
        // The first pass reads lines until $GPSENDTIME. Valid $GPRMC lines become points; $GPGGA
        // lines fill an elevation map; $GSENSOR lines fill a sensor map keyed by time, where a
        // later sample with the same time replaces the earlier one. Any other line is offered to
        // TrackPointData.build as an event. The second pass attaches elevation, sensor data and
        // events to the points.
        List<GpsRmcInfo> list = new ArrayList<GpsRmcInfo>();
        if (videoFile == null || !videoFile.exists()) {
            return list;
        }
        BufferedReader reader = null;
        String str = null;
        try {           
            GpsRmcInfo tempGr = null;
            Map<Long, SensorDatas> tempSensorMap = new HashMap<Long, SensorDatas>();
            Map<String, ElevationDatas> tempElevationMap = new HashMap<String, ElevationDatas>();
            
            reader = new BufferedReader(new FileReader(videoFile));
            SimpleDateFormat sdf = GpsRmcInfo.getDateFormat();            
            Pattern pattern = SensorDatas.makePattern();
            // When the caller supplies a list, new events are appended to it. Any events it
            // already held are also attached to points in the second pass.
            List<TrackPointData> trackPointsList = extDataList == null ? (new ArrayList<TrackPointData>()) : extDataList;
            int mEvetnIndex = 0;
            while ((str = reader.readLine()) != null) {
                GpsRmcInfo gr = null;
                if (str.startsWith("$GPRMC")) {
                    gr = new GpsRmcInfo(str, sdf);
                    if(!gr.isValid) {
                        continue;
                    }
                    list.add(gr);
                }else if (str.startsWith("$GPGGA")) {
                    ElevationDatas ed = ElevationDatas.build(str);
                    // The key joins time, latitude and longitude with no separator. It must be
                    // built in the same order as the lookup key from GpsRmcInfo fields below.
                    String key = ed.utcTime + ed.latitude + ed.longitude;
                    tempElevationMap.put(key, ed);
                } else if (str.startsWith("$GPSENDTIME")) {
                    // GPS 数据结束
                    break;
                }  else if (str.startsWith("$GSENSOR")) {
                    SensorDatas sd = SensorDatas.build(pattern, str);
                    tempSensorMap.put(sd.time, sd);
                } else{                    
                    // byDeviceDebug selects the build overload that does not take the device.
                    TrackPointData eventData = byDeviceDebug ? TrackPointData.build(str) : TrackPointData.build(str, device);
                    if (eventData != null) {
                        trackPointsList.add(eventData);
                    }
                }
            }
            // 解析海拔信息
            Iterator<GpsRmcInfo> iterator = list.iterator();
            boolean hasElevation = !tempElevationMap.isEmpty();
            // 遍历GPS 时间 和 其它详细信息轨迹点的时间
            while (iterator.hasNext()) {
                GpsRmcInfo temp = iterator.next();
                // 附加海拔值
                if(hasElevation) {
                    String key = temp.utcTime + temp.latitude + temp.longitude;
                    ElevationDatas edTemp = tempElevationMap.get(key);
                    if (edTemp != null && edTemp.isValid) {
                        temp.setElevation(edTemp);
                    }
                }
                // 传感器数据
                temp.sensorDatas = tempSensorMap.remove(temp.time);
                // A merge walk. Each event goes to the first point whose time is at or after the
                // event's time, and the index only moves forward across points. For points at 10,
                // 20, 30 and events at 5, 15, 15, 35: 5 goes to 10, both 15s go to 20, and 35 is
                // left over. An out-of-order event holds back all events after it until a point
                // reaches its time.
                while (mEvetnIndex < trackPointsList.size()) {
                    TrackPointData trackPoint = trackPointsList.get(mEvetnIndex);
                    if(temp.time >= trackPoint.time) {
                        trackPoint.setGps(temp);
                        if(temp.eventDatas == null) {
                            temp.eventDatas = new ArrayList<TrackPointData>();
                        }
                        temp.eventDatas.add(trackPoint);
                        ++mEvetnIndex;
                    } else {
                        break;
                    }
                }
            }
            //防止还有trackPoint没添加完
            if(!list.isEmpty())
                tempGr = list.get(list.size()-1);
            // Events later than every point are attached to the last point. With no points, these
            // events are not attached anywhere.
            if(tempGr != null) {
                while (mEvetnIndex < trackPointsList.size()) {
                    TrackPointData trackPoint = trackPointsList.get(mEvetnIndex);
                    trackPoint.setGps(tempGr);
                    if (tempGr.eventDatas == null) {
                        tempGr.eventDatas = new ArrayList<TrackPointData>();
                    }
                    tempGr.eventDatas.add(trackPoint);
                    ++mEvetnIndex;
                }
            }
        }
        catch (IOException e) {
            // After an IOException, the points read so far are returned without the second pass,
            // so they carry no elevation, sensor or event data.
            VLog.e(TAG, e);
        }
        finally{
            IoUtils.closeSilently(reader);
        }
        return list;
    }
}
