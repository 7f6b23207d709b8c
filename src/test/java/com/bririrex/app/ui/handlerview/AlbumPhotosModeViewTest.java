/*
 * Starts the main activity through the splash route for one app mode and stores one finished
 * track. It then selects a folder with albumId -50 in the folder view and taps delete in the
 * view's bottom dialog. The test checks that the track is still stored and that a dialog is open.
 * The app mode and the background download flag are global statics, so tearDown sets them back
 * before the next test runs.
 */
package com.bririrex.app.ui.handlerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VFolder;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.fennera.geometry.R;
import com.fennera.geometry.FlavourStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;

/** The album's folder view (AlbumPhotosModeView) when folders are deleted, on Android 11 and later. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPhotosModeViewTest {
    /**
     * This is read when JUnit creates the test object, before the activity starts, so tearDown
     * restores whatever value the flag had before this test.
     */
    private final boolean oldBgDown = ProcessConstant.IS_ENABLE_BG_DOWN;

    @After
    public void tearDown() {
        // The app mode is set to a fixed mode, not a saved one, because the test asked for
        // BelteTix.
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        ProcessConstant.IS_ENABLE_BG_DOWN = oldBgDown;
    }

    @Test
    public void deletingTheTrackFolderWaitsForTheConfirmation() throws Exception {
        // MainActivity is built with the intent that splashLeadsTo gives for this mode, then taken
        // through setup to the resumed state.
        Intent next = FlavourStart.splashLeadsTo(GlobalConfig.APP_MODE.BelteTix);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A completed track with an empty GPS path goes into the local store. The assertion later
        // counts local resource fragments and expects one, so nothing may have been removed.
        MotionTrack track = new MotionTrack();
        track.createTime = 1704110400000L;
        track.devBssid = "02:00:00:00:00:21";
        track.gpsDataPath = "";
        track.totalTime = 60;
        track.isDone = true;
        LocalStoryService.instance().trackDao.insert(track);
        AlbumPhotosModeView view = new AlbumPhotosModeView(main);
        VFolder tracks = new VFolder();
        // Only albumId is set on this folder; no other field is filled in.
        tracks.albumId = -50;
        // The selection set is read by reflection. Adding the folder selects it without any touch
        // input.
        HashSet<VFolder> selectSet = ReflectionHelpers.getField(view, "selectSet");
        selectSet.add(tracks);

        BottomDialog bottom = ReflectionHelpers.getField(view, "bottomDlg");
        // The click goes to the delete button inside the content view of the dialog held in
        // bottomDlg.
        bottom.getContentView().findViewById(R.id.root_detele_btn_lay).performClick();
        // Idling the main looper runs the work the click posted, so the checks below see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        // the tracks are kept until the user confirms the delete
        assertEquals(1, LocalStoryService.instance().getLocalResFrags().size());
        // The latest dialog must still be showing, waiting for the user's answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
