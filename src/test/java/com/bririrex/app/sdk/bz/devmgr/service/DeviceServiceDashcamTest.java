/*
 * Drives DeviceService and the live manager against a DashcamServer started on free ports. The
 * server works over a temporary card folder that holds two small videos and a picture.
 * CameraAddress.pointAt aims the app's camera address settings at that server and returns the
 * Runnable that tearDown runs to undo it. Every test first logs in with connectToDevWhenAdd, which
 * fills the Device's model, version and session. Each test then checks one thing: file listing,
 * parameter saving, card formatting, login refusal, device naming or the notice channel.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DeviceService against the dashcam stand-in (stubs/com/fennera/stubs/dashcam), started here on
 * 127.0.0.1 with free ports and a card of small files. The camera address setting dashcam.host is
 * 127.0.0.1 (surefire sets it); NetworkContast.VYOU_DFT_IPADDR, HTTP_PORT and ctrlPort are pointed
 * at the stand-in before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceDashcamTest {
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;
    private DeviceService devMgr;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        // Only the two .mp4 files are expected in the video list, so the .jpg shows that other
        // files are left out.
        write(new File(card, "20240101120000_B.mp4"), 4096);
        write(new File(card, "20240101120100_B.mp4"), 4096);
        write(new File(card, "20240101120000_B.jpg"), 2048);
        // Port 0 lets the server choose a free port, so servers from other tests do not clash with
        // this one.
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        SdkStart.once();
        // devMgr is the shared AppLib instance, so its state carries over between tests in the
        // same process.
        devMgr = AppLib.getInstance().devMgr;
    }

    @After
    public void tearDown() {
        stopCamera.run();
    }

    private static void write(File f, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The files are zeros of the given size; the tests depend only on their names and
            // counts.
            out.write(new byte[size]);
        }
    }

    /** A camera found on its Wi-Fi, as NetworkMgr.searchDevice and ConnectDeviceAsyncTask make it. */
    private static Device cameraOnWifi() {
        // Uses the default camera address, which pointAt has aimed at the local server.
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:08";
        dev.ssid = "geometry_test";
        dev.wifiPwd = "1234567890";
        return dev;
    }

    @Test
    public void connectsToCameraAndListsItsFiles() {
        Device dev = cameraOnWifi();

        // 0 means the add-time connection succeeded. devApiType 0 and the copied model and version
        // show that the camera's answer was parsed into the Device.
        assertEquals(0, devMgr.connectToDevWhenAdd(dev));
        assertEquals(0, dev.devApiType);
        assertEquals(cam.model, dev.model);
        assertEquals(cam.version, dev.version);
        assertFalse(dev.session.isEmpty());

        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        List<String> names = new ArrayList<>();
        for (DevFileInfo f : AppLib.getInstance().liveMgr.getDevVideoFiles(dev)) {
            names.add(f.name);
        }
        Collections.sort(names);
        // playbackFileNum counts only the two videos, not the picture.
        assertEquals(2, dev.resStatis.playbackFileNum);
        assertEquals("[20240101120000_B.mp4, 20240101120100_B.mp4]", names.toString());
    }

    @Test
    public void settingSavedThroughAppReadsBackChanged() {
        Device dev = cameraOnWifi();
        assertEquals(0, devMgr.connectToDevWhenAdd(dev));
        // The flag is cleared first, so a true value after the query can only come from the
        // camera's reply.
        dev.params.isOpenMIC = false;
        assertEquals(0, devMgr.queryGeometryDeviceParams(dev).faultNo);
        assertTrue(dev.params.isOpenMIC);

        GeneralParam mic = new GeneralParam();
        // The save goes through the generic string-parameter map. The value off for mic_switch
        // reads back as isOpenMIC false.
        mic.strParam.put("mic_switch", "off");
        assertEquals(0, devMgr.generalSaveParams(dev, mic).faultNo);

        assertEquals(0, devMgr.queryGeometryDeviceParams(dev).faultNo);
        assertFalse(dev.params.isOpenMIC);
    }

    @Test
    public void wrongPasswordIsRejectedAndNotRetried() {
        Device dev = cameraOnWifi();
        // A userPwd the camera does not accept makes the login fail. The call's return value is
        // not checked; only the state left on the Device is.
        dev.userPwd = "wrong";

        // ConnectDeviceAsyncTask reports dev.uCode: the login was refused
        devMgr.connectToDevWhenAdd(dev);
        assertEquals(131332, dev.uCode);
        // After the refused login the device is neither connected nor marked for automatic
        // reconnection, so the same wrong password is not tried again.
        assertFalse(dev.isNeedAutoReConn);
        assertFalse(dev.isConnected);
    }

    @Test
    public void rearCameraOnItsOwnWifiIsNamedAfterIt() {
        // a rear camera found on its own Wi-Fi, with no front camera linked to it
        cam.ssid = "geometry_dashcam_ddp_rear";
        Device dev = cameraOnWifi();
        dev.ssid = cam.ssid;
        // The test renames the server's SSID before connecting, and the name read back afterwards
        // equals that SSID.
        assertEquals(0, devMgr.connectToDevWhenAdd(dev));
        assertEquals(cam.ssid, dev.getName());
    }

    @Test
    public void formattedCardListsNoFiles() {
        Device dev = cameraOnWifi();
        assertEquals(0, devMgr.connectToDevWhenAdd(dev));

        // After a successful format, the next playback query reports zero files.
        assertEquals(0, devMgr.formatDeviceSDCard(dev).faultNo);

        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        assertEquals(0, dev.resStatis.playbackFileNum);
    }

    @Test
    public void cameraNoticeReachesAppWhileConnected() throws Exception {
        Device dev = cameraOnWifi();
        assertEquals(0, devMgr.connectToDevWhenAdd(dev));
        // the Cameras tab starts ShakeHandsService once connected: the quick transport on the
        // camera's control port, and the mailbox
        VApplication.getApplication().isInited = true;
        ServiceController<ShakeHandsService> shakeHands = Robolectric.buildService(ShakeHandsService.class).create();
        try {
            assertEquals(0, devMgr.formatDeviceSDCard(dev).faultNo);
            // the camera's MSG_MMCWarning notice, error 5: formatted
            for (int i = 0; i < 50 && dev.sdcardState != 5; i++) {
                Thread.sleep(100);
            }
            assertEquals(5, dev.sdcardState);
        } finally {
            shakeHands.destroy();
            VApplication.getApplication().isInited = false;
        }
    }
}
