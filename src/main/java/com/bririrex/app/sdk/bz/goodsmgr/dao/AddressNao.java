/*
 * Calls the receiver-address endpoints over HTTP. Each method builds a request with a JSON content
 * type and the session cookie from getCookie(), reads the status and body, logs both, and wraps
 * the outcome in a SvrRstWrapper. A status other than 200 gives code -3; any exception, including
 * a failed JSON parse of a 200 body, is logged and gives -1; success gives 0 with the parsed
 * value.
 */
package com.bririrex.app.sdk.bz.goodsmgr.dao;

import com.bririrex.app.sdk.bz.goodsmgr.model.ReceiverAddr;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 收货地址数据访问接口
 *
 */
public class AddressNao extends AbsSrvDao{
    private static final String TAG = "AddressNao";

    public SvrRstWrapper<ReceiverAddr> addOrupdateAddrs(ReceiverAddr receiverAddr) {
        String url = ServerApiV1.ADD_UPDATE_ADDRESS;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());

        int code;
        String body;
        try {
            // The whole address object is serialized with the shared mapper and sent as the POST
            // body.
            request.send(omapper.writeValueAsString(receiverAddr));
            code = request.code();
            body = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
            if(code != HttpURLConnection.HTTP_OK){
                return new SvrRstWrapper<>(null,-3);
            }

            // The server's reply is parsed as an address, so the returned object reflects what the
            // server stored rather than the argument.
            ReceiverAddr backAddr = JsonUtils.toObject(ReceiverAddr.class, body);
            return new SvrRstWrapper<>(backAddr,0);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return new SvrRstWrapper<>(null,-1);
    }

    public int deleteReceiverAddrs(long id){
        String url = ServerApiV1.DELETE_ADDRESS;
        // The id is formatted into the URL template; no body is sent.
        HttpRequest request = HttpRequest.get(String.format(url, id+""));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        int code;
        String body;
        try {
            code = request.code();
            body = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
        // Unlike the other methods, deletion returns a bare int and reports a non-200 status as
        // -1, the same code as an exception.
        if(code != HttpURLConnection.HTTP_OK){
            return -1;
        }
        return 0;
    }

    public SvrRstWrapper<List<ReceiverAddr>> queryReceiverAddrs(int pageNum,int pageSize) {
        String url = ServerApiV1.QUERY_RECEIVER_ADDRESS;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());

        int code;
        String body;
        try {
            // Paging goes in the POST body as {"pageNum":..,"pageSize":..}; a JSONException from
            // put is caught below and yields -1.
            JSONObject json = new JSONObject();
            json.put("pageNum",pageNum);
            json.put("pageSize",pageSize);
            request.send(json.toString());
            code = request.code();
            body = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
            if(code != HttpURLConnection.HTTP_OK){
                return new SvrRstWrapper<>(null,-3);
            }
            // The body is parsed as a JSON array into an ArrayList of ReceiverAddr.
            return new SvrRstWrapper<>(JsonUtils.toObjectList(omapper, body, ArrayList.class, ReceiverAddr.class),0);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return new SvrRstWrapper<>(null,-1);
    }
}
