/*
 * Drives the camera's device settings screen while the app is connected to a local dashcam server.
 * setUp writes a card file, starts the server, prepares the SDK as at launch and connects to the
 * camera. tearDown destroys the page, leaves the camera, clears DevApiTypeMgr's handler map and
 * then stops the server. The tests rename the hotspot, tap a switch before the settings arrive,
 * open the password page through an intent extra, and recreate the page partway through its
 * navigation.
 */
package com.bririrex.app.ui.activity.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.MainLooper;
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
 * Mine -> Device settings of the connected camera: the network info page's hotspot name and
 * password, against the dashcam stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryDeviceSettingActivityTest {
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;
    private DeviceService devMgr;
    private ActivityController<GeometryDeviceSettingActivity> page;
    /**
     * Running this Runnable from CameraAddress.connect drops the camera connection in tearDown.
     */
    private Runnable leaveCamera;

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
        VApplication.getApplication().isInited = true;
        devMgr = AppLib.getInstance().devMgr;
        leaveCamera = CameraAddress.connect(cam, "02:00:00:00:01:17");
    }

    @After
    public void tearDown() {
        // page is still null if a test failed before building it.
        if (page != null) {
            page.pause().stop().destroy();
        }
        leaveCamera.run();
        // the camera's message handlers keep the managers of this AppLib (a later test may start another)
        DevApiTypeMgr.getInstance().handlerMap.clear();
        stopCamera.run();
    }

    private static void write(File f, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void networkInfoHotspotNameReachesTheCamera() throws Exception {
        page = Robolectric.buildActivity(GeometryDeviceSettingActivity.class).setup();
        GeometryDeviceSettingActivity act = page.get();
        MainLooper.idle(300);
        act.findViewById(R.id.container_network_info).performClick();
        MainLooper.idle(100);
        // Each item click opens a sub-page whose string becomes the activity title, so the title
        // shows which page is on top.
        assertEquals(act.getString(R.string.geometry_network_info), act.getTitle().toString());
        act.findViewById(R.id.container_wifi_name).performClick();
        MainLooper.idle(100);
        assertEquals(act.getString(R.string.geometry_hotspot_name), act.getTitle().toString());

        // the page shows the name without the camera's head and refuses one shorter than 5
        EditText input = act.findViewById(R.id.device_setting_input);
        assertEquals("dashcam", input.getText().toString());
        // "cam" has three characters, fewer than 5. No rename starts, and the camera's ssid stays
        // "geometry_dashcam".
        input.setText("cam");
        act.findViewById(R.id.device_setting_save).performClick();
        MainLooper.idle(100);
        assertFalse(devMgr.isChangingDevName);
        assertEquals("geometry_dashcam", cam.ssid);

        // "cam17" has exactly five characters, the shortest allowed, so saving sends
        // "geometry_cam17".
        input.setText("cam17");
        act.findViewById(R.id.device_setting_save).performClick();
        // the camera restarts its Wi-Fi: the page waits, then the app lets the connection go
        long end = System.currentTimeMillis() + 20000;
        // Loops until the rename flag clears or 20 s of real time have passed.
        while (devMgr.isChangingDevName && System.currentTimeMillis() < end) {
            MainLooper.idle(100);
        }
        assertEquals("geometry_cam17", cam.ssid);
        assertEquals("1234567890", cam.wifiPwd);
        // After the rename there is no current device: the app has let the connection go.
        assertNull(devMgr.getCurConnectDev());
    }

    @Test
    public void switchTappedBeforeTheCameraAnswersReachesTheCamera() throws Exception {
        // Read before the page is built. The tap flips the mic setting, so the camera must end
        // with the opposite value.
        boolean micOn = devMgr.getCurConnectDev().params.isOpenMIC;
        // Only create and start run here, so the page has not resumed when the switch is tapped.
        page = Robolectric.buildActivity(GeometryDeviceSettingActivity.class).create().start();
        // the page is still asking the camera for its settings when its record-audio switch is tapped
        page.get().findViewById(R.id.switch_setting_record_audio).performClick();
        page.resume().visible();
        MainLooper.idle(500);
        assertEquals(micOn ? "off" : "on", cam.settings.get("mic_switch"));
    }

    @Test
    public void firstConnectReminderOpensTheHotspotPasswordPage() {
        // PlaybackPasswordHandler's reminder to change the camera's default password
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeometryDeviceSettingActivity.class);
        // The extra alone, with no clicks, opens the hotspot password page.
        intent.putExtra("key_modify_password", true);
        page = Robolectric.buildActivity(GeometryDeviceSettingActivity.class, intent).setup();
        assertEquals(page.get().getString(R.string.geometry_hotspot_psw), page.get().getTitle().toString());
    }

    @Test
    public void rotatedSettingPageComesBackAloneWithItsTitle() throws Exception {
        page = Robolectric.buildActivity(GeometryDeviceSettingActivity.class).setup();
        MainLooper.idle(300);
        page.get().findViewById(R.id.container_network_info).performClick();
        MainLooper.idle(100);
        // recreate rebuilds the activity as a rotation would. The activity is read from page after
        // this because the old instance is gone.
        page.recreate();
        MainLooper.idle(100);
        GeometryDeviceSettingActivity act = page.get();
        assertEquals(act.getString(R.string.geometry_network_info), act.getTitle().toString());
        // back returns to the one first page, whose items still open their pages
        act.onBackPressed();
        MainLooper.idle(100);
        // A single fragment after back shows that the recreated activity did not stack a second
        // first page.
        assertEquals(1, act.getSupportFragmentManager().getFragments().size());
        act.findViewById(R.id.container_network_info).performClick();
        MainLooper.idle(100);
        assertEquals(act.getString(R.string.geometry_network_info), act.getTitle().toString());
    }
}
