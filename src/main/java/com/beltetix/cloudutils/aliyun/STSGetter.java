/*
 * Supplies OSS with STS credentials by asking a FederationTokenCallback for a JSON string and
 * turning its AccessKeyId, AccessKeySecret, SecurityToken and Expiration fields into an
 * OSSFederationToken.
 */
package com.beltetix.cloudutils.aliyun;

import android.util.Log;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

import org.json.JSONException;
import org.json.JSONObject;

public class STSGetter extends OSSFederationCredentialProvider {

    private FederationTokenCallback callback;

    public STSGetter(FederationTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public OSSFederationToken getFederationToken() {
        Log.v("STSGetter", "getFederationToken");
        String strJson;
        if (callback != null) {
            strJson = (String) callback.callback();
        } else {
            strJson = "";
        }
        // If the text is not valid JSON or lacks any of the four keys, the error is logged and
        // null is returned in place of a token.
        try {
            JSONObject json = new JSONObject(strJson);
            String ak = json.getString("AccessKeyId");
            String sk = json.getString("AccessKeySecret");
            String token = json.getString("SecurityToken");
            String expiration = json.getString("Expiration");
            return new OSSFederationToken(ak, sk, token, expiration);
        } catch (JSONException e) {
            Log.e("STSGetter", e.toString());
        }
        return null;
    }

    /**
     * Swaps the source for later token requests; clients already built with this provider pick up
     * the new callback on their next token fetch.
     */
    public void setFederationTokenCallback(FederationTokenCallback callback) {
        this.callback = callback;
    }
}
