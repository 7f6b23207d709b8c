/*
 * Keeps the playback thumbnail cache for one device at a time: a sorted in-memory list of
 * thumbnail images found on disk, the listeners that receive that list, and the choice of which
 * thumbnail package to download next. updateThumbPath points the shared PLAYBACK_THUMB_FOLDER at
 * the device's cache folder, and every later path is built from it. scanNativeThumbData rebuilds
 * the list from folders named after playback start and split times. addOnePlaybackFile and
 * deleteOnePlaybackFile then update it one playback at a time, and they queue their work while
 * isAllDownloading is set. notifyThumbUpdate sorts the list by time and hands it to every
 * listener, and the time lookups pick the nearest entry from that sorted order.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import android.annotation.SuppressLint;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Description: 回看缩略图管理
 */
@SuppressLint("SimpleDateFormat")
public class PlaybackMgr {
    private static final String TAG = "PlaybackMgr";

    /**
     * Starts as the shared temp folder with no trailing slash; updateThumbPath replaces it with a
     * per-device folder ending in "/", and the code appends folder names straight onto it, so
     * every path depends on the last device passed in.
     */
    public String PLAYBACK_THUMB_FOLDER = StorageMgr.CACHE_PATH_PB + "temp";
    private static final String PLAYBACK_DFT_THUMB_FOLDER = "temp";
    /**
     * Holds thumbnails in ascending time order once notifyThumbUpdate has sorted it; every writer
     * in this class changes it only while holding thumbListLock.
     */
    public List<ThumbInfo> thumbList = new LinkedList<ThumbInfo>();
    private ArrayList<UpdateThumbListener> thumbListeners = new ArrayList<UpdateThumbListener>();
    private static final int NOTIFY_DOWNLOAD_SIZE = 10;
    private static final int NOTIFY_SCAN_SIZE = 50;
    public Object thumbListLock = new Object();

    public boolean isAllDownloading = false;
    /**
     * Playbacks passed to addOnePlaybackFile or deleteOnePlaybackFile while isAllDownloading is
     * true are queued in these two lists; handleDownloadingCache replays them after a full scan.
     */
    private List<PlaybackFileInfo> allDownloadingAddFileCache = new LinkedList<PlaybackFileInfo>();
    private List<PlaybackFileInfo> allDownloadingDelFileCache = new LinkedList<PlaybackFileInfo>();

    /**
     * Passed to FileUtils.DeleteFolder as its name list when a thumbnail folder is cleared.
     */
    private static final String[] filterList = {".nomedia"};

    public static interface UpdateThumbListener {
        public void updateThumb(List<ThumbInfo> infoList);
    }

    /**
     * 文件夹：yyyyMMddhhmmss tar包：yyyyMMddhhmmss.tar
     */
    public static class ThumbInfo {
        /**
         * Canonical path of the image file; time is epoch milliseconds parsed from the file name
         * by getThumbTime.
         */
        public String fullPath;
        public long time;
        public boolean isLive = false; //是否为直播本地图片

        public ThumbInfo(String fullPath, long time) {
            this.fullPath = fullPath;
            this.time = time;
        }
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ThumbInfo [");
            sb.append("fullPath=").append(fullPath);
            sb.append(", time=").append(time);
            sb.append(", isLive=").append(isLive);
            sb.append(']');
            return sb.toString();
        }
    }

    /**
     * 清除已不存在设备的缩略图目录，只保留临时目录和传入设备的目录
     */
    public static void clearInexistentDeviceFolder(final List<Device> devices) {
        // Runs on a pool thread, so the caller returns before any folder is touched.
        VThreadPool.start(new VRunnable("clear_inexistent_device_folder") {
            @Override
            public void vrun() {
                List<String> keepList = new ArrayList<String>();
                keepList.add(".nomedia");
                keepList.add(PLAYBACK_DFT_THUMB_FOLDER);
                // Clears the shared temp folder first, passing only .nomedia and temp as names.
                FileUtils.DeleteFolder(StorageMgr.CACHE_PATH_PB + PLAYBACK_DFT_THUMB_FOLDER,
                        keepList.toArray(new String[keepList.size()]));
                if (devices != null && !devices.isEmpty()) {
                    for (Device device : devices) {
                        keepList.add(FileUtils.forceTrimFileName(device.bssid));
                    }
                }
                // Runs a second pass over the whole playback cache root; the name list now also
                // holds each device's trimmed bssid, so those device folders are passed along with
                // .nomedia and temp.
                FileUtils.DeleteFolder(StorageMgr.CACHE_PATH_PB, keepList.toArray(new String[keepList.size()]));
            }
        });
    }

    /**
     * 根据时间获取文件名
     */
    public static String getFileNameByTime(long timesMs) {
        // The input is in seconds and is multiplied by 1000 before formatting as a 14-digit GMT
        // string, which is the folder and tar naming scheme. getThumbTime parses the same pattern
        // back, but it returns milliseconds.
        SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMddHHmmss");
        TimeZone gmtZone = TimeZone.getTimeZone("GMT+0");
        sfd.setTimeZone(gmtZone);
        return sfd.format(new Date(timesMs * 1000));
    }

    /**
     * Strips the extension through FileUtils.getFileNameNoEx and parses the rest as yyyyMMddHHmmss
     * in GMT, returning epoch milliseconds. Any name that fails to parse returns -1, and the
     * callers use that to skip files that are not thumbnails.
     */
    @SuppressLint("SimpleDateFormat")
    private long getThumbTime(String fileNanme) {
        try {
            SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMddHHmmss");
            TimeZone gmtZone = TimeZone.getTimeZone("GMT+0");
            sfd.setTimeZone(gmtZone);
            return sfd.parse(FileUtils.getFileNameNoEx(fileNanme)).getTime();
        } catch (Exception e) {
            return -1l;
        }
    }

    /**
     * 根据播放时间 获取相应文件进行下载
     */
    final String getNoDownThumbPackeNameByPlayTime(Device devInfo, long playTime, Set<String> unDownFileNameSet) {
        // Picks the name of a thumbnail tar that is not on disk and not in unDownFileNameSet. It
        // looks first in the playback that contains playTime and then in playbacks moving outward
        // from there. It returns null when the device has no playbacks or nothing qualifies.
        List<PlaybackFileInfo> playbackFileList = AppLib.getInstance().liveMgr.getDevPlaybackList(devInfo);
        if (playbackFileList == null || playbackFileList.isEmpty()) {
            return null;
        }
        try {
            String previousName = null, nextName = null;
            int size = playbackFileList.size();
            PlaybackFileInfo playback = playbackFileList.get(size - 1);
            // With playTime equal to Long.MAX_VALUE, the first probe uses the last playback, but
            // the outward search starts at index 0. When no playback range contains playTime, the
            // loop ends with playback set to the last entry and playIndex set to size - 1.
            int playIndex = 0;
            // playTime为MAX时不按播放位置查找
            if (playTime != Long.MAX_VALUE) {
                playIndex = size - 1;
                for (int i = 0; i < size; i++) {
                    playback = playbackFileList.get(i);
                    if (playTime >= playback.startTime && playTime <= playback.endTime) {
                        playIndex = i;
                        break;
                    }
                }
            }
            String fileNmae = getFileNameByPlaybackAndTime(devInfo, playback, playTime, unDownFileNameSet);
            if (fileNmae != null) {
                return fileNmae;
            }

            // 从播放位置往两边找
            for (int i = 0; playIndex - i > -1 || playIndex + i < size; i++) {
                // Step i probes the playback i places before (at its endTime) and the one i places
                // after (at its startTime). For example, with five playbacks and playIndex 2, step
                // 1 checks entries 1 and 3, and step 2 checks entries 0 and 4.
                previousName = null;
                nextName = null;
                int pervIndex = playIndex - i;
                int nextIndex = playIndex + i;
                if (pervIndex > -1) {
                    playback = playbackFileList.get(pervIndex);
                    previousName = getFileNameByPlaybackAndTime(devInfo, playback, playback.endTime, unDownFileNameSet);
                }
                if (nextIndex < size) {
                    playback = playbackFileList.get(nextIndex);
                    nextName = getFileNameByPlaybackAndTime(devInfo, playback, playback.startTime, unDownFileNameSet);
                }
                if (previousName != null || nextName != null) {
                    if (previousName == null) {
                        return nextName;
                    }
                    if (nextName == null) {
                        return previousName;
                    }
                    String tempName = getFileNameByTime(playTime);
                    // When both sides give a name, the String.compareTo results of the play-time
                    // name are compared and nextName is returned only if the earlier name's
                    // difference is the larger one; a tie returns previousName.
                    if (tempName.compareTo(previousName) > nextName.compareTo(tempName)) {
                        return nextName;
                    }
                    return previousName;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "getNoDownThumbPackeNameByPlayTime()", e);
        }
        return null;
    }

    /**
     * Returns the position of the thumbnail nearest thumbTime in the sorted list. It returns
     * Integer.MAX_VALUE when no thumbnail is at or after thumbTime, which includes an empty list.
     * Example with times 1000, 2000 and 3000: a thumbTime of 2600 stops at index 2, and 400 < 600
     * returns 2; a thumbTime of 2400 gives 600 vs 400 and returns 1.
     */
    public int getIndexByTime(long thumbTime) {
        ThumbInfo next = null;
        ThumbInfo previous = null;
        int index = -1;

        synchronized (thumbListLock) {
            for (ThumbInfo temp : thumbList) {
                index++;
                if (thumbTime <= temp.time) {
                    next = temp;
                    break;
                }
                previous = temp;
            }
        }
        if (next == null) {
            return Integer.MAX_VALUE;
        }
        if (previous == null) {
            return 0;
        }
        // On equal distance the earlier thumbnail wins, because strict less-than is needed to pick
        // next.
        if (Math.abs(next.time - thumbTime) < Math.abs(previous.time - thumbTime)) {
            return index;
        }
        return index - 1;
    }

    /**
     * 根据时间 选择缩略图
     */
    public String getThumbImgByTime(long thumbTime) {
        // Uses the same nearest-neighbour rule as getIndexByTime but returns the path. The empty
        // check inside the lock guarantees that previous is set whenever next stays null, so the
        // code below cannot meet two nulls.
        ThumbInfo next = null;
        ThumbInfo previous = null;

        synchronized (thumbListLock) {
            if (thumbList == null || thumbList.isEmpty()) {
                return null;
            }
            for (ThumbInfo temp : thumbList) {
                if (thumbTime <= temp.time) {
                    next = temp;
                    break;
                }
                previous = temp;
            }
        }
        if (next == null) {
            return previous.fullPath;
        }
        if (previous == null) {
            return next.fullPath;
        }
        if (Math.abs(next.time - thumbTime) < Math.abs(previous.time - thumbTime)) {
            return next.fullPath;
        }
        return previous.fullPath;
    }

    /**
     * Compares with explicit tests rather than subtraction, so large long differences are never
     * truncated to an int sign.
     */
    private Comparator<ThumbInfo> thumbComparator = new Comparator<ThumbInfo>() {

        @Override
        public int compare(ThumbInfo lhs, ThumbInfo rhs) {
            if (lhs.time > rhs.time) {
                return 1;
            }
            if (lhs.time < rhs.time) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * A listener is added at most once. With isNotifyNow, a pool thread waits 500 ms and then
     * sends the current list to every registered listener, not only the new one.
     */
    public void registerUpdateThumbListener(UpdateThumbListener listener, boolean isNotifyNow) {
        if (listener == null) {
            return;
        }
        synchronized (thumbListeners) {
            if (!thumbListeners.contains(listener)) {
                thumbListeners.add(listener);
            }
        }
        if (!isNotifyNow) {
            return;
        }
        VThreadPool.start(new VRunnable("register_responese_thread") {
            @Override
            public void vrun() {
                TimeUtils.sleep(500);
                notifyThumbUpdate(thumbList);
            }
        });
    }

    public void unRegisterUpdateThumbListener(UpdateThumbListener listener) {
        synchronized (thumbListeners) {
            if (thumbListeners.contains(listener)) {
                thumbListeners.remove(listener);
            }
        }
    }

    /**
     * Sorts the given list in place and calls each listener on the caller's thread while both
     * locks are held. Listeners receive this same list object, so in practice they see thumbList
     * itself.
     */
    public void notifyThumbUpdate(List<ThumbInfo> list) {
        synchronized (thumbListLock) {
            Collections.sort(list, thumbComparator);
            VLog.v(TAG, "notify updateThumb ,size:" + list.size());

            synchronized (thumbListeners) {
                for (UpdateThumbListener listener : thumbListeners) {
                    listener.updateThumb(list);
                }
            }
        }
    }

    /**
     * 新的缩略图的存放方式按回看包
     */
    final String getNewFolderFilePath(String fileName, boolean autoCreateFolder) {
        // Thumbnails of this layout sit one per folder: PLAYBACK_THUMB_FOLDER + name + "/" + name
        // + ".jpg", where name comes from SportUtils.getVideoNameByName. With autoCreateFolder
        // false, nothing on disk changes.
        String fileNameNoEx = SportUtils.getVideoNameByName(fileName);
        String folderNamePath = PLAYBACK_THUMB_FOLDER + fileNameNoEx;
        if (autoCreateFolder) {
            FileUtils.createIfNoExists(folderNamePath);
        }
        return folderNamePath + "/" + fileNameNoEx + ".jpg";
    }

    /**
     * The thread name carries the device MAC address, one per device.
     */
    private void downOneThumbTast(Device device) {
        String threadName = "download_thumb_thread:" + device.macAddr;
        VThreadPool.start(new PlaybackMgrOneThumbDownloadTask(this, threadName, device));
    }

    /**
     * Writes each line of the file to the verbose log; an IOException only prints its stack trace.
     */
    final void getContentErrorTar(String filePath) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(filePath)));
            String line;
            while ((line = reader.readLine()) != null) {
                VLog.v(TAG, "contentErrorTar = " + line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For a device whose isPostCamDev() is true, it returns the name from
     * FileUtils.getFileNameNoEx followed by "_A.tar", so "yyyyMMddHHmmss.tar" becomes
     * "yyyyMMddHHmmss_A.tar". For any other device, or for an empty name, it returns the input
     * unchanged.
     */
    private String changeRearCamFileName(Device device, String oriFileName) {
        if (device == null || !device.isPostCamDev() || StringUtils.isEmpty(oriFileName)) {
            return oriFileName;
        }
        String oriNoEx = FileUtils.getFileNameNoEx(oriFileName);
        if (StringUtils.isEmpty(oriNoEx)) {
            return oriFileName;
        }
        String tempCamName = oriNoEx + "_A.tar";
        VLog.v(TAG, "fileName:" + oriFileName + "--->" + tempCamName);
        return tempCamName;
    }

    /**
     * isThumbDowning is set when a download task is started, and startDownloadThumbTask refuses to
     * start another while it is true; isStopDown is cleared on start and set by
     * stopDownloadThumbTask.
     */
    boolean isThumbDowning = false;
    boolean isStopDown = true;

    /**
     * 开启 下载缩略图 线程
     */
    public void startDownloadThumbTask(Device device) {
        // Returns without starting anything for a null or disconnected device, for a device whose
        // capacity lacks thumbnail support, or while isThumbDowning is already true.
        VLog.v(TAG, "startDownloadThumbTask;Device:" + device);
        if (device == null || !device.isConnected || !device.capacity.isSupportThumb || isThumbDowning) {
            return;
        }
        isStopDown = false;
        isThumbDowning = true;
        // A tar_download_mode of 1 selects the one-thumbnail task. A rear-camera device also takes
        // that path when its parent device is in mode 1.
        if (device.params.tar_download_mode == 1) {
            downOneThumbTast(device);
            return;
        }
        if (device.isPostCamDev() && device.getParentDev() != null && device.getParentDev().params.tar_download_mode == 1) {
            downOneThumbTast(device);
            return;
        }
        // Every other case downloads whole thumbnail tar packages.
        String threadName = "download_thumb_thread:" + device.macAddr;
        VThreadPool.start(new PlaybackMgrThumbTarDownloadTask(this, threadName, device));
    }

    /**
     * 停止 下载缩略图 线程
     */
    public void stopDownloadThumbTask() {
        isStopDown = true;
    }

    /**
     * The list is cleared and listeners are notified even when deleteFiles is false.
     */
    public void clearThumb(boolean deleteFiles) {
        synchronized (thumbListLock) {
            if (deleteFiles) {
                FileUtils.DeleteFolder(PLAYBACK_THUMB_FOLDER, filterList);
            }
            thumbList.clear();
            notifyThumbUpdate(thumbList);
        }
    }

    /**
     * Each name is resolved under PLAYBACK_THUMB_FOLDER, and missing or non-directory entries are
     * skipped. Parsable files are appended without checking whether they are already present, and
     * an exception stops only the rest of the current folder. Listeners are notified once, after
     * all folders have been read.
     */
    public void addThumbFolderList(List<String> folderList) {
        synchronized (thumbListLock) {
            for (String fileFolder : folderList) {
                File file = new File(PLAYBACK_THUMB_FOLDER + fileFolder);
                if (!file.exists() || !file.isDirectory()) {
                    continue;
                }
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    try {
                        for (int i = 0; i < listFiles.length; i++) {
                            long thumbTime = getThumbTime(listFiles[i].getName());
                            if (-1 != thumbTime) {
                                thumbList.add(new ThumbInfo(listFiles[i].getCanonicalPath(), thumbTime));
                            }
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }
            notifyThumbUpdate(thumbList);
        }
    }

    /**
     * Rebuilds thumbList from disk for the device's playbacks. The candidate folders are the start
     * time of each playback plus every split time. Folders are read from the end of the sorted
     * name list to the start, and listeners are told in batches as entries arrive.
     */
    @SuppressLint("SimpleDateFormat")
    public void scanNativeThumbData(final Device device, List<PlaybackFileInfo> playbackFileList) {
        // 更新缩略图路径
        updateThumbPath(device);
        long scanStart = System.currentTimeMillis();
        synchronized (thumbListLock) {
            thumbList.clear();
            List<String> folderNameList = new ArrayList<String>();
            for (PlaybackFileInfo playback : playbackFileList) {
                folderNameList.add(getFileNameByTime(playback.startTime));
                if (playback.splitTimeList == null)
                    continue;
                for (Long splitTime : playback.splitTimeList) {
                    folderNameList.add(getFileNameByTime(splitTime));
                }
            }
            StringUtils.sort(folderNameList, true);
            // Only folders that exist advance the counter. It reaches 50 after 50 folders, so the
            // 51st folder triggers a notification and a reset; 51 folders therefore give exactly
            // one notification, and 52 give two. If no folder exists, the cleared list is never
            // sent to listeners.
            int notifyIndex = 0;
            try {
                long dStart = System.currentTimeMillis();
                int size = folderNameList.size();
                for (int i = size - 1; i >= 0; i--) {
                    String folderName = folderNameList.get(i);
                    File file = new File(PLAYBACK_THUMB_FOLDER + folderName);

                    if (!file.exists() || !file.isDirectory()) {
                        continue;
                    }
                    File[] listFiles = file.listFiles();
                    if (listFiles != null) {
                        for (File listFile : listFiles) {
                            if (listFile.isFile()) {
                                long thumbTime = getThumbTime(listFile.getName());
                                if (-1 != thumbTime) {
                                    // getCanonicalPath can throw IOException; the outer catch then
                                    // abandons the remaining folders and skips the cleanup thread,
                                    // but the finally block still runs.
                                    thumbList.add(new ThumbInfo(listFile.getCanonicalPath(), thumbTime));
                                }
                            }
                        }
                    }
                    // 每扫描一定数量的文件夹通知一次
                    if (notifyIndex >= NOTIFY_SCAN_SIZE) {
                        notifyThumbUpdate(thumbList);
                        notifyIndex = 0;
                    } else {
                        notifyIndex++;
                    }
                }

                // 最后不足 NOTIFY_SCAN_SIZE 个，也要通知
                if (notifyIndex > 0) {
                    notifyThumbUpdate(thumbList);
                }
                String threadName = "delete_old_thumb_folder_thread";
                // The full name list, existing or not, is handed to deleteOldThumbGroup, which
                // keeps those folders and removes older ones on a separate thread.
                VThreadPool.start(new VRunnable(threadName) {

                    @Override
                    public void vrun() {
                        deleteOldThumbGroup(device, folderNameList);
                    }
                });
            } catch (Exception e) {
                VLog.e(TAG, e);
            } finally {
                // Any pending add or delete work is not flushed here; handleDownloadingCache
                // replays the cached calls once thumbListLock is released.
                isAllDownloading = false;
            }
        }
        // Called after leaving thumbListLock, so the monitor on this is taken before
        // thumbListLock, the same order used by addOnePlaybackFile and deleteOnePlaybackFile.
        handleDownloadingCache();
        VLog.v(TAG, "update thumb time cost:" + (System.currentTimeMillis() - scanStart));
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////缩略图本地删除处理///////////////////////////////////////////////////////
    private void handleDownloadingCache() {
        // Holding the monitor on this blocks the synchronized add and delete methods from queueing
        // new entries during the flush.
        synchronized (this) {
            // 刷新缓存区
            for (PlaybackFileInfo playbackFileInfo : allDownloadingAddFileCache) {
                // isDownloadEnd true makes the call skip the queue, so the loop never adds to the
                // list it is iterating. Adds are replayed before deletes, so a playback that was
                // queued for both ends up removed.
                addOnePlaybackFile(playbackFileInfo, true);
            }
            allDownloadingAddFileCache.clear();

            for (PlaybackFileInfo playbackFileInfo : allDownloadingDelFileCache) {
                deleteOnePlaybackFile(playbackFileInfo, true);
            }
            allDownloadingDelFileCache.clear();
        }
    }

    /**
     * Reads only the folder named after the playback's start time, not its split-time folders. A
     * missing folder returns without notifying anyone.
     */
    public synchronized void addOnePlaybackFile(final PlaybackFileInfo playback, boolean isDownloadEnd) {
        if (isAllDownloading && !isDownloadEnd) {
            allDownloadingAddFileCache.add(playback);
            return;
        }

        File folder = new File(PLAYBACK_THUMB_FOLDER + getFileNameByTime(playback.startTime));
        synchronized (thumbListLock) {
            if (!folder.isDirectory()) {
                return;
            }
            // 目录存在
            File[] listFiles = folder.listFiles();
            if (listFiles != null) {
                try {
                    for (int i = 0; i < listFiles.length; i++) {
                        long thumbTime = getThumbTime(listFiles[i].getName());
                        if (-1 != thumbTime) {
                            thumbList.add(new ThumbInfo(listFiles[i].getCanonicalPath(), thumbTime));
                        }
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            notifyThumbUpdate(thumbList);
        }
    }

    /**
     * Returns the tar name for the first folder that is missing from disk and whose name is not in
     * unDownFileNameSet. Split times are searched outward from the first one later than time, and
     * the start-time folder is checked last.
     */
    private String getFileNameByPlaybackAndTime(Device devInfo, PlaybackFileInfo playback, long time, Set<String> unDownFileNameSet) {
        if (playback.splitTimeList != null && !playback.splitTimeList.isEmpty()) {
            int size = playback.splitTimeList.size();
            // index defaults to the last split time when time is not before any of them. Example
            // with splits 100, 200 and 300 and time 250: index becomes 2, and the order checked is
            // 300, 300, 200, 100.
            int index = size - 1;
            long lastTime = playback.splitTimeList.get(index);
            for (int i = 0; i < size; i++) {
                if (time < playback.splitTimeList.get(i)) {
                    index = i;
                    break;
                }
            }
            // 从时间点往两边找，找到没下载过缩略图的就返回
            for (int i = 0; index - i > -1 || index + i < size; i++) {
                if ((index - i > -1)) {
                    lastTime = playback.splitTimeList.get(index - i);
                    String fullFilePath = PLAYBACK_THUMB_FOLDER + getFileNameByTime(lastTime);
                    File sourcefile = new File(fullFilePath);
                    if (!sourcefile.exists()) {
                        // Existence is checked on the plain folder name; only the returned tar
                        // name gets the rear-camera "_A" form.
                        String fileName = changeRearCamFileName(devInfo, sourcefile.getName() + ".tar");
                        if (!unDownFileNameSet.contains(fileName)) {
                            return fileName;
                        }
                    }
                }
                if ((index + i < size)) {
                    lastTime = playback.splitTimeList.get(index + i);
                    String fullFilePath = PLAYBACK_THUMB_FOLDER + getFileNameByTime(lastTime);
                    File sourcefile = new File(fullFilePath);
                    if (!sourcefile.exists()) {
                        String fileName = changeRearCamFileName(devInfo, sourcefile.getName() + ".tar");
                        if (!unDownFileNameSet.contains(fileName)) {
                            return fileName;
                        }
                    }
                }
            }
        }
        String fullFilePath = PLAYBACK_THUMB_FOLDER + getFileNameByTime(playback.startTime);
        File sourcefile = new File(fullFilePath);
        if (!sourcefile.exists()) {
            String fileName = changeRearCamFileName(devInfo, sourcefile.getName() + ".tar");
            if (!unDownFileNameSet.contains(fileName)) {
                return fileName;
            }
        }
        return null;
    }

    /**
     * Long.MAX_VALUE is the value that getNoDownThumbPackeNameByPlayTime treats as having no play
     * position.
     */
    private long playTime = Long.MAX_VALUE;

    public void setCurrentPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public long getCurrentPlayTime() {
        return this.playTime;
    }

    /**
     * 删除不在列表中且早于列表最后一项的缩略图文件夹，列表为空时删除全部缩略图文件夹
     */
    public void deleteOldThumbGroup(final Device device, List<String> needExistFileList) {
        // Calls updateThumbPath, so running it on a pool thread also rewrites the shared
        // PLAYBACK_THUMB_FOLDER.
        VLog.v(TAG, "delete old thumb group begin. need exist list: " + (needExistFileList == null ? "null" : needExistFileList.size()));
        updateThumbPath(device);
        File thumbFile = new File(PLAYBACK_THUMB_FOLDER);
        File[] listFiles = thumbFile.listFiles();
        if (listFiles == null)
            return;
        // With no names to keep, every subfolder except .nomedia is deleted, and DeleteFolder gets
        // null instead of filterList.
        if (needExistFileList == null || needExistFileList.isEmpty()) {
            for (File file : listFiles) {
                if (!file.exists() || !file.isDirectory() || ".nomedia".equals(file.getName())) {
                    continue;
                }
                FileUtils.DeleteFolder(file.getAbsolutePath(), null);
            }
            return;
        }
        // The last name in the list is the cutoff. Folders named at or after it are kept whether
        // listed or not, and the 14-digit names make string order match time order.
        String minTimeFileName = needExistFileList.get(needExistFileList.size() - 1);
        for (File folder : listFiles) {
            String folderName = folder.getName();
            if (!folder.exists() || !folder.isDirectory() || ".nomedia".equals(folderName)) {
                continue;
            }
            if (folderName.compareTo(minTimeFileName) < 0) {
                if (!needExistFileList.contains(folderName)) {
                    FileUtils.DeleteFolder(folder.getAbsolutePath(), filterList);
                }
                // The 1 ms pause follows every folder older than the cutoff, whether it was
                // deleted or kept.
                TimeUtils.sleep(1);
            }
        }
    }

    /**
     * 删除一个回看集合的缩略图
     */
    public synchronized void deleteOnePlaybackFile(PlaybackFileInfo playback, boolean isDownloadEnd) {
        // Queued while a full scan is running, as in addOnePlaybackFile.
        if (isAllDownloading && !isDownloadEnd) {
            allDownloadingDelFileCache.add(playback);
            return;
        }
        // Removes only the start-time folder on disk. The in-memory removal below goes by time
        // range instead, so it also drops thumbnails that came from split-time folders inside the
        // range.
        deleteThumbGroup(playback.startTime);

        synchronized (thumbListLock) {
            Iterator<ThumbInfo> it = thumbList.iterator();
            while (it.hasNext()) {
                long fileTime = it.next().time;
                // Playback times are in seconds and thumbnail times in milliseconds, so a playback
                // from 100 to 160 removes thumbnails from 100000 to 160000 ms inclusive.
                if (fileTime >= playback.startTime * 1000L && fileTime <= playback.endTime * 1000L) {
                    it.remove();
                }
            }
            notifyThumbUpdate(thumbList);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void deleteThumbGroup(long startTime) {
        FileUtils.DeleteFolder(PLAYBACK_THUMB_FOLDER + getFileNameByTime(startTime), filterList);
    }

    /**
     * Returns the live list rather than a copy, while holding only this. Code that iterates it
     * should hold thumbListLock, the lock every writer here uses.
     */
    public synchronized List<ThumbInfo> getThumbList() {
        return thumbList;
    }

    public boolean isThumblEmpty() {
        return thumbList.isEmpty();
    }

    /**
     * 按设备更新缩略图路径
     */
    public void updateThumbPath(Device currentDev) {
        // 适配缩略图路径
        PLAYBACK_THUMB_FOLDER = StorageMgr.CACHE_PATH_PB + FileUtils.forceTrimFileName(currentDev.bssid) + "/";
        // The folder name is the device bssid after FileUtils.forceTrimFileName, the same form
        // that clearInexistentDeviceFolder keeps.
        FileUtils.createIfNoExists(PLAYBACK_THUMB_FOLDER);
    }

    /**
     * Finds the device file named fileName, ignoring case, and returns a nearby file whose
     * thumbnail jpg is not on disk. It returns null for an empty name or when no match qualifies.
     */
    final String getPlaybackFileByName(String fileName, Device currentDev, HashMap<String, Integer> errorDownMap) {
        if (StringUtils.isEmpty(fileName)) {
            return null;
        }
        List<DevFileInfo> playbackFileList = AppLib.getInstance().liveMgr.getDevVideoFiles(currentDev);
        // The literal "fist" asks for the last file in the device list instead of a name lookup.
        if ("fist".equals(fileName) && playbackFileList.size() > 0) {
            return playbackFileList.get(playbackFileList.size() - 1).name;
        }
        String fileTempName = null;
        int size = playbackFileList.size() - 1;
        // 逐行扫描查找表，找到同名文件后往两边找未下载缩略图的文件
        for (int index = size; index >= 0; index--) {
            // Matches are tried from the end of the list. If a match yields no candidate, the scan
            // moves on to any earlier entry with the same name.
            if (playbackFileList.get(index) == null || !playbackFileList.get(index).name.equalsIgnoreCase(fileName)) {
                continue;
            }

            // Entries before the match are checked first, nearest to farthest, and all of them
            // come before any entry after the match. A file is skipped if its jpg exists, if it
            // already has 3 failed downloads in errorDownMap, or if its start and end times are
            // equal.
            for (int i = index - 1; i >= 0; i--) {
                fileTempName = playbackFileList.get(i).name;
                String fileTempNamsPath = getNewFolderFilePath(fileTempName, false);
                File fileTemp = new File(fileTempNamsPath);
                // 下载失败过3次的缩略图不再下载
                if (!fileTemp.exists() && (!errorDownMap.containsKey(fileTempName) || errorDownMap.get(fileTempName) < 3)) {
                    if (playbackFileList.get(i).startTime != playbackFileList.get(i).endTime) {
                        return fileTempName;
                    }
                }
            }

            // The files after the match use the same three skip rules, checked from nearest to
            // farthest.
            for (int i = index + 1; i < playbackFileList.size(); i++) {
                fileTempName = playbackFileList.get(i).name;
                String fileTempNamsPath = getNewFolderFilePath(fileTempName, false);
                File fileTemp = new File(fileTempNamsPath);
                if (!fileTemp.exists() && (!errorDownMap.containsKey(fileTempName) || errorDownMap.get(fileTempName) < 3)) {
                    if (playbackFileList.get(i).startTime != playbackFileList.get(i).endTime) {
                        return fileTempName;
                    }
                }
            }
        }
        return null;
    }
}
