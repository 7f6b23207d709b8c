/*
 * Serves a 200 KiB random file over HTTP from a local camera server and checks how
 * VideoOperateMgr.seekPlay feeds a network URL to a VVideoView. When no copy is saved on the
 * phone, the proxy writes the whole file to its temp cache file. When a copy is already saved
 * under StorageMgr.CACHE_VIDEO_FILE, no proxy cache file appears. Each test calls onActivityCreate
 * before registerVideoView and ends with forceStopVideoPlay and then onActivityDestroy, so
 * playback is released before tearDown stops the server.
 */
package com.bririrex.app.ui.networkvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.MD5Utils;
import com.bririrex.app.ui.widget.VVideoView;
import com.fennera.stubs.dashcam.DashcamServer;
import com.fennera.geometry.SdkStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

/** A video from the network played through the proxy that VideoOperateMgr puts in front of the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoOperateMgrTest {
    /**
     * 200 * 1024 = 204800 bytes, filled from a fixed seed so the cached copy can be compared byte
     * for byte.
     */
    private final byte[] video = new byte[200 * 1024];
    private DashcamServer cam;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkStart.once();
        VideoOperateMgr.init();
        // A fresh temp directory acts as the card root, and the server exposes the written file
        // under its file name.
        File card = Files.createTempDirectory("card").toFile();
        new Random(5).nextBytes(video);
        try (FileOutputStream out = new FileOutputStream(new File(card, "20240101120000_B.mp4"))) {
            out.write(video);
        }
        // Port 0 lets the system choose a free port, which cam.port() reads back when the URL is
        // built.
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        cam.stop();
    }

    @Test
    public void networkVideoReachesThePlayerThroughTheProxy() throws Exception {
        // StringUtils.isNetworkUrl knows a network video by a domain ending such as .net in it
        String url = "http://127.0.0.1:" + cam.port() + "/vod.net/20240101120000_B.mp4";
        VideoOperateMgr mgr = VideoOperateMgr.getInstance();
        mgr.onActivityCreate(activity);
        VVideoView view = new VVideoView(activity);
        mgr.registerVideoView(activity, view);

        // The start position is 0 and the last argument is -1. Both tests need seekPlay to report
        // true.
        assertTrue(mgr.seekPlay(view, url, 0, -1));

        // the proxy keeps what it fetched for the player in its cache file
        String cdnPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(url);
        // The cache file is named by the MD5 of the CDN-rewritten URL, not of the URL itself, and
        // sits in the tmp/ folder under the player's temp cache path.
        File cache = new File(VPlayerConfig.getTempCachePath() + "tmp/" + MD5Utils.md5hash(cdnPath));
        // Polls up to 100 times at 50 ms each, about 5 seconds, until the file holds at least the
        // video's length. The proxy writes on its own thread, so reading at once could see a
        // partial file.
        for (int i = 0; i < 100 && cache.length() < video.length; i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(video, Files.readAllBytes(cache.toPath()));

        mgr.forceStopVideoPlay(view, false);
        mgr.onActivityDestroy(activity);
    }

    @Test
    public void videoKeptOnThePhonePlaysWithoutTheProxy() throws Exception {
        String url = "http://127.0.0.1:" + cam.port() + "/vod.net/20240101120000_B.mp4";
        // saved before (NetworkPlayerActivity's cache of watched videos)
        File saved = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(url));
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), video);
        VideoOperateMgr mgr = VideoOperateMgr.getInstance();
        mgr.onActivityCreate(activity);
        VVideoView view = new VVideoView(activity);
        mgr.registerVideoView(activity, view);

        assertTrue(mgr.seekPlay(view, url, 0, -1));

        String cdnPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(url);
        // There is no event to wait for here, so a fixed 500 ms gives the proxy time to create its
        // cache file had it been used, and the test then checks that the file does not exist.
        Thread.sleep(500);
        assertFalse(new File(VPlayerConfig.getTempCachePath() + "tmp/" + MD5Utils.md5hash(cdnPath)).exists());
        mgr.forceStopVideoPlay(view, false);
        mgr.onActivityDestroy(activity);
    }
}
