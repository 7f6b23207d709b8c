/*
 * Holds the latitude and longitude strings and time of a picture's GPS position, and checks that
 * both strings have the expected numeric shape and that a time is set.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.bririrex.app.sdk.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 图片gps信息
 */

public class JpegGpsInfo {
    public static final String TAG = "JpegGpsInfo";
    public String latitude = "0000.00000";
    public String longitude = "00000.00000";
    public int gpsType = 0;
    public long time = 0;
    /**
     * Allows optional leading minus signs, four or five digits, one separating character and any
     * number of trailing digits.
     */
    private final static String GPS_PATTERN = "(-{0,})([0-9]{4,5}).([0-9]{0,})";
    private static Pattern pattern = Pattern.compile(GPS_PATTERN);

    public JpegGpsInfo() {
        super();
    }

    public JpegGpsInfo(String latitude,String longitude,long time) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    /**
     * The default coordinates match the pattern, but the default time of 0 still makes the object
     * invalid.
     */
    public boolean isValid() {
        if (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)) {
            return false;
        }

        Matcher matcher = pattern.matcher(latitude);
        Matcher matcherLog = pattern.matcher(longitude);
        if (matcher.matches() && matcherLog.matches() && time > 0) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "JpegGpsInfo [" + "latitude=" + latitude + ", longitude=" + longitude + ", time=" + time + "]";
    }
}
