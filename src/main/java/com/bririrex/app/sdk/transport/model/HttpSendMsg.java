/*
 * An HTTP command message that adds the request method to a send message addressed to a device.
 */
package com.bririrex.app.sdk.transport.model;

import com.bririrex.app.sdk.transport.constant.NetworkContast;

public class HttpSendMsg extends SendMsg {
    /** NetworkContast.HTTP_METHOD_POST 或 HTTP_METHOD_GET */
    public int httpMethod = NetworkContast.HTTP_METHOD_POST;

    public HttpSendMsg(Terminal device) {
        super(device);
    }
}
