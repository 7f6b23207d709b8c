/*
 * Calls the server's fragment endpoints to count, list, fetch, upload, update, delete, report and
 * check shared video and picture fragments, plus related category, nearby-location and
 * favouring-user queries. Every request carries the session cookie from the inherited getCookie
 * and a JSON content type, and is logged with its parameters and response. Responses are parsed
 * with the inherited omapper or org.json, and non-200 bodies are passed to
 * ServerUtils.handleErrRsp. Fragment lists from the hot, top, favourite and attention queries go
 * through fillFragExtInfo, which derives a short title from the description when the server sent
 * none. Failures are reported in mixed ways: some methods throw CommNetworkException, others
 * return null, -1 or an error code in a wrapper.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResLocation;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.ResfragCategory;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.statistic.service.StatisticService;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 片段存储数据访问对象
 */
public class ResFragDao extends AbsSrvDao {

    private static final String TAG = "ResFragDao";
    
    /**
     * Maximum number of characters kept from a description when it is turned into a title;
     * getResFragTitleFromDes appends two ellipsis characters past this length.
     */
    private static final int TITLE_LENGTH = 10;
    
    /**
     * Returns the user's shared-fragment count from the "count_share" field, or 0 when the field
     * is missing or empty. Any non-200 status makes the finally block throw CommNetworkException
     * after handleErrRsp has run.
     */
    public int queryUserFragCount(long userId) throws CommNetworkException{
        String url = ServerApiV1.STO_FRAGMENT_COUNT;
        HttpRequest req = HttpRequest.get(String.format(url, userId));
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        // Starts at 200 so that an exception thrown before a status is read does not trip the
        // finally check; in that case the method logs it and returns 0.
        int rcode = HttpURLConnection.HTTP_OK;
        try {
            rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url,
                    "userId:" + userId, rcode, rbody));
            if (rcode == HttpURLConnection.HTTP_OK) {
                JSONObject rjson = new JSONObject(rbody);
                // removeNull and the empty check let a missing or null field fall through to 0
                // instead of reaching parseInt.
                String countshare = StringUtils.removeNull(rjson.optString("count_share"));
                if (!StringUtils.isEmpty(countshare)) {
                    /** 解析我的热拍, 结构如下：
                     * {
                     *   "count_share": 计数,
                     * }
                     */
                    return Integer.parseInt(countshare);
                }
                else {
                    return 0;
                }
            }
            else {
                ServerUtils.handleErrRsp(rbody);
            }
        }
        catch (Exception e){
            VLog.e(TAG, e);
        }
        finally {
            // This check runs on every exit, including after the returns above, so a non-200
            // status always ends in CommNetworkException whatever the body held.
            if (rcode != HttpURLConnection.HTTP_OK) {
                throw new CommNetworkException();
            }
        }
        return 0;
    }
    
    /**
     * Same request and error handling as queryUserFragCount, but reads the "count_enshrise" field
     * of the response. A missing field gives 0, and a non-200 status throws CommNetworkException
     * from the finally block.
     */
    public int queryUserEnshriseCount(long userId) throws CommNetworkException{
        String url = ServerApiV1.STO_FRAGMENT_COUNT;
        HttpRequest req = HttpRequest.get(String.format(url, userId));
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        int rcode = HttpURLConnection.HTTP_OK;
        try {
            rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url,
                    "userId:" + userId, rcode, rbody));
            if (rcode == HttpURLConnection.HTTP_OK) {
                JSONObject rjson = new JSONObject(rbody);
                String countEnshrise = StringUtils.removeNull(rjson.optString("count_enshrise"));
                if (!StringUtils.isEmpty(countEnshrise)) {
                    // 解析收藏计数 "count_enshrise"
                    return Integer.parseInt(countEnshrise);
                }
                else {
                    return 0;
                }
            }
            else {
                ServerUtils.handleErrRsp(rbody);
            }
        }
        catch (Exception e){
            VLog.e(TAG, e);
        }
        finally {
            if (rcode != HttpURLConnection.HTTP_OK) {
                throw new CommNetworkException();
            }
        }
        return 0;
    }
    
    /**
     * 删除录像片段
     * @param fragid
     * @return
     */
    public int deleteFrag(long fragid){
        // Returns 0 on success, the HTTP status on a non-200 response, and -1 when an exception
        // occurs before either is returned.
        String url = ServerApiV1.STO_FRAGMENT_SINGLE_OPT;
        HttpRequest req = HttpRequest.delete(String.format(url, fragid));
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        int rcode = HttpURLConnection.HTTP_OK;
        try {
            rcode = req.code();
            String rbody = req.body();
            
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, "fragid:" + fragid, rbody));
            if (rcode == HttpURLConnection.HTTP_OK) {
                //删除录像片段成功，发送消息
                AppLib.getInstance().userMgr.notifyMessage(GlobalMsgID.SVR_USER_FRAGMENT_DELETED, fragid);
                return 0;
            }else{
                ServerUtils.handleErrRsp(rbody);
                // Returns the raw HTTP status, not the code handleErrRsp extracts from the body;
                // callers compare it against 0 for success.
                return rcode;
            }
        }
        catch (Exception e){
            VLog.e(TAG, e);
        }
        return -1;
    }
    
    /**
     * 查询用户收藏的片段列表
     * @param pageNum
     * @param pageSize
     * @param userId
     * @return
     */
    public List<Resfrag> queryEnshireFrag(int pageNum, int pageSize, long userId) {
        // Posts the paging parameters and returns the parsed list with titles filled in. On a
        // non-200 status or any exception it returns null and never throws.
        String url = ServerApiV1.STO_FRAGMENT_ENSHIRE_QUERY;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            JSONObject param = new JSONObject();
            param.put("page_num", pageNum);
            param.put("page_size", pageSize);
            param.put("user_id", userId);

            req.send(param.toString());
            int rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rcode, rbody));
            if (rcode == HttpURLConnection.HTTP_OK) {
                List<Resfrag> rst = JsonUtils.toObjectList(omapper, rbody, ArrayList.class, Resfrag.class);
                // The null and size guard lets an empty or unparsable body pass through unchanged
                // to the caller.
                if(rst != null && rst.size() > 0){
                    for(Resfrag f : rst){
                        fillFragExtInfo(f);
                    }
                }
                return rst;
            }
            ServerUtils.handleErrRsp(rbody);
        }
        catch (Exception e){
            VLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * 查询关注趋势
     * @param startId
     * @param pageNum
     * @param pageSize
     * @param userId
     * @return
     */
    public List<Resfrag> queryAttentionTrendFrags(long startId, int pageNum, int pageSize, long userId) {
        // Pages through fragments from followed users. A negative startId leaves start_id out of
        // the request, which is how the first page is asked for. Errors give null rather than an
        // exception.
        String url = ServerApiV1.ATTENTION_QURRY_ATTENYION_TRENDS;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        
        try {
            JSONObject param = new JSONObject();
            param.put("page_num", pageNum);
            param.put("page_size", pageSize);
            param.put("userId", userId);
            if (startId >= 0) {
                param.put("start_id", startId);
            }
            
            req.send(param.toString());
            int rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rcode, rbody));
            if(rcode == HttpURLConnection.HTTP_OK) {
                List<Resfrag> rst = JsonUtils.toObjectList(omapper, rbody, ArrayList.class, Resfrag.class);
                if(rst != null && rst.size() > 0){
                    for(Resfrag f : rst){
                        fillFragExtInfo(f);
                    }
                }
                return rst;
            }
            ServerUtils.handleErrRsp(rbody);
        }
        catch (Exception e){
            VLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * 查询热拍
     * @param pageNum
     * @param pageSize
     * @param userId
     * @return
     * @throws CommNetworkException
     */
    public List<Resfrag> queryHotFrag(int pageNum, int pageSize, long userId) throws CommNetworkException{
        // Passes -1 as startId so the request omits start_id, which is the first-page form of the
        // query.
        return queryHotFrag(-1, pageNum, pageSize, userId);
    }
    
    /**
     * 查询热拍，第一页查询使用-1，startId小于0时不传start_id
     * @param startId
     * @param pageNum
     * @param pageSize
     * @param userId
     * @return
     * @throws CommNetworkException
     */
    public List<Resfrag> queryHotFrag(long startId, int pageNum, int pageSize, long userId) throws CommNetworkException{
        // Unlike the favourite and attention queries, exceptions here are wrapped and rethrown as
        // CommNetworkException. A non-200 status still returns null after handleErrRsp.
        String url = ServerApiV1.STO_FRAGMENT_HOT_QUERY;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        
        try {
            JSONObject param = new JSONObject();
            param.put("page_num", pageNum);
            param.put("page_size", pageSize);
            param.put("user_id", userId);
            if (startId >= 0) {
                param.put("start_id", startId);
            }
            req.send(param.toString());
            int rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rcode, rbody));
            if(rcode == HttpURLConnection.HTTP_OK) {
                List<Resfrag> rst = JsonUtils.toObjectList(omapper, rbody, ArrayList.class, Resfrag.class);
                if(rst != null && rst.size() > 0){
                    for(Resfrag f : rst){
                        fillFragExtInfo(f);
                    }
                }
                return rst;
            }
            ServerUtils.handleErrRsp(rbody);
        }
        catch (Exception e){
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
        return null;
    }
    
    /**
     * 查询置顶录像片段
     * @param num
     * @return
     * @throws CommNetworkException
     */
    public List<Resfrag> queryTopFrag(int num) throws CommNetworkException{
        // Posts only the wanted count under "num" and returns the top fragments with titles filled
        // in. Parsing or network exceptions become CommNetworkException, and a non-200 status
        // gives null.
        String url = ServerApiV1.STO_FRAGMENT_TOP_QUERY;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        
        try {
            JSONObject param = new JSONObject();
            param.put("num", num);
            req.send(param.toString());
            int rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rcode, rbody));
            if(rcode == HttpURLConnection.HTTP_OK) {
                List<Resfrag> rst = JsonUtils.toObjectList(omapper, rbody, ArrayList.class, Resfrag.class);
                if(rst != null && rst.size() > 0){
                    for(Resfrag f : rst){
                        fillFragExtInfo(f);
                    }
                }
                return rst;
            }
            ServerUtils.handleErrRsp(rbody);
        }
        catch (Exception e){
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
        return null;
    }
    
    
    /**
     * Fetches the category list for the current app language. The request also carries a version
     * flag (1 when ServerApiPre reports the abroad server, else 0) and the model of the last
     * logged-in device.
     */
    public List<ResfragCategory> queryCategorys() throws CommNetworkException{
        String url = ServerApiV1.STO_FRAGMENT_CATEGORY;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            JSONObject param = new JSONObject();
            
            // 获取分类列表多加一个版本字段(默认为0(国内版本))
            param.put("language", LanguageMgr.getAppLanStr());
            param.put("version", ServerApiPre.isOnAbroad() ? 1 : 0);

            Device lastDev = AppLib.getInstance().devMgr.getLastLoginDev();
            // An empty model string is sent when no device has logged in yet, so the request never
            // carries a null model.
            param.put("model", lastDev == null ? "" : lastDev.model);

            req.send(param.toString());
            int rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rcode, rbody));
            if(rcode == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, ResfragCategory.class);
            }
            ServerUtils.handleErrRsp(rbody);
        }
        catch (Exception e){
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
        return null;
    }
    
    /**
     * 根据分类查询共享视频列表
     * @param pageNum
     * @param startId
     * @param pageSize
     * @param categoryId
     * @return
     * @throws CommNetworkException
     */
    public List<Resfrag> queryCategoryById(int pageNum, long startId, int pageSize, int categoryId) throws CommNetworkException{
        // Returns the fragments of one category page by page. These results are not passed through
        // fillFragExtInfo, so an empty title stays empty. Exceptions are rethrown as
        // CommNetworkException.
        String url = ServerApiV1.STO_FRAGMENT_CATEGORY_ID;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            JSONObject param = new JSONObject();
            param.put("page_num", pageNum);
            param.put("page_size", pageSize);
            param.put("category_id", categoryId);
            if (startId >= 0) {
                param.put("start_id", startId);
            }

            req.send(param.toString());
            int rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rcode, rbody));
            if(rcode == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, Resfrag.class);
            }
            ServerUtils.handleErrRsp(rbody);
        }
        catch (Exception e){
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
        return null;
    }
    
    /**
     * 查询指定fragid的共享视频详情
     * @param fragid
     * @return
     */
    public SvrRstWrapper<Resfrag> querySingleFrag(long fragid) {
        // Always returns a wrapper and never throws. On success it holds the parsed fragment with
        // its title filled in. Otherwise it holds null together with the code from handleErrRsp,
        // or SErrCode.UNKNOWN_ERR when an exception occurred.
        String url = ServerApiV1.STO_FRAGMENT_SINGLE_OPT;
        HttpRequest req = HttpRequest.get(String.format(url, fragid));
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        int rcode = HttpURLConnection.HTTP_OK;
        int errcode = 0;
        try {
            rcode = req.code();
            String rbody = req.body();
            
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "fragid:" + fragid, rcode, rbody));
            if (rcode == HttpURLConnection.HTTP_OK) {
                /** 解析分享片段, 结构如下：
                 * {
                 *   ......图片，播放，分享结构
                 * }
                 */
                Resfrag rst = omapper.readValue(rbody, Resfrag.class);
                return new SvrRstWrapper<Resfrag>(fillFragExtInfo(rst));
            }
            else {
                errcode = ServerUtils.handleErrRsp(rbody);
            }
        }
        catch (Exception e){
            VLog.e(TAG, e);
            errcode = SErrCode.UNKNOWN_ERR;
        }
        return new SvrRstWrapper<Resfrag>(null, errcode);
    }
    
    /**
     * 上传共享视频资源
     * @param rf
     * @return
     */
    public SvrRstWrapper<String> insertResFrag(Resfrag rf) {
        // Uploads a new fragment and returns its share URL in a wrapper, or "-1" with an error
        // code. Image locations are filled in first. Track endpoints in the "lat////lng" form are
        // resolved to addresses and written back to the local track record. The server receives a
        // clone with local ids cleared, not the caller's object.
        List<ResObj> resobjs = rf.resobjs;
        if(resobjs != null && resobjs.size() > 0)
            updateImgLocation(resobjs);
        
        MotionTrack at = null;
        // needUpload only means the fragment has a track; it later selects the track statistic and
        // the copying of local track fields.
        boolean needUpload = (rf.track != null);
        if(needUpload){
            try{
                at = LocalStoryService.instance().trackDao.queryById(rf.track.id);
                // Positions still holding raw coordinates joined by "////" are geocoded. For
                // example, "22.5////113.9" splits into "22.5" and "113.9", which
                // GpsUtils.transLocation turns into an address string.
                if (rf.track.startPos.contains("////")
                        || rf.track.endPos.contains("////")) {
                    String [] startLat = rf.track.startPos.split("////");
                    String [] endLat = rf.track.endPos.split("////");
                    VLocationInfo startVinfo = GpsUtils.transLocation(new VLatLng(startLat[0], startLat[1], 0));
                    VLocationInfo endVinfo = GpsUtils.transLocation(new VLatLng(endLat[0], endLat[1], 0));
                    // Both ends must resolve before either is replaced, so a track is never left
                    // with one address and one raw coordinate pair.
                    if (startVinfo != null && endVinfo != null) {
                        rf.track.startPos = startVinfo.toLocation();
                        rf.track.endPos = endVinfo.toLocation();
                        if (at != null) {
                            at.startPos = rf.track.startPos;
                            at.endPos = rf.track.endPos;
                            // The local track row is updated so the next upload of this track does
                            // not need to geocode again.
                            LocalStoryService.instance().trackDao.update(at);
                        }
                        
                    }
                }
            }catch(Exception e){
                // A failure in the lookup or geocoding is only logged; the upload goes on with
                // whatever positions the track already holds.
                VLog.e(TAG, e);
            }
        }
        
        // The request body is built from this clone, so the caller's fragment keeps its local ids.
        Resfrag inserf = rf.clone().cleanLocalIds();
        if(needUpload && at != null){
            // These stored track fields are set on the caller's object after the upload copy has
            // been made.
            rf.track.thumbUrl = at.thumbUrl;
            rf.track.gpsDataPath = at.gpsDataPath;
        }
        
        String url = ServerApiV1.STO_FRAGMENT;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        int rcode = HttpURLConnection.HTTP_OK;
        // "-1" is the URL returned on every failure path; only a parsed response body replaces it.
        String fragurl = String.valueOf(-1);
        try {
            String param = omapper.writeValueAsString(inserf);
            req.send(param);
            rcode = req.code();
            String rbody = req.body();
            
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rcode, rbody));
            if (rcode == HttpURLConnection.HTTP_OK) {
                //统计用户行为
                statisticResfrag(needUpload, rf);
                
                /** 解析上传共享视频, 结构如下：
                 * {
                 *   "id": long
                 * }
                 */
                JSONObject rjson = ServerUtils.handleBodyRsp(rbody);
                if (rjson != null) {
                    // With a response of {"id":42} the result is SHARE_URL_PRE followed by 42.
                    fragurl = ServerApiV1.SHARE_URL_PRE + rjson.getLong("id");
                    // In BelteTix mode a remoteLink from the server takes precedence over the
                    // id-based share URL.
                    if (GlobalConfig.APP_MODE.BelteTix == GlobalConfig.appMode && !rjson.isNull("remoteLink")) {
                        fragurl = ServerApiPre.SERVER_URL_SHARE + rjson.optString("remoteLink");
                    }
                    return new SvrRstWrapper<String>(fragurl, 0);
                }
                
                // A 200 whose body handleBodyRsp rejects is reported as error -1, the same as an
                // exception.
                return new SvrRstWrapper<String>(String.valueOf(-1), -1);
            }
            else {
                return new SvrRstWrapper<String>(String.valueOf(-1), ServerUtils.handleErrRsp(rbody));
            }
        }
        catch (Exception e){
            VLog.e(TAG, e);
            return new SvrRstWrapper<String>(String.valueOf(-1), -1);
        }
    }
    
    /**
     * Sends the bounding box given by a start and an end corner plus a maximum count, and returns
     * the fragment locations inside it. Exceptions become CommNetworkException, and a non-200
     * status returns null.
     */
    public List<ResLocation> queryNearbyLocs(double latS, double lngS, double latE, double lngE, int num) throws CommNetworkException {
    	String url = ServerApiV1.STO_FRAGMENT_NEARBY_LOC;
    	HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            JSONObject param = new JSONObject();
            param.put("latitude_start", latS);
            param.put("longitude_start", lngS);
            param.put("latitude_end", latE);
            param.put("longitude_end", lngE);
            param.put("num", num);
            req.send(param.toString());
            int rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rcode, rbody));
            if(rcode == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, ResLocation.class);
            }
            ServerUtils.handleErrRsp(rbody);
        }
        catch (Exception e){
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
        return null;
    }
    
    /**
     * 记录用户拍摄信息
     */
    private void statisticResfrag(boolean hasTrack, Resfrag rf) {
        // Chooses one event in priority order: track, then traffic (a video with typeId 2), then
        // other video, then picture. A video with typeId 2 that also has a track is counted only
        // as a track, and any other content type records nothing.
        boolean isTraffic = rf.contentType == ResLocation.CONTENT_TYPE_VIDEO && rf.typeId == 2;
        boolean isVideo = !isTraffic && rf.contentType == ResLocation.CONTENT_TYPE_VIDEO;
        boolean isPicture = rf.contentType == ResLocation.CONTENT_TYPE_IMAGE;
        
        StatisticService statisticService = AppLib.getInstance().statisticMgr;
        if(hasTrack){
            statisticService.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.CONTENT_TRACK));
        }else if(isTraffic){
            statisticService.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.CONTENT_TRAFFIC));
        }else if(isVideo){
            statisticService.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.CONTENT_VIDEO));
        }else if(isPicture){
            statisticService.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.CONTENT_PICTURE));
        }
        
    }
    
    /**
     * 为有坐标但缺少地址的图片补充位置信息
     * 
     * @param fs
     */
    private void updateImgLocation(List<ResObj> fs) {
        // Fills in addresses only for objects of type 1 that have valid coordinates and no address
        // yet. Each result is written both to the object and to the local image record with the
        // same path. A failed lookup is ignored, and the loop goes on to the next object.
        for (ResObj resobj : fs) {
            if (resobj.type != 1) {
                continue;
            }
            VLatLng original = resobj.getLatLng();
            if (original != null && original.isValid() && StringUtils.isEmpty(resobj.getAddress())) {
                try {
                    VLocationInfo lctInfo = GpsUtils.transLocation(original);
                    if (lctInfo != null) {
                        ResObj.formatLocation(resobj, lctInfo.toLocation(), lctInfo.getLatLng());
                        AppLib.getInstance().localResMgr.imageDao.updateLocationByPath(resobj.localPath, lctInfo.toLocation());

                    }
                } catch (Exception e) {

                }
            }
        }
    }
    
    /**
     * 更新共享视频
     * @param rf
     * @return
     */
    public int updateResFrag(Resfrag rf){
        
        // Uses the same image-location filling as insertResFrag, but sends the caller's object as
        // it is, without cloning or clearing local ids.
        List<ResObj> resobjs = rf.resobjs;
        if(resobjs != null && resobjs.size() > 0)
            updateImgLocation(resobjs);
        
        String url = ServerApiV1.STO_FRAGMENT;
        HttpRequest req = HttpRequest.put(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            String param = omapper.writeValueAsString(rf);
            req.send(param);
            int rcode = req.code();
            String rbody = req.body();
            
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, param, rbody));
            if (rcode == HttpURLConnection.HTTP_OK) {
                /** 解析更新共享视频, 结构如下：
                 * {
                 *   "id": long
                 * }
                 */
                JSONObject rjson = ServerUtils.handleBodyRsp(rbody);
                if (rjson != null) {
                    // The id returned by the server is written back onto the caller's fragment, so
                    // later calls use the server's id.
                    rf.id = rjson.getLong("id");
                }
                return 0;
            }
            // A non-200 status returns the code parsed by handleErrRsp; -1 below is returned only
            // when an exception occurs.
            return ServerUtils.handleErrRsp(rbody);
        }
        catch (Exception e){
            VLog.e(TAG, e);
        }
        return -1;
    }
    /**
     * 改变录像片段的浏览数量
     * @param fragid
     * @return
     */
    public long addFragViewCount(long fragid){
        // Asks the server to add a view and returns the new total. A non-200 status returns -1
        // without calling handleErrRsp, and a 200 body without "count" gives 0 through optLong.
        String url = ServerApiV1.STO_FRAGMENT_ADD_VIEW_COUNT;
        HttpRequest req = HttpRequest.get(String.format(url, fragid));
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        
        try {
            int rcode = req.code();
            String rbody = req.body();
            
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, fragid, rcode, rbody));
            if (rcode == HttpURLConnection.HTTP_OK) {
                /** 解析, 结构如下：
                 * {
                 *   "count": 累加之后的计数
                 * }
                 */
                JSONObject rjson = new JSONObject(rbody);
                return rjson.optLong("count");
            }
        }
        catch (Exception e){
            VLog.e(TAG, e);
        }
        return -1;
    }
    
    /**
     * 举报分享片段
     * @param fragid
     * @param reason
     * @return
     */
    public int reportFrag(long fragid, int reason) {
        String url = ServerApiV1.STO_RESFRAG_REPORT;
        // The endpoint format takes both the fragment id and the reason code. The response body is
        // never read; only the status decides between 0 and -1.
        HttpRequest req = HttpRequest.get(String.format(url, fragid, reason));
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        int rcode = HttpURLConnection.HTTP_OK;
        try {
            rcode = req.code();
            
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, fragid + "&" + reason, rcode, rcode));
            if (rcode == HttpURLConnection.HTTP_OK) {
                /** 解析举报分享, 结构如下：
                 * {
                 * }
                 */
                return 0;
            }
        }
        catch (Exception e){
            VLog.e(TAG, e);
        }
        return -1;
    }
    
    /**
     * Pages through users who favoured a fragment. A negative fragid leaves fragId out of the
     * request. Exceptions become CommNetworkException, and a non-200 status gives null.
     */
    public List<User> queryFavUser(long fragid, int pageNum ,int pageSize) throws CommNetworkException{
       String url = ServerApiV1.STO_FAVUSER_OPT_QUERY;
       HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            JSONObject param = new JSONObject();
            param.put("page_num", pageNum);
            param.put("page_size", pageSize);
            if(fragid >= 0)
                param.put("fragId", fragid);
            
            req.send(param.toString());
            int rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, param.toString(), rbody));
            if(rcode == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, User.class);
            }
            ServerUtils.handleErrRsp(rbody);
        }
        catch (Exception e){
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
        return null;
    }
    
    /**
     * Same query as the three-argument overload, with the isUpdateAttention flag added under the
     * request key "isUpateAttention". A non-200 status returns null without calling handleErrRsp.
     */
    public List<User> queryFavUser(long fragid, int pageNum ,int pageSize, int isUpdateAttention) throws CommNetworkException{
       String url = ServerApiV1.STO_FAVUSER_OPT_QUERY;
       HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            JSONObject param = new JSONObject();
            param.put("page_num", pageNum);
            param.put("page_size", pageSize);
            param.put("isUpateAttention", isUpdateAttention);
            if(fragid >= 0)
                param.put("fragId", fragid);
            
            req.send(param.toString());
            int rcode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, param.toString(), rbody));
            if(rcode == HttpURLConnection.HTTP_OK) {
                // 响应体过短视为无数据
                if(rbody != null && !StringUtils.isEmpty(rbody) && rbody.length() > 2){
                    return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, User.class);
                }
                ServerUtils.handleErrRsp(rbody);
            }
        }
        catch (Exception e){
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
        return null;
    }
    
    /**
     * 查询我的分享中收藏的旅程
     * @param fragid
     * @return
     * @throws CommNetworkException 
     */
    public Resfrag queryTravelFrag(long fragid) throws CommNetworkException{
        // A fragid of -1 selects the detail endpoint, which takes no id; any other value is
        // formatted into the travel endpoint.
        HttpRequest req = null;
        if(fragid == -1)
            req = HttpRequest.get(ServerApiV1.STO_RESFRAG_QUERY_DETAIL_TTAVEL);
        else
            req = HttpRequest.get(String.format(ServerApiV1.STO_RESFRAG_QUERY_TTAVEL, fragid));
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            int rcode = req.code();
            String rbody = req.body();
            if(fragid == -1)
                VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.STO_RESFRAG_QUERY_DETAIL_TTAVEL, fragid, rcode, rbody));
            else
                VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.STO_RESFRAG_QUERY_TTAVEL, "[]", rbody));
            if (rcode == HttpURLConnection.HTTP_OK) {
                // As in queryFavUser, a body like "[]" with a 200 status is treated as empty and
                // yields null.
                if(rbody == null || StringUtils.isEmpty(rbody) || rbody.length() <= 2){
                    ServerUtils.handleErrRsp(rbody);
                    return null;
                }
                return JsonUtils.toObject(omapper, Resfrag.class, rbody);
            }
          
            ServerUtils.handleErrRsp(rbody);
            return null;
        }
        catch (Exception e){
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
    }
    
    /**
     * 查询是否存在录像片段
     * @param fragid
     * @return
     */
    public boolean isResFragmentExist(long fragid){
        // Returns false only when the server answers with SErrCode.FRAGMENT_ERR_NO_EXIST. Any
        // other error code, a network failure or a parse exception falls through to true, so
        // callers treat an unknown state as existing.
        String url = ServerApiV1.STO_FRAGMENT_SINGLE_EXIST_OPT;
        HttpRequest req = HttpRequest.get(String.format(url, fragid));
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        
        try {
            int rcode = req.code();
            String rbody = req.body();
            
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "fragid:" + fragid, rcode, rbody));
            if (rcode == HttpURLConnection.HTTP_OK) {
                /** 解析录像片段是否存在, 结构如下：
                 * {
                 * }
                 */
                return true;
            }
            
            int errcode = ServerUtils.handleErrRsp(rbody);
            if (errcode == SErrCode.FRAGMENT_ERR_NO_EXIST) {
                return false;
            }
        }
        catch (Exception e){
            VLog.e(TAG, e);
        }
        return true;
    }
    
    /**
     * 根据资源推断录像片段的title
     * @param fag
     * @return
     */
    private Resfrag fillFragExtInfo(Resfrag fag) {
        // Returns the same instance it was given, so callers can chain the call; null passes
        // straight through.
        if (fag == null) {
            return fag;
        }
        
        // An existing title is never replaced, and a fragment with no description keeps its empty
        // title.
        if(StringUtils.isEmpty(fag.title) && !StringUtils.isEmpty(fag.des))
        	fag.title = getResFragTitleFromDes(fag.des);
        
        return fag;
    }
    
    /**
     * Builds a title from a description after converting it with StringUtils.phraseStr2EmojiText.
     * Text longer than TITLE_LENGTH is cut and given two ellipsis characters; for example, a
     * 15-character description becomes its first 10 characters followed by "……", 12 characters in
     * all. Null input gives an empty string.
     */
    public static String getResFragTitleFromDes(String title){
    	if (title != null) {
            String temp = StringUtils.phraseStr2EmojiText(title).toString();
            // The length is measured after the emoji conversion, so the limit applies to the
            // converted text, not the raw description.
            if (temp.length() <= TITLE_LENGTH) {
                return temp; 
            }
            
            temp = temp.substring(0, TITLE_LENGTH) + "\u2026\u2026";
            return temp;
            
        }
    	return "";
    }

}
