package com.bririrex.app.sdk.transport;

/**
 * 长链接Transport启动或停止接口
 */
public interface OnLongConnTracsportListener {
    /**
     * Transport启动回调
     */
    public void onStart();

    /**
     * Transport停止回调
     */
    public void onEnd();
}
