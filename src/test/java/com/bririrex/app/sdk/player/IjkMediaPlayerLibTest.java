/*
 * Runs IjkMediaPlayerLib under Robolectric, with a surface view from RtspAndIjkPlayerLibTest and
 * media metadata supplied by Robolectric's shadow. A main-looper Handler collects every message
 * from EventHandler into events and eventData. waitFor idles the main looper in 10 ms steps until
 * the player reaches the wanted status or 5 seconds pass, so work posted to that looper runs.
 * tearDown removes the handler and resets VPlayerConfig.isSupportIJKPlay, which the missing-file
 * test changes, to PLAY_UNKNOW.
 */
package com.bririrex.app.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib.PLAYER_STATUS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.EventHandler;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IjkMediaPlayerLibTest {

    /**
     * The two lists share indexes: the i-th entry of eventData is the obj of the i-th event.
     */
    private final List<Integer> events = new ArrayList<Integer>();
    private final List<Object> eventData = new ArrayList<Object>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add(msg.what);
            eventData.add(msg.obj);
        }
    };

    @After
    public void tearDown() {
        EventHandler.getInstance().removeHandler(handler);
        VPlayerConfig.isSupportIJKPlay = VPlayerConfig.PLAY_UNKNOW;
    }

    @Test
    public void localFileGoesFromPreparingToPlayingPauseAndPlaybackEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = File.createTempFile("clip", ".mp4");
        // Through the shadow, the empty temp file gets a duration of 300 ms and a size of 640 by
        // 360.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "300");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        EventHandler.getInstance().addHandler(handler);

        IjkMediaPlayerLib lib = new IjkMediaPlayerLib(new RtspAndIjkPlayerLibTest.ReadySurfaceView(app), app);
        lib.setMediaPath(video.getPath(), AbsMediaPlayerLib.play_type_localfile, true);
        waitFor(lib, PLAYER_STATUS.PLAYER_PLAYING);
        assertEquals(640, lib.getVideoWidth());
        assertTrue(events.contains(260));

        lib.pause();
        assertEquals(PLAYER_STATUS.PLAYER_PAUSE, lib.getStatus());
        lib.play();
        assertEquals(PLAYER_STATUS.PLAYER_PLAYING, lib.getStatus());

        // Advancing the looper 400 ms, past the 300 ms duration, is expected to reach
        // PLAYER_PLAYBACK_END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(PLAYER_STATUS.PLAYER_PLAYBACK_END, lib.getStatus());
        // The index of event 265 finds its Bundle in eventData, and that Bundle's url holds only
        // the file name.
        int end = events.indexOf(265);
        assertEquals(video.getName(), ((Bundle) eventData.get(end)).getString("url"));
        List<Integer> playPause = new ArrayList<Integer>();
        // Only playing and paused events raised before the end event are kept, so later events
        // cannot change the expected sequence.
        for (int e : events.subList(0, end)) {
            if (e == EventHandler.MediaPlayerPlaying || e == EventHandler.MediaPlayerPaused) {
                playPause.add(e);
            }
        }
        assertEquals(Arrays.asList(260, 261, 260), playPause);
        lib.destory();
    }

    @Test
    public void missingFileMarksIjkUnsupportedAndTellsTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventHandler.getInstance().addHandler(handler);
        IjkMediaPlayerLib lib = new IjkMediaPlayerLib(new RtspAndIjkPlayerLibTest.ReadySurfaceView(app), app);
        // The file in the cache directory is never created, so opening it fails.
        lib.setMediaPath(new File(app.getCacheDir(), "gone.mp4").getPath(), AbsMediaPlayerLib.play_type_localfile, true);
        waitFor(lib, PLAYER_STATUS.PLAYER_END);
        // After the failure the flag is set to 0, which is why tearDown resets it.
        assertEquals(0, VPlayerConfig.isSupportIJKPlay);
        assertTrue(events.contains(EventHandler.MediaPlayUnsupport));
    }

    private static void waitFor(AbsMediaPlayerLib lib, PLAYER_STATUS status) throws InterruptedException {
        // On a timeout the loop stops, and the final assert reports the status the player actually
        // reached.
        long end = System.currentTimeMillis() + 5000;
        while (lib.getStatus() != status && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(status, lib.getStatus());
    }
}
