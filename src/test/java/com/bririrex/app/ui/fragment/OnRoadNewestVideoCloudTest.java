/*
 * Checks that each video story in the OnRoad tab's Newest list opens NetworkPlayerActivity with
 * that story's URL when its full-screen button is tapped. The test fakes a connected Wi-Fi network
 * through Robolectric shadows, starts a CloudServer on port 18080, logs on and inserts two
 * one-video stories. It then builds MainActivity from the intent FlavourStart.splashLeadsTo
 * returns and waits for the list to fill. After a pull-to-refresh, fullScreen reads the player
 * intent for the first video row shown and then, after scrolling, for the next one. tearDown
 * restores the app mode and the background-download flag and stops the server.
 */
package com.bririrex.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.NetworkPlayerActivity;
import com.bririrex.app.ui.handlerview.OnRoadCategoryView;
import com.bririrex.app.ui.widget.VVideoView;
import com.fennera.geometry.FlavourStart;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * The default flavour's OnRoad tab, Newest, on the phone's home Wi-Fi with two video stories on the cloud
 * stand-in on 127.0.0.1:18080: after the user pulls the list down to refresh it, each story's full-screen
 * button opens NetworkPlayerActivity with its video.
 */
@RunWith(RobolectricTestRunner.class)
public class OnRoadNewestVideoCloudTest {
    /**
     * Read when the test instance is created, so tearDown can put the static flag back to the
     * value it had before the test.
     */
    private final boolean oldBgDown = ProcessConstant.IS_ENABLE_BG_DOWN;
    private CloudServer server;

    @After
    public void tearDown() {
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        ProcessConstant.IS_ENABLE_BG_DOWN = oldBgDown;
        server.stop();
    }

    /**
     * Each round drains the main looper, then sleeps 50 ms so work on other threads can post
     * results for the next round to run; idle(20) gives about one second of sleep.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Taps the full-screen button of the list's first video shown; gives the video the screen opened plays. */
    private static String fullScreen(MainActivity main, ListView list) {
        // Rows without an OnRoadCategoryView.Holder tag are skipped. If no row has one, video
        // stays null and the click below throws a NullPointerException.
        VVideoView video = null;
        // Stops at the first visible row, in child order, that holds a video view.
        for (int i = 0; video == null && i < list.getChildCount(); i++) {
            Object row = list.getChildAt(i).getTag();
            video = row instanceof OnRoadCategoryView.Holder ? ((OnRoadCategoryView.Holder) row).videoView : null;
        }
        // the info layer's third view: the full-screen button
        video.videoInfoLayout.getChildAt(2).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertNotNull("the full-screen button did nothing", player);
        assertEquals(NetworkPlayerActivity.class.getName(), player.getComponent().getClassName());
        // A missing extra gives null, which fails the caller's assertEquals.
        return player.getStringExtra("extra_video_URL");
    }

    @Test
    public void afterARefreshEachStorysFullScreenButtonOpensThePlayerWithItsVideo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The Wi-Fi info is set on the application's WifiManager shadow, so the app sees a network
        // named HomeNet before any screen is created.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HomeNet");
        shadowOf(home).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connMgr = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connMgr).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Set as both the Wi-Fi entry and the active network, so a lookup by type and a lookup of
        // the active connection return the same connected info.
        shadowOf(connMgr).setActiveNetworkInfo(wifi);
        server = new CloudServer();
        server.start(18080);
        // Taken before logon and used below as MainActivity's start intent for BelteTix mode.
        Intent next = FlavourStart.splashLeadsTo(GlobalConfig.APP_MODE.BelteTix);
        StorageServiceCloudTest.logon(server, "13700000353");
        // Both stories point under the same prefix read from resources, so the expected URLs in
        // the asserts are videos + name.
        String videos = app.getString(R.string.vyou_qiniu_cloud_down_pre_video) + "/ddp-video/";
        for (String name : new String[] {"first.mp4", "second.mp4"}) {
            Resfrag story = new Resfrag();
            ResObj video = new ResObj();
            video.type = 2;
            video.remotePath = videos + name;
            story.resobjs.add(video);
            // A faultNo of 0 is taken as the server accepting the story; otherwise the test stops
            // here rather than later on an empty list.
            assertEquals(0, AppLib.getInstance().userMgr.storageMgr.insertResFrag2Svr(story).faultNo);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup tabBar = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        tabBar.getChildAt(2).performClick();
        main.getSupportActionBar().getCustomView().findViewById(R.id.custom_news_text).performClick();
        // get(2) takes the OnRoad fragment as the third fragment added; newsHanlerView is its
        // Newest list view.
        OnRoadCategoryView newest = ((OnRoadFramgent) main.getSupportFragmentManager().getFragments().get(2)).newsHanlerView;
        ListView list = newest.getListView().getRefreshableView();
        // Waits up to 100 rounds, about 5 seconds of sleep, for the first load to put any row on
        // screen before refreshing.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            idle(1);
        }
        // the user pulls the list down: the cloud's answer binds the rows shown again
        newest.getListView().setRefreshing();
        // Twenty rounds, about one second of sleep, let the refresh's answer arrive and the rows
        // bind again.
        idle(20);

        // second.mp4, inserted last, is expected in the first video row shown.
        assertEquals(videos + "second.mp4", fullScreen(main, list));
        // Scrolling to position 1 makes the first video row shown the other story's, so fullScreen
        // now returns first.mp4.
        list.setSelection(1);
        idle(2);
        assertEquals(videos + "first.mp4", fullScreen(main, list));
    }
}
