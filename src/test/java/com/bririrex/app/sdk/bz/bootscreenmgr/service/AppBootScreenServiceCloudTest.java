/*
 * Runs AppBootScreenService against a local CloudServer on port 18080. Each test publishes an ad
 * picture and a boot screen record over HTTP, and one service instance fetches and stores them
 * with queryBootScreen. A fresh instance then shows what the next start would read from the table
 * and the ad folder. GlobalConfig.appMode is process-wide, so setUp saves it and tearDown restores
 * it; a test can switch flavours without leaking into the tests after it.
 */
package com.bririrex.app.sdk.bz.bootscreenmgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.fennera.stubs.cloud.CloudServer;
import com.fennera.geometry.SdkStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The splash ad: AppBootScreenService asks the cloud stand-in (127.0.0.1:18080, the app's server
 * strings) for the boot screen, keeps it in its table and its picture in the ad folder; the next
 * start's service decides by SplashActivity.initAdShow's rules (isNeedShowBootAd, getAdBitmap,
 * showTime) whether it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBootScreenServiceCloudTest {
    private static final String BASE = "http://127.0.0.1:18080";
    private Application app;
    private CloudServer server;
    private GlobalConfig.APP_MODE oldMode;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new CloudServer();
        // The port may still be taken, so binding is tried up to 121 times, 500 ms apart, which is
        // about a minute. After the last try the BindException is rethrown and the test fails.
        for (int i = 0; ; i++) {
            try {
                server.start(18080);
                break;
            } catch (BindException e) {
                if (i >= 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        SdkStart.once();
        // The flavour is read after SdkStart.once has run and is put back in tearDown.
        oldMode = GlobalConfig.appMode;
    }

    @After
    public void tearDown() {
        GlobalConfig.appMode = oldMode;
        // The flavour is restored before the server stops, so a failing stop still leaves appMode
        // as it was.
        server.stop();
    }

    /**
     * Sends one request to the local server and fails the test unless the answer is 200. When a
     * body is given, it is written before the response code is read, and reading the code is what
     * completes the exchange.
     */
    private static void send(String method, String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** An ad picture on the cloud and the boot screen record pointing at it. */
    private static void publishAd(String picture, long startTime, long endTime) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG is enough to give a decodable picture; storedAdIsShownAtTheNextStart later
        // checks its decoded width of 8.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        send("PUT", "/ad/" + picture, png.toByteArray());
        // The record has showTime 3, and its image and link point back at this server, so the
        // service downloads the picture from here. The start and end times go in unchanged from
        // the caller, and the tests pass -1 where no bound is wanted.
        String rec = "{\"showTime\":3,\"startTime\":" + startTime + ",\"endTime\":" + endTime
                + ",\"adLink\":\"" + BASE + "/ad/page.html\",\"adImage\":\"" + BASE + "/ad/" + picture + "\",\"resType\":0}";
        send("PUT", "/admin/bootscreen/default", rec.getBytes(StandardCharsets.UTF_8));
    }

    /** The service as AppLib.firstInit makes it: the stored boot screen read from the table. */
    private AppBootScreenService start() {
        // checkFolder is called right after construction, matching the start-up order. Each call
        // makes a new instance, so it reads the stored table afresh.
        AppBootScreenService s = new AppBootScreenService(app);
        s.checkFolder();
        return s;
    }

    @Test
    public void storedAdIsShownAtTheNextStart() throws Exception {
        publishAd("boot1.png", -1, -1);
        // One instance fetches and stores the ad. The assertions use a second instance, so they
        // cover what was persisted, not what one object holds in memory.
        start().queryBootScreen();

        AppBootScreenService next = start();
        assertNotNull(next.appBootScreen);
        assertEquals(BASE + "/ad/page.html", next.appBootScreen.adLink);
        // this flavour shows no ads
        assertFalse(next.isNeedShowBootAd());

        GlobalConfig.appMode = GlobalConfig.APP_MODE.BelteTix;
        // The stored ad only counts as showable after the flavour is switched, so the flavour is
        // part of isNeedShowBootAd's rule.
        assertTrue(next.isNeedShowBootAd());
        Bitmap ad = next.getAdBitmap();
        assertNotNull(ad);
        assertEquals(8, ad.getWidth());
        // initAdShow: AD_SHOW_TIME = showTime + 2
        assertEquals(3, next.appBootScreen.showTime);
    }

    @Test
    public void changedExpiredOrWithdrawnAd() throws Exception {
        GlobalConfig.appMode = GlobalConfig.APP_MODE.BelteTix;
        publishAd("boot1.png", -1, -1);
        // The first ad is stored before the changes below, so each later step replaces a record
        // that is already there.
        start().queryBootScreen();

        // the cloud's ad changes: the next start has the new one and its picture
        publishAd("boot2.png", -1, -1);
        start().queryBootScreen();
        AppBootScreenService next = start();
        // The stored image URL follows the newest published record, boot2 instead of boot1.
        assertEquals(BASE + "/ad/boot2.png", next.appBootScreen.adImage);
        assertTrue(next.isNeedShowBootAd());

        // an ad whose time is over is kept but not shown
        publishAd("boot3.png", -1, System.currentTimeMillis() - 1000);
        // An end time one second in the past is stored by this fetch. The false answer then comes
        // from a new instance that reads it from the table.
        start().queryBootScreen();
        assertFalse(start().isNeedShowBootAd());

        // the cloud has no ad any more: the stored one is switched off
        publishAd("boot4.png", -1, -1);
        // A fresh showable ad is stored first, so the false below comes from the deletion and not
        // from the earlier expired record.
        start().queryBootScreen();
        send("DELETE", "/admin/bootscreen/default", null);
        // The server no longer has the record, so this fetch is what switches off the stored ad.
        start().queryBootScreen();
        assertFalse(start().isNeedShowBootAd());
    }
}
