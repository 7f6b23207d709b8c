/*
 * Describes a locked clip whose file name encodes its timing: "L_", the start time as
 * yyyyMMddHHmmss in GMT, "_", the duration in whole seconds, then ".flv". One constructor builds
 * the name from start and duration, and the other parses those values back out of such a name.
 */
package com.bririrex.app.sdk.bz.livemgr.mode;

import android.graphics.Bitmap;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 锁定录像信息
 */
public class VideoLockInfo {
    /**
     * Each instance owns its formatter. The private constructor sets GMT, and both public
     * constructors call it first, so formatting and parsing agree.
     */
    private SimpleDateFormat formate = new SimpleDateFormat("yyyyMMddHHmmss");
    public String name;
    public long start;
    public long end;

    public long duration;

    private boolean lockSwitch;//锁的开关
    public Bitmap thumbBitmap;

    private VideoLockInfo() {
        formate.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    public String format(long time) {
        return formate.format(new Date(time));
    }

    public String getLocalPath(Device dev) {
        return StorageMgr.getTrunkPath(dev, 1) + name;
    }

    public boolean isLock() {
        return lockSwitch;
    }

    public void setLockSwitch(boolean lockSwitch) {
        this.lockSwitch = lockSwitch;
    }

    @Override
    public String toString() {
        return "VideoLockInfo [name=" + name + ", start=" + start + ", end="
                + end + "]";
    }

    public VideoLockInfo(long start, long duration) {
        this();
        this.start = start;
        this.duration = duration;
        this.end = start + duration;
        // Duration is cut to whole seconds, for example 12500 ms becomes "12". Parsing that name
        // back yields 12000, not 12500.
        name = "L_" + format(start) + "_" + duration / 1000 + ".flv";
    }

    public VideoLockInfo(String lockName) {
        this();
        name = lockName;
        try {
            // replace removes every occurrence of the text, not just the prefix or suffix. Parse
            // errors are swallowed, leaving start, duration and end at 0, or with only start set
            // if the duration token is bad.
            lockName = lockName.replace("L_", "");
            lockName = lockName.replace(".flv", "");
            String[] tokens = lockName.split("_");
            start = formate.parse(tokens[0]).getTime();
            duration = Long.parseLong(tokens[1]) * 1000;
            end = start + duration;
        } catch (Exception e) {
        }
    }
}
