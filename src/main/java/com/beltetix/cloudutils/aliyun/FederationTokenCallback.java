package com.beltetix.cloudutils.aliyun;

/**
 * Source of STS credentials for OSS; STSGetter casts the returned value to String.
 */
public interface FederationTokenCallback {

    /**
     * 在回调里面返回带 token 信息的字符串
     *
     * @return 字符串须是下面格式的字符串: {"AccessKeyId":"<access-key-id>",
     * "AccessKeySecret":"<access-key-secret>",
     * "Expiration":"<expiration>",
     * "SecurityToken":"<security-token>"}
     */
    Object callback();

}
