/*
 * Turns a VY device's HTTP response into a JsonRspMsg whose jsonRstData is never null and whose
 * raw body stays in dataStr.
 */
package com.bririrex.app.sdk.transport.phraser;

import android.text.TextUtils;
import android.util.Log;

import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * VY设备的json响应：http 200 时响应体就是结果数据；其它响应码时响应体带 error_code。
 */
public class VYRawRspHandler implements IRawRspPhraser {
    private static final String TAG = "VYRawRspHandler";

    @Override
    public RspMsg phrase(String content, int httpCode) {
        JsonRspMsg msg = new JsonRspMsg();
        msg.dataStr = content;
        try {
            // A null or empty body counts as an empty object, so a 200 with no body still
            // succeeds.
            msg.jsonRstData = TextUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content);
        } catch (Exception e) {
            Log.e(TAG, "phrase failed", e);
            msg.jsonRstData = new JSONObject();
            // For an unparseable body, a 200 reports a JSON parse error, while any other status
            // reports the HTTP error instead.
            msg.faultNo = (httpCode == HttpURLConnection.HTTP_OK) ? ErrCode.COMN_PHRASE_JSON_ERR : ErrCode.HTTP_RSP_ERR;
            return msg;
        }
        if (httpCode != HttpURLConnection.HTTP_OK) {
            // For example, a 500 with {"error_code":12} gives faultNo 12, and a 404 with {} gives
            // HTTP_RSP_ERR.
            msg.faultNo = msg.jsonRstData.optInt("error_code", ErrCode.HTTP_RSP_ERR);
        }
        return msg;
    }
}
