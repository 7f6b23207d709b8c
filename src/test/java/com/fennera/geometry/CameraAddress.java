package com.fennera.geometry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.third.nvt.NvtContast;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.stubs.dashcam.DashcamServer;

import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;

/** The app's camera address settings (NetworkContast) pointed at a dashcam stand-in on this machine. */
public final class CameraAddress {
    private CameraAddress() {
    }

    /** Points the settings at cam; running the answer puts the former settings back. */
    public static Runnable pointAt(DashcamServer cam) {
        final String oldHost = NetworkContast.VYOU_DFT_IPADDR;
        final int oldPort = NetworkContast.HTTP_PORT;
        final int oldCtrlPort = NetworkContast.ctrlPort;
        final int oldAvDataPort = NetworkContast.avDataPort;
        final int oldMailPort = NvtContast.MAIL_SOCKET_PORT;
        NetworkContast.VYOU_DFT_IPADDR = "127.0.0.1";
        NetworkContast.HTTP_PORT = cam.port();
        NetworkContast.ctrlPort = cam.ctrlPort();
        NetworkContast.avDataPort = cam.avDataPort();
        NvtContast.MAIL_SOCKET_PORT = cam.mailPort();
        return () -> {
            NetworkContast.VYOU_DFT_IPADDR = oldHost;
            NetworkContast.HTTP_PORT = oldPort;
            NetworkContast.ctrlPort = oldCtrlPort;
            NetworkContast.avDataPort = oldAvDataPort;
            NvtContast.MAIL_SOCKET_PORT = oldMailPort;
        };
    }

    /**
     * Points the settings at cam, which serves the test's card folder; running the answer stops cam,
     * puts the former settings back and deletes the folder with its files.
     */
    public static Runnable pointAt(DashcamServer cam, File card) {
        final Runnable restore = pointAt(cam);
        return () -> {
            cam.stop();
            restore.run();
            for (File f : card.listFiles()) {
                f.delete();
            }
            card.delete();
        };
    }

    /**
     * The phone on cam's Wi-Fi (as the app's NetworkMgr sees it, through the context AppLib was
     * started with) and cam connected, as ConnectDeviceAsyncTask leaves it; running the answer lets
     * the camera go and puts the former Wi-Fi back.
     */
    public static Runnable connect(DashcamServer cam, String mac) throws Exception {
        final DeviceService devMgr = AppLib.getInstance().devMgr;
        final WifiManager wifiMgr = (WifiManager) AppLib.getInstance().appContext.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo oldWifiInfo = wifiMgr.getConnectionInfo();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(cam.ssid);
        shadowOf(info).setBSSID(mac);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.10"));
        shadowOf(wifiMgr).setConnectionInfo(info);
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = mac;
        dev.ssid = cam.ssid;
        dev.wifiPwd = cam.wifiPwd;
        assertEquals(0, devMgr.connectToDevWhenAdd(dev));
        return () -> {
            devMgr.deviceDisconnected(devMgr.getCurConnectDev());
            shadowOf(wifiMgr).setConnectionInfo(oldWifiInfo);
        };
    }
}
