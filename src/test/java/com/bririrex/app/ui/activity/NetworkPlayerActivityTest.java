/*
 * Runs NetworkPlayerActivity under Robolectric for two cases, a video already saved on the phone
 * and a video fetched from a local CloudServer. The first test writes a file under the md5 cache
 * name of the video URL, then expects the player to play that file through its map and sport
 * views. The second test uploads random bytes to the server and opens the player with the cloud
 * URL. It then polls until the temp cache file keyed by the same md5 holds exactly those bytes.
 * setUp marks the application as started and tearDown clears that flag, so each test begins from
 * the same state.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.player.FrameMapView;
import com.bririrex.app.ui.widget.VMapView;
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

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The full-screen player of a network video as VideoOperateBean opens it: the player frame with its
 * map (FrameMapView) and the sport overlay, playing a video the phone already keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPlayerActivityTest {

    @Before
    public void setUp() {
        SdkStart.once();
        // preUiInit runs only while resMgr is still null, so later tests in the same JVM reuse the
        // resources that the first test built.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VideoOperateMgr.init();
        // The activities are opened as if the app's start had already run; tearDown resets this
        // flag after each test.
        VApplication.getApplication().isInited = true;
    }

    @After
    public void tearDown() {
        VApplication.getApplication().isInited = false;
    }

    @Test
    public void networkVideoOpensInThePlayerWithItsMapAndSportOverlay() throws Exception {
        // No server of this test answers this URL, so the saved file written below is the only
        // copy the player can use.
        String url = "http://127.0.0.1:1/vod.net/20240101120000_B.mp4";
        // The name is CACHE_VIDEO_FILE followed by the md5 hash of the whole URL; it must equal
        // the key the player derives, or the play-path check at the end fails.
        File saved = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(url));
        saved.getParentFile().mkdirs();
        // Only the file's presence matters here: 4096 zero bytes are not a playable video, and the
        // test checks the chosen path, not playback.
        Files.write(saved.toPath(), new byte[4096]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkPlayerActivity.class);
        intent.putExtra("extra_video_URL", url);
        // The sport URL is the video URL with ".mp4" replaced by ".sport", which gives the same
        // name with the other extension.
        intent.putExtra("extra_sport_URL", url.replace(".mp4", ".sport"));
        intent.putExtra("extra_sport_duration", 10000L);
        intent.putExtra("extra_video_is_compress", false);
        intent.putExtra("extra_video_not_need_sport", true);

        ActivityController<NetworkPlayerActivity> screen = Robolectric.buildActivity(NetworkPlayerActivity.class, intent).setup();
        NetworkPlayerActivity player = screen.get();
        // Runs the tasks the activity posted during setup, so the views are filled before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());
        FrameMapView map = player.findViewById(R.id.map_view_lay);
        // the map (shown once the video's track brings GPS) is set up in its frame
        assertTrue(map.getContentView() instanceof VMapView);
        assertTrue(((VMapView) map.getContentView()).getAdapter() != null);
        assertTrue(player.findViewById(R.id.sport_view_lay) instanceof SportHandlerView);
        // the video kept on the phone plays from its file
        assertEquals(VVideo.makeFileUrl(saved.getAbsolutePath()), player.getPlayIngVideoPath());
        // Driving the lifecycle to destroy lets the activity release its player before the next
        // test builds another one.
        screen.pause().stop().destroy();
    }

    @Test
    public void cloudVideoIsFetchedThroughTheProxyIntoItsCacheFile() throws Exception {
        CloudServer cloud = new CloudServer();
        cloud.start(18080);
        try {
            // a story's video kept by the cloud storage, named under the app's download prefix
            byte[] video = new byte[200 * 1024];
            new java.util.Random(7).nextBytes(video);
            HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:18080/ddp-video/story.mp4").openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            put.getOutputStream().write(video);
            // The upload must be stored (HTTP 200) before the player asks for the object.
            assertEquals(200, put.getResponseCode());
            // The URL starts with the app's own cloud download prefix resource, so the player
            // treats it as a cloud video and routes it through its proxy.
            String url = RuntimeEnvironment.getApplication().getString(R.string.vyou_qiniu_cloud_down_pre_video) + "/ddp-video/story.mp4";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkPlayerActivity.class);
            intent.putExtra("extra_video_URL", url);
            intent.putExtra("extra_video_not_need_sport", false);

            ActivityController<NetworkPlayerActivity> screen = Robolectric.buildActivity(NetworkPlayerActivity.class, intent).setup();
            // The proxy's cache file sits under "tmp/" in the player's temp cache path and is
            // named by the md5 of the URL, the same key scheme as the saved-video case.
            File cache = new File(VPlayerConfig.getTempCachePath() + "tmp/" + StringUtils.md5hash(url));
            long end = System.currentTimeMillis() + 20000;
            // The && short-circuits, so the file is read in full only once its length equals
            // 204800. If no file appears, length() stays 0 and the loop runs until the 20 s
            // deadline, after which readAllBytes throws.
            while (!(cache.length() == video.length && Arrays.equals(video, Files.readAllBytes(cache.toPath())))
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertArrayEquals(video, Files.readAllBytes(cache.toPath()));
            screen.pause().stop().destroy();
        } finally {
            // Stopping in finally frees port 18080 even when an assertion fails, so later cloud
            // tests can bind it.
            cloud.stop();
        }
    }
}
