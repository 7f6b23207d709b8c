/*
 * Models one recorded GPS track kept in a folder under rootPath, named by start time and whole
 * seconds of duration, holding a track text file plus lists of GPS and sensor files. addTrackFile
 * grows the track's time span as files arrive, and scan rebuilds the GPS file list from disk,
 * picks the track text file and can create the folder and file when none exist.
 * getNextDownloadFile walks the four lists in a fixed order to find pending work, marking files
 * found on disk as downloaded. getGpsFilesByTime picks the files that cover a playback time, and
 * it and scan lock the GPS file list on its own monitor.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.dao.TrackPointDao;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GpsTrack {
    /***文件夹的名称规则: 开始时间(至秒)_时长(秒)*/
    public static final String TRACK_FOLDER_PATTERN = "([0-9]{14})_([0-9]{1,8})";
    /***轨迹文件的名称规则
     * GPS_开始时间(至秒)_累计轨迹时长(秒)_事件数_抓拍数.txt*/
    public static final String TRACK_FILE_FILTER_PATTERN  = "GPS_([0-9]{14})_([0-9]{1,8})(_([0-9]{1,8})_([0-9]{1,8}))?.txt";
    /***压缩轨迹文件的名称规则*/
    public static final String TRACK_FILE_TOTAL_PATTERN  = "([0-9]{14})_([0-9]{1,8}).txt";
    public static final String TAG = "GpsTrack";
    /***文件夹的名称*/
    public String trackFolderName;
    /***轨迹文件的名称*/
    public String trackFileName;
    /***轨迹文件夹根路径*/
    public String rootPath;
    /***压缩轨迹文件的名称*/
    public String trackTotalName;
    /***GPS包压文件列表*/
    public ArrayList<TrackFile> gpsTarNames = new ArrayList<>();
    /***GPS轨迹文件列表*/
    public ArrayList<TrackFile> gpsFileNames = new ArrayList<>();
    /***sensor包压文件列表*/
    public ArrayList<TrackFile> sensorTarNames = new ArrayList<>();
    /***sensor数据文件列表*/
    public ArrayList<TrackFile> sensorFileNames = new ArrayList<>();
    /***是否需要存入数据库*/
    public boolean isNeedInsertDb = false;
    /***sensor统计状态*/
    public int sensorStatus = 1;
    /***平均速度*/
    public int avgSpeed = 0;
    /***巅峰速度*/
    public int peakSpeed = 0;
    /***总里程*m*/
    public int totalMileage = 0;
    /***是否包含高程数据*/
    public boolean isContainElevation = false;
    /** 开始时间值*/
    public long start = 0;
    /** 时长(毫秒)*/
    public long duration = 0;
    /** 轨迹文件已覆盖一共时长*/
    public long alreadyTime = 0;
    /** 轨迹文件已覆盖一共事件数*/
    public int alreadyEvt = 0;
    /** 轨迹文件已覆盖一共抓拍数*/
    public int alreadyTake = 0;
    /**开始点*/
    public GpsRmcInfo pointStart;
    /**结束点*/
    public GpsRmcInfo pointEnd;


    public GpsTrack(String rootPath) {
        super();
        this.rootPath = rootPath;
    }

    /**
     * start and duration are in milliseconds: isLive compares their sum with
     * System.currentTimeMillis, and folder names divide duration by 1000.
     */
    public GpsTrack(String rootPath,long start,long duration) {
        super();
        this.rootPath = rootPath;
        this.start = start;
        this.duration = duration;
    }

    /***文件名是否合法*/
    public static boolean isFileNameValid(String name) {
        // Any name beginning with "1970" is rejected, and scan deletes GPS data files whose names
        // fail this check.
        return !name.startsWith("1970");
    }

    /**
     * Orders tracks by start only, oldest first when isAsc is true and newest first otherwise;
     * tracks with equal starts compare as 0.
     */
    public static void sort(List<GpsTrack> cache, final boolean isAsc) {
        Collections.sort(cache, new Comparator<GpsTrack>() {
            @Override
            public int compare(GpsTrack lhs, GpsTrack rhs) {
                if (lhs.start > rhs.start) {
                    return isAsc ? 1 : -1;
                } else if (lhs.start < rhs.start) {
                    return isAsc ? -1 : 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /** 添加轨迹文件 */
    public boolean addTrackFile(TrackFile file) {
        // A file belongs to this track only if it starts at or after the track start and no more
        // than TRACE_SPLIT_TIME seconds after the current end, which is how a gap splits tracks.
        if (file.start < start) {
            return false;
        }
        if (file.start > start + duration + TrackService.TRACE_SPLIT_TIME * 1000) {
            return false;
        }
        // A zero-length file is logged and reported as accepted, but it is not stored and does not
        // change duration.
        if (file.duration < 1) {
            VLog.v(TAG, "addTrackFile exception: " + file);
            return true;
        }

        // Duplicates are found through TrackFile.equals, which compares type, start and duration
        // but not name.
        switch (file.type) {
            case TrackFile.TYPE_GPS_TAR:
                if (!gpsTarNames.contains(file)) {
                    gpsTarNames.add(file);
                }
                break;

            case TrackFile.TYPE_GPS_FILE:
                if (!gpsFileNames.contains(file)) {
                    gpsFileNames.add(file);
                }
                break;

            case TrackFile.TYPE_SENSOR_TAR:
                if (!sensorTarNames.contains(file)) {
                    sensorTarNames.add(file);
                }
                break;

            case TrackFile.TYPE_SENSOR_FILE:
                if (!sensorFileNames.contains(file)) {
                    sensorFileNames.add(file);
                }
                break;

            default:
                return true;
        }

        // Stretches duration to reach the end of the added file: with start 1000000, duration
        // 60000 and a file starting at 1070000 lasting 30000, end is 100000, so duration becomes
        // 100000.
        long end = file.start + file.duration - start;
        if (end > this.duration) {
            this.duration = end;
        }

        return true;
    }

    /** 根据开始时间生成文件夹和轨迹文件 */
    public void createTrack() {
        try {
            // The folder name has to be set first, because getTrackFolderPath and getTrackFilePath
            // are built from it.
            trackFolderName = MapUtils.formatCameraTimeStr(start, false) + "_" + duration / 1000;

            FileUtils.createIfNoExists(getTrackFolderPath());
            // A new track starts with zero covered time, events and snapshots, so the first file
            // name ends in _0_0_0.txt.
            alreadyTime = 0;
            alreadyEvt = 0;
            alreadyTake = 0;
            trackFileName = createTrackFileName();
            new File(getTrackFilePath()).createNewFile();
            VLog.v(TAG, "createTrack() " + this.toString());
        } catch (IOException e) {
            VLog.e("GpsTrack.createTrack()", e);
        }
    }

    public String createTrackFileName() {
        // alreadyTime is kept in milliseconds and written into the name as whole seconds.
        return "GPS_" + MapUtils.formatCameraTimeStr(start, false) + "_" + alreadyTime / 1000 + "_" + alreadyEvt + "_" + alreadyTake + ".txt";
    }

    /** 获取轨迹时间段内的事件 */
    public List<TrackPointData> getEventDatas(Device device) {
        // With no device given, the currently connected device is used; if there is none either,
        // null is returned rather than an empty list.
        if (device == null) {
            device = AppLib.getInstance().devMgr.getCurConnectDev();
        }

        if(device == null) {
            return null;
        }

        TrackPointDao dao = LocalStoryService.instance().pointDao;
        List<TrackPointData> events = dao.queryAll(device.bssid, this.start, this.start + this.duration);
        // For a live track the points of type TYPE_GPS_LAST are dropped from the query result.
        if(this.isLive()) {
            Iterator<TrackPointData> itor = events.iterator();
            TrackPointData data;
            while (itor.hasNext()) {
                data = itor.next();
                if(data.type == TrackPointData.TYPE_GPS_LAST) {
                    itor.remove();
                }
            }
        }

        return events;
    }

    /***
     * 获取实时性文件, 有可能为空
     * @param expect 预期文件数
     */
    public ArrayList<TrackFile> getGpsFilesByTime(long time, int expect) {
        ArrayList<TrackFile> chooseFiles = new ArrayList<>();
        // The file list is rescanned from disk when empty; scan locks the same list again, which
        // is allowed because Java monitors are reentrant.
        synchronized (gpsFileNames) {
            if (gpsFileNames.isEmpty()) {
                this.scan();
            }
            TrackFile choosed = null;
            // The list is sorted by start, so the loop keeps the last file ending before time, or
            // takes the first file that starts at or before time and stops at the first file that
            // has not ended by then.
            for (TrackFile iten : gpsFileNames) {
                if (iten.start + iten.duration < time) {
                    choosed = iten;
                } else {
                    if (iten.start <= time) {
                        choosed = iten;
                    }
                    break;
                }
            }

            // The chosen file must still cover time. With files 0–60 s and 100–160 s and time 80
            // s, the first file is chosen but ends at 60 s, so the list comes back empty.
            if (choosed != null && choosed.start + choosed.duration >= time) {
                chooseFiles.add(choosed);
                if (expect == 1) {
                    return chooseFiles;
                } else {
                    // Up to expect files are returned: the covering one followed by the files
                    // after it in start order.
                    int index = gpsFileNames.indexOf(choosed);
                    for (int i = index + 1; i < gpsFileNames.size()
                            && chooseFiles.size() < expect; i++) {
                        chooseFiles.add(gpsFileNames.get(i));
                    }
                }
            }

            return chooseFiles;
        }
    }

    /** 已下载且在已覆盖时长之后的轨迹文件 */
    public ArrayList<TrackFile> getNeedFilterGpsFiles() {
        ArrayList<TrackFile> chooseFiles = new ArrayList<>();
        // Files starting before start plus alreadyTime are left out, as that part is already
        // covered by the track file.
        long location = this.start + this.alreadyTime;

        for(TrackFile file : gpsFileNames) {
            if(file.isDownladOK && file.start >= location) {
                chooseFiles.add(file);
            }
        }

        return chooseFiles;
    }

    /*** 获取下载包文件 */
    public TrackFile getNextDownloadFile() {
        // Pending work is searched in a fixed order: GPS archives, GPS files, sensor archives,
        // then sensor files; archives are judged only by their flag, not by checking the disk.
        for (TrackFile file : gpsTarNames) {
            if (!file.isDownladOK) {
                return file;
            }
        }

        // 检查所有已下文件是否本地存在
        String path;
        // Data files already present in the track folder are marked downloaded here as a side
        // effect, so this method also syncs the flags with the disk.
        for (TrackFile file : gpsFileNames) {
            if (file.isDownladOK) {
                continue;
            }
            path = getTrackFolderPath() + file.name;
            if (new File(path).exists()) {
                file.isDownladOK = true;
            } else {
                return file;
            }
        }

        for (TrackFile file : sensorTarNames) {
            if (!file.isDownladOK) {
                return file;
            }
        }

        for (TrackFile file : sensorFileNames) {
            if (file.isDownladOK) {
                continue;
            }
            path = getTrackFolderPath() + file.name;
            if (new File(path).exists()) {
                file.isDownladOK = true;
            } else {
                return file;
            }
        }

        // null means nothing is pending, which isDownFinish relies on.
        return null;
    }

    public String getTrackFilePath() {
        // rootPath is joined with no separator, so it is expected to end with one; a null
        // trackFolderName ends up as the text "null" in the path.
        return rootPath + trackFolderName + "/" + trackFileName;
    }

    public String getTrackFolderPath() {
        return rootPath + trackFolderName + "/";
    }

    /** 文件是否下载完毕 */
    public boolean isDownFinish() {
        return getNextDownloadFile() == null;
    }

    /***是否为实时性文件*/
    public boolean isLive() {
        // Live means the track end lies within TRACE_SPLIT_TIME seconds of now, before or after.
        return Math.abs(start + duration - System.currentTimeMillis()) < TrackService.TRACE_SPLIT_TIME * 1000;
    }

    /** 扫描轨迹文件夹 */
    public void scan() {
        scan(true);
    }

    @Override
    public String toString() {
        return "GpsTrack{" +
                "trackFolderName='" + trackFolderName + '\'' +
                ", trackFileName='" + trackFileName + '\'' +
                ", rootPath='" + rootPath + '\'' +
                ", trackTotalName='" + trackTotalName + '\'' +
                ", gpsTarNames=" + gpsTarNames +
                ", gpsFileNames=" + gpsFileNames +
                ", sensorTarNames=" + sensorTarNames +
                ", sensorFileNames=" + sensorFileNames +
                ", isNeedInsertDb=" + isNeedInsertDb +
                ", sensorStatus=" + sensorStatus +
                ", avgSpeed=" + avgSpeed +
                ", peakSpeed=" + peakSpeed +
                ", totalMileage=" + totalMileage +
                ", isContainElevation=" + isContainElevation +
                ", start=" + start +
                ", duration=" + duration +
                ", alreadyTime=" + alreadyTime +
                ", alreadyEvt=" + alreadyEvt +
                ", alreadyTake=" + alreadyTake +
                '}';
    }

    public boolean updateTrackFolderName () {
        try {
            // Duration is raised to alreadyTime if the track file covers more, so the folder name
            // never shows less than the recorded time.
            long duration = alreadyTime > this.duration ? alreadyTime : this.duration;
            this.duration = duration;
            String editFolderName = MapUtils.formatCameraTimeStr(start, false) + "_" + duration / 1000;
            // A null trackFolderName makes this call throw, which is caught below and gives false;
            // true is returned only when the name changed.
            if(!trackFolderName.equals(editFolderName)) {
                new File(rootPath + trackFolderName + "/").renameTo(new File(rootPath + editFolderName + "/"));
                trackFolderName = editFolderName;
                return  true;
            }
        } catch (Exception e) {
            VLog.e("GpsTrack.updateTrackFolderName", e);
        }
        return false;
    }

    /**
     * @param isNeedExactoFile 没有轨迹文件时是否新建
     */
    public void scan(boolean isNeedExactoFile) {
        // A missing or empty folder returns early and leaves the file lists and track file name as
        // they were.
        File[] files = new File(getTrackFolderPath()).listFiles();

        if (files == null || files.length == 0) {
            VLog.v("GpsTrack.scan", getTrackFolderPath() + " list files is null");
            return;
        }

        Pattern p = Pattern.compile(TRACK_FILE_FILTER_PATTERN);
        Pattern pgpx = Pattern.compile(TrackFile.PATTERN_GPS_FILE);
        Pattern pgsx = Pattern.compile(TrackFile.PATTERN_SENSOR_FILE);
        // Starts from the known GPS files so entries not on disk are kept; the set drops equal
        // files, and an entry already present is not replaced by the one found on disk.
        HashSet<TrackFile> nameList = new HashSet<>();
        synchronized (gpsFileNames) {
            nameList.addAll(gpsFileNames);
        }

        for (File file : files) {
            Matcher m = pgpx.matcher(file.getName());
            if (m.matches()) {
                if (!isFileNameValid(file.getName())) {
                    file.delete();
                    continue;
                }

                String tempStart = m.group(1);
                String tempDuration = m.group(2);
                long start = MapUtils.parseCameraTimeStr(tempStart, true);
                // The duration group has at most four digits, so seconds times 1000 stays within
                // int range.
                long duration = Integer.parseInt(tempDuration) * 1000;

                String name = file.getName();
                TrackFile newFile = new TrackFile(TrackFile.TYPE_GPS_FILE, name, start, duration);
                newFile.isDownladOK = true;
                nameList.add(newFile);
            } else {
                m = p.matcher(file.getName());
                if (m.matches()) {
                    String tempStart = m.group(2);
                    long duration = Integer.parseInt(tempStart) * 1000;
                    int evt = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
                    int take = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
                    // A track text file replaces the current choice when no name is set yet or
                    // when any one of its time, event or snapshot counts is at least the current
                    // value.
                    if (trackFileName == null ||
                            duration >= alreadyTime || evt >= alreadyEvt || take >= alreadyTake) {
                        trackFileName = file.getName();
                        alreadyTime = duration;
                        alreadyEvt = evt;
                        alreadyTake = take;
                    }
                } else {
                    // A file matching none of the GPS data, track text or sensor data patterns is
                    // deleted from the folder.
                    m = pgsx.matcher(file.getName());
                    if (!m.matches()) {
                        file.delete();
                    }
                }
            }
        }

        // When no track text file exists and isNeedExactoFile is true, the folder and an empty
        // track file named from the current counters are created.
        if (trackFileName == null && isNeedExactoFile) {
            // 实时生成新的文件
            trackFolderName = MapUtils.formatCameraTimeStr(start, false) + "_" + duration / 1000;
            FileUtils.createIfNoExists(getTrackFolderPath());
            trackFileName = createTrackFileName();
            try {
                if (!new File(getTrackFilePath()).exists()) {
                    new File(getTrackFilePath()).createNewFile();
                }
            } catch (IOException e) {
                VLog.e(TAG, "GpsTrack.scan().createFile", e);
            }
        }

        // The list is swapped in under lock, sorted by start as getGpsFilesByTime requires, then
        // getNextDownloadFile refreshes download flags from disk.
        synchronized (gpsFileNames) {
            gpsFileNames.clear();
            gpsFileNames.addAll(nameList);
            TrackFile.sort(gpsFileNames);
            getNextDownloadFile();
        }
    }
}
