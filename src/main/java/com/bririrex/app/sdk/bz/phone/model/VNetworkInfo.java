/*
 * Plain holder for the phone's Wi-Fi state, filled in by other code; toString prints only the two
 * flags and the WifiInfo, leaving out SSID, BSSID and MAC address.
 */
package com.bririrex.app.sdk.bz.phone.model;

import android.net.wifi.WifiInfo;

/**
 * 当前手机网络信息
 */
public class VNetworkInfo {

    public String bssid;
    public String ssid;

    public boolean isWifiEnable = false;
    public boolean isWifiConnected = false;
    
    public WifiInfo wifiInfo = null;
    public String macAddress;//mac地址
    
    public VNetworkInfo(){
        
    }
    
    @Override
    public String toString() {
        return "VNetworkInfo [isWifiEnable=" + isWifiEnable + ", isWifiConnected="
        + isWifiConnected + ", wifiInfo=" + wifiInfo + "]";
    }
    
}
