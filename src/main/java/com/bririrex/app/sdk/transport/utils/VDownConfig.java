/*
 * Holds the shared temporary cache directory path, which is set through setTempCachePath.
 */
package com.bririrex.app.sdk.transport.utils;

/**
 * 下载的公共配置
 */
public class VDownConfig {
    /** 下载与播放共用的临时缓存目录 */
    private static String tempCachePath;

    public static void setTempCachePath(String path) {
        tempCachePath = path;
    }
}
