/*
 * Uploads the phone's newest star almanac file to the device over HTTP, but only when it is newer
 * than the device's copy. The fields remoteFileName, device and mgr are set after construction and
 * read by vrun. vrun refreshes the manager's newest file, compares the file names, then posts the
 * file to the device's UploadFile address.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.utils.HttpFileUploader;
import com.bririrex.app.sdk.utils.VRunnable;

/**
 * 手机到记录仪的星历文件传输服务
 */
class DeviceAssistMgrStarAlmanacUploadTask extends VRunnable{
String remoteFileName;
Device device;
DeviceAssistMgr mgr;

protected DeviceAssistMgrStarAlmanacUploadTask() {
    super(null);
}

/**
 * Uses the fields remoteFileName, device and mgr, which must be set before the task runs.
 */
@Override
public void vrun() {
    mgr.refreshNewestStarAlmanac();
    //如果手机端没有星历文件,取消本次操作.
    if(mgr.newestStarAlmanacFile == null || !mgr.newestStarAlmanacFile.exists()){
        return;
    }
    //如果设备存在为最新的,取消本次操作.
    if(mgr.newestStarAlmanacFile.getName().compareTo(remoteFileName) <= 0){
        return;
    }
    String uploadUrl = String.format("http://%s/UploadFile",device.ipAddrStr);
    HttpFileUploader httpUp = new HttpFileUploader();
    try {
        httpUp.startUpload(uploadUrl,mgr.newestStarAlmanacFile,null);
    } catch (TransportException e) {

    }
}
}
