/*
 * Sends event requests to the server. Each method builds a POST with a JSON body and the session
 * cookie, reads the status and the body, logs both, then maps the outcome. The int-returning calls
 * give 0 on HTTP 200 and -1 when an exception is caught; what a non-200 status yields differs by
 * method (-1, -3, or the value from ServerUtils.handleErrRsp). The list queries parse a 200 body
 * as a JSON array and otherwise return null, while queryEvent returns its event together with a
 * code in an SvrRstWrapper.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventNao extends AbsSrvDao {
    private static final String TAG = "EventNao";

    /**
     * Any non-200 status maps to -1, the same value an exception gives, so a caller cannot tell a
     * server refusal from a network failure. The error body is logged only and is not passed to
     * handleErrRsp.
     */
    public int applyEvent(long userId,long activeId,String applyMsg){
        int result = -1;
        String reqUrl = ServerApiV1.EVENT_APPLY;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code = 0;
        try {
            JSONObject param = new JSONObject();
            param.put("userId",userId);
            param.put("activeId",activeId);
            // The applyMsg argument goes out under the key "phoneNo".
            param.put("phoneNo",applyMsg);
            req.send(param.toString());
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param.toString(), code, rsp));
            switch (code){
                case HttpURLConnection.HTTP_OK:
                    result = 0;
                    break;
                default:
                    result = -1;
                    break;
            }

        } catch (Exception e) {
            VLog.e(TAG, e);
            result = -1;
        }
        return result;
    }
    /**
     * The full EventInfo is serialized with omapper as the body. The result is 0 on 200, otherwise
     * whatever handleErrRsp returns for the body. It is -1 if serialization, the request or the
     * handler throws.
     */
    public int createEvent(EventInfo eventInfo){
        int result = -1;
        String reqUrl = ServerApiV1.EVENT_CREATE;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code;
        try {
            String param = omapper.writeValueAsString(eventInfo);
            req.send(param);
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param, code, rsp));
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    result = 0;
                    break;
                default:
                    result = ServerUtils.handleErrRsp(rsp);
                    break;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            result = -1;
        }
        return result;
    }

    /**
     * The id argument is sent as "userId" and des as "reason". A non-200 status gives -3 while an
     * exception gives -1, so a caller can separate a server refusal from a transport failure.
     */
    public int delEvent(long id,long activeId,String des){
        int result = -1;
        String reqUrl = ServerApiV1.EVENT_DEL;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code = 0;
        try {
            JSONObject param = new JSONObject();
            param.put("userId",id);
            param.put("activeId",activeId);
            param.put("reason",des);
            req.send(param.toString());
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param.toString(), code, rsp));
            switch (code){
                case HttpURLConnection.HTTP_OK:
                    result = 0;
                    break;
                default:
                    result = -3;
                    break;
            }

        } catch (Exception e) {
            VLog.e(TAG, e);
            result = -1;
        }
        return result;
    }


    /**
     * Uses the same payload keys and return codes as delEvent, sent to the endpoint for removing
     * an applicant.
     */
    public int delEventApplyer(long id,long activeId,String des){
        int result = -1;
        String reqUrl = ServerApiV1.EVENT_DEL_APPLYER;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code = 0;
        try {
            JSONObject param = new JSONObject();
            param.put("userId",id);
            param.put("activeId",activeId);
            param.put("reason",des);
            req.send(param.toString());
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param.toString(), code, rsp));
            switch (code){
                case HttpURLConnection.HTTP_OK:
                    result = 0;
                    break;
                default:
                    result = -3;
                    break;
            }

        } catch (Exception e) {
            VLog.e(TAG, e);
            result = -1;
        }

        return result;
    }

    /**
     * Paging goes out as page_num and page_size exactly as given. A 200 body is parsed as a list
     * of User; any other status or any exception yields null.
     */
    public List<User> queryApplyList(long activeId,int page,int pageSize){
        List<User> eventInfos = null;
        String reqUrl = ServerApiV1.EVENT_QURRY_APPLY_LIST;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code = 0;
        try {
            JSONObject param = new JSONObject();
            param.put("activeId",activeId);
            param.put("page_num",page);
            param.put("page_size",pageSize);
            req.send(param.toString());
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param.toString(), code, rsp));
            switch (code){
                case HttpURLConnection.HTTP_OK:
                    eventInfos = JsonUtils.toObjectList(omapper, rsp,ArrayList.class,User.class);
                    return eventInfos;
            }

        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Same paging keys as queryApplyList, keyed by userId. A 200 body is parsed into EventInfo
     * items, otherwise null.
     */
    public List<EventInfo> queryCollectList(long id,int page,int pageSize){
        List<EventInfo> eventInfos = null;
        String reqUrl = ServerApiV1.EVENT_QURRY_COLLECT;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code = 0;
        try {
            JSONObject param = new JSONObject();
            param.put("userId",id);
            param.put("page_num",page);
            param.put("page_size",pageSize);
            req.send(param.toString());
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param.toString(), code, rsp));
            switch (code){
                case HttpURLConnection.HTTP_OK:
                    eventInfos = JsonUtils.toObjectList(omapper, rsp,ArrayList.class,EventInfo.class);
                    return eventInfos;
            }

        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Trace of the outcomes: 200 becomes (event, 0). A non-200 status with an empty body becomes
     * (null, -3). A non-200 JSON body is reduced to its error_code; for example, status 400 with
     * {"error_code":-40} gives (null, -40). A body that is not JSON or lacks error_code gives
     * (null, -3). Failures reaching the outer catch give (null, -1).
     */
    public SvrRstWrapper<EventInfo> queryEvent(long id){
        String reqUrl = ServerApiV1.EVENT_QURRY_DETAIL;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code = 0;
        try {
            JSONObject param = new JSONObject();
            param.put("activeId",id);
            req.send(param.toString());
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param.toString(), code, rsp));
            switch (code){
                case HttpURLConnection.HTTP_OK:
                    // If a 200 body fails to map to EventInfo, the exception reaches the outer
                    // catch, so the result is -1 rather than -3.
                    EventInfo eventInfo = omapper.readValue(rsp,EventInfo.class);
                    return new SvrRstWrapper<EventInfo>(eventInfo,0);
            }

            if (StringUtils.isEmpty(rsp)) {
                return new SvrRstWrapper<EventInfo>(null,-3);
            }else {
                // This inner try keeps an unreadable error body at -3, so it is not reported as
                // the outer -1 failure.
                try {
                    JSONObject jrst = new JSONObject(rsp);
                    code = jrst.getInt("error_code");
                    VLog.v(TAG, "[ERR]" + jrst.toString());
                    return new SvrRstWrapper<EventInfo>(null,code);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    return new SvrRstWrapper<EventInfo>(null,-3);
                }
            }
        } catch (Exception e) {
            //若是没网络，或者服务器没有数据返回，导致错误的，在此捕获处理
            VLog.e(TAG, e);
            return new SvrRstWrapper<EventInfo>(null,-1);
        }
    }

    /**
     * Same request shape and return rules as queryCollectList, sent to the recommendation
     * endpoint.
     */
    public List<EventInfo> queryRecommendList(long id,int page,int pageSize){
        List<EventInfo> eventInfos = null;
        String reqUrl = ServerApiV1.EVENT_QURRY_RECOMEND;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code = 0;
        try {
            JSONObject param = new JSONObject();
            param.put("userId",id);
            param.put("page_num",page);
            param.put("page_size",pageSize);
            req.send(param.toString());
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param.toString(), code, rsp));
            switch (code){
                case HttpURLConnection.HTTP_OK:
                    eventInfos = JsonUtils.toObjectList(omapper, rsp,ArrayList.class,EventInfo.class);
                    return eventInfos;
            }

        } catch (Exception e) {
            VLog.e(TAG, e);
        }
       return null;
    }

    /**
     * The eventId argument is sent as "activeId". Return codes follow createEvent: 0, then the
     * value from handleErrRsp, then -1 on an exception.
     */
    public int stopApplyEvent(long userId,long eventId){
        int result = -1;
        String reqUrl = ServerApiV1.EVENT_STOP_APPLY;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code = 0;
        try {
            JSONObject param = new JSONObject();
            param.put("userId",userId);
            param.put("activeId",eventId);
            req.send(param.toString());
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param.toString(), code, rsp));
            switch (code){
                case HttpURLConnection.HTTP_OK:
                    result = 0;
                    break;
                default:
                    result = ServerUtils.handleErrRsp(rsp);
                    break;
            }

        } catch (Exception e) {
            VLog.e(TAG, e);
            result = -1;
        }
        return result;
    }
    /**
     * Same flow and return codes as createEvent, posted to the update endpoint with the serialized
     * EventInfo.
     */
    public int updateEvent(EventInfo eventInfo){
        int result = -1;
        String reqUrl = ServerApiV1.EVENT_UPDATE;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            String param = omapper.writeValueAsString(eventInfo);
            req.send(param);
            int code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param, code, rsp));
            switch (code){
                case HttpURLConnection.HTTP_OK:
                    result = 0;
                    break;
                default:
                    result = ServerUtils.handleErrRsp(rsp);
                    break;
            }
        } catch (Exception e){
            VLog.e(TAG, e);
            result = -1;
        }
        return result;
    }
}
