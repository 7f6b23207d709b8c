/*
 * Exercises the video crop screen against a local DashcamServer whose card folder holds two
 * one-minute recordings made with ffmpeg. Each test gets a fresh card, server and crop screen from
 * setUp, which reaches the screen through FlavourStart's live player and its crop button. tearDown
 * runs the Runnable that CameraAddress.pointAt returned. The tests pick timeline thumbnails by
 * time through the playback manager's index, play and download a clip, share it to the square
 * entry, and cut spans with the crop bar. Time advances with MainLooper.runClock, and the tests
 * poll until a view or toast appears. ffmpeg and ffprobe must be on the path.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.ListView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.ui.widget.CropVideoView;
import com.bririrex.app.ui.widget.seekbar.TimeCropSeekBar;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.FlavourStart;
import com.fennera.geometry.MainLooper;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The crop screen as a user reaches it in the default flavour (Camera tab, full screen, the live
 * player's crop button) with the dashcam stand-in's card holding two one-minute recordings an hour
 * apart: a thumbnail of the older plays it, the crop span has a length, the camera cuts the span's
 * clip and the clip that plays can be downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityDashcamTest {
    /** 2024-01-01 11:00:00 and 12:00:00 UTC, the starts of the card's recordings */
    private static final long OLDER = 1704106800L;
    /**
     * One hour after OLDER: 1704110400 − 1704106800 = 3600 s, matching the times in the two file
     * names.
     */
    private static final long NEWEST = 1704110400L;
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;
    /**
     * Set in openCropScreen to the connected device; its getCurOprDev value is passed to the
     * playback manager and to the crop bar.
     */
    private Device dev;
    private VideoCropActivity crop;

    @Before
    public void setUp() throws Exception {
        // A new temporary folder for each test, so one test's recordings and downloads do not
        // carry into the next.
        card = Files.createTempDirectory("dashcam-card").toFile();
        record(new File(card, "N_20240101110000_B_60.mp4"), OLDER);
        record(new File(card, "N_20240101120000_B_60.mp4"), NEWEST);
        // Port 0 lets the system choose a free port; pointAt then aims the app at this server and
        // card and returns the undo step kept in stopCamera.
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        crop = openCropScreen();
    }

    @After
    public void tearDown() {
        stopCamera.run();
    }

    /** A thumbnail of the older recording plays that recording. */
    @Test
    public void olderRecordingsThumbnailPlaysIt() throws Exception {
        // Five seconds into the older recording, so the chosen thumbnail lies inside it rather
        // than on its first second.
        tapThumbnailAt(OLDER + 5);
        CropVideoView video = crop.findViewById(R.id.corpvideoView);
        assertTrue(video.getPlayingUrl(), video.getPlayingUrl().endsWith("/N_20240101110000_B_60.mp4"));
        assertTrue(video.mediaPlayer.isPlaying());
    }

    /**
     * Once the clip plays the loading view and its "Loading…" text go and "Start download" saves it:
     * the downloaded screen.
     */
    @Test
    public void playingClipDownloads() throws Exception {
        tapThumbnailAt(NEWEST + 5);
        CropVideoView video = crop.findViewById(R.id.corpvideoView);
        // After tapThumbnailAt's two seconds of clock, the loading view and its button layout must
        // already be hidden.
        assertFalse(video.playCacheWait.isShown());
        assertFalse(video.findViewById(R.id.play_cache_btn_layout).isShown());
        View startDownload = crop.findViewById(R.id.crop_video_down_btn_layout);
        assertTrue(startDownload.isEnabled());
        startDownload.performClick();
        // Up to 100 steps of 100 ms simulated time, ten seconds, until the share icon shows, which
        // marks the downloaded screen.
        for (int i = 0; i < 100 && !crop.findViewById(R.id.crop_video_share_img).isShown(); i++) {
            MainLooper.runClock(100);
        }
        assertTrue(crop.findViewById(R.id.crop_video_share_img).isShown());
        assertTrue(crop.findViewById(R.id.crop_video_delete_img).isShown());
    }

    /**
     * The downloaded clip's share opens the share picker, whose entry of the app's own (the square,
     * "Plaza") opens the share's crop screen with that clip (the user logged on to the cloud stand-in).
     */
    @Test
    public void downloadedClipsShareOnTheRoadOpensTheShareEditScreenWithIt() throws Exception {
        // The cloud server is stopped in finally, so a failed assertion does not leave it running
        // for later tests.
        CloudServer server = StorageServiceCloudTest.startCloud();
        try {
            StorageServiceCloudTest.logon(server, "13700000139");
            // Reuses the download test to reach the downloaded clip's screen with share and delete
            // shown.
            playingClipDownloads();
            crop.findViewById(R.id.crop_video_share_img).performClick();
            Intent next = null;
            // The picker's intent is read from the application's shadow rather than the crop
            // activity's, and the clock runs between polls until one appears.
            for (int i = 0; i < 100 && next == null; i++) {
                MainLooper.runClock(100);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The picker class is resolved by name from the intent, so the test does not fix which
            // activity the app uses for it.
            Activity picker = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ListView entries = picker.findViewById(android.R.id.list);
            // Stays -1 when no entry carries the square's label; when several do, the last match
            // wins.
            int square = -1;
            for (int i = 0; i < entries.getCount(); i++) {
                if (crop.getString(R.string.upload_icon_name_square).equals(entries.getItemAtPosition(i))) {
                    square = i;
                }
            }
            entries.performItemClick(entries.getChildAt(square), square, square);
            shadowOf(Looper.getMainLooper()).idle();
            Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ShareVideoCropActivity.class.getName(), edit.getComponent().getClassName());
            // Exactly one clip is expected, and it must be the URL playing in the crop view.
            String[] clips = edit.getStringArrayExtra("all_res_list");
            assertEquals(1, clips.length);
            assertEquals(((CropVideoView) crop.findViewById(R.id.corpvideoView)).getPlayingUrl(), clips[0]);
        } finally {
            server.stop();
        }
    }

    /** The one-thumb crop span runs from the thumb to the selection's end: a positive length. */
    @Test
    public void cropSpanHasItsLength() throws Exception {
        // getCropVideo builds the clip for the crop bar's current span on the current device.
        VVideo clip = ((TimeCropSeekBar) crop.findViewById(R.id.crop_seekbar_lay)).getCropVideo(dev.getCurOprDev());
        // Name must be L_, fourteen digits, an underscore, a positive integer without a leading
        // zero, then .mp4; for example L_20240101110000_60.mp4 passes and one ending _0.mp4 fails.
        assertTrue(clip.name, clip.name.matches("L_\\d{14}_[1-9]\\d*\\.mp4"));
        assertTrue(clip.duration > 0);
    }

    /**
     * The span cut by the camera: a span in the older recording downloads as a clip of its length,
     * one between the recordings can't be downloaded.
     */
    @Test
    public void cropSpanDownloadsTheCamerasClip() throws Exception {
        TimeCropSeekBar bar = crop.findViewById(R.id.crop_seekbar_lay);
        // the crop bar in place of the whole time's (the bar's popup button), the thumb moved to its start
        bar.findViewById(R.id.crop_bar_lay).setVisibility(View.VISIBLE);
        bar.findViewById(R.id.total_seebar_layout).setVisibility(View.INVISIBLE);
        // A touch at the scale's left edge moves the thumb to the start of the span.
        touchCropBar(bar, 0);
        VVideo clip = bar.getCropVideo(dev.getCurOprDev());
        crop.findViewById(R.id.video_down_btn).performClick();
        // The expected success toast is formatted with the clip's name as the string's argument.
        String done = crop.getString(R.string.download_msg_down_success, clip.name);
        for (int i = 0; i < 100 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            MainLooper.runClock(100);
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        // Downloaded length must be within 1.5 s of the span's duration in ms divided by 1000; for
        // 60000 ms that allows 58.5 to 61.5 s.
        assertEquals(clip.duration / 1000.0, probeSeconds(new File(clip.localUrl)), 1.5);

        // 80% along the scale: four minutes after the older recording began, which ran one
        touchCropBar(bar, 0.8f);
        clip = bar.getCropVideo(dev.getCurOprDev());
        crop.findViewById(R.id.video_down_btn).performClick();
        // This message carries a literal {0}, so the name is put in with replace rather than
        // through getString's format arguments.
        String failed = crop.getString(R.string.download_msg_fiel_down_error).replace("{0}", clip.name);
        for (int i = 0; i < 100 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            MainLooper.runClock(100);
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    /** A recording a minute long, 160x96 H.264 with a key frame a second, ended a minute after start. */
    private static void record(File file, long start) throws Exception {
        // testsrc at 10 frames a second with -g 10 gives a key frame every ten frames, one per
        // second, over 60 s; -y overwrites and inheritIO puts ffmpeg's errors in the test log.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x96:rate=10",
                "-t", "60", "-c:v", "libx264", "-g", "10", "-pix_fmt", "yuv420p", file.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // Modification time is set to the end of the recording in ms: for OLDER, (1704106800 + 60)
        // × 1000 = 1704106860000.
        file.setLastModified((start + 60) * 1000);
    }

    private static double probeSeconds(File clip) throws Exception {
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                clip.getPath()).start();
        // csv=p=0 prints only the duration number on its own line; trim drops the newline before
        // parsing.
        return Double.parseDouble(new String(ffprobe.getInputStream().readAllBytes()).trim());
    }

    /** A tap on the timeline's thumbnail of that second (UTC), then the clip plays a while. */
    private void tapThumbnailAt(long second) throws Exception {
        AbsSpinner flow = crop.findViewById(R.id.playback_flow);
        // getIndexByTime takes milliseconds, hence the multiplication; the same position is used
        // for the selection and the click.
        int pos = AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev.getCurOprDev()).getIndexByTime(second * 1000);
        flow.setSelection(pos);
        // Lets the selection settle before the click; the two seconds after the click let playback
        // start.
        MainLooper.runClock(100);
        flow.performItemClick(flow.getSelectedView(), pos, pos);
        MainLooper.runClock(2000);
    }

    /** A tap on the crop bar's scale at that part of its width. */
    private static void touchCropBar(TimeCropSeekBar bar, float part) {
        View scale = bar.findViewById(R.id.crop_scale_view);
        int[] at = new int[2];
        // Screen coordinates of the scale: x = left + width × part, so a width of 500 with part
        // 0.8 gives left + 400, and y is the vertical middle.
        scale.getLocationOnScreen(at);
        float x = at[0] + scale.getWidth() * part;
        float y = at[1] + scale.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make a tap; idle then delivers the
        // work the bar posts.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the app's start: the camera added, the phone on its Wi-Fi, its live picture's crop button. */
    private VideoCropActivity openCropScreen() throws Exception {
        // Opens the live player in BelteTix mode with the given MAC as the added camera.
        ActivityController<LivePlayerActivity> live = FlavourStart.openLivePlayer(GlobalConfig.APP_MODE.BelteTix,
                "02:00:00:00:00:33");
        dev = AppLib.getInstance().devMgr.getCurConnectDev();
        // Three seconds of clock let the live picture connect before the crop button is tapped.
        MainLooper.runClock(3000);
        live.get().findViewById(R.id.menu_player_crop_btn).performClick();
        // Built from the intent the live player started, so the crop screen gets the same extras a
        // user's tap would give it.
        VideoCropActivity screen = Robolectric.buildActivity(VideoCropActivity.class,
                shadowOf(live.get()).getNextStartedActivity()).setup().get();
        MainLooper.runClock(2000);
        return screen;
    }
}
