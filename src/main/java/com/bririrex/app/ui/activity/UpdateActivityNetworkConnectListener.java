/*
 * Drives the firmware update steps of an UpdateActivity after each network check. Once the camera
 * link is up, it connects the device, uploads firmware or checks the installed version; otherwise
 * it ends or reports the operation. It reads and writes the activity's state directly, notably
 * currentRunFlag, currentDevice, updateDevs and curUploadDevice. Each path ends with
 * updateOperating(false) or hands work to the update manager. uploadDirectly, fixed at
 * construction, decides whether a connected device goes to upload or to the version check.
 */
package com.bririrex.app.ui.activity;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DeviceConnectUtils;

/**
 * Handles network connect events for UpdateActivity and moves on to connecting, uploading or
 * checking the version.
 */
class UpdateActivityNetworkConnectListener extends NetworkConnectListener{
    /**
     * The screen whose fields this listener reads and changes in place.
     */
    final UpdateActivity updateActivity;
    /**
     * True sends a connected device to the firmware upload; false sends it to the version check
     * instead.
     */
    final boolean uploadDirectly;
    
    UpdateActivityNetworkConnectListener(UpdateActivity activity, boolean uploadDirectly){
        this.updateActivity = activity;
        this.uploadDirectly = uploadDirectly;
    }
    
    void checkVersion(){
        VLog.d("UpdateAcitvity", "doCheckVersion");
        // Stays false when no branch matches, including when updateDevs has a size other than 1 or
        // 2, and then the operation simply ends.
        boolean versionChecked = false;
            // A single-device update passes when the device's version equals the stored update
            // info for its model, compared case-insensitively; if no info is stored, the check
            // does not pass.
            if (updateActivity.isSingleDevUpdate()) {
                UpdateInfo info = updateActivity.updateMgr.updateDao.queryByModel(updateActivity.currentDevice.model);//根据型号查询升级信息
                if (info != null){
                    VLog.d("UpdateAcitvity", "---info---：" + info.version+"   currentDevice.version:"+updateActivity.currentDevice.version);
                    versionChecked = updateActivity.currentDevice.version.equalsIgnoreCase(info.version);
                }
            } else if (updateActivity.updateDevs.size() == 1 && updateActivity.updateDevs.get(0).isAssociaParentSelf()) {
                // A lone parent entry in updateDevs is checked the same way, still using
                // currentDevice's model and version.
                UpdateInfo info = updateActivity.updateMgr.updateDao.queryByModel(updateActivity.currentDevice.model);//根据型号查询升级信息
                if (info != null){
                    versionChecked = updateActivity.currentDevice.version.equalsIgnoreCase(info.version);
                }
            } else if (updateActivity.updateDevs.size() == 1 && updateActivity.updateDevs.get(0).isAssociaChildSelf()) {
                // A child-only update counts as checked and copies the stored firmware version
                // onto the slave device record.
                versionChecked = true;
                updateDeviceVersion();
            } else if (updateActivity.updateDevs.size() == 2) {
                // With two devices, only the current device's version decides the outcome.
                boolean ver = false;
                UpdateInfo info = updateActivity.updateMgr.updateDao.queryByModel(updateActivity.currentDevice.model);//根据型号查询升级信息
                if (info != null)
                    ver = updateActivity.currentDevice.version.equalsIgnoreCase(info.version);
                // With two devices, the slave record is updated even when the host version check
                // fails.
                updateDeviceVersion();
                versionChecked = ver;
            }

        if (!versionChecked) {
            // A failed check only ends the operation, without calling updateSuccess.
            updateActivity.updateOperating(false);
        } else {
            boolean checkEdog = false;
                // Code 6 means at least one checked device still needs an edog update. Otherwise
                // the code is 5.
                if (updateActivity.isSingleDevUpdate()) {
                    checkEdog = updateActivity.updateMgr.isHasEdogNedUpdate(updateActivity.currentDevice);
                } else {
                    // Every device is checked with no early exit, though one match is enough to
                    // set the flag.
                    for (Device dev : updateActivity.updateDevs) {
                        if (updateActivity.updateMgr.isHasEdogNedUpdate(dev)) {
                            checkEdog = true;
                        }
                    }
                }
            if (checkEdog) {
                updateActivity.currentRunFlag = UpdateActivity.RUN_FLAG_FINISH;
            } else {
                updateActivity.currentRunFlag = UpdateActivity.RUN_FLAG_UPDATE_SUCCESS;
            }
            // Both flags lead to updateSuccess; only currentRunFlag differs between them.
            updateActivity.updateSuccess();
            updateActivity.updateOperating(false);
        }
    }
    
    /**
     * The connection runs on a ConnectDevTask started with this listener, so this method returns
     * at once.
     */
    void connectDevice(){
        VLog.d("UpdateAcitvity", "doConnDevice()");
        (new ConnectDevTask(this, "devMgr_connectToDev")).start();
    }
    
    @Override
    public void onConnectResult(boolean targetConnected, boolean wifiFine){
        // These are the same decisions as the connected branch of onPreConn: connect a device that
        // is not yet connected, otherwise upload or check according to uploadDirectly. A lost link
        // only ends the operation.
        if (targetConnected) {
            if(!updateActivity.currentDevice.isConnected){
                connectDevice();
            }else{
                if(uploadDirectly){
                    upload();
        }else{
            checkVersion();
        }
            }
        }else{
            updateActivity.updateOperating(false);
         }
    }

    @Override
    public boolean onPreConn(boolean targetConnected, boolean wifiFine) {
        if (targetConnected) {
            if(!updateActivity.currentDevice.isConnected){
                connectDevice();
            }else{
                if(uploadDirectly){
                    upload();
                }else{
                    checkVersion();
                }
            }
        } else {
            // The flag checks below apply only where DeviceConnectUtils reports no auto Wi-Fi
            // switching; elsewhere a lost link just returns false.
            if (DeviceConnectUtils.nonsupportAutoSwitchWiFi()) {
                VLog.e("UpdateAcitvity", "currentRunFlag " + updateActivity.currentRunFlag);
                // Without auto Wi-Fi switching, losing the link at flag 4 is treated as a
                // successful finish. At flags 2 or 3 the user is asked to reconnect Wi-Fi.
                if (updateActivity.currentRunFlag == UpdateActivity.RUN_FLAG_WAIT_CAMERA_REBOOT) {
                    updateActivity.currentRunFlag = UpdateActivity.RUN_FLAG_UPDATE_SUCCESS;
                    updateActivity.updateSuccess();
                    updateActivity.updateOperating(false);
                    // Besides updating this screen, the finish is broadcast through the update
                    // manager as UPDATE_DEVICE_STATE_COMPLETE.
                    updateActivity.updateMgr.notifyMessage(GlobalMsgID.UPDATE_DEVICE_STATE_COMPLETE, null);
                    return true;
                }
                if (updateActivity.currentRunFlag == UpdateActivity.RUN_FLAG_CONNECT_CAMERA || updateActivity.currentRunFlag == UpdateActivity.RUN_FLAG_UPLOAD_TO_CAMERA) {
                    DeviceConnectUtils.showSettingWiFiDialog();
                    updateActivity.updateOperating(false);
                    return true;
                }
            }
        }
        // Unless a branch above returned true, the result is whether the target is connected.
        return targetConnected;
    }

    void upload() {
        VLog.d("UpdateAcitvity", "doUpload()");
        // Flag 3 marks the upload stage. It is set before the early returns, so onPreConn treats a
        // later disconnect as that stage too.
        updateActivity.currentRunFlag = UpdateActivity.RUN_FLAG_UPLOAD_TO_CAMERA;
        // The device list is rebuilt and the step display refreshed before the device checks, so
        // those checks use current data.
        updateActivity.initUpdateDevs();
        updateActivity.updateStepItem(false);
        // Standalone devices and child devices need an SD card that can take the install,
        // otherwise the upload stops.
        if ((!updateActivity.currentDevice.isAssociated() || updateActivity.currentDevice.isAssociaChildSelf()) && !updateActivity.currentDevice.isSdCardCanInstall()) {
            updateActivity.updateOperating(false);
            return;
        }
        // The upload goes ahead unless the current device is a parent with no devices to update;
        // association by a hard parent lets it go ahead even then.
        if (!(updateActivity.currentDevice.isAssociaParentSelf() && updateActivity.updateDevs.size() == 0) || updateActivity.currentDevice.isAssociateByHardParent()) {
            if (updateActivity.isSingleDevUpdate()) {
                updateActivity.curUploadDevice = updateActivity.currentDevice;
            } else {
                // The first upload targets updateDevs[0]. After a child device has been uploaded
                // and there are two devices, the next call moves on to updateDevs[1].
                if (updateActivity.curUploadDevice == null) {
                    updateActivity.curUploadDevice = updateActivity.updateDevs.get(0);
                } else if (updateActivity.curUploadDevice.isAssociaChildSelf() && updateActivity.updateDevs.size() == 2) {
                    updateActivity.curUploadDevice = updateActivity.updateDevs.get(1);
                }
            }
            // After the animation starts, uploadDeviceFw sends the firmware to curUploadDevice and
            // reports through the activity's upListener.
            updateActivity.updateAnimation(true, false);
            updateActivity.updateMgr.uploadDeviceFw(updateActivity.curUploadDevice, updateActivity.upListener);
        } else if (!updateActivity.currentDevice.isAssociateByHardParent()) {
            updateActivity.updateOperating(false);
        }
    }
    
    /**
     * Only in update mode 1 does the first updateDevs entry, if it is a child, take the version of
     * its stored update info and get saved to the device table. It is left unchanged when no info
     * exists for its model.
     */
    void updateDeviceVersion() {
        if (updateActivity.updateMode == UpdateActivity.UPDATE_MODE_CAMERA) {
            // updateDevs must hold at least one entry here.
            Device slaveDevice = updateActivity.updateDevs.get(0);
            if (slaveDevice != null && slaveDevice.isAssociaChildSelf()) {
                UpdateInfo slaveInfo = updateActivity.updateMgr.updateDao.queryByModel(slaveDevice.model);
                if (slaveInfo == null) {
                    return;
                }
                slaveDevice.version = slaveInfo.version;
                // The new version is saved through devDao, so it outlasts this screen.
                AppLib.getInstance().devMgr.devDao.update(slaveDevice);
            }
        }
    }

    @Override
    public boolean onConnecting() {
        return false;
    }

    @Override
    public void onException(int errorCode) {
        
    }
}
