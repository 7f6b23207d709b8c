/*
 * Declares the callback used to ask for an update check on a device.
 */
package com.bririrex.app.sdk.bz.devmgr;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * 设备更新监听
 */
public interface IDeviceUpdateListener {
    public void checkDeviceUpdate(Device device);
}
