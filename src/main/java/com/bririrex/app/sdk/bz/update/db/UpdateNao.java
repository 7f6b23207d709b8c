/*
 * Posts a version check for a list of models and hands back the server's raw reply. Each
 * UpdateInfo's model and version become one entry in a JSON body shaped
 * {"data":[{"model":…,"version":…},…]}, sent as application/json. The reply body is returned with
 * faultNo 0 only on HTTP 200; any other status or any exception gives a null object with faultNo
 * -1.
 */
package com.bririrex.app.sdk.bz.update.db;

import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateNao {
    private static final String tag = "UpdateNao";

    /**
     * 检查设备/APP的版本更新
     */
    public synchronized SvrRstWrapper<String> udpateVersionCheck(List<UpdateInfo> ver) {
        HttpRequest hr = HttpRequest.post(ServerApiV1.update_version_check);
        hr.contentType("application/json");
        try {
            JSONObject jsBody = new JSONObject();
            JSONArray jsData = new JSONArray();
            // A null list throws inside the try and ends in the -1 result; an empty list still
            // sends "data":[].
            for (UpdateInfo ui:ver){
                JSONObject js = new JSONObject();
                js.put("model",ui.model);
                js.put("version",ui.version);
                jsData.put(js);
            }
            jsBody.put("data", jsData);

            hr.send(jsBody.toString());
            int code = hr.code();
            String bodyStr = hr.body();
            VLog.v(tag,String.format("url:%s|param:%s|rsp:%s", ServerApiV1.update_version_check, jsBody.toString(),bodyStr + code));

            if (code == HttpURLConnection.HTTP_OK) {
                return new SvrRstWrapper<>(bodyStr, 0);
            }

        } catch (Exception e) {
            VLog.e(tag, e.getMessage());
        }
        return new SvrRstWrapper<>(null, -1);
    }

}
