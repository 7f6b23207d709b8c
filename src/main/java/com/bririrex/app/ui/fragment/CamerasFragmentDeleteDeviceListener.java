/*
 * Handles the confirm click of a delete-device dialog shown by CamerasFragment. It dismisses the
 * dialog and drops the fragment's reference to the playing device if that is the one being
 * deleted. It then forgets the phone's saved Wi-Fi entry for the device and removes the device,
 * plus any hardware-linked or listed linked devices, from the fragment's list, the manager's list
 * and the device store. The removed devices are gathered into a set and handed to an
 * UnbindCameraTask on VThreadPool, so unbinding runs in the background after local state is
 * already gone.
 */
package com.bririrex.app.ui.fragment;

import android.view.View;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.util.HashSet;
import java.util.Set;

// 删除设备监听
class CamerasFragmentDeleteDeviceListener implements View.OnClickListener {
    /**
     * Confirm handler for deleting a device. It removes the device and its linked devices locally,
     * then unbinds them in the background.
     */
    final CamerasFragment cameraFragment;
    final InfoSimpleDlg dialog;
    final Device device;

    CamerasFragmentDeleteDeviceListener(CamerasFragment fragment, InfoSimpleDlg dlg, Device dev) {
        super();
        cameraFragment = fragment;
        dialog = dlg;
        device = dev;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The observer is registered only when some device is playing, even if it is a different
        // one from the device being deleted.
        if (cameraFragment.curPlayDev != null) {
            if (cameraFragment.curPlayDev.equals(device)) {
                //断开链接
                cameraFragment.curPlayDev = null;
            }

            // The observer is given this listener, which carries the fragment, dialog and device
            // it was built with.
            cameraFragment.devAdapter.registerDataSetObserver(new DeleteDeviceObserver(this));
        }

        NetworkMgr netMgr = cameraFragment.netMgr;
        // The network ID is looked up from the device's BSSID, and the matching saved Wi-Fi
        // configuration on the phone is removed.
        netMgr.removeWifiConfigByNetworkId(netMgr.getWifiNetworkIdByBssid(device.bssid));
        // Invalidated before the lists change; the notifyDataSetChanged calls below show the new
        // list.
        cameraFragment.devAdapter.notifyDataSetInvalidated();
        // Each removed device is taken out of three places: the adapter's list, the manager's
        // in-memory list and the stored record keyed by BSSID. Every linked device below goes
        // through the same three steps.
        cameraFragment.devList.remove(device);
        cameraFragment.devMgr.getDevs().remove(device);
        cameraFragment.devMgr.devDao.deleteDeviceByBSSID(device.bssid);
        // Collects every device removed here so the background task can unbind them together.
        Set<Device> set = new HashSet<>();
        set.add(device);
        if (device.isAssociated()) {
            if (device.isAssociateByHard()) {
                // A hardware-linked rear camera is looked up both by the BSSID and by the SSID
                // with "_ddp_rear" appended.
                Device dev1 = cameraFragment.devMgr.getDevByBSSID(
                        device.bssid + "_ddp_rear");

                if (dev1 != null) {
                    cameraFragment.devList.remove(dev1);
                    cameraFragment.devMgr.getDevs().remove(dev1);
                    cameraFragment.devMgr.devDao.deleteDeviceByBSSID(dev1.bssid);
                    set.add(dev1);
                }
                dev1 = cameraFragment.devMgr.getDevBySSID(
                        device.ssid + "_ddp_rear");

                if (dev1 != null) {
                    cameraFragment.devList.remove(dev1);
                    cameraFragment.devMgr.getDevs().remove(dev1);
                    cameraFragment.devMgr.devDao.deleteDeviceByBSSID(dev1.bssid);
                }

                // This adds the result of the SSID lookup when one was found.
                if (dev1 != null) {
                    set.add(dev1);
                }
            }

            // Devices listed on the device itself are removed the same way. A null list means
            // there are none.
            if (device.associationdevList != null) {
                for (Device dev2 : device.associationdevList) {
                    cameraFragment.devList.remove(dev2);
                    cameraFragment.devMgr.getDevs().remove(dev2);
                    cameraFragment.devMgr.devDao.deleteDeviceByBSSID(dev2.bssid);
                    set.add(dev2);
                }
            }
        }
        AppLib.getInstance().updateMgr.forceRefreshUpdateInfo();
        cameraFragment.devAdapter.notifyDataSetChanged(true);
        // Only the RoadEyes build redraws the options menu after a delete.
        if (GlobalConfig.isRoadEyesVersion()) {
            cameraFragment.onOptionsMenuShow(cameraFragment.menu, true);
        }
        //解绑定摄像头和用户
        VThreadPool.start(new UnbindCameraTask(this, "unbind_camera_to_user", set));
        cameraFragment.updateLinkTipViewVisibility();
        cameraFragment.devAdapter.notifyDataSetChanged();
    }


}
