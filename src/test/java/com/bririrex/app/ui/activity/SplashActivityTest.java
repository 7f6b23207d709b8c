/*
 * Exercises SplashActivity's start paths under Robolectric. waitForNext polls the main looper and
 * the splash's started-activity record until an intent appears or 30 s pass. startAndAgree accepts
 * the PrivacyTipsDialog and checks that the splash went on to MainActivity and is finishing; the
 * tab test, the push-start test and the boot-screen test build on it. The privacy-link test
 * follows the dialog's single clickable span into WebActivity and checks the asset page it loads.
 * The boot-screen test changes appMode and runs a local CloudServer, undoing both in finally.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.bootscreenmgr.service.AppBootScreenService;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.ui.fragment.geometry.GeometryAlbumFragment;
import com.bririrex.app.ui.fragment.geometry.GeometryCamerasFragment;
import com.bririrex.app.ui.fragment.geometry.GeometryMineFragment;
import com.bririrex.app.ui.widget.dialog.PrivacyTipsDialog;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The screen the splash leads to, once its start work is done. */
    private static Intent waitForNext(Activity splash) throws Exception {
        Intent next = null;
        // A 30 s deadline; the loop ends as soon as any started activity is recorded.
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // Reading the next started activity also removes it, so later calls see only newer
            // starts.
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash led nowhere", next);
        return next;
    }

    /** This flavour's start: the privacy dialog agreed, the splash leads to the home screen. */
    private static Intent startAndAgree(ActivityController<SplashActivity> splash) throws Exception {
        // Relies on the privacy dialog being the latest dialog shown when the splash was set up.
        PrivacyTipsDialog dialog = (PrivacyTipsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Agreeing is what lets the splash go on to its start work and then to the next screen.
        dialog.getSimpleConfirmButton().performClick();
        Intent next = waitForNext(splash.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        return next;
    }

    /** The start: the privacy dialog agreed, the splash leads to the home screen with the geometry tabs. */
    @Test
    public void splashReachesMainActivityWithTheGeometryTabs() throws Exception {
        // The default mode; the cloud test classes put appMode back to Custom_geometry in their
        // teardown.
        assertEquals(GlobalConfig.APP_MODE.Custom_geometry, GlobalConfig.appMode);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = startAndAgree(splash);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<Class<?>> tabs = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tabs.add(f.getClass());
        }
        // Exactly three fragments, so the home screen may add no fragment besides the three tabs.
        assertEquals(3, tabs.size());
        assertTrue(tabs.contains(GeometryCamerasFragment.class));
        assertTrue(tabs.contains(GeometryAlbumFragment.class));
        assertTrue(tabs.contains(GeometryMineFragment.class));
        // The home screen opens on the device list tab.
        assertTrue(main.isDeviceListTab());
        splash.destroy();
    }

    /** A start from a push message leads to the home screen too, not out of the app. */
    @Test
    public void pushStartReachesMainActivity() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        push.putExtra(SplashActivity.EXTRA_START_FROM_FLAG, SplashActivity.START_FROM_FLAG_PUSH_MSG);
        // The Parcelable cast selects the putExtra overload that stores the message as a
        // parcelable.
        push.putExtra(SplashActivity.EXTRA_PUSH_MSG, (Parcelable) new VPushMsg(7, "A new comment on your story"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, push).setup();
        // The returned intent is not needed; startAndAgree already asserts that it targets
        // MainActivity.
        startAndAgree(splash);
        splash.destroy();
    }

    /** The privacy dialog's link opens the local policy page, which holds the dialog's words. */
    @Test
    public void privacyLinkShowsTheLocalPolicyPage() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        PrivacyTipsDialog dialog = (PrivacyTipsDialog) ShadowDialog.getLatestDialog();
        Spanned text = (Spanned) dialog.mTvSimpleDes.getText();
        // The description must hold exactly one clickable span, the policy link.
        ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, link.length);
        // Calls the span's handler directly with the dialog's text view instead of simulating a
        // touch.
        link[0].onClick(dialog.mTvSimpleDes);
        Intent open = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        // The WebView is expected as the first child of parentLayout.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.parentLayout)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        String asset = "file:///android_asset/";
        assertTrue(url, url.startsWith(asset));
        // Stripping the asset URL prefix leaves the path under the app's assets, which
        // getAssets().open reads.
        try (InputStream in = web.getAssets().open(url.substring(asset.length()))) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains(web.getString(R.string.privacy_policy_dialog_title)));
            assertTrue(html.contains(web.getString(R.string.privacy_policy_dialog_content)));
        }
        splash.destroy();
    }

    /**
     * Uploads a body to the local cloud with PUT and requires a 200 status.
     */
    private static void put(String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        // getResponseCode completes the request and reads the status.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /**
     * The splash ad: a boot screen stored on the cloud stand-in (127.0.0.1:18080, the app's server
     * strings) is fetched once the main screen is reached, and the next start shows it on the
     * splash, in a flavour that shows ads (GlobalConfig.isSupportShowAd), for its time.
     */
    @Test
    public void bootScreenOnTheCloudIsShownAtTheNextStart() throws Exception {
        CloudServer cloud = new CloudServer();
        cloud.start(18080);
        GlobalConfig.APP_MODE mode = GlobalConfig.appMode;
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // An 8 × 8 PNG; that width is what the ad view's bitmap is checked against.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            put("/ad/boot21.png", png.toByteArray());
            // The ad image points at the PNG uploaded just before, so both uploads must come
            // first.
            put("/admin/bootscreen/default", ("{\"showTime\":1,\"startTime\":-1,\"endTime\":-1,\"adLink\":\"\","
                    + "\"adImage\":\"http://127.0.0.1:18080/ad/boot21.png\",\"resType\":0}").getBytes(StandardCharsets.UTF_8));

            ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
            // The first start goes through agreement and builds MainActivity, which triggers the
            // boot-screen fetch.
            Robolectric.buildActivity(MainActivity.class, startAndAgree(first)).setup();
            first.destroy();
            AppBootScreenService ads = AppLib.getInstance().appBootScreenService;
            long end = System.currentTimeMillis() + 20000;
            // Waits up to 20 s for both the record and its bitmap; the loop only sleeps and does
            // not idle the main looper.
            while ((ads.appBootScreen == null || ads.getAdBitmap() == null) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // Only the record is required here; the bitmap may still be null when the deadline
            // passes.
            assertNotNull("the boot screen was not fetched", ads.appBootScreen);

            // The flavour that shows ads, switched to only after the fetch in the default mode.
            GlobalConfig.appMode = GlobalConfig.APP_MODE.BelteTix;
            // Granted before the second splash is built.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            ActivityController<SplashActivity> next = Robolectric.buildActivity(SplashActivity.class).setup();
            SplashActivity splash = next.get();
            // The ad container is already visible right after setup.
            assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_ll).getVisibility());
            ImageView ad = splash.findViewById(R.id.iv_ad);
            assertEquals(8, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
            // the ad stays its time (showTime + 2 s), then the splash leads on
            waitForNext(splash);
            next.destroy();
        } finally {
            // Runs even on failure, so later tests see the original mode and a free port.
            GlobalConfig.appMode = mode;
            cloud.stop();
        }
    }
}
