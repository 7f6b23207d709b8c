package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.ui.fragment.geometry.GeometryAlbumFragment;
import com.bririrex.app.ui.fragment.geometry.GeometryCamerasFragment;
import com.bririrex.app.ui.fragment.geometry.GeometryMineFragment;
import com.bririrex.app.ui.widget.dialog.PrivacyTipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The start: the privacy dialog agreed, the splash leads to the home screen with the geometry tabs. */
    @Test
    public void splashReachesMainActivityWithTheGeometryTabs() throws Exception {
        assertEquals(GlobalConfig.APP_MODE.Custom_geometry, GlobalConfig.appMode);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PrivacyTipsDialog dialog = (PrivacyTipsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getSimpleConfirmButton().performClick();

        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash led nowhere", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<Class<?>> tabs = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tabs.add(f.getClass());
        }
        assertEquals(3, tabs.size());
        assertTrue(tabs.contains(GeometryCamerasFragment.class));
        assertTrue(tabs.contains(GeometryAlbumFragment.class));
        assertTrue(tabs.contains(GeometryMineFragment.class));
        assertTrue(main.isDeviceListTab());
    }
}
