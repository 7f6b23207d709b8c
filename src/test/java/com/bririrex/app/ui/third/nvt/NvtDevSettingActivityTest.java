/*
 * Before each test, this starts a local dashcam server in nvt mode on a temporary card folder and
 * points the app's camera address settings at it. It starts the SDK once and connects the phone to
 * the server; tearDown undoes these steps in reverse order. The test opens the connected device's
 * setting page, goes to the advanced page and then the G-sensor page, and recreates the activity
 * as a rotation would. It checks that both fragments come back from the back stack and that the
 * advanced page shows the G-sensor level held in the device params.
 */
package com.bririrex.app.ui.third.nvt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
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
import java.nio.file.Files;

/**
 * The setting page of a connected Novatek-family camera (the dashcam stand-in in nvt mode, on
 * 127.0.0.1) and the pages it opens in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class NvtDevSettingActivityTest {
    private DashcamServer cam;
    private Runnable stopCamera;
    private DeviceService devMgr;
    private ActivityController<NvtDevSettingActivity> page;
    private Runnable leaveCamera;

    @Before
    public void setUp() throws Exception {
        File card = Files.createTempDirectory("dashcam-card").toFile();
        // Port 0 lets the system choose a free port. pointAt then copies the ports the server
        // actually uses into the address settings.
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        cam.mfr = "nvt";
        stopCamera = CameraAddress.pointAt(cam, card);
        // SdkStart.once does not start the SDK a second time across tests. preUiInit runs only
        // while resMgr is still null, so a repeated setUp does not initialise it twice.
        SdkStart.once();
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        // isInited is set by hand because no launch sequence runs in this test.
        VApplication.getApplication().isInited = true;
        devMgr = AppLib.getInstance().devMgr;
        // connect fails setUp with an assertion error unless the app accepts the device (result
        // 0).
        leaveCamera = CameraAddress.connect(cam, "02:00:00:00:02:17");
    }

    @After
    public void tearDown() {
        // page is null when a test fails before building the activity. Otherwise the activity is
        // taken down before the camera is let go.
        if (page != null) {
            page.pause().stop().destroy();
        }
        leaveCamera.run();
        // This clears the handlers registered in DevApiTypeMgr during the test, so the next test
        // starts with none.
        DevApiTypeMgr.getInstance().handlerMap.clear();
        // The server is stopped last, after the device is disconnected and the activity is gone.
        stopCamera.run();
    }

    @Test
    public void rotatedAdvancedAndGsensorPagesComeBackWithTheCameraValues() throws Exception {
        Device dev = devMgr.getCurConnectDev();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NvtDevSettingActivity.class);
        // The page finds its device by these two extras, copied from the device that connect
        // registered.
        intent.putExtra("extra_uuid", dev.devUuid);
        intent.putExtra("extra_bssid", dev.bssid);
        page = Robolectric.buildActivity(NvtDevSettingActivity.class, intent).setup();
        // This lets the page's startup work run before the first click.
        MainLooper.idle(300);
        page.get().findViewById(R.id.setting_advanced_layout).performClick();
        MainLooper.idle(100);
        // the G-sensor page over the advanced page (the camera not recording, so no stop is asked)
        dev.recordInfo.isStarted = false;
        page.get().findViewById(R.id.setting_gsensor_layout).performClick();
        MainLooper.idle(100);
        // recreate destroys the activity and builds it again from its saved state, as a rotation
        // does. The fragments looked up below are the ones restored from the back stack.
        page.recreate();
        MainLooper.idle(100);

        FragmentManager fm = page.get().getSupportFragmentManager();
        NvtSettingDeviceParamsFragment gsensor = (NvtSettingDeviceParamsFragment) fm.findFragmentById(R.id.fragment_area_layout);
        assertEquals(page.get().getString(R.string.setting_lable_camera_gsensor_mode), gsensor.getTitle());
        // popBackStackImmediate returns to the advanced fragment at once, so it can be looked up
        // on the next line.
        fm.popBackStackImmediate();
        NvtSettingDeviceAdvancedFragment advanced = (NvtSettingDeviceAdvancedFragment) fm.findFragmentById(R.id.fragment_area_layout);
        String[] levels = page.get().getResources().getStringArray(R.array.nvt_gsensor_sensitivity);
        // The expected text is the entry of the sensitivity array at the device's gSensor index.
        // An index outside the array would throw here.
        assertEquals(levels[dev.params.gSensor],
                ((TextView) advanced.getView().findViewById(R.id.gsensor_desc_text)).getText().toString());
    }
}
