/*
 * Finds the IP address of a device whose Wi-Fi network name starts with "IOV_" by broadcasting a
 * UDP probe on the phone's current subnet and waiting for a reply. It also swaps a device's
 * primary and third-party network settings depending on which IOV network a camera Wi-Fi scan
 * shows. getThirdPartyWifi drives the probe: sendUDPBroadcast opens the shared static transport
 * and starts two timers, a sender and a reply poller, which hand the result back through the
 * static ipAddress and isSendUdpBroadcast fields. Every run overwrites the same static transport,
 * timers and flags, so only one probe works correctly at a time.
 */
package com.bririrex.app.sdk.utils.iovudp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IOVWifiUtils {
    private static final String TAG = "IOVWifiUtils";
    /**
     * Address parsed from the most recent probe reply; getThirdPartyWifi resets it to null before
     * each probe, so null afterwards means no reply arrived.
     */
    public static String ipAddress;

    private static IOVUdpTransport udpTransport;
    private static Timer udpSendTimer;
    /**
     * Counts send ticks: the sender stops after 8 sends, and the reply poller sets it to 8 to mark
     * the run finished.
     */
    public static int sendUDPCount;

    private static Timer udpReceiveTimer;

    /**
     * Set to true by whichever timer ends the probe; getThirdPartyWifi waits on it and then resets
     * it to false.
     */
    public static boolean isSendUdpBroadcast;

    /**
     * Returns a copy in which character 12288 becomes a plain space and every character strictly
     * between 65280 and 65375 is shifted down by 65248, e.g. 65281 becomes 33 ('!'); all other
     * characters are kept.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    public static String getBroadcastIpAddress() {
        String localip = intToIp(getWifiInfo().getIpAddress());
        return localip.substring(0, localip.lastIndexOf(".") + 1) + "255";
    }

    /**
     * Blocks the calling thread, checking every 300 ms, until a probe timer sets
     * isSendUdpBroadcast; with no reply that takes about 32 seconds (8 sends 4 s apart, then a
     * stopping tick). A device whose ssid does not start with "IOV_" is left untouched, and
     * ipAddrStr is overwritten only when a reply supplied an address.
     */
    public static void getThirdPartyWifi(Device device) {
        if (isSsidStartsWithIOV(device)) {
            ipAddress = null;
            sendUDPBroadcast(device);
            while (!isSendUdpBroadcast) {
                TimeUtils.sleep(300);
            }
            // Reset so that the next probe's wait loop starts out blocked.
            isSendUdpBroadcast = false;
            if (ipAddress != null) {
                device.ipAddrStr = ipAddress;
            }
        }
    }

    public static WifiInfo getWifiInfo() {
        WifiManager wifiManager = (WifiManager) AppLib.getInstance().appContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo;
    }

    /**
     * The int holds the first octet in its lowest byte, so bytes are read from low to high:
     * 0x0100A8C0 gives 192.168.0.1.
     */
    public static String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * True when either the primary or the third-party SSID starts with "IOV_"; empty or null SSIDs
     * count as no match.
     */
    public static boolean isIOV(Device device) {
        boolean flag = false;
        if (isSsidStartsWithIOV(device)) {
            flag = true;
        } else if (!StringUtils.isEmpty(device.thirdDeviceSsid) && device.thirdDeviceSsid.startsWith("IOV_")) {
            flag = true;
        }
        return flag;
    }

    public static boolean isSsidStartsWithIOV(Device device) {
        boolean flag = false;
        if (!StringUtils.isEmpty(device.ssid) && device.ssid.startsWith("IOV_")) {
            flag = true;
        }
        return flag;
    }

    /**
     * The address lookup and timer setup run on a new thread, so this returns at once and signals
     * completion only through isSendUdpBroadcast. The passed device is not used; the probe is
     * built around a fresh Device.
     */
    public static void sendUDPBroadcast(Device device) {
        VLog.v(TAG, "sendUDPBroadcast-start");
        // Reset before the timers start so that the sender gets its full 8 attempts.
        sendUDPCount = 0;
        startUDPTransport();
        Device device_get = new Device();
        final IOVSendMsg sendMsg = new IOVSendMsg(device_get);

        sendMsg.payloadStr = NetworkContast.multicastStr;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the lookup fails, the error is only logged and both timers still start
                    // without a destination having been set here.
                    sendMsg.dstAddr = InetAddress.getByName(getBroadcastIpAddress());
                } catch (UnknownHostException e) {
                    VLog.e(TAG, e);
                }
                sendMsg.dstPort = NetworkContast.multicastPort;

                udpSendTimer = new Timer();
                udpSendTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        VLog.v(TAG, "udpReceiveTimer-sendUDPCount:" + sendUDPCount);
                        // Post-increment means ticks with counts 0 to 7 send, so 8 probes go out
                        // at 0, 4, ..., 28 s. The tick at 32 s closes the transport, cancels both
                        // timers and signals completion with ipAddress still null.
                        if (sendUDPCount++ < 8) {
                            IOVWifiUtils.udpTransport.send(sendMsg, false);
                        } else {
                            stopUDPTransport();
                            cancel();
                            if (udpReceiveTimer != null) {
                                udpReceiveTimer.cancel();
                            }
                            isSendUdpBroadcast = true;
                        }
                    }
                }, 0, 1000 * 4);
                udpReceiveTimer = new Timer();
                udpReceiveTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs every 100 ms and rescans the transport's whole list of received
                        // replies on each tick.
                        if (null != IOVWifiUtils.udpTransport.getasynReceiveRspMsgs() && IOVWifiUtils.udpTransport.getasynReceiveRspMsgs().size() > 0) {
                            for (IOVAsynRspMsg rspMgr : IOVWifiUtils.udpTransport.getasynReceiveRspMsgs()) {
                                if (rspMgr.toString().contains(NetworkContast.multicastStr + ":")) {
                                    // This local shadows the static field, which is why the
                                    // assignment below names the class explicitly.
                                    String ipAddress = rspMgr.toString();
                                    VLog.v(TAG, "收到IP地址" + ipAddress);
                                    // Marks the send budget as spent, so any send tick that still
                                    // fires takes the stopping branch.
                                    sendUDPCount = 8;
                                    stopUDPTransport();
                                    cancel();
                                    udpSendTimer.cancel();
                                    IOVWifiUtils.ipAddress = ipAddress.substring(ipAddress.lastIndexOf(":") + 1, ipAddress.length());
                                    // Completion is signalled last, after the address has been
                                    // stored.
                                    isSendUdpBroadcast = true;
                                    break;
                                }
                            }
                        }
                    }
                }, 0, 100);
            }
        }).start();

    }

    /**
     * Replaces the shared transport with a new one bound to the broadcast address and the
     * multicast port. Any exception is only logged, and the probe carries on with whatever state
     * the transport reached.
     */
    public static void startUDPTransport() {
        VLog.v(TAG, "startUDPTransport-start");
        try {
            IOVWifiUtils.udpTransport = new IOVUdpTransport();
            ConnInfo connInfo = new ConnInfo();
            connInfo.ipAddr = IOVWifiUtils.getBroadcastIpAddress();
            VLog.v(TAG, "getBroadcastIpAddress:" + connInfo.ipAddr);
            connInfo.port = NetworkContast.multicastPort;
            udpTransport.init(connInfo);
            udpTransport.start();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 停止UDP传输
     */
    public static void stopUDPTransport() {
        // Acts only on a transport that exists and reports running, so a second call, or a call
        // before any start, does nothing.
        if (null != udpTransport && udpTransport.isRunning) {
            udpTransport.stop();
        }
    }

    public static void swap(Device device) {
        String tempSsid = device.ssid;
        String tempWifiPwd = device.wifiPwd;
        String tempBssid = device.bssid;

        String tempIpAddrStr = device.ipAddrStr;

        // Exchanges the primary and third-party SSID, password, BSSID and IP. Calling this twice
        // restores the original values, except that an empty third-party IP is replaced by the
        // default address (the camera address setting).
        device.ssid = device.thirdDeviceSsid;
        device.wifiPwd = device.thirdDevicePwd;
        device.bssid = device.thirdDeviceBssid;
        if (StringUtils.isEmpty(device.thirdDeviceIp)) {
            device.ipAddrStr = NetworkContast.devIp("193.168.0.1");
        } else {
            device.ipAddrStr = device.thirdDeviceIp;
        }

        device.thirdDeviceSsid = tempSsid;
        device.thirdDevicePwd = tempWifiPwd;
        device.thirdDeviceBssid = tempBssid;
        device.thirdDeviceIp = tempIpAddrStr;
        VLog.v(TAG, device.toString() + "  thirdDeviceSsid:" + device.thirdDeviceSsid + "  thirdDevicePwd:" + device.thirdDeviceBssid + " thirdDevicePwd:" + device.thirdDeviceBssid);
    }

    /**
     * Makes the IOV network that a camera Wi-Fi scan currently shows the primary one. An IOV
     * primary SSID missing from the scan is swapped out, whatever the third-party SSID is, and an
     * IOV third-party SSID present in the scan is swapped in. When the primary SSID starts with
     * "IOV_", the third-party branch is never checked.
     */
    public static void wifiIsNearby(Device device) {
        if (isSsidStartsWithIOV(device)) {
            boolean flag = false;
            List<WifiHandler.VWifi> wifiList = AppLib.getInstance().phoneMgr.netMgr.wifiHandler.getCameraWifiList();
            for (WifiHandler.VWifi vwifi : wifiList) {
                // The match is exact and case-sensitive; the loop keeps scanning after a hit,
                // which does not change the result.
                if (vwifi.SSID.equals(device.ssid)) {
                    flag = true;
                }
            }
            if (!flag) {
                swap(device);
            }
        } else if (device.thirdDeviceSsid != null && device.thirdDeviceSsid.startsWith("IOV_")) {
            boolean flag = false;
            List<WifiHandler.VWifi> wifiList = AppLib.getInstance().phoneMgr.netMgr.wifiHandler.getCameraWifiList();
            for (WifiHandler.VWifi vwifi : wifiList) {
                if (vwifi.SSID.equals(device.thirdDeviceSsid)) {
                    flag = true;
                }
            }
            if (flag) {
                swap(device);
            }
        }
    }
}
