package com.bririrex.app.sdk.player.proxy;

/**
 * 网络流代理事件监听
 */

public interface IStreamProxyListener {
    /**
     * 缓存信息变化
     * 
     * @param buffering 当前缓冲进度
     */
    public void onDataBuffering(int buffering);

    /**
     * 处理错误
     * 
     * @param errno 错误编号
     */
    public void onError(int errno);

    /**
     * 媒体信息改变
     * 
     * @param mediaInfo 媒体信息
     */
    public void onMediaInfoChanged(Object mediaInfo);
}
