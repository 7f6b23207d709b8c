/*
 * One row of the vwifi table as plain fields; toString prints bssid, ssid and defaultConnect but
 * leaves out pwd.
 */
package com.bririrex.app.sdk.provider.model;

/**
 * 旧版数据库(vcam.db) vwifi 表中的一行
 */
public class VWifiInfo {
    public String bssid;
    public String ssid;
    public String pwd;
    public boolean defaultConnect;

    @Override
    public String toString() {
        return "VWifiInfo [bssid=" + bssid + ", ssid=" + ssid + ", defaultConnect=" + defaultConnect + "]";
    }
}
