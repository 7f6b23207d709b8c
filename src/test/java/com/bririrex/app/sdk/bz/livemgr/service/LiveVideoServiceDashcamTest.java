/*
 * Starts the live stream on a camera served by a local DashcamServer and checks what the SDK
 * reports back. setUp fills a temporary card folder, starts the server on it, points the SDK's
 * camera address at it, runs SdkStart.once and takes the device manager from AppLib; tearDown runs
 * the Runnable that pointAt returned. The test connects a Device the way one is added, registers a
 * live listener under its id, and starts the stream. It then checks the capacity the camera
 * answered with, and expects stopping to throw because there is no video transport.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.DisplayMetrics;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * LiveVideoService starting and stopping the live stream on a camera connected over Wi-Fi, against
 * the dashcam stand-in on 127.0.0.1 (setup as in DeviceServiceDashcamTest; no video is sent).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoServiceDashcamTest {
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;
    private DeviceService devMgr;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new temporary folder as its card, so each one starts with its own
        // files.
        card = Files.createTempDirectory("dashcam-card").toFile();
        // The card holds two recordings and one picture, each made of zero bytes of the given
        // size.
        write(new File(card, "20240101120000_B.mp4"), 4096);
        write(new File(card, "20240101120100_B.mp4"), 4096);
        write(new File(card, "20240101120000_B.jpg"), 2048);
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        SdkStart.once();
        devMgr = AppLib.getInstance().devMgr;
    }

    @After
    public void tearDown() {
        // Running the Runnable from pointAt is the only cleanup, so each test's server is stopped
        // before the next setUp starts another.
        stopCamera.run();
    }

    /**
     * Writes size zero bytes to f, replacing any file already there; try-with-resources closes the
     * stream even if the write throws.
     */
    private static void write(File f, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }
    @Test
    public void liveStartsWithCameraCapacityAndStopHasNoTransport() throws Exception {
        // The device gets the SDK's default camera address plus a MAC, BSSID, SSID and Wi-Fi
        // password; connectToDevWhenAdd must return 0, or the test stops here.
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:08";
        dev.ssid = "geometry_test";
        dev.wifiPwd = "1234567890";
        assertEquals(0, devMgr.connectToDevWhenAdd(dev));
        LiveVideoService liveMgr = AppLib.getInstance().liveMgr;
        // Events are kept as text, so one assertEquals checks their order, channel numbers and
        // return codes together.
        final List<String> events = new ArrayList<>();
        // the album screens register under the device id
        liveMgr.registeLiveListener(dev.id, new ILiveStateListener() {
            public void liveVideoStarted(int channelNo, int retCode) {
                events.add("started " + channelNo + " " + retCode);
            }
            public void liveVideoEnd(int channelNo, int retCode) {
                events.add("end " + channelNo + " " + retCode);
            }
            public void playbackListUpdate(int eventType, Object dataAttach) {
            }
            public void recFrameData(int channelNo, CacheBitmap frame) {
            }
        });
        try {
            // The next line expects the started event to be in the list already, so startLiveVideo
            // calls the listener before it returns; a retCode of 0 is what the test accepts.
            liveMgr.startLiveVideo(dev, new DisplayMetrics());
            assertEquals("[started " + dev.channelId + " 0]", events.toString());
            // the camera's APP_AvCapReq answer
            assertEquals(30, dev.capacity.frameRate);
            assertEquals("1280x720", dev.capacity.resolutionRatio);
            assertEquals(2048, dev.capacity.bitRate);

            // stopLiveVideo must throw TransportException; if it returns normally, fail ends the
            // test.
            try {
                liveMgr.stopLiveVideo();
                fail("stopLiveVideo has no video transport to stop");
            } catch (TransportException expected) {
            }
        } finally {
            // Unregistering in finally stops the shared liveMgr from calling this listener after
            // the test, even when an assertion above has failed.
            liveMgr.unRegisteLiveListener(dev.id);
        }
    }
}
