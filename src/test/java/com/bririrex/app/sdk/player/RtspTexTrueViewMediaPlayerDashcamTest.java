package com.bririrex.app.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.TextureView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The Camera tab's live player (GeometryCamerasFragment.playLive/stopLive) on a camera connected
 * over Wi-Fi, against the dashcam stand-in on 127.0.0.1 (setup as in LiveVideoServiceDashcamTest;
 * no video is sent, the native decoder is the host's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class RtspTexTrueViewMediaPlayerDashcamTest {
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(card, "20240101120000_B.mp4"))) {
            out.write(new byte[4096]);
        }
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        SdkStart.once();
    }

    @After
    public void tearDown() {
        stopCamera.run();
    }

    @Test
    public void leavingTheCameraTabStopsTheLivePlayer() throws Exception {
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:09";
        dev.ssid = "geometry_test";
        dev.wifiPwd = "1234567890";
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
        Application app = RuntimeEnvironment.getApplication();

        // playLive: the player is made for the tab's texture view and given the camera's live URL
        RtspTexTrueViewMediaPlayer lib = new RtspTexTrueViewMediaPlayer(new TextureView(app), app);
        lib.init();
        lib.setAvDataPort(dev.getCurOprDev().avDataPort);
        lib.setMediaPath(dev.getCurOprDev().getLiveUrl());
        // stopLive: the tab is left (or the app goes to the background, or the camera disconnects)
        lib.stop();

        assertEquals(AbsTexTrueMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE, lib.status);
        assertFalse(lib.decoder.isInited);
    }
}
