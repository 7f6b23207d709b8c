/*
 * Posts a bounding box of start and end latitude/longitude plus a result count to the
 * nearby-server-point endpoint, and turns the reply into VShopLocation objects. The request
 * carries the session cookie from AbsSrvDao and a JSON body, and a 200 body is parsed with the
 * inherited object mapper. A non-200 reply is passed to ServerUtils.handleErrRsp, and null is
 * returned once that call returns. Any exception is logged and rethrown as CommNetworkException,
 * so callers must handle it.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.bz.paiyouq.model.VShopLocation;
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

public class OTONao extends AbsSrvDao {
    private static final String TAG = "OTONao";

    /**
     * All four coordinates and num go into the body unchanged under snake_case keys, with no range
     * or ordering check here, so a box whose start lies past its end is sent as given.
     */
    public List<VShopLocation> queryNearServerPointbyLocs(double latitude_start, double longitudeStart, double latitude_end, double longitude_end, int num) throws CommNetworkException {
        String apiUrl = ServerApiV1.STO_OTO_NEARBY_SERVER_POINT_LOC;
        HttpRequest request = HttpRequest.post(apiUrl);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("latitude_start", latitude_start);
            jobject.put("longitude_start", longitudeStart);
            jobject.put("latitude_end", latitude_end);
            jobject.put("longitude_end", longitude_end);
            jobject.put("num", num);
            request.send(jobject.toString());
            int code = request.code();
            String rbody = request.body();
            // The log line records the request body, the status code and the full response body
            // together for each call.
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", apiUrl, jobject.toString(), code, rbody));
            if (code == HttpURLConnection.HTTP_OK) {
                // ArrayList.class names the collection type and VShopLocation.class the element
                // type, so the result is an ArrayList of VShopLocation.
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, VShopLocation.class);
            } else {
                ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
        return null;
    }
}
