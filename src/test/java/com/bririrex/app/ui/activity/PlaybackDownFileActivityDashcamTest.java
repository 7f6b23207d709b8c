/*
 * Plays a recording served by a local DashcamServer in PlaybackDownFileActivity and checks the
 * paths from the player to the album. setUp copies a test recording onto a temp card directory,
 * starts the server, points the app at it, initialises the app, connects a Device, reads the
 * playback list and opens the player on the recording. tearDown closes the page, disconnects the
 * device, clears the API handler map and stops the camera, in that order. The tests check that a
 * re-read playback list is announced to RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE observers, and that the
 * download button leads through PlaybackCropDownActivity to a saved file of the recording's full
 * size.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.MainLooper;
import com.fennera.geometry.R;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera recording played from the Playback tab (AlbumListDisplay opens PlaybackDownFileActivity
 * with the camera and the file's name) against the dashcam stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDownFileActivityDashcamTest {
    /**
     * The name the recording has on the card, used for the player's extra, the download URL and
     * the saved album path.
     */
    private static final String RECORDING = "N_20240101120000_B_3.mp4";
    private DashcamServer cam;
    private File card;
    /**
     * Returned by CameraAddress.pointAt and run last in tearDown.
     */
    private Runnable stopCamera;
    private Device dev;
    private ActivityController<PlaybackDownFileActivity> page;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        File rec = new File(card, RECORDING);
        // The resource must be on the test classpath; otherwise getResourceAsStream returns null
        // and the copy fails.
        try (InputStream in = getClass().getResourceAsStream("/dashcam/recording.mp4")) {
            Files.copy(in, rec.toPath());
        }
        rec.setLastModified(1704110403000L);
        // Port 0 lets the system choose a free port.
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        SdkStart.once();
        // what SplashActivity does before the app's screens open
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VApplication.getApplication().isInited = true;
        // Registers block counts for the SD card root (1000000 in all, 500000 free, 500000
        // available), so storage checks see free space.
        ShadowStatFs.registerStats(StorageMgr.SDCARD_ROOT_PATH, 1000000, 500000, 500000);
        dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:05:14";
        dev.ssid = cam.ssid;
        dev.wifiPwd = cam.wifiPwd;
        // The Device takes the server's ssid and password, and connectToDevWhenAdd must return 0
        // before the set-up goes on.
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
        AppLib.getInstance().devMgr.setCurConnectDev(dev);
        // the Playback tab has read the camera's playback list
        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackDownFileActivity.class);
        intent.putExtra("extra_uuid", dev.devUuid);
        intent.putExtra("extra_bssid", dev.bssid);
        intent.putExtra(PlaybackDownFileActivity.KEY_PLAYBACK_NAME, RECORDING);
        // setup() takes the activity through create, start, resume and visible before
        // MainLooper.runClock(1000) is called.
        page = Robolectric.buildActivity(PlaybackDownFileActivity.class, intent).setup();
        MainLooper.runClock(1000);
    }

    @After
    public void tearDown() {
        // page stays null if setUp failed before building it; the rest of the teardown still runs.
        if (page != null) {
            page.pause().stop().destroy();
        }
        AppLib.getInstance().devMgr.deviceDisconnected(dev);
        // the camera's message handlers keep the managers of this AppLib (a later test may start another)
        DevApiTypeMgr.getInstance().handlerMap.clear();
        stopCamera.run();
    }

    /** The camera's playback list, read again while the recording plays, reaches the album's lists. */
    @Test
    public void playbackListChangeIsPassedOnToTheAlbum() {
        // Every argument the observer receives, so the test can look for dev among them.
        List<Object> changed = new ArrayList<>();
        IMsgObserver album = new IMsgObserver() {
            @Override
            public boolean msgArrival(int msgKey, Object arg) {
                changed.add(arg);
                return false;
            }
        };
        AppLib.getInstance().localResMgr.register(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, album);
        // The finally block unregisters the observer even if the query throws, so it does not
        // outlive this test.
        try {
            AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        } finally {
            AppLib.getInstance().localResMgr.unRegister(album);
        }
        // The query must have sent dev as the message's argument.
        assertTrue("the album was not told", changed.contains(dev));
    }

    /** The player's download button opens the clip download, which saves the recording to the album. */
    @Test
    public void downloadButtonSavesTheRecording() throws Exception {
        ActivityController<PlaybackCropDownActivity> crop = openCropDownload();
        try {
            String saved = StorageMgr.getTrunkPath(dev, 1) + RECORDING;
            // Polls up to 100 times with runClock(100), about ten seconds of clock, until the
            // downloaded menu shows; the assertion after it reports a timeout.
            for (int i = 0; i < 100 && !crop.get().findViewById(R.id.ll_downloaded_menu).isShown(); i++) {
                MainLooper.runClock(100);
            }
            assertTrue(crop.get().findViewById(R.id.ll_downloaded_menu).isShown());
            // The saved file must have the recording's exact length, and the video DAO record for
            // that path must be marked as finished.
            assertEquals(Files.size(new File(card, RECORDING).toPath()), new File(saved).length());
            assertTrue(AppLib.getInstance().localResMgr.videoDao.queryByFilePath(saved).isDownFinish);
        } finally {
            crop.pause().stop().destroy();
        }
    }

    /** A progress report past the size the download announced still lets the finished download be saved. */
    @Test
    public void progressPastTheAnnouncedSizeStillSavesTheRecording() throws Exception {
        String saved = StorageMgr.getTrunkPath(dev, 1) + RECORDING;
        // Deleting any earlier copy means the length checked below comes from this download alone.
        new File(saved).delete();
        long size = Files.size(new File(card, RECORDING).toPath());
        ActivityController<PlaybackCropDownActivity> crop;
        // the camera's card is busy, so the download waits until the early progress report is in
        synchronized (ReflectionHelpers.getField(cam, "card")) {
            crop = openCropDownload();
            HttpServer.ProxyDownListener progress = ReflectionHelpers.getField(crop.get(), "mProxyDownListener");
            progress.onDownloadProgressChanged(dev.getPlayBackFileUrl(RECORDING), size + 1);
        }
        try {
            for (int i = 0; i < 100 && !crop.get().findViewById(R.id.ll_downloaded_menu).isShown(); i++) {
                MainLooper.runClock(100);
            }
            assertTrue(crop.get().findViewById(R.id.ll_downloaded_menu).isShown());
            // The saved file must still be the recording's size, not the N + 1 the report gave.
            assertEquals(size, new File(saved).length());
        } finally {
            crop.pause().stop().destroy();
        }
    }

    /**
     * Clicks the private download button of the page's OSD controller, checks that the started
     * intent targets PlaybackCropDownActivity, and builds that activity from it.
     */
    private ActivityController<PlaybackCropDownActivity> openCropDownload() {
        ImageView download = ReflectionHelpers.getField(ReflectionHelpers.getField(page.get(), "mOsdController"), "downloadBtn");
        download.performClick();
        Intent next = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(PlaybackCropDownActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PlaybackCropDownActivity.class, next).setup();
    }
}
