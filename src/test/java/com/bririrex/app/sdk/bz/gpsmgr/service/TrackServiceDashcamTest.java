/*
 * Runs the app's track sync against a DashcamServer that serves a temporary folder as the camera's
 * card. setUp writes the card's files, starts the server on a free port, points the SDK at it and
 * starts the SDK; tearDown clears the connected device and runs the stop action that pointAt
 * returned. The first test connects a device, then polls TrackService until the track at the
 * card's start time is listed and base tracks are ready, and then polls the local point store for
 * the brake event. The second test puts a GPS file straight into the device's folder and checks
 * that restoreNativeTrack keeps it and records a track.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.FileUtils;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * TrackService against the dashcam stand-in: the camera's track lists (API_TrackList,
 * API_GpsFileListReq, API_GsensorFileListReq) become the app's tracks, and the track total file is
 * read into the app's track points, as TrackService.connected does on connecting.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackServiceDashcamTest {
    /**
     * Its leading time stamp is the same camera time that the tests parse as the track start.
     */
    private static final String TOTAL = "20240101120000_00000120.txt";
    /**
     * Recreated for each test in setUp.
     */
    private DashcamServer cam;
    private File card;
    /**
     * Set in setUp from pointAt and run in tearDown.
     */
    private Runnable stopCamera;

    @Before
    public void setUp() throws Exception {
        // A fresh directory for each test, so no files carry over between tests.
        card = Files.createTempDirectory("dashcam-card").toFile();
        write(new File(card, "20240101120000_B.mp4"), "video");
        // Milliseconds for the card's start time; the SENSOR line below writes start + 30000 and
        // start + 29000 as plain numbers.
        long start = MapUtils.parseCameraTimeStr("20240101120000", true);
        // a fix, then a hard brake 30 s into the track
        write(new File(card, TOTAL), "$GPRMC,120000.00,A,2232.1,N,11404.1,E,10.0,0.0,010124,,,A*00\n"
                + "$SENSOR,D," + (start + 30000) + "," + (start + 29000) + "\n");
        // Two GPS tars one minute apart by name; the first test expects both to be attached to the
        // single track.
        write(new File(card, "20240101120000_00000060.git"), "gps tar 1");
        write(new File(card, "20240101120100_00000060.git"), "gps tar 2");
        write(new File(card, "20240101120000_00000120.gst"), "sensor tar");
        // Its name has no time stamp, and the test expects it to be left out of the track.
        write(new File(card, "bad_name.git"), "not a track");
        // Port 0 lets the system pick a free port.
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        SdkStart.once();
    }

    @After
    public void tearDown() {
        // Resets the current device so the next test does not begin already connected.
        AppLib.getInstance().devMgr.setCurConnectDev(null);
        stopCamera.run();
    }

    /**
     * Overwrites f with the UTF-8 bytes of text; try-with-resources closes the stream even if the
     * write fails.
     */
    private static void write(File f, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Adds the device (0 is the success code asserted) and only then marks it current.
     */
    private Device connectedCamera() {
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        // The same value serves as MAC and BSSID; the BSSID is the key the point query below uses.
        dev.macAddr = dev.bssid = "02:00:00:00:00:18";
        dev.ssid = "geometry_track";
        dev.wifiPwd = "1234567890";
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
        AppLib.getInstance().devMgr.setCurConnectDev(dev);
        return dev;
    }

    /**
     * A linear scan by start time that returns null when nothing matches, which is what the
     * polling loop waits on.
     */
    private static GpsTrack trackStarting(TrackService trackMgr, long start) {
        for (GpsTrack t : trackMgr.tracks) {
            if (t.start == start) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void cameraTracksBecomeAppTracksWithTheirPoints() throws Exception {
        Device dev = connectedCamera();
        TrackService trackMgr = AppLib.getInstance().trackMgr;

        // on connecting, TrackService.connected runs updateData on its own thread
        long start = MapUtils.parseCameraTimeStr("20240101120000", true);
        // Up to 100 tries of 100 ms, about 10 s, until the track is listed and isBaseTracksOk is
        // set.
        for (int i = 0; i < 100 && (trackStarting(trackMgr, start) == null || !trackMgr.isBaseTracksOk); i++) {
            Thread.sleep(100);
        }
        GpsTrack track = trackStarting(trackMgr, start);
        // The failure message is the whole track list, so a miss shows which tracks did arrive.
        assertNotNull(trackMgr.tracks.toString(), track);
        assertEquals(TOTAL, track.trackTotalName);
        // both tars of the minute after join the one track; the badly named file is left out
        assertEquals(2, track.gpsTarNames.size());
        assertEquals(1, track.sensorTarNames.size());
        // the total file's brake event is stored as a point of the track at the fix before it (the
        // file itself is dropped from the track folder by GpsTrack.scan, and fetched again while missing)
        TrackPointData brake = null;
        // A second wait of up to 50 × 100 ms, about 5 s, because the points are stored after the
        // track list appears.
        for (int i = 0; i < 50 && brake == null; i++) {
            Thread.sleep(100);
            // The window runs from start to start + 120000 ms; each pass keeps the last brake
            // point it finds, or the one from earlier passes.
            for (TrackPointData p : LocalStoryService.instance().pointDao.queryAll(dev.bssid, start, start + 120000)) {
                brake = p.type == TrackPointData.TYPE_BRAKES ? p : brake;
            }
        }
        assertNotNull(brake);
        // The event time is the first number on the SENSOR line (start + 30000), not the second
        // one (start + 29000).
        assertEquals(start + 30000, brake.time);
        // GPRMC gives ddmm.m: 2232.1 N is 22 + 32.1/60 = 22.535, and 11404.1 E is 114 + 4.1/60 ≈
        // 114.068.
        assertEquals(22.535, brake.latitude, 0.01);
        assertEquals(114.068, brake.longitude, 0.01);
    }

    @Test
    public void restoringATrackFileOfZeroDurationKeepsIt() throws Exception {
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:19";
        // The folder comes from getTrunkPath for this device, and createIfNoExists makes it when
        // absent.
        String folder = StorageMgr.getTrunkPath(dev, 2);
        FileUtils.createIfNoExists(folder);
        // The name carries a 13:00:00 start and a trailing 0; the two fixes are one second apart.
        File gps = new File(folder, "GPS_20240101130000_0.txt");
        write(gps, "$GPRMC,130000.00,A,2232.1,N,11404.1,E,10.0,0.0,010124,,,A*00\n"
                + "$GPRMC,130001.00,A,2232.2,N,11404.2,E,10.0,0.0,010124,,,A*00\n");
        LocalStoryService.instance().traceMgr.restoreNativeTrack(dev);
        assertTrue(gps.exists());
        // The track is looked up by a create time equal to the time parsed from the file name.
        assertNotNull(LocalStoryService.instance().trackDao.queryByCreateTime(dev.bssid,
                MapUtils.parseCameraTimeStr("20240101130000", true)));
    }
}
