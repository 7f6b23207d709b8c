/*
 * Snapshots the total and free bytes of the storage root and relates them to the bytes used under
 * the app's cache folder. Card sizes are read at construction and again on udateStorageData. The
 * app size is a static value shared by every instance, refreshed in a background thread guarded by
 * a static busy flag. The percent and other-space helpers return 0 when the stat read left the
 * total at 0.
 */
package com.bririrex.app.sdk.bz.phone.model;

import android.os.StatFs;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.File;

/**
 * SD卡信息
 */
public class VSDCardInfo {

    private static final String TAG = "SDCardInfo";

    // 存储卡总容量
    private long nSDTotalSize;

    // 存储卡可用容量
    private long nSDFreeSize;

    // 当前App占用空间
    private static long appSize;

    private static boolean statisIng = false;

    public VSDCardInfo() {
        init();
        statAppSpace();
    }

    public static long getAppSpace(boolean mustRefresh) {
        // A forced or first request measures the folder on the calling thread; otherwise the
        // cached size returns at once and a background refresh starts for later calls.
        if (mustRefresh || appSize <= 0) {
            File cacheFile = new File(StorageMgr.CACHE_PATH_ROOT);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            appSize = FileUtils.getFileSize(cacheFile);
            return appSize;
        }
        statAppSpace();
        return appSize;
    }

    private int getPercent(long part, long total) {
        // Integer percent, truncated down, with any positive part lifted to 1: 5 of 1000 gives 1,
        // not 0. Callers check exist() first, so total is not zero.
        int percent = (int) (100 * part / total);
        if (percent == 0) {
            if (part > 0) {
                percent = 1;
            }
        }
        return percent;
    }

    private void init() {
        try {
            StatFs statfs = new StatFs(StorageMgr.SDCARD_ROOT_PATH);
            long totalBlocks = statfs.getBlockCount();
            long availableBlocks = statfs.getAvailableBlocks();
            long mb = statfs.getBlockSize();
            nSDTotalSize = totalBlocks * mb;
            nSDFreeSize = availableBlocks * mb;
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    private static void statAppSpace() {
        if (statisIng) {
            return;
        }
        statisIng = true;
        VThreadPool.start(new VRunnable("statis_app_store_space_thread") {
            @Override
            public void vrun() {
                File data = new File(StorageMgr.CACHE_PATH_ROOT);
                if (!data.exists()) {
                    data.mkdirs();
                }
                appSize = FileUtils.getFileSize(data);
                statisIng = false;
            }
        });
    }

    public boolean exist() {
        return nSDTotalSize != 0;
    }

    public int getAppPercent() {
        if (!exist()) {
            return 0;
        }
        return getPercent(getAppSpace(false), nSDTotalSize);
    }

    public long getFreeSize() {
        return nSDFreeSize;
    }

    public int getOtherPercent() {
        if (!exist()) {
            return 0;
        }
        // Other usage is space that is neither free nor the app's: total 64,000, free 20,000 and
        // app 4,000 leave 40,000, which is 62 percent.
        return getPercent(nSDTotalSize - nSDFreeSize - getAppSpace(false), nSDTotalSize);
    }

    public long getOtherSpace() {
        if (!exist()) {
            return 0;
        }
        return nSDTotalSize - nSDFreeSize - getAppSpace(false);
    }

    public long getTotalSize() {
        return nSDTotalSize;
    }

    /**
     * 返回当前卡存储是否达到最小容量
     * 
     * @param minSize
     *            单位:M,卡保留空间大小
     */
    public boolean isArriveDoorsill(long minSize) {
        //用户可设置存储空间，还是重新更新存储数据
        udateStorageData();
        // Returns true when the free megabytes, rounded down, are at most minSize: 500 MB free
        // against a minSize of 1000 gives true.
        if (minSize < (getFreeSize() / 1024 / 1024))
            return false;
        return true;
    }

    public void udateStorageData() {
        init();
    }
}
