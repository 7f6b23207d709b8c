/*
 * Describes one downloadable track file: its type, name, start and duration, plus download state.
 * Names of each type follow a pattern of fourteen digits of start time and a duration in seconds.
 * Equality is on type, start and duration, so files with different names can count as the same;
 * sorting is by start only.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import java.util.Collections;
import java.util.List;

public  class TrackFile implements Comparable<TrackFile> {
    /**GPS包压文件的名新规则*/
    public  static final String PATTERN_GPS_TAR = "([0-9]{14})_([0-9]{1,8}).git";
    /**GPS文件的名新规则*/
    public static final String PATTERN_GPS_FILE = "([0-9]{14})_([0-9]{1,4}).gpx";
    /***sensor包压文件的名新规则*/
    public static final String PATTERN_SENSOR_TAR = "([0-9]{14})_([0-9]{1,8}).gst";
    /**sensor数据文件的名新规则*/
    public static final String PATTERN_SENSOR_FILE = "([0-9]{14})_([0-9]{1,4}).gsx";
    public static final int TYPE_GPS_TAR = 0;
    public static final int TYPE_GPS_FILE = 1;
    public static final int TYPE_SENSOR_TAR = 2;
    public static final int TYPE_SENSOR_FILE = 3;
    /**
     * One of the four TYPE_ constants; GpsTrack.addTrackFile uses it to choose a list and ignores
     * other values.
     */
    public final int type;
    public String name;
    public long start;
    public long duration;
    /***已下载次数*/
    public int downNum;
    /**
     * Set once the file is downloaded or found in the track folder.
     */
    public boolean isDownladOK;


    public TrackFile(int type,String name,long start,long duration) {
        super();
        this.type = type;
        this.name = name;
        this.start = start;
        this.duration = duration;
    }

    public static void sort(List<TrackFile> cache) {
        Collections.sort(cache);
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

        TrackFile tmp = (TrackFile) o;
        if (type != tmp.type) {
            return false;
        }
        if (start != tmp.start) {
            return false;
        }
        if (duration != tmp.duration) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = prime * type;
        // Follows equals by using type, start and duration and leaving out name.
        result = result + (int) (start ^ (start >>> 32));
        result = prime * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TrackFile{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", downNum=" + downNum +
                ", isDownladOK=" + isDownladOK +
                '}';
    }

    @Override
    public int compareTo(TrackFile another) {
        // Compares start only, so files of different types with the same start compare as 0.
        if (this.start > another.start) {
            return 1;
        } else if (this.start < another.start) {
            return -1;
        } else {
            return 0;
        }
    }
}
