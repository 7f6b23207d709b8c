package com.bririrex.app.sdk.bz.devmgr;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * 设备状态监听
 */
public interface IDeviceStateListener {
    /**
     * 已连接
     */
    public void connected(Device device);
    /**
     * 已断开
     */
    public void disconnected(Device device);
}
