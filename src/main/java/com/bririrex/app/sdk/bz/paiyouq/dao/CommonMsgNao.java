/*
 * Fetches and updates server-side messages using the session cookie. queryNewMsgs sends a GET and
 * parses a 200 body into CommonMsg objects. setMsgStatu serializes one CommonMsg with omapper and
 * sends it as a PUT body. Neither method throws: failures become null or -1 after logging.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.bz.paiyouq.model.CommonMsg;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CommonMsgNao extends AbsSrvDao {
    private static final String TAG = "CommonMsgNao";


    /**
     * Returns the parsed list only on HTTP 200. Any other status, and any exception from the
     * network or from parsing, yields null. Unlike setMsgStatu, this method does not pass error
     * bodies to ServerUtils.handleErrRsp.
     */
    public List<CommonMsg> queryNewMsgs(){
        List<CommonMsg> msg = null;
        String reqUrl = ServerApiV1.STO_QUERRY_NEW_MSG;
        HttpRequest req = HttpRequest.get(String.format(reqUrl));
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code = 0;
        try {
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", reqUrl, code, rsp));
            switch (code){
               case HttpURLConnection.HTTP_OK:
                   msg = JsonUtils.toObjectList(omapper, rsp,ArrayList.class,CommonMsg.class);
               return msg;
           }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns 0 on HTTP 200 and -1 in every other case. A non-200 body is passed to
     * ServerUtils.handleErrRsp, but that call's return value is discarded.
     */
    public int setMsgStatu(CommonMsg commonMsg){
        int result = -1;
        String reqUrl = ServerApiV1.STO_SET_MSG_STATUS;
        HttpRequest req = HttpRequest.put(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code;
        try {
            // The whole CommonMsg becomes the request body. A serialization failure is caught
            // below and also gives -1.
            String param = omapper.writeValueAsString(commonMsg);
            req.send(param);
            code = req.code();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", reqUrl, param, code));
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    result = 0;
                    break;
                default:
                    ServerUtils.handleErrRsp(req.body());
                    result = -1;
                    break;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            result = -1;
        }
        return result;
    }
}
