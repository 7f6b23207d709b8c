/*
 * Checks WifiHandler against Robolectric's shadow WifiManager and ConnectivityManager. Scan
 * results fed to the shadow become the camera and nearby lists, a camera network saved through
 * connectToWifi is read back from the configured networks, and a faked joined network drives the
 * checks on the current connection. Each test builds a fresh handler in setUp, so the scenario
 * lives only in the shadows' state, and joined must run before any check that needs a connection.
 */
package com.bririrex.app.sdk.bz.phone.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiHandlerTest {
    private WifiManager wifiMgr;
    private ConnectivityManager connMgr;
    private WifiHandler handler;

    @Before
    public void setUp() {
        // This build's flavour, as GlobalConfig.init sets it at start. Set here because loading the
        // APP_MODE enum before GlobalConfig (as a switch on it does) leaves appMode null.
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        Context context = RuntimeEnvironment.getApplication();
        wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The handler gets the application's own system services, so whatever a test puts into
        // their shadows is what it reads.
        handler = new WifiHandler(null, wifiMgr, connMgr, new VNetworkInfo());
    }

    /**
     * Only SSID, BSSID and level are set, level being the signal in dBm (nearer zero is stronger);
     * everything else keeps its default.
     */
    private static ScanResult scan(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    /**
     * Both services must report the join: the connection info carries the SSID, the BSSID and a
     * LAN address, and ConnectivityManager reports a connected Wi-Fi network.
     */
    private void joined(String ssid, String bssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.10"));
        shadowOf(wifiMgr).setConnectionInfo(info);
        shadowOf(connMgr).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void scanListsCameraWifisStrongestFirst() {
        // Two camera SSIDs in different letter case, one home network, and a 5 GHz twin that
        // shares GEOMETRY_A1's BSSID.
        shadowOf(wifiMgr).setScanResults(Arrays.asList(
                scan("geometry_C3", "a0:00:00:00:00:03", -70),
                scan("HomeNet", "a0:00:00:00:00:02", -30),
                scan("GEOMETRY_A1", "a0:00:00:00:00:01", -40),
                scan("GEOMETRY_A1_5G", "a0:00:00:00:00:01", -42)));

        // After sorting, GEOMETRY_A1 at -40 dBm comes before geometry_C3 at -70 dBm. The twin goes
        // into A1's repeatSsidList rather than getting its own entry, which leaves 2 entries.
        List<WifiHandler.VWifi> cameras = handler.getCameraWifiList();
        java.util.Collections.sort(cameras);
        assertEquals(2, cameras.size());
        assertEquals("GEOMETRY_A1", cameras.get(0).SSID);
        assertEquals(Arrays.asList("GEOMETRY_A1_5G"), cameras.get(0).repeatSsidList);
        assertEquals(3, handler.getNearbyWifis().size());
        // isNearby accepts the quoted form Android uses for SSIDs, and it finds a twin that is
        // listed only inside another entry.
        assertTrue(handler.isNearby("\"GEOMETRY_A1_5G\""));
        assertFalse(handler.isNearby("geometry_X9"));
    }

    @Test
    public void connectSavesCameraConfigAndChecksTheJoinedNetwork() throws Exception {
        // A second connect to the same SSID replaces the saved password instead of adding a
        // configuration, so the single entry ends up holding "87654321".
        assertTrue(handler.connectToWifi("geometry_C3", "12345678", 3));
        assertTrue(handler.connectToWifi("geometry_C3", "87654321", 3));
        List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();
        assertEquals(1, configs.size());
        WifiConfiguration config = configs.get(0);
        // The saved configuration keeps both the SSID and the key wrapped in double quotes.
        assertEquals("\"geometry_C3\"", config.SSID);
        assertEquals("\"87654321\"", config.preSharedKey);
        assertEquals(WifiHandler.CAMERA_WIFI_PRIORITY, config.priority);
        assertTrue(shadowOf(wifiMgr).isNetworkEnabled(config.networkId));
        assertEquals(1, handler.getCameraWifiConfigs().size());
        // Saving and enabling the network is not enough: while nothing is joined, the camera check
        // fails.
        assertFalse(handler.isCameraWifiOk("geometry_C3", 0, "192.168.0.1"));

        joined("geometry_C3", "a0:00:00:00:00:03");
        assertTrue(handler.isConnectSSIDChecked("geometry_C3"));
        assertTrue(handler.isCameraWifiOk("geometry_C3", 0, "192.168.0.1"));
        // The BSSID matches even though it is given in upper case, and it passes on its own even
        // with a different SSID.
        assertTrue(handler.isCameraWifiOK("A0:00:00:00:00:03", "other", "192.168.0.1"));
        assertFalse(handler.isCameraWifiOK("a0:00:00:00:00:09", "geometry_X9", "192.168.0.1"));
        WifiHandler.VWifi current = handler.getCurrentConnectWifiInfo();
        assertEquals("geometry_C3", current.SSID);
        assertTrue(WifiHandler.checkWifiInfoValidate(current));
        assertEquals(-1, handler.getWifiLastConnDetailsBySsid("geometry_C3"));
    }

    @Test
    public void homeWifiIsNoCameraAndNoWifiMeansNoCurrentInfo() throws Exception {
        // With no joined network there is no current info at all, rather than an invalid one.
        assertNull(handler.getCurrentConnectWifiInfo());
        joined("HomeNet", "a0:00:00:00:00:02");
        // When the joined network's name is not a camera's, the current info exists but fails
        // validation.
        assertFalse(WifiHandler.checkWifiInfoValidate(handler.getCurrentConnectWifiInfo()));
        assertFalse(handler.isCameraWifiOk("geometry_C3", 0, "192.168.0.1"));
    }
}
