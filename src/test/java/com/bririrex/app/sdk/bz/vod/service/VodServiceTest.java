/*
 * Tests VodService's message side in two ways. One counts connection attempts on a local socket
 * that closes each one, and the others pass JSON straight to vod.msgHandler.handleTopvdnMsg. setUp
 * initializes AppLib with the Robolectric application only while vodService is still null, so
 * every test shares one service. A pushed message is a JSON object whose msg field is itself a
 * JSON string, which is why the inner quotes are escaped twice.
 */
package com.bririrex.app.sdk.bz.vod.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The 4G cloud camera's message side of VodService. No MQTT broker can be had on this machine: the
 * broker address setting (vod.mqtt.url) is pointed at a socket on 127.0.0.1 that answers no MQTT,
 * and the pushed messages go to TopvdnMsgHandler as VodService's MQTT callback passes them.
 */
@RunWith(RobolectricTestRunner.class)
public class VodServiceTest {
    private VodService vod;

    @Before
    public void setUp() {
        // AppLib is a single shared instance, so firstInit runs only for the first test that finds
        // no service.
        if (AppLib.getInstance().vodService == null) {
            AppLib.getInstance().appContext = RuntimeEnvironment.getApplication();
            AppLib.getInstance().firstInit();
        }
        vod = AppLib.getInstance().vodService;
    }

    /** Records what the cloud message callback is told. */
    private static class Answer implements VodMsgCallback {
        /**
         * Stays null unless onResponse is called; the failed capture checks that it is never set.
         */
        String response;
        boolean error;

        @Override
        public void onResponse(String responseId) {
            response = responseId;
        }

        @Override
        public void onTimeOut() {
        }

        @Override
        public void onError() {
            error = true;
        }
    }

    @Test
    public void brokerThatDoesNotAnswerIsTriedThreeTimesThenTheCloudIsOffline() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Port 0 picks a free port; the socket is bound to loopback with a backlog of 5.
        try (ServerSocket broker = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The thread counts each connection and closes it at once, so no MQTT handshake ever
            // gets an answer; it ends when closing the ServerSocket makes accept throw.
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = broker.accept();
                        tries.incrementAndGet();
                        s.close();
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            });
            accept.start();
            // The property is set only around this call and cleared in finally, so no other test
            // sees this broker address.
            System.setProperty("vod.mqtt.url", "tcp://127.0.0.1:" + broker.getLocalPort());
            try {
                // The count is read right after this call, so startCloudService must finish all of
                // its tries before it returns.
                vod.startCloudService("cloud_user", "cloud_token");
            } finally {
                System.clearProperty("vod.mqtt.url");
            }
        }
        // three tries, each of which the MQTT client makes as version 3.1.1 and then as 3.1
        assertEquals(3 * 2, tries.get());
        assertFalse(vod.isCloudOnline());
    }

    @Test
    public void deviceStatusPushUpdatesItsLocationAndSpareDataFlow() {
        Device dev = new Device("127.0.0.1");
        dev.devUuid = "4g00000000000001";
        dev.bssid = "02:00:00:00:00:13";
        dev.params.dataDirectVolume = 1000;
        dev.params.dataUnDirectVolume = 500;
        // The device must be in the device list, where the push's from field is matched against
        // devUuid; the result lands on dev.vodRelativeDev.
        AppLib.getInstance().devMgr.addDevToDevList(dev);

        vod.msgHandler.handleTopvdnMsg("{\"from\":\"4g00000000000001\",\"msg\":\"{\\\"status\\\":{\\\"lat\\\":22.54,"
                + "\\\"lon\\\":114.06,\\\"speed\\\":60,\\\"gps\\\":1,\\\"useddir\\\":300,\\\"usedfree\\\":200,\\\"mic\\\":1}}\"}");

        VodDevice remote = dev.vodRelativeDev;
        assertEquals(22.54, remote.latitude, 1e-9);
        assertEquals(114.06, remote.longitude, 1e-9);
        assertEquals(60, remote.speed);
        assertEquals(1000, remote.shareInfo.currentSpareDataFlow);

        // a status from a camera the app does not know changes nothing
        vod.msgHandler.handleTopvdnMsg("{\"from\":\"unknown\",\"msg\":\"{\\\"status\\\":{\\\"lat\\\":1.0}}\"}");
        assertEquals(22.54, remote.latitude, 1e-9);
    }

    @Test
    public void captureResultReachesTheWaitingCallerOrTellsItOfTheFailure() throws Exception {
        Answer ok = new Answer();
        // The callback is registered under m1 before the push, because the reply names its waiting
        // caller by msgid.
        vod.registerMsgCallback("m1", ok);
        vod.msgHandler.handleTopvdnMsg("{\"from\":\"4g00000000000001\",\"msg\":\"{\\\"action\\\":\\\"captureRst\\\","
                + "\\\"msgid\\\":\\\"m1\\\",\\\"result\\\":\\\"ok\\\",\\\"url\\\":\\\"http://127.0.0.1/c.jpg\\\"}\"}");
        assertNotNull(ok.response);
        // The response is the inner message as JSON text, so its url can be read back.
        assertEquals("http://127.0.0.1/c.jpg", new org.json.JSONObject(ok.response).optString("url"));

        Answer failed = new Answer();
        vod.registerMsgCallback("m2", failed);
        vod.msgHandler.handleTopvdnMsg("{\"from\":\"4g00000000000001\",\"msg\":\"{\\\"action\\\":\\\"captureRst\\\","
                + "\\\"msgid\\\":\\\"m2\\\",\\\"result\\\":\\\"fail\\\",\\\"simStatus\\\":\\\"stop\\\"}\"}");
        // A result of fail goes to onError, and onResponse is never called.
        assertNull(failed.response);
        assertEquals(true, failed.error);
    }
}
