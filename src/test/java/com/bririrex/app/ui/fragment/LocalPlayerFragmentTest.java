/*
 * Plays a recording stored on the phone through the album's video page, and checks that playback
 * goes on after a hardware decode is refused. The test copies a bundled recording to a temporary
 * file and registers its duration and size with Robolectric's media retriever. It stores the
 * recording in the local video table and gives its path to AlbumPathHolder before the activity
 * starts. It then raises the unsupported-decode event through EventHandler and reads the
 * fragment's mLib by reflection to check that it is playing.
 */
package com.bririrex.app.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.util.AlbumPathHolder;
import com.fennera.geometry.MainLooper;
import com.fennera.geometry.SdkStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.EventHandler;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The album's video page (ImageAndVideoActivity) playing a video kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerFragmentTest {

    @Before
    public void setUp() {
        SdkStart.once();
        // preUiInit runs only while resMgr is still null, as in the other screen tests.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VApplication.getApplication().isInited = true;
    }

    @After
    public void tearDown() {
        // isInited is reset so that tests which follow see an app that has not been marked
        // initialised.
        VApplication.getApplication().isInited = false;
    }

    /** The phone can't decode the video in hardware: the page plays it with the other player. */
    @Test
    public void videoPlaysOnAfterTheHardwareDecodeIsRefused() throws Exception {
        File video = new File(Files.createTempDirectory("local-video").toFile(), "20240101120000_B.mp4");
        try (InputStream in = getClass().getResourceAsStream("/dashcam/recording.mp4")) {
            Files.copy(in, video.toPath());
        }
        // what the phone's media framework reads from the recording
        DataSource source = DataSource.toDataSource(video.getPath());
        // Robolectric's retriever returns only metadata registered for this data source: a
        // duration of 3000 ms and a size of 160 by 96.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
        VVideo record = new VVideo(video);
        record.isDownFinish = true;
        AppLib.getInstance().localResMgr.videoDao.insert(record);
        // The path array is set before the activity is built, giving it the one video to show.
        AlbumPathHolder.getInstance().setAlbumPathArray(new String[]{video.getAbsolutePath()});
        // the page plays the video once its cover is shown
        ActivityController<ImageAndVideoActivity> screen = Robolectric.buildActivity(ImageAndVideoActivity.class).setup();
        MainLooper.idle(1000);
        // The first fragment is the page for the single path given.
        LocalPlayerFragment page = (LocalPlayerFragment) screen.get().getSupportFragmentManager().getFragments().get(0);

        // the hardware player reports that the phone can't decode the video
        EventHandler.getInstance().callback(EventHandler.MediaPlayUnsupport, null);
        MainLooper.idle(1000);
        // mLib is read after the event and the idle, so it is the player in use once the refusal
        // has been handled.
        AbsMediaPlayerLib player = ReflectionHelpers.getField(page, "mLib");
        assertTrue(player.isPlaying());
        screen.pause().stop().destroy();
    }
}
