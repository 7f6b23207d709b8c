/*
 * Publishes stories through ShareEditActivity against one CloudServer shared by the class, then
 * reads them back where the story list gets them. The publish helper starts the server on first
 * use and logs a fresh phone number on. It opens the editor, types the description and waits past
 * the editor's first-second guard. It then taps the last button in contentLayout and idles until
 * the editor finishes. The tests check the newest hot story's text, author and pictures, including
 * that each picture URL is served, or publish text alone. AfterClass stops the server and clears
 * the application's started flag.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A story of two pictures published from ShareEditActivity with the cloud stand-in on
 * 127.0.0.1:18080 (upload token, pictures to the cloud storage, the story), then listed where the
 * OnRoad tab's list (OnRoadCategoryView) reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareEditActivityCloudTest {
    /**
     * The server is static so that both tests share one server, created lazily in publish and
     * stopped only in AfterClass.
     */
    private static CloudServer server;

    @AfterClass
    public static void stopServer() {
        VApplication.getApplication().isInited = false;
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Writes a 16 by 9 JPEG filled with one colour into the app's cache dir and returns its
     * absolute path. JPEG is lossy, so only a readable picture file is guaranteed, not exact
     * pixels.
     */
    private static String picture(String name, int rgb) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage img = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 9; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(img, "jpg", f);
        return f.getAbsolutePath();
    }

    /**
     * Starts the cloud stand-in (once for the class), logs the phone number on, and publishes the
     * editor's story with the given text; waits until the editor has finished. Returns the author.
     */
    private static User publish(Intent intent, String phone, String des) throws Exception {
        if (server == null) {
            server = StorageServiceCloudTest.startCloud();
        }
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        // The flag is set again on each publish, because it is cleared only at the end of the
        // class.
        VApplication.getApplication().isInited = true;
        User author = StorageServiceCloudTest.logon(server, phone);
        ShareEditActivity edit = Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
        edit.desEt.setText(des);
        // the upload handler takes no tap in the page's first second (a double tap guard)
        Thread.sleep(1100);
        LinearLayout content = edit.contentLayout;
        ((Button) content.getChildAt(content.getChildCount() - 1)).performClick();
        // This allows up to 300 passes of 50 ms, about 15 s, for the uploads and the story post to
        // end with the editor finishing.
        for (int i = 0; i < 300 && !edit.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the upload did not end", edit.isFinishing());
        return author;
    }

    @Test
    public void aStoryOfTwoPicturesIsPublishedAndListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareEditActivity.class);
        intent.putExtra("select_result_list", new String[]{picture("20240101120000_A.jpg", 0xff0000),
                picture("20240101120500_A.jpg", 0x0000ff)});
        User author = publish(intent, "13700000021", "Two views of the coast road");

        // The test takes the first entry of the first page of ten hot stories as the story it just
        // published.
        List<Resfrag> hot = AppLib.getInstance().userMgr.storageMgr.fragDao.queryHotFrag(1, 10, -1);
        assertEquals("Two views of the coast road", hot.get(0).des);
        assertEquals(author.id, hot.get(0).user.id);
        assertEquals(2, hot.get(0).resobjs.size());
        // each picture is served from where its upload put it
        for (int i = 0; i < 2; i++) {
            // Each remotePath must answer 200, which shows the stored URL points at the uploaded
            // picture, not just that a path was saved.
            java.net.HttpURLConnection get = (java.net.HttpURLConnection)
                    new java.net.URL(hot.get(0).resobjs.get(i).remotePath).openConnection();
            assertEquals(200, get.getResponseCode());
        }
    }

    @Test
    public void aStoryOfTextAloneIsPublished() throws Exception {
        // with nothing to upload the story goes to the cloud at once
        publish(new Intent(RuntimeEnvironment.getApplication(), ShareEditActivity.class), "13700000022", "Fog on the pass");
        assertEquals("Fog on the pass",
                AppLib.getInstance().userMgr.storageMgr.fragDao.queryHotFrag(1, 10, -1).get(0).des);
    }
}
