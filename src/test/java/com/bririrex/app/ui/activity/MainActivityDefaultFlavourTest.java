/*
 * Follows the default flavour from splash to MainActivity. FlavourStart.splashLeadsTo returns the
 * Intent the splash starts, and that Intent builds MainActivity. The first test walks the four
 * tabs in bar order, idling the main looper after each click, then checks visibility and the
 * action bar's custom view. The second test recreates the activity and counts its fragments.
 * tearDown puts back appMode and IS_ENABLE_BG_DOWN, which other tests also read.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.fragment.AlbumFragment2New;
import com.bririrex.app.ui.fragment.CamerasFragment;
import com.bririrex.app.ui.fragment.MineFragment;
import com.bririrex.app.ui.fragment.OnRoadFramgent;
import com.fennera.geometry.FlavourStart;
import com.fennera.geometry.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The default flavour (custom_make_cfg mfg=ddp): appMode set as GlobalConfig.init sets it for ddp, after the
 * Application has started and before the splash; the splash leads to MainActivity, whose four tabs open with their
 * content when the user taps them; the tab bar names them, and the album's select mode shows its select bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDefaultFlavourTest {
    /**
     * Read as the instance is built, so tearDown restores the value from before the test.
     */
    private final boolean oldBgDown = ProcessConstant.IS_ENABLE_BG_DOWN;

    @After
    public void tearDown() {
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        ProcessConstant.IS_ENABLE_BG_DOWN = oldBgDown;
    }

    @Test
    public void splashLeadsToTheFourTabsWhichOpenWithTheirContent() throws Exception {
        Intent next = FlavourStart.splashLeadsTo(GlobalConfig.APP_MODE.BelteTix);
        // The splash must hand over to MainActivity by class name, and the same Intent then builds
        // it.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        // Fragment order equals tab order; the loop below indexes fragments, labels and content
        // ids by the same i.
        assertEquals(4, tabs.size());
        assertTrue(tabs.get(0) instanceof CamerasFragment);
        assertTrue(tabs.get(1) instanceof AlbumFragment2New);
        assertTrue(tabs.get(2) instanceof OnRoadFramgent);
        assertTrue(tabs.get(3) instanceof MineFragment);

        // The lookup depends on layout positions: child 0 of the content frame is the root, and
        // the root's child 1 is the tab bar.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup tabBar = (ViewGroup) root.getChildAt(1);
        // One view per tab that shows only while that tab's content is up, in the same order as
        // the labels.
        int[] content = {R.id.swipe_refresh, R.id.pager, R.id.on_road_plaza_pull_refresh_list, R.id.setting_table_row};
        int[] labels = {R.string.main_fragment_cameras, R.string.main_fragment_album, R.string.main_fragment_onroad,
                R.string.main_fragment_mine};
        for (int i = 0; i < 4; i++) {
            assertEquals(main.getString(labels[i]), ((TextView) tabBar.getChildAt(i)).getText().toString());
            // Clicks, then idles the main looper so the fragment switch is done before isShown is
            // read.
            tabBar.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AbsTabFragment tab = (AbsTabFragment) tabs.get(i);
            // The class name is the failure message, so a failure names its tab.
            assertTrue(tab.getClass().getSimpleName(), tab.getRootView().isShown());
            assertTrue(tab.getClass().getSimpleName(), tab.getRootView().findViewById(content[i]).isShown());
            // the tab's own action bar (the album's photo / video / urgent tabs, the on-road pages ...)
            assertSame(tab.getCustomView(), main.getSupportActionBar().getCustomView());
        }

        // the album's select mode: its select bar takes the place of its photo / video / urgent tabs at once
        tabBar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In the album tab, select swaps the action bar's view: cancel must be found after one
        // idle, and cancel brings select back.
        main.getSupportActionBar().getCustomView().findViewById(R.id.custom_select_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportActionBar().getCustomView().findViewById(R.id.custom_select_cancel));
        main.getSupportActionBar().getCustomView().findViewById(R.id.custom_select_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportActionBar().getCustomView().findViewById(R.id.custom_select_text));
    }

    @Test
    public void recreatedMainScreenKeepsOneSetOfTabs() throws Exception {
        Intent next = FlavourStart.splashLeadsTo(GlobalConfig.APP_MODE.BelteTix);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // After recreate, restored fragments must not be added on top of new ones: there must
        // still be exactly 4, with the first shown.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> tabs = main.get().getSupportFragmentManager().getFragments();
        assertEquals(4, tabs.size());
        assertTrue(((AbsTabFragment) tabs.get(0)).getRootView().isShown());
    }
}
