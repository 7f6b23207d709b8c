/*
 * Checks the Playback tab's album pages against a DashcamServer that serves a temp folder holding
 * a normal recording, a G-sensor video and a snapshot. setUp writes those files, starts the server
 * and points the app at it. The test adds and connects a Device, then hosts one
 * GeometryAlbumPageFragment per file type in a plain FragmentActivity. assertCover reloads a page
 * until its grid has items, finds the named file, and rebinds its grid item until the cover
 * ImageView holds a bitmap of the thumbnail size. A last check reads localResMgr's set to confirm
 * that only the event video and the snapshot were taken into the device's album.
 */
package com.bririrex.app.ui.fragment.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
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
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The Playback tab's pages against the dashcam stand-in on 127.0.0.1: the camera's event list (a
 * G-sensor event video, a snapshot; its normal recording is no event), its recordings (the Normal
 * page, from the playback list) and the covers the app fetches from the camera as thumbnails.
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryAlbumPageDashcamTest {
    private DashcamServer cam;
    private File card;
    /**
     * Returned by CameraAddress.pointAt and run in tearDown; the test never stops cam itself.
     */
    private Runnable stopCamera;
    /**
     * Set only by the test, so tearDown skips the disconnect when the test failed before creating
     * it.
     */
    private Device dev;

    @Before
    public void setUp() throws Exception {
        card = Files.createTempDirectory("dashcam-card").toFile();
        // A fixed seed makes the contents the same on every run. The two videos still differ
        // because the array is refilled between writes.
        Random random = new Random(20);
        byte[] video = new byte[8000];
        random.nextBytes(video);
        Files.write(new File(card, "N_20240101120000_B_60.mp4").toPath(), video);
        random.nextBytes(video);
        Files.write(new File(card, "G_20240101120100_B_30.mp4").toPath(), video);
        // A 320x180 JPEG whose pixels come from the same seeded generator.
        BufferedImage photo = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 180; y++) {
                photo.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(photo, "jpg", new File(card, "A_20240101120200.jpg"));
        cam = DashcamServer.start(card, "127.0.0.1", 0);
        stopCamera = CameraAddress.pointAt(cam, card);
        SdkStart.once();
    }

    @After
    public void tearDown() throws IOException {
        if (dev != null) {
            // Undoes, through localResMgr, the connection the test made, before the camera goes
            // away.
            AppLib.getInstance().localResMgr.disconnected(dev);
        }
        stopCamera.run();
    }

    @Test
    public void pagesListTheCameraFilesWithCovers() throws Exception {
        // Gives the shadow StatFs figures for SDCARD_ROOT_PATH, so space queries on that path
        // return these block counts.
        ShadowStatFs.registerStats(StorageMgr.SDCARD_ROOT_PATH, 1000000, 500000, 500000);
        dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        dev.macAddr = dev.bssid = "02:00:00:00:00:20";
        dev.ssid = "geometry_album";
        dev.wifiPwd = "1234567890";
        // connecting asks the camera for its event list and fetches the events' thumbnails
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));
        // Made the current device only after the connect returned 0, so the pages built below read
        // this device's lists.
        AppLib.getInstance().devMgr.setCurConnectDev(dev);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each call returns the page's names as a list string, so these asserts also check that
        // the G-sensor and snapshot pages each list exactly one file.
        assertEquals("[G_20240101120100_B_30.mp4]", assertCover(host, VBaseFile.TYPE_GSENSOR, "G_20240101120100_B_30.mp4"));
        assertEquals("[A_20240101120200.jpg]", assertCover(host, VBaseFile.TYPE_SNAPSHOT, "A_20240101120200.jpg"));
        // the Normal page: the camera's playback list, the recording's cover fetched from the camera
        // (none kept from an earlier run in the device's playback thumbnail folder)
        AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev).updateThumbPath(dev);
        // delete returns false when no such file exists, and that is ignored; either way the
        // Normal page must fetch the cover anew.
        new File(AppLib.getInstance().liveMgr.getNewFolderFilePath(dev, "N_20240101120000_B_60.mp4", false)).delete();
        // Its returned names are not asserted, because the Normal page comes from the playback
        // list, not the event list.
        assertCover(host, VBaseFile.TYPE_NB, "N_20240101120000_B_60.mp4");

        // the camera's files the app took from the event list: the normal recording is none of them
        List<String> listed = new ArrayList<>();
        for (VBaseFile f : AppLib.getInstance().localResMgr.getAllResSet()) {
            // albumsId ties a file to one device's album, so files of other devices in the shared
            // set are left out.
            if (f.albumsId == VAlbum.getIdByDevice(dev)) {
                listed.add(f.name);
            }
        }
        // Sorting with a null comparator uses natural String order, so the assert does not depend
        // on the set's order.
        listed.sort(null);
        assertEquals("[A_20240101120200.jpg, G_20240101120100_B_30.mp4]", listed.toString());
    }

    /** The page of one file type lists the file, and its grid item shows the file's cover; gives the page's names. */
    private String assertCover(FragmentActivity host, int fileType, String name) throws Exception {
        GeometryAlbumPageFragment page = new GeometryAlbumPageFragment();
        Bundle args = new Bundle();
        args.putInt("file_type_key", fileType);
        args.putBoolean(GeometryAlbumFragment.KEY_IS_LOCAL, false);
        page.setArguments(args);
        // commitNow attaches the page at once, so getView is non-null on the next line; the tag
        // keeps pages of different types apart in the same host.
        host.getSupportFragmentManager().beginTransaction().add(page, "page" + fileType).commitNow();
        GridView grid = (GridView) ((ViewGroup) page.getView()).getChildAt(0);
        // the camera's lists come in after the connection: the page loads again as when its tab appears
        for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
            // Each round reloads, drains the main looper and sleeps 20 ms, for at most 100 rounds,
            // about 2 seconds of sleep.
            page.tabFragmentAppear(true);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((VBaseFile) grid.getAdapter().getItem(i)).name);
        }
        // indexOf gives -1 when the page lacks the file, and the assert message then shows the
        // names that were listed.
        int position = names.indexOf(name);
        assertTrue(names + " lacks " + name, position >= 0);
        // the grid binds its item again until the thumbnail has come from the camera
        ImageView cover = null;
        // Each outer round binds a fresh item view (no convertView) and waits up to 5 x 20 ms for
        // its image, for at most 100 rounds, about 10 seconds.
        for (int i = 0; i < 100 && !hasPicture(cover); i++) {
            cover = grid.getAdapter().getView(position, null, grid).findViewById(R.id.file_cover_img);
            for (int j = 0; j < 5 && !hasPicture(cover); j++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertTrue(name + " has no cover", hasPicture(cover));
        return names.toString();
    }

    /** A thumbnail's picture (the camera makes them 160x90; a file that can't be read gives none). */
    private static boolean hasPicture(ImageView v) {
        // A null view, a drawable that is not a BitmapDrawable, or a bitmap of any other size all
        // count as no picture.
        Bitmap b = v != null && v.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
        return b != null && b.getWidth() == VBaseFile.THUMB_WIDTH && b.getHeight() == VBaseFile.THUMB_HEIGHT;
    }
}
