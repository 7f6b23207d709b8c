/*
 * Manages motion-track records by joining a local track database and a track-point database with a
 * remote track service. It is a lazily created singleton. preInit must run first because it builds
 * the DAOs and TraceManager that every other method dereferences, and it registers for
 * internet-connected, user-logged and language-change messages. msgArrival hands those messages to
 * background VRunnable jobs that delete tracks on the server, sync grade and statistics, turn
 * coordinates into addresses, and upload GPS files and thumbnails. The query methods wrap
 * MotionTrack rows into Resfrag objects carrying the album images recorded during each track, and
 * fall back to the cached newestTenTrackList of remote tracks when no local tracks remain.
 */
package com.bririrex.app.sdk.bz.paiyouq.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocTrackDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.TrackDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.TrackPointDao;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackMonthInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackOptResult;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackTotalInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The device-state callbacks are empty, so only the IMsgObserver side reacts to events, through
 * msgArrival.
 */
public class LocalStoryService extends AbsService implements IDeviceStateListener, IMsgObserver {

    private static final int         TRACK_FILE_MIN_SIZE = -100;
    /** 轨迹的数据库 */
    public LocTrackDao               trackDao;
    /** 轨迹点的数据库 */
    public TrackPointDao             pointDao;
    /**
     * Guard so that only one doTransAddrAndUploadTrack job is started at a time; it is set before
     * the job starts and cleared in the job's finally block.
     */
    private boolean                  isUpdateTrackPointLocation =false;
    /** 需要删除的轨迹记录 */
    public List<Resfrag>             needDeleteTrackList;
    /** 最新10条记录，用于离线时显示 和 在线后没有有效数据显示用 */
    public List<Resfrag>             newestTenTrackList;
    /**
     * Starts as TrackMonthInfo.bulid() and is replaced by the server's per-day scores in
     * doSyncBaseData.
     */
    public TrackMonthInfo            monthDayTotalInfo;
    /**
     * Starts empty; replaced on login sync, and on a language change when the server's
     * driveComment differs from the cached one.
     */
    public TrackTotalInfo            halfYearTotalInfo;
    public VImageDao                 imageDao;
    /** 对云端轨迹的操作 */
    public TrackDao                  remoteTrackDao;
    /** 本地行程管理 */
    public TraceManager traceMgr;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private volatile static LocalStoryService instance;
    
    private LocalStoryService(Context appContext) {
        super(appContext);
    }
    
    /**
     * Only the Context from the first call is kept; the argument is ignored once the instance
     * exists.
     */
    public static LocalStoryService getInstance(Context appContext) {
        if (instance == null) {
            synchronized (LocalStoryService.class) {
                if (instance == null) {
                    instance = new LocalStoryService(appContext);
                }
            }
        }
        return instance;
    }
    
    public static LocalStoryService instance() {
        return getInstance(AppLib.getInstance().appContext);
    }

    /**
     * The DAOs are created before TraceManager, which receives them. Message registration comes
     * last so a message cannot reach msgArrival before the DAOs exist.
     */
    @Override
    public void preInit() {
        halfYearTotalInfo = new TrackTotalInfo();
        monthDayTotalInfo = TrackMonthInfo.bulid();
        newestTenTrackList = new ArrayList<Resfrag>();
        trackDao = new LocTrackDao(context);
        pointDao = new TrackPointDao(context);
        remoteTrackDao = new TrackDao();
        traceMgr = new TraceManager(this, trackDao, pointDao);
        // 网络状态变化
        AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_INTERNET_CONNECTED, this);
        // 用户登录
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_LOGGED, this);
        // 语言变化
        LanguageMgr.getInstance().register(GlobalMsgID.LANGUAGE_CHANGE, this);
    }

    /**
     * packResfrag reads imageDao, so the Resfrag query methods need init to have run.
     */
    @Override
    public void init() {
        imageDao = AppLib.getInstance().localResMgr.imageDao;
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
    }

    /**
     * The local thumbnail exception cleanup runs first, then thumbnail files that no track row
     * references are removed.
     */
    @Override
    public void initData() {
        trackDao.cleanThumbException();
        clearLoaclTrackThumb();
    }

    /**
     * Each thumbnail gets a key of its parent folder name plus its file name without "_thumb.JPG";
     * for example folder abc with file 123_thumb.JPG gives "abc/123". That key is looked up in the
     * thumb_url column, and the file is deleted when no row contains it. The result of delete is
     * not checked.
     */
    private void clearLoaclTrackThumb(){
        List<File> thumbFileList = StorageMgr.getThumbFiles(true);
        for (final File thumb : thumbFileList) {
            String thumbParentPath = thumb.getParentFile().getName()+"/"+thumb.getName().replace("_thumb.JPG", "");
            if (thumbParentPath.contains(".nomedia")) {
                //跳过.nomedia文件
                continue;
            }
            boolean isHaveThumb = trackDao.isContainPath(thumbParentPath, "thumb_url");
            if (!isHaveThumb) {
                //如果发现有没有轨迹信息的缩略图数据，删除
                thumb.delete();
            }
        }
    }
    
    /**
     * Runs on login in the background. It fetches the grade, sends pending remote deletions,
     * refreshes the totals, half-year statistics and month scores, and refreshes the newest-ten
     * cache only when no local undeleted track exists.
     */
    private void doSyncBaseData(){
        VRunnable obtainRemoteBaseTrackData = new VRunnable("user_logon_query_base_track_data") {
            
            @Override
            public void vrun() {
                //查询等级
                remoteTrackDao.queryGrade();
                // 获取需要删除的轨迹信息
                List<MotionTrack> needDeltrackList = trackDao.queryNeedDeleteRemote();
                List<Long> tracksId = new ArrayList<Long>();
                for (MotionTrack motionTrack : needDeltrackList) {
                    tracksId.add(motionTrack.remoteSvrId);
                }
                // 删除指定轨迹
                boolean isOk = remoteTrackDao.deleteTracks(tracksId);
                if (isOk) {
                    for (MotionTrack track : needDeltrackList) {
                        trackDao.updateRemoteSvrId(track.id, -1);
                    }
                }

                remoteTrackDao.queryTotalInfo(-1, -1);
                // 获取半年的统计信息
                halfYearTotalInfo = remoteTrackDao.queryHalfYearTotalInfo();
                // 获取每月每天的评分
                monthDayTotalInfo = remoteTrackDao.queryMonthDayScores();
                
                // getResFrags prefers local tracks, so the remote newest-ten list is fetched only
                // when there are none.
                int unDelCount = trackDao.queryUndeleteCount();
                if (unDelCount>0) {
                    return;
                }
                updateNewestTrackFromCurrent();
            }
        };
        obtainRemoteBaseTrackData.start();
    }
    /**
     * Returns null for a null track. Otherwise it collects the images from the album matched to
     * the track's devBssid whose time falls in the track's time window.
     */
    private Resfrag packResfrag(MotionTrack track) {
        if (null == track) {
            return null;
        }

        Resfrag resfrag = new Resfrag();
        resfrag.commitDate = track.createTime;
        resfrag.resobjs = new ArrayList<ResObj>();
        resfrag.user = AppLib.getInstance().userMgr.getUser();
        resfrag.track = track;
        // The window starts at the first GPS fix, or at createTime when there is none.
        long gpsFirstTime = null == track.gpsFirst ? track.createTime : track.gpsFirst.time;
        // Without a last fix the end is createTime plus totalTime in seconds converted to ms; for
        // example createTime 1,000,000 and totalTime 60 give 1,060,000.
        long gpsLastTime = null == track.gpsLast ? track.createTime + track.totalTime * 1000L : track.gpsLast.time;
        List<VImage> listResobj = imageDao.queryAllExist(
                VAlbum.getIdByBssid(track.devBssid),
                gpsFirstTime,
                gpsLastTime);
        if (!listResobj.isEmpty()){
            for (VBaseFile file : listResobj){
                ResObj sessionObj = ResObj.copyFromBaseFile(file);
                resfrag.resobjs.add(sessionObj);
            }
        }
        return resfrag;
    }

    /**
     * One Resfrag per track, in input order; a null element yields a null entry.
     */
    private List<Resfrag> packResfrags(List<MotionTrack> ediTracks) {
        List<Resfrag> resfrags = new ArrayList<Resfrag>();
        for (MotionTrack ediTrack : ediTracks) {
            resfrags.add(packResfrag(ediTrack));
        }
        return resfrags;
    }

    /**
     * gps数据上传
     */
    private boolean uploadGpsData(MotionTrack track) {
        //如果已经存有上传返回的URL，则表示已上传，此处不再上传
        if (!StringUtils.isEmpty(track.remoteGpsDatas)) {
            return true;
        }
        //如果本地路径都不存在，则表示也直接失败了
        File gpsFile = new File(track.gpsDataPath);
        if (!gpsFile.exists()) {
            return false;
        }
        //开始上传流程
        UploadInfo gpsUpload = new UploadInfo();
        gpsUpload.resType = UploadInfo.RES_TYPE_GPS;
        gpsUpload.localPath = track.gpsDataPath;
        gpsUpload.createTime = track.createTime;
        // totalTime is in seconds and UploadInfo.duration is in ms.
        gpsUpload.duration = track.totalTime * 1000L;
        // GPS data is sent uncompressed, while uploadThumb allows compression for the image.
        gpsUpload.isAllowCompress = false;
        TrackUploadListener uploadListner = new TrackUploadListener();
        AppLib.getInstance().userMgr.storageMgr.upload(gpsUpload,uploadListner);
        while (!uploadListner.isFinished()) {
            TimeUtils.sleep(100);
        }
        // uploadInfo is null when the listener got onUpError, which makes this method return
        // false.
        UploadInfo uploadInfo =uploadListner.getUploadInfo();
        if (null != uploadInfo) {
            track.remoteGpsDatas = uploadInfo.remotePath;
            // The remote path is saved to the database at once, so a later failure of the
            // thumbnail or track update does not repeat this upload.
            trackDao.updateRemoteGpsDatas(track.id, track.remoteGpsDatas);
        } else {
            return false;
        }
        return true;
    }

    /*上传轨迹缩略图*/
    UploadInfo uploadThumb(final MotionTrack track) {
        if (StringUtils.isEmpty(track.thumbUrl)) {
            return null;
        }
        //如果本地路径都不存在，则表示也直接失败了
        File gpsFile = new File(track.thumbUrl);
        if (!gpsFile.exists()) {
            return null;
        }
        //开始上传流程
        UploadInfo thumbUpload = new UploadInfo();
        thumbUpload.resType = UploadInfo.RES_TYPE_GPSIMG;
        thumbUpload.localPath = track.thumbUrl;
        thumbUpload.createTime = track.createTime;
        thumbUpload.duration = track.totalTime * 1000L;
        thumbUpload.isAllowCompress = true;
        TrackUploadListener uploadListner = new TrackUploadListener();
        AppLib.getInstance().userMgr.storageMgr.upload(thumbUpload,uploadListner);
        while (!uploadListner.isFinished()) {
            TimeUtils.sleep(100);
        }
        UploadInfo uploadInfo =uploadListner.getUploadInfo();
        return uploadInfo;
    }

    /**
     * 删除单条记录
     * @param resfrag
     * @return   1 失败  -1 已提交后台删除
     */
    public int doDelete(final Resfrag resfrag) {
        if (null == resfrag) {
            return 0;
        }
        // 先逻辑删除-  修改数据库
        if(resfrag.track.id>-1){
            trackDao.updateDeleteTag(resfrag.track.id, true);
        }
        if(resfrag.track.remoteSvrId>-1){
            if (!SystemUtils.isInMainThread()) {
                // Off the main thread the server call runs inline; on success the local row loses
                // its server id.
                boolean result = remoteTrackDao.deleteTrack(resfrag.track.remoteSvrId);
                if (result) {
                    trackDao.updateRemoteSvrId(resfrag.track.id, -1);
                    return 0;
                } else {
                    // On failure 1 is returned only for a remote-only track (id -1); a track with
                    // a local row still counts as handled because it was tagged deleted above.
                    return resfrag.track.id>-1 ? 0 : 1;
                }
            }else{
                // On the main thread the job reports its outcome only through
                // TRACK_REMOTE_DELETE_RESULT, and does not touch remoteSvrId.
                VRunnable deleteTracksRnb = new VRunnable("do_delete_svr_motionTrack") {
                    @Override
                    public void vrun() {
                        TrackOptResult optResult = new TrackOptResult();
                        if (AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                            //如果在线,直接删除远程服务器的记录
                            boolean result = remoteTrackDao.deleteTrack(resfrag.track.remoteSvrId);
                            if (result) {
                                optResult.result = TrackOptResult.RESULT_DELETE_OK;
                                optResult.track = resfrag.track;
                                notifyMessage(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, optResult);
                            } else {
                                optResult.result = TrackOptResult.RESULT_DELETE_FAILED;
                                optResult.track = resfrag.track;
                                notifyMessage(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, optResult);
                            }
                        } else {
                            //如果不在线,通知需要等待提交
                            optResult.result = TrackOptResult.RESULT_FAKE_DELETE_OK;
                            optResult.track = resfrag.track;
                            notifyMessage(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, optResult);
                        }
                    }
                };
                deleteTracksRnb.start();
                // Remote-only tracks, such as those built by getRemoteResFrags with id -1, return
                // -1, meaning the delete was handed to the background job.
                if(resfrag.track.id<=-1){
                    return -1;
                }else{
                    return 0;
                }

            }
        }

        return 0;
    }

    /** 批量删除轨迹 */
    public void doDeleteList(final List<MotionTrack> tracks) {
        if(tracks==null){
            return;
        }
        // Final so the anonymous job can fill it; the same object carries the whole track list for
        // both success and failure.
        final TrackOptResult optResult = new TrackOptResult();
        final List<Long> tracksId = new ArrayList<Long>();
        for (MotionTrack motionTrack : tracks) {
            if (motionTrack.remoteSvrId>-1) {
                tracksId.add(motionTrack.remoteSvrId);
            }
        }
        if(tracksId.size()<1){
            optResult.result = TrackOptResult.RESULT_DELETE_OK;
            optResult.trackList = tracks;
            for(MotionTrack mo:tracks){
                // 选中的设置删除标志
                if(mo.id>-1){
                    trackDao.updateDeleteTag(mo.id, true);
                }
            }
            notifyMessage(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, optResult);
            return;
        }

        if (!SystemUtils.isInMainThread()) {
            boolean result = remoteTrackDao.deleteTracks(tracksId);
            // Order on success: clear the server ids, tag the local rows deleted, then notify. On
            // failure no local row is tagged deleted.
            if (result) {
                for (MotionTrack motionTrack : tracks) {
                    if(motionTrack.remoteSvrId>-1){
                        trackDao.updateRemoteSvrId(motionTrack.id, -1);
                    }
                }

                optResult.result = TrackOptResult.RESULT_DELETE_OK;
                optResult.trackList = tracks;
                for(MotionTrack mo:tracks){
                    // 选中的设置删除标志
                    if(mo.id>-1){
                        trackDao.updateDeleteTag(mo.id, true);
                    }
                }
                notifyMessage(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, optResult);
            }else{
                optResult.result = TrackOptResult.RESULT_DELETE_FAILED;
                optResult.trackList = tracks;
                notifyMessage(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, optResult);
            }


        } else {
            VRunnable deleteTracksRnb = new VRunnable("do_delete_svr_motionTrack") {
                @Override
                public void vrun() {
                    if (AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                        boolean result = remoteTrackDao.deleteTracks(tracksId);
                        if (result) {
                            for (MotionTrack motionTrack : tracks) {
                                if (motionTrack.remoteSvrId > -1) {
                                    trackDao.updateRemoteSvrId(motionTrack.id, -1);
                                }
                            }
                            optResult.result = TrackOptResult.RESULT_DELETE_OK;
                            optResult.trackList = tracks;
                            for (MotionTrack mo : tracks) {
                                // 选中的设置删除标志
                                if(mo.id>-1){
                                    trackDao.updateDeleteTag(mo.id, true);
                                }
                            }
                            notifyMessage(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, optResult);
                        } else {
                            optResult.result = TrackOptResult.RESULT_DELETE_FAILED;
                            optResult.trackList = tracks;
                            notifyMessage(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, optResult);
                        }
                    } else {
                        // When offline the job reports RESULT_DELETE_FAILED and leaves local rows
                        // untouched, unlike the single-delete path, which reports a fake success.
                        optResult.result =TrackOptResult.RESULT_DELETE_FAILED;
                        optResult.trackList = tracks;
                        notifyMessage(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, optResult);
                    }
                }
            };
            deleteTracksRnb.start();
        }
    }
    
    /**
     * 网络连接后删除  需要删除的轨迹
     */
    public void doDeleteRemoteTrackWhenCon() {
        if (needDeleteTrackList != null && needDeleteTrackList.size() > 0) {
            VRunnable deleteTracksRnb = new VRunnable("do_delete_svr_motionTrack") {
                @Override
                public void vrun() {
                    // Holding the list's lock keeps two of these jobs from iterating and removing
                    // entries at the same time.
                    synchronized (needDeleteTrackList) {
                        Iterator<Resfrag> iterators = needDeleteTrackList.iterator();
                        while (iterators.hasNext()) {
                            Resfrag delTrack = iterators.next();
                            boolean result = remoteTrackDao.deleteTrack(delTrack.track.remoteSvrId);
                            if (result) {
                                iterators.remove();
                            }
                        }
                    }
                };
            };
            deleteTracksRnb.start();
        }
    }

    /**
     * 1. 更新最新记录 2. 插入未上传的轨迹 3. 更新未转换地址的点的经纬度 4. 上传轨迹文件并更新tracks表
     */
    public void doTransAddrAndUploadTrack() {
        if(isUpdateTrackPointLocation){
            return;
        }
        isUpdateTrackPointLocation = true;
        VRunnable updateTrackPointLntLatRnb = new VRunnable("upload_track_point_location") {
            @Override
            public void vrun() {
                // Stays -1 when no user is logged in, so updateNewest, insertPending and
                // uploadPendingGps return early and only updateLocations does work.
                long serverUserId = -1;
                try{
                    if (AppLib.getInstance().userMgr.isLogon()) {
                        serverUserId = AppLib.getInstance().userMgr.getUser().serverUserId;
                    }
                    //1. 更新最新记录
                    updateNewest(serverUserId);
                    //2. 插入本地新的未插入记录
                    insertPending(serverUserId);
                    //3. 更新轨迹的经纬度
                    updateLocations();
                    //4. 上传未上传的轨迹
                    uploadPendingGps(serverUserId);
                }catch(Exception e){
                   VLog.e(TAG, e);
                }finally {
                    isUpdateTrackPointLocation = false;
                }
            }

            // First it converts points that have no address yet, then the raw "lat////lng" start
            // and end positions of GPS tracks. Losing the connection ends the whole method inside
            // the point loop, and ends only the track loop inside the second loop.
            void updateLocations() {
                List<TrackPointData> trackPointDatas = pointDao.queryNotLocation();
                for (TrackPointData tpd : trackPointDatas) {
                    VLatLng vLatLng = new VLatLng(tpd.latitude, tpd.longitude, tpd.gpsType);
                    // Points with invalid coordinates are skipped and stay in the not-located set
                    // for the next run.
                    if (!vLatLng.isValid()) {
                        // 经纬度无效
                        continue;
                    }
                    VLocationInfo locationInfo = GpsUtils.transLocation(vLatLng);
                    if (locationInfo!=null && locationInfo.isLocationValid()){
                        tpd.location = locationInfo.toLocation();
                        pointDao.updateLocation(tpd.id, tpd.location);
                        int type = tpd.type;
                        // Only points of type 7 or 8 also update the track table. Their
                        // coordinates are formatted by PositionUtil into two strings, joined with
                        // "////" and passed to trackDao.updateLocation as the key.
                        if (type == 7 || type == 8) {
                            // 同步更新轨迹表中对应坐标的位置
                            String[] encrypt = new String[2];
                            PositionUtil.format(new double[] { tpd.latitude, tpd.longitude }, encrypt);
                            String tmpGps = encrypt[0] + "////" + encrypt[1];
                            trackDao.updateLocation(tmpGps, tpd.location);
                        }
                    }
                    // return, not break: going offline here also skips the track-position loop
                    // below.
                    if (!AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                        return;
                    }
                }

                List<MotionTrack> trackList = trackDao.queryGpsUndelete();
                for (MotionTrack track : trackList) {
                    // 更新轨迹的起止位置
                    if (track.startPos.contains("////") &&
                            !track.startPos.equals("0000.00000////00000.00000")) {
                        String[] startPosStr = track.startPos.split("////");
                        if (startPosStr.length == 2) {
                            VLatLng vLatLng = new VLatLng(startPosStr[0], startPosStr[1],track.gpsType);
                            if (vLatLng.isValid()) {
                                VLocationInfo startInfo = GpsUtils.transLocation(vLatLng);
                                if (startInfo != null) {
                                    track.startPos = startInfo.toLocation();
                                    trackDao.updatePos(true, track.id, track.startPos);
                                }
                            }
                        }
                    }
                    if (track.endPos.contains("////")
                            && !track.endPos.equals("0000.00000////00000.00000")) {
                        String[] startPosStr = track.endPos.split("////");
                        if (startPosStr.length == 2) {
                            VLatLng vLatLng = new VLatLng(startPosStr[0], startPosStr[1],track.gpsType);
                            if (vLatLng.isValid()) {
                                VLocationInfo endInfo = GpsUtils.transLocation(vLatLng);
                                if (endInfo != null) {
                                    track.endPos = endInfo.toLocation();
                                    trackDao.updatePos(false, track.id, track.endPos);
                                }
                            }
                        }
                    }

                    if (!AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                        break;
                    }
                }
            }

            // For each track awaiting a server update, in this order: GPS upload, thumbnail
            // upload, remote track update. A failure at any step skips the track so the next run
            // retries it; updateRemoteGpsOK is set only after all three succeed.
            void uploadPendingGps(long serverIUserId) {
                // 上传所有缓存的轨迹文件
                if (serverIUserId < 0) {
                    // 用户未登录
                    return;
                }
                List<MotionTrack> undeleteGpsTrack = trackDao.queryNeedUpdateSvr();
                for (MotionTrack motionTrack : undeleteGpsTrack) {
                    boolean isOK = uploadGpsData(motionTrack);
                    if (!isOK) {
                        continue;
                    }
                    // gpsDataPath is switched to the remote path on this object only, so the track
                    // sent to updateTrack points at the server copy; the local row keeps its path.
                    motionTrack.gpsDataPath = motionTrack.remoteGpsDatas;
                    UploadInfo uploadInfo = uploadThumb(motionTrack);
                    if (uploadInfo == null) {
                        continue;
                    } else {
                        motionTrack.thumbUrl = uploadInfo.remotePath;
                        motionTrack.averageColor = uploadInfo.imageAve;
                    }
                    boolean isUpdate = remoteTrackDao.updateTrack(motionTrack);
                    if(isUpdate){
                        trackDao.updateRemoteGpsOK(motionTrack.id, true);
                    }
                }
            }

            // Fetches the newest-ten list only when a user is logged in, no local undeleted track
            // exists and the cache is still empty.
            void updateNewest(long serverIUserId) {
                if(serverIUserId<0){
                    return;
                }
                int undeleteCount = trackDao.queryUndeleteCount();
                if (undeleteCount>0) {
                    return;
                }

                //已有最新记录时不再拉取
                if (newestTenTrackList != null && !newestTenTrackList.isEmpty()) {
                    return;
                }
                updateNewestTrackFromCurrent();
            }

            // Each track is stripped by cleanGpsInfo and stamped with the server user id before
            // the remote insert, and the returned value is stored as remoteSvrId.
            void insertPending(long serverIUserId) {
                if (serverIUserId < 0) {
                    return;
                }
                List<MotionTrack> undeleteGpsTrack = trackDao.queryNeedInsertSvr();
                for (MotionTrack track : undeleteGpsTrack) {
                    // The local id is saved and written back before the local update, so
                    // updateRemoteSvrId always uses the id the row was read with.
                    long trackId = track.id;
                    track.cleanGpsInfo();
                    track.userId = serverIUserId;
                    long result = remoteTrackDao.insertTrack(track);
                    track.remoteSvrId = result;
                    track.id = trackId;
                    trackDao.updateRemoteSvrId(track.id, track.remoteSvrId);
                }
            }
        };
        updateTrackPointLntLatRnb.start();
    }

    /**
     * 更新最新的轨迹数据，获取指定的个数的轨迹数据，用于离线时显示使用
     */
    public void updateNewestTrackFromCurrent() {
        // 获取当前时间的前新的指定轨迹个数
        newestTenTrackList = getRemoteResFrags(System.currentTimeMillis(), 10);
        if (newestTenTrackList != null && newestTenTrackList.size()>0) {
            notifyMessage(GlobalMsgID.TRACK_REMOTE_DOWNLOAD_SUCCESS, null);
        }
    }
    
    @Override
    public void connected(Device device) {
    }

    @Override
    public void disconnected(Device device) {
    }

    public void doEnshrine(Resfrag resfrag, boolean isEnshrine) {
    }
    
    public int queryUndeleteCount() {
        return trackDao.queryUndeleteCount();
    }
    
    public int queryGpsUndeleteCount() {
        return trackDao.queryUndeleteGpsCount();
    }
    
    /**
     * 获取远程的记录数据
     * @return
     */
    public List<Resfrag> getRemoteResFrags(long time, int count) {
        try {
            List<Resfrag> list = new ArrayList<Resfrag>();
            List<MotionTrack> tracks = remoteTrackDao.queryTracks(time, count);
            if (tracks == null) {
                return list;
            }
            Resfrag resfrag;
            for (MotionTrack motionTrack : tracks) {
                resfrag = new Resfrag();
                resfrag.track = motionTrack;
                // 为了删除功能使用
                resfrag.track.remoteSvrId = motionTrack.id;
                resfrag.track.id = -1;
                resfrag.commitDate = motionTrack.createTime;
                resfrag.user = AppLib.getInstance().userMgr.getUser();
                list.add(resfrag);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取Resfrag list
     * @return
     */
    public List<Resfrag> getResFrags() {
        List<Resfrag> resFragList = getLocalResFrags();
        if (null != resFragList && resFragList.size() != 0) {
            return resFragList;
        }
        if (AppLib.getInstance().userMgr.isLogon() && newestTenTrackList != null) {
            return new ArrayList<Resfrag>(newestTenTrackList);
        }
        return new ArrayList<Resfrag>();
    }

    /**
     * 判断所有轨迹是否都没有传感器数据
     * @return
     */
    public boolean isAllTrackNoSensor() {
        List<MotionTrack> allTrack = trackDao.queryAll();
        for (MotionTrack motionTrack : allTrack) {
            if (motionTrack.sensorStatus == MotionTrack.SENSOR_STATUS_OK) {
                return false;
            }
        }
        
        if (newestTenTrackList != null) {
            for (Resfrag resfrag : newestTenTrackList) {
                if (resfrag.track.sensorStatus == MotionTrack.SENSOR_STATUS_OK) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * 获取收藏的记录，当前返回空列表
     * @return
     */
    public List<Resfrag> getLocalEnshrineFrags() {
        List<Resfrag> list = new ArrayList<Resfrag>();
        return list;
    }
    
    /**
     * 获取所有的gps轨迹信息
     * @return
     */
    public List<Resfrag> getLocalGpsResFrags() {
        List<MotionTrack> tracks = trackDao.queryGpsUndelete();
        return packResfrags(tracks);
    }
    
    /**
     * 获取本地最新的一个gps信息
     * @return
     */
    public Resfrag getLocalLastResFrags() {
        MotionTrack lastTrack = trackDao.queryLast();
        return packResfrag(lastTrack);
    }
    
    /**
     * 获取最新的一个gps信息
     * @return
     */
    public Resfrag getLastResFrags() {
        Resfrag ediTrack = getLocalLastResFrags();
        if (null == ediTrack && newestTenTrackList!=null && newestTenTrackList.size()>0) {
            if(AppLib.getInstance().userMgr.isLogon()){
            ediTrack = newestTenTrackList.get(0);
            }
        }
        return ediTrack;
    }

    /**
     * 获取所有未删除的轨迹信息
     * @return
     */
    public List<Resfrag> getLocalResFrags() {
        List<MotionTrack> tracks = trackDao.queryUndelete();
        return packResfrags(tracks);
    }
    
    @Override
    public boolean msgArrival(int wigsetId, Object value) {
        switch (wigsetId) {
        case GlobalMsgID.PHONE_INTERNET_CONNECTED:
            doDeleteRemoteTrackWhenCon();
            doTransAddrAndUploadTrack();
            break;
        case GlobalMsgID.SVR_USER_LOGGED:
            doSyncBaseData();
            break;
        case GlobalMsgID.LANGUAGE_CHANGE:
            if (AppLib.getInstance().userMgr.isLogon() && AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                VRunnable runnable = new VRunnable("_location") {
                    @Override
                    public void vrun() {
                        TrackTotalInfo trackTotalInfo = remoteTrackDao.queryHalfYearTotalInfo();
                        if (StringUtils.isEmpty(trackTotalInfo.driveComment)) 
                            return;

                        if (!trackTotalInfo.driveComment.equals(halfYearTotalInfo.driveComment))
                            halfYearTotalInfo = trackTotalInfo;
                    }
                };
                runnable.start();
            }
            break;
        default:
            break;
        };
        return false;
    }

    /**
     * One instance per upload. finished is set on either finish or error, but uploadInfo only on
     * finish, so a null uploadInfo after finishing means the upload failed.
     */
    private static class TrackUploadListener implements ISvrUploadListener {

        UploadInfo uploadInfo;
        boolean finished = false;

        UploadInfo getUploadInfo() {
            return uploadInfo;
        }

        boolean isFinished() {
            return finished;
        }

        @Override
        public void onStart(Object uploadObj) {
        }

        @Override
        public void onFinish(Object uploadObj) {
            this.finished = true;
            this.uploadInfo = (UploadInfo) uploadObj;
        }

        @Override
        public void onUploadSize(Object uploadInfo) {
        }

        @Override
        public void onUpError(Object uploadObj, Exception e) {
            this.finished = true;
        }
    }
}
