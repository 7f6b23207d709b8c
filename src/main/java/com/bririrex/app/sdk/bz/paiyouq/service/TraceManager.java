/*
 * Restores and maintains motion-track records built from GPS data files. restoreNativeTrack scans
 * the device's trunk folder and hands each unrecorded file whose name matches cleanPattern to
 * restoreAndCreateTrack, which derives summary statistics and chapter points. createTrack inserts
 * a bare record when a recording starts. updateTrack later merges a newly parsed segment's
 * statistics into that record and moves its data file into the trunk folder, and reversalBaseData
 * copies the stored summary back onto the GpsTrack. Records are keyed by device bssid plus start
 * time, and each entry point checks that key first so a track is not inserted twice.
 */
package com.bririrex.app.sdk.bz.paiyouq.service;

import com.baidu.mapapi.utils.CoordinateConverter;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocTrackDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.TrackPointDao;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 轨迹管理
 */
public class TraceManager {
    private static final String TAG = "TraceManager";
    /**
     * Matches GPS data file names: group 1 holds a 14-digit start time, group 2 the duration in
     * seconds, and two further optional numeric groups may follow. Non-matching files in the trunk
     * folder are deleted unless StorageService accepts them.
     */
    private Pattern cleanPattern = Pattern.compile("GPS_([0-9]{14})_([0-9]{1,8})(_([0-9]{1,8})_([0-9]{1,8}))?.txt");
    /** 轨迹最小时长 */
    public static final int MIN_TRACK_DURATION = 30;
    /** 轨迹最大保存个数 */
    public static final int MAX_TRACK_CONUT = 20;
    /** 轨迹最长保存时间 */
    public static final long MAX_TIME = 7 * 24 * 60 * 60;
    /**
     * Reset to the trunk folder on each restoreNativeTrack call.
     */
    private String folderPath;
    private LocalStoryService storySer;
    private LocTrackDao trackDao;
    private TrackPointDao pointDao;

    public TraceManager(LocalStoryService storySer, LocTrackDao trackDao, TrackPointDao pointDao) {
        this.storySer = storySer;
        this.trackDao = trackDao;
        this.pointDao = pointDao;
    }

    /**
     * Builds one track from a GPS file spanning start to end in milliseconds and saves its chapter
     * points. The track row itself is saved unless VerConstant.supportGitTargz accepts the device
     * model. Returns false if any step throws, which makes restoreNativeTrack delete the file.
     */
    private boolean restoreAndCreateTrack(Device dev, File gpsFile, long start, long end, String bssid) {
        try {
            // Collects chapter points that are all stored through pointDao at the end, whether or
            // not the file holds usable fixes.
            ArrayList<TrackPointData> chapters = new ArrayList<>();
            //开始点
            TrackPointData startChapter = new TrackPointData();
            startChapter.type = 0;
            startChapter.time = start;
            startChapter.devBssid = bssid;
            chapters.add(startChapter);
            //结束点
            TrackPointData endChapter = new TrackPointData();
            endChapter.type = 1;
            endChapter.time = end;
            endChapter.devBssid = bssid;
            chapters.add(endChapter);
            //解析文件
            List<GpsRmcInfo> rmcs = MapUtils.getRoutesByFlie(dev, gpsFile, chapters);
            MotionTrack track = new MotionTrack();
            // With fewer than two fixes no distance or speed is derived, so the record gets only
            // the placeholder positions that updateTrack later checks for.
            if (rmcs.size() < 2) {
                VLog.v(TAG, "file is invalid" + gpsFile.getName() + " size: " + gpsFile.length());
                //空轨迹文件按默认值
                track.createTime = start;
                track.startPos = "0000.00000////00000.00000";
                track.endPos = "0000.00000////00000.00000";
                track.totalTime = ((end - start) / 1000);
                track.gpsDataPath = gpsFile.getAbsolutePath();
                track.devBssid = bssid;
            } else {
                GpsRmcInfo rmcStartInfo = rmcs.get(0);
                GpsRmcInfo rmcEndInfo = rmcStartInfo;
                //遍历数据点，统计速度、里程和海拔
                float maxSpeed = rmcStartInfo.floorSpeed;
                double maxEvl = rmcStartInfo.elevation;
                new CoordinateConverter().from(CoordinateConverter.CoordType.GPS);
                double totalEvl = 0;
                int evlCount = 0;
                double addElevation = 0;
                double calTotalMil = 0;
                // On the first pass preRmcInfo is the first fix itself, so the first distance
                // measured is that fix against itself.
                GpsRmcInfo preRmcInfo = rmcStartInfo;
                for (GpsRmcInfo gpsRmcInfo : rmcs) {
                    rmcEndInfo = gpsRmcInfo;
                    maxSpeed = Math.max(maxSpeed, rmcEndInfo.floorSpeed);
                    //重新计算里程
                    calTotalMil+=MapUtils.getDistance(preRmcInfo, rmcEndInfo);

                    // An elevation of 10000.0 is skipped for the maximum, the total and the climb,
                    // and such points are not counted in the average elevation.
                    if(rmcEndInfo.elevation != GpsRmcInfo.ELEVATION_INVAILD){
                        maxEvl = Math.max(maxEvl, rmcEndInfo.elevation);
                        totalEvl += rmcEndInfo.elevation;
                        evlCount++;

                        //计算爬坡
                        if(rmcEndInfo.elevation != GpsRmcInfo.ELEVATION_INVAILD && preRmcInfo.elevation != GpsRmcInfo.ELEVATION_INVAILD
                                && rmcEndInfo.elevation > preRmcInfo.elevation){
                            // Only upward steps between two valid elevations count, e.g. 100, 105,
                            // 103, 110 gives 5 + 7 = 12.
                            addElevation += (rmcEndInfo.elevation - preRmcInfo.elevation);
                        }
                    }
                    preRmcInfo = gpsRmcInfo;
                }
                track.createTime = start;
                track.startPos = rmcStartInfo.getLocaticonFlag("////");
                track.endPos = rmcEndInfo.getLocaticonFlag("////");
                // Scales the largest floorSpeed by 1.852 and by 1000, e.g. 10 becomes 18520.
                track.peakSpeed = (int) (maxSpeed * 1.852f * 1000);
                track.totalTime = ((end - start) / 1000);// 秒
                track.totalMileage = (int) calTotalMil;
                // Metres per second times 3600; a track of zero duration has no average speed.
                track.avgSpeed = track.totalTime > 0 ? (int) (track.totalMileage * 3600L / track.totalTime) : 0;
                track.gpsDataPath = gpsFile.getAbsolutePath();
                track.devBssid = bssid;
                track.topElevation = maxEvl;
                // Averages over valid-elevation fixes only; zero when none were valid.
                track.averageElevation = evlCount > 0 ? totalEvl/evlCount : 0;
                track.addElevation = addElevation;
                // Kept as sum/count text, e.g. 500.0/5, so updateTrack can merge the averages of
                // later segments exactly.
                track.totalElevationStr = totalEvl+"/"+evlCount;
                track.isDone = true;

                //补充起始点
                TrackPointData startPointData = new TrackPointData();
                // Types 7 and 8 record the first and last fix's position, speed and elevation as
                // extra chapter points.
                startPointData.type = 7;
                startPointData.time = rmcStartInfo.time;
                startPointData.devBssid = bssid;
                startPointData.latitude = rmcStartInfo.getLatitude();
                startPointData.longitude = rmcStartInfo.getLongitude();
                startPointData.speed = rmcStartInfo.getSpeed();
                startPointData.elevation = rmcStartInfo.elevation;
                chapters.add(startPointData);

                //补充结束点
                TrackPointData endPointData = new TrackPointData();
                endPointData.type = 8;
                endPointData.time = rmcEndInfo.time;
                endPointData.devBssid = bssid;
                endPointData.latitude = rmcEndInfo.getLatitude();
                endPointData.longitude = rmcEndInfo.getLongitude();
                endPointData.speed = rmcEndInfo.getSpeed();
                endPointData.elevation = rmcEndInfo.elevation;
                chapters.add(endPointData);

                VLog.v(TAG,"restoreAndCreateTrack "+ track.gpsDataPath);
            }

            //插入章节点
            for (TrackPointData chapter : chapters) {
                // Every chapter is filed under the track start time and its duration in
                // milliseconds, which is seconds times 1000.
                pointDao.insertAndUpdate(chapter, track.createTime, track.totalTime * 1000L);
            }

            //本地轨迹插入轨迹表
            if (!VerConstant.supportGitTargz(dev.model)) {
                // For models that supportGitTargz accepts, only chapter points are written and no
                // track row is inserted.
                trackDao.insert(track);
            }
        } catch (Exception e) {
            // Any exception, whether from parsing or from the DAOs, is reported as failure.
            return false;
        }
        return true;
    }

    /**
     * Returns the stored track if one already exists for this device and start time. Otherwise it
     * inserts a record with an empty data path and a duration in seconds, trims stored tracks to
     * MAX_TRACK_CONUT and adds start and end chapter points. Statistics stay empty until
     * updateTrack merges them.
     */
    public MotionTrack createTrack(GpsTrack gpsTrack, Device dev) {
        MotionTrack existTrack = trackDao.queryByCreateTime(dev.bssid, gpsTrack.start);
        if (existTrack != null) {
            return existTrack;
        }
        MotionTrack track = new MotionTrack();
        track.createTime = gpsTrack.start;
        track.totalTime = gpsTrack.duration / 1000;// 秒
        track.gpsDataPath = "";
        track.devBssid = dev.bssid;
        trackDao.insert(track);
        //冗余处理
        trackDao.cleanOldTrack(MAX_TRACK_CONUT);

        TrackPointData startPoint = new TrackPointData();
        startPoint.type = 0;
        startPoint.time = gpsTrack.start;
        startPoint.devBssid = dev.bssid;
        pointDao.insertAndUpdate(startPoint, startPoint.time, gpsTrack.duration);

        TrackPointData endPoint = new TrackPointData();
        endPoint.type = 1;
        endPoint.time = gpsTrack.start + gpsTrack.duration;
        endPoint.devBssid = dev.bssid;
        // The end point carries start plus duration as its own time but is filed under the track
        // start, like the start point.
        pointDao.insertAndUpdate(endPoint, gpsTrack.start, gpsTrack.duration);

        return track;
    }

    /**
     * Rebuilds track records from GPS files left in the device's trunk folder and deletes files
     * that neither match nor are accepted by StorageService. It refreshes sportsTrackMgr only if
     * at least one track was restored.
     */
    public void restoreNativeTrack(Device dev) {
        VLog.v(TAG, "restoreNativeTrack " + dev.bssid + " " + dev.ssid);
        folderPath = StorageMgr.getTrunkPath(dev, 2);
        FileUtils.createIfNoExists(folderPath);

        File folder = new File(folderPath);
        if (!folder.exists() || !folder.isDirectory()) {
            return;
        }

        // listFiles returns null when the folder cannot be read, so the scan is skipped.
        if(folder.listFiles() == null){
            return;
        }
        boolean isRestore = false;
        for (File file : folder.listFiles()) {
            Matcher matcher = cleanPattern.matcher(file.getName());
            if (matcher.matches()) {
                //判断rootPath是是否包含该路径
                if (trackDao.isContainPath(file.getAbsolutePath())) {
                    continue;
                }

                // A track already known by this file name but stored under another path is
                // repointed to this file rather than rebuilt.
                MotionTrack track = trackDao.queryByFileName(dev.bssid, file.getName());
                if (track != null) {
                    trackDao.updateGpsDataFilePath(track.gpsDataPath, file.getAbsolutePath());
                    continue;
                }

                // A name with _300 as its duration group gives 300000 ms; the true flag is passed
                // straight to parseCameraTimeStr.
                long startTime = MapUtils.parseCameraTimeStr(matcher.group(1) ,true);
                long duration = Integer.parseInt(matcher.group(2)) * 1000 ;//单位毫秒

                //直接插入轨迹表
                if (trackDao.queryByCreateTime(dev.bssid, startTime) != null) {
                    // A track with the same start time, such as one made by createTrack, is left
                    // alone and its file is kept.
                    continue;
                }

                // A failed rebuild deletes the file so it is not retried on the next scan.
                boolean createOk = restoreAndCreateTrack(dev, file, startTime, startTime + duration, dev.bssid);
                if(!createOk) {
                    file.delete();
                } else {
                    isRestore = true;
                }
            } else {
                // Non-matching files survive only when isGpsAndSensorFileName returns a
                // non-negative index.
                int index = StorageService.isGpsAndSensorFileName(file);
                if (index < 0) {
                    file.delete();
                }
            }
        }

        // initData and the TRACK_UPDATE_SUCCESS message run once per scan, not once per file.
        if(isRestore) {
            AppLib.getInstance().sportsTrackMgr.initData();
            AppLib.getInstance().sportsTrackMgr.notifyMessage(GlobalMsgID.TRACK_UPDATE_SUCCESS, null);
        }
    }

    /**
     * 反转轨迹基础数据，不计算点;
     */
    public void reversalBaseData(Device dev, GpsTrack gpsTrack, MotionTrack currentTrack) {
        // Copies the stored summary (sensor status, speeds, mileage, elevation flag) onto
        // gpsTrack. When no track is passed, it looks one up by bssid and start time, and it does
        // nothing if no record exists.
        if (currentTrack == null) {
            currentTrack = trackDao.queryByCreateTime(dev.bssid, gpsTrack.start);
        }

        if (currentTrack == null) {
            return;
        }
        gpsTrack.sensorStatus = currentTrack.sensorStatus;
        gpsTrack.avgSpeed = currentTrack.avgSpeed;
        gpsTrack.peakSpeed = currentTrack.peakSpeed;
        gpsTrack.totalMileage = currentTrack.totalMileage;
        // Takes the value of isElevationInvidlid() as it stands.
        gpsTrack.isContainElevation = currentTrack.isElevationInvidlid();
    }

    /**
     * Merges currentTrack, the statistics of a freshly parsed segment, into the stored record for
     * gpsTrack.start, then copies the segment's data file into the trunk folder and deletes the
     * previous file. Returns early with nothing changed when no record exists or when currentTrack
     * holds only the placeholder end position.
     */
    public void updateTrack(MotionTrack currentTrack, GpsTrack gpsTrack, Device dev, ArrayList<TrackPointData> chapters) {//更新轨迹的入口
        MotionTrack track = trackDao.queryByCreateTime(dev.bssid, gpsTrack.start);
        if (track == null) {
            VLog.i(TAG, "updateTrack() can find scuh track exist. " + gpsTrack);
            return;
        }

        if (currentTrack == null || "0000.00000////00000.00000".equals(currentTrack.endPos)) {
            VLog.v(TAG, "updateTrack() current track not gpspoint need update. " + currentTrack);
            return;
        }
        String oldGpsFilePath = track.gpsDataPath;
        //复制到trunk文件夹下面
        String newGpsFilePath = StorageMgr.getTrunkPath(dev, 2) + gpsTrack.trackFileName;
        VLog.v(TAG, "updateTrack() start copy gpsData to trunk folder." + gpsTrack.trackFileName + " -> " + newGpsFilePath);
        // If the copy fails the record is left untouched, but gpsTrack still receives the stored
        // summary.
        if (!FileUtils.copyFile(gpsTrack.getTrackFilePath(), newGpsFilePath)) {
            VLog.e(TAG, "updateTrack() copy gpsData to trunk folder failed." + gpsTrack.trackFileName + " -> " + newGpsFilePath);
            reversalBaseData(dev, gpsTrack, track);
            return;
        }

        for (TrackPointData chapter : chapters) {
            pointDao.insertAndUpdate(chapter, gpsTrack.start, gpsTrack.duration);
        }
        track.thumbUrl = null;
        //当前文件 才有起始点
        if (StringUtils.isEmpty(track.startPos) || track.startPos.equals("0000.00000////00000.00000")) {
            // The start position is taken only while the record has none, so later segments keep
            // the first start; the end position always moves to the latest segment.
            track.startPos = currentTrack.startPos;
        }

        track.endPos = currentTrack.endPos;

        // A sensorStatus of 1 is sticky: once set, it is never cleared here.
        if (track.sensorStatus != 1 && gpsTrack.sensorStatus == 1) {
            track.sensorStatus = 1;
        }
        track.peakSpeed = Math.max(track.peakSpeed, currentTrack.peakSpeed);//取最大值
        // Duration is replaced by gpsTrack's, while mileage and climb are summed and peak speed
        // and top elevation take the larger value.
        track.totalTime = gpsTrack.duration / 1000;// 秒
        track.totalMileage += currentTrack.totalMileage;

        //爬坡数据处理
        track.topElevation = Math.max(track.topElevation, currentTrack.topElevation);
        track.addElevation += currentTrack.addElevation;
        //拼装和平均高度
        String[] trackTotalEvl = track.totalElevationStr.split("/");
        String[] currentTotalEvl = currentTrack.totalElevationStr.split("/");
        // For example, 500.0/5 merged with 300.0/3 gives 800.0/8 and an average of 100.0. If
        // either string lacks exactly two parts, the average is left as it was.
        if(trackTotalEvl.length == currentTotalEvl.length && currentTotalEvl.length == 2){
            double trackElevationSum = Double.parseDouble(trackTotalEvl[0]);
            int trackElevationCount = Integer.parseInt(trackTotalEvl[1]);
            double currentElevationSum = Double.parseDouble(currentTotalEvl[0]);
            int currentElevationCount = Integer.parseInt(currentTotalEvl[1]);

            double totalEvl = trackElevationSum + currentElevationSum;
            int averCount = trackElevationCount + currentElevationCount;

            track.totalElevationStr = totalEvl + "/" + averCount;
            track.averageElevation = totalEvl/averCount;
        }
        // Recomputed from the merged mileage and the new duration, e.g. 1200 over 600 s gives
        // 7200.
        track.avgSpeed = (int) (track.totalMileage * 3600L / track.totalTime);

        track.gpsDataPath = newGpsFilePath;
        //更新轨迹信息
        trackDao.update(track);

        // Runs after the update so that gpsTrack reflects the merged values.
        reversalBaseData(dev, gpsTrack, track);

        // The old file is removed only after the record points at the new copy.
        FileUtils.deleteFile(oldGpsFilePath);
    }
}
