/*
 * Tests the path from the Playback tab's device album to the Mine -> Local files screen against a
 * DashcamServer. The server serves a temp card with a normal recording, an event video, their
 * cover pictures and a snapshot. Helpers host GeometryAlbumPageFragment pages, read their grid
 * names, select and download a file in edit mode, poll the local DAOs for finished downloads, and
 * read the three pages of GeometryLocalAlbumActivity. The tests cover downloads showing up before
 * and after scanLocalFile, the Playback tab listing recordings once connected, a recreated local
 * album holding one album fragment, and deleting an event video from both the list and the disk.
 * VApplication.isInited is turned on inside each test and reset in its finally block.
 */
package com.bririrex.app.ui.fragment.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.geometry.GeometryLocalAlbumActivity;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.R;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Mine -> Local files after downloads in the Playback tab: files taken from the dashcam stand-in
 * on 127.0.0.1 through the device album's pages are listed on the local album's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryLocalAlbumDashcamTest {
    /**
     * Names shared by setUp, which writes these files to the card, and by the asserts that look
     * for them on pages.
     */
    private static final String NORMAL = "N_20240101120000_B_60.mp4";
    private static final String EVENT = "G_20240101121000_B_30.mp4";
    private static final String PICTURE = "A_20240101122000.jpg";

    private DashcamServer cam;
    private File card;
    private Runnable stopCamera;
    /**
     * Set by the tests that connect a device; tearDown disconnects it from localResMgr only when
     * it is set.
     */
    private Device dev;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        write(NORMAL, 5000);
        // Each video gets a .jpg beside it on the card with the same base name.
        picture("N_20240101120000_B_60.jpg");
        write(EVENT, 7000);
        picture("G_20240101121000_B_30.jpg");
        picture(PICTURE);
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        // the phone: a mounted card
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkStart.once();
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        // Gives the shadow StatFs figures for SDCARD_ROOT_PATH, so space queries there return
        // these block counts.
        ShadowStatFs.registerStats(StorageMgr.SDCARD_ROOT_PATH, 1000000, 500000, 500000);
    }

    @After
    public void tearDown() {
        if (dev != null) {
            AppLib.getInstance().localResMgr.disconnected(dev);
        }
        stopCamera.run();
    }

    private void write(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeding with the name's hash gives each file its own content, the same on every run.
        new Random(name.hashCode()).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(new File(card, name))) {
            out.write(data);
        }
    }

    private void picture(String name) throws IOException {
        // A 160x90 picture of random pixels, seeded by name as in write.
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(name.hashCode());
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 90; y++) {
                img.setRGB(x, y, r.nextInt());
            }
        }
        ImageIO.write(img, "jpg", new File(card, name));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the main looper, then sleeps 20 ms so background work can post more tasks; 50
        // rounds give about one second of sleep.
        Thread.sleep(20);
    }

    private static List<String> names(GeometryAlbumPageFragment page) {
        // Reads the root view's first child as the grid, so the page must already have made its
        // view.
        GridView grid = (GridView) ((ViewGroup) page.getRootView()).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((VBaseFile) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** A page of the Playback tab's device album, shown until it lists the named file. */
    private static GeometryAlbumPageFragment devicePage(FragmentActivity host, int type, String name) throws Exception {
        GeometryAlbumPageFragment page = new GeometryAlbumPageFragment();
        Bundle args = new Bundle();
        args.putInt("file_type_key", type);
        page.setArguments(args);
        // commitNow adds the page at once; the tag keeps pages of different types apart in the
        // same host.
        host.getSupportFragmentManager().beginTransaction().add(page, "page" + type).commitNow();
        // Up to 200 rounds, about 4 s of sleep, each reloading the page as its tab appearing
        // would. The page is returned even if the file never shows, leaving the failure to the
        // caller's asserts.
        for (int i = 0; i < 200 && !names(page).contains(name); i++) {
            page.tabFragmentAppear(true);
            idle();
        }
        return page;
    }

    /** Selects the named file in the page's edit mode and downloads it. */
    private static void download(GeometryAlbumPageFragment page, String name) {
        GridView grid = (GridView) ((ViewGroup) page.getRootView()).getChildAt(0);
        // Edit mode is turned on before the click so the click counts as a selection, which
        // getSelectCount then shows as exactly one.
        page.doEditOnclick();
        int position = names(page).indexOf(name);
        // A null view is passed, and the position also serves as the id.
        grid.performItemClick(null, position, position);
        assertEquals(1, page.getSelectCount());
        page.doDownloadClick();
    }

    private static boolean finished(String localUrl) {
        // The DAO is picked by extension: .jpg paths are looked up as images and all others as
        // videos. No row, or a row not marked finished, counts as unfinished.
        VBaseFile row = localUrl.endsWith(".jpg")
                ? AppLib.getInstance().localResMgr.imageDao.queryByFilePath(localUrl)
                : AppLib.getInstance().localResMgr.videoDao.queryByFilePath(localUrl);
        return row != null && row.isDownFinish;
    }

    /** Mine -> Local files: the names on its normal, event and user-shoot pages. */
    private static List<List<String>> localAlbum() throws Exception {
        // A fresh activity is built on each call so its pages load from the app's current state;
        // it is finished before returning.
        GeometryLocalAlbumActivity activity = Robolectric.buildActivity(GeometryLocalAlbumActivity.class).setup().get();
        Fragment album = activity.getSupportFragmentManager().getFragments().get(0);
        List<List<String>> pages = new ArrayList<>();
        // The array's order fixes the result: index 0 normal, 1 event, 2 snapshot, as the asserts
        // read them. A type with no page adds nothing and shifts the later indexes.
        for (int type : new int[] {VBaseFile.TYPE_NB, VBaseFile.TYPE_GSENSOR, VBaseFile.TYPE_SNAPSHOT}) {
            for (Fragment f : album.getChildFragmentManager().getFragments()) {
                if (f.getArguments().getInt("file_type_key") == type) {
                    GeometryAlbumPageFragment page = (GeometryAlbumPageFragment) f;
                    // Waits up to 50 rounds while the page reports no data; a page still empty
                    // after that is read as an empty list.
                    for (int i = 0; i < 50 && page.isEmptyData(); i++) {
                        idle();
                    }
                    pages.add(names(page));
                }
            }
        }
        activity.finish();
        return pages;
    }

    @Test
    public void filesDownloadedInPlaybackListedInLocalFiles() throws Exception {
        dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:18";
        dev.ssid = "geometry_local";
        dev.wifiPwd = "1234567890";
        // videoDir and imageDir are the device's folders that finished() is asked about below,
        // joined to each file name.
        String videoDir = StorageMgr.getTrunkPath(dev, 1);
        String imageDir = StorageMgr.getTrunkPath(dev, 0);
        // Files left from an earlier run under the same names are deleted, so the downloads must
        // write them anew.
        for (File f : card.listFiles()) {
            new File(videoDir, f.getName()).delete();
            new File(imageDir, f.getName()).delete();
        }
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
        // The playback list is queried before the device becomes current, ahead of building the
        // pages.
        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        AppLib.getInstance().devMgr.setCurConnectDev(dev);

        // the Playback tab: a recording, an event video and a picture downloaded
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each page is made and waited on in turn, then its file is selected and downloaded;
        // earlier downloads may still be running while the next page is made.
        download(devicePage(host, VBaseFile.TYPE_NB, NORMAL), NORMAL);
        download(devicePage(host, VBaseFile.TYPE_GSENSOR, EVENT), EVENT);
        download(devicePage(host, VBaseFile.TYPE_SNAPSHOT, PICTURE), PICTURE);
        // Polls up to 200 x 100 ms, about 20 s, until all three rows are marked finished.
        for (int i = 0; i < 200 && !(finished(videoDir + NORMAL) && finished(videoDir + EVENT)
                && finished(imageDir + PICTURE)); i++) {
            Thread.sleep(100);
        }
        assertTrue(finished(videoDir + NORMAL) && finished(videoDir + EVENT) && finished(imageDir + PICTURE));

        // Turned on only for the local album part and reset in the finally block whatever the
        // asserts do.
        VApplication.getApplication().isInited = true;
        try {
            List<List<String>> pages = localAlbum();
            assertTrue(pages.toString(), pages.get(0).contains(NORMAL) && pages.get(1).contains(EVENT)
                    && pages.get(2).contains(PICTURE));
            // after a restart: the app's load of the phone's files (LocalResService.scanLocalFile)
            AppLib.getInstance().localResMgr.scanLocalFile();
            // A fresh activity reads the lists again after the scan, and they must still hold all
            // three files.
            pages = localAlbum();
            assertTrue(pages.toString(), pages.get(0).contains(NORMAL) && pages.get(1).contains(EVENT)
                    && pages.get(2).contains(PICTURE));
        } finally {
            VApplication.getApplication().isInited = false;
        }
    }

    @Test
    public void playbackTabOpenedAfterTheCameraConnectedListsTheRecordings() throws Exception {
        // Set before MainActivity is built, so the activity is created with the flag on.
        VApplication.getApplication().isInited = true;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
            dev.macAddr = dev.bssid = "02:00:00:00:00:18";
            dev.ssid = "geometry_local";
            dev.wifiPwd = "1234567890";
            assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
            AppLib.getInstance().liveMgr.queryPlaybackList(dev);
            AppLib.getInstance().devMgr.setCurConnectDev(dev);
            // the hidden Playback tab builds its pager on the connection; then its label is tapped
            Fragment album = main.get().getSupportFragmentManager().findFragmentByTag(GeometryAlbumFragment.class.getName());
            // album was found by its class-name tag; up to 100 rounds, about 2 s of sleep, wait
            // for the pager's adapter before the tab is tapped.
            ViewPager pager = album.getView().findViewById(R.id.album_view_pager);
            for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
                idle();
            }
            ViewGroup root = (ViewGroup) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
            // The tab bar's child 1 was clicked just before this.
            List<String> normal = new ArrayList<>();
            // The child fragments are looked up again in every round rather than kept from the
            // first, until the Normal page lists the recording.
            for (int i = 0; i < 100 && !normal.contains(NORMAL); i++) {
                idle();
                for (Fragment f : album.getChildFragmentManager().getFragments()) {
                    if (f.getArguments().getInt("file_type_key") == VBaseFile.TYPE_NB) {
                        normal = names((GeometryAlbumPageFragment) f);
                    }
                }
            }
            assertTrue(normal.toString(), normal.contains(NORMAL));
        } finally {
            // The activity is destroyed before the disconnect, and the flag is reset whether or
            // not the assert passed.
            main.pause().stop().destroy();
            AppLib.getInstance().devMgr.deviceDisconnected(dev);
            VApplication.getApplication().isInited = false;
        }
    }

    @Test
    public void recreatedLocalAlbumHoldsOneAlbumThatListsTheFiles() throws Exception {
        // a recording on the phone; then the screen is re-created, as on a turn of the phone
        File dir = new File(StorageMgr.getTrunkPath(null, 1));
        // The folder from getTrunkPath(null, 1) is made here when it is missing.
        dir.mkdirs();
        File video = new File(dir, "N_20240103090000_B_60.mp4");
        // The card's normal recording is copied under a new name, so the page must list that name,
        // not NORMAL.
        Files.copy(new File(card, NORMAL).toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The copy is recorded with localResMgr before the activity opens.
        AppLib.getInstance().localResMgr.saveDownFile(video, true, null);

        VApplication.getApplication().isInited = true;
        try {
            ActivityController<GeometryLocalAlbumActivity> local = Robolectric.buildActivity(GeometryLocalAlbumActivity.class).setup();
            // recreate destroys the activity and builds it again; exactly one fragment must remain
            // afterwards, and its view must be attached.
            local.recreate();
            List<Fragment> albums = local.get().getSupportFragmentManager().getFragments();
            assertEquals(1, albums.size());
            assertTrue(albums.get(0).getView().isAttachedToWindow());
            List<String> normal = new ArrayList<>();
            // Up to 50 rounds of idling, reading the one album's Normal page each round.
            for (int i = 0; i < 50 && !normal.contains(video.getName()); i++) {
                idle();
                for (Fragment f : albums.get(0).getChildFragmentManager().getFragments()) {
                    if (f.getArguments().getInt("file_type_key") == VBaseFile.TYPE_NB) {
                        normal = names((GeometryAlbumPageFragment) f);
                    }
                }
            }
            assertTrue(normal.toString(), normal.contains(video.getName()));
            local.pause().stop().destroy();
        } finally {
            VApplication.getApplication().isInited = false;
        }
    }

    @Test
    public void deletedEventVideoLeavesTheListAndThePhone() throws Exception {
        // an event video on the phone: its row stays, marked deleted, when it is deleted
        File dir = new File(StorageMgr.getTrunkPath(null, 1));
        dir.mkdirs();
        File video = new File(dir, "G_20240102080000_B_30.mp4");
        Files.copy(new File(card, EVENT).toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AppLib.getInstance().localResMgr.saveDownFile(video, true, null);

        VApplication.getApplication().isInited = true;
        try {
            GeometryLocalAlbumActivity activity = Robolectric.buildActivity(GeometryLocalAlbumActivity.class).setup().get();
            Fragment album = activity.getSupportFragmentManager().getFragments().get(0);
            // Stays null if no page has the G-sensor type, in which case names(events) below
            // throws.
            GeometryAlbumPageFragment events = null;
            for (Fragment f : album.getChildFragmentManager().getFragments()) {
                if (f.getArguments().getInt("file_type_key") == VBaseFile.TYPE_GSENSOR) {
                    events = (GeometryAlbumPageFragment) f;
                }
            }
            for (int i = 0; i < 50 && !names(events).contains(video.getName()); i++) {
                idle();
            }
            // The same select steps as in download(): edit mode on, then a click at the file's
            // position.
            events.doEditOnclick();
            int position = names(events).indexOf(video.getName());
            ((GridView) ((ViewGroup) events.getRootView()).getChildAt(0)).performItemClick(null, position, position);
            // Deleting asks for confirmation in a dialog; the latest dialog's confirm button is
            // clicked to go on.
            events.doDeleteOnclick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
            // Up to 50 rounds until the name leaves the page; after that, both the list entry and
            // the file on disk must be gone.
            for (int i = 0; i < 50 && names(events).contains(video.getName()); i++) {
                idle();
            }
            assertFalse(names(events).contains(video.getName()));
            assertFalse(video.exists());
        } finally {
            VApplication.getApplication().isInited = false;
        }
    }
}
