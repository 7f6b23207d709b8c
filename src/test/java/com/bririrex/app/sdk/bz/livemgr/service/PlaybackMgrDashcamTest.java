/*
 * Checks the playback list and the thumbnails that PlaybackMgr downloads for it, with a local
 * DashcamServer serving a card built from a test resource. setUp copies one recording onto the
 * card and sets its modification time as the recording's end. It starts the server, points the SDK
 * at it, and switches GlobalConfig.appMode to BelteTix before running SdkStart.once. tearDown sets
 * the mode to Custom_geometry and stops the server. One test waits for the background thumbnail
 * download and checks each picture's time, folder and JPEG header; the other adds a second
 * recording and expects two spans.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The timeline thumbnails of the default flavour's playback (the crop screen's): once the camera's
 * playback list is read, PlaybackMgr fetches the thumbnail package of each recording from the
 * dashcam stand-in ("&lt;start time&gt;.tar") and unpacks it into its thumbnail list, a picture for
 * each second of the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackMgrDashcamTest {
    /** 2024-01-01 12:00:00 UTC, the start of the card's 3-second recording */
    private static final long START_MS = 1704110400000L;
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        // The name carries the start time, and the trailing 3 matches the three-second length; the
        // times the tests expect come from this name and from the modification time set below.
        File rec = new File(card, "N_20240101120000_B_3.mp4");
        // getResourceAsStream gives null when the resource is missing, and Files.copy then throws,
        // so a missing resource fails setUp.
        try (InputStream in = getClass().getResourceAsStream("/dashcam/recording.mp4")) {
            Files.copy(in, rec.toPath());
        }
        // the recording ends when it was last written
        rec.setLastModified(START_MS + 3000);
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        // The mode is set before SdkStart.once runs, so the SDK starts in BelteTix mode.
        GlobalConfig.appMode = GlobalConfig.APP_MODE.BelteTix;
        SdkStart.once();
    }

    @After
    public void tearDown() {
        // tearDown sets Custom_geometry rather than a saved value, so every later test starts in
        // that mode.
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        stopCamera.run();
    }

    /** the stand-in camera, added and connected as the app does */
    private static Device connectedCamera(String mac) {
        // Each test passes its own MAC, so the two tests connect distinct devices; a nonzero
        // result from connectToDevWhenAdd fails the test at once.
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = mac;
        dev.ssid = "geometry_test";
        dev.wifiPwd = "1234567890";
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
        return dev;
    }

    @Test
    public void playbackListBringsTheRecordingsThumbnailPackage() throws Exception {
        Device dev = connectedCamera("02:00:00:00:00:25");
        // The connected camera's capacity must report thumbnail support before the thumbnails are
        // checked.
        assertTrue(dev.capacity.isSupportThumb);

        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev);
        // Waits at most 100 × 50 ms = 5 s while a download is running or fewer than three
        // thumbnails are in; on timeout the loop just ends, and the assertions below report what
        // is missing.
        for (int i = 0; i < 100 && (playbackMgr.isThumbDowning || playbackMgr.thumbList.size() < 3); i++) {
            Thread.sleep(50);
        }
        List<Long> times = new ArrayList<>();
        // thumbList is read under thumbListLock because the download, still tracked by
        // isThumbDowning above, fills it while the test is running.
        synchronized (playbackMgr.thumbListLock) {
            for (PlaybackMgr.ThumbInfo thumb : playbackMgr.thumbList) {
                times.add(thumb.time);
                File jpg = new File(thumb.fullPath);
                // Each picture sits in a folder named after the recording's start time, as it is
                // written in the file name.
                assertEquals("20240101120000", jpg.getParentFile().getName());
                byte[] head = Files.readAllBytes(jpg.toPath());
                // The first two bytes 0xFF 0xD8 are the JPEG start-of-image marker; the file name
                // is the failure message.
                assertTrue(jpg.getName(), (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8);
            }
        }
        // There is one thumbnail per second of the three-second recording, at START_MS, +1 s and
        // +2 s, and none at the end time START_MS + 3000.
        assertEquals(List.of(START_MS, START_MS + 1000, START_MS + 2000), times);
    }

    @Test
    public void recordingsApartInTimeAreEachListedUnderTheirOwnName() throws Exception {
        // a second recording a minute after the first, so the list has two spans
        File second = new File(card, "N_20240101120100_B_3.mp4");
        // The copy has the same content; only its name and its modification time, START_MS +
        // 63000, make it a separate three-second recording a minute later.
        Files.copy(new File(card, "N_20240101120000_B_3.mp4").toPath(), second.toPath());
        second.setLastModified(START_MS + 63000);
        Device dev = connectedCamera("02:00:00:00:00:26");

        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        // The list is read right after queryPlaybackList returns, so the query fills it before
        // returning; spans come in start order, each named after its file.
        List<PlaybackFileInfo> spans = AppLib.getInstance().liveMgr.getDevPlaybackList(dev);
        assertEquals(2, spans.size());
        assertEquals("N_20240101120000_B_3.mp4", spans.get(0).name);
        assertEquals("N_20240101120100_B_3.mp4", spans.get(1).name);
        // the per-file list holds both recordings, the first one too
        assertEquals(2, dev.resStatis.playbackFiles.size());
    }
}
