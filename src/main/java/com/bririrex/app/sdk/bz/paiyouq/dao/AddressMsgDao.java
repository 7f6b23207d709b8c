/*
 * Asks the server for address strings near a location: a POST with a JSON body and the session
 * cookie goes to the nearby-address endpoint, and a 200 response body is parsed as a JSON array of
 * strings.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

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

public class AddressMsgDao extends AbsSrvDao {
    private static final String TAG = "AddressMsgDao";


    /**
     * Returns the parsed list on HTTP 200. On any other status the body goes to
     * ServerUtils.handleErrRsp and null is returned. Network, JSON or parse failures are logged
     * and rethrown as CommNetworkException, and so is anything the handler throws.
     */
    public List<String> queryAddrMsg(String location,int radius) throws CommNetworkException{
        List<String> msg = null;
        String reqUrl = ServerApiV1.TRAFFIC_ADDR_NEARBY_QUERY;
        HttpRequest req = HttpRequest.post(reqUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        int code = 0;
        try {
            JSONObject param = new JSONObject();
            param.put("addr",location);
            // The radius argument is sent under the key "cityCode".
            param.put("cityCode",radius);
            req.send(param.toString());
            code = req.code();
            String rsp = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", reqUrl, param.toString(), code, rsp));
           switch (code){
               case HttpURLConnection.HTTP_OK:
                   msg = JsonUtils.toObjectList(omapper, rsp,ArrayList.class,String.class);
                   return msg;
           }
            ServerUtils.handleErrRsp(rsp);
            return null;

        } catch (Exception e) {
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
    }
}
