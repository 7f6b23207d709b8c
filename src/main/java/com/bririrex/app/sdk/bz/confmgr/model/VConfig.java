/*
 * Mutable settings record mirroring one row of the vconfig table, with defaults that apply to a
 * freshly created config before it is first stored.
 */
package com.bririrex.app.sdk.bz.confmgr.model;

import com.bririrex.app.sdk.GlobalConfig;

public class VConfig {

    /**
     * Stays -1 until the object is filled from a queried row; update matches rows by this value.
     */
    public int id = -1;
    public String language = null;
    public String country = null;
    /**
     * Copied from GlobalConfig when the object is constructed, so a later change to that flag does
     * not affect existing objects.
     */
    public boolean isAutoDownFileOnWifi = GlobalConfig.isAutoDownload;
    public boolean isAutoDownFileOnBgRun = false;
    public boolean isShwoPlayerDial = true;
    public long appStorageSize = 500;
    public String appStoragePath = null;
    public boolean isDownFull1080p = false;
    /**
     * An int rather than a boolean; -1 is the default and is stored as is.
     */
    public int isSupportNativePlay = -1;
    public boolean isSupportThumb = false;
    public int appUseTimes = 0;
    public int crashNum = 0;

    /**
     * True only on new objects; configs loaded by VConfigDao.queryAll always have it set to false.
     */
    public boolean autoWifiCtrl = true;

    //用户驾驶数据收集开关
    public boolean allowCollectBainianData = true;
    public boolean allowCollectDriveData = false;

    @Override
    public String toString() {
        return "VConfig [id=" + id + ", language=" + language + ", country=" + country + ", isAutoDownFileOnWifi=" + isAutoDownFileOnWifi + ", isAutoDownFileOnBgRun=" + isAutoDownFileOnBgRun
                + ", isShwoPlayerDial=" + isShwoPlayerDial + ", appStorageSize=" + appStorageSize + ", appStoragePath=" + appStoragePath + ", isDownFull1080p=" + isDownFull1080p
                + ", isSupportNativePlay=" + isSupportNativePlay + ", isSupportThumb=" + isSupportThumb + ", appUseTimes=" + appUseTimes +  ", crashNum=" + crashNum + ", autoWifiCtrl=" + autoWifiCtrl+"]";
    }

}
