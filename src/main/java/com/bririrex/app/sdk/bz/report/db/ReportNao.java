/*
 * Fetches and updates traffic-event data on the report server over HTTP. Each method builds an
 * HttpRequest with a JSON content type and the session cookie from the base class, then reads the
 * status code and body and logs both. On HTTP 200 it parses the body with the inherited object
 * mapper or org.json. Failures become a -1 code, a default value or null, except in the
 * nearby-points query, which rethrows them as CommNetworkException.
 */
package com.bririrex.app.sdk.bz.report.db;

import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.report.model.TrafficRule;
import com.bririrex.app.sdk.bz.report.model.VTraEventLocation;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportNao extends AbsSrvDao {
    private static final String TAG = "ReportNao";

    /**
     * The infoId is formatted into the URL template. On HTTP 200 the wrapper carries the parsed
     * event and code 0. Any other status yields a null event with the code that
     * ServerUtils.handleErrRsp derives from the error body. Any exception yields a null event with
     * -1.
     */
    public SvrRstWrapper<TrafficEvent> querryTrafficEventDetail(Long infoId){
        HttpRequest httpRequest = HttpRequest.get(String.format(ServerApiV1.STO_QUERRY_TRAFFIC_EVENT_DETAIL, infoId));
        httpRequest.contentType("application/json");
        httpRequest.header("Cookie", this.getCookie());
        try {
            int retCode = httpRequest.code();
            String rbody = httpRequest.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.STO_QUERRY_TRAFFIC_EVENT_DETAIL, retCode, rbody));
            if (retCode == HttpURLConnection.HTTP_OK) {
                TrafficEvent trafficEvent = omapper.readValue(rbody, TrafficEvent.class);
                return new SvrRstWrapper<>(trafficEvent,0);
            } else {
                ServerUtils.handleErrRsp(rbody);
                return new SvrRstWrapper<>(null, ServerUtils.handleErrRsp(rbody));
            }
        } catch (Exception e) {
            VLog.e(TAG,e);
            return new SvrRstWrapper<>(null, -1);
        }
    }

    /**
     * The JSON body carries the device id under "uuid" and the flag under "isopen". The method
     * returns 0 only on HTTP 200, and -1 for every other status or exception, so callers cannot
     * tell a server rejection from a network failure.
     */
    public int updateDevAutoReportStatus(String imei, int isOpen){
        HttpRequest httpRequest = HttpRequest.get(ServerApiV1.UPDATE_DEV_AUTO_REPORT_STATUS);
        httpRequest.contentType("application/json");
        httpRequest.header("Cookie", this.getCookie());
        try {
            JSONObject content = new JSONObject();
            content.put("uuid", imei);
            content.put("isopen", isOpen);

            httpRequest.send(content.toString());
            int retCode = httpRequest.code();
            String rbody = httpRequest.body();

            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.UPDATE_DEV_AUTO_REPORT_STATUS, retCode, rbody));
            if (retCode == HttpURLConnection.HTTP_OK) {

                return 0;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
        }

    /**
     * On failure the wrapper holds 0 with code -1, and 0 is also a possible real status. Callers
     * must check the code, not the value, to know whether the query succeeded.
     */
    public SvrRstWrapper<Integer> queryDevAutoReportStatus(String imei){
        HttpRequest httpRequest = HttpRequest.get(String.format(ServerApiV1.QUERRY_DEV_AUTO_REPORT_STATUS, imei));
        httpRequest.contentType("application/json");
        httpRequest.header("Cookie", this.getCookie());
        try {
            int retCode = httpRequest.code();
            String rbody = httpRequest.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.QUERRY_DEV_AUTO_REPORT_STATUS, retCode, rbody));
            if (retCode == HttpURLConnection.HTTP_OK) {
                JSONObject rbdoc = new JSONObject(rbody);

                // optInt falls back to 0 when "isopen" is missing or not convertible, so a
                // successful reply without the field reads as status 0 with code 0.
                int isOpen = rbdoc.optInt("isopen", 0);
                return new SvrRstWrapper<>(isOpen, 0);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return new SvrRstWrapper<>(0, -1);
    }

    /**
     * A non-200 reply returns null, while any exception, including a JSON parse failure, is logged
     * and rethrown as CommNetworkException. Callers must therefore handle both a null result and
     * the checked exception.
     */
    public List<VTraEventLocation> queryNearTraEventPointbyLocs(double lon_start, double lat_start, double lon_end, double lat_end,int num) throws CommNetworkException {
        HttpRequest httpRequest = HttpRequest.post(ServerApiV1.STO_NEARBY_TRAFFICEVENT_POINT_LOC);
        httpRequest.contentType("application/json");
        httpRequest.header("Cookie", this.getCookie());
        try {
            JSONObject content = new JSONObject();
            content.put("latitude_start", lon_start);
            content.put("longitude_start", lat_start);
            content.put("latitude_end", lon_end);
            content.put("longitude_end", lat_end);
            content.put("num", num);
            httpRequest.send(content.toString());

            int retCode = httpRequest.code();
            String rbody = httpRequest.body();
            // The log line also includes the request body, so the coordinates that were sent
            // appear next to the server's reply.
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.STO_NEARBY_TRAFFICEVENT_POINT_LOC, content.toString(), retCode, rbody));
            if (retCode == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, VTraEventLocation.class);
            }
        } catch (Exception e) {
            VLog.e(TAG ,e);
            throw new CommNetworkException(e);
        }
        return null;
    }

    /**
     * The alarm type is formatted into the URL. A null result means a non-200 reply or an
     * exception. A successful reply with no rules parses to an empty list, so the two cases can be
     * told apart.
     */
    public List<TrafficRule> queryTraEventRules(int alarmtype) {
        HttpRequest httpRequest = HttpRequest.get(String.format(ServerApiV1.STO_TRAFFICEVENT_RULE, alarmtype));
        httpRequest.contentType("application/json");
        httpRequest.header("Cookie", this.getCookie());
        try {
            int retCode = httpRequest.code();
            String rbody = httpRequest.body();
            VLog.v(TAG, String.format("url:%s|%s|rsp:%s|rbody:%s", ServerApiV1.STO_TRAFFICEVENT_RULE,alarmtype, retCode, rbody));
            if (retCode == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, TrafficRule.class);
            }
        } catch (Exception e) {
            VLog.e(TAG,e);
        }
        return null;
    }
}
