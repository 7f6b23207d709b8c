/*
 * Adds the protocol and path prefix needed to build command URLs to the base address and port.
 */
package com.bririrex.app.sdk.transport.model;

import com.bririrex.app.sdk.transport.constant.NetworkContast;

/**
 * http连接信息，命令url为 protol://ipAddr[:port] + httpUrlPre + 命令
 */
public class HttpConnInfo extends ConnInfo {
    public String protol = NetworkContast.HTTP_PROTROL;
    public String httpUrlPre = "";
}
