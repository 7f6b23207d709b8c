package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.FlavourStart;
import com.fennera.geometry.MainLooper;
import com.fennera.geometry.R;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The default flavour (appMode set after the Application has started, before the splash) with a camera of the
 * dashcam stand-in added, the phone on its Wi-Fi: the Camera tab's full-screen button opens the live player for it,
 * which plays the camera's live stream and stays open with its controls (VyLiveMediaCtrller over
 * player_live_osd_vy), in landscape, a tap on the picture hiding and showing them, takes snapshots and sets
 * the camera's display mode; a Novatek-family camera's (NvtLiveMediaCtrller over player_live_osd_nvt), with
 * ShakeHandsService running, stays connected, plays on after a record stop, shows its hidden controls on a tap, sets its
 * picture size from a list on the screen and takes snapshots;
 * the car flavour's (GlobalConfig.init's mode for the car build) plays with CarLiveMediaCtrller's.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {
    /**
     * Read when the test instance is built, before setUp, so tearDown restores the value seen
     * before the test.
     */
    private final boolean oldBgDown = ProcessConstant.IS_ENABLE_BG_DOWN;
    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        // a recording on the card: the camera's live stream
        try (InputStream in = getClass().getResourceAsStream("/dashcam/recording.mp4")) {
            // The copy goes into a new temporary directory for each test, so tests never share
            // card content.
            Files.copy(in, new File(card, "N_20240101120000_B_3.mp4").toPath());
        }
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        // The returned Runnable is kept and run last in tearDown.
        stopCamera = CameraAddress.pointAt(cam, card);
    }

    @After
    public void tearDown() {
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        ProcessConstant.IS_ENABLE_BG_DOWN = oldBgDown;
        stopCamera.run();
    }

    @Test
    public void fullScreenButtonOpensTheLivePlayerWithItsControls() throws Exception {
        ActivityController<LivePlayerActivity> controller =
                FlavourStart.openLivePlayer(GlobalConfig.APP_MODE.BelteTix, "02:00:00:00:00:31");
        // Every test first waits for the stream; controls, menus and snapshots are only checked
        // once it plays.
        playsTheCameraStream(controller.get());
        // the first frame showed the controls; a tap on the picture hides them, another shows them
        assertControlsShown(controller.get());
        // Each tap is a down/up pair followed by 400 ms of main-looper time, so the show/hide has
        // settled before isShown is read.
        tapThePicture(controller.get());
        assertFalse(controller.get().findViewById(R.id.control_surface_view).isShown());
        tapThePicture(controller.get());
        assertControlsShown(controller.get());
        // Pause, stop and destroy run in lifecycle order, so the player is torn down before the
        // next test.
        controller.pause().stop().destroy();
    }

    /**
     * Its snapshot button, twice 3 s apart: the camera takes each picture at its capture address, the
     * app fetches it into the camera's album and shows the capture thumbnail.
     */
    @Test
    public void snapshotsLandInTheAlbumAndShowTheirThumbnail() throws Exception {
        ActivityController<LivePlayerActivity> controller =
                FlavourStart.openLivePlayer(GlobalConfig.APP_MODE.BelteTix, "02:00:00:00:00:33");
        LivePlayerActivity live = controller.get();
        playsTheCameraStream(live);
        // The album is the folder for index 0 of the connected camera. Snapshots are counted by
        // files and their database rows, not by the UI.
        File album = new File(StorageMgr.getTrunkPath(AppLib.getInstance().devMgr.getCurConnectDev(), 0));
        live.findViewById(R.id.menu_snapshot).performClick();
        // Idles just over 3 s of looper time, so the second press comes more than 3 s after the
        // first.
        MainLooper.idle(3100);
        live.findViewById(R.id.menu_snapshot).performClick();
        // Waits up to 10 s for both pictures to be downloaded and recorded; fewer than 2 fails
        // here.
        assertEquals(2, snapshotsIn(album, 2));
        assertTrue(live.findViewById(R.id.capture_img_id).isShown());
        controller.pause().stop().destroy();
    }

    /**
     * Its display-mode button opens the list of modes; the second picked, the camera keeps it and the app's
     * device params have it once the camera answered.
     */
    @Test
    public void displayModeMenuPicksAModeOnTheCamera() throws Exception {
        ActivityController<LivePlayerActivity> controller =
                FlavourStart.openLivePlayer(GlobalConfig.APP_MODE.BelteTix, "02:00:00:00:00:34");
        LivePlayerActivity live = controller.get();
        playsTheCameraStream(live);
        // Drags the right-hand menu column upward. Afterwards, both the quality and display-mode
        // buttons must be fully visible inside the window.
        swipeUp(live, R.id.ctrl_menu_right);
        assertWhollyOnScreen(live, R.id.menu_videoquality);
        assertWhollyOnScreen(live, R.id.menu_display_mode);
        // Position 1 is the second mode. The wait ends when the connected device's params show
        // mode 1, or after 5 s. The asserts then check the camera and the app separately.
        Device dev = pickInMenu(live, R.id.menu_display_mode, 1,
                () -> AppLib.getInstance().devMgr.getCurConnectDev().params.displayMode == 1);
        assertEquals(1, cam.settings.get("display_mode"));
        assertEquals(1, dev.params.displayMode);
        controller.pause().stop().destroy();
    }

    /**
     * A Novatek-family camera (the stand-in in nvt mode), recording, with ShakeHandsService started as the live player
     * starts it (its mail connection to the camera): the player is NvtLiveMediaCtrller's. A tap on the picture hides
     * and shows its controls; its record button stops the recording and the stream goes on; its picture-size button
     * opens the list of sizes on the screen, the third picked, the camera keeps it and the app's device params have it;
     * its snapshot lands in the album; the camera stays connected.
     */
    @Test
    public void novatekCameraStaysConnectedAndItsControlsWork() throws Exception {
        cam.mfr = "nvt";
        ActivityController<LivePlayerActivity> controller =
                FlavourStart.openLivePlayer(GlobalConfig.APP_MODE.BelteTix, "02:00:00:00:00:35");
        LivePlayerActivity live = controller.get();
        // The player's own start request for ShakeHandsService is taken from the shadow to build
        // the service. The service is only created, not started, and it is destroyed before the
        // activity.
        ServiceController<ShakeHandsService> shakeHands = Robolectric.buildService(ShakeHandsService.class,
                shadowOf(live).getNextStartedService()).create();
        playsTheCameraStream(live);
        tapThePicture(live);
        assertFalse(live.findViewById(R.id.control_surface_view).isShown());
        tapThePicture(live);
        assertTrue(live.findViewById(R.id.control_surface_view).isShown());

        live.findViewById(R.id.player_menu_rec).performClick();
        MainLooper.idle(3500);
        assertEquals("0", cam.nvt.get(2016));
        // The frame count is taken after the stop. One second later more frames must have gone
        // out, with two live connections in all, one more than at the start.
        long frames = cam.liveFramesSent();
        MainLooper.idle(1000);
        assertEquals(2, cam.liveConnections());
        assertTrue(cam.liveFramesSent() > frames);

        // Position 2 is the third size; the wait is on captureSize becoming 2 in the connected
        // device's params.
        Device dev = pickInMenu(live, R.id.menu_pic_size, 2,
                () -> AppLib.getInstance().devMgr.getCurConnectDev().params.captureSize == 2);
        assertEquals("2", cam.nvt.get(1002));
        assertEquals(2, dev.params.captureSize);

        File album = new File(StorageMgr.getTrunkPath(dev, 0));
        live.findViewById(R.id.menu_snapshot).performClick();
        assertEquals(1, snapshotsIn(album, 1));
        // Checked after the menu and the snapshot, so the connection must have lasted through
        // every command.
        assertTrue(dev.isConnected);
        shakeHands.destroy();
        controller.pause().stop().destroy();
    }

    /**
     * Taps the player's menu button, sees its list shown within the window's width and picks the item at position; gives the camera device once
     * answered (up to 5 s).
     */
    private static Device pickInMenu(LivePlayerActivity live, int button, int position, BooleanSupplier answered)
            throws InterruptedException {
        live.findViewById(button).performClick();
        // The menu is taken as the application's latest popup window, so the click must have
        // opened one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        int x = ((WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams()).x;
        // The left edge comes from the popup's window layout params. Both sides must lie inside
        // the decor: for example, x 700 with width 200 fails in an 800-wide window.
        assertTrue(x >= 0 && x + menu.getWidth() <= live.getWindow().getDecorView().getWidth());
        ((ListView) menu.getContentView()).performItemClick(null, position, position);
        // until does not fail on timeout; it only stops waiting, and the caller's asserts then
        // report a missing answer.
        until(answered, 5000);
        // The device is fetched again after the wait, so its params show what the camera answered.
        return AppLib.getInstance().devMgr.getCurConnectDev();
    }

    /** The album's snapshots once it has n of them (up to 10 s). */
    private static int snapshotsIn(File album, int n) throws InterruptedException {
        // Counts again after the wait, so the result can be below n when the 10 s ran out.
        until(() -> snapshotsIn(album) >= n, 10000);
        return snapshotsIn(album);
    }

    /** The main looper run until done holds, up to ms. */
    private static void until(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Bounded by wall-clock time, not looper time. Each pass idles the main looper for 100 ms,
        // and a condition that is already true returns without idling.
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            MainLooper.idle(100);
        }
    }

    /** The button is drawn whole inside the window, where a finger reaches it: not clipped by its column or the screen. */
    private static void assertWhollyOnScreen(LivePlayerActivity live, int id) {
        View button = live.findViewById(id);
        View decor = live.getWindow().getDecorView();
        Rect seen = new Rect();
        // Returns false when no part of the button is visible at all.
        assertTrue(button.getGlobalVisibleRect(seen));
        // The visible rect must be the button's full size. A 48x48 button clipped to 48x30 gives a
        // smaller rect and fails.
        assertEquals(new Rect(seen.left, seen.top, seen.left + button.getWidth(), seen.top + button.getHeight()), seen);
        assertTrue(new Rect(0, 0, decor.getWidth(), decor.getHeight()).contains(seen));
    }

    /** A finger drags the view's middle from its bottom to its top, through the window. */
    private static void swipeUp(LivePlayerActivity live, int id) {
        Rect r = new Rect();
        live.findViewById(id).getGlobalVisibleRect(r);
        View decor = live.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Down goes 2 px above the bottom, a move every 10 px and 10 ms, then up 2 px below the
        // top. A view spanning y 100 to 200 gets down at 198, moves at 188 through 108, and up at
        // 102.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.bottom - 2, 0));
        for (int y = r.bottom - 12; y > r.top; y -= 10) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, r.centerX(), r.top + 2, 0));
        // Lets 400 ms of main-looper work run, so a scroll finishes before the caller checks
        // positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The camera's pictures "A_<time>.jpg" downloaded into the album folder and its records. */
    private static int snapshotsIn(File album) {
        int n = 0;
        // A folder not yet made counts as no snapshots.
        for (File f : album.exists() ? album.listFiles() : new File[0]) {
            VImage row = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(f.getAbsolutePath());
            // Counts only an A_ name with 14 digits and .jpg that has a database row marked fully
            // downloaded. A partial download or an unrecorded file is not counted.
            n += f.getName().matches("A_\\d{14}\\.jpg") && row != null && row.isDownFinish ? 1 : 0;
        }
        return n;
    }

    /**
     * The car flavour's player, in the native graphics of the app's start: its controls are CarLiveMediaCtrller's
     * over player_live_osd_for_car.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void carFlavourLivePlayerOpensWithItsControls() throws Exception {
        ActivityController<LivePlayerActivity> controller =
                FlavourStart.openLivePlayer(GlobalConfig.APP_MODE.BelteTix_Car, "02:00:00:00:00:32");
        LivePlayerActivity live = controller.get();
        playsTheCameraStream(live);
        assertControlsShown(live);
        // its pause button and the back key answer: the screen closes
        live.findViewById(R.id.pause).performClick();
        // Back is sent straight to onKeyDown after the pause click, and the screen must then be
        // finishing.
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(live.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * The camera's live stream plays a few seconds: the player connected to its AV data port, its first
     * frame took the loading view away and the screen stays open, with no "could not be played".
     */
    private void playsTheCameraStream(LivePlayerActivity live) throws InterruptedException {
        // Allows 3 s of looper time for the connection and the first frames.
        MainLooper.idle(3000);
        assertFalse(live.isFinishing());
        // Exactly one connection, so a reconnect during those first 3 s fails here too.
        assertEquals(1, cam.liveConnections());
        assertTrue(cam.liveFramesSent() >= 20);
        assertFalse(live.findViewById(R.id.video_loading).isShown());
        // Only the latest toast is compared, so an earlier error toast followed by another toast
        // would pass.
        assertNotEquals(live.getString(R.string.player_playing_err), ShadowToast.getTextOfLatestToast());
    }

    private static void tapThePicture(LivePlayerActivity live) {
        View picture = live.findViewById(R.id.surface_view_lay);
        long t = SystemClock.uptimeMillis();
        // Down and up at (100, 100), 50 ms apart, sent to the picture's layout itself rather than
        // through the window.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void assertControlsShown(LivePlayerActivity live) {
        assertTrue(live.findViewById(R.id.control_surface_view).isShown());
        assertTrue(live.findViewById(R.id.title_back).isShown());
        assertTrue(live.findViewById(R.id.pause).isShown());
        assertTrue(live.findViewById(R.id.timeseek_bar).isShown());
        assertTrue(live.findViewById(R.id.menu_snapshot).isShown());
    }
}
