/*
 * Wraps an MSTAR device's text response as a plain RspMsg without parsing it; only a non-200
 * status sets a fault.
 */
package com.bririrex.app.sdk.transport.phraser.third.mstar;

import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.phraser.IRawRspPhraser;

import java.net.HttpURLConnection;

/**
 * MSTAR设备的文本响应，内容原样放在 dataStr。
 */
public class MSTARRawResHandler implements IRawRspPhraser {

    @Override
    public RspMsg phrase(String content, int httpCode) {
        RspMsg msg = new RspMsg();
        // The body is kept even on an HTTP error, so callers can still inspect it.
        msg.dataStr = content;
        if (httpCode != HttpURLConnection.HTTP_OK) {
            msg.faultNo = ErrCode.HTTP_RSP_ERR;
        }
        return msg;
    }
}
