/*
 * Drives MainActivity in Robolectric, with a CloudServer running and a user logged on, through the
 * OnRoad tab's share flow. The test opens the tab and checks the share menu item. It clicks the
 * item, reads the application's latest PopupWindow and binds the first grid entry. It then clicks
 * that entry, checks the started intent and builds the picker activity from it. tearDown restores
 * the static app mode and init flag the test changed and stops the server, so later tests start
 * from Custom_geometry with the app not inited.
 */
package com.bririrex.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.SharingImageSelectActivity;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The OnRoad tab of the default flavour (MainActivity), logged on to the cloud stand-in on
 * 127.0.0.1:18080: its action bar item "Share a story" shows the share panel, and the panel's
 * photo entry opens the picture picker (SharingImageSelectActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class OnRoadFramgentShareTest {
    /**
     * Assigned by the test so tearDown can stop it.
     */
    private CloudServer server;

    @After
    public void tearDown() {
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        VApplication.getApplication().isInited = false;
        server.stop();
    }

    @Test
    public void shareItemShowsThePanelWhosePhotoEntryOpensThePicturePicker() throws Exception {
        server = StorageServiceCloudTest.startCloud();
        // preUiInit is skipped when resMgr is already set, for example by an earlier test in the
        // same run.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VApplication.getApplication().isInited = true;
        StorageServiceCloudTest.logon(server, "13700000128");
        // The mode is set after logon and before the activity is built, so MainActivity is created
        // in BelteTix mode.
        GlobalConfig.appMode = GlobalConfig.APP_MODE.BelteTix;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab bar is the content root's first child's second child; index 2 below is the
        // OnRoad tab.
        ViewGroup tabBar = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // the OnRoad tab
        tabBar.getChildAt(2).performClick();
        // Runs the tasks the tab click posted to the main looper before the options menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_onroad_share).isVisible());

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_onroad_share));
        shadowOf(Looper.getMainLooper()).idle();
        // The share panel is found as the application's most recent PopupWindow, not through the
        // fragment.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        GridView entries = panel.getContentView().findViewById(R.id.share_gridview);
        // Binds the adapter's first item directly with no convertView; its text view must carry
        // the share-picture title.
        TextView photos = entries.getAdapter().getView(0, null, entries).findViewById(R.id.txt_type_item);
        assertEquals(main.getString(R.string.share_picture_title), photos.getText().toString());

        ((android.view.View) photos.getParent()).performClick();
        // The click just before goes to the text's parent, the grid cell. The started intent is
        // then read from the activity's shadow.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(SharingImageSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertFalse(panel.isShowing());
        // Building the picker from that same intent checks that the intent is enough for the
        // picker not to finish at once.
        assertFalse(Robolectric.buildActivity(SharingImageSelectActivity.class, picker).setup().get().isFinishing());
    }
}
