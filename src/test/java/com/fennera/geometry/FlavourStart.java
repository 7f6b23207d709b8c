package com.fennera.geometry;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.ui.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Another flavour's start: its appMode set after the Application has started, before SplashActivity. */
public final class FlavourStart {
    private FlavourStart() {
    }

    /**
     * Starts the splash in the mode, background download off and the permission prompt answered before
     * the splash asks; the splash, finished by itself, is destroyed as Android destroys it (its onDestroy
     * lets the next start initialise again). Gives the intent of the screen it leads to.
     */
    public static Intent splashLeadsTo(GlobalConfig.APP_MODE mode) throws InterruptedException {
        GlobalConfig.appMode = mode;
        ProcessConstant.IS_ENABLE_BG_DOWN = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(splashController.get()).getNextStartedActivity();
        }
        assertNotNull("the splash led nowhere", next);
        splashController.pause().stop().destroy();
        return next;
    }
}
