/*
 * Listens for the outcome of a background Wi-Fi connection to a device's access point. When the
 * connection succeeds and the task is still live, it posts a connection-success message carrying
 * the device through the phone manager. A single cancel flag, set by cancelTask or by any reported
 * exception, silences the result.
 */
package com.bririrex.app.sdk.bz.phone.model;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;

public class BgConnApCameraTask extends NetworkConnectListener {
    private PhoneMgr phoneMgr;
    private NetworkMgr netMgr;
    private Device device;
    /**
     * Starts true and is cleared only when a device is given, so a task built with null never
     * notifies and never touches the unset managers.
     */
    private boolean isCancel = true;//是否取消

    public BgConnApCameraTask(Device device){
        this.device = device;
        if (device != null) {
            isCancel = false;
            phoneMgr = AppLib.getInstance().phoneMgr;
            netMgr = phoneMgr.netMgr;
        }
    }

    public void cancelTask(){
        isCancel = true;
    }

    public boolean isTaskCancel(){
        return isCancel;
    }

    @Override
    public boolean onPreConn(boolean result, boolean matchHomeAp) {
        return false;
    }

    @Override
    public void onConnectResult(boolean result, boolean matchHomeAp) {
        if (isCancel){
            return;
        }
        if(result){
            phoneMgr.notifyMessage(GlobalMsgID.PHONE_AP_DEVICE_WIFI_CONN_SUCCESS, device);
        }
    }

    @Override
    public boolean onConnecting() {
        return isCancel;
    }

    @Override
    public void onException(int exceptState) {
        isCancel = true;
    }

}
