/*
 * vrun deletes the listener's device remotely along with the given device set, removes the user's
 * authority for it through vodService, and unbinds its CID only when the device has a VOD device.
 * The name string goes to VRunnable.
 */
package com.bririrex.app.ui.fragment;

import com.bririrex.app.sdk.utils.VRunnable;

import java.util.Set;

/**
 * 解绑摄像头并解绑用户
 */
class UnbindCameraTask extends VRunnable {
    final CamerasFragmentDeleteDeviceListener listener;
    final Set devices;

    UnbindCameraTask(CamerasFragmentDeleteDeviceListener o, String s, Set set) {
        super(s);
        listener = o;
        devices = set;
    }

    @Override
    public void vrun() {
        CamerasFragmentDeleteDeviceListener o = listener;
        o.cameraFragment.deleteRemoteDev(o.device, devices);
        listener.cameraFragment.vodService.deleteDevUserAuthorityRa(listener.device);

        if (listener.device.isHasVodDev()) {
            CamerasFragmentDeleteDeviceListener o1 = listener;
            String[] ss = new String[] {o1.device.deviceCID};
            o1.cameraFragment.vodService.unBindCameras(ss);
        }
    }
}
