/*
 * Counts, clears and pages through the current user's comment and like notification messages, and
 * every request carries the session cookie. The count and delete-all calls are GETs that read only
 * the status code and, for count, a JSON field. Both swallow exceptions and return 0 or FALSE.
 * queryFragMsg posts paging fields, the user id and an optional start id. It returns the parsed
 * ResfragMsg list on 200 and null after handleErrRsp on other codes. Unlike the other two methods,
 * it rethrows any exception as CommNetworkException.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.bz.paiyouq.model.ResfragMsg;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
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

/**
 * Description:评论点赞消息服务类.
 * 
 */
public class ResFragMsgDao extends AbsSrvDao {
    private static final String TAG     = "ResFragMsgDao";

    public long countAllCurUserFragMsg() {
        String api = ServerApiV1.STO_RESFRAG_MSG_COUNT;
        HttpRequest req = HttpRequest.get(api);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", api, "", code, rbody));
            if (code == HttpURLConnection.HTTP_OK) {
                JSONObject jo = new JSONObject(rbody);
                // optLong falls back to 0 when the key is missing or not numeric, so {"count":5}
                // gives 5 and {} gives 0. Because failures also return 0, a zero result does not
                // prove there are no messages.
                return jo.optLong("count", 0L);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return 0;
    }
    
    /**
     * The boxed result is only ever TRUE or FALSE, never null; TRUE depends on a 200 status alone,
     * whatever the body holds.
     */
    public Boolean deleteAllCurUserFragMsg() {
        String api = ServerApiV1.STO_RESFRAG_MSG_DEL_ALL;
        HttpRequest req = HttpRequest.get(api);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", api, "", code, rbody));
            if (code == HttpURLConnection.HTTP_OK) {
                return Boolean.TRUE;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return Boolean.FALSE;
    }

    public List<ResfragMsg> queryFragMsg(long id, int pageNum, int pageSize, long userId) throws CommNetworkException {
        String apiUrl = ServerApiV1.STO_RESFRAG_MSG_QUERY;
        HttpRequest req = HttpRequest.post(apiUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            JSONObject jo = new JSONObject();
            jo.put("page_num", pageNum);
            jo.put("page_size", pageSize);
            jo.put("user_id", userId);
            // As in the comment query, 0 is a valid anchor, while a negative id leaves start_id
            // out of the body.
            if (id >= 0) {
                jo.put("start_id", id);
            }
            req.send(jo.toString());
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", apiUrl, jo.toString(), code, rbody));
            if (code == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, ResfragMsg.class);
            } else 
            {
                //错误处理
                ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            // Wrapping here means a malformed body or a network error reaches the caller as
            // CommNetworkException instead of a null list.
            throw new CommNetworkException(e);
        }
        return null;
    }
}
