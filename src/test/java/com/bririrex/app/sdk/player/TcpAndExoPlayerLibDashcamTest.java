package com.bririrex.app.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.geometry.CameraAddress;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.EventHandler;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The live player the full-screen live screen makes (player type 17, as LivePlayerActivity sets it
 * up) reading the live stream of the dashcam stand-in on its AV data port: the frames of the card's
 * recording (160x96 H.264, a key frame a second) reach the decoder one after the other, the picture
 * size taken from the key frame, the first frame shows and the player reports no error.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpAndExoPlayerLibDashcamTest {
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        try (InputStream in = getClass().getResourceAsStream("/dashcam/recording.mp4")) {
            Files.copy(in, new File(card, "N_20240101120000_B_3.mp4").toPath());
        }
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
    }

    @After
    public void tearDown() {
        stopCamera.run();
    }

    @Test
    public void liveStreamFromTheCameraReachesTheDecoder() throws Exception {
        List<Integer> events = new ArrayList<>();
        Handler player = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what);
            }
        };
        EventHandler.getInstance().addHandler(player);

        Application app = RuntimeEnvironment.getApplication();
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        // the picture in its screen's layout
        SurfaceView picture = new SurfaceView(app);
        new LinearLayout(app).addView(picture);
        AbsMediaPlayerLib lib = MediaPlayerFactory.getMediaPlayerLib(picture, app, 17, true);
        lib.setStreamEncType(dev.params.previewEncType);
        lib.init();
        lib.setAvDataPort(dev.getCurOprDev().avDataPort);
        lib.setMediaPath(dev.getCurOprDev().getLiveUrl(), 0);
        try {
            // 10 frames a second: two key frames and the frames between them
            for (int i = 0; i < 100 && cam.liveFramesSent() < 15; i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, cam.liveConnections());
            assertTrue(cam.liveFramesSent() >= 15);
            assertTrue("no first frame was shown", events.contains(0));
            assertEquals(160, lib.getVideoWidth());
            assertEquals(96, lib.getVideoHeight());
            assertFalse("the player reported an error", events.contains(266));
        } finally {
            lib.destory();
            EventHandler.getInstance().removeHandler(player);
        }
    }

    /**
     * A recording the playback player cannot read (as when hardware decoding fails): the
     * soft-decode player takes it over, and its end still asks the screen for the next file.
     */
    @Test
    public void afterTheSoftDecodeFallbackTheFileEndStillMovesOnToTheNextFile() throws Exception {
        Files.write(new File(card, "G_20240101110000_B.mp4").toPath(), "not a recording".getBytes());
        String url = "http://127.0.0.1:" + cam.port() + "/G_20240101110000_B.mp4";
        DataSource source = DataSource.toDataSource(url, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "300");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
        List<String> nextFileAsked = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4098) {
                    nextFileAsked.add(((Bundle) msg.obj).getString("url"));
                }
            }
        };
        EventHandler.getInstance().addHandler(screen);

        Application app = RuntimeEnvironment.getApplication();
        SurfaceView picture = new SurfaceView(app);
        new LinearLayout(app).addView(picture);
        TcpAndExoPlayerLib lib = (TcpAndExoPlayerLib) MediaPlayerFactory.getMediaPlayerLib(picture, app, MediaPlayerFactory.MP_TYPE_TCP_AND_EXO, true);
        lib.init();
        lib.setMediaPath(url, AbsMediaPlayerLib.play_type_playback);
        try {
            for (int i = 0; i < 200 && nextFileAsked.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertTrue("no soft-decode fallback", lib.getBackPlayer() instanceof IjkMediaPlayerLib);
            assertEquals(Arrays.asList("G_20240101110000_B.mp4"), nextFileAsked);
        } finally {
            lib.destory();
            EventHandler.getInstance().removeHandler(screen);
            VPlayerConfig.isPlaybackSoftDecode = false;
        }
    }

    /** A file named .mp4 that is no MP4, before the recording on the card, is passed over: the recording streams. */
    @Test
    public void liveStreamPassesOverAFileThatIsNoMp4() throws Exception {
        Files.write(new File(card, "G_20240101110000_B.mp4").toPath(), "not a recording".getBytes());
        liveStreamFromTheCameraReachesTheDecoder();
    }
}
