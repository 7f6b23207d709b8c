/*
 * Wraps the Android WifiManager and ConnectivityManager to find, join and check camera Wi-Fi. Scan
 * results are folded into VWifi entries, one per BSSID, and filtered by VerConstant.getVyouWifi to
 * list camera hotspots; the timed variants poll these results until something appears.
 * connectToWifi replaces any saved configuration with the same SSID by a new one marked with
 * CAMERA_WIFI_PRIORITY. getCameraWifiConfigs and randomConnWifi use that mark, camera SSIDs and
 * known devices to tell camera networks from ordinary ones. originalNet, given at construction, is
 * the network randomConnWifi prefers when leaving a camera.
 */
package com.bririrex.app.sdk.bz.phone.handler;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Wifi操作：扫描、连接摄像头热点、检查当前连接
 * <p>
 * A camera Wi-Fi is one whose SSID starts with one of the Wi-Fi heads of the app mode
 * (VerConstant.getVyouWifi). Configurations made by connectToWifi carry the priority
 * CAMERA_WIFI_PRIORITY, by which NetworkMgr.removeDeviceWifis finds them again.
 */
public class WifiHandler {
    private static final String TAG = "WifiHandler";

    /** 摄像头wifi配置的优先级标记 */
    public static final int CAMERA_WIFI_PRIORITY = 49577;

    /** 加密方式：无密码 */
    public static final int WIFICIPHER_NOPASS = 1;
    /** 加密方式：WEP */
    public static final int WIFICIPHER_WEP = 2;
    /** 加密方式：WPA/WPA2 */
    public static final int WIFICIPHER_WPA = 3;

    private NetworkMgr netMgr;
    private WifiManager wifiMgr;
    private ConnectivityManager connMgr;
    /**
     * Network preferred by randomConnWifi; the code allows it to be null.
     */
    private VNetworkInfo originalNet;

    public WifiHandler(NetworkMgr netMgr, WifiManager wifiMgr, ConnectivityManager connMgr, VNetworkInfo originalNet) {
        this.netMgr = netMgr;
        this.wifiMgr = wifiMgr;
        this.connMgr = connMgr;
        this.originalNet = originalNet;
    }

    /**
     * 扫描到的一个wifi热点
     * <p>
     * Natural order is by signal strength, strongest first.
     */
    public static class VWifi implements Comparable<VWifi> {
        public String SSID;
        public String BSSID;
        public String wifiPwd;
        /** 信号强度(dBm) */
        public int level;
        /** 同一BSSID广播的其他SSID */
        public List<String> repeatSsidList;

        public VWifi() {
        }

        @Override
        public int compareTo(VWifi another) {
            // Example: levels -40 and -70 give -30 for the first compared with the second, so the
            // stronger sorts first; equal levels compare as 0.
            return another.level - level;
        }

        @Override
        public String toString() {
            return "VWifi [SSID=" + SSID + ", BSSID=" + BSSID + ", level=" + level + ", repeatSsidList="
                    + repeatSsidList + "]";
        }
    }

    /**
     * 去掉wifi名/BSSID两边的双引号，null 返回 ""
     */
    public static String removeDoubleQue(String str) {
        return StringUtils.removeDoubleQue(str);
    }

    /**
     * 当前连接的wifi是否是本app支持的摄像头wifi
     */
    public static boolean checkWifiInfoValidate(VWifi info) {
        if (info == null || StringUtils.isEmpty(info.SSID) || StringUtils.isEmpty(info.BSSID)) {
            return false;
        }
        // Any SSID for which getVyouWifi returns non-null counts, whatever the BSSID is.
        return VerConstant.getVyouWifi(info.SSID, null) != null;
    }

    /**
     * 宽松比较两个BSSID：不区分大小写，且忽略第一个字节（同一设备的AP和station地址常只差在第一个字节）
     */
    public static boolean isBssidLikeMatch(String bssid1, String bssid2) {
        if (StringUtils.isEmpty(bssid1) || StringUtils.isEmpty(bssid2)) {
            return false;
        }
        String b1 = removeDoubleQue(bssid1).toLowerCase();
        String b2 = removeDoubleQue(bssid2).toLowerCase();
        if (b1.equals(b2)) {
            return true;
        }
        int i1 = b1.indexOf(':');
        int i2 = b2.indexOf(':');
        // Example: "AA:BB:CC" and "02:bb:cc" both reduce to ":bb:cc" from the first colon and
        // match. Strings with no colon, or with a colon at index 0, match only when equal in full.
        return i1 > 0 && i2 > 0 && b1.substring(i1).equals(b2.substring(i2));
    }

    public void openWifi() {
        if (!wifiMgr.isWifiEnabled()) {
            wifiMgr.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (wifiMgr.isWifiEnabled()) {
            wifiMgr.setWifiEnabled(false);
        }
    }

    public void startScan() {
        try {
            // Exceptions from the scan request are logged, not thrown; the results are read later
            // through getNearbyWifis.
            wifiMgr.startScan();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 附近的wifi（最近一次扫描结果），同一BSSID只出现一次，其他SSID记入 repeatSsidList
     */
    public List<VWifi> getNearbyWifis() {
        List<VWifi> wifis = new ArrayList<VWifi>();
        List<ScanResult> results = null;
        try {
            // Reads the cached results of the last scan; it does not start a new one.
            results = wifiMgr.getScanResults();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (results == null) {
            return wifis;
        }
        for (ScanResult result : results) {
            String ssid = removeDoubleQue(result.SSID);
            String bssid = removeDoubleQue(result.BSSID);
            // Entries with an empty SSID or without a BSSID are dropped.
            if (StringUtils.isEmpty(ssid) || StringUtils.isEmpty(bssid)) {
                continue;
            }
            VWifi same = null;
            // Linear search, so merging is quadratic in the number of results.
            for (VWifi wifi : wifis) {
                if (wifi.BSSID.equals(bssid)) {
                    same = wifi;
                    break;
                }
            }
            if (same == null) {
                VWifi wifi = new VWifi();
                wifi.SSID = ssid;
                wifi.BSSID = bssid;
                // The first result for a BSSID fixes its SSID and level. Later results with the
                // same BSSID only add names to repeatSsidList and never change the level.
                wifi.level = result.level;
                wifis.add(wifi);
            } else if (!same.SSID.equals(ssid)) {
                if (same.repeatSsidList == null) {
                    same.repeatSsidList = new ArrayList<String>();
                }
                // Keeps each extra name once and never lists the main SSID there.
                if (!same.repeatSsidList.contains(ssid)) {
                    same.repeatSsidList.add(ssid);
                }
            }
        }
        return wifis;
    }

    /**
     * 附近的摄像头wifi
     */
    public List<VWifi> getCameraWifiList() {
        List<VWifi> cameraWifis = new ArrayList<VWifi>();
        for (VWifi wifi : getNearbyWifis()) {
            // The same camera test as checkWifiInfoValidate, applied to the SSID only.
            if (VerConstant.getVyouWifi(wifi.SSID, null) != null) {
                cameraWifis.add(wifi);
            }
        }
        return cameraWifis;
    }

    /**
     * 重新扫描并等待摄像头wifi出现，最多等待 timeout 毫秒
     */
    public List<VWifi> getCameraWifiList(int timeout) {
        startScan();
        long startTime = System.currentTimeMillis();
        List<VWifi> cameraWifis = getCameraWifiList();
        // Example: a timeout of 3000 checks once at the start, then about every 500 ms, until a
        // camera appears or 3 s pass. A timeout of 0 or less checks only once. An interrupt stops
        // the wait and returns the last list.
        while (cameraWifis.isEmpty() && System.currentTimeMillis() - startTime < timeout) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                break;
            }
            cameraWifis = getCameraWifiList();
        }
        return cameraWifis;
    }

    /**
     * ssid是否在最近一次扫描结果中
     */
    public boolean isNearby(String ssid) {
        String name = removeDoubleQue(ssid);
        for (VWifi wifi : getNearbyWifis()) {
            // Matches the main SSID or any repeated SSID under the same BSSID, exactly and
            // case-sensitively.
            if (wifi.SSID.equals(name) || (wifi.repeatSsidList != null && wifi.repeatSsidList.contains(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前连接的wifi，未连接时为null
     */
    public VWifi getCurrentConnectWifiInfo() {
        // Checked through ConnectivityManager first, so a network that is associated but not yet
        // connected yields null.
        if (!isWifiConnected()) {
            return null;
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info == null) {
            return null;
        }
        VWifi wifi = new VWifi();
        wifi.SSID = removeDoubleQue(info.getSSID());
        wifi.BSSID = removeDoubleQue(info.getBSSID());
        // level here is the live RSSI of the connection, not a scan value.
        wifi.level = info.getRssi();
        return wifi;
    }

    /**
     * 手机是否连着wifi网络
     */
    public boolean isWifiConnected() {
        NetworkInfo wifiNet = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNet != null && wifiNet.isConnected();
    }

    /**
     * 是否连着可以上网的wifi（不是摄像头的wifi）
     */
    public boolean isInternetWifiOK() {
        if (!isWifiConnected()) {
            return false;
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        // An IP address of 0 means none has been assigned yet, which counts as not ready.
        if (info == null || info.getIpAddress() == 0) {
            return false;
        }
        if (VerConstant.isCameraWifi(removeDoubleQue(info.getSSID()))) {
            return false;
        }
        // Also false when NetworkMgr reports a camera connection, even if the SSID matched no
        // camera pattern.
        return !netMgr.isCameraWifiConnected();
    }

    /**
     * 是否已关联到ssid（不要求已拿到ip）
     */
    public boolean isConnectSSIDChecked(String ssid) {
        // Does not consult ConnectivityManager, unlike isCameraWifiOK, so this is true while the
        // phone is still associating.
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info == null || StringUtils.isEmpty(ssid)) {
            return false;
        }
        return removeDoubleQue(ssid).equals(removeDoubleQue(info.getSSID()));
    }

    /**
     * 手机是否已连上该摄像头的wifi并拿到ip：BSSID 相同，或 SSID 相同
     *
     * @param ipAddr 设备地址，仅用于日志
     */
    public boolean isCameraWifiOK(String bssid, String ssid, String ipAddr) {
        if (!isWifiConnected()) {
            return false;
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info == null || info.getIpAddress() == 0) {
            return false;
        }
        String curBssid = removeDoubleQue(info.getBSSID());
        String curSsid = removeDoubleQue(info.getSSID());
        // The BSSID is compared ignoring case, without stripping quotes from the argument. The
        // SSID is compared exactly after stripping quotes from both sides. Either match is enough,
        // and null for both arguments always gives false.
        boolean ok = (!StringUtils.isEmpty(bssid) && bssid.equalsIgnoreCase(curBssid))
                || (!StringUtils.isEmpty(ssid) && removeDoubleQue(ssid).equals(curSsid));
        VLog.v(TAG, "isCameraWifiOK " + ssid + "/" + bssid + " cur " + curSsid + "/" + curBssid + " dev " + ipAddr + ":" + ok);
        return ok;
    }

    /**
     * 等待最多 waitTime 毫秒，看手机是否连上了ssid的摄像头wifi（0 只检查一次）
     */
    public boolean isCameraWifiOk(String ssid, long waitTime, String ipAddr) {
        long startTime = System.currentTimeMillis();
        while (true) {
            // Only the SSID is checked, because the BSSID argument is null.
            if (isCameraWifiOK(null, ssid, ipAddr)) {
                return true;
            }
            // Example: a waitTime of 1000 tries once at the start, then roughly every 300 ms, and
            // returns false once a failed try comes at or after 1 s. An interrupt returns false at
            // once.
            if (System.currentTimeMillis() - startTime >= waitTime) {
                return false;
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * 已保存的摄像头wifi配置：由connectToWifi建立的，或SSID是摄像头wifi/已知设备的
     */
    public List<WifiConfiguration> getCameraWifiConfigs() {
        List<WifiConfiguration> cameraConfigs = new ArrayList<WifiConfiguration>();
        List<WifiConfiguration> configs = null;
        try {
            configs = wifiMgr.getConfiguredNetworks();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (configs == null) {
            return cameraConfigs;
        }
        for (WifiConfiguration config : configs) {
            String ssid = removeDoubleQue(config.SSID);
            // A saved network counts as a camera network when it carries the priority mark, has a
            // camera SSID, or matches a device known to phoneMgr.
            if (config.priority == CAMERA_WIFI_PRIORITY || VerConstant.isCameraWifi(ssid)
                    || AppLib.getInstance().phoneMgr.getDevBySSID(ssid) != null) {
                cameraConfigs.add(config);
            }
        }
        return cameraConfigs;
    }

    private WifiConfiguration getConfigBySsid(String ssid) {
        List<WifiConfiguration> configs = null;
        try {
            configs = wifiMgr.getConfiguredNetworks();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (configs == null || StringUtils.isEmpty(ssid)) {
            return null;
        }
        String name = removeDoubleQue(ssid);
        for (WifiConfiguration config : configs) {
            // The first saved config with the same unquoted SSID wins.
            if (name.equals(removeDoubleQue(config.SSID))) {
                return config;
            }
        }
        return null;
    }

    /**
     * 连接到wifi：替换同名的旧配置，新建配置并启用
     *
     * @param type 加密方式 WIFICIPHER_NOPASS / WIFICIPHER_WEP / WIFICIPHER_WPA
     * @return 是否已发起连接
     */
    public boolean connectToWifi(String ssid, String pwd, int type) {
        if (StringUtils.isEmpty(ssid)) {
            return false;
        }
        openWifi();
        WifiConfiguration old = getConfigBySsid(ssid);
        if (old != null) {
            // Removal happens before adding, so a failed addNetwork leaves no saved config for
            // this SSID.
            wifiMgr.removeNetwork(old.networkId);
        }
        WifiConfiguration config = new WifiConfiguration();
        // Saved SSIDs are stored inside double quotes, so Cam is written as "Cam".
        config.SSID = "\"" + removeDoubleQue(ssid) + "\"";
        config.priority = CAMERA_WIFI_PRIORITY;
        // An empty password makes the network open, even when type asks for WEP or WPA.
        if (type == WIFICIPHER_NOPASS || StringUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WIFICIPHER_WEP) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = wifiMgr.addNetwork(config);
        VLog.v(TAG, "connectToWifi " + ssid + " netId:" + netId);
        if (netId < 0) {
            return false;
        }
        // Passing true disables the other saved networks, pushing the phone onto this one; the
        // return value only tells whether that request was accepted.
        boolean rst = wifiMgr.enableNetwork(netId, true);
        wifiMgr.reconnect();
        return rst;
    }

    /**
     * 用已保存的配置重新连接ssid，不重建配置
     */
    public void weakConnToWifi(String ssid) {
        WifiConfiguration config = getConfigBySsid(ssid);
        if (config == null) {
            return;
        }
        // The return value is ignored; when the SSID has no saved config, nothing is done.
        wifiMgr.enableNetwork(config.networkId, true);
        wifiMgr.reconnect();
    }

    /**
     * 上次连接ssid失败的原因（WifiConfiguration.disableReason，3 为认证失败），无法得知时为 -1
     */
    public int getWifiLastConnDetailsBySsid(String ssid) {
        WifiConfiguration config = getConfigBySsid(ssid);
        if (config == null) {
            return -1;
        }
        try {
            Field field = WifiConfiguration.class.getField("disableReason");
            return field.getInt(config);
        } catch (Exception e) {
            // The field is hidden and absent on newer systems.
            return -1;
        }
    }

    /**
     * Compares configurations by networkId only.
     */
    private static boolean containsNetwork(List<WifiConfiguration> configs, WifiConfiguration config) {
        for (WifiConfiguration c : configs) {
            if (c.networkId == config.networkId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 连接一个附近的、已保存的非摄像头wifi，优先原来的网络
     */
    public void randomConnWifi() {
        List<WifiConfiguration> configs = null;
        try {
            configs = wifiMgr.getConfiguredNetworks();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (configs == null) {
            return;
        }
        List<WifiConfiguration> cameraConfigs = getCameraWifiConfigs();
        WifiConfiguration target = null;
        for (WifiConfiguration config : configs) {
            // Skips configs found in the camera list and those missing from the last scan results.
            if (containsNetwork(cameraConfigs, config) || !isNearby(config.SSID)) {
                continue;
            }
            // Example: with saved configs Home, Office and Cam all nearby, and Office as
            // originalNet, Office is chosen. Without an originalNet match, the first eligible
            // config in list order, Home, is used.
            if (originalNet != null && removeDoubleQue(config.SSID).equals(removeDoubleQue(originalNet.ssid))) {
                target = config;
                break;
            }
            if (target == null) {
                target = config;
            }
        }
        if (target != null) {
            VLog.v(TAG, "randomConnWifi " + target.SSID);
            // Nothing happens when no eligible network is nearby.
            wifiMgr.enableNetwork(target.networkId, true);
            wifiMgr.reconnect();
        }
    }
}
