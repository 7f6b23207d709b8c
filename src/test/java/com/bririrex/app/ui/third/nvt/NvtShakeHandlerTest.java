/*
 * Starts NvtShakeHandler against a local server set to the nvt manufacturer, which accepts the
 * connection and sends nothing, then calls stoped while the handler waits. The test checks that
 * the handler's thread ends: the callback fires within 5 seconds with state 0, and isRunning is
 * false. The finally block runs the pointAt undo even when an assertion fails.
 */
package com.bririrex.app.ui.third.nvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.fennera.geometry.CameraAddress;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The mail connection to a Novatek camera of the dashcam stand-in, which keeps it open and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class NvtShakeHandlerTest {

    @Test
    public void stopEndsTheMailThreadWhileTheCameraIsQuiet() throws Exception {
        File card = Files.createTempDirectory("dashcam-card").toFile();
        DashcamServer cam = DashcamServer.start(card, "127.0.0.1", 0);
        cam.mfr = "nvt";
        Runnable stopCamera = CameraAddress.pointAt(cam, card);
        try {
            CountDownLatch stopped = new CountDownLatch(1);
            // ret starts at 1, so reading 0 afterwards proves the callback ran and passed 0,
            // rather than the value simply never changing.
            AtomicInteger ret = new AtomicInteger(1);
            NvtShakeHandler handler = new NvtShakeHandler();
            handler.startShakeHandler(new Device("127.0.0.1"), state -> {
                ret.set(state);
                stopped.countDown();
            });
            // connected, waiting in the read for the camera's mail
            Thread.sleep(500);
            // The latch counts down only from the callback, so await returning true shows that
            // stoped got the thread out of its blocking read even though the camera never sent
            // anything.
            handler.stoped();
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
            assertEquals(0, ret.get());
            assertFalse(handler.isRunning);
        } finally {
            stopCamera.run();
        }
    }
}
