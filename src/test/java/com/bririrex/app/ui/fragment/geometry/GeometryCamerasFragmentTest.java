package com.bririrex.app.ui.fragment.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.activity.MainActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.videolan.libvlc.EventHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;

/**
 * The Camera tab of the home screen with the phone on the camera's Wi-Fi: the tab connects
 * (ConnectDeviceAsyncTask) and shows the live preview, against the dashcam stand-in on 127.0.0.1;
 * then the tabs switch and the camera leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryCamerasFragmentTest {
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;
    private DeviceService devMgr;
    private ActivityController<MainActivity> main;
    private WifiManager wifiMgr;
    private ConnectivityManager connMgr;
    private WifiInfo oldWifiInfo;
    private NetworkInfo oldNetworkInfo;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        write(new File(card, "20240101120000_B.mp4"), 4096);
        write(new File(card, "20240101120000_B.jpg"), 2048);
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        Application app = RuntimeEnvironment.getApplication();
        SdkStart.once();
        // what SplashActivity does besides before the home screen opens
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VApplication.getApplication().isInited = true;
        devMgr = AppLib.getInstance().devMgr;
        // no camera connected yet (an earlier test may have left one, which the home screen would
        // try to get back)
        devMgr.deviceDisconnected(devMgr.getCurConnectDev());
        // the phone has joined the camera's Wi-Fi (as the app's NetworkMgr sees it: through the
        // context AppLib was started with, maybe by an earlier test)
        Context appContext = AppLib.getInstance().appContext;
        wifiMgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        oldWifiInfo = wifiMgr.getConnectionInfo();
        oldNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("geometry_preview");
        shadowOf(info).setBSSID("02:00:00:00:00:17");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.10"));
        shadowOf(wifiMgr).setConnectionInfo(info);
        shadowOf(connMgr).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        devMgr.deviceDisconnected(devMgr.getCurConnectDev());
        shadowOf(wifiMgr).setConnectionInfo(oldWifiInfo);
        shadowOf(connMgr).setNetworkInfo(ConnectivityManager.TYPE_WIFI, oldNetworkInfo);
        // the camera's message handlers keep the managers of this AppLib (a later test may start another)
        DevApiTypeMgr.getInstance().handlerMap.clear();
        stopCamera.run();
    }

    private static void write(File f, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    /** starts the home screen and runs it until the Camera tab shows the preview of a connected camera */
    private void startUntilPreview() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View player = main.get().findViewById(R.id.container_camera_player);
        // one main-thread task at a time: the test ends at the connect's result, before the
        // preview's player opens (live start and stop: LiveVideoServiceDashcamTest)
        long end = System.currentTimeMillis() + 20000;
        while ((player.getVisibility() != View.VISIBLE || devMgr.getCurConnectDev() == null)
                && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(cam.model, devMgr.getCurConnectDev().model);
        assertEquals(View.GONE, main.get().findViewById(R.id.container_connect_device).getVisibility());

        // then Playback (the connect reached it while it was hidden: its pages are not made yet)
        // and Camera again
        View album = main.get().getSupportFragmentManager().getFragments().get(1).getView();
        end = System.currentTimeMillis() + 20000;
        while (album.findViewById(R.id.container_connect_device).getVisibility() != View.GONE
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ViewGroup root = (ViewGroup) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup tabBar = (ViewGroup) root.getChildAt(1);
        tabBar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.get().getString(R.string.geometry_playback), main.get().getTitle());
        tabBar.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the camera leaves (as when the app comes back from the background and connects again):
        // the hidden Playback tab leaves the action bar's menu to the Camera tab
        devMgr.deviceDisconnected(devMgr.getCurConnectDev());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.container_connect_device).getVisibility());
    }

    /** starts the home screen and runs it until the Camera tab's player shows a connected camera; answers the player */
    private View startUntilConnected() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View player = main.get().findViewById(R.id.container_camera_player);
        long end = System.currentTimeMillis() + 20000;
        while ((player.getVisibility() != View.VISIBLE || devMgr.getCurConnectDev() == null)
                && System.currentTimeMillis() < end) {
            MainLooper.idle(20);
        }
        return player;
    }

    @Test
    public void cameraTabShowsThePreviewOnceConnected() throws Exception {
        startUntilPreview();
    }

    @Test
    public void playerEventBeforeTheStreamSizeLeavesThePreviewUp() throws Exception {
        View player = startUntilConnected();
        // the preview's player opens; its stream has not told its picture size yet when a
        // player's first-frame event comes
        MainLooper.idle(1000);
        EventHandler.getInstance().callback(0, null);
        MainLooper.idle(100);
        assertEquals(View.VISIBLE, player.getVisibility());
    }

    @Test
    public void micSwitchAnsweredAfterTheCameraLeft() throws Exception {
        startUntilConnected();
        Device dev = devMgr.getCurConnectDev();
        assertTrue(dev.isSdcardStatsOK() && dev.recordInfo.isStarted);
        // the camera goes away as the mic is switched off; the app sees it leave before the answer
        cam.stop();
        main.get().findViewById(R.id.player_mic_status).performClick();
        devMgr.deviceDisconnected(dev);
        MainLooper.idle(1000);
        assertEquals(main.get().getString(R.string.geometry_close_mic_fail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.waitting_text)).getText().toString());
    }

    @Test
    public void cameraTabConnectsASavedCameraAgain() throws Exception {
        // the camera was added once and then let go (as after changing its hotspot name or password)
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:17";
        dev.ssid = "geometry_preview";
        assertEquals(0, devMgr.connectToDevWhenAdd(dev));
        devMgr.deviceDisconnected(dev);
        startUntilPreview();
    }
}
