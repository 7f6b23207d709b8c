package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.bririrex.app.sdk.bz.map.util.MapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describes a time range in seconds, built from yyyyMMddHHmmss strings or the EARLIEST, LATEST and
 * TRACK markers, with optional start and end points and a list of downloaded files.
 * getNeedDownSpan uses the last listed GPS file to work out which part of the range still has to
 * be fetched. Equality and hash use only the numeric start and end.
 */
public class TimeSpanInfo {
    public final static String TRACK = "track_tag"; // 轨迹
    public final static String EARLIEST = "earliest"; // 最早
    public final static String LATEST = "latest";     // 最新
    public long start; // 秒
    public long end;   // 秒
    // yyyyMMddHHmmss
    private String startStr;
    private String endStr;

    public GpsRmcInfo pointStart;//记录开始点
    public GpsRmcInfo pointEnd;//记录结束点
    public ArrayList<File> fileList;//实际文件数据
    /**
     * Leaves both strings null and both bounds at 0.
     */
    public TimeSpanInfo() {
        super();
    }

    public TimeSpanInfo(String start, String end) {
        super();
        setStartStr(start);
        setEndStr(end);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        }
        TimeSpanInfo tmp = (TimeSpanInfo) o;
        if (end != tmp.end) {
            return false;
        }
        return start == tmp.start;
    }

    public String getEndStr() {
        return endStr;
    }

    /**
     * Assumes the last file in fileList is the latest one. If that file starts at S and lasts 60
     * seconds, the remaining span starts at S plus 61 seconds, one second after its end; null
     * means the files already reach the range end.
     */
    public TimeSpanInfo getNeedDownSpan() {
        if(fileList == null || fileList.isEmpty()) {
            return new TimeSpanInfo(startStr, endStr);
        }
        Pattern pgpx = Pattern.compile(TrackFile.PATTERN_GPS_FILE);
        Matcher m = pgpx.matcher(fileList.get(fileList.size() - 1).getName());
        // A last file whose name does not match the GPS file pattern means the whole range is
        // returned again.
        if (!m.matches()) {
            return new TimeSpanInfo(startStr, endStr);
        }

        long start = MapUtils.parseCameraTimeStr(m.group(1), true);
        long duration = Integer.parseInt(m.group(2)) * 1000;
        long resultEnd = start + duration;
        if(resultEnd / 1000 >= this.end) {
            return null;
        }
        return new TimeSpanInfo(MapUtils.formatCameraTimeStr(resultEnd + 1000, false), endStr);
    }

    public String getStartStr() {
        return startStr;
    }


    @Override
    public int hashCode() {
        int result = 31 + (int) (end ^ (end >>> 32));
        result = 31 * result + (int) (start ^ (start >>> 32));
        return result;
    }

    public void setEndStr(String endStr) {
        this.endStr = endStr;
        if (endStr.equals(LATEST) || endStr.equals(TRACK)) {
            // Open-ended markers set end to Integer.MAX_VALUE seconds, so any file end compares
            // below it.
            end = Integer.MAX_VALUE;
        } else {
            end = MapUtils.parseCameraTimeStr(endStr, true) / 1000;
        }
    }

    public void setStartStr(String startStr) {
        this.startStr = startStr;
        if (startStr.equals(EARLIEST)) {
            // EARLIEST sets start to 0 seconds; other strings are parsed to milliseconds and
            // divided by 1000.
            start = 0;
        } else {
            start = MapUtils.parseCameraTimeStr(startStr, true) / 1000;
        }
    }

    @Override
    public String toString() {
        return "TimeSpanInfo [startStr=" + startStr + ", endStr=" + endStr + "]";
    }


}
