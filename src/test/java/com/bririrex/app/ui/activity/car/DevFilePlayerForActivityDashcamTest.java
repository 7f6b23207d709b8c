/*
 * Drives the car flavour's recording player under Robolectric against a local DashcamServer that
 * serves a temporary card holding two recordings of zero bytes. setUp builds the card and the
 * server and points the SDK at them. It then starts the SDK, runs preUiInit only when resources
 * are missing, switches appMode to the car mode and marks the application inited. tearDown
 * reverses each of these and disconnects the device if the test added one. The test adds and
 * connects a device and reads its playback list into VVideo items. It hands those items to the
 * player through the static setDevFileList, then checks the opened page and its play control.
 */
package com.bririrex.app.ui.activity.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The car flavour's player of the camera's recordings (DevFilePlayerForActivity), opened as the car
 * album opens it: the device's file list handed over, the tapped file's page and the edit flag.
 */
@RunWith(RobolectricTestRunner.class)
public class DevFilePlayerForActivityDashcamTest {
    private DashcamServer cam;
    /**
     * Temporary directory that the DashcamServer serves as the camera's card.
     */
    private File card;
    /**
     * Returned by CameraAddress.pointAt; tearDown runs it last, after the device has been
     * disconnected.
     */
    private Runnable stopCamera;
    /**
     * appMode as it was before setUp. GlobalConfig.appMode is static, so tearDown must put it back
     * or later tests in the same process would start in the car mode.
     */
    private GlobalConfig.APP_MODE oldMode;
    /**
     * Stays null until the test adds a device; tearDown disconnects only when it is set, so a
     * failure before the connect does not add a second error.
     */
    private Device dev;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        // Two files give a list of two, so the pager position 1 passed later selects the second
        // recording.
        for (String name : new String[] {"N_20240101120000_B_60.mp4", "N_20240101121000_B_60.mp4"}) {
            try (FileOutputStream out = new FileOutputStream(new File(card, name))) {
                out.write(new byte[4096]);
            }
        }
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkStart.once();
        // The null check makes the call happen only for the first setUp that finds resMgr unset,
        // not again for each test sharing the AppLib.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        oldMode = GlobalConfig.appMode;
        GlobalConfig.appMode = GlobalConfig.APP_MODE.BelteTix_Car;
        VApplication.getApplication().isInited = true;
    }

    @After
    public void tearDown() {
        if (dev != null) {
            // Disconnecting through localResMgr releases the device before appMode and isInited
            // are reset and before the server stops.
            AppLib.getInstance().localResMgr.disconnected(dev);
        }
        VApplication.getApplication().isInited = false;
        GlobalConfig.appMode = oldMode;
        stopCamera.run();
    }

    @Test
    public void recordingOpensWithItsControls() throws Exception {
        dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:19";
        dev.ssid = "car_dashcam";
        dev.wifiPwd = "1234567890";
        // A result of 0 is the success the rest of the test needs. The device must be added before
        // its playback list can be queried.
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
        // queryPlaybackList has to run before getDevVideoFiles, which only returns what that query
        // stored.
        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        AppLib.getInstance().devMgr.setCurConnectDev(dev);
        // the car album's cycle page: a VVideo for each recording on the camera
        List<VBaseFile> files = new ArrayList<>();
        // Each DevFileInfo becomes a VVideo for the same device, with the start and end times
        // copied over, as the album builds its items.
        for (DevFileInfo info : AppLib.getInstance().liveMgr.getDevVideoFiles(dev)) {
            VVideo v = new VVideo(info.name, dev);
            v.startTime = info.startTime;
            v.endTime = info.endTime;
            files.add(v);
        }
        // One entry for each file written to the card: two.
        assertEquals(2, files.size());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevFilePlayerForActivity.class);
        // The file list goes through a static setter, not the intent; the intent carries only the
        // page index and the edit flag, so the setter must run before the activity is built.
        DevFilePlayerForActivity.setDevFileList(files);
        intent.putExtra("pager_position", 1);
        intent.putExtra("edit_suport_flag", false);
        ActivityController<DevFilePlayerForActivity> screen = Robolectric.buildActivity(DevFilePlayerForActivity.class, intent).setup();
        DevFilePlayerForActivity player = screen.get();
        // Runs the work the activity posted during setup so the pager and title are filled before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());
        // the tapped recording's page, its name and its play mark
        assertEquals(1, ((ViewPager) player.findViewById(R.id.pager)).getCurrentItem());
        // Page 1 must show the name of files.get(1), the second recording.
        assertEquals(files.get(1).name, ((TextView) player.findViewById(R.id.player_video_title)).getText().toString());
        View play = player.findViewById(R.id.video_tag_img);
        assertTrue(play.isShown());
        assertTrue(player.findViewById(R.id.title_back).isShown());
        // a tap on the mark switches the camera to playback and plays the file: the play bar shows
        play.performClick();
        View bar = player.findViewById(R.id.controlbar_bottom);
        // Polls up to 200 times with 20 ms sleeps, about 4 seconds, because the switch to playback
        // goes through the server off the main thread. The looper is idled on every pass so the
        // callbacks that show the bar can run.
        for (int i = 0; i < 200 && !bar.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(bar.isShown());
        // Once playing, the play mark is hidden, so bar and mark are never shown together.
        assertFalse(play.isShown());
        // Takes the activity through its closing lifecycle before tearDown disconnects the device
        // it was playing from.
        screen.pause().stop().destroy();
    }
}
