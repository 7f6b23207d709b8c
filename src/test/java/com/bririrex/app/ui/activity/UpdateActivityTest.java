/*
 * Runs the camera firmware update from start to finish with two local servers. CloudServer holds
 * the release record and the firmware file, and DashcamServer plays the camera, with CameraAddress
 * pointing the app at it. setUp binds the cloud port, retrying while an earlier test still holds
 * it, then starts the SDK and marks the app initialised. The test connects a device, publishes a
 * release for the camera's model, runs the version check and downloads, and makes the phone's
 * Wi-Fi look like the camera's. It then opens UpdateActivity in camera mode until it reports
 * waiting for the reboot; tearDown undoes the Wi-Fi, current device, handler map, servers and
 * camera address.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.MD5Utils;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The camera's firmware update screen as UpdateCheckHandler opens it (extra_uuid, extra_bssid,
 * extra_update_mode 1): with the firmware downloaded from the cloud stand-in, the screen connects
 * to the dashcam stand-in and uploads the firmware to it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * The cloud's base, used both for uploads and for the firmware link inside the release record.
     */
    private static final String BASE = "http://127.0.0.1:18080";
    private CloudServer cloud;
    private DashcamServer cam;
    /**
     * Returned by CameraAddress.pointAt and run last in tearDown.
     */
    private Runnable restoreCameraAddress;
    /**
     * Both stay null until the test replaces the Wi-Fi state, and tearDown restores them only in
     * that case.
     */
    private WifiInfo oldWifi;
    private NetworkInfo oldWifiNet;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer();
        // Retries while the port is still bound: attempts i = 0 to 120 make 121 tries, 500 ms
        // apart (about 60 s). The BindException from the last try is rethrown.
        for (int i = 0; ; i++) {
            try {
                cloud.start(18080);
                break;
            } catch (java.net.BindException e) {
                if (i >= 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        // The dashcam server keeps its card in a fresh temporary directory.
        cam = DashcamServer.start(Files.createTempDirectory("dashcam-card").toFile(), "127.0.0.1", 0);
        // The camera address is pointed at the dashcam server before SdkStart.once runs.
        restoreCameraAddress = CameraAddress.pointAt(cam);
        SdkStart.once();
        AppLib.getInstance().appVer = "v1.0.3.0925";
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VideoOperateMgr.init();
        VApplication.getApplication().isInited = true;
    }

    @After
    public void tearDown() {
        // Only restores the Wi-Fi and connection state when the test replaced it.
        if (oldWifiNet != null || oldWifi != null) {
            Context appContext = AppLib.getInstance().appContext;
            shadowOf((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(oldWifi);
            shadowOf((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setNetworkInfo(ConnectivityManager.TYPE_WIFI, oldWifiNet);
        }
        VApplication.getApplication().isInited = false;
        AppLib.getInstance().devMgr.setCurConnectDev(null);
        // the camera's message handlers keep the managers AppLib had when they were made; a later
        // test that starts the app again (SplashActivityTest) makes new ones, so they are made anew
        DevApiTypeMgr.getInstance().handlerMap.clear();
        cam.stop();
        cloud.stop();
        // Runs after both servers have stopped.
        restoreCameraAddress.run();
    }

    private static void put(String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** The version check ends on the main looper (one started by firstInit too). */
    private static void waitCheckDone(UpdateMgr updateMgr) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (updateMgr.isCheckVersion && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void cameraUpdateScreenUploadsTheDownloadedFirmwareToTheCamera() throws Exception {
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:0a";
        dev.ssid = "geometry_update";
        // 0 is the result the test requires from adding and connecting the device.
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));

        byte[] fw = "camera firmware v3.4".getBytes(StandardCharsets.UTF_8);
        // The same bytes are written to a temp file just so their MD5 can go into the release
        // record.
        put("/fw/FW96660A.bin", fw);
        File tmp = File.createTempFile("firmware", ".bin");
        Files.write(tmp.toPath(), fw);
        // The model's spaces are encoded as %20 so the model name can appear in the URL path.
        put("/admin/release/" + cam.model.replace(" ", "%20"), ("{\"version\":\"v3.4.0.0\",\"bigPath\":\"" + BASE
                + "/fw/FW96660A.bin\",\"bigSize\":" + fw.length + ",\"bigMd5\":\"" + MD5Utils.getFileMd5(tmp) + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        UpdateMgr updateMgr = AppLib.getInstance().updateMgr;
        // The first wait lets a check started during startup finish. The flag is then cleared so
        // the new check runs and sees the release just published.
        waitCheckDone(updateMgr);
        updateMgr.isCheckVersion = false;
        updateMgr.doUdpateVersionCheck();
        waitCheckDone(updateMgr);
        // the firmware the check listed, downloaded as the screen's download step does (a check
        // firstInit started may still hand in its list: its entries are downloaded too)
        for (int i = 0; i < 50 && !(updateMgr.isDevNedUpdate(dev) && updateMgr.isAllUpdateFileReady()); i++) {
            for (UpdateInfo info : new ArrayList<>(updateMgr.allNeedDownInfos)) {
                if (!info.isDownload) {
                    updateMgr.startDownloadFw(info, UpdateMgr.SDK_UPDATE_TYPE);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(updateMgr.isDevNedUpdate(dev));
        assertTrue(updateMgr.isAllUpdateFileReady());

        // the phone is on the camera's Wi-Fi (as the app's network manager, made with the
        // context AppLib was first given, sees it)
        Context appContext = AppLib.getInstance().appContext;
        oldWifi = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        oldWifiNet = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The Wi-Fi info carries the device's SSID and BSSID and a loopback address, so the app
        // takes the phone to be on the camera's network.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(dev.ssid);
        shadowOf(wifi).setBSSID(dev.bssid);
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Wi-Fi is also reported as connected, alongside the connection info above.
        shadowOf((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class);
        intent.putExtra("extra_uuid", dev.devUuid);
        intent.putExtra("extra_bssid", dev.bssid);
        intent.putExtra("extra_update_mode", UpdateActivity.UPDATE_MODE_CAMERA);
        ActivityController<UpdateActivity> screen = Robolectric.buildActivity(UpdateActivity.class, intent).setup();
        UpdateActivity activity = screen.get();
        assertEquals(activity.getString(R.string.update_title_camera_text),
                ((TextView) activity.findViewById(R.id.update_title_text)).getText().toString());

        // Waits up to 20 s for the step text to reach the wait-for-reboot status.
        long end = System.currentTimeMillis() + 20000;
        TextView step = activity.findViewById(R.id.update_run_flag_text);
        String waitReboot = activity.getString(R.string.update_lable_status_wait_camera_reboot);
        while (!waitReboot.contentEquals(step.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // uploaded: the screen waits for the camera to restart with the new firmware
        assertEquals(waitReboot, step.getText().toString());
        // The dashcam server records the uploaded file's name and bytes, which must match the
        // firmware served by the cloud.
        assertEquals("FW96660A.bin", cam.firmware.name());
        assertArrayEquals(fw, cam.firmware.data());
        // Runs the activity through pause, stop and destroy.
        screen.pause().stop().destroy();
    }
}
