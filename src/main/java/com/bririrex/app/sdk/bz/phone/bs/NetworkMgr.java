/*
 * Tracks the phone's Wi-Fi and mobile connectivity and switches it between a camera's Wi-Fi and an
 * internet-capable network. A broadcast receiver registered in init() turns system Wi-Fi and
 * connectivity events into listener callbacks and phone messages. Before joining a camera network,
 * the current Wi-Fi is recorded in originalNet, a VNetworkInfo shared with WifiHandler.
 * restoreOriginalNetwork later re-enables that network or falls back to another one. Listener
 * registration and notifyNetworkSwitchChange synchronize on the listener list, and no notification
 * is sent until init() has run.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.UCode;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.handler.ApnHandler;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.phone.model.BgConnApCameraTask;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TimerTask;

/**
 * 网络管理
 */
public class NetworkMgr extends AbsMgr {
    private final static String TAG = "NetworkMgr";
    /**
     * Default limit for a foreground camera connect task. It is also the polling limit used by
     * startInternetConnectTask.
     */
    public static final int CONNECT_TIME_OUT = 20 * 1000;
    /**
     * Longer limit used only by reconnectApCameraNetwork for the background reconnect task.
     */
    public static final int BG_DEV_CONNECT_TIME_OUT = 40 * 1000;

    /**
     * The three ACTION_ codes select which listener callback notifyNetworkSwitchChange calls, and
     * the last one sent is kept in lastNetworkAction.
     */
    public static final int ACTION_CAMERA_WIFI_DISCONNECTED = 1;
    public static final int ACTION_CAMERA_WIFI_CONNECTED = 2;
    public static final int ACTION_INTERNET_CONNECTED = 3;

    public ApnHandler apnHandler;
    public WifiHandler wifiHandler;

    private PhoneMgr phoneMgr;
    WifiManager wifiMgr;
    private ConnectivityManager netConnMgr;
    private StatusMgr statusMgr;
    private ArrayList<NetworkSwitchListener> networkListener;
    private BroadcastReceiver wifiStateRecv;
    private Context context;

    private VNetworkInfo originalNet;
    /**
     * Written on the broadcast thread and read through getCurrentWifiState(); it stays null until
     * the first NETWORK_STATE_CHANGED event arrives.
     */
    NetworkInfo.DetailedState curWifiState;
    private BgConnApCameraTask apDevConnTask;
    private boolean isInitOk;
    /**
     * Counts calls that reach the internet notice in restoreOriginalNetwork, so only every third
     * one sends it.
     */
    private int isNotifyInternetFlag = 0;
    /**
     * Starts as DISCONNECTED so that the first notifyCameraNetworkOk(false, dev) is not
     * suppressed.
     */
    private int lastNetworkAction = ACTION_CAMERA_WIFI_DISCONNECTED;
    private VTimer checkInternetTimer;

    public NetworkMgr(PhoneMgr phoneMgr, Context context) {
        // A placeholder task built with a null device, so isDevConnTaskRunning has an object to
        // query before any reconnect has started.
        this.apDevConnTask = new BgConnApCameraTask(null);
        this.isInitOk = false;
        // The receiver reads wifiMgr and netConnMgr, which are set only in init(); that is safe
        // because it is registered at the end of init().
        this.wifiStateRecv = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                VLog.d(TAG, "BroadcastReceiver intent.getAction():"+intent.getAction());
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                    VLog.v(TAG, "BroadcastReceiver wifiStateRecv action:SCAN_RESULTS_AVAILABLE_ACTION");
                    // Scan results only refresh the nearby-device notice, which is throttled to
                    // once every two seconds.
                    notifyDeviceNeary();
                } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (netInfo == null) {
                        return;
                    }
                    
                    // A network state change also refreshes the nearby list, before the new state
                    // is stored.
                    notifyDeviceNeary();
                    curWifiState = netInfo.getDetailedState();
                    VLog.v(TAG, "BroadcastReceiver wifiStateRecv action:NETWORK_STATE_CHANGED_ACTION: " 
                        + curWifiState + " isConnected():"+netInfo.isConnected() + " name:"+netInfo.getExtraInfo());
                    switch (curWifiState) {
                        case CONNECTED:
                            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                            if (wifiInfo == null) {
                                break;
                            }
                            String bssid = WifiHandler.removeDoubleQue(wifiInfo.getBSSID());
                            String ssid = WifiHandler.removeDoubleQue(wifiInfo.getSSID());
                            // 连接到公网，发出切换外网通知
                            VLog.d(TAG, "phoneMgr.isDeviceWifiInfo(bssid, ssid)"+phoneMgr.isDeviceWifiInfo(bssid, ssid));
                            VLog.d(TAG, "isInternetConnected()"+isInternetConnected());
                            // The internet switch is announced right away only when the joined
                            // network is not a device network and internet is already reachable.
                            // The original network is recorded first, so listeners receive current
                            // data.
                            if (!phoneMgr.isDeviceWifiInfo(bssid, ssid)) {
                                if (isInternetConnected()) {
                                    recordOriginalNetwork();
                                    notifyNetworkSwitchChange(NetworkMgr.ACTION_INTERNET_CONNECTED, originalNet);
                                }
                            }
                            
                            // Internet may come up a few seconds after the Wi-Fi link, so the same
                            // check runs again five seconds later. On a network that already had
                            // internet, listeners are notified twice.
                            checkInternetNotify(bssid, ssid);
                            // The connected notice is skipped for empty SSIDs and for placeholder
                            // names containing "unknown".
                            if (!StringUtils.isEmpty(ssid) && !ssid.contains("unknown")) {
                                phoneMgr.notifyMessage(GlobalMsgID.PHONE_WIFI_CONNECTED, ssid);
                            }
                            break;
                            
                        case DISCONNECTED:
                            // A Boolean false is passed, which listeners receive through
                            // onCameraWifiDisconnected. removeDeviceWifis passes true instead.
                            notifyNetworkSwitchChange(NetworkMgr.ACTION_CAMERA_WIFI_DISCONNECTED, false);
                            phoneMgr.notifyMessage(GlobalMsgID.PHONE_INTERNET_DISCONNECT, false);
                            break;
                            
                        default:
                            break;
                    }
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo gprsNetWorkInfo = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetWorkInfo = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    
                    StringBuilder sb = new StringBuilder();
                    sb.append("\n");
                    sb.append("REASON:"+intent.getStringExtra("reason"));
                    sb.append(" INFO:"+intent.getStringExtra("extraInfo"));
                    sb.append("\n");
                    if (gprsNetWorkInfo != null) {
                        sb.append("gprs-Network: isConnected:" + gprsNetWorkInfo.isConnected()+" isAvailable:" + gprsNetWorkInfo.isAvailable()+
                            " getExtraInfo:" + gprsNetWorkInfo.getExtraInfo()+" getDetailedState:" + gprsNetWorkInfo.getDetailedState());
                        sb.append("\n");
                    }
                    if (wifiNetWorkInfo != null) {
                        sb.append("wifi-Network: isConnected:" + wifiNetWorkInfo.isConnected()+" isAvailable:" + wifiNetWorkInfo.isAvailable()+
                            " getExtraInfo:" + wifiNetWorkInfo.getExtraInfo()+" getDetailedState:" + wifiNetWorkInfo.getDetailedState());
                        sb.append("\n");
                    }
                    VLog.v(TAG, "BroadcastReceiver wifiStateRecv action:CONNECTIVITY_ACTION "+ sb);
                    // Both network infos must exist. The mobile notice is posted only when mobile
                    // data is connected and Wi-Fi is not.
                    if (wifiNetWorkInfo != null && gprsNetWorkInfo != null){
                        if (gprsNetWorkInfo.isConnected() && !wifiNetWorkInfo.isConnected()){
                            phoneMgr.notifyMessage(GlobalMsgID.PHONE_MOBILE_CONNECTED, false);
                        }
                    }
                }
            }
        };

        this.phoneMgr = phoneMgr;
        this.context = context;
        this.statusMgr = phoneMgr.statusMgr;
        this.networkListener = new ArrayList<NetworkSwitchListener>();
    }

    @Override
    public void init() {
        // Order matters here. originalNet must exist before WifiHandler is built, because the
        // handler receives the same object and sees every later recordOriginalNetwork update.
        this.wifiMgr = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.netConnMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.originalNet = new VNetworkInfo();
        this.wifiHandler = new WifiHandler(this, this.wifiMgr, this.netConnMgr, this.originalNet);
        this.apnHandler = new ApnHandler(this.context, this.netConnMgr);
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(this.wifiStateRecv, wifiFilter);
        // Set last, so notifyNetworkSwitchChange and restoreOriginalNetwork stay inert until the
        // managers and handlers exist.
        this.isInitOk = true;
    }

    @Override
    public void destroy() {
        context.unregisterReceiver(wifiStateRecv);
        networkListener.clear();
        // The pending five-second internet recheck is cancelled, so it cannot notify after
        // teardown.
        StopCheckInternetTimer();
    }

    private void StopCheckInternetTimer() {
        // Cancels the timer and drops the reference, so calling this twice is harmless.
        if (checkInternetTimer != null) {
            checkInternetTimer.cancel();
            checkInternetTimer = null;
        }
    }

    // 延时5秒再次检查是否已连上外网，连上则发出切换外网通知
    private void checkInternetNotify(final String bssid, final String ssid) {
        // Only the most recent CONNECTED event keeps a pending recheck, because any earlier timer
        // is cancelled first.
        StopCheckInternetTimer();
        (checkInternetTimer = new VTimer("check_internet")).schedule(new TimerTask() {
            @Override
            public void run() {
                VLog.d(TAG, "phoneMgr.isDeviceWifiInfo(bssid, ssid)"+phoneMgr.isDeviceWifiInfo(bssid, ssid));
                VLog.d(TAG, "isInternetConnected()"+isInternetConnected());
                // Runs on the timer thread, so the phone manager and connectivity queries are made
                // off the broadcast thread.
                if (!phoneMgr.isDeviceWifiInfo(bssid, ssid) && isInternetConnected()) {
                    recordOriginalNetwork();
                    notifyNetworkSwitchChange(NetworkMgr.ACTION_INTERNET_CONNECTED, originalNet);
                }
            }
        }, 5000L);
    }

    /**
     * 是否有tun0或ppp0网卡处于工作状态(VPN)
     */
    public static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface ni : Collections.list(interfaces)) {
                    // Interfaces that are down or have no addresses are skipped, so an idle tun0
                    // or ppp0 does not count. Any exception while enumerating yields false.
                    if (!ni.isUp() || ni.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    VLog.d(TAG, "isVpnUsed() NetworkInterface Name: " + ni.getName());
                    if ("tun0".equals(ni.getName()) || "ppp0".equals(ni.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 注册通知连接变化事件变化接口
     * 
     * @param listener
     */
    public void registerNetworkSwitchListener(NetworkSwitchListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (networkListener) {
            // Duplicates are detected with contains, that is equals, so registering the same
            // listener twice keeps one entry. The same lock guards iteration in
            // notifyNetworkSwitchChange.
            if (!networkListener.contains(listener)) {
                networkListener.add(listener);
            }
        }
    }

    /**
     * 反注册已注册的通知连接变化事件变化接口
     * 
     * @param listener
     */
    public void unRegisterNetworkSwitchListener(NetworkSwitchListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (networkListener) {
            // Removing a listener that was never registered has no effect.
            networkListener.remove(listener);
        }
    }

    // 返回系统WiFi是否打开
    public boolean isWifiEnabled() {
        return this.wifiMgr.isWifiEnabled();
    }

    // 根据wifi BSSID是否在设备列表中来确定
    public boolean isCameraWifiConnected() {
        // 根据当前已连接的WIFI序列号，来判断
        WifiInfo connectwifiInfo = this.wifiMgr.getConnectionInfo();
        if (connectwifiInfo == null) return false;
        String bssid = connectwifiInfo.getBSSID();
        String ssid = connectwifiInfo.getSSID();
        if (StringUtils.isEmpty(bssid) || StringUtils.isEmpty(ssid)) {
            return false;
        }
        // 当前BSSID在设备BSSID列表中
        if (this.phoneMgr.getDevByBSSID(WifiHandler.removeDoubleQue(bssid)) != null) {
            return true;
        }
        else {
            // 网络的ssid在设备ssid列表,且bssid与原网络相同,则判定为设备Station
            if (bssid.equals(originalNet.bssid)
                || WifiHandler.removeDoubleQue(bssid).equals(WifiHandler.removeDoubleQue(originalNet.macAddress))) {
                if (!ssid.equals(originalNet.ssid)) {
                    if (this.phoneMgr.getDevBySSID(WifiHandler.removeDoubleQue(ssid)) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public boolean isCameraWifiConnected(Device dev){
        if (this.wifiMgr == null) return false;
        WifiInfo connectwifiInfo = this.wifiMgr.getConnectionInfo();
        if (dev == null || connectwifiInfo == null) return false;
        String bssid = connectwifiInfo.getBSSID();
        String ssid = connectwifiInfo.getSSID();
        if (StringUtils.isEmpty(bssid) || StringUtils.isEmpty(ssid)) {
            return false;
        }
        // 匹配主设备BSSID
        if (WifiHandler.removeDoubleQue(bssid).equals(dev.bssid)) {
            return true;
        }
        // 匹配副设备BSSID
        if (dev.associationdevList != null) {
            for (Device associationdev : dev.associationdevList) {
                if (WifiHandler.removeDoubleQue(bssid).equals(associationdev.bssid)) {
                    return true;
                }
            }
        }
        // 网络的ssid与设备ssid相同,且bssid与原网络相同,则判定为设备Station
        if (bssid.equals(originalNet.bssid)
            || WifiHandler.removeDoubleQue(bssid).equals(WifiHandler.removeDoubleQue(originalNet.macAddress))) {
            if (!ssid.equals(originalNet.ssid)) {
                // 匹配主设备SSID
                if (WifiHandler.removeDoubleQue(ssid).equals(dev.ssid)) {
                    return true;
                }
                // 匹配副设备SSID
                if (dev.associationdevList != null) {
                    for (Device associationdev : dev.associationdevList) {
                        if (WifiHandler.removeDoubleQue(ssid).equals(associationdev.ssid)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public NetworkInfo.DetailedState getCurrentWifiState() {
        return curWifiState;
    }

    /**
     * 断开设备wifi
     */
    public void removeDeviceWifis() {
        LogcatUtils.printStack(TAG, "removeDeviceWifis");
        // Listeners are told with true that the camera Wi-Fi is dropped before any configuration
        // is removed.
        notifyNetworkSwitchChange(NetworkMgr.ACTION_CAMERA_WIFI_DISCONNECTED, true);
        WifiInfo connectwifiInfo = this.wifiMgr.getConnectionInfo();
        if (connectwifiInfo != null) {
            String bssid = WifiHandler.removeDoubleQue(connectwifiInfo.getBSSID());
            String ssid = WifiHandler.removeDoubleQue(connectwifiInfo.getSSID());
            // The current network is removed when its BSSID is known to VAlbum or when the phone
            // manager treats it as device Wi-Fi.
            if (VAlbum.isContain(bssid) || phoneMgr.isDeviceWifiInfo(bssid, ssid)) {
                this.wifiMgr.removeNetwork(connectwifiInfo.getNetworkId());
            }
        }
        List<WifiConfiguration> configuredWifiList = wifiHandler.getCameraWifiConfigs();
        if (configuredWifiList == null || configuredWifiList.isEmpty()) {
            return;
        }
        for (WifiConfiguration configuredWifi : configuredWifiList) {
            // A configuration is removed when it has the camera priority and a camera-style SSID.
            // Otherwise it is removed only if its SSID matches the SSID of some device in the
            // device list. Configurations matching neither rule stay saved.
            if (configuredWifi.priority == WifiHandler.CAMERA_WIFI_PRIORITY) {
                String deviceWifiName = WifiHandler.removeDoubleQue(configuredWifi.SSID);
                if (VerConstant.isCameraWifi(deviceWifiName)) {
                    this.wifiMgr.removeNetwork(configuredWifi.networkId);
                    continue;
                }
            }
            List<Device> devices = this.phoneMgr.deviceList;
            if (devices != null) {
                for (Device device : devices) {
                    if (StringUtils.isEmpty(device.ssid)) {
                        continue;
                    }
                    if (device.ssid.equals(WifiHandler.removeDoubleQue(configuredWifi.SSID))) {
                        this.wifiMgr.removeNetwork(configuredWifi.networkId);
                        break;
                    }
                }
            }

        }
    }

    /**
     * 是否开启了移动网络连接
     * 
     * @return
     */
    public boolean getMobileDataStatus() {
        boolean ret = false;
        try {
            // Called through reflection, so any missing method or invocation error leaves the
            // result false.
            Method method = netConnMgr.getClass().getMethod("getMobileDataEnabled");
            ret = (Boolean) method.invoke(netConnMgr);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 开启或禁用移动网络连接
     * 
     * @param enable
     */
    public void setMobileDataStatus(boolean enable) {
        try {
            // Reaches the private mService field and invokes setMobileDataEnabled on it. Every
            // reflective failure is printed and ignored, so the caller cannot tell whether the
            // switch worked.
            final Class<?> conmanClass = Class.forName(netConnMgr.getClass().getName());
            final Field iconnectivityManagerField = conmanClass.getDeclaredField("mService");
            iconnectivityManagerField.setAccessible(true);
            final Object iConnectivityManager = iconnectivityManagerField.get(netConnMgr);
            final Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否连接上互联网络(Wifi或网络网络)
     * 
     * @return
     */
    public boolean isInternetConnected() {
        // Mobile data is checked first. Wi-Fi internet is asked of WifiHandler only when mobile
        // data is not connected.
        return isMobileNetworkConnected() || isInternetWifiConnected();
    }

    public boolean isInternetWifiConnected() {
        // Before init() the handler does not exist, so Wi-Fi internet is reported as absent.
        if (wifiHandler == null) return false;
        return wifiHandler.isInternetWifiOK();
    }

    public boolean isMobileNetworkConnected() {
        NetworkInfo mInetNetInfo = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        VLog.v(TAG, "isMobileNetworkConnected netInfo = "+mInetNetInfo);
        if (mInetNetInfo != null) {
            return mInetNetInfo.isConnected();
        }
        else {
            return false;
        }
    }

    public boolean pingHostByQueryInfo(String host) {
        try {
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            // Probes the host's device-info endpoint. Only HTTP 200 counts as reachable, and every
            // error, including the 350 ms connect and 150 ms read timeouts, returns false.
            String url = String.format("http://%s/?query_devinfo", host);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(350);
            connection.setReadTimeout(150);
            int responsecode = connection.getResponseCode();
            return responsecode == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // 请求失败视为不可达
        }
        return false;
    }

    public static boolean pingHost(String strHost, int nTimes) {
        boolean bResult = false;

        try {
            // Runs the system ping with nTimes packets and a one-second deadline. An exit status
            // of 0, meaning at least one reply, gives true. waitFor blocks the calling thread
            // until ping exits.
            String[] strCommand = {"/system/bin/ping", "-q", "-c", String.valueOf(nTimes), "-w", "1", strHost};
            Process process = Runtime.getRuntime().exec(strCommand);
            if (process.waitFor() == 0) {
                bResult = true;
            }
            else {
                bResult = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }

    private long lastTimeNearbyNotify;

    private void notifyDeviceNeary() {
        long curTime = System.currentTimeMillis();
        // Throttled to one call per two seconds. With events at 0, 1500 and 2500 ms, only 0 and
        // 2500 pass, because 2500 - 0 > 2000. The field starts at 0, so the first call always
        // passes.
        if (curTime - this.lastTimeNearbyNotify > 2 * 1000) {
            this.lastTimeNearbyNotify = curTime;
            wifiHandler.getCameraWifiList();
            this.phoneMgr.notifyMessage(GlobalMsgID.PHONE_AP_DEVICE_WIFI_NEARBY_NEWEST, null);
        }
    }

    /**
     * 通知已注册的监听器网络切换事件
     * 
     * @param action
     * @param obj
     */
    public void notifyNetworkSwitchChange(int action, Object obj) {
        // Calls before init() are dropped, and so are calls with a null obj. Neither case updates
        // lastNetworkAction.
        if (!this.isInitOk) return;
        
        synchronized (this.networkListener) {
            LogcatUtils.printStack(TAG, "notifyNetworkSwitchChange action:"+action+ " obj:"+obj);
            if (obj == null) return;
            
            // Recorded whether or not any listener is registered, so notifyCameraNetworkOk sees
            // the latest action even with no listeners.
            lastNetworkAction = action;
            for (NetworkSwitchListener listener : this.networkListener) {
                try {
                    VLog.v(TAG, "notifyNetworkSwitchChange listener:"+listener.getClass().getName());
                    // obj is cast per action: Boolean for disconnected, Device for connected and
                    // VNetworkInfo for internet. A failing cast or listener error is caught and
                    // logged per listener, so the remaining listeners still run. The phone
                    // messages are posted once per listener.
                    if (ACTION_CAMERA_WIFI_DISCONNECTED == action) {
                        listener.onCameraWifiDisconnected((Boolean) obj);
                    }
                    else if (ACTION_CAMERA_WIFI_CONNECTED == action) {
                        listener.onCameraWifiConnected((Device) obj);
                        phoneMgr.notifyMessage(GlobalMsgID.PHONE_INTERNET_DISCONNECT, false);
                    }
                    else if (ACTION_INTERNET_CONNECTED == action) {
                        listener.onInternetConnected((VNetworkInfo) obj);
                        phoneMgr.notifyMessage(GlobalMsgID.PHONE_INTERNET_CONNECTED, null);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, listener.getClass().getName() + " " + action + " " + obj, e);
                }
            }
        }
    }

    // 非连接成功的通知，若上次已通知过设备连接则不再重复通知
    public void notifyCameraNetworkOk(boolean connectOk, Device dev){
        // A successful connection always notifies. An unconfirmed one is skipped if the last
        // action sent was already CONNECTED.
        if (!connectOk) {
            if(lastNetworkAction == ACTION_CAMERA_WIFI_CONNECTED){
                return;
            }
        }
        notifyNetworkSwitchChange(ACTION_CAMERA_WIFI_CONNECTED, dev);
    }
    
    /**
     * 切换手机网络到摄像头网络
     * 
     * @param dev
     */
    public void startNetworkConnectTask(Device dev, NetworkConnectListener connListener) {
        startNetworkConnectTask(dev, CONNECT_TIME_OUT, connListener);
    }

    public void startNetworkConnectTask(Device dev, long timeout, NetworkConnectListener connListener) {
        LogcatUtils.printStack(TAG, dev);
        // Without a listener nothing happens, and a null device is reported through onException.
        if (connListener == null) {
            return;
        }

        // 1)预处理
        if (dev == null) {
            connListener.onException(UCode.DATA_METHOD_PARAMS_ERROR);
            return;
        }
        boolean isOriginNetOk = false;
        // Devices of type 2 count as reachable whenever internet Wi-Fi or mobile data is up. Other
        // devices need the phone joined to their own Wi-Fi, matched by BSSID, SSID and IP.
        if (dev.devType == 2) {
            isOriginNetOk = (wifiHandler.isInternetWifiOK() || isMobileNetworkConnected());
        }
        else {
            isOriginNetOk = wifiHandler.isCameraWifiOK(dev.bssid, dev.ssid, dev.ipAddrStr);
        }
        // The listener decides from the current state whether to stop here. If it stops while the
        // device is already reachable, a connected notice is sent unless one was the last action.
        boolean finish = connListener.onPreConn(isOriginNetOk, wifiHandler.isWifiConnected());
        if (finish) {
            if (isOriginNetOk) {
                notifyCameraNetworkOk(false, dev);
            }
            return;
        }

        // 启动连接任务
        new WifiConnectTask(this, "NetworkConnectTask", connListener, dev, timeout).start();
    }

    /**
     * Minimal background-work contract: doInBackground yields a UCode value that is then handed to
     * onPostExecute.
     */
    interface SyncTask {
        Integer doInBackground();

        void onPostExecute(Integer uCode);
    }
    
    /**
     * 无线投屏搜索设备操作
     * @param isWirelessScreen
     * @param vwifi
     * @return
     */
    public synchronized List<Device> searchDevice(boolean isWirelessScreen, WifiHandler.VWifi vwifi) {
        List<Device> devices = new ArrayList<Device>();
        // Wireless-screen mode never yields devices, and a null vwifi yields an empty list.
        // Otherwise exactly one device is returned, at a fixed address chosen by the SSID check.
        if (isWirelessScreen) return devices;
        
        try {
            VLog.v(TAG, "---getDhcpInfo():"+wifiMgr.getDhcpInfo());
            if (vwifi != null) {
                if (VerConstant.isvYouApiMfr(StringUtils.removeDoubleQue(vwifi.SSID), "")) {
                    Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
                    devices.add(dev);
                }else{
                    Device dev = new Device(VerConstant.NVT_API_DEV_IP);
                    devices.add(dev);
                }
            }
            
        } catch (Exception e) {
            VLog.e(TAG, "NetworkMgr.searchDevice", e);
        }
        return devices;
    }
    
    /**
     * 启动网络连接任务
     * @param listener
     */
    public void startInternetConnectTask(final NetworkConnectListener listener){
        if (GlobalConfig.IS_PRINTF_VLOG_MODE) {
            LogcatUtils.printStack(TAG, null);
        }
        // Without a listener, the task runs only when internet is down. With a listener, onPreConn
        // may end it early. The global auto-reset switch must also allow it.
        if (listener == null && isInternetConnected()) {
            return;
        }
        if (listener != null && listener.onPreConn(isInternetConnected(), isInternetWifiConnected())) {
            return;
        }
        if(!GlobalConfig.isSuportAutoResetNetwork()){
            return;
        }
        
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                try {
                    int uCode = UCode.NET_WIFI_OK;
                    int timeout = CONNECT_TIME_OUT;
                    int delay = 300;
                    
                    wifiHandler.openWifi();
                    // Waits for Wi-Fi to turn on, checking up to ten times with a one-second sleep
                    // after each failed check, so about ten seconds at most.
                    int wait = 0;
                    while (wait++ < 10) {
                        if (wifiMgr.isWifiEnabled()) {
                            break;
                        }
                        Thread.sleep(1000);
                    }
                    if (!wifiMgr.isWifiEnabled()) {
                        return UCode.NET_WIFI_CANNOT_OPEN;
                    }
                    
                    if (isInternetWifiConnected()) {
                        return uCode;
                    }
                    if (listener != null && listener.onConnecting()) {
                        return UCode.NET_WIFI_CANCEL_CONN;
                    }
                    
                    // Forced restore ignores the background-running check, so the original network
                    // is rejoined even in the foreground.
                    restoreOriginalNetwork(true);
                    int elapsed = 0;
                    while (true) {
                        // elapsed grows before the check, so the timeout hits on the 67th pass (67
                        // × 300 = 20100 ≥ 20000), after 66 sleeps or about 19.8 s. onConnecting
                        // returning true cancels the wait.
                        elapsed += delay;
                        if (elapsed >= timeout) {
                            uCode = UCode.NET_WIFI_TIMEOUT;
                            break;
                        }
                        else if (isInternetWifiConnected()) {
                            break;
                        }
                        Thread.sleep(delay);
                        if(listener != null && listener.onConnecting()){
                            uCode = UCode.NET_WIFI_CANCEL_CONN;
                            break;
                        }
                    }
                    return uCode;
                } catch (Exception e) {
                    VLog.e(TAG, "connect wifi exception.", e);
                    return UCode.NET_WIFI_UNKNOWN;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                if(listener == null){
                    return;
                }
                // Runs on the UI thread. Every non-OK result is reported through onException, and
                // then the final result is always delivered with freshly queried state. Wi-Fi
                // internet is reported only when some internet is up.
                listener.setUCode(result);
                if (result != UCode.NET_WIFI_OK) {
                    listener.onException(result);
                }
                boolean isInternetOk = isInternetConnected();
                boolean isInternetWifiOk = isInternetOk ? isInternetWifiConnected() : false;
                listener.onConnectResult(isInternetOk, isInternetWifiOk);
            }
        });
    }

    void recordOriginalNetworkIfIdle() {
        // 当前连接成功原网络被忽略
        if (!isDevConnTaskRunning() && !isCameraWifiConnected()) {
            recordOriginalNetwork();
        }
    }

    // 记录原始网络wifi
    public void recordOriginalNetwork() {
        // get original wifi is enabled or not
        originalNet.isWifiEnable = wifiMgr.isWifiEnabled();
        // With Wi-Fi off or no connection info, only wifiInfo and isWifiConnected are cleared.
        // bssid, ssid and macAddress keep their previous values, which the camera checks still
        // compare against.
        if (!originalNet.isWifiEnable) {
            originalNet.wifiInfo = null;
            originalNet.isWifiConnected = false;
        }
        else {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo == null) {
                originalNet.wifiInfo = null;
                originalNet.isWifiConnected = false;
            }
            else {
                originalNet.wifiInfo = wifiInfo;
                originalNet.bssid = wifiInfo.getBSSID();
                originalNet.ssid = wifiInfo.getSSID();
                originalNet.macAddress = wifiInfo.getMacAddress();
                NetworkInfo wifiNet = this.netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                originalNet.isWifiConnected = wifiNet != null && wifiNet.isConnected();
            }
        }
        VLog.i(TAG, "recordOriginalNetwork " + originalNet.toString());
    }
    
    /**
     * 启动时初始化原始网络：记下wifi开关状态；当前连着的是摄像头wifi时不把它记作原网络
     */
    public void initOriginalNetwork() {
        // The Wi-Fi switch state is stored even when the early return below skips recording the
        // connection.
        originalNet.isWifiEnable = wifiMgr.isWifiEnabled();
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null && (isCameraWifiConnected()
                || VerConstant.isCameraWifi(WifiHandler.removeDoubleQue(wifiInfo.getSSID())))) {
            VLog.i(TAG, "initOriginalNetwork on camera wifi, not recorded.");
            return;
        }
        recordOriginalNetwork();
    }

    /**
     * 获取一次最新的原始Wifi状态
     */
    public void forceMarkOriginalNetwork(){
        recordOriginalNetwork();
    }

    /** 是否有连接到设备的任务 */
    public boolean isDevConnTaskRunning() {
        return !apDevConnTask.isTaskCancel();
    }

    private void interruptConnTask() {
        apDevConnTask.cancelTask();
    }

    /** 重连车机wifi 如果正在重连车机过程中，仍要重连车机 */
    public void reconnectApCameraNetwork() {
        Device curDev = phoneMgr.curConnectDev;
        // Type 2 devices have no camera Wi-Fi to rejoin, and an already joined device needs
        // nothing.
        if (curDev == null || curDev.devType == 2) {
            return;
        }
        if (isCameraWifiConnected(curDev)) {
            return;
        }
        // The current network is recorded before the connect task takes Wi-Fi away, so it can be
        // restored later; it is skipped while a connect task runs or a camera network is joined.
        recordOriginalNetworkIfIdle();

        // Any running connect task is cancelled before a new one replaces it, so only one
        // background reconnect is active.
        interruptConnTask();
        // 这里会切掉当前主wifi
        Device connDev = curDev.getCurConnectDev();
        // The task also acts as the connect listener, so isDevConnTaskRunning follows this
        // connection until it is cancelled.
        apDevConnTask = new BgConnApCameraTask(connDev);
        startNetworkConnectTask(connDev, BG_DEV_CONNECT_TIME_OUT, apDevConnTask);
    }

    /** 回复网络 */
    public void restoreOriginalNetwork() {
        restoreOriginalNetwork(false);
    }
    
    /**
     * 
     * @param forceNetwork 忽略后台运行状态
     */
    public void restoreOriginalNetwork(boolean forceNetwork) {
        if(!this.isInitOk){
            return;
        }
        if(!GlobalConfig.isSuportAutoResetNetwork()){
            return;
        }
        // Unforced restores happen only while the status manager reports background running.
        if(!forceNetwork && !statusMgr.isBgRunning()){
            return;
        }
        
        // terminal new wifi conn
        interruptConnTask();
        // Device Wi-Fi configurations are removed only when automatic Wi-Fi control is enabled in
        // the configuration.
        if (AppLib.getInstance().configMgr.config.autoWifiCtrl) {
            removeDeviceWifis();
        }

        // notify last internet is ok.
        if (isNotifyInternetFlag++ % 3 == 0 && AppLib.getInstance().isInit() && isInternetConnected()) {
            notifyNetworkSwitchChange(ACTION_INTERNET_CONNECTED, originalNet);
        }

        // If Wi-Fi was originally off, it is turned off again and nothing is rejoined.
        if (!originalNet.isWifiEnable) {
            wifiHandler.closeWifi();
            return;
        }

        if (originalNet.wifiInfo != null) {
            // 已在原网络
            if (isInternetWifiConnected()) {
                WifiInfo wifiInfo = this.wifiMgr.getConnectionInfo();
                if (wifiInfo != null && !StringUtils.isEmpty(wifiInfo.getBSSID())) {
                    // 当前网络与原始网络相同
                    if (wifiInfo.getBSSID().equals(originalNet.wifiInfo.getBSSID())) {
                        originalNet.wifiInfo = wifiInfo;
                        return;
                    }
                }
            }

            if (originalNet.wifiInfo.getNetworkId() > -1) {
                this.wifiMgr.enableNetwork(originalNet.wifiInfo.getNetworkId(), true);

                WifiInfo curInfo = originalNet.wifiInfo;
                if (curInfo != null) {
                    String curSsid = curInfo.getSSID();
                    String curBssid = curInfo.getBSSID();
                    // After enabling the original network, the method returns only if its SSID and
                    // BSSID belong to no device. If the original matches a device, or has no valid
                    // network ID, it falls through to randomConnWifi.
                    boolean useFreeWifi = (phoneMgr.getDevBySSID(curSsid) == null);
                    boolean useAvaliableWifi = useFreeWifi && phoneMgr.getDevByBSSID(curBssid) == null;
                    if (useFreeWifi && useAvaliableWifi) {
                        return;
                    }
                }
            }
        }

        VLog.i(TAG, "normal wifi record exception.");
        wifiHandler.randomConnWifi();
    }
    
    /**
     * 根据networkId删除wifi配置，networkId小于0时不处理
     * @param networkId
     */
    public void removeWifiConfigByNetworkId(int networkId) {
        if (AppLib.getInstance().configMgr.config.autoWifiCtrl) {
            // Negative IDs, such as the -1 from getWifiNetworkIdByBssid, are ignored. Nothing is
            // removed unless automatic Wi-Fi control is on.
            if (networkId >= 0) {
                wifiMgr.removeNetwork(networkId);
            }
        }
    }

    /**
     * 当前连接的wifi与bssid相同时返回其网络ID，否则返回-1
     * 
     * @param bssid
     * @return
     */
    public int getWifiNetworkIdByBssid(String bssid) {
        if (StringUtils.isEmpty(bssid)) return -1;
        WifiInfo conWifi = wifiMgr.getConnectionInfo();
        if (conWifi == null) return -1;
        // The current BSSID has its quotes removed before comparison, while the argument is
        // compared exactly as given.
        if (bssid.equals(WifiHandler.removeDoubleQue(conWifi.getBSSID()))) {
            return conWifi.getNetworkId();
        }
        return -1;
    }
}
