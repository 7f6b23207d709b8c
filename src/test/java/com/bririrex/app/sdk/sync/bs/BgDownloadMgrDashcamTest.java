/*
 * Runs the background auto-download against a dashcam server that serves the files of a temporary
 * card folder. setUp starts that server, points the SDK at it, reports a mounted phone card with
 * plenty of free space and creates BgProcessService. Each test writes files to the card, connects
 * with connectToDev, binds the download manager with bind2Dev and waits until the manager has
 * nothing left. Files are then looked up in the service's video and image records by the local
 * path that VVideo or VImage builds from the file name and device. The tests compare the bytes,
 * check whether each file is still on the camera, and check the free-space rule.
 */
package com.bririrex.app.sdk.sync.bs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.sync.BgProcessService;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/**
 * The background process's auto-download: BgProcessService (its own process, created here as
 * Android creates it) logs on to the dashcam stand-in as BgCheckDownMgr.checkDown does, and its
 * BgDownloadMgr lists the camera's events and downloads each file into the album of the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class BgDownloadMgrDashcamTest {
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;
    private BgProcessService bg;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        // Port 0 lets the server pick a free port, which is read back later through cam.port().
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        // pointAt hands back the Runnable that tearDown runs to stop the camera.
        stopCamera = CameraAddress.pointAt(cam, card);
        SdkStart.once();
        // the phone: a mounted card with 4 GB free (above the app's 500 MB storage threshold)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs counts 4096-byte blocks, so 1,000,000 available blocks is 4,096,000,000
        // bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // Robolectric's service controller runs onCreate the way the system would, giving the
        // downMgr, videoDao and imageDao the tests use.
        bg = Robolectric.buildService(BgProcessService.class).create().get();
    }

    @After
    public void tearDown() {
        if (bg != null) {
            // Downloads are switched off before the camera is stopped, so the manager starts no
            // new transfer against a closed server.
            bg.downMgr.setDownloadEnable(false);
        }
        stopCamera.run();
    }

    private byte[] write(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeding the generator with the name's hash makes each file's content repeatable. The
        // returned bytes are what the tests compare with the downloaded copy.
        new Random(name.hashCode()).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(new File(card, name))) {
            out.write(data);
        }
        return data;
    }

    private Device camera() {
        // A new Device per call. The same object goes to connectToDev and bind2Dev and into the
        // VVideo and VImage lookups, so all of them use one device.
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:19";
        dev.ssid = "geometry_bg";
        return dev;
    }

    private int status(String name) throws IOException {
        // Asks the camera server directly, not through the SDK, so the answer shows what the
        // camera itself still serves.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + cam.port() + "/" + name).openConnection();
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }

    /** Waits until the manager has nothing left to download. */
    private void waitDownloaded() throws InterruptedException {
        // Waits at most 15 seconds. The first 300 ms sleep gives the manager time to start,
        // because before that both flags can still be false and the loop would end at once. If
        // work remains when time runs out, the final assert fails.
        long end = System.currentTimeMillis() + 15000;
        Thread.sleep(300);
        while ((bg.downMgr.isDownloading() || bg.downMgr.isNeedDownload()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse(bg.downMgr.isNeedDownload());
    }

    @Test
    public void downloadsTheCamerasFilesInTheBackground() throws Exception {
        byte[] video = write("20240101120000_B.mp4", 6000);
        byte[] photo = write("20240101120500_B.jpg", 3000);
        Device dev = camera();

        // 0 is the success result of connectToDev. The next line confirms the device was marked
        // connected before bind2Dev starts the download.
        assertEquals(0, bg.connectToDev(dev, 1));
        assertTrue(dev.isConnected);
        bg.downMgr.bind2Dev(dev);
        waitDownloaded();

        // The localUrl of a VVideo or VImage built from the same name and device is the path the
        // records are looked up by.
        VVideo v = bg.videoDao.queryByFilePath(new VVideo("20240101120000_B.mp4", dev).localUrl, false);
        VImage i = bg.imageDao.queryByFilePath(new VImage("20240101120500_B.jpg", dev).localUrl, false);
        assertTrue(v.isDownFinish);
        assertTrue(i.isDownFinish);
        // The bytes must match exactly, so all 6000 bytes of the video and 3000 bytes of the photo
        // must have arrived.
        assertArrayEquals(video, Files.readAllBytes(new File(v.localUrl).toPath()));
        assertArrayEquals(photo, Files.readAllBytes(new File(i.localUrl).toPath()));
    }

    @Test
    public void downloadedEventsLeaveTheCameraLockedAndShortOnesDoNot() throws Exception {
        write("20240101130000_B.mp4", 5000);   // a plain recording: taken off the camera once down
        write("L20240101130100_B.mp4", 5000);  // a locked one: stays on the camera
        write("20240101130500_B.jpg", 500);    // shorter than 1000 bytes: never counted as down
        Device dev = camera();

        assertEquals(0, bg.connectToDev(dev, 1));
        bg.downMgr.bind2Dev(dev);
        waitDownloaded();

        assertTrue(bg.videoDao.queryByFilePath(new VVideo("L20240101130100_B.mp4", dev).localUrl, false).isDownFinish);
        assertTrue(bg.videoDao.queryByFilePath(new VVideo("20240101130000_B.mp4", dev).localUrl, false).isDownFinish);
        // The short photo still has a record, but it is not marked finished and no file exists at
        // its local path.
        VImage shortOne = bg.imageDao.queryByFilePath(new VImage("20240101130500_B.jpg", dev).localUrl, false);
        assertFalse(shortOne.isDownFinish);
        assertFalse(new File(shortOne.localUrl).exists());
        // the camera's own answer for its files (it marks deleted ones, its card folder stays)
        long end = System.currentTimeMillis() + 5000;
        // The camera may delete the file only after isNeedDownload has already gone false. The
        // status is polled for up to 5 seconds before the 404 is asserted.
        while (status("20240101130000_B.mp4") != 404 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(404, status("20240101130000_B.mp4"));
        assertEquals(200, status("L20240101130100_B.mp4"));
    }

    @Test
    public void nothingIsDownloadedWhenThePhoneIsNearlyFull() throws Exception {
        write("20240101140000_B.mp4", 5000);
        // 100 MB free, under the 500 MB the settings keep free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 25600, 25600);
        Device dev = camera();

        assertEquals(0, bg.connectToDev(dev, 1));
        bg.downMgr.bind2Dev(dev);
        waitDownloaded();

        VVideo v = bg.videoDao.queryByFilePath(new VVideo("20240101140000_B.mp4", dev).localUrl, false);
        // The record exists but is not finished and nothing was written locally. The file is still
        // on the card because it was never taken.
        assertFalse(v.isDownFinish);
        assertFalse(new File(v.localUrl).exists());
        assertTrue(new File(card, "20240101140000_B.mp4").exists());
    }
}
