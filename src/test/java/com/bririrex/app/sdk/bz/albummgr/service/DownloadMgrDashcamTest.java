package com.bririrex.app.sdk.bz.albummgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.geometry.R;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The device album against the dashcam stand-in on 127.0.0.1: the camera's playback files listed
 * as the album page lists them, one downloaded to the phone through DownloadMgr, one deleted on
 * the camera as GeometryAlbumPageFragment deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMgrDashcamTest {
    private DashcamServer cam;
    private File card;
    private String oldHost;
    private int oldPort;
    private int oldCtrlPort;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        write(new File(card, "20240101120000_B.mp4"), 4096);
        write(new File(card, "20240101120100_B.mp4"), 6000);
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        oldHost = NetworkContast.VYOU_DFT_IPADDR;
        oldPort = NetworkContast.HTTP_PORT;
        oldCtrlPort = NetworkContast.ctrlPort;
        NetworkContast.VYOU_DFT_IPADDR = "127.0.0.1";
        NetworkContast.HTTP_PORT = cam.port();
        NetworkContast.ctrlPort = cam.ctrlPort();
        if (AppLib.getInstance().devMgr == null) {
            Application app = RuntimeEnvironment.getApplication();
            VSDK.initServerApi(app.getString(R.string.vyou_server_api_pre_release_http),
                    app.getString(R.string.vyou_server_api_pre_release_https),
                    app.getString(R.string.vyou_server_api_share_release_https),
                    app.getString(R.string.vyou_server_api_shopping_release_http), false,
                    app.getString(R.string.vyou_server_api_pre_beta_http),
                    app.getString(R.string.vyou_server_api_pre_beta_https), false);
            AppLib.getInstance().appContext = app;
            AppLib.getInstance().firstInit();
        }
    }

    @After
    public void tearDown() {
        cam.stop();
        NetworkContast.VYOU_DFT_IPADDR = oldHost;
        NetworkContast.HTTP_PORT = oldPort;
        NetworkContast.ctrlPort = oldCtrlPort;
        for (File f : card.listFiles()) {
            f.delete();
        }
        card.delete();
    }

    private static void write(File f, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    private static Device connectedCamera() {
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:08";
        dev.ssid = "geometry_test";
        dev.wifiPwd = "1234567890";
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        return dev;
    }

    @Test
    public void playbackFileDownloadedToPhone() throws Exception {
        // the phone has room (StorageMgr.isAllowDownload reads its free space)
        ShadowStatFs.registerStats(StorageMgr.SDCARD_ROOT_PATH, 1000000, 500000, 500000);
        Device dev = connectedCamera();
        List<VVideo> list = AppLib.getInstance().liveMgr.getDevicePlaybackVideo(dev);
        assertEquals(2, list.size());
        VVideo video = list.get(1);
        video.isCheck = true;

        AppLib.getInstance().localResMgr.downMgr.download(Collections.<VBaseFile>singletonList(video));
        // the phone's album (GeometryAlbumPageFragment, local) lists the finished file
        VBaseFile local = null;
        for (int i = 0; i < 100 && local == null; i++) {
            Thread.sleep(100);
            for (VBaseFile f : AppLib.getInstance().localResMgr.getAllResSet()) {
                if (f.localUrl.equals(video.localUrl) && f.isDownFinish) {
                    local = f;
                }
            }
        }
        assertTrue(local != null);
        assertEquals(6000, new File(video.localUrl).length());
    }

    @Test
    public void playbackFileDeletedOnCamera() {
        Device dev = connectedCamera();
        List<VBaseFile> del = Collections.<VBaseFile>singletonList(
                AppLib.getInstance().liveMgr.getDevicePlaybackVideo(dev).get(0));

        assertEquals(0, RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_EVENT_DEL, del).faultNo);
        AppLib.getInstance().liveMgr.deletePlaybackFile(dev, del);

        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        assertEquals(1, AppLib.getInstance().liveMgr.getDevicePlaybackVideo(dev).size());
    }

    @Test
    public void fileGoneFromCameraIsDroppedAfterThreeTries() throws Exception {
        ShadowStatFs.registerStats(StorageMgr.SDCARD_ROOT_PATH, 1000000, 500000, 500000);
        Device dev = connectedCamera();
        VVideo video = AppLib.getInstance().liveMgr.getDevicePlaybackVideo(dev).get(0);
        // the card lost the file after the list was read
        assertTrue(new File(card, video.name).delete());
        DownloadMgr downMgr = AppLib.getInstance().localResMgr.downMgr;

        downMgr.download(Collections.<VBaseFile>singletonList(video));
        for (int i = 0; i < 100 && downMgr.isOnDownList(video); i++) {
            Thread.sleep(100);
        }
        assertFalse(downMgr.isOnDownList(video));
        assertEquals(3, video.downNum);
        assertFalse(new File(video.localUrl).exists());
    }
}
