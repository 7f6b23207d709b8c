/*
 * Checks that RemoteLiveQiniuPlayerActivity plays the live address that a local CloudServer holds
 * for a camera. setUp starts the server, builds the SDK, and registers and logs on a phone user
 * with the code the server issued. The test stores an online camera record with a liveUrl through
 * the server's admin endpoint and adds a Device with the same uuid to devMgr. It then opens the
 * activity with uuid and bssid and waits until the VideoView has been given that URL and started.
 * tearDown stops the server, so every test gets a fresh one on port 18080.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.fennera.geometry.R;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A 4G camera's live screen against the cloud stand-in (127.0.0.1:18080): opened with the intent
 * the Camera tab builds for it (CamerasFragment), it asks the cloud for the camera's live address
 * and plays it in its VideoView.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLiveQiniuPlayerActivityCloudTest {
    /**
     * PHONE is used for the code request, registration and logon, and CID ties together the admin
     * record, its liveUrl, the Device and the intent.
     */
    private static final String PHONE = "13800000026";
    private static final String CID = "4g00000000000026";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer();
        server.start(18080);
        SdkStart.once();
        // Unlike the other activity tests, this calls preUiInit on every setUp without checking
        // resMgr first.
        AppLib.getInstance().preUiInit();
        // the start (SplashActivity) has run
        VApplication.getApplication().isInited = true;

        AccountService accounts = AppLib.getInstance().userMgr;
        // 0 is the success code. Registration below needs the code the server issued for this
        // number, which verifyCode reads back from the server.
        assertEquals(0, accounts.requestVertifyCode(PHONE));
        User user = new User();
        // The chained assignment gives loginName and phoneNo the same value.
        user.loginName = user.phoneNo = PHONE;
        user.plainPassword = "secret";
        user.vcode = server.verifyCode(PHONE);
        assertEquals(0, accounts.registerUser(user));
        assertEquals(0, accounts.logonServer(user));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void liveScreenPlaysTheCamerasLiveAddressFromTheCloud() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/admin/remotecam/" + CID).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        // try-with-resources closes the stream, completing the request body before the response
        // code is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"heart\":{\"isOnline\":true},\"liveUrl\":\"rtmp://127.0.0.1/live/" + CID + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        Device dev = new Device("127.0.0.1");
        dev.devUuid = CID;
        dev.bssid = "02:00:00:00:00:26";
        dev.deviceName = "Front 4G";
        // The chained assignment sets both simSupport and plugstatus to 1.
        dev.simCardParamInfo.simSupport = dev.simCardParamInfo.plugstatus = 1;
        // The Device is added to the app's list under CID; the title check below expects the
        // activity to show this deviceName.
        AppLib.getInstance().devMgr.addDevToDevList(dev);

        // as CamerasFragment starts it for a 4G camera that woke up
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteLiveQiniuPlayerActivity.class);
        intent.putExtra("extra_uuid", dev.devUuid);
        intent.putExtra("extra_bssid", dev.bssid);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityController<RemoteLiveQiniuPlayerActivity> controller =
                Robolectric.buildActivity(RemoteLiveQiniuPlayerActivity.class, intent).setup();
        RemoteLiveQiniuPlayerActivity live = controller.get();
        assertFalse(live.isFinishing());
        assertEquals("Front 4G", live.getSupportActionBar().getTitle().toString());

        ViewGroup content = live.findViewById(android.R.id.content);
        // The path walks content, then the layout root, then its first child. It depends on the
        // VideoView being the root's first child, and any change to that order breaks the cast.
        ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        long end = System.currentTimeMillis() + 20000;
        // A null URI means the activity has not yet received the cloud's answer; the loop idles
        // the main looper every 20 ms for up to 20 s.
        while (player.getVideoURIString() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("rtmp://127.0.0.1/live/" + CID, player.getVideoURIString());
        // START shows that start() was called on the VideoView after the URI was set, not only
        // that the URI was set.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        controller.pause().stop().destroy();
    }
}
