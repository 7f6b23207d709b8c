/*
 * Drives ShareVideoFilterActivity the way a user reaches it. setUp uses the ffmpeg command-line
 * tool to build a 30 s test clip in DCIM, so ffmpeg must be on the PATH. It then opens
 * ShareVideoCropActivity on the clip, cuts it to 10 s to 25 s, taps Next, and builds the filter
 * screen from the intent the crop screen started. MainLooper.runClock advances the main looper's
 * clock, so toasts, dialogs and saves complete without real waiting. The tests cover the mute
 * toggle, saving in share mode (checked with ffprobe), Home during a save, the album path into
 * SaveAndShareActivity, and the placement of the title bar, video and publish views.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.dialog.InfoToastDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The share's edit screen as a user reaches it: a 30 s recording, the crop screen (the intent that
 * ShareUtils builds) cut to 00:10-00:25, Next; then its mute, its Save in share mode and its layout;
 * and the album's edit (no share flag), whose Save opens the save-and-share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoFilterActivityTest {
    /**
     * DCIM under external storage holds both the source clip and the saved "f_video_" output.
     */
    private File dir;
    private ActivityController<ShareVideoFilterActivity> controller;
    private ShareVideoFilterActivity screen;

    @Before
    public void setUp() throws Exception {
        SdkStart.once();
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VApplication.getApplication().isInited = true;
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File src = new File(dir, "N_20240101120000_B_30.mp4");
        // The command builds a 160 by 120, 10 fps test-pattern video and a sine audio track, both
        // 30 s long. They are encoded as H.264 with a keyframe every 10 frames (one per second)
        // and AAC audio. -y overwrites the same file name on every setUp, and inheritIO shows
        // ffmpeg's errors in the test output.
        Process make = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=30",
                "-f", "lavfi", "-i", "sine=duration=30", "-c:v", "libx264", "-preset", "ultrafast", "-g", "10", "-pix_fmt", "yuv420p",
                "-c:a", "aac", src.getAbsolutePath()).inheritIO().start();
        assertEquals(0, make.waitFor());
        // Every test starts on the share-mode screen; the album test replaces it with its own.
        openFilter(src, true);
    }

    /** The crop screen as ShareUtils starts it (share) or as the album's edit does (no share flag), cut and Next. */
    private void openFilter(File src, boolean share) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareVideoCropActivity.class);
        intent.putExtra("all_res_list", new String[]{src.getAbsolutePath()});
        // 30000 ms matches the 30 s clip that ffmpeg made.
        intent.putExtra("all_duration_list", new long[]{30000});
        if (share) {
            intent.putExtra("extra_video_share", true);
        }
        ShareVideoCropActivity crop = Robolectric.buildActivity(ShareVideoCropActivity.class, intent).setup().get();
        // The page root's children are picked by position: start bar at 1, end bar at 3, Next at
        // 5. Reordering the crop layout breaks these casts.
        ViewGroup page = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        SeekBar start = (SeekBar) page.getChildAt(1);
        // setProgress moves the bar, and the direct call with fromUser true runs the activity's
        // handler as a drag would. 25000 - 10000 = 15000 ms, the 15 s length later checked by
        // ffprobe and the "00:15" label.
        start.setProgress(10000);
        crop.onProgressChanged(start, 10000, true);
        SeekBar end = (SeekBar) page.getChildAt(3);
        end.setProgress(25000);
        crop.onProgressChanged(end, 25000, true);
        page.getChildAt(5).performClick();
        // The filter screen is built from the intent the crop screen started. A window-focus
        // change is delivered after setup, and nextStarted(500) allows up to 500 × 20 ms = 10 s of
        // clock.
        controller = Robolectric.buildActivity(ShareVideoFilterActivity.class, nextStarted(500)).setup().windowFocusChanged(true);
        screen = controller.get();
        MainLooper.runClock(500);
    }

    /** The next screen the app starts, waited for up to tries steps of 20 ms; null if none. */
    private static Intent nextStarted(int tries) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < tries && next == null; i++) {
            // The clock is advanced before each look, so work posted by the click can start the
            // next screen.
            MainLooper.runClock(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @After
    public void tearDown() {
        // leaving the screen stops its player (the player is the app's, kept between tests)
        controller.pause().stop().destroy();
        // The started flag is cleared after each test, and setUp sets it again.
        VApplication.getApplication().isInited = false;
    }

    /**
     * Taps mute and checks that the newest dialog is a showing InfoToastDialog with the given
     * text. The toast is returned so the caller can check that it closes by itself.
     */
    private InfoToastDialog clickMute(int text) throws Exception {
        screen.findViewById(R.id.share_video_mute_iv).performClick();
        InfoToastDialog toast = (InfoToastDialog) ShadowDialog.getLatestDialog();
        assertTrue(toast.isShowing());
        assertEquals(screen.getString(text), ((TextView) toast.findViewById(R.id.info_toast_text)).getText().toString());
        return toast;
    }

    @Test
    public void muteOnAndOffEachShowsItsToastThatClosesByItself() throws Exception {
        // The first tap turns sound off and the second turns it on again, each with its own toast
        // text.
        InfoToastDialog toast = clickMute(R.string.share_video_music_close_succeed);
        // 1500 ms of clock is enough for the toast to dismiss itself.
        MainLooper.runClock(1500);
        assertFalse(toast.isShowing());
        toast = clickMute(R.string.share_video_music_open_succeed);
        MainLooper.runClock(1500);
        assertFalse(toast.isShowing());
    }

    @Test
    public void saveInShareModeEndsWithItsToastAndTheMutedClip() throws Exception {
        clickMute(R.string.share_video_music_close_succeed);
        MainLooper.runClock(1500);
        screen.findViewById(R.id.share_video_save_ly).performClick();
        android.app.Dialog compressing = ShadowDialog.getLatestDialog();
        // The compressing dialog is the newest dialog right after Save, and the loop gives it up
        // to 1500 × 20 ms = 30 s of clock to close.
        for (int i = 0; i < 1500 && compressing.isShowing(); i++) {
            MainLooper.runClock(20);
        }
        assertFalse("the compressing dialog stays", compressing.isShowing());
        TextView toastText = ShadowDialog.getLatestDialog().findViewById(R.id.info_toast_text);
        assertEquals(screen.getString(R.string.share_video_filtered_text), toastText.getText().toString());

        // The output is found by its "f_video_" prefix in DCIM, and exactly one such file must
        // exist.
        File[] saved = dir.listFiles((d, name) -> name.startsWith("f_video_"));
        assertEquals(1, saved.length);
        // ffprobe prints one codec_type line per stream, then the container duration, and csv=p=0
        // drops the section names. A muted 15 s clip therefore gives exactly "video" and about
        // 15.0, and a third line would mean an audio stream survived.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", saved[0].getAbsolutePath()).redirectErrorStream(true).start();
        String[] lines = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().split("\n");
        assertEquals("video", lines[0]);
        assertEquals(2, lines.length);
        assertEquals(15, Double.parseDouble(lines[1]), 0.5);
    }

    @Test
    public void homeWhileSavingLeavesNoCompressingDialogOnReturn() throws Exception {
        screen.findViewById(R.id.share_video_save_ly).performClick();
        android.app.Dialog compressing = ShadowDialog.getLatestDialog();
        assertTrue(compressing.isShowing());
        // This is the broadcast the system sends when Home is pressed, followed by the lifecycle
        // of leaving. It then runs 5 s of clock in the background and returns through restart and
        // resume.
        screen.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        controller.pause().stop();
        MainLooper.runClock(5000);
        controller.restart().resume();
        MainLooper.runClock(500);
        assertFalse("the compressing dialog stays", compressing.isShowing());
    }

    @Test
    public void albumEditSaveOpensSaveAndShareWhoseBackCloses() throws Exception {
        // The share-mode screen from setUp is torn down first. The same source clip is then
        // reopened without the share flag, as the album's edit does.
        controller.pause().stop().destroy();
        openFilter(new File(dir, "N_20240101120000_B_30.mp4"), false);
        // In album mode the Save button is share_video_save_bt, not the share_video_save_ly used
        // in share mode.
        screen.findViewById(R.id.share_video_save_bt).performClick();
        // Saving may take up to 1500 × 20 ms = 30 s of clock before SaveAndShareActivity is
        // started.
        Intent next = nextStarted(1500);
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SaveAndShareActivity> share = Robolectric.buildActivity(SaveAndShareActivity.class, next).setup();
        try {
            View bar = share.get().getSupportActionBar().getCustomView();
            // On the save-and-share bar, the Save entry is kept invisible and only Back is used.
            assertEquals(View.INVISIBLE, bar.findViewById(R.id.share_video_save_ly).getVisibility());
            bar.findViewById(R.id.share_video_back_ly).performClick();
            assertTrue(share.get().isFinishing());
        } finally {
            // it holds the app's player, which the next setUp would wait on
            share.pause().stop().destroy();
        }
    }

    @Test
    public void titleBarVideoListsAndPublishLieApartOnTheScreen() throws Exception {
        View window = screen.getWindow().getDecorView();
        // The views are checked in this order, and index 3, shareVideoLy, is the video area that
        // the mute button is later checked against.
        int[] ids = {R.id.share_video_back_ly, R.id.edit_title, R.id.share_video_save_ly, R.id.shareVideoLy,
                R.id.share_video_music_title, R.id.share_video_music_layout, R.id.share_video_publish_bt};
        Rect screenRect = new Rect(0, 0, window.getWidth(), window.getHeight());
        Rect[] rects = new Rect[ids.length];
        for (int i = 0; i < ids.length; i++) {
            View v = screen.findViewById(ids[i]);
            assertTrue(v.isShown());
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Each rect is built from the view's window location and size. It must be non-empty,
            // lie inside the decor view's bounds, and not intersect any earlier rect, which gives
            // 21 pair checks for 7 views.
            rects[i] = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
            assertTrue(screen.getResources().getResourceEntryName(ids[i]) + " off the screen " + rects[i],
                    !rects[i].isEmpty() && screenRect.contains(rects[i]));
            for (int j = 0; j < i; j++) {
                assertFalse(rects[i] + " over " + rects[j], Rect.intersects(rects[i], rects[j]));
            }
        }
        // the mute button lies on the video
        Rect mute = new Rect();
        assertTrue(screen.findViewById(R.id.share_video_mute_iv).getGlobalVisibleRect(mute));
        assertTrue(rects[3].contains(mute));
        // back on the screen, the stopped clip's duration label shows whole, apart from the mute button
        controller.pause().resume();
        MainLooper.runClock(500);
        TextView duration = ((VVideoView) screen.findViewById(R.id.share_video_crop_view)).timeText;
        Rect label = new Rect();
        assertTrue(duration.getGlobalVisibleRect(label));
        assertEquals("00:15", duration.getText().toString());
        assertFalse(label + " under " + mute, Rect.intersects(label, mute));
    }
}
