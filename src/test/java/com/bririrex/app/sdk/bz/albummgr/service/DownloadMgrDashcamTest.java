/*
 * Runs the device album against a local dashcam server that serves a temporary folder as its card.
 * setUp writes two zero-filled mp4 files, starts the server on a free port, points the SDK's
 * camera address at it, and starts the SDK. connectedCamera joins the camera and reads its
 * playback list, which every test then uses. The tests cover a delete on the camera, a download
 * whose file has vanished, and the album page downloading both files. tearDown disconnects the
 * device, so its download manager goes, then stops the camera.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.fragment.geometry.GeometryAlbumFragment;
import com.bririrex.app.ui.fragment.geometry.GeometryAlbumPageFragment;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    /**
     * Returned by CameraAddress.pointAt and run in tearDown to undo it.
     */
    private Runnable stopCamera;
    /**
     * Set by connectedCamera. It stays null in a test that never connects, and tearDown then skips
     * the disconnect.
     */
    private Device dev;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        // The sizes 4096 and 6000 are checked again after download, to prove that the files
        // arrived whole.
        write(new File(card, "20240101120000_B.mp4"), 4096);
        write(new File(card, "20240101120100_B.mp4"), 6000);
        // Port 0 lets the system pick a free port.
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        SdkStart.once();
    }

    @After
    public void tearDown() {
        // the phone leaves the camera: its download manager goes (LocalResService.disconnected)
        if (dev != null) {
            AppLib.getInstance().localResMgr.disconnected(dev);
        }
        stopCamera.run();
    }

    private static void write(File f, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    private Device connectedCamera() {
        dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        // macAddr and bssid take the same value.
        dev.macAddr = dev.bssid = "02:00:00:00:00:08";
        dev.ssid = "geometry_test";
        dev.wifiPwd = "1234567890";
        // the phone holds none of the camera's files yet (the album folder outlives a test run)
        for (File f : card.listFiles()) {
            // Removes, by name, any copy in the phone folder for this device and type 1: the same
            // folder the download test reads.
            new File(StorageMgr.getTrunkPath(dev, 1), f.getName()).delete();
        }
        // connectToDevWhenAdd must return 0 before the list is queried; any other value fails
        // here.
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
        // Queried here, so getDevicePlaybackVideo already holds the card's files when a test reads
        // it.
        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        return dev;
    }

    @Test
    public void playbackFileDeletedOnCamera() {
        Device dev = connectedCamera();
        List<VBaseFile> del = Collections.<VBaseFile>singletonList(
                AppLib.getInstance().liveMgr.getDevicePlaybackVideo(dev).get(0));

        // The delete is sent to the camera first and must report faultNo 0. deletePlaybackFile is
        // then called, as the album page does.
        assertEquals(0, RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_EVENT_DEL, del).faultNo);
        AppLib.getInstance().liveMgr.deletePlaybackFile(dev, del);

        // Re-read from the camera: two files less the deleted one leaves 1.
        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        assertEquals(1, AppLib.getInstance().liveMgr.getDevicePlaybackVideo(dev).size());
    }

    @Test
    public void fileGoneFromCameraIsDroppedAfterThreeTries() throws Exception {
        // Registers 1000000 blocks, 500000 of them free and available, for the storage root, so
        // StatFs reports space there.
        ShadowStatFs.registerStats(StorageMgr.SDCARD_ROOT_PATH, 1000000, 500000, 500000);
        Device dev = connectedCamera();
        VVideo video = AppLib.getInstance().liveMgr.getDevicePlaybackVideo(dev).get(0);
        // the card lost the file after the list was read
        assertTrue(new File(card, video.name).delete());
        DownloadMgr downMgr = AppLib.getInstance().localResMgr.downMgr;

        downMgr.download(Collections.<VBaseFile>singletonList(video));
        // Up to 300 polls of 100 ms, about 30 s, for the download manager to give the file up.
        for (int i = 0; i < 300 && downMgr.isOnDownList(video); i++) {
            Thread.sleep(100);
        }
        assertFalse(downMgr.isOnDownList(video));
        // taken off after its third failure (a try already under way may still count one more)
        assertTrue(video.downNum >= 3);
        // No partial file is left at the local path.
        assertFalse(new File(video.localUrl).exists());
    }

    @Test
    public void albumPageListsCameraFilesAndDownloadsTheSelected() throws Exception {
        ShadowStatFs.registerStats(StorageMgr.SDCARD_ROOT_PATH, 1000000, 500000, 500000);
        Device dev = connectedCamera();
        // Made the current device, so the page, opened with KEY_IS_LOCAL false, lists this
        // camera's files.
        AppLib.getInstance().devMgr.setCurConnectDev(dev);
        // the device album's normal-recording page
        GeometryAlbumPageFragment page = new GeometryAlbumPageFragment();
        Bundle args = new Bundle();
        args.putInt("file_type_key", VBaseFile.TYPE_NB);
        args.putBoolean(GeometryAlbumFragment.KEY_IS_LOCAL, false);
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the page at once, so its loading starts before the wait loop.
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // Up to 100 rounds of idling the main looper with 20 ms pauses, about 2 s, for the page's
        // data to arrive.
        for (int i = 0; i < 100 && page.isEmptyData(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(page.isEmptyData());

        page.doSelectAll(true);
        // Selecting all takes both files from the card.
        assertEquals(2, page.getSelectCount());
        page.doDownloadClick();
        // both whole on the phone, recorded as finished in the album's table
        File dir = new File(StorageMgr.getTrunkPath(dev, 1));
        File first = new File(dir, "20240101120000_B.mp4");
        File last = new File(dir, "20240101120100_B.mp4");
        // Up to 10 s. A file counts only when its row in the video table is marked finished, not
        // merely when the file exists.
        for (int i = 0; i < 100 && !(finished(first) && finished(last)); i++) {
            Thread.sleep(100);
        }
        assertTrue(finished(first));
        assertTrue(finished(last));
        assertEquals(4096, new File(dir, "20240101120000_B.mp4").length());
        assertEquals(6000, new File(dir, "20240101120100_B.mp4").length());
    }

    private static boolean finished(File f) {
        // Looked up by absolute path; null means there is no row yet for that path.
        VVideo row = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(f.getAbsolutePath());
        return row != null && row.isDownFinish;
    }
}
