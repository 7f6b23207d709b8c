/*
 * Holds what the background side knows about the UI: whether it is alive, connected to a device
 * and downloading, plus when it last heard from it. Liveness expires when no message arrives
 * within 1.1 times the broadcast period, and any read of liveness clears the connect and download
 * flags once the UI is judged dead, so the two getters report false for a dead UI.
 */
package com.bririrex.app.sdk.sync.model;

import com.bririrex.app.sdk.sync.ProcessConstant;

/**
 * 界面状态
 */
public class UiStatus {
    private boolean isLive = false;//UI是否存活
    private boolean isDown = false;//UI是否从设备下载文件
    private boolean isConnectDev = false;//UI是否连接设备
    private long lastMsgTime = System.currentTimeMillis();//上一次收到UI消息的时间

    public UiStatus(){
    }

    /**
     * UI是否存活
     */
    public boolean isLive(){
        //如果认为存活，必须判断依据是否能让认为它存活
        if(isLive){
            // With a period of 1000 ms the UI stays live only if the last message came under 1100
            // ms ago; once false, only updateLiveStatus(true) revives it.
            isLive = System.currentTimeMillis() - lastMsgTime < ProcessConstant.UI_BBROADCAST_MSG_PERIOD * 1.1F;
        }
        // Runs on every read, so a flag set while the UI is not live is cleared the next time
        // liveness is checked.
        resetStatus();
        return this.isLive;
    }

    /**
     * UI是否连接设备
     */
    public boolean isConnectDev(){
        if(isLive()){
            return isConnectDev;
        }
        return false;
    }

    /**
     * UI是否从设备下载文件
     */
    public boolean isDown(){
        if(isLive()){
            return isDown;
        }
        return false;
    }

    /**
     * 更新UI存活状态
     */
    public void updateLiveStatus(boolean isLive){
        this.isLive = isLive;
        this.lastMsgTime = System.currentTimeMillis();
        resetStatus();
    }

    /**
     * UI未存活时重置状态
     */
    public void resetStatus(){
        if(!isLive){
            isConnectDev = false;
            isDown = false;
        }
    }

    /**
     * 更新UI连接设备状态
     */
    public void updateConnDevStatus(boolean isConnect){
        // This refreshes lastMsgTime but does not mark the UI live, so the value only shows
        // through isConnectDev while isLive is already true.
        this.isConnectDev = isConnect;
        this.lastMsgTime = System.currentTimeMillis();
    }

    /**
     * 更新UI从设备下载文件状态
     */
    public void updateDownStatus(boolean isDown){
        this.isDown = isDown;
        this.lastMsgTime = System.currentTimeMillis();
    }
}
