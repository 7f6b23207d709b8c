/*
 * Runs the car build's playback screen against a local dashcam server that serves a temporary card
 * directory. setUp writes one 4096-byte recording onto the card, starts the server and points the
 * app at it. tearDown puts back appMode and the background-download flag, then stops the server.
 * One test goes from the splash through the main screen's Album tab to the camera's recordings.
 * The other two put snapshots straight into the local album, then check the day list after a
 * delete and its order. Each test polls the main looper in short slices while it waits for the
 * lists to fill.
 */
package com.bririrex.app.ui.activity.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.FlavourStart;
import com.fennera.geometry.R;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The car flavour (appMode set as GlobalConfig.init sets it for the car build, before the splash), a camera added:
 * the Album tab's "The camera's videos" opens the camera's recordings under a title bar that names them, the
 * recording in the grid of its day with its cover and video mark.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumThumbForCarActivityTest {
    /**
     * This initialiser runs when each test instance is built, before any test changes the static
     * flag, so tearDown restores the value it had.
     */
    private final boolean oldBgDown = ProcessConstant.IS_ENABLE_BG_DOWN;
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(card, "20240101120000_B.mp4"))) {
            out.write(new byte[4096]);
        }
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        // The returned Runnable undoes the pointing and stops the camera; tearDown runs it last.
        stopCamera = CameraAddress.pointAt(cam, card);
    }

    @After
    public void tearDown() {
        // appMode is static and these tests switch it to the car mode, so it is reset for the
        // tests that run after them.
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        ProcessConstant.IS_ENABLE_BG_DOWN = oldBgDown;
        stopCamera.run();
    }

    @Test
    public void playbackListsTheCamerasRecordingUnderItsTitleBar() throws Exception {
        // The intent that the splash would start is kept and passed to MainActivity4Car, so the
        // main screen opens as it would after the splash.
        Intent next = FlavourStart.splashLeadsTo(GlobalConfig.APP_MODE.BelteTix_Car);
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:32";
        dev.ssid = "car_camera";
        // Adding the camera must return 0 before the main screen is built.
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));

        MainActivity4Car main = Robolectric.buildActivity(MainActivity4Car.class, next).setup().get();
        // The second fragment is the Album tab. The click below hits the second child of the tab
        // bar, which is itself the second child of the content root's first child.
        AbsTabFragment album = (AbsTabFragment) main.getSupportFragmentManager().getFragments().get(1);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1))
                .getChildAt(1).performClick();
        // Running the looper lets the tab switch finish before the Album tab's playback entry is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        album.getRootView().findViewById(R.id.album_playback_file_layout).performClick();
        // Under Robolectric the click only records the started intent, so the test builds the
        // playback activity from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumThumbForCarActivity.class.getName(), intent.getComponent().getClassName());
        AlbumThumbForCarActivity playback = Robolectric.buildActivity(AlbumThumbForCarActivity.class, intent).setup().get();
        ListView days = playback.findViewById(R.id.alumb_days_list);
        // Waits up to 100 rounds, each with 50 ms of looper time and a 20 ms real sleep, for the
        // day list to get a row. The real sleep gives other threads time to deliver the listing.
        for (int i = 0; i < 100 && days.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        TextView title = playback.findViewById(R.id.title_tv);
        // isShown together with a non-zero height checks that the title bar is laid out, not just
        // that it is flagged visible.
        assertTrue(title.isShown() && title.getHeight() > 0);
        assertEquals(playback.getString(R.string.alumb_activity_title_cycle), title.getText().toString());
        // one day, its grid with the one recording, its cover shown
        View day = days.getChildAt(0);
        assertTrue(day.findViewById(R.id.date_tv).isShown());
        GridView grid = day.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        View file = grid.getChildAt(0);
        assertTrue(file.findViewById(R.id.file_cover_img).isShown() && file.findViewById(R.id.file_cover_img).getHeight() > 0);
        assertTrue(file.findViewById(R.id.video_tag_img).isShown());
    }

    @Test
    public void deletingOneDaysSnapshotsLeavesTheOtherDay() throws Exception {
        // Two snapshots on different days give two rows in the day list.
        AlbumThumbForCarActivity snaps = openSnapshots("A_20240101122000.jpg", "A_20240102122000.jpg");
        ListView days = snaps.findViewById(R.id.alumb_days_list);
        assertEquals(2, days.getChildCount());
        // The steps are: edit, tap the first day's only snapshot, edit again, then confirm in the
        // latest dialog.
        snaps.findViewById(R.id.edit_tv).performClick();
        ((GridView) days.getChildAt(0).findViewById(R.id.gridview)).getChildAt(0).performClick();
        snaps.findViewById(R.id.edit_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the delete has run on the looper, one day is left, and its label is the other
        // snapshot's day.
        assertEquals(1, days.getAdapter().getCount());
        assertEquals("1/1", ((TextView) days.getChildAt(0).findViewById(R.id.date_tv)).getText().toString());
    }

    @Test
    public void daysAreListedNewestFirstByDate() throws Exception {
        ListView days = openSnapshots("A_20240109122000.jpg", "A_20240110122000.jpg").findViewById(R.id.alumb_days_list);
        // 1/10 is the later day, though "1/9" sorts after "1/10" as text
        assertEquals("1/10", days.getAdapter().getItem(0));
        assertEquals("1/9", days.getAdapter().getItem(1));
    }

    /** The car build's snapshots page over one album snapshot for each name, run until two days are listed. */
    private AlbumThumbForCarActivity openSnapshots(String... names) throws Exception {
        // Puts the app in the car mode before the album is filled and the page opens.
        FlavourStart.splashLeadsTo(GlobalConfig.APP_MODE.BelteTix_Car);
        for (String name : names) {
            File f = new File(card, name);
            Files.write(f.toPath(), new byte[1024]);
            VImage image = new VImage(f);
            // Each image goes into the album id returned by VAlbum.getOtherId() and is marked as
            // fully downloaded.
            image.albumsId = VAlbum.getOtherId();
            image.isDownFinish = true;
            AppLib.getInstance().localResMgr.addRes(image);
        }
        AlbumThumbForCarActivity snaps = Robolectric.buildActivity(AlbumThumbForCarActivity.class).setup().get();
        ListView days = snaps.findViewById(R.id.alumb_days_list);
        // Polls until at least two rows exist. If only one name is passed, the loop runs all 100
        // rounds, about 7 s, before it returns.
        for (int i = 0; i < 100 && days.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return snaps;
    }
}
