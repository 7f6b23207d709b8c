/*
 * Drives ShareClickListener.onClick for a video URI and a chosen target app, then waits for the
 * ACTION_SEND intent that Robolectric records as started and checks its component, text and
 * stream. setUp starts the SDK, initialises ShareUtils and opens GeometryLocalAlbumActivity with
 * isInited set; tearDown clears isInited again. For an H.265 file, the intent carries the file
 * itself when no H.264 copy can be made, and carries the _H264 copy once that file exists.
 */
package com.bririrex.app.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.activity.geometry.GeometryLocalAlbumActivity;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.fennera.geometry.SdkStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A video shared out to another app on the phone: the click on the app in the share list. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    private Application app;
    private ShareUtils.AppInfo target;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkStart.once();
        // preUiInit runs only while resMgr is still null, so tests that share the AppLib instance
        // call it at most once.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        ShareUtils.getInstance().init(app);
        // the album screen the share starts from (its progress dialog shows there)
        VApplication.getApplication().isInited = true;
        Robolectric.buildActivity(GeometryLocalAlbumActivity.class).setup();
        target = new ShareUtils.AppInfo();
        // The target app is never installed: Robolectric records the started intent without
        // resolving it, so any package and class name will do.
        target.appPkgName = "org.example.videos";
        target.appLauncherClassName = "org.example.videos.SendActivity";
    }

    @After
    public void tearDown() {
        VApplication.getApplication().isInited = false;
    }

    private Intent clickAndWaitForSend(String path) throws Exception {
        Uri uri = Uri.parse(VVideo.makeFileUrl(path));
        // onClick gets a null view, and the send does not happen synchronously, so the loop that
        // follows has to wait for it.
        new ShareClickListener(ShareUtils.getInstance(), uri, ShareUtils.SHARE_TYPE_VIDEO, target, "on the road").onClick(null);
        Intent sent = null;
        // Up to 100 rounds of idling the main looper and sleeping 20 ms, about 2 seconds, until a
        // started activity is recorded. If none is recorded, sent stays null and the first
        // assertion throws.
        for (int i = 0; i < 100 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target.appLauncherClassName, sent.getComponent().getClassName());
        assertEquals("on the road", sent.getStringExtra(Intent.EXTRA_TEXT));
        return sent;
    }

    @Test
    public void videoSentToTheChosenApp() throws Exception {
        Intent sent = clickAndWaitForSend("/sdcard/N_20240101120000_B_60.mp4");
        assertEquals(Uri.parse(VVideo.makeFileUrl("/sdcard/N_20240101120000_B_60.mp4")),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void h265VideoSentAsItsH264CopyOrAsItselfWhenNoCopyCanBeMade() throws Exception {
        String h265 = "/sdcard/N_20240101120000_B_60_H.mp4";
        // The H.264 target name is derived from the H.265 path, and only its _H264.mp4 ending is
        // checked here.
        File copy = new File(VideoOperateService.getTempH264VideoTargetName(h265, false));
        assertTrue(copy.getName().endsWith("_H264.mp4"));
        // no encoder here: the transcoding fails and the original goes out
        Intent sent = clickAndWaitForSend(h265);
        assertEquals(Uri.parse(VVideo.makeFileUrl(h265)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The manager records result 3 against the copy's path after the failed attempt.
        assertEquals(3, AppLib.getInstance().videoMgr.getOperateResult(copy.getAbsolutePath()));

        // made before: the copy goes out
        assertTrue(copy.createNewFile());
        sent = clickAndWaitForSend(h265);
        assertEquals(Uri.parse(VVideo.makeFileUrl(copy.getAbsolutePath())), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
