/*
 * Starts the SDK once, builds the resource manager if it is missing and marks the application
 * inited. It then opens LocalPlayerActivity on a copy of the test recording and opens its more
 * menu. setUp sets VApplication's isInited flag for the test and tearDown clears it, so tests run
 * later in the same process start uninitialised.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.fennera.geometry.R;
import com.fennera.geometry.SdkStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The player of the phone's own videos (LocalMediaCtrller over local_player_activity_osd). */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerActivityTest {

    @Before
    public void setUp() {
        SdkStart.once();
        // preUiInit runs only while resMgr is still null, since another test in the same process
        // may have built it already.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VideoOperateMgr.init();
        VApplication.getApplication().isInited = true;
    }

    @After
    public void tearDown() {
        VApplication.getApplication().isInited = false;
    }

    /** A video on the phone that the album has no record of: its more menu opens. */
    @Test
    public void moreMenuOpensForAVideoTheAlbumDoesNotKnow() throws Exception {
        // The copy goes in a fresh temporary folder, so the album cannot hold a record for this
        // path.
        File video = new File(Files.createTempDirectory("local-video").toFile(), "20240101120000_B.mp4");
        try (InputStream in = getClass().getResourceAsStream("/dashcam/recording.mp4")) {
            Files.copy(in, video.toPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPlayerActivity.class);
        // The player reads a String array of paths under "extra"; here it holds one path.
        intent.putExtra("extra", new String[]{video.getAbsolutePath()});
        ActivityController<LocalPlayerActivity> screen = Robolectric.buildActivity(LocalPlayerActivity.class, intent).setup();
        LocalPlayerActivity player = screen.get();
        // Runs posted work, so an early finish would already show before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());

        player.findViewById(R.id.more_menu).performClick();
        // The more menu must appear as the application's latest popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        screen.pause().stop().destroy();
    }
}
