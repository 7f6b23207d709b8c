/*
 * Sends motion-track requests to the server over HTTP and turns its JSON replies into model
 * objects. Each method builds a request with a JSON content type and the session cookie from
 * getCookie(), sends a JSON body where needed, reads the status code and body, and logs both. On
 * HTTP 200 it parses the body; on other codes most methods pass the body to
 * ServerUtils.handleErrRsp. Errors are caught and logged, and the method returns its default
 * (false, -1, null or a partly filled object); queryTracks instead rethrows them as
 * CommNetworkException. Grade and total results are also stored through static save methods on
 * their model classes.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrackList;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackDayInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackGradeInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackMonthInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackTotalInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackDao extends AbsSrvDao {
    private static final String TAG = "TrackDao";
    private static final int TITLE_LENGTH = 10;

    /**
     * Puts the id into the TRACK_DELETE URL with String.format and sends a GET with no body. The
     * result is true on HTTP 200, or when the error code parsed from the body by handleErrRsp
     * equals the one value checked below. Any other code, or an exception, leaves it false.
     */
    public boolean deleteTrack(long trackId) {
        String url = ServerApiV1.TRACK_DELETE;
        boolean result = false;
        HttpRequest request = HttpRequest.get(String.format(url, trackId));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[trackId:" + trackId + "]", rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                result = true;
            }else {
                int ret = ServerUtils.handleErrRsp(rbody);
                // this server error code is also treated as a successful delete
                if(196609 == ret){
                    result = true;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return result;
    }

    /**
     * A null or empty list returns false at once, without any network call.
     */
    public boolean deleteTracks(List<Long> trackIds) {
        if (null == trackIds || trackIds.isEmpty()) {
            return false;
        }
        boolean result = false;
        String url = ServerApiV1.TRACK_DELETE_LIST;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            // The ids go into trackIdList of a MotionTrackList wrapper, and the inherited omapper
            // serializes that wrapper as the POST body. The result is true only on HTTP 200.
            MotionTrackList tracks = new MotionTrackList();
            tracks.trackIdList = trackIds;
            String param = omapper.writeValueAsString(tracks);
            request.send(param);
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[trackIds:" + trackIds + "]", rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                result = true;
            }else
                ServerUtils.handleErrRsp(rbody);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Returns the server-assigned trackId. It returns -1 on a non-200 code, when handleBodyRsp
     * yields null, when the reply has no trackId or it is null, or on an exception. Unlike the
     * other methods, non-200 bodies are not passed to handleErrRsp here.
     */
    public long insertTrack(MotionTrack track) {
        long result = -1L;
        String url = ServerApiV1.TRACK_SAVE;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            String param = omapper.writeValueAsString(track);
            request.send(param);
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                JSONObject obj = ServerUtils.handleBodyRsp(rbody);
                if (null != obj && !obj.isNull("trackId")) {
                    result = obj.optLong("trackId");
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Precondition: resfrag and resfrag.track must be non-null. Both are read here, before the
     * try, so a null would throw to the caller instead of being logged.
     */
    public Resfrag queryDetail(Resfrag resfrag) {
        Resfrag result = null;
        String url = ServerApiV1.TRACK_FIND;
        HttpRequest request = HttpRequest.get(String.format(url, resfrag.track.remoteSvrId));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[trackId:" + resfrag.track.remoteSvrId + "]", rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                // The parsed server object replaces the old track. The server's id moves into
                // remoteSvrId and id is set to -1. The same resfrag instance is then returned,
                // changed in place; on failure the method returns null.
                resfrag.track = JsonUtils.toObject(MotionTrack.class, rbody);
                resfrag.track.remoteSvrId = resfrag.track.id;
                resfrag.track.id = -1L;
                result = resfrag;
            }else
                ServerUtils.handleErrRsp(rbody);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Returns nothing; its only lasting effect is the TrackGradeInfo.saveGradeInfos call.
     */
    public void queryGrade() {
        String url = ServerApiV1.TRACK_GRADE;
        HttpRequest request = HttpRequest.get(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[]", rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                TrackGradeInfo topInfo;
                Set<TrackGradeInfo> infos = new HashSet<TrackGradeInfo>();
                // The reply must be a top-level JSON array. Each element is parsed into a
                // TrackGradeInfo and added to a HashSet, which drops entries that are equal under
                // that class's equals and hashCode.
                JSONArray array = new JSONArray(rbody);
                for (int i = 0; i < array.length(); i++) {
                    topInfo = TrackGradeInfo.parseJson(array.optJSONObject(i));
                    infos.add(topInfo);
                }
                TrackGradeInfo.saveGradeInfos(infos);
            }else
                ServerUtils.handleErrRsp(rbody);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Always returns a TrackTotalInfo, never null. On failure its fields keep their defaults, and
     * strat and end are set only on success. Unlike queryTotalInfo, it does not call saveLastInfo.
     */
    public TrackTotalInfo queryHalfYearTotalInfo() {
        String url = ServerApiV1.TRACK_TOTAL;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        TrackTotalInfo totalPoint = new TrackTotalInfo();
        try {
            long end = TimeUtils.getBeginDay(0);
            // The l suffix makes the product long. 180 * 24 = 4320, and 4320 * 3600000 =
            // 15,552,000,000 ms, which would overflow an int. So start is 180 days before the day
            // start that getBeginDay(0) returns.
            long start = end - 180 * 24 * 3600000l;
            JSONObject obj = new JSONObject();
            obj.put("language", LanguageMgr.getAppLanStr());
            obj.put("startTime", start);
            obj.put("endTime", end);
            request.send(obj.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[start:" + start + ", end:" + end + "]", rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                User user = AppLib.getInstance().userMgr.getUser();
                if (null != user) {
                    totalPoint.userId = user.serverUserId;
                }
                JSONObject object = new JSONObject(rbody);
                // Here strat and end come from the range the client computed, not from the reply.
                totalPoint.strat = start;
                totalPoint.end = end;
                // totalTime from the reply is multiplied by 1000, so 90 becomes 90000.
                totalPoint.totalTime = object.optLong("totalTime") * 1000l;
                totalPoint.totalMileage = object.optLong("totalMileage");
                totalPoint.totalAccelerationNum = object.optLong("totalAccelerationNum");
                totalPoint.totalBrakesNum = object.optLong("totalBrakesNum");
                totalPoint.totalTurnNum = object.optLong("totalTurnNum");
                totalPoint.driveScore = object.optInt("driveScore");
                totalPoint.driveComment = object.optString("driveComment");
            }else
                ServerUtils.handleErrRsp(rbody);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return totalPoint;
    }

    public TrackMonthInfo queryMonthDayScores() {
        String url = ServerApiV1.TRACK_DAY_SCORE;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        // TrackMonthInfo.bulid() supplies the start and end sent as the range, and the days list
        // that the entries are added to.
        TrackMonthInfo monthScore = TrackMonthInfo.bulid();
        try {
            JSONObject obj = new JSONObject();
            obj.put("startTime", monthScore.start);
            obj.put("endTime", monthScore.end);
            request.send(obj.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[start:" + monthScore.start + ", end:" + monthScore.end + "]", rsp, rbody));
            // An empty body counts as a failure even with HTTP 200, so it goes to handleErrRsp
            // instead of being parsed.
            if (rsp == HttpURLConnection.HTTP_OK && !StringUtils.isEmpty(rbody)) {
                TrackDayInfo dayScore;
                JSONObject userObj = new JSONObject(rbody);
                JSONArray dataObj = userObj.optJSONArray("data");
                // If the reply has no data array, days keeps whatever bulid() put in it. A null
                // item inside the array makes objItem.optLong throw, which is caught below, so
                // entries added before it are kept.
                if (null != dataObj) {
                    for (int i = 0; i < dataObj.length(); i++) {
                        JSONObject objItem = dataObj.optJSONObject(i);
                        dayScore = new TrackDayInfo();
                        dayScore.time = objItem.optLong("time");
                        dayScore.score = objItem.optInt("score");
                        monthScore.days.add(dayScore);
                    }
                }
            }else
                ServerUtils.handleErrRsp(rbody);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        // clearData runs on every path, after success, an error reply or a caught exception,
        // because it sits outside the try.
        monthScore.clearData();
        return monthScore;
    }

    /**
     * Returns null on any failure, so callers must check for it.
     */
    public TrackTotalInfo queryTotalInfo(long start, long end) {
        String url = ServerApiV1.TRACK_TOTAL;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject obj = new JSONObject();
            obj.put("language", LanguageMgr.getAppLanStr());
            obj.put("startTime", start);
            obj.put("endTime", end);
            request.send(obj.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[start:" + start + ", end:" + end + "]", rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                TrackTotalInfo totalPoint = new TrackTotalInfo();
                User user = AppLib.getInstance().userMgr.getUser();
                if (null != user) {
                    totalPoint.userId = user.serverUserId;
                }
                JSONObject object = new JSONObject(rbody);
                // Unlike queryHalfYearTotalInfo, the period comes from the reply. If startTime or
                // endTime is missing, the current time is used instead.
                totalPoint.strat = object.optLong("startTime", System.currentTimeMillis());
                totalPoint.end = object.optLong("endTime", System.currentTimeMillis());
                totalPoint.totalTime = object.optLong("totalTime") * 1000l;
                totalPoint.totalMileage = object.optLong("totalMileage");
                totalPoint.totalAccelerationNum = object.optLong("totalAccelerationNum");
                totalPoint.totalBrakesNum = object.optLong("totalBrakesNum");
                totalPoint.totalTurnNum = object.optLong("totalTurnNum");
                totalPoint.driveScore = object.optInt("driveScore");
                // A missing sensorStatus defaults to 1.
                totalPoint.sensorStatus = object.optInt("sensorStatus", 1);
                totalPoint.driveComment = object.optString("driveComment");
                // The result is saved through saveLastInfo before it is returned, so only
                // successful replies are stored.
                TrackTotalInfo.saveLastInfo(totalPoint);
                return totalPoint;
            }else
                ServerUtils.handleErrRsp(rbody);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Sends a GET whose JSON body asks for page 1 with num items, keyed by createTime. A non-200
     * code returns null after handleErrRsp. Any exception, including a parse failure or one thrown
     * by handleErrRsp, is logged and rethrown wrapped in CommNetworkException.
     */
    public List<MotionTrack> queryTracks(long createTime, int num) throws CommNetworkException {
        String url = ServerApiV1.TRACK_QUERY;
        HttpRequest request = HttpRequest.get(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject obj = new JSONObject();
            obj.put("pageNum", 1);
            obj.put("pageSize", num);
            obj.put("createTime", createTime);
            request.send(obj.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[time:" + createTime + ", size:" + num + "]", rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, MotionTrack.class);
            }else
                ServerUtils.handleErrRsp(rbody);
        } catch (Exception e) {
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
        return null;
    }

    public boolean updateTrack(MotionTrack track) {
        boolean result = false;
        String url = ServerApiV1.TRACK_UPDATE;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            // The track is cloned so that setting id to remoteSvrId, the id the server uses for
            // it, does not change the caller's object.
            MotionTrack upTrack = track.clone();
            upTrack.id = track.remoteSvrId;
            MotionTrackList tracks = new MotionTrackList();
            // The single track is sent inside a MotionTrackList wrapper, in its motionTrackList
            // field.
            tracks.motionTrackList = new ArrayList<>();
            tracks.motionTrackList.add(upTrack);
            String param = omapper.writeValueAsString(tracks);
            request.send(param);
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, rbody));
            // Only HTTP 200 gives true; other codes return false without calling handleErrRsp.
            if (rsp == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return result;
    }
}
