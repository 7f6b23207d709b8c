/*
 * Queries the server for a resource descriptor by posting a JSON body with the device IMEI, then
 * unpacks the response into a ResourceModel wrapped in an SvrRstWrapper. The wrapper's second
 * value is a status: 0 once an HTTP 200 body was parsed, -3 for any other HTTP code, and -1 when
 * sending or parsing throws.
 */
package com.bririrex.app.sdk.bz.resmgr.db;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.resmgr.model.ResourceModel;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ResourceNao extends AbsSrvDao {
    private static final String TAG = "ResourceNao";
    /**
     * 查询资源
     */
    public SvrRstWrapper<ResourceModel> queryResource() {
        String apiUrl = ServerApiV1.QUERY_RESOURCE;
        HttpRequest req = HttpRequest.post(apiUrl);
        req.contentType("application/json");
        try {
            JSONObject json = new JSONObject();
            json.put("imei", AppLib.getInstance().phoneMgr.getImei());
            // clientType is sent as the string "1" while resourceType below is the number 1, so
            // they serialize differently in the JSON body.
            json.put("clientType", "1");
            json.put("resourceType", 1);

            req.send(json.toString());
            int code = req.code();
            String body = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s", apiUrl, " rbody:" + body + " rcode:" + code));
            if (code == HttpURLConnection.HTTP_OK) {
                json = new JSONObject(body);
                ResourceModel resourceModel = new ResourceModel();
                resourceModel.errorCode = json.optInt("error_code");
                // A nonzero error_code still gives status 0 from this method, so callers must
                // check resourceModel.errorCode; every other field then stays at its default.
                if (resourceModel.errorCode == 0) {
                    // error_info carries JSON as a string, so it is parsed a second time; if it is
                    // absent, optString gives an empty string, the JSONObject constructor throws,
                    // and the method returns -1.
                    json = new JSONObject(json.optString("error_info"));
                    resourceModel.resourceStatus = json.optInt("resourceStatus");
                    resourceModel.resourceType = json.optInt("resourceType");
                    resourceModel.clientType = json.optInt("clientType");
                    resourceModel.md5 = json.optString("md5");
                    resourceModel.url = json.optString("url");
                    resourceModel.uploadTime = json.optLong("uploadTime");
                    resourceModel.startTime = json.optLong("startTime");
                    resourceModel.endTime = json.optLong("endTime");
                    String remark = json.optString("remark");
                    // remark is also nested JSON text and optional; the version and color fields
                    // are filled only when it is present.
                    if (!StringUtils.isEmpty(remark)) {
                        json = new JSONObject(remark);
                        resourceModel.androidMinVersion = json.optString("androidMinVersion");
                        resourceModel.iosMinVersion = json.optString("iosMinVersion");
                        resourceModel.color = json.optString("color");
                    }
                }
                VLog.v(TAG, "queryResource resourceModel = " + resourceModel);
                return new SvrRstWrapper<>(resourceModel, 0);
            }
            else {
                return new SvrRstWrapper<>(null, -3);
            }
        }
        catch (Exception e) {
            // Network failures and malformed JSON both end up here.
            VLog.e(TAG, e.toString());
            return new SvrRstWrapper<>(null, -1);
        }
    }
}
