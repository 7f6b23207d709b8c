/*
 * Checks the car flavour's main screen against a local DashcamServer whose card holds one
 * recording. setUp builds the card and the server and points the SDK at them. tearDown sets
 * appMode to Custom_geometry, restores the background-download flag and stops the server. Each
 * test first lets FlavourStart.splashLeadsTo run the car start-up, then adds a device with
 * connectToDevWhenAdd. The first test follows MainActivity4Car's camera list and the intents its
 * row buttons start. The second opens the advanced settings page directly and waits for the
 * camera's settings to arrive.
 */
package com.bririrex.app.ui.activity.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.activity.LivePlayerActivity;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.FlavourStart;
import com.fennera.geometry.MainLooper;
import com.fennera.geometry.R;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The car flavour (appMode set as GlobalConfig.init sets it for the car build, after the Application has started and
 * before the splash): with a camera of the dashcam stand-in added, MainActivity4Car's Camera tab lists it, and the
 * row's settings and full-screen buttons open the camera's settings and its full-screen live player.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivity4CarTest {
    /**
     * Read when JUnit creates the instance for each test, so it holds the flag as it was before
     * that test could change it; tearDown writes it back because ProcessConstant keeps it
     * statically.
     */
    private final boolean oldBgDown = ProcessConstant.IS_ENABLE_BG_DOWN;
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        // A single file on the card, so the row's download count later reads "1".
        try (FileOutputStream out = new FileOutputStream(new File(card, "20240101120000_B.mp4"))) {
            out.write(new byte[4096]);
        }
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
    }

    @After
    public void tearDown() {
        // Resets appMode to Custom_geometry, not to a value saved before the test.
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        ProcessConstant.IS_ENABLE_BG_DOWN = oldBgDown;
        stopCamera.run();
    }

    @Test
    public void cameraTabListsTheAddedCameraAndOpensItsSettingsAndLivePlayer() throws Exception {
        // splashLeadsTo returns the intent the splash would start for the car mode; the test both
        // checks its target and builds the main screen from it.
        Intent next = FlavourStart.splashLeadsTo(GlobalConfig.APP_MODE.BelteTix_Car);
        assertEquals(MainActivity4Car.class.getName(), next.getComponent().getClassName());

        // the camera added as the device search adds it: connected, its file list read
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:30";
        dev.ssid = "car_camera";
        dev.wifiPwd = "1234567890";
        // A result of 0 means the device was connected and added, so the camera list has a row for
        // it.
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));

        MainActivity4Car main = Robolectric.buildActivity(MainActivity4Car.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera tab is the first fragment the main screen adds.
        AbsTabFragment cameras = (AbsTabFragment) main.getSupportFragmentManager().getFragments().get(0);
        ListView list = cameras.getRootView().findViewById(R.id.devices_list);
        // Only one device was added, so the first child is its row.
        View row = list.getChildAt(0);
        assertTrue(row.isShown());
        assertEquals("car_camera", ((TextView) row.findViewById(R.id.device_name_text)).getText().toString());
        // its album tab: the one file on the camera's card waits to be downloaded
        assertTrue(row.findViewById(R.id.down_num_text).isShown());
        // Worked through: one file on the card and none downloaded gives a count of "1".
        assertEquals("1", ((TextView) row.findViewById(R.id.down_num_text)).getText().toString());

        // the row's settings button: the camera's settings screen
        row.findViewById(R.id.setting_btn_img).performClick();
        // getNextStartedActivity takes the intent the click started without launching it. The test
        // then builds the settings screen from it to check that it does not finish at once for
        // this device.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceBaseSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen finds its device by devUuid, so the extra must be the added
        // device's.
        assertEquals(dev.devUuid, settings.getStringExtra("extra_uuid"));
        assertFalse(Robolectric.buildActivity(DeviceBaseSettingActivity.class, settings).setup().get().isFinishing());
        // its full-screen button: the full-screen live player, for the camera it plays (connected)
        row.findViewById(R.id.full_screen_btn).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The uuid and bssid extras must resolve back to the very same Device object, not an equal
        // copy.
        assertSame(dev, AppLib.getInstance().devMgr.getDevByUuidAndBssid(play.getStringExtra("extra_uuid"),
                play.getStringExtra("extra_bssid")));
        assertTrue(dev.isConnected);
    }

    @Test
    public void advancedSettingsShowTheCamerasSettings() throws Exception {
        FlavourStart.splashLeadsTo(GlobalConfig.APP_MODE.BelteTix_Car);
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:31";
        dev.ssid = "car_camera";
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
        // as Mine's advanced settings opens it; the stand-in's settings have no gsensor_mode
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAdvancedSettingActivity.class);
        intent.putExtra("extra_uuid", dev.devUuid);
        intent.putExtra("extra_bssid", dev.bssid);
        DeviceAdvancedSettingActivity advanced = Robolectric.buildActivity(DeviceAdvancedSettingActivity.class, intent).setup().get();
        CompoundButton osd = advanced.findViewById(R.id.setting_video_osd_switch);
        // Polls up to 100 times, idling the main looper about 50 ms each, because the OSD switch
        // is set only when the camera's settings reply arrives.
        for (int i = 0; i < 100 && !osd.isChecked(); i++) {
            MainLooper.idle(50);
        }
        assertTrue(osd.isChecked());
        assertFalse(advanced.isFinishing());
    }
}
