/*
 * Named HTTP status codes: 200 for success and 302 for a temporary redirect.
 */
package com.bririrex.app.sdk.contast;

public class ServerConstant {
    /**
     * \~chinese
     * 成功响应码
     */
    public static final int HTTP_OK = 200;
    /**
     * \~chinese
     * 临时重定向
     */
    public static final int HTTP_FOUND = 302;
}
