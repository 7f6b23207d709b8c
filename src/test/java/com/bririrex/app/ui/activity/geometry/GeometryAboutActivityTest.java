/*
 * Opens the About screen with a camera connected and checks the app version, the camera's model
 * and its firmware text against what the local DashcamServer reports. setUp serves a one-file
 * card, points the SDK at it, starts the SDK and fills appVer from the package manager. It then
 * connects a Device that uses the server's own ssid and password. tearDown destroys the page if
 * one was built, disconnects whichever device is current, empties DevApiTypeMgr's handler map and
 * stops the server.
 */
package com.bririrex.app.ui.activity.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.R;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Mine -> About with a camera connected, against the dashcam stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryAboutActivityTest {
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;
    /**
     * Kept so tearDown disconnects through the same manager that connected the device.
     */
    private DeviceService devMgr;
    /**
     * Stays null if the test fails before building the page; tearDown checks it before driving the
     * lifecycle.
     */
    private ActivityController<GeometryAboutActivity> page;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        write(new File(card, "20240101120000_B.mp4"), 4096);
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        Application app = RuntimeEnvironment.getApplication();
        SdkStart.once();
        // what SplashActivity does besides before the app's screens open
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        // About shows AppLib's appVer, so it is set here from the package's versionName before the
        // page is built.
        AppLib.getInstance().appVer = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        VApplication.getApplication().isInited = true;
        devMgr = AppLib.getInstance().devMgr;
        // connected to the camera on its Wi-Fi, as ConnectDeviceAsyncTask leaves it
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:02:17";
        // Copying the server's ssid and password makes the device match the camera the server
        // answers as.
        dev.ssid = cam.ssid;
        dev.wifiPwd = cam.wifiPwd;
        assertEquals(0, devMgr.connectToDevWhenAdd(dev));
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        // Disconnects whatever device is current rather than a saved reference, so it still runs
        // if the screen changed the current device.
        devMgr.deviceDisconnected(devMgr.getCurConnectDev());
        // the camera's message handlers keep the managers of this AppLib (a later test may start another)
        DevApiTypeMgr.getInstance().handlerMap.clear();
        stopCamera.run();
    }

    /**
     * Writes size zero bytes to f; try-with-resources closes the stream even when the write
     * throws.
     */
    private static void write(File f, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void aboutShowsTheAppVersionAndTheConnectedCamerasModelAndFirmware() {
        // GeometryMineFragment opens it with no extras
        page = Robolectric.buildActivity(GeometryAboutActivity.class).setup();
        TextView firmware = page.get().findViewById(R.id.terminal_version_tv);
        assertEquals("v1.0.3.0925", ((TextView) page.get().findViewById(R.id.app_version_tv)).getText().toString());
        // The model text must equal the server's model field, which is read back from the camera
        // through the connection.
        assertEquals(cam.model, ((TextView) page.get().findViewById(R.id.ddp_model)).getText().toString());
        assertEquals(cam.version, firmware.getText().toString());
        // A positive height shows the firmware row was laid out with room, not only given its
        // text.
        assertTrue(firmware.getHeight() > 0);
    }
}
