/*
 * Helpers that start the app in a given GlobalConfig.APP_MODE under Robolectric, after the
 * Application has started. splashLeadsTo runs SplashActivity until it starts its next screen and
 * returns that intent; openLivePlayer builds on it, putting the phone on a camera's Wi-Fi, adding
 * the camera through the device manager, opening the flavour's main screen and following the
 * Camera tab's full-screen button to a LivePlayerActivity in landscape. The static settings both
 * change stay changed after the call.
 */
package com.fennera.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.activity.LivePlayerActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.SplashActivity;
import com.bririrex.app.ui.fragment.AbsTabFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Another flavour's start: its appMode set after the Application has started, before SplashActivity; and the
 * live player that its Camera tab opens for a camera added.
 */
public final class FlavourStart {
    private FlavourStart() {
    }

    /**
     * Starts the splash in the mode, background download off and the permission prompt answered before
     * the splash asks; the splash, finished by itself, is destroyed as Android destroys it (its onDestroy
     * lets the next start initialise again). Gives the intent of the screen it leads to.
     */
    public static Intent splashLeadsTo(GlobalConfig.APP_MODE mode) throws InterruptedException {
        // Both static switches are set before the splash is built, so it starts with them.
        GlobalConfig.appMode = mode;
        ProcessConstant.IS_ENABLE_BG_DOWN = false;
        // Granted on the Application before the splash exists, so its permission check already
        // finds them and no prompt needs answering.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        // Each round runs queued main-looper work, then sleeps 20 ms so the app's background
        // threads can post more; the loop ends at the first started activity or after 30 s of
        // wall-clock time.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(splashController.get()).getNextStartedActivity();
        }
        assertNotNull("the splash led nowhere", next);
        // Pause, stop and destroy in Android's order; destroy is what runs the splash's onDestroy.
        splashController.pause().stop().destroy();
        return next;
    }

    /** From the app's start in the flavour mode, the camera added: the player its Camera tab's full-screen button opens. */
    public static ActivityController<LivePlayerActivity> openLivePlayer(GlobalConfig.APP_MODE mode, String mac)
            throws Exception {
        // The main screen's intent is kept, but that activity is built only after the Wi-Fi and
        // the device are in place.
        Intent next = splashLeadsTo(mode);

        // the phone on the camera's Wi-Fi (as the app's NetworkMgr sees it)
        Context appContext = AppLib.getInstance().appContext;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("live_camera");
        shadowOf(info).setBSSID(mac);
        // Only SSID and BSSID are set; the connection info and the TYPE_WIFI NetworkInfo go to the
        // services of AppLib's appContext, which the app reads.
        shadowOf((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // the camera added as the device search adds it: connected
        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        // The device's host is NetworkContast.VYOU_DFT_IPADDR, which CameraAddress.pointAt may
        // have redirected; MAC and BSSID both take mac, matching the BSSID on the Wi-Fi info
        // above.
        dev.macAddr = dev.bssid = mac;
        dev.ssid = "live_camera";
        dev.wifiPwd = "1234567890";
        // The test requires connectToDevWhenAdd to return 0 before the main screen is built.
        assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));

        // this flavour's main screen (MainActivity, or MainActivity4Car for the car)
        MainActivity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(MainActivity.class), next).setup().get();
        // Runs the main screen's queued startup work so its tabs and device list exist before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The Camera tab is taken as the first fragment in the activity's fragment manager, and
        // the camera as the first row of its devices list.
        AbsTabFragment cameras = (AbsTabFragment) main.getSupportFragmentManager().getFragments().get(0);
        ListView list = cameras.getRootView().findViewById(R.id.devices_list);
        list.getChildAt(0).findViewById(R.id.full_screen_btn).performClick();
        // The click only records the start of LivePlayerActivity; the player is then built from
        // that intent.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), play.getComponent().getClassName());

        // the full-screen picture, the phone turned to landscape
        RuntimeEnvironment.setQualifiers("+land");
        // Built after the switch to landscape qualifiers, so the player starts with landscape
        // resources; it is returned set up, and the caller owns pausing and destroying it.
        ActivityController<LivePlayerActivity> controller = Robolectric.buildActivity(LivePlayerActivity.class, play).setup();
        assertFalse(controller.get().isFinishing());
        return controller;
    }
}
