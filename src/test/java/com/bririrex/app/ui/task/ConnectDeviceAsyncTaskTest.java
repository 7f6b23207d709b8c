/*
 * Runs by hand the connect steps that ConnectDeviceAsyncTask.doInBackground takes once the phone
 * is on the camera's Wi-Fi. The steps are: search the network for the device, drop the current
 * connection, copy the Wi-Fi details onto the found device, then connect it as a newly added
 * device. setUp writes two videos and a photo to a temp card and starts a local camera server on a
 * free port. It then points the app at that server through CameraAddress.pointAt, whose returned
 * Runnable tearDown runs after each test.
 */
package com.bririrex.app.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * The connect steps of ConnectDeviceAsyncTask.doInBackground once the phone is on the camera's
 * Wi-Fi (as GeometryCamerasFragment.tryAgainAutoConnect starts it), against the dashcam stand-in
 * on 127.0.0.1 (setup as in DeviceServiceDashcamTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceAsyncTaskTest {
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;
    private DeviceService devMgr;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        write(new File(card, "20240101120000_B.mp4"), 4096);
        write(new File(card, "20240101120100_B.mp4"), 4096);
        write(new File(card, "20240101120000_B.jpg"), 2048);
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        // The Runnable is kept so tearDown can run it after each test.
        stopCamera = CameraAddress.pointAt(cam, card);
        SdkStart.once();
        devMgr = AppLib.getInstance().devMgr;
    }

    @After
    public void tearDown() {
        stopCamera.run();
    }

    /**
     * The content is all zero bytes; the card only needs the files to exist with these names and
     * sizes.
     */
    private static void write(File f, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }
    @Test
    public void cameraFoundOnItsWifiBecomesTheConnectedDevice() {
        WifiHandler.VWifi vwifi = new WifiHandler.VWifi();
        // The SSID keeps its surrounding double quotes, the form in which Android's WifiInfo
        // reports an SSID.
        vwifi.SSID = "\"geometry_test\"";
        vwifi.BSSID = "02:00:00:00:00:08";
        vwifi.wifiPwd = "1234567890";
        NetworkMgr netMgr = AppLib.getInstance().phoneMgr.netMgr;

        // Exactly one device must come back from the local server, or the test fails before any
        // connect step.
        List<Device> devList = netMgr.searchDevice(false, vwifi);
        assertEquals(1, devList.size());
        Device dev = devList.get(0);
        // Any previously connected device is dropped first, so that afterwards getCurConnectDev
        // can only return the device connected here.
        devMgr.deviceDisconnected(devMgr.getCurConnectDev());
        // Both macAddr and bssid take the Wi-Fi BSSID, and the password and SSID are copied over,
        // before getThirdPartyWifi and connectToDevWhenAdd read the device.
        dev.macAddr = dev.bssid = vwifi.BSSID;
        dev.wifiPwd = vwifi.wifiPwd;
        dev.ssid = vwifi.SSID;
        IOVWifiUtils.getThirdPartyWifi(dev);
        devMgr.connectToDevWhenAdd(dev);

        // Together, uCode 0, isConnected, being the current device and carrying the model the
        // server reports show that the connect finished and read the camera's info.
        assertEquals(0, dev.uCode);
        assertTrue(dev.isConnected);
        assertSame(dev, devMgr.getCurConnectDev());
        assertEquals(cam.model, dev.model);
    }
}
