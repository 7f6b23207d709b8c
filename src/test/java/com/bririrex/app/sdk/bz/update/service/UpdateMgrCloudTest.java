/*
 * Drives UpdateMgr's update flow against the cloud server on port 18080. Each test publishes a
 * release with HTTP PUTs: the package under /fw and a JSON record under /admin/release/ keyed by
 * the update model. The test then runs the version check, pumps the Robolectric main looper until
 * isCheckVersion drops, and reads the app or device UpdateInfo that the check produced. Downloads
 * finish before startDownloadFw returns, so their results are asserted straight away. The firmware
 * test adds a dashcam server, downloads the firmware and uploads it to the camera with a listener.
 */
package com.bririrex.app.sdk.bz.update.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.utils.MD5Utils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.fennera.stubs.cloud.CloudServer;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * UpdateMgr's app update against the cloud stand-in on 127.0.0.1:18080 (the app's server strings):
 * the version check posts the app's model and version, the answer is kept in the update table,
 * and the package is fetched by ParallelDownloader from the answer's bigPath and checked by MD5;
 * a camera's firmware goes on to the dashcam stand-in's /UploadFile after its MD5 is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateMgrCloudTest {
    private static final String BASE = "http://127.0.0.1:18080";
    private CloudServer server;
    private UpdateMgr updateMgr;
    private String model;

    /**
     * Starts a fresh server for every test and resets the manager's shared state, because
     * UpdateMgr belongs to the AppLib singleton and keeps its flag and table between tests.
     */
    @Before
    public void setUp() throws Exception {
        server = startCloud();
        SdkStart.once();
        // SplashActivity sets the app's version name before firstInit
        AppLib.getInstance().appVer = "v1.0.3.0925";
        updateMgr = AppLib.getInstance().updateMgr;
        model = GlobalConfig.appMode.getUpdateModel();
        // the check firstInit starts ends on the main looper; when an earlier test of this sandbox
        // ran firstInit, its queue was cleared with that test and the check never ended
        long end = System.currentTimeMillis() + 3000;
        // Idling the main looper lets an earlier check deliver its answer; after 3 seconds the
        // wait gives up and the flag is cleared by force below.
        while (updateMgr.isCheckVersion && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        updateMgr.isCheckVersion = false;
        // Emptying the update table keeps an earlier test's release from answering this test's
        // queries.
        updateMgr.updateDao.deleteAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Port 18080 may be held a moment by another run's server: tries again for up to a minute. */
    static CloudServer startCloud() throws Exception {
        CloudServer cloud = new CloudServer();
        // A BindException is retried every 500 ms; after the 121st failed try, about a minute in,
        // it is rethrown.
        for (int i = 0; ; i++) {
            try {
                cloud.start(18080);
                return cloud;
            } catch (java.net.BindException e) {
                if (i >= 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The check's answer is posted to the main looper; runs it until the check has ended. */
    private void waitCheckDone() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (updateMgr.isCheckVersion && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(updateMgr.isCheckVersion);
    }

    /**
     * Any status other than 200 fails the test, so a rejected publish stops the test here rather
     * than as a missing update later.
     */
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

    /** A release of the app on the cloud: the package under /fw and its record (md5 null: the package's). */
    private byte[] publishApp(String version, String md5) throws Exception {
        byte[] apk = ("app package " + version).getBytes(StandardCharsets.UTF_8);
        put("/fw/app_" + version + ".apk", apk);
        // With md5 null, the package's real MD5 goes into the record, computed over a temp copy
        // because MD5Utils reads a File; any other md5 is written into the record as given.
        md5 = md5 != null ? md5 : MD5Utils.getFileMd5(writeTemp(apk));
        String rel = "{\"version\":\"" + version + "\",\"bigPath\":\"" + BASE + "/fw/app_" + version + ".apk\","
                + "\"bigSize\":" + apk.length + ",\"bigMd5\":\"" + md5 + "\",\"desc\":\"fixes\",\"suggest\":5}";
        // The record goes under the app's update model, the same key the check posts and the table
        // is queried by.
        put("/admin/release/" + model, rel.getBytes(StandardCharsets.UTF_8));
        return apk;
    }

    /**
     * Runs one full check and returns the first app-type entry, or null when the check found no
     * app update.
     */
    private UpdateInfo checkedAppInfo() throws InterruptedException {
        updateMgr.doUdpateVersionCheck();
        waitCheckDone();
        for (UpdateInfo info : updateMgr.allNeedDownInfos) {
            if (info.updateType == UpdateInfo.UPDATE_TYPE_APP) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void checksTheCloudAndDownloadsTheNewApp() throws Exception {
        byte[] apk = publishApp("v1.0.4.0101", null);

        UpdateInfo info = checkedAppInfo();
        assertNotNull(info);
        // The release is newer than appVer, so an app update is listed and also stored in the
        // table under the model.
        assertTrue(updateMgr.appNeedUpdate());
        assertEquals("v1.0.4.0101", info.version);
        assertEquals(UpdateInfo.MUST_UPDATE, info.suggest);
        assertEquals("v1.0.4.0101", updateMgr.updateDao.queryByModel(model).version);

        // Type 0 downloads the app package; isDownload and the local file are set only after the
        // bytes arrive, so the file must equal the published package byte for byte.
        updateMgr.startDownloadFw(info, 0);
        assertTrue(info.isDownload);
        assertArrayEquals(apk, Files.readAllBytes(new File(info.localFilePath).toPath()));
        assertTrue(updateMgr.getAppUpdateInfo().isUdpateDowned(1));
    }

    @Test
    public void sameVersionOrBadPackageIsNoUpdate() throws Exception {
        // the cloud holds the app's own version: nothing to update, the table is emptied
        publishApp("v1.0.3.0925", "");
        assertEquals(null, checkedAppInfo());
        assertFalse(updateMgr.appNeedUpdate());
        // A release no newer than the app lists no update and leaves the table empty.
        assertTrue(updateMgr.updateDao.queryAll().isEmpty());

        // a package whose MD5 differs from the release's is thrown away
        publishApp("v1.0.5.0101", "00000000000000000000000000000000");
        UpdateInfo info = checkedAppInfo();
        assertNotNull(info);
        updateMgr.startDownloadFw(info, 0);
        // The downloaded package is deleted from the temp cache when its MD5 does not match the
        // record, and isDownload stays false.
        assertFalse(info.isDownload);
        assertFalse(new File(StorageMgr.CACHE_PATH_TEMP + info.fileName).exists());

        // an older release than the app's never asks for an update
        publishApp("v1.0.2.0101", "");
        assertEquals(null, checkedAppInfo());
    }

    @Test
    public void downloadsCameraFirmwareAndUploadsItToTheCamera() throws Exception {
        // The camera runs on a temp card folder and port 0, so it takes any free port; pointAt
        // returns the step that restores the SDK's camera address, which finally runs.
        File card = Files.createTempDirectory("dashcam-card").toFile();
        DashcamServer cam = DashcamServer.start(card, "127.0.0.1", 0);
        Runnable restoreCameraAddress = CameraAddress.pointAt(cam);
        try {
            Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
            dev.macAddr = dev.bssid = "02:00:00:00:00:09";
            dev.ssid = "geometry_fw";
            // connectToDevWhenAdd returns 0 once the device is connected, which the device update
            // lookups below rely on.
            assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));

            byte[] fw = "camera firmware v3.3".getBytes(StandardCharsets.UTF_8);
            put("/fw/FW96660A.bin", fw);
            String md5 = MD5Utils.getFileMd5(writeTemp(fw));
            // Spaces in the camera's model are written as %20 so the model can sit in the URL
            // path; the record is then found under the model the check posts for this device.
            put("/admin/release/" + cam.model.replace(" ", "%20"), ("{\"version\":\"v3.3.0.0\",\"bigPath\":\"" + BASE
                    + "/fw/FW96660A.bin\",\"bigSize\":" + fw.length + ",\"bigMd5\":\"" + md5 + "\"}")
                    .getBytes(StandardCharsets.UTF_8));

            updateMgr.doUdpateVersionCheck();
            waitCheckDone();
            UpdateInfo info = updateMgr.getDevUpdateInfo(dev);
            assertNotNull(info);
            assertEquals("v3.3.0.0", info.version);
            assertTrue(updateMgr.isDeviceNeedUpdate(dev));

            // SDK_UPDATE_TYPE marks this as a firmware download rather than an app package.
            updateMgr.startDownloadFw(info, UpdateMgr.SDK_UPDATE_TYPE);
            assertTrue(info.isDownload);

            // The upload reports back on another thread; a latch and a one-element array pass the
            // result out of the anonymous listener, whose captured variables must be effectively
            // final.
            final CountDownLatch done = new CountDownLatch(1);
            final String[] finished = new String[1];
            updateMgr.uploadDeviceFw(dev, new UploadProgressListener() {
                public void onStart(long size) {
                }

                public void onUploadSize(long size) {
                }

                public void onFinish(String url) {
                    finished[0] = url;
                    done.countDown();
                }

                // An error also releases the latch so the test doesn't wait the full timeout;
                // finished stays null, and the URL assertion then fails.
                public void onUpError(Exception e) {
                    done.countDown();
                }

                public boolean isInterrupt() {
                    return false;
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // The camera's upload endpoint on its own port is reported, and the camera keeps the
            // file under the name from the bigPath with the published bytes.
            assertEquals("http://127.0.0.1:" + cam.port() + "/UploadFile", finished[0]);
            assertEquals("FW96660A.bin", cam.firmware.name());
            assertArrayEquals(fw, cam.firmware.data());
        } finally {
            cam.stop();
            restoreCameraAddress.run();
        }
    }

    /**
     * A temp file removed when the JVM exits, used only to hand bytes to MD5Utils.
     */
    private static File writeTemp(byte[] data) throws Exception {
        File f = File.createTempFile("apk", ".bin");
        f.deleteOnExit();
        Files.write(f.toPath(), data);
        return f;
    }
}
