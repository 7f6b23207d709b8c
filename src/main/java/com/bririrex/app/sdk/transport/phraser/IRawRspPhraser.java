package com.bririrex.app.sdk.transport.phraser;

import com.bririrex.app.sdk.transport.model.RspMsg;

/**
 * 把设备返回的原始http内容解析为响应对象
 */
public interface IRawRspPhraser {
    /**
     * @param content  响应体，可能为空
     * @param httpCode http响应码
     */
    RspMsg phrase(String content, int httpCode);
}
