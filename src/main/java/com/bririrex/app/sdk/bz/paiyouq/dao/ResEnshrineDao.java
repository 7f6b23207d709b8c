/*
 * Adds, removes and checks the current user's bookmark (enshrine) on a resource fragment, and
 * every request carries the session cookie. The add method posts the serialised ResEnshrine. The
 * delete method sends an HTTP DELETE to a URL built from the fragment id with no body. The query
 * method does a GET and maps the body to a ResEnshrine. The int results use 0 for success and -1
 * for failure, except that a non-200 add returns the value of ServerUtils.handleErrRsp.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.bz.paiyouq.model.ResEnshrine;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;

/**
 * Description:车友圈资源收藏服务类.
 * 
 */
public class ResEnshrineDao extends AbsSrvDao {
    private static final String TAG     = "ResEnshrineDao";

    public int addResEnshrine(ResEnshrine enshrine) {
        String apiUrl = ServerApiV1.STO_ENSHRINE_OPT_ADD;
        HttpRequest req = HttpRequest.post(apiUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            String jstr = omapper.writeValueAsString(enshrine);
            req.send(jstr);
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", apiUrl, jstr, code, rbody));
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 reply with an empty body still counts as a failure and returns -1, so
                // success needs both the status and some content.
                return StringUtils.isEmpty(rbody) ? -1 : 0;
            } else {
                //错误处理
                return ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }
    
    public int deleteResEnshrine(long fragId) {
        String apiUrl = ServerApiV1.STO_ENSHRINE_OPT_DEL;
        HttpRequest req = HttpRequest.delete(String.format(apiUrl, fragId));
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            // No body is sent, so the status code alone decides; any non-200 code gives -1 without
            // going through handleErrRsp.
            int code = req.code();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", apiUrl, "fragid:"+fragId, code));
            if (code == HttpURLConnection.HTTP_OK) {
                return 0;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }
    /**
     * Null covers a non-200 reply and any caught exception alike, so the return value cannot tell
     * them apart.
     */
    public ResEnshrine queryWithFragmentId(long fragId) {
        String api = ServerApiV1.STO_IS_ENSHRINE;
        HttpRequest req = HttpRequest.get(String.format(api, fragId));
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", api, "fragId:"+fragId, code, rbody));
            if (code == HttpURLConnection.HTTP_OK) {
                return omapper.readValue(rbody, ResEnshrine.class);
            } else {
                // 错误处理
                ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
}
