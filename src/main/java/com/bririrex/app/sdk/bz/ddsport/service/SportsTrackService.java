/*
 * Links recorded motion tracks to album videos and turns a track's GPS fixes into chart data, and
 * fetches, unpacks and parses watermark templates. The motion track list is loaded from the local
 * track DAO by initData or updateMotionTrack. findMotionTrackByTime matches a video against that
 * list by device BSSID and time window. analyzeCurveValue then reads the track's GPS file and
 * fills curveValue on worker threads; callers poll isInitValue before reading it. Separately,
 * queryWatermark fetches the template list from the server, downWatermark downloads and untars
 * each entry, and getWatermarkModel later parses a template's JSON from the cache folder.
 */
package com.bririrex.app.sdk.bz.ddsport.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.model.WatermarkModel;
import com.bririrex.app.sdk.bz.ddsport.model.WatermarkRes;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.service.GprmcUtils;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocTrackDao;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.vod.model.TopvdnMsg;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SportsTrackService extends AbsService {
    private static final boolean isSupportDdTrck = true;
    /**
     * Result of the latest analyzeCurveValue call; it is set to null at the start of each call and
     * replaced by a new holder once the background lookup finishes.
     */
    public ValueHodler curveValue;

    /**
     * Filled by a successful server query; while it holds entries, queryWatermark does not query
     * again.
     */
    public List<WatermarkRes> watermarkResList;
    /**
     * Shared flag written by the download listener's onFinish and read back by downFile as its
     * result; downWatermark resets it before each download.
     */
    private boolean isDownSuccess;

    private List<MotionTrack> motionTrackList = new ArrayList<MotionTrack>();
    /**
     * Everything the chart and overlay code needs for one video: the matched track, the device,
     * the full GPS route, the fixes sampled for the video's duration, and one curve each for speed
     * and elevation.
     */
    public static class ValueHodler{
        public boolean isInitData;
        public MotionTrack motionTrack;

        public VVideo videoFile;
        public Device device;
        /**
         * Every fix read from the track's GPS file, used for the curves and the route.
         */
        public List<GpsRmcInfo> gpsRmcInfoTrackList = new ArrayList<GpsRmcInfo>();
        /**
         * Subset of fixes picked by GprmcUtils.checkout to line up with the video's timeline.
         */
        public List<GpsRmcInfo> gpsRmcInfoMarkList = new ArrayList<GpsRmcInfo>();
        public CurveValue speedValue =  new CurveValue();
        public CurveValue elevationValue = new CurveValue();
    }


    /**
     * Values for one chart line: the plotted points, the x start and span taken from fix times,
     * and the y ceiling; isInitData turns true only after getYMaxValue has run for this curve.
     */
    public static class CurveValue{
        public static final int TYPE_FOR_SPEED = 0;
        public static final int TYPE_FOR_ELEVATION = 1;
        public static final int TYPE_FOR_TRACK = 2;
        public List<Float> lineValus = new ArrayList<Float>();
        public float yValueMax;
        public float yValueMin;
        public float xValueMin;
        public float xValueMax;
        public float valueRangerX;
        public float valueRangerY;
        public boolean isInitData;
        public int type;
    }

    public SportsTrackService(Context context) {
        super(context);
    }

    @Override
    public void init() {
    }

    @Override
    public void initData() {
        // Replaces the cached list with every track stored in the local DAO; the lookups below
        // only see tracks present at the last load.
        motionTrackList = LocalStoryService.instance().trackDao.queryAll();
        VLog.v(TAG, "TrackList initData");
    }

    @Override
    public void preInit() {

    }

    /**
     * Resolves a file's album to get the device name, which is then matched against each track's
     * devBssid.
     */
    public MotionTrack findMotionTrackByTime(VBaseFile file){
        // sport files (by name or type 6) have no matching motion track
        if (file == null || FileUtils.getFileName(file.localUrl).contains("f_sport_") || file.type == VBaseFile.TYPE_NET_DOWN){
            return null;
        }
        long time = file.createTime;
        int albumId = file.albumsId;
        if (motionTrackList == null || motionTrackList.size() == 0){
            VLog.v(TAG, "tracks = " + (motionTrackList == null));
            return null;
        }
        VAlbum album = VAlbum.getAlbum(albumId);
        if (album == null){
            return null;
        }
        return findMotionTrackByTime(time, album.devName);
    }

    /**
     * Returns the first track in list order from the same device whose window contains the time;
     * the window is createTime plus totalTime seconds in milliseconds, so createTime 1,000,000
     * with totalTime 60 matches times 1,000,000 through 1,060,000, both ends included.
     */
    public MotionTrack findMotionTrackByTime(long time, String deviceBSSID){
        if (StringUtils.isEmpty(deviceBSSID) || motionTrackList.isEmpty()){
            VLog.v(TAG, "findMotionTrackByTime:" + motionTrackList.isEmpty());
            return null;
        }
        for (MotionTrack track : motionTrackList) {
            VLog.v(TAG, "findMotionTrackByTime: time=" + time + " " + track.toString());
            if (deviceBSSID.equals(track.devBssid) && track.createTime <= time && time <= (track.createTime + track.totalTime*1000L)){
                return track;
            }
        }
        return null;
    }

    /**
     * A null track gives an empty list rather than null, so callers can call isEmpty on the result
     * without a null check.
     */
    public List<GpsRmcInfo> findGpsRmcInfoList(MotionTrack track) {
        List<GpsRmcInfo> gpsRmcInfoList = new ArrayList<>();
        if (track != null) {
            gpsRmcInfoList = MapUtils.getRoutesByFlie(null,new File(track.gpsDataPath));
        }
        return gpsRmcInfoList;
    }

    public void analyzeCurveValue(String b) {
        curveValue = null;
        if (b == null) {
            VLog.i(TAG, "videoPath == null,return");
            return;
        }
        VThreadPool.start(new VRunnable("analyzeCurveValue_thread") {
            @Override
            public void vrun() {
                VLog.v(TAG, "videoFile path = " + b);
                String videoPath = b.replace("file://", "");
                // The video must already be in the local video DAO; an unknown path ends the work
                // with curveValue still null.
                VVideo videoFile = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(videoPath);
                if (videoFile == null){
                    return;
                }
                VAlbum album = VAlbum.getAlbum(videoFile.albumsId);
                if (album == null) return;
                MotionTrack motionTrack = AppLib.getInstance().sportsTrackMgr.findMotionTrackByTime(videoFile);
                List<GpsRmcInfo> list = AppLib.getInstance().sportsTrackMgr.findGpsRmcInfoList(motionTrack);
                curveValue = new ValueHodler();
                // A device is looked up only when a track was found, and it decides how many marks
                // checkout is asked for.
                curveValue.device =  (motionTrack == null ? null :AppLib.getInstance().devMgr.devDao.queryDeviceByBSSID(album.devName));
                curveValue.videoFile = videoFile;
                curveValue.motionTrack = motionTrack;
                // Marks are sized from whole seconds of video: a 10,500 ms video gives tagCount
                // 10, so 12 marks without a device, or 22 with a device whose gsensorRefreshTime
                // is 2.
                int tagCount = (int)(videoFile.duration / 1000);
                curveValue.gpsRmcInfoMarkList = GprmcUtils.checkout(list, videoFile, curveValue.device == null ? tagCount + 2 : (tagCount + 1) * curveValue.device
                        .gsensorRefreshTime);
                curveValue.gpsRmcInfoTrackList = list;
                for (GpsRmcInfo info: curveValue.gpsRmcInfoMarkList) {
                    VLog.v(TAG, "GprmcUtils.checkout:" + info);
                }
                curveValue.speedValue.type = CurveValue.TYPE_FOR_SPEED;
                curveValue.elevationValue.type = CurveValue.TYPE_FOR_ELEVATION;
               // The holder is marked ready before the curves are filled; each curve signals its
               // own completion through its isInitData flag.
               curveValue.isInitData = true;

                // With no GPS fixes the curves are never computed, so both keep isInitData false
                // and empty point lists.
                if (list.isEmpty()){
                    return;
                }

                // Speed and elevation are computed on separate threads; each writes only its own
                // CurveValue, and both read the same fix list.
                new VRunnable("analyzeCurveValue_thread_speed") {
                    @Override
                    public void vrun() {
                        getDrawValueAndMaxValue(curveValue.speedValue, list);
                    }
                }.start();

                new VRunnable("analyzeCurveValue_thread_elevation") {
                    @Override
                    public void vrun() {
                        getDrawValueAndMaxValue(curveValue.elevationValue, list);
                    }
                }.start();
            }
        });
    }

    /**
     * True once analyzeCurveValue has built a holder for the latest call; it does not wait for the
     * speed and elevation curves.
     */
    public boolean isInitValue(){
        if (curveValue != null && curveValue.isInitData) {
            VLog.v(TAG, "curveValue  motionTrack:" + curveValue.motionTrack + " videoFile:" + curveValue.videoFile);
            return true;
        }
        return false;

    }

    /**
     * Clears the curve's points, then collects either valid speeds or known elevations in fix
     * order and tracks their maximum, and takes the x range from the first and last fix times. For
     * example, valid floor speeds 3, 7 and 5 give points [3, 7, 5] and a y ceiling of 7.
     */
    private void getDrawValueAndMaxValue(CurveValue curveValue,final List<GpsRmcInfo> list){
        float spdRmc, eleRmc;
        double elevation;
        // The minimum starts at 0, so only negative elevations can lower it.
        float spdDrawMax = 0, eleDrawMax = 0, eleDrawMin = 0;
        float spdRealMaxScale = 1F;
        curveValue.lineValus.clear();
        if (curveValue.type == CurveValue.TYPE_FOR_SPEED){
            for (GpsRmcInfo gpsRmcInfo: list) {
                if (!gpsRmcInfo.isValidSpeed){
                    continue;
                }
                spdRmc = gpsRmcInfo.floorSpeed;
                if (spdDrawMax < spdRmc) {
                    spdDrawMax = spdRmc;
                }
                curveValue.lineValus.add(spdRmc);
            }

            // With no valid speed at all the ceiling falls back to a fixed 126, so the chart still
            // has a nonzero y scale.
            if (curveValue.lineValus.isEmpty()){
                spdDrawMax = 126;
            }
        }else if (curveValue.type == CurveValue.TYPE_FOR_ELEVATION){
            for (int i = 0; i < list.size(); i++) {
                elevation = list.get(i).elevation;
                // 10000 marks a missing elevation value
                if (elevation == GpsRmcInfo.ELEVATION_INVAILD) {
                    continue;
                }
                eleRmc = (float) elevation;
                if (eleDrawMax < eleRmc) {
                    eleDrawMax = eleRmc;
                }
                if (eleDrawMin > eleRmc) {
                    eleDrawMin = eleRmc;

                }

                curveValue.lineValus.add(eleRmc);
            }

            // If every elevation was missing, the ceiling is set to 10000.
            if (curveValue.lineValus.isEmpty()){
                eleDrawMax = 10000;
            }
        }

        // The x span is only set when there are more than two fixes; with fewer it keeps its
        // previous value.
        if(list.size() > 2){
            curveValue.valueRangerX = list.get(list.size() - 1 ).time - list.get(0 ).time;
        }

        if ( list.size() > 0) {
            curveValue.xValueMin =  list.get(0 ).time;
        }
        // Speed uses the scaled speed maximum, with a scale of 1; elevation uses the elevation
        // maximum.
        getYMaxValue(curveValue, curveValue.type == CurveValue.TYPE_FOR_ELEVATION ? eleDrawMax : spdRealMaxScale * spdDrawMax, 1F * eleDrawMin);
    }

    /**
     * Sets the y ceiling and uses it as the y range as well, then marks this curve ready; only the
     * maximum is written to the curve.
     */
    private void getYMaxValue(CurveValue curveValue,float yValueMax, float yValueMin){
        curveValue.yValueMax = yValueMax;
        curveValue.valueRangerY =  curveValue.yValueMax;
        curveValue.isInitData = true;
    }

    /**
     * For a local template the url is the JSON file itself and the model points at the water cache
     * folder; for a remote one both the folder and its watermarkJSON.txt are derived from the
     * url's file name under the template cache, where downFile unpacks downloads.
     */
    public WatermarkModel getWatermarkModel(String url, boolean isLocal){
        String intUrl;
        String outFolderUrl = null;
        if (isLocal){
            intUrl = StorageMgr.CACHE_PATH_WATER;
            outFolderUrl = url;
        }else {
            intUrl =  StorageMgr.CACHE_PATH_TEMPLATE + FileUtils.getUrlFileName(url);
            outFolderUrl = StorageMgr.CACHE_PATH_TEMPLATE + FileUtils.getUrlFileName(url) + "/watermarkJSON.txt";
        }
        String json = readJson(outFolderUrl);
         VLog.v(TAG, "readJson intUrl:" + url + " outFolderUrl:" + outFolderUrl
                 + "  json" + json);
        // A null here means the JSON file does not exist; read errors instead give the text read
        // so far, which the parser then gets.
        if (json == null) return null;

        WatermarkModel watermarkModel = JsonUtils.toObject(TopvdnMsg.omapper, WatermarkModel.class, json);
        if (watermarkModel != null) {
            // Each section gets a back reference to the parsed model, which also carries the
            // folder resolved above.
            watermarkModel.localUrl = intUrl;
            watermarkModel.logoInfo.setWatermarkModel(watermarkModel);
            watermarkModel.trackInfo.setWatermarkModel(watermarkModel);
            watermarkModel.speedInfo.setWatermarkModel(watermarkModel);
            watermarkModel.speedCurveInfo.setWatermarkModel(watermarkModel);
            watermarkModel.directionInfo.setWatermarkModel(watermarkModel);
            watermarkModel.distanceInfo.setWatermarkModel(watermarkModel);
            watermarkModel.elevationInfo.setWatermarkModel(watermarkModel);
            watermarkModel.elevationCurveInfo.setWatermarkModel(watermarkModel);
            watermarkModel.totalElevationInfo.setWatermarkModel(watermarkModel);
            watermarkModel.gsensorInfo.setWatermarkModel(watermarkModel);
        }
        return  watermarkModel;
    }

    /**
     * Runs at most one query while a list is cached; the request itself is made on a pool thread,
     * going through AppLib's sportsTrackMgr, for the first page of 20 entries.
     */
    public void queryWatermark(){
        if (!isSupportDdTrck) return;
        if (watermarkResList != null && !watermarkResList.isEmpty()) return;
        VThreadPool.start(new VRunnable("queryWatermarkasy_thread") {
            @Override
            public void vrun() {
                AppLib.getInstance().sportsTrackMgr.queryWatermark(1, 20);
            }
        });
    }

    private void queryWatermark(int pageNum, int pageSize){
        if (!isSupportDdTrck) return;
        // The request posts a JSON body with the page number and size and sends the user cookie in
        // the header.
        String url = String.format(ServerApiV1.QUERY_WATERMARK_LIST);
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", AppLib.getInstance().userMgr.cookie);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page_num", pageNum);
            jsonObject.put("page_size", pageSize);
            request.send(jsonObject.toString());

            int code = request.code();
            String rsp = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s", url , rsp + code));
            // Only an HTTP 200 replaces the list and starts the downloads; other codes and any
            // exception leave the previous list as it was.
            if (code == HttpURLConnection.HTTP_OK) { // 成功
                watermarkResList = JsonUtils.toObjectList(TopvdnMsg.omapper, rsp, ArrayList.class, WatermarkRes.class);
                downWatermark();
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    private void downWatermark(){
        if (!isSupportDdTrck) return;
        if (watermarkResList == null || watermarkResList.isEmpty()) return;
        // Downloads run one after another on a new thread with a 300 ms pause between them, and a
        // single WATERMARK_DOWN_SUCCESS message is sent if at least one entry reported success.
        new VRunnable("do_clean_and_download_live") {
            @Override
            public void vrun() {
                boolean isChange = false;
                for (WatermarkRes watermarkRes : watermarkResList){
                    isDownSuccess = false;
                    boolean isSuccess = downFile(watermarkRes.path);
                    if (!isChange){
                        isChange = isSuccess;
                    }
                    TimeUtils.sleep(300L);
                }
               if (isChange) {
                    notifyMessage(GlobalMsgID.WATERMARK_DOWN_SUCCESS, null);
                }

            }
        }.start();
    }

    /**
     * Reads the whole file as text, joining lines without line breaks; it returns null only when
     * the file does not exist.
     */
    private String readJson(String fileUrl){
        File file = new File(fileUrl);
        if (!file.exists()) return null;
        StringBuffer buffer = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String s = null;
            while ((s = br.readLine()) != null) {
                buffer.append(s);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

    /**
     * The result is read from isDownSuccess, which only onFinish sets, after a successful unpack.
     */
    public boolean downFile(String path){
        DownloadProgressListener l = new DownloadProgressListener() {
            @Override
            public boolean isInterrupt() {
                return false;
            }

            @Override
            public void onStart(long filesize) {

            }

            @Override
            public void onStopped(String msg) {

            }

            @Override
            public void onDownloadSize(long size) {

            }

            @Override
            public void onFinish(String url) {
                File file = new File(url);
                // A file shorter than 100 bytes is deleted and treated as failed, leaving
                // isDownSuccess false.
                if (file.length() < 100) {
                    file.delete();
                    VLog.e(TAG, url + " file length exception.");
                    return;
                }

                // The download gets a .tar suffix before it is unpacked into the template cache;
                // if unpacking fails the archive is deleted, so a later call will download it
                // again.
                String outFolderUrl = url + ".tar";
                VLog.v(TAG, "onFinish url=" + url + "  " + outFolderUrl);
                file.renameTo(new File(outFolderUrl));
                boolean isUnCompress = CommonUtil.unTar(outFolderUrl,  StorageMgr.CACHE_PATH_TEMPLATE, true);
                if (!isUnCompress) {
                    FileUtils.deleteFile(outFolderUrl);
                    VLog.e(TAG, url + " unTar fail. delete it.");
                    return;
                }

                isDownSuccess = true;
            }

            @Override
            public void onDownError(TransportException e) {
                VLog.e(TAG, " file download error" + e);
            }
        };
        // This path is both the download target and the folder getWatermarkModel reads from. If it
        // already exists nothing is fetched and the current flag is returned; inside downWatermark
        // that flag was just reset, so an existing template does not count as a change.
        String outFolderUrl = StorageMgr.CACHE_PATH_TEMPLATE + FileUtils.getUrlFileName(path);
        File outFolderFile = new File(outFolderUrl);
        if (outFolderFile.exists()){
            VLog.v(TAG, "outFolderFile.exists() = true");
            return isDownSuccess;
        }
        HttpDownloader httpDownloader = new HttpDownloader();
        try {
            httpDownloader.downloadFile(path, outFolderFile, l, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isDownSuccess;
    }

    public void updateMotionTrack(){
        // Runs the DAO query on a new thread when called on the main thread, so the list updates
        // later; from any other thread it is replaced before the method returns.
        if (SystemUtils.isInMainThread()) {
            new VRunnable("updateMotionTrack") {
                @Override
                public void vrun() {
                    LocTrackDao trackDao =   LocalStoryService.instance().trackDao;
                    motionTrackList = trackDao.queryAll();
                }
            }.start();
        }else {
            motionTrackList = LocalStoryService.instance().trackDao.queryAll();
        }
    }

}
