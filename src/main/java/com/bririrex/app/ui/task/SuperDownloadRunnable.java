/*
 * Switches the super-download setting on or off for the device's current connection on a VRunnable
 * named "super_download", then logs both the requested value and the returned result.
 */
package com.bririrex.app.ui.task;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

public class SuperDownloadRunnable extends VRunnable {
    private static final String TAG = "SuperDownloadRunnable";

    Device device;
    boolean superDownloadEnable;

    public SuperDownloadRunnable(Device device, boolean superDownloadEnable) {
        super("super_download");
        this.device = device;
        this.superDownloadEnable = superDownloadEnable;
    }

    @Override
    public void vrun() {
        // The boolean result from devMgr is only logged and is not passed back to any caller.
        boolean isOpenSuperDownload = AppLib.getInstance().devMgr.setSuperDownloadEnable(device.getCurConnectDev(), superDownloadEnable);
        VLog.v(TAG, "isOpenSuperDownload = " + superDownloadEnable + ", result = " + isOpenSuperDownload);
    }
}
