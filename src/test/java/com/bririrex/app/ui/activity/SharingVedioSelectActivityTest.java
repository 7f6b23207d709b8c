package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.fennera.geometry.MainLooper;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The video picker of the share panel (ShareHandler opens SharingVedioSelectActivity to pick one
 * video for the share editor), over the videos kept in the album.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingVedioSelectActivityTest {

    @Before
    public void setUp() {
        SdkStart.once();
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VApplication.getApplication().isInited = true;
    }

    @After
    public void tearDown() {
        VApplication.getApplication().isInited = false;
    }

    private static Intent shareIntent() {
        // as ShareHandler starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharingVedioSelectActivity.class);
        intent.putExtra("select_inter_editpage", true);
        intent.putExtra("extra_video_share", true);
        return intent;
    }

    /** A pick after the earlier pick's cell was reused for another video replaces the earlier pick. */
    @Test
    public void aNewPickReplacesAnEarlierOneWhoseCellWasReused() throws Exception {
        File dir = Files.createTempDirectory("album-videos").toFile();
        for (int i = 0; i < 3; i++) {
            File video = new File(dir, "2024010112000" + i + "_B.mp4");
            try (InputStream in = getClass().getResourceAsStream("/dashcam/recording.mp4")) {
                Files.copy(in, video.toPath());
            }
            VVideo record = new VVideo(video);
            record.isDownFinish = true;
            AppLib.getInstance().localResMgr.videoDao.insert(record);
        }
        ActivityController<SharingVedioSelectActivity> screen = Robolectric.buildActivity(SharingVedioSelectActivity.class, shareIntent()).setup();
        GridView grid = screen.get().findViewById(R.id.file_layout_girdView);
        for (int i = 0; i < 100 && grid.getAdapter().getCount() < 3; i++) {
            MainLooper.idle(50);
        }
        assertEquals(3, grid.getAdapter().getCount());
        // the first video is picked in a cell that, scrolled off, then shows the second one
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.select_tag_img).performClick();
        grid.getAdapter().getView(1, cell, grid);
        // the third video is picked in a cell of its own
        View third = grid.getAdapter().getView(2, null, grid);
        third.findViewById(R.id.select_tag_img).performClick();

        View customView = ReflectionHelpers.getField(screen.get(), "customView");
        customView.findViewById(R.id.select_complete_text_ly).performClick();
        Intent editor = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ShareVideoCropActivity.class.getName(), editor.getComponent().getClassName());
        assertArrayEquals(new String[]{((SharingVedioSelectActivity.Holder) third.getTag()).path},
                editor.getStringArrayExtra("all_res_list"));
        screen.pause().stop().destroy();
    }

    /** A picker that closes in onCreate, before its members are set, is destroyed without a crash. */
    @Test
    public void aPickerClosedAtCreateIsDestroyed() {
        ActivityController<SharingVedioSelectActivity> screen = Robolectric.buildActivity(SharingVedioSelectActivity.class, shareIntent());
        ReflectionHelpers.setField(screen.get(), "rotationAllowed", false);
        screen.create();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }
}
