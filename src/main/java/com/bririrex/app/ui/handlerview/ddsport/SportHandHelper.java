/*
 * Locates, builds and writes per-video sport data files (.gpx), which sit in a trunk folder and a
 * cache folder and are named by a normal_, sr_ or srgps_ prefix plus the video name. Lookups
 * answer with an integer code: isHasLoclData probes the six candidate files, and the
 * isHasLoclSportData overloads fall back to device-based checks, either a native SR intersection
 * test (7) or a recorded GPS motion track (8). Data comes from the native SR analysis, or from
 * saveNormalData, which merges GPS records from track files overlapping the video's time window.
 * saveSportData writes one record per line, ending with a $GPSENDTIME,rate line that
 * getFileRefreshCount parses.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.TrackFile;
import com.bririrex.app.sdk.bz.gpsmgr.service.GprmcUtils;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.jni.model.input.SR_S_INPUT_INFO;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.jni.sranalysis.SRAnalysisService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class keeps no state of its own; all folder locations come from
 * StorageMgr constants, so every method here agrees on where a video's sport files live.
 */
public class SportHandHelper {
    private static final String TAG = "SportHandHelper";
    /**
     * Line terminator appended after each record by saveGpsRmcInfo and saveGpsRmcInfoEndFlg; the
     * default "\n" applies when the named system property is unset.
     */
    public static final String  LINE_SPLIT   = System.getProperty("line.seperator", "\n");


    /**
     * 解析SR数据
     * @param videoPath 视频文件
     * @param srFilePath 解析SR数据文件存放路径，为空时使用视频所属设备的轨迹缓存目录
     * @param isNeedSaveData 是否需要保存数据
     * @param refreshCount 数据刷新率
     */
    public static SR_S_FEATURE_INFO AnalysisSrData(String videoPath, String srFilePath, boolean isNeedSaveData, int refreshCount) {
        VLog.v(TAG,"AnalysisSrData videoPath:"+videoPath+" gpxPath:"+srFilePath+" isNeedSaveData:"+isNeedSaveData+" refreshCount:"+refreshCount);

        SR_S_INPUT_INFO srInputInfo = new SR_S_INPUT_INFO();
        srInputInfo.videoName = FileUtils.getFileName(videoPath);
        srInputInfo.srFilePath = srFilePath;
        srInputInfo.dataRate = refreshCount;
        // With no output folder given, the folder is derived from the video's album as
        // CACHE_PATH_TRACK + trimmed device name + "/". If the video or its album is not in the
        // database, srFilePath stays empty. Saving is then forced on in either case, so this path
        // always produces a file.
        if(StringUtils.isEmpty(srFilePath)) {
            VBaseFile videoFile =  AppLib.getInstance().localResMgr.videoDao.queryByFilePath(videoPath);
            String devName = null;
            if(videoFile!=null) {
                VAlbum album = VAlbum.getAlbum(videoFile.albumsId);
                if(album!=null){
                    devName = album.devName;
                    srInputInfo.srFilePath = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(devName)+ "/";
                }
            }
            isNeedSaveData = true;
        }
        // Output always goes to the trunk folder as type 1, "sr_" + video name + ".gpx". An
        // earlier file at that path is deleted first so the analysis writes into an empty target.
        if(isNeedSaveData) {
            String outSaveSportPath = StorageMgr.TRUNK_PATH_TRACK_SPORT+ creatSportFileName(1,videoPath);
            VLog.v(TAG,"AnalysisSrData outSaveSportPath:"+outSaveSportPath);
            FileUtils.deleteFile(outSaveSportPath);
            srInputInfo.dataSavePath = outSaveSportPath;
        }
        return SRAnalysisService.SRAnalysisAllFeature(srInputInfo);
    }

    public static String creatSportFileName(int type,String videoPath) {
        // Type 1 gives "sr_", 2 gives "srgps_", and any other value, including 0, gives "normal_".
        // Example: type 2 yields "srgps_" + the name returned by SportUtils.getVideoNameNoExByPath
        // + ".gpx".
        String sportTypeName =type == 1?"sr_":type ==2?"srgps_":"normal_";
        String fileName = sportTypeName+ SportUtils.getVideoNameNoExByPath(videoPath)+".gpx";
        VLog.v(TAG,"creatSportFileName:"+fileName);
        return fileName;
    }

    public static String getSportPathByVideoPath(String videoPath) {
        //0,1,2: trunk path has normal/sr/srgps data; 4,5,6: cache path has normal/sr/srgps data
        int hasLoclSportData = isHasLoclData(videoPath);
        // Returns null when no local file exists. Otherwise codes 0 and 4 map to type 0, codes 1
        // and 5 to type 1, and codes 2 and 6 to type 2, and a code below 3 selects the trunk
        // folder. Example: code 5 yields CACHE_PATH_SPORT + "sr_" + name + ".gpx".
        if(hasLoclSportData<0) {
            return null ;
        }else {
            boolean isBj = hasLoclSportData == 0||hasLoclSportData == 4;
            int sportType= isBj?0:hasLoclSportData ==1||hasLoclSportData ==5?1:2;
            return getSportPathByVideoPath(sportType,videoPath,hasLoclSportData<3);
        }

    }

    /**
     * Rebuilds the path of the file that isHasLoclData found from the same folder constants and
     * creatSportFileName, so both methods must keep the same naming scheme or the lookup and the
     * path will disagree.
     */
    private static String getSportPathByVideoPath(int sportType, String videoPath, boolean isTrunkPath) {
        String sportPath;
        if(isTrunkPath) {
            sportPath = StorageMgr.TRUNK_PATH_TRACK_SPORT + creatSportFileName(sportType,videoPath);
        }else {
            sportPath = StorageMgr.CACHE_PATH_SPORT + creatSportFileName(sportType,videoPath);
        }
        VLog.v(TAG,"getLoclPath--->videoPath:"+videoPath+" sportPath:"+sportPath);
        return sportPath;
    }

    /**
     * 是否有轨迹数据
     * @param videoPath
     * @return 0,本地存在的普通轨迹数据；1本地存在的sr数据；2本地存在的srgps数据
     * 4,运动缓存路径下面的普通轨迹数据；5,运动缓存路径下面的sr数据；6运动缓存路径下面的srgps数据
     * -1,本地无数据
     */
    public static int isHasLoclData(String videoPath){
        // An empty or null path yields -1 without any disk access.
        if(StringUtils.isEmpty(videoPath)) return -1;
        int hasloclData=-1;
        String videoName = SportUtils.getVideoNameNoExByPath(videoPath);
        // The trunk folder is probed first, in the order normal_, sr_, srgps_. The first file
        // found sets code 0, 1 or 2, and the later names are not checked.
        File trunkNormalData = new File(StorageMgr.TRUNK_PATH_TRACK_SPORT +"normal_"+videoName+".gpx");
        if(trunkNormalData.exists()) {
            hasloclData=0;
        }else {
            File trunkSrData = new File(StorageMgr.TRUNK_PATH_TRACK_SPORT + "sr_"+videoName+".gpx");
            if(trunkSrData.exists()) {
                hasloclData=1;
            }else {
                File trunkSrgpsData = new File(StorageMgr.TRUNK_PATH_TRACK_SPORT + "srgps_"+videoName+".gpx");
                if(trunkSrgpsData.exists()) {
                    hasloclData=2;
                }

            }
        }
        // The cache folder is probed afterwards in the same order, and any cache hit replaces the
        // trunk result with 4, 5 or 6. Example: a trunk normal_ file plus a cache sr_ file yields
        // 5. Code 3 is never returned.
        File normalData = new File(StorageMgr.CACHE_PATH_SPORT +"normal_"+videoName+".gpx");
        if(normalData.exists()) {
            hasloclData=4;
        }else {
            File srData = new File(StorageMgr.CACHE_PATH_SPORT + "sr_"+videoName+".gpx");
            if(srData.exists()) {
                hasloclData=5;
            }else {
                File srgpsData = new File(StorageMgr.CACHE_PATH_SPORT + "srgps_"+videoName+".gpx");
                if(srgpsData.exists()) {
                    hasloclData=6;
                }
            }
        }

        VLog.v(TAG,"isHasLoclData :"+ hasloclData +" videoPath:"+videoPath);
        return hasloclData;
    }

    /**
     * 是否有静态或者动态运动描点/gps数据
     * @param videoPath
     * @return 7,SR描点数据；8,普通gps描点数据
     * -1,表示没有数据
     */
    public static int isHasPictureVideoData(Device device,String videoPath){
        //如果是描点视频或者是运动视频，直接返回-1,因为描点或者运动视频不走这一步
        String name = FileUtils.getFileName(videoPath);
        if(name.contains("f_sport_")||name.contains("f_video_")) {
            VLog.v(TAG,"name:"+name);
            return -1;
        }
        int hasPictureVideoData =-1;
        // Only the device model's support type picks the check. Type 1 asks the native service
        // whether the video name intersects SR data in the folder named after device.bssid (7).
        // Type 0 looks up a motion track by the creation time parsed from the video name (8). A
        // null device or any other type yields -1.
        if(device!=null&&VerConstant.supportSportType(device.model)== 1){
            //sr
            String floder = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(device.bssid)+ "/";
            boolean isIntersect = SR_HasIntersectSRDataFile(FileUtils.getFileName(videoPath), floder);
            if(isIntersect) {
                hasPictureVideoData = 7;
            }
        }else if(device!=null&&VerConstant.supportSportType(device.model)== 0) {
            //普通gps轨迹
            MotionTrack hitMotionTrack = AppLib.getInstance().sportsTrackMgr.findMotionTrackByTime(SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(videoPath)), device.bssid);
            // Unlike the VBaseFile overload, this only requires a non-empty gpsDataPath; it does
            // not check that the file exists.
            if(hitMotionTrack!=null&&!StringUtils.isEmpty(hitMotionTrack.gpsDataPath)) {
                hasPictureVideoData = 8;
            }
        }
        VLog.v(TAG,"isHasPictureVideoData："+videoPath+" isHasData:"+hasPictureVideoData);
        return hasPictureVideoData;
    }

    /**
     * 是否有轨迹数据
     * @param videoPath
     * @return 0,本地存在的普通轨迹数据；1本地存在的sr数据；2本地存在的srgps数据
     * 4,运动缓存路径下面的普通轨迹数据；5,运动缓存路径下面的sr数据；6运动缓存路径下面的srgps数据
     * 7,SR描点数据 8,普通gps描点数据
     * -1,本地无数据
     */
    public static int isHasLoclSportData(String videoPath){

        // Delegates with the file-name marker filter active.
        return isHasLoclSportData(videoPath, false);

    }

    /**
     * 是否有轨迹数据
     * 如果videoPath已经转换完成运动描点视频，不需要判断
     * isSportVideo为true时不检查文件名

     * @param videoPath
     * @return
     * 0,本地存在的普通轨迹数据；1本地存在的sr数据；2本地存在的srgps数据
     * 4,运动缓存路径下面的普通轨迹数据；5,运动缓存路径下面的sr数据；6运动缓存路径下面的srgps数据
     * 7,SR描点数据 8,普通gps描点数据
     * -1,本地无数据
     */
    public static int isHasLoclSportData(String videoPath,boolean isSportVideo){
        if(StringUtils.isEmpty(videoPath)) return -1;

        String name = FileUtils.getFileName(videoPath);
        // Unless the caller marks the path as an already converted sport video, names carrying the
        // f_sport_, f_video_ or f_shrink_ markers yield -1 before any disk or database work.
        if(!isSportVideo&&(name.contains("f_sport_")||name.contains("f_video_")|| name.contains("f_shrink_"))) {
            VLog.v(TAG,"name:"+name);
            return -1;
        }


        // File-based codes 0 to 6 take precedence. Only when no such file exists does the database
        // and device check run, which can yield 7 or 8.
        int hasLoclSportData = isHasLoclData(videoPath);
        if(hasLoclSportData<0) {
            hasLoclSportData = isHasPictureVideoData(videoPath);
        }

        return hasLoclSportData;
    }

    /**
     * videoFile must be non-null because localUrl is read at once. It applies the same marker
     * filter and precedence as the String version, but its fallback uses the record directly
     * instead of querying it again by path.
     */
    public static int isHasLoclSportData(VBaseFile videoFile){
        if(StringUtils.isEmpty(videoFile.localUrl)) return -1;
        String name = FileUtils.getFileName(videoFile.localUrl);
        if(name.contains("f_sport_")||name.contains("f_video_")|| name.contains("f_shrink_")) {
            VLog.v(TAG,"name:"+name);
            return -1;
        }
        int hasLoclSportData = isHasLoclData(videoFile.localUrl);
        if(hasLoclSportData>=0) {
            return hasLoclSportData;
        }
        return isHasPictureVideoData(videoFile);
    }

    public static void saveSportFile(String lastSaveSportPath,String newFile) {
        File newSportFile = new File(newFile);
        // The move happens only when the target is absent and the source exists. An existing
        // target is never overwritten, and in that case the source stays where it is. The move
        // itself is done by SportUtils.renameSportFile.
        if(!newSportFile.exists()) {
            File lastSportFile = new File(lastSaveSportPath);
            if(lastSportFile.exists()) {
                VLog.v(TAG,"source:"+lastSaveSportPath+" target:"+newFile);
                SportUtils.renameSportFile(lastSaveSportPath,newFile);
            }
        }
    }

    public static int isHasPictureVideoData(String videoPath){
        //如果是描点视频或者是运动视频，直接返回-1
        String name = FileUtils.getFileName(videoPath);
        // This filter omits the f_shrink_ marker that isHasLoclSportData checks, so shrink files
        // reaching this overload directly still get a database lookup.
        if(name.contains("f_sport_")||name.contains("f_video_")) {
            VLog.v(TAG,"name:"+name);
            return -1;
        }
        // Returns -1 when the path has no stored video record; otherwise the record-based overload
        // decides.
        VVideo video = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(videoPath);
        if(video==null) {
            VLog.v(TAG,"isHasPictureVideoData videoFile == null");
            return -1;
        }

        return isHasPictureVideoData(video);
    }

    /**
     * Returns -1 for a null record, or for a missing album or device. The album's devName serves
     * both as the trimmed SR cache folder name and as the BSSID key for the device lookup, so both
     * checks rest on that single value.
     */
    public static int isHasPictureVideoData(VBaseFile videoFile){
        if(videoFile==null) return -1;
        VAlbum album = VAlbum.getAlbum(videoFile.albumsId);
        if(album ==null) return -1;
        String devName =album.devName;
        String floder = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(devName)+ "/";
        Device device = AppLib.getInstance().devMgr.devDao.queryDeviceByBSSID(album.devName);

        if(device==null){
            VLog.v(TAG,"isHasPictureVideoData device == null");
            return -1;
        }

        if(device!=null&&VerConstant.supportSportType(device.model)== 1){
            //sr
            boolean isIntersect = SR_HasIntersectSRDataFile(FileUtils.getFileName(videoFile.localUrl), floder);
            if(isIntersect) return 7;

        }
        // For type 0 the motion track's gpsDataPath must be non-empty and its file must exist on
        // disk before 8 is returned.
        if(device!=null&&VerConstant.supportSportType(device.model)== 0) {
            //普通gps轨迹
            MotionTrack hitMotionTrack = AppLib.getInstance().sportsTrackMgr.findMotionTrackByTime(videoFile);
            if(hitMotionTrack!=null&&!StringUtils.isEmpty(hitMotionTrack.gpsDataPath)) {
                File motionTrackFile = new File(hitMotionTrack.gpsDataPath);
                if(motionTrackFile.exists()) {
                    return 8;
                }
            }
        }
        // Reached when the support type is neither 0 nor 1, or when the chosen check found
        // nothing.
        VLog.v(TAG,"isHasPictureVideoData:-1"+" path"+floder+" "+videoFile);
        return -1;
    }

    /**
     * sr数据
     * @param fileName
     * @param floder
     * @return
     */
    private static boolean SR_HasIntersectSRDataFile(String fileName,String floder) {
        VLog.v(TAG,"SR_HasIntersectSRDataFile:"+fileName+" : "+floder);
        boolean isIntersect = false;
        // ss starts at 0, so an ExceptionInInitializerError from the native service, raised when
        // its class fails to initialise, counts as "no intersection" instead of propagating. Any
        // non-zero native result counts as an intersection.
        int ss=0;
        try {
           ss= SRAnalysisService.SRHasIntersectSRDataFile(fileName, floder);
        }catch (ExceptionInInitializerError e) {
            VLog.e(TAG,e.toString());
        }
        isIntersect = ss==0?false:true;
        return isIntersect;
    }

    public static String getNetWorkVideoPath(String fileName,String netWorkUrl){
        String videoNameNoEx = SportUtils.getVideoNameNoExByPath(fileName)+"."+FileUtils.getFileExtension(fileName);
        // Only names shorter than 30 characters get a prefix: f_sport_ if the file name already
        // contains it, f_network_ when a URL is given, and f_video_ otherwise. Example: a base
        // name "clip" with extension "mp4" gives "clip.mp4" (8 chars), which becomes
        // "f_network_clip.mp4" with a non-empty URL. Names of 30 or more characters are returned
        // unprefixed.
        if(videoNameNoEx.length()<30) {
            if(FileUtils.getFileName(fileName).contains("f_sport_")) {
                videoNameNoEx = "f_sport_"+videoNameNoEx;
            }else {
                if(!StringUtils.isEmpty(netWorkUrl)) {
                    videoNameNoEx = "f_network_"+videoNameNoEx;
                }else {
                    videoNameNoEx = "f_video_"+videoNameNoEx;
                }
            }
        }
        VLog.v(TAG,"getNetWorkVideoPath:"+videoNameNoEx);
        return videoNameNoEx;
    }

    /**
     * 将gps信息保存到磁盘
     * @param tw : 文件句柄
     * @param info : gps信息
     * @throws IOException 写入失败
     */
    public static void saveGpsRmcInfo(FileWriter tw, GpsRmcInfo info) throws IOException {
        // Records for one fix are written in a fixed order: each event's raw line, then the RMC
        // sentence, then GGA when present, then the raw sensor line, each followed by LINE_SPLIT.
        // info must be non-null.
        if (info.eventDatas != null){
            for (TrackPointData eventInfo : info.eventDatas) {
                //写入事件数据
                tw.append(eventInfo.originalFlag + SportHandHelper.LINE_SPLIT);
            }
        }
        //写入gprmc数据
        tw.append(info.getRmc() + SportHandHelper.LINE_SPLIT);
        if (info.getGpgga() != null) {
            //写入gpgga数据
            tw.append(info.getGpgga() + SportHandHelper.LINE_SPLIT);
        }
        if (info.sensorDatas != null && info.sensorDatas.originalFlag != null){
            //写入传感器数据
            tw.append(info.sensorDatas.originalFlag + SportHandHelper.LINE_SPLIT);
        }
    }
    /**
     * 写入文件结束标记及描点刷新率
     * @param tw:文件句柄
     * @param refreshCount 描点刷新率
     */
    public static void saveGpsRmcInfoEndFlg(FileWriter tw,int refreshCount) throws IOException {
        // Example: refreshCount 10 writes "$GPSENDTIME,10". getFileRefreshCount accepts only this
        // two-field form on the file's last line.
        StringBuilder nmea = new StringBuilder("$GPSENDTIME").append(',').append(refreshCount);
        tw.append(nmea + SportHandHelper.LINE_SPLIT);
    }

    public static int getVideoShareType(String videoPath){
        // The lowercased file name is tested in the order normal_, sr_, srgps_, so a name with
        // several markers gets the first match. Example: "SR_trip.gpx" becomes "sr_trip.gpx" and
        // yields 2. A name with no marker yields -1.
        if(FileUtils.getFileName(videoPath).toLowerCase().contains("normal_")) {
            return 1;
        }else if(FileUtils.getFileName(videoPath).toLowerCase().contains("sr_")) {
            return 2;
        }else if(FileUtils.getFileName(videoPath).toLowerCase().contains("srgps_")) {
            return 3;
        }
        return -1;
    }

    /**
     * 读取gpx文件最后一行的结束标记（格式："$GPSENDTIME,刷新率"）获取gps数据的刷新率
     * 无结束标记或解析失败时返回1
     * @param gpxFilePath
     * @return
     */
    public static int getFileRefreshCount(String gpxFilePath) {

        String lastData = SportUtils.getFileLastLine(gpxFilePath);
        if(StringUtils.isEmpty(lastData)) {
            return  1;
        }else {
            if(lastData.startsWith("$GPSENDTIME")) {
                String[] refreshCounts = lastData.split(",");
                // The line must split into exactly two comma fields. "$GPSENDTIME,10" yields 10,
                // while "$GPSENDTIME,10,5" yields 1. A non-numeric field such as "$GPSENDTIME,x"
                // throws NumberFormatException, which is caught and yields 1.
                if(refreshCounts.length == 2) {
                    try {
                        return Integer.valueOf(refreshCounts[1]);
                    }catch (Exception e) {
                        return 1;
                    }
                }else {
                    return  1;
                }
            }else {
                return  1;
            }
        }




    }

    /**
     * Returns at once, and the file is written later on a VRunnable thread. That thread iterates
     * the list, so callers must not modify it afterwards. A null list writes nothing and leaves
     * any existing file in place.
     */
    public static void saveSportData(final String gpxPath,final List<GpsRmcInfo> homeLiveDataList,  final int refreshCount ) {
        VLog.v(TAG,"saveSportData gpxPath:"+gpxPath+" hz:"+refreshCount);
        if(homeLiveDataList==null) return;
        new VRunnable("saveSportData:"){
            @Override
            public void vrun() {
                // The old file is removed first because the writer opens in append mode; without
                // this, new records would be added after stale data.
                FileUtils.deleteFile(gpxPath);

                // 将gps数据另存到本地
                File file = new File(gpxPath);
                FileWriter tw =null;
                try {
                    tw = new FileWriter(file,true);
                    for (GpsRmcInfo gpsInfo : homeLiveDataList) {
                        VLog.v(TAG, "AnalysisNormalData size=" + homeLiveDataList.size() + " " + gpsInfo.toString());
                        SportHandHelper.saveGpsRmcInfo(tw, gpsInfo);
                    }
                    // The trailer is written after every record so that getFileRefreshCount finds
                    // it on the final line.
                    saveGpsRmcInfoEndFlg(tw, refreshCount);
                } catch (Exception e) {
                    // On any write failure the partly written file is deleted, so no truncated
                    // track is left behind.
                    VLog.e(TAG, "Write new track file falied.", e);
                    IoUtils.closeSilently(tw);
                    file.delete();
                }finally {
                    IoUtils.closeSilently(tw);
                }
            }
        }.start();
    }

    public static List<GpsRmcInfo> AnalysisNormalData(String gpxPath,VVideo videoFile) {
        VLog.v(TAG,"AnalysisNormalData "+videoFile);
        // The start time is parsed from the video's file name rather than taken from createTime;
        // the duration comes from the record.
        return AnalysisNormalData(gpxPath, SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(videoFile.localUrl)),videoFile.duration);
    }

    public static List<GpsRmcInfo> AnalysisNormalData(String gpxPath,long videoCreateTime,long videoDuration) {
        File gpxFile = new File(gpxPath);
        // Returns null when the file is missing. Otherwise all routes parsed by MapUtils are
        // passed, with the video's start time and duration, to GprmcUtils.checkoutGpsInfoByTime,
        // and that result is returned as is.
        if(!gpxFile.exists()) {
            return null;
        }
        List<GpsRmcInfo> routes = MapUtils.getRoutesByFlie(null,gpxFile,null,true);
        List<GpsRmcInfo> homeLiveData = GprmcUtils.checkoutGpsInfoByTime(routes, videoCreateTime, videoDuration);
        return homeLiveData;
    }
    
    public static void downFile(String url, File downloadFile,VCallBack callBack) {
        SportUtils.downFile(url,downloadFile,callBack);
    }

    /**
     * Returns null when the video or its album is unknown, or when no GPS record can be parsed. A
     * usable motion track (non-empty gpsDataPath whose file exists) has its track folder read.
     * Otherwise the work falls back to fetchNativeTrack, which needs the device. Both branches
     * write a normal_ file in the trunk folder asynchronously and return
     * GprmcUtils.checkoutGpsInfo of the merged list, possibly before that file is complete.
     */
    public static List<GpsRmcInfo> saveNormalData(String videoPath) {
        VVideo videoFile = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(videoPath);
        if (videoFile == null) {
            return null;
        }
        VAlbum album = VAlbum.getAlbum(videoFile.albumsId);
        if (album == null) {
            return null;
        }
        Device device = AppLib.getInstance().devMgr.devDao.queryDeviceByBSSID(album.devName);
        MotionTrack hitMotionTrack = AppLib.getInstance().sportsTrackMgr.findMotionTrackByTime(videoFile);
        if (hitMotionTrack == null || StringUtils.isEmpty(hitMotionTrack.gpsDataPath)
            || !new File(hitMotionTrack.gpsDataPath).exists()) {
            VLog.e(TAG, "saveNormalData null");
            if (device == null) {
                return null;
            }
            return fetchNativeTrack( device,  videoFile) ;
        } else {
            // The folder is named after the motion track's own BSSID. totalTime is scaled by 1000
            // in long arithmetic, so the span cannot overflow int.
            String floder = StorageMgr.CACHE_PATH_TRACK + FileUtils
                .forceTrimFileName(hitMotionTrack.devBssid) + "/";
            VLog.v(TAG,"track floder = "+floder);
            GpsTrack gpsTrack = new GpsTrack(floder, hitMotionTrack.createTime, 1000L * hitMotionTrack.totalTime);
            gpsTrack.updateTrackFolderName();
            gpsTrack.scan();
            List<String> tmpTrackFilePath = new ArrayList<>();
            for (TrackFile trackFile : gpsTrack.gpsFileNames) {
                // Keeps each file whose span overlaps the video window, with touching ends
                // included. Example: file start 1000 and duration 500, video createTime 1500 and
                // duration 200: 1500 >= 1500 and 1000 <= 1700, so the file is kept.
                if (trackFile.start + trackFile.duration >= videoFile.createTime
                    && trackFile.start <= videoFile.createTime + videoFile.duration) {
                    tmpTrackFilePath.add(gpsTrack.getTrackFolderPath() + trackFile.name);
                } else {
                    VLog.v(TAG,
                        "trackFile.start = " + trackFile.start + ", trackFile.duration = " + trackFile.duration
                            + ", videoFile.startTime = " + videoFile.startTime + ", videoFile.endTime = "
                            + videoFile.endTime + ", videoFile.createTime = " + videoFile.createTime + "< videoFile.duration = " + videoFile.duration);
                }
            }
            VLog.v(TAG,"tmpTrackFilePath = "+tmpTrackFilePath);
            List<GpsRmcInfo> gpsInfos = new ArrayList<>();
            // Overlapping files are parsed in scan order and appended, so the merged list follows
            // that order. When no file overlapped, the motion track's own gpsDataPath is parsed
            // instead.
            if (!tmpTrackFilePath.isEmpty()) {
                for (String gpxPath : tmpTrackFilePath) {
                    List<GpsRmcInfo> tmpList = AnalysisNormalData(gpxPath, videoFile);
                    VLog.v(TAG, "tmpList = " + (tmpList == null || tmpList.size() <= 0 ? "null" : tmpList.get(0)+tmpList.get(tmpList.size()-1).toString()));
                    if (tmpList != null && tmpList.size() > 0) {
                        gpsInfos.addAll(tmpList);
                    }
                }
            } else {
                gpsInfos = AnalysisNormalData(hitMotionTrack.gpsDataPath, videoFile);
            }
            if (gpsInfos.isEmpty()) {
                VLog.e(TAG, "轨迹解析失败！！！");
                return null;
            }
            // The file is named from the caller's videoPath with type 0, "normal_" + name +
            // ".gpx", in the trunk folder, which is what code 0 of isHasLoclData looks for.
            String saveSportPath = StorageMgr.TRUNK_PATH_TRACK_SPORT+ creatSportFileName(0,videoPath);
            VLog.v(TAG, "saveSportData:" + saveSportPath);
            // A device missing from the DAO counts with the default refresh time of 1.
            int refreshTime = device == null ? 1 : device.gsensorRefreshTime;
            saveSportData(saveSportPath, gpsInfos, refreshTime);
            return GprmcUtils.checkoutGpsInfo(gpsInfos, videoFile, refreshTime);
        }
    }

    /**
     * The video's localUrl serves only to name the output file. The method scans the device's
     * track folder and skips whole tracks that do not overlap the video window. It stops at the
     * first track that contributes any overlapping file, so files from later tracks are never
     * merged. device must be non-null, and null is returned when nothing is found or parsed.
     */
    private static List<GpsRmcInfo> fetchNativeTrack(Device device, VVideo videoFile) {
        String saveSportPath = videoFile.localUrl;
        String floder = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(device.bssid) + "/";
        ArrayList<GpsTrack> gpsTracks = AppLib.getInstance().trackMgr.trackDownMgr.scanNativeTrack(device, floder);
        VLog.v(TAG, "fetchNativeTrack floder = " + floder + "tracksList = " + gpsTracks.size());
        if (gpsTracks.isEmpty()) {
            VLog.e(TAG, "GpsTrack不存在！");
            return null;
        }
        List<String> tmpTrackFilePath = new ArrayList<>();
        for (GpsTrack gpsTrack : gpsTracks) {
            // A track is skipped when it ends before the video starts or begins after the video
            // ends; touching ends still count as overlap.
            if (gpsTrack.start + gpsTrack.duration < videoFile.createTime
                || gpsTrack.start > videoFile.createTime + videoFile.duration) {
                continue;
            }
            gpsTrack.scan(false);
            for (TrackFile trackFile : gpsTrack.gpsFileNames) {
                if (trackFile.start + trackFile.duration >= videoFile.createTime
                    && trackFile.start <= videoFile.createTime + videoFile.duration) {
                    tmpTrackFilePath.add(gpsTrack.getTrackFolderPath() + trackFile.name);
                }
            }
            if (!tmpTrackFilePath.isEmpty()) {
                break;
            }
        }
        if (tmpTrackFilePath.isEmpty()) {
            VLog.e(TAG, "gpx文件不存在！！");
            return null;
        }
        VLog.v(TAG, "tmpTrackFilePath = " + tmpTrackFilePath);
        List<GpsRmcInfo> gpsInfos = new ArrayList<>();
        for (String gpxPath : tmpTrackFilePath) {
            List<GpsRmcInfo> tmpList = AnalysisNormalData(gpxPath, videoFile);
            VLog.v(TAG, "tmpList = " + (tmpList == null || tmpList.isEmpty() ? "null" : (
                        tmpList.get(0) + tmpList.get(tmpList.size() - 1).toString())));
            if (tmpList != null && tmpList.size() > 0) {
                gpsInfos.addAll(tmpList);
            }
        }
        if (gpsInfos.isEmpty()) {
            VLog.e(TAG, "轨迹解析失败！！！");
            return null;
        }
        String sportPath = StorageMgr.TRUNK_PATH_TRACK_SPORT+ creatSportFileName(0, saveSportPath);
        VLog.v(TAG, "saveSportData:" + sportPath);
        // The device's refresh time is used without a default because device is already required
        // to be non-null here.
        saveSportData(sportPath, gpsInfos, device.gsensorRefreshTime);
        return GprmcUtils.checkoutGpsInfo(gpsInfos, videoFile, device.gsensorRefreshTime);
    }
}
