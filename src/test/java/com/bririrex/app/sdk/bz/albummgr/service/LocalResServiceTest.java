/*
 * Tests the phone-side album kept by LocalResService. A file written into the phone's
 * normal-recording folder is saved as a finished download and shown by the local album screen. On
 * delete, it is removed together with its row, but a favourite keeps its file until it is
 * unmarked. setUp starts the SDK and runs preUiInit only while resMgr is still null, so the
 * managers exist without a full firstInit.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.ui.activity.geometry.GeometryLocalAlbumActivity;
import com.bririrex.app.ui.fragment.geometry.GeometryAlbumPageFragment;
import com.fennera.geometry.SdkStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/** The phone's album: files saved on the phone, listed, deleted and kept as favourites. */
@RunWith(RobolectricTestRunner.class)
public class LocalResServiceTest {
    private LocalResService resMgr;

    @Before
    public void setUp() {
        SdkStart.once();
        // preUiInit is skipped once resMgr is set, so later tests in the process do not build the
        // managers again.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        resMgr = AppLib.getInstance().localResMgr;
    }

    /** A normal-recording video saved on the phone, as a finished download is. */
    private VVideo savedVideo(String name) throws IOException {
        File dir = new File(StorageMgr.getTrunkPath(null, 1));
        // getTrunkPath is called with a null device and type 1. mkdirs is needed because the
        // folder may not exist yet.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        // saveDownFile records the file in the video table. The row is then read back by absolute
        // path, so the caller gets the stored record.
        resMgr.saveDownFile(f, true, null);
        return resMgr.videoDao.queryByFilePath(f.getAbsolutePath());
    }

    private static GeometryAlbumPageFragment page(Fragment parent, int position) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            // Pages are told apart by the file_type_key argument they were created with. The
            // result is null when none matches, which the caller's loop allows while the pages are
            // still being built.
            if (f instanceof GeometryAlbumPageFragment && f.getArguments().getInt("file_type_key") == position) {
                return (GeometryAlbumPageFragment) f;
            }
        }
        return null;
    }

    @Test
    public void savedVideoListedInLocalAlbumThenDeleted() throws Exception {
        VVideo video = savedVideo("N_20240101120000_B_60.mp4");
        assertTrue(video.isDownFinish);
        assertTrue(resMgr.getAllResSet().contains(video));

        // the app was started through the splash (the screens check it)
        VApplication.getApplication().isInited = true;
        try {
            GeometryLocalAlbumActivity activity = Robolectric.buildActivity(GeometryLocalAlbumActivity.class).setup().get();
            // The album fragment is the first in the activity's manager, and its pages are its
            // children.
            Fragment album = activity.getSupportFragmentManager().getFragments().get(0);
            GeometryAlbumPageFragment normal = null;
            // Loops until the normal page exists and has data: up to 100 rounds of idling and 20
            // ms sleeps, looking the page up again each round.
            for (int i = 0; i < 100 && (normal == null || normal.isEmptyData()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                normal = page(album, VBaseFile.TYPE_NB);
            }
            assertFalse(normal.isEmptyData());
        } finally {
            VApplication.getApplication().isInited = false;
        }

        // A plain delete removes the file, its row and its entry in getAllResSet.
        resMgr.deleteFiles(Collections.<VBaseFile>singletonList(video));
        assertFalse(new File(video.localUrl).exists());
        assertNull(resMgr.videoDao.queryByFilePath(video.localUrl));
        assertFalse(resMgr.getAllResSet().contains(video));
    }

    @Test
    public void favouriteKeptOnDeleteUntilUnmarked() throws Exception {
        VVideo video = savedVideo("N_20240101130000_B_60.mp4");
        resMgr.doFaveVideo(video.localUrl, true);
        // Reread after marking, so isFave reflects the stored row.
        video = resMgr.videoDao.queryByFilePath(video.localUrl);
        assertTrue(video.isFave);

        // deleted from the album, a favourite stays on the phone and in the favourites
        resMgr.deleteFiles(Collections.<VBaseFile>singletonList(video));
        assertTrue(new File(video.localUrl).exists());
        // The kept favourite is the one row counted as an existing favourite.
        assertEquals(1, resMgr.videoDao.queryCountExistFave(true));

        // unmarked, the deleted favourite goes
        resMgr.doFaveFiles(Collections.<VBaseFile>singletonList(video), false);
        assertFalse(new File(video.localUrl).exists());
        assertNull(resMgr.videoDao.queryByFilePath(video.localUrl));
    }
}
