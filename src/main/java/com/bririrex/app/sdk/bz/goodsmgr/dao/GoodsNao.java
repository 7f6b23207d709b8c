/*
 * Calls the goods, prize and order endpoints over HTTP, following one pattern: build a request
 * with a JSON content type and the session cookie from getCookie(), optionally send a JSON body,
 * read status and body, log them, and wrap the result in a SvrRstWrapper. Code 0 carries the
 * parsed value, -3 marks a status other than 200, and -1 marks any exception, including a JSON
 * parse failure on a 200 body. Exceptions are logged only as their string form. updateOrder is the
 * one method that can return null instead of a wrapper.
 */
package com.bririrex.app.sdk.bz.goodsmgr.dao;

import android.annotation.TargetApi;
import android.os.Build;

import com.bririrex.app.sdk.bz.goodsmgr.model.GoodsInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.OrderInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品数据访问接口
 *
 */
public class GoodsNao extends AbsSrvDao {
    public static final String TAG = "GoodsNao";
    
    public SvrRstWrapper<GoodsInfo> queryGoodsById(long id){
        String url = ServerApiV1.QUERY_GOODINFO;
        // The goods id is formatted into the URL template, and the request goes out with no body.
        HttpRequest request = HttpRequest.get(String.format(url, id+""));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String body = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
            if(code != HttpURLConnection.HTTP_OK){
                return new SvrRstWrapper<>(null,-3);
            }
            // A 200 body that does not map to GoodsInfo throws, so it lands in the catch and
            // returns -1.
            return new SvrRstWrapper<>(JsonUtils.toObject(GoodsInfo.class, body),0);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
        return new SvrRstWrapper<>(null,-1);
    }

    /**
     * Paging and the type filter go in the POST body; the reply is parsed as a list of OrderInfo,
     * not GoodsInfo.
     */
    public SvrRstWrapper<List<OrderInfo>> queryOrderList(int pageNum, int pageSize, int goodType){
        String url = ServerApiV1.QUERY_GOODS_LIST;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject json = new JSONObject();
            json.put("pageNum",pageNum);
            json.put("pageSize",pageSize);
            json.put("type", goodType);
            request.send(json.toString());
            int code = request.code();
            String body = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
            if(code != HttpURLConnection.HTTP_OK){
                return new SvrRstWrapper<>(null,-3);
            }
            // The body is expected to be a JSON array; it is deserialized into an ArrayList of
            // OrderInfo through the shared mapper.
            return new SvrRstWrapper<>(JsonUtils.toObjectList(omapper, body, ArrayList.class, OrderInfo.class),0);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
        return new SvrRstWrapper<>(null,-1);
    }

    /**
     * Reads the same endpoint as queryPrizesJson but deserializes the array into GoodsInfo
     * objects.
     */
    public SvrRstWrapper<List<GoodsInfo>> queryPrizes() {
        String url = ServerApiV1.QUERY_PRIZES;
        HttpRequest request = HttpRequest.get(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String body = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
            if(code != HttpURLConnection.HTTP_OK){
                return new SvrRstWrapper<>(null,-3);
            }
            return new SvrRstWrapper<>(JsonUtils.toObjectList(omapper, body, ArrayList.class, GoodsInfo.class),0);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
        return new SvrRstWrapper<>(null,-1);
    }

    /**
     * Returns the raw body string without parsing, so a malformed JSON reply still gives code 0.
     */
    public SvrRstWrapper<String> queryPrizesJson(){
        String url = ServerApiV1.QUERY_PRIZES;
        HttpRequest request = HttpRequest.get(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String body = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
            if(code != HttpURLConnection.HTTP_OK){
                return new SvrRstWrapper<>(null,-3);
            }
            return new SvrRstWrapper<>(body,0);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
        return new SvrRstWrapper<>(null,-1);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public SvrRstWrapper<OrderInfo> saveOrder(long receiverAddrId, int goodType) {
        String url = ServerApiV1.SAVE_UPDATE_ORDER;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            // Builds {"type":goodType,"status":2,"goldItem":[{"id":receiverAddrId}]}, with the
            // address id as the one entry of the item array.
            JSONObject json = new JSONObject();
            json.put("type",goodType);
            json.put("status", 2);
            JSONArray arrs = new JSONArray();
            JSONObject good = new JSONObject();
            good.put("id",receiverAddrId);
            arrs.put(good);
            json.put("goldItem",arrs);
            request.send(json.toString());

            int code = request.code();
            String body = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
            if(code != HttpURLConnection.HTTP_OK){
                return new SvrRstWrapper<>(null,-3);
            }
            // The reply is read straight into an OrderInfo with the shared mapper; a mapping
            // failure is caught and gives -1.
            return new SvrRstWrapper<>(omapper.readValue(body, OrderInfo.class),0);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
        return new SvrRstWrapper<>(null,-1);
    }

    public  SvrRstWrapper<OrderInfo> updateOrder(OrderInfo order){
        // A null order returns null rather than a wrapper, so callers must check for null before
        // reading a code.
        if(order == null)
            return null;
        String url = ServerApiV1.SAVE_UPDATE_ORDER;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            // Posts the whole serialized order to the same endpoint saveOrder uses, so the server
            // sees every field the mapper writes.
            request.send(omapper.writeValueAsString(order));
            int code = request.code();
            String body = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
            if(code != HttpURLConnection.HTTP_OK){
                return new SvrRstWrapper<>(null,-3);
            }
            // On success the caller gets the server's version of the order, parsed from the reply
            // rather than the argument echoed back.
            return new SvrRstWrapper<>(omapper.readValue(body, OrderInfo.class),0);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
        return new SvrRstWrapper<>(null,-1);
    }
}
