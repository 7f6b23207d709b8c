/*
 * Connects to the update activity's current device in one blocking call from vrun, then posts a
 * success or failure callback to the activity's uiHandler. On success it first waits a fixed time
 * that depends on whether this is a single-device update. ConnectSuccessRunnable and
 * ConnectFailRunnable reach the listener and activity back through this task's fields.
 */
package com.bririrex.app.ui.activity;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

class ConnectDevTask extends VRunnable{
    final UpdateActivityNetworkConnectListener listener;
    /**
     * Starts at -1 and is overwritten by vrun; only 0 is treated as a successful connection.
     */
    int errCode = -1;
    
    ConnectDevTask(UpdateActivityNetworkConnectListener listener, String name){
        super(name);
        this.listener = listener;
    }
    
    @Override
    public void vrun() {
        errCode = AppLib.getInstance().devMgr.connectToDev(listener.updateActivity.currentDevice, listener.updateActivity.currentDevice.loginLevel, false);
        VLog.d("UpdateAcitvity", "---errCode---" + errCode + "  currentDevice:" + listener.updateActivity.currentDevice.version + " currentDevice.eDogVersion:" + listener.updateActivity.currentDevice.eDogVersion);
        if (errCode == 0) {
            //连接成功延时5秒
            if(listener.updateActivity.isSingleDevUpdate()){
                // Sleeps after success, so vrun blocks whatever thread runs it for 5 or 20 seconds
                // before the callback is posted.
                TimeUtils.sleep(5 * 1000);
            }else{
                // The multi-device path waits 20 seconds, then logs the slave device's versions,
                // so getSlaveDev() must return a device here.
                TimeUtils.sleep(20*1000);
                VLog.d("UpdateAcitvity", "---errCode---" + errCode + "  currentDevice.getSlaveDev():" + listener.updateActivity.currentDevice.getSlaveDev().version+" currentDevice.getSlaveDev().eDogVersion:"+listener.updateActivity.currentDevice.getSlaveDev().eDogVersion);
            }
            // Both outcomes are posted through uiHandler, so the activity is touched only on that
            // handler's thread.
            listener.updateActivity.uiHandler.post(new ConnectSuccessRunnable(this));
        } else {
            listener.updateActivity.uiHandler.post(new ConnectFailRunnable(this));
        }
    }
}
