/*
 * Downloads GPS track files from a connected camera over its file transport, merges each track's
 * newly downloaded files into one point file, thins that file when it holds many points, and
 * pushes the result to the local story service and to listeners. A camera Wi-Fi connection starts
 * background jobs for the live cache file, for the first live track and for all other unfinished
 * tracks, each job kind guarded by its own flag. Every per-track download goes through downTrack,
 * which fetches files one at a time and then calls cleanTrack; cleanTrack merges through
 * filterNewDownloadFiles and compresses through filterCompres. The shared isEnableDown flag stops
 * the loops between files and is cleared on Wi-Fi loss and when an SD card format starts. The
 * constructor subscribes to format messages, and init registers this object for network switch
 * callbacks.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.TrackFile;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 轨迹下载流程管理
 */
public class TrackDownMgr implements IMsgObserver, NetworkSwitchListener {
    public   static final String TAG         = "TrackDownMgr";
    /**
     * Terminator appended after every record written to track files; it is read from the named
     * system property and is "\n" when that property is unset.
     */
    public final static String LINE_SPLIT    = System.getProperty("line.seperator", "\n");
    /**直播轨迹缓存文件名*/
    public  static final String LIVE_CACHE_GPX_NAME = "current.gpx";
    public static final int MAX_TRACK_THREAD = 2;
    /**
     * downTrack compares a file's downNum against this count; when it is reached the file is
     * marked done instead of being retried again.
     */
    public static final int MAX_ALLOW_DOWN_ERRNUM = 3;//最大允许gps文件失败下载个数
    private Context mContext;
    private TrackService trackMgr;
    /**
     * Set and tested under synchronized(this) in startDownloadTrack so only one non-live track
     * loop runs; its runnable's onFinish2 clears it.
     */
    private volatile boolean isDownloading = false;
    /**
     * Same guard as isDownloading but for downLive, so the live track and the other tracks can
     * download on two threads at once.
     */
    private volatile boolean isDownLiveing = false;
    /**是否可以下载，手机断网的情况下，或中断当前下载任务**/
    private boolean isEnableDown = false;
    private Object cleanLock = new Object();
    private int downThreadNum = 0;
    /**
     * Set by downLiveCacheTrack before starting its runnable and cleared in that runnable's
     * onFinish2, so a second call in between returns at once.
     */
    private boolean isLiveCacheTrackDowning = false;

    /**
     * The three SD card format messages registered here are handled in msgArrival.
     */
    public TrackDownMgr(Context ctx, TrackService trackMgr) {
        this.mContext = ctx;
        this.trackMgr = trackMgr;
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_START, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS, this);
    }

    /**
     * Registers for network switch callbacks, which drive downloads through onCameraWifiConnected
     * and onCameraWifiDisconnected.
     */
    public void init() {
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
    }

    @Override
    public void onInternetConnected(VNetworkInfo netInfo) {

    }

    @Override
    public void onCameraWifiConnected(Device curDev) {
        // The live cache refresh is started before the track downloads; both calls only start
        // background runnables and return at once.
        downLiveCacheTrack(curDev);
        startDownloadTrack(curDev);
    }

    @Override
    public void onCameraWifiDisconnected(boolean hasInternet) {
        // Only clears the flag: running loops stop at their next check, while a file transfer
        // already in progress is not cut off by this.
        isEnableDown = false;
    }

    /**
     * 扫描本地轨迹目录，生成轨迹列表（同时触发直播轨迹缓存下载）
     */
    public ArrayList<GpsTrack> scanNativeTrack(Device curDev, String trackTravelPathFolder) {
        // Side effect: refreshes the live cache from the device (no-op if it is null or
        // disconnected) before the local scan.
        downLiveCacheTrack(curDev);
        ArrayList<GpsTrack> localTracks = new ArrayList<GpsTrack>();
        //循环扫表本地轨迹
        File trackFolder = new File(trackTravelPathFolder);
        File[] files = trackFolder.listFiles();
        if (files != null && files.length > 0) {
            //匹配模式
            Pattern pattern = Pattern.compile("([0-9]{14})_([0-9]{1,8})");
            for(int i = 0; i < files.length; i++){
                File currFile = files[i];
                String name = currFile.getName();
                Matcher timeMatcher = pattern.matcher(name);
                // Plain files and folders whose whole name does not match the pattern are ignored.
                if (currFile.isDirectory() && timeMatcher.matches()) {
                    GpsTrack track = new GpsTrack(trackTravelPathFolder);
                    track.trackFolderName = currFile.getName();
                    track.start = MapUtils.parseCameraTimeStr(timeMatcher.group(1), true);
                    track.duration = Integer.parseInt(timeMatcher.group(2)) *1000;
                    localTracks.add(track);
                }
            }
        }
        GpsTrack.sort(localTracks, false);
        return  localTracks;
    }

    /**
     * 找到正在使用的轨迹，优先下载
     * @param device
     */
    public void startDownloadTrack(Device device) {
        // Tracks are copied while holding the lock on trackMgr.tracks, so the background loop
        // below walks this snapshot and not the shared list.
        final ArrayList<GpsTrack> allTracks = new ArrayList<GpsTrack>();
        GpsTrack curTrack = null;
        synchronized(trackMgr.tracks){
            for(GpsTrack item:trackMgr.tracks){
                // Only the first live track is singled out; any further live track stays in
                // allTracks and is downloaded with the rest.
                if(curTrack == null && item.isLive()){
                    curTrack = item;
                    continue;
                }
                allTracks.add(item);
            }
        }
        final GpsTrack liveTrack = curTrack;
        // The live download starts before the isDownloading check, so it is attempted even when a
        // general download loop is already running; downLive has its own guard.
        downLive(liveTrack, device);
        // Check and set happen under one lock so two concurrent calls cannot both start a loop;
        // the loser returns and its snapshot is dropped.
        synchronized (this) {
            if(isDownloading)
                return;
            isDownloading = true;
        }

        VRunnable vRunnable = new VRunnable("do_clean_and_download_tracks") {

            @Override
            protected void onFinish2() {
                isDownloading = false;
            }

            @Override
            public void vrun() {
            	// Re-enables downloads at the start of each run, so an earlier disconnect or
            	// format start does not block a new session.
            	isEnableDown = true;

                for (GpsTrack track : allTracks) {
                    // Leaves the whole loop, not just this track, once the device drops or
                    // downloads are disabled.
                    if (!device.isConnected || !isEnableDown) {
                        break;
                    }
                    if (track.isDownFinish()) {
                        continue;
                    }
                    // Errors are caught per track so one failing track does not stop the remaining
                    // ones from downloading.
                    try{
                        // 下载轨迹
                        downTrack(track, device);
                        // Runs after downTrack returns, including when downTrack returned early
                        // because the transport was not initialised.
                        trackMgr.doSometingOnTrackDownloadFinish(track, device);
                      } catch (Exception e){
                        VLog.e(TAG, e);
                    }
                }

            }
        };
        vRunnable.start();
    }

    private void downLive(final GpsTrack track, final Device device) {
        synchronized (this) {
            if (isDownLiveing) {
                return;
            }
            isDownLiveing = true;
        }
        VRunnable vRunnable = new VRunnable("do_clean_and_download_live") {

            @Override
            protected void onFinish2() {
                isDownLiveing = false;
            }

            @Override
            public void vrun() {
                // This also turns isEnableDown back on, as the general loop does.
                isEnableDown = true;
                // 下载直播轨迹
                if (device.isConnected && track != null && !track.isDownFinish()) {
                    try {
                        // 下载轨迹
                        downTrack(track, device);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }

            }
        };
        vRunnable.start();
    }

    /**
     *
     * 描述：等轨迹下载完后清理一下轨迹
     */
    private void cleanTrack(GpsTrack track, Device device) {
        // Refreshes the track's file state before merging; the merge then picks up the files that
        // still need filtering.
        track.scan();
        ArrayList<TrackPointData> curEvts = new ArrayList<>();
        // Null means no new files, a copy/write/rename failure, or no valid points; in all these
        // cases no compression or notification follows.
        MotionTrack motionTrack = filterNewDownloadFiles(device, track, curEvts);
        if (motionTrack == null) {
            return;
        }

        if (track.alreadyTime > 0) {
            // levelMinNum 9999 means compression only happens when the file name records at least
            // 9999 points; lvl 1 is raised to 2 before the first thinning pass.
            filterCompres(device, track, null, 9999, 1);
            LocalStoryService.instance().traceMgr.updateTrack(motionTrack, track, device, curEvts);
            trackMgr.notifyMessage(GlobalMsgID.TRACK_SELF_CHANGE, track);
            //如果是当前正使用的轨迹，清理一下临时缓存数据
            if(track.isLive()){
                // Drops cached live points between the last merged point and the end of the
                // downloaded span, since the track file now holds that range.
                trackMgr.getLiveCacheTrack().clearByTime(track.pointEnd,track.start+track.alreadyTime);
                //重新锁定当前时间的轨迹
                trackMgr.findTrackByTime(Integer.MAX_VALUE*1000L);
                trackMgr.notifyMessage(GlobalMsgID.TRACK_LIVE_CACHE_UPDATE, trackMgr.getLiveCacheTrack());
            }
        }
    }

    /**
     * 
     * 过滤压缩轨迹，逐级提高压缩等级，直到点数不超过levelMinNum后写入标记文件
     */
    private void filterCompres(Device device, GpsTrack track, List<GpsRmcInfo> filterRoutes,
            int levelMinNum, int lvl) {
        // Only thresholds from 2 to 9999 are handled; anything else returns without touching the
        // file.
        if (levelMinNum < 2 || levelMinNum > 9999) {
            return;
        }
        File newTrackFile = null;
        FileWriter writter = null;
        try {
            // 解析轨迹文件名
            Pattern pattern =
                    Pattern.compile("GPS_([0-9]{14})_([0-9]{1,8})(_([0-9]{1,8})_([0-9]{1,8}))?.txt");
            Matcher matcher = pattern.matcher(track.trackFileName);
            if (!matcher.matches()) {
                VLog.v(TAG,
                        "can not filter compres, because gps track file name no matches. " + track);
                return;
            }

            // With levelMinNum 9999, a name ending "_12000.txt" goes on to compression, while
            // "_500.txt" or a name without the optional pair returns here.
            if (StringUtils.isEmpty(matcher.group(5)) || Integer.parseInt(matcher.group(5)) < levelMinNum) {
                VLog.v(TAG, "not need filter compres, gps line num tag condition down. " + track);
                return;
            }

            // Recursive calls pass the already thinned list, so the file is read only on the first
            // call.
            List<GpsRmcInfo> routes = filterRoutes;
            if (routes == null) {
                // 读取路线
                routes = MapUtils.getRoutesByFlie(device, new File(track.getTrackFilePath()));
            }

            // 路线小于指定点，直接生成标记
            if (routes.size() <= levelMinNum) {
                // Below this point only the final pass runs. The old file is deleted only after
                // the new one is fully written, so a failure while writing keeps the old file.
                track.alreadyTake = routes.size();
                // The new name keeps groups 1, 2 and 4 and replaces group 5 with the current point
                // count, e.g. 12000 points thinned to 8000 changes the suffix to "_8000.txt".
                String tagFilePath = track.getTrackFolderPath() + "GPS_" + matcher.group(1) + "_"
                        + matcher.group(2) + "_" + matcher.group(4) + "_" + routes.size() + ".txt";

                newTrackFile = new File(tagFilePath);
                // Overwrites rather than appends; if the name is unchanged this is the old file,
                // which is safe because its points are already in memory.
                writter = new FileWriter(newTrackFile, false);
            } else {
                // Each recursion raises the level by one and passes it to isPointValid, so every
                // pass filters more strictly than the previous one.
                lvl++;
                List<GpsRmcInfo> resultRoutes = new ArrayList<>();
                GpsRmcInfo lastRoute = null;
                // 按压缩等级过滤点
                for (GpsRmcInfo rmc : routes) {
                    // The first point is always kept and becomes the reference for the next
                    // validity check.
                    if (lastRoute == null) {
                        resultRoutes.add(rmc);
                        lastRoute = rmc;
                        continue;
                    }
                    // 有事件的点
                    if (rmc.eventDatas != null) {
                        resultRoutes.add(rmc);
                        lastRoute = rmc;
                        continue;
                    }
                    // Other points are compared with the last kept point, not with the previous
                    // raw point, so dropped points do not shift the reference.
                    if (!MapUtils.isPointValid(lastRoute, rmc, lvl)) {
                        continue;
                    }
                    resultRoutes.add(rmc);
                    lastRoute = rmc;
                }
                // Reference comparison: the final raw point is appended when the filter dropped
                // it, keeping the track's end position.
                if (lastRoute != routes.get(routes.size() - 1)) {
                    resultRoutes.add(routes.get(routes.size() - 1));
                }
                VLog.i(TAG, "compres level:" + lvl + " result:" + resultRoutes.size() + " "
                        + track);
                // Recursion continues with the thinner list until its size is at or below
                // levelMinNum, which leads into the writing branch.
                filterCompres(device, track, resultRoutes, levelMinNum, lvl);
                return;
            }

            // Each point is written as its event lines, then its RMC line, then the GGA line and
            // sensor line when present, the same layout filterNewDownloadFiles produces.
            for (GpsRmcInfo rmc : routes) {
                if (rmc.eventDatas != null) {
                    for (TrackPointData trackPointData : rmc.eventDatas) {
                        writter.append(trackPointData.originalFlag + LINE_SPLIT);
                    }
                }
                //rmc
                writter.append(rmc.getRmc() + LINE_SPLIT);
                //GPGGA
                if (rmc.getGpgga() != null) {
                    writter.append(rmc.getGpgga() + LINE_SPLIT);
                }
                if (rmc.sensorDatas != null && rmc.sensorDatas.originalFlag != null) {
                    writter.append(rmc.sensorDatas.originalFlag + LINE_SPLIT);
                }
            }
            // 追加文件结束标示
            writter.append("$GPSENDTIME" + LINE_SPLIT);
            // The data is flushed before the old file is removed, so the removal only happens
            // after the full content has been handed to the file.
            writter.flush();
            File oldTrackFile = new File(track.getTrackFilePath());
            // When the new path equals the old one the file was rewritten in place, so it must not
            // be deleted.
            if (!oldTrackFile.getAbsolutePath().equals(newTrackFile.getAbsolutePath())) {
                oldTrackFile.delete();
            }
            // The track takes the new name only after a complete write. If an exception is thrown,
            // trackFileName still points at the old file.
            track.trackFileName = newTrackFile.getName();
            VLog.i(TAG, "result ok end with compres level:" + lvl + " size:" + routes.size()
                    + " " + track);
        } catch (Exception e) {
            VLog.e(TAG, "compres level:" + lvl + "　" + track, e);
            // Removes a partial new file after a failure, but not when its name equals the current
            // trackFileName, since then it is the track's live file.
            if (newTrackFile != null && !newTrackFile.getName().equals(track.trackFileName)) {
                newTrackFile.delete();
            }
            return;
        } finally {
            // Closes the writer on every path, including the early return after recursion, where
            // it is still null.
            IoUtils.closeSilently(writter);
        }
    }

    /**
     * Splits a path on "/": a segment of 14 or more characters whose part before the first "_"
     * passes isNumeric becomes mac[1] (the last such segment wins), and all other segments are
     * joined into mac[0]. For "/a/b/12345678901234_60/sub" mac[0] is "/a/b/sub/", whose 9
     * characters fail the length check, so null is returned.
     */
    private String[] findFileDevMacPath(String path) {
        String[] fileDir = path.split("/");
        String[] mac = {"",""};
        int timeIndex = -1;
        // 截取mac 和 ssid的之前的地址
        for (int i = 0; i < fileDir.length; i++) {
            if (fileDir[i].length() >= 14) {
                String time = fileDir[i].split("_")[0];
                if (StringUtils.isNumeric(time)) {
                    timeIndex = i;
                    mac[1] = time;
                } else {
                    mac[0] += fileDir[i] + "/";
                }
            } else {
                mac[0] += fileDir[i] + "/";
            }
        }
        VLog.v(TAG, "findTimeIndex:" + timeIndex);
        if (timeIndex == -1 || mac[0].length() <= 10) {
            return null;
        }
        return mac;
    }

    /**
     * Returns oldPath when it exists; otherwise it looks in the folder built by findFileDevMacPath
     * for a child whose name contains the time digits and rebuilds the path as that folder + child
     * + "/" + original file name, falling back to oldPath.
     */
    private String getgitDownPath(String oldPath) {
        if (FileUtils.isFileExist(oldPath)) {
            return oldPath;
        }
        String findPath = null;
        String dirPath = FileUtils.getFileUrlNoName(oldPath);
        File file = new File(oldPath);
        if (!file.exists()) {
            String[] fileMac = findFileDevMacPath(dirPath);
            if(fileMac == null){
                return oldPath;
            }
            VLog.v(TAG, fileMac[0] + " ---- " + fileMac[1]);
            file = new File(fileMac[0]);
            String fileName = "";
            boolean isFind = false;
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // The first child in listFiles order that contains the digits is taken; other
                // candidates are not checked.
                for (int i = 0; i < files.length; i++) {
                    fileName = files[i].getName();
                    if (fileName.contains(fileMac[1])) {
                        isFind = true;
                        break;
                    }
                }

                if (isFind) {
                    findPath =
                            fileMac[0] + fileName + "/" + FileUtils.getFileName(oldPath);
                    VLog.v(TAG, "isFind:" + oldPath + " ---- " + findPath);
                    return findPath;
                }else{
                    return oldPath;
                }
            }else{
                VLog.v(TAG, "find folde unexists");
            }
        }
        return oldPath;
    }

    /**
     * 直播轨迹缓存，用于下载直播的部分轨迹
     */
    public void downLiveCacheTrack(final Device curDev) {
        // Nothing is started without a connected device, and the flag is not set, so a later call
        // can still run.
        if (curDev == null || !curDev.isConnected) {
            return;
        }
        if(isLiveCacheTrackDowning){
            return;
        }
        isLiveCacheTrackDowning = true;
        VRunnable runnable = new VRunnable("do_download_live_cache"+LIVE_CACHE_GPX_NAME) {
            @Override
            protected void onFinish2() {
                super.onFinish2();
                isLiveCacheTrackDowning = false;
            }

            @Override
            public void vrun() {
                // The cache file lives in the route file folder and is deleted first, so each run
                // parses only what this download wrote.
                File file = new File(trackMgr.getRouteFileFolder()
                        + LIVE_CACHE_GPX_NAME);
                if (file.exists()) {
                    file.delete();
                }
                try {
                    // A null listener is passed, so this download gets no progress or error
                    // callbacks.
                    curDev.getTransportLayer(Device.FILE_TP).download(
                            LIVE_CACHE_GPX_NAME, file, null,curDev.isUnLimitBrandWidth());
                    ArrayList<TrackPointData> dataPointEvents = new ArrayList<TrackPointData>();
                    // Events found while parsing are gathered into dataPointEvents and handed to
                    // the live cache together with the points.
                    List<GpsRmcInfo> routes = MapUtils.getRoutesByFlie(curDev, file,dataPointEvents);
                    trackMgr.getLiveCacheTrack().updateCache(routes,dataPointEvents);
                    //重新锁定当前时间的轨迹
                    trackMgr.findTrackByTime(Integer.MAX_VALUE*1000L);
                    trackMgr.notifyMessage(GlobalMsgID.TRACK_LIVE_CACHE_UPDATE, trackMgr.getLiveCacheTrack());
                } catch (TransportUnInitiallizedException e) {
                    VLog.v(TAG, "download file transport error:" + file.getAbsolutePath());
                }
            }
            
        };
        runnable.start();
    }

    /**
     * One instance is reused for every file of a track, so setCurTrackFile must be called before
     * each download because onFinish and onDownError update curTrackFile. isInterrupt always
     * returns false and the other callbacks do nothing.
     */
    abstract class DownListener implements DownloadProgressListener {
        TrackFile curTrackFile;

        public void setCurTrackFile(TrackFile trackFile) {
            this.curTrackFile = trackFile;
        }

        @Override
        public void onStopped(String url) {

        }

        @Override
        public boolean isInterrupt() {
            return false;
        }

        @Override
        public void onStart(long totalSize) {

        }

        @Override
        public void onDownloadSize(long dSize) {

        }
    }

    /**
     *
     * 描述：下载轨迹
     */
    private void downTrack(final GpsTrack gpsTrack, final Device curDev) {
        final String savePath = gpsTrack.getTrackFolderPath();
        DownListener downListener = new DownListener() {
            @Override
            public void onFinish(String path) {
                // Marked done before unpacking, so an archive that is too small or fails to unpack
                // is not caught by the retry handling in the loop below.
                curTrackFile.isDownladOK = true;
                if (curTrackFile.type == TrackFile.TYPE_GPS_TAR || curTrackFile.type == TrackFile.TYPE_SENSOR_TAR) {
                    // The path reported by the transport may not exist; getgitDownPath looks for a
                    // folder with the same time digits and returns the adjusted path.
                    String filePath = getgitDownPath(path);
                    File file = new File(filePath);
                    // Archives under 100 bytes are treated as broken and deleted without
                    // unpacking.
                    if (file.length()< 100) {
                        file.delete();
                        VLog.e(TAG, filePath + " file length exception.");
                    }else{
                        // Gzipped archives are used only when the device model supports them and
                        // the file is the GPS archive; sensor archives and other models take the
                        // plain tar branch.
                        if (VerConstant.supportGitTargz(curDev.model) && curTrackFile.type == TrackFile.TYPE_GPS_TAR) {
                            String tarGzFilePath = FileUtils.getFileNameNoEx(filePath) + ".tar.gz";
                            file.renameTo(new File(tarGzFilePath));
                            // The archive is unpacked into the track folder; on failure the
                            // renamed archive is deleted and the method returns.
                            if (!CommonUtil.doUnTarGz(tarGzFilePath, gpsTrack.getTrackFolderPath(), true)) {
                                FileUtils.deleteFile(tarGzFilePath);
                                VLog.e(TAG, filePath + " doUnTarGz fail. delete it.");
                                return;
                            }
                        } else {
                            String tarFilePath = FileUtils.getFileNameNoEx(filePath) + ".tar";
                            file.renameTo(new File(tarFilePath));
                            if (!CommonUtil.unTar(tarFilePath, gpsTrack.getTrackFolderPath(), true)) {
                                FileUtils.deleteFile(tarFilePath);
                                VLog.e(TAG, filePath + " unTar fail. delete it.");
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onDownError(TransportException exception) {
                // The loop reads downNum after each download to decide between retrying and giving
                // up.
                curTrackFile.downNum++;
                VLog.e(TAG, curTrackFile.name + " file download error num:" + curTrackFile.downNum, exception);
            }
        };
        // 获取下一个可下载的轨迹文件
        TrackFile trackFile = gpsTrack.getNextDownloadFile();
        while (trackFile != null && isEnableDown && curDev.isConnected) {
            File file = new File(savePath + trackFile.name);
            try {
                // Points the shared listener at this file before the transfer so its callbacks
                // update the right entry.
                downListener.setCurTrackFile(trackFile);
                curDev.getTransportLayer(Device.FILE_TP).download(trackFile.name, file, downListener
                        , curDev.isUnLimitBrandWidth());
            } catch (TransportUnInitiallizedException e) {
                VLog.v(TAG, "download file transport error:" + file.getAbsolutePath());
                return;
            }
            // A failed file is deleted and retried after 2 s, because getNextDownloadFile returns
            // it again. After MAX_ALLOW_DOWN_ERRNUM failures it is marked done so the loop cannot
            // spin forever. The loop then moves on to the next file.
            if (!trackFile.isDownladOK) {
                file.delete();
                VLog.v(TAG, trackFile.downNum + " num downlown failed. " + file.getName());
                // With a limit of 3, failures one and two each wait 2 s before the retry, and the
                // third marks the file done without waiting.
                if (trackFile.downNum >= MAX_ALLOW_DOWN_ERRNUM) {
                    trackFile.isDownladOK = true;
                } else {
                    TimeUtils.sleep(2000);
                }
            }
            trackFile = gpsTrack.getNextDownloadFile();
        }
        // Runs even when the loop stopped because of a disconnect or disabled downloads, merging
        // whatever files arrived.
        cleanTrack(gpsTrack, curDev);
    }

    /**
     * Downloads the track's total file and parses it only for its events; the parsed points are
     * discarded. Each event is stored with the track's start and duration, and an uninitialised
     * transport is ignored silently.
     */
    public void downTotalTrackFile(GpsTrack track, Device device) {
        try {
            File file = new File(track.getTrackFolderPath() + track.trackTotalName);
            device.getTransportLayer(Device.FILE_TP).download(track.trackTotalName, file, null,device.isUnLimitBrandWidth());
            ArrayList<TrackPointData> dataPointEvents = new ArrayList<TrackPointData>();
            MapUtils.getRoutesByFlie(device, file, dataPointEvents);
            for (TrackPointData point : dataPointEvents) {
                LocalStoryService.instance().pointDao.insertAndUpdate(point, track.start , track.duration);
            }
        } catch (TransportUnInitiallizedException e) {
        }

    }

    /**
     * 过滤已经生成过的 GPS文件，生成连续的GPS文件，做轨迹使用，并发事件
     */
    public MotionTrack filterNewDownloadFiles(Device device, GpsTrack track, ArrayList<TrackPointData> dataPointEvents){
        // Only files reported by getNeedFilterGpsFiles are merged; with none, the track and its
        // files are left unchanged.
        ArrayList<TrackFile> newDownloadFiles = track.getNeedFilterGpsFiles();
        VLog.v(TAG, "filterNewDownloadFiles() "+track.trackFolderName+" needFilterFiles "+newDownloadFiles.size());
        if(newDownloadFiles.isEmpty()){
            return null;
        }

        // Counters start from the track's stored totals, so alreadyTake and alreadyEvt accumulate
        // across runs.
        double totalDist = 0d;
        float floorSpeed = 0f;
        int alreadyTake = track.alreadyTake;
        int alreadyEvt = track.alreadyEvt;
        //保存新组装文件
        String oldTrackPath = track.getTrackFilePath();
        // The merged data is built in a temp file named after the track start, so the current
        // track file stays intact until the final rename.
        String newTrackPath = track.getTrackFolderPath() + "GPS_" +
                MapUtils.formatCameraTimeStr(track.start, false) + "_temp.txt";
        //把老的轨迹缓存起来
        if ( new File(oldTrackPath).exists()) {
            // The old merged file is copied first and the writer below opens in append mode, so
            // the temp file holds old content followed by new points.
            if(!FileUtils.copyFile(oldTrackPath, newTrackPath)){
                VLog.e(TAG, "filterNewDownloadFiles() cache old track failed.");
                return null;
            }
        }

        File newTrackFile = new File(newTrackPath);
        FileWriter writter = null;
        boolean isExistValidData = false;
        GpsRmcInfo lastRmc = null;
        GpsRmcInfo lastFilterRmc = null;
        GpsRmcInfo firstRmc = null;
        double lastMax = 0d, elevationSum = 0d;
        int elevationCount = 0;
        double elevationUp = 0d;
        try{
            // Append mode keeps the copied old content at the front of the temp file.
            writter = new FileWriter(newTrackFile, true);
            for(Iterator<TrackFile> iterator = newDownloadFiles.iterator(); iterator.hasNext();){
                TrackFile gpsFile = iterator.next();
                List<GpsRmcInfo> routes = MapUtils.getRoutesByFlie(device,
                        new File(track.getTrackFolderPath() + gpsFile.name));
                // A file without points is skipped and does not count toward isExistValidData.
                if(routes.isEmpty()) continue;
                // The first point of the first non-empty file is written unconditionally as the
                // anchor for distance and for the filter, even when it lies outside that file's
                // time window.
                if(lastFilterRmc == null){
                    lastRmc = routes.get(0);
                    lastFilterRmc = lastRmc;
                    firstRmc = lastFilterRmc;
                    alreadyTake++;
                     //rmc
                    writter.append(lastFilterRmc.getRmc() + LINE_SPLIT);
                    //GPGGA
                    if (lastFilterRmc.getGpgga() != null) {
                        writter.append(lastFilterRmc.getGpgga() + LINE_SPLIT);
                    }
                    if (lastFilterRmc.sensorDatas != null && lastFilterRmc.sensorDatas.originalFlag != null) {
                        writter.append(lastFilterRmc.sensorDatas.originalFlag + LINE_SPLIT);
                    }
                }
                for(Iterator<GpsRmcInfo> rmcIt = routes.iterator(); rmcIt.hasNext();) {
                    GpsRmcInfo rmc = rmcIt.next();
                    // Points outside the file's own window are dropped entirely, from the output
                    // and from the statistics; with start 1000 and duration 60000, only times 1000
                    // to 61000 inclusive are used.
                    if (rmc.time < gpsFile.start || rmc.time > (gpsFile.start + gpsFile.duration)) {
                    	continue;
                    }
                    //事件记录
                    if(rmc.eventDatas != null){
                        //rmc
                        dataPointEvents.addAll(rmc.eventDatas);
                        for(Iterator<TrackPointData> datait = rmc.eventDatas.iterator(); datait.hasNext();){
                            TrackPointData e = datait.next();
                            alreadyEvt++;
                            //写入情况
                            writter.append(e.originalFlag + LINE_SPLIT);
                        }
                        alreadyTake++;
                        writter.append(rmc.getRmc() + LINE_SPLIT);
                        if (rmc.getGpgga() != null) {
                            writter.append(rmc.getGpgga() + LINE_SPLIT);
                        }
                        if (rmc.sensorDatas != null && rmc.sensorDatas.originalFlag != null) {
                            writter.append(rmc.sensorDatas.originalFlag + LINE_SPLIT);
                        }
                        //记录事件，可以直接加进去
                        lastFilterRmc = rmc;
                    }else{
                        // A point without events is kept only if it is valid relative to the last
                        // kept point.
                        if(MapUtils.isPointValid(lastFilterRmc, rmc)){
                            alreadyTake++;
                            writter.append(rmc.getRmc() + LINE_SPLIT);
                            //GPGGA
                            if (rmc.getGpgga() != null) {
                                writter.append(rmc.getGpgga() + LINE_SPLIT);
                            }
                            if (rmc.sensorDatas != null && rmc.sensorDatas.originalFlag != null) {
                                writter.append(rmc.sensorDatas.originalFlag + LINE_SPLIT);
                            }
                            lastFilterRmc = rmc;
                        }
                    }
                    //速度取比较大值
                    floorSpeed = Math.max(floorSpeed, rmc.floorSpeed);
                    // Distance uses the previous in-window point (lastRmc), not the last kept one,
                    // so thinning does not shorten the mileage.
                    totalDist += MapUtils.getDistance(lastRmc, rmc);
                    // Once any point has valid sensor data the track's sensorStatus becomes 1;
                    // this method never sets it back.
                    if (track.sensorStatus != 1 && rmc.sensorDatas != null && rmc.sensorDatas.isValid) {
                    	track.sensorStatus = 1;
                    }
                    // Only points with a GGA line count toward elevation. Climb adds each rise
                    // over the previous point: elevations 10, 15, 12, 20 give 5 + 8 = 13.
                    if (rmc.getGpgga() != null) {
                    	track.isContainElevation = true;
                		lastMax = Math.max(lastMax, rmc.elevation);
                		elevationSum += rmc.elevation;
                		elevationCount ++;
                        if (rmc.getGpgga() != null) {
                            if (rmc.elevation > lastRmc.elevation) {
                                elevationUp += (rmc.elevation - lastRmc.elevation);
                            }
                        }
                	}
                    lastRmc = rmc;
                }
                //已经处理过有数据的gps文件
                isExistValidData = true;
            }
            //更新最后一个rmc，确保轨迹的行驶距离是精准的
            if(lastRmc != null && !lastRmc.equals(lastFilterRmc)){
                //事件
                if(lastRmc.eventDatas != null){
                    for(Iterator<TrackPointData> datait = lastRmc.eventDatas.iterator(); datait.hasNext();){
                        TrackPointData e = datait.next();
                        alreadyEvt++;
                        //写入情况
                        writter.append(e.originalFlag + LINE_SPLIT);
                    }
                }
                // The final in-window point is written if the filter skipped it, so the merged
                // file ends where the data ends.
                alreadyTake++;
                writter.append(lastRmc.getRmc() + LINE_SPLIT);
                //GPGGA
                if (lastRmc.getGpgga() != null) {
                    writter.append(lastRmc.getGpgga() + LINE_SPLIT);
                }
                if (lastRmc.sensorDatas != null && lastRmc.sensorDatas.originalFlag != null) {
                    writter.append(lastRmc.sensorDatas.originalFlag + LINE_SPLIT);
                }
            }

        }catch (Exception e){
            // The track's counters are still unchanged because they are only assigned after the
            // loop, so deleting the temp file leaves the old track file and state as they were.
            VLog.e(TAG, "Write new track file falied.", e);
            IoUtils.closeSilently(writter);
            newTrackFile.delete();
            return null;
        }finally {
            IoUtils.closeSilently(writter);
        }

        // The peak speed only ever rises across runs; the raw maximum is converted through
        // GpsRmcInfo.speed before the comparison.
        track.peakSpeed = Math.max(track.peakSpeed, GpsRmcInfo.speed(floorSpeed));
        //更新轨迹信息
        TrackFile lastFile = newDownloadFiles.get(newDownloadFiles.size()-1);
        long alreadyTime = track.alreadyTime;
        int oldAlreadyTake = track.alreadyTake;
        int oldAlreadyEvt = track.alreadyEvt;
        track.alreadyTime = lastFile.start + lastFile.duration - track.start;
        track.alreadyTake = alreadyTake;
        track.alreadyEvt = alreadyEvt;
        // The final name is built after the counters are updated; if the rename fails they are
        // restored to their previous values and null is returned.
        File trackFile = new File(track.getTrackFolderPath() + track.createTrackFileName());
        //重命名为正式轨迹文件
        if(!newTrackFile.renameTo(trackFile)){
            //恢复
            track.alreadyTime = alreadyTime;
            track.alreadyTake = oldAlreadyTake;
            track.alreadyEvt = oldAlreadyEvt;
            VLog.e(TAG, "filterNewDownloadFiles rename failed. "+trackFile);
            return null;
        }
        // The track points at the new file only after the rename succeeded, and the old merged
        // file is deleted after that.
        track.trackFileName = trackFile.getName();
        //删除老的
        new File(oldTrackPath).delete();

        // The merged file and counters are already updated at this point, but null is returned, so
        // cleanTrack does not compress or notify.
        if(!isExistValidData){
            VLog.i(TAG, "filterNewDownloadFiles new download not find valid GPRMC data."+track);
            return null;
        }
        // pointStart is only set when it is still null, so the first merged point is kept.
        if (track.pointStart == null) {
            track.pointStart = firstRmc;
        }
        // pointEnd is always replaced by the latest merged point, while pointStart keeps the first
        // one ever merged.
        track.pointEnd = lastRmc;

        //生成轨迹
        MotionTrack motionTrack = new MotionTrack();
        motionTrack.createTime = track.start;
        motionTrack.startPos = firstRmc.getLocaticonFlag("////");
        motionTrack.endPos =  lastRmc.getLocaticonFlag("////");
        motionTrack.sensorStatus = track.sensorStatus;
        motionTrack.peakSpeed = track.peakSpeed;
        // Track duration is stored in milliseconds, so dividing by 1000 gives seconds; the mileage
        // below is truncated to int.
        motionTrack.totalTime = track.duration/1000;
        motionTrack.totalMileage = (int) totalDist;
        // Elevation is passed as "sum/count", e.g. three points at 100.0 give "300.0/3".
        motionTrack.totalElevationStr = elevationSum + "/" + elevationCount;
        motionTrack.topElevation = lastMax;
        motionTrack.addElevation = elevationUp;

        //生成自带的事件
        TrackPointData startPoint = new TrackPointData();
        // Start and end events built from the first and last merged points are appended to the
        // caller's list, which cleanTrack passes to updateTrack.
        startPoint.type = 7;
        startPoint.time = firstRmc.time;
        startPoint.devBssid = device.bssid;
        startPoint.latitude = firstRmc.getLatitude();
        startPoint.longitude= firstRmc.getLongitude();
        startPoint.speed = firstRmc.getSpeed();
        startPoint.elevation = firstRmc.elevation;
        dataPointEvents.add(startPoint);

        TrackPointData endPoint = new TrackPointData();
        endPoint.type = 8;
        endPoint.time = lastRmc.time;
        endPoint.devBssid = device.bssid;
        endPoint.latitude = lastRmc.getLatitude();
        endPoint.longitude= lastRmc.getLongitude();
        endPoint.speed = lastRmc.getSpeed();
        endPoint.elevation = lastRmc.elevation;
        dataPointEvents.add(endPoint);

        return motionTrack;
    }

    @Override
    public boolean msgArrival(int msgId, Object arg) {
        switch (msgId) {
            case GlobalMsgID.DEVICE_SDCARD_FORMAT_START:
                isEnableDown =  false;
                trackMgr.cleanTrackNeedDownFiles();
                break;
            case GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED:
            case GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS:
                trackMgr.queryTrackTarList();
                break;
            default:
                break;
        }
        return false;
    }

}
