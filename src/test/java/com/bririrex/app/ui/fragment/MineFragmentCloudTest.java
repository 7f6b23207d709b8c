/*
 * Runs the default flavour's main screen against a CloudServer on port 18080 to check the Mine
 * tab's new-message badge. One user posts a fragment and a second user comments on it three times.
 * The test then opens MainActivity, switches to Mine and logs the first user on again so the three
 * comment messages arrive. Reading one message in PushMulitMsgNewShowActivity and returning to the
 * main screen must drop the badge from 3 to 2. The test starts the server itself; tearDown resets
 * appMode and the background-download flag and stops it.
 */
package com.bririrex.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.PushMulitMsgNewShowActivity;
import com.fennera.geometry.FlavourStart;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The default flavour's Mine tab with the cloud stand-in on 127.0.0.1:18080: a user logs on with three
 * new comment messages on the cloud; the tab's message badge counts them, and one less once one is read.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentCloudTest {
    /**
     * Captured when JUnit creates the instance, before the test runs, and written back in tearDown
     * because ProcessConstant keeps it statically.
     */
    private final boolean oldBgDown = ProcessConstant.IS_ENABLE_BG_DOWN;
    private CloudServer server;

    @After
    public void tearDown() {
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        ProcessConstant.IS_ENABLE_BG_DOWN = oldBgDown;
        server.stop();
    }

    /** The badge once it shows the expected count, or what it shows after a few seconds. */
    private static String badge(View tab, String expected) throws InterruptedException {
        TextView num = tab.findViewById(R.id.tv_msg_new_num);
        for (int i = 0; i < 100 && !(num.isShown() && expected.equals(num.getText().toString())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return num.isShown() ? num.getText().toString() : "";
    }

    @Test
    public void theBadgeCountsTheNewCommentMessagesAndOneLessOnceOneIsRead() throws Exception {
        server = new CloudServer();
        server.start(18080);
        Intent next = FlavourStart.splashLeadsTo(GlobalConfig.APP_MODE.BelteTix);
        StorageService storage = AppLib.getInstance().userMgr.storageMgr;
        StorageServiceCloudTest.logon(server, "13700000351");
        Resfrag frag = new Resfrag();
        frag.des = "Coast road";
        // The insert returns the fragment's share URL in obj; the comments below need the id it
        // carries.
        String url = storage.insertResFrag2Svr(frag).obj;
        // The comments come from a second user, so they become messages for the author and not for
        // the commenter.
        StorageServiceCloudTest.logon(server, "13700000352");
        for (String text : new String[] {"Nice", "Where is it?", "Great light"}) {
            ResComment comment = new ResComment();
            // The id is what follows SHARE_URL_PRE; if the URL were SHARE_URL_PRE plus "42",
            // fragId would be 42.
            comment.fragId = Long.parseLong(url.substring(ServerApiV1.SHARE_URL_PRE.length()));
            comment.comment = text;
            assertEquals(0, storage.insertResComment2Svr(comment));
        }

        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        // Reaches the tab bar as the second child of the content view's first child, so this
        // depends on the main layout's order; index 3 below is the Mine tab.
        ViewGroup tabBar = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        tabBar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the author logs on: the three messages come with the logon
        StorageServiceCloudTest.logon(server, "13700000351");
        // The Mine tab's fragment is the fourth fragment, matching tab index 3.
        View mine = ((AbsTabFragment) main.getSupportFragmentManager().getFragments().get(3)).getRootView();
        assertEquals("3", badge(mine, "3"));
        // Leaving Mine and coming back must keep the count at 3, not count the same messages
        // again.
        tabBar.getChildAt(2).performClick();
        tabBar.getChildAt(3).performClick();
        assertEquals("3", badge(mine, "3"));
        // the tab's refresh (a query of the cloud) ends before the user opens the list
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // one is read in the message list
        mine.findViewById(R.id.ll_mine_msg).performClick();
        Intent msgs = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMulitMsgNewShowActivity.class.getName(), msgs.getComponent().getClassName());
        ActivityController<PushMulitMsgNewShowActivity> list = Robolectric.buildActivity(PushMulitMsgNewShowActivity.class, msgs);
        // The main screen is paused and stopped while the list is in front, as when the user
        // navigates, so resuming it at the end runs the badge's refresh.
        mainController.pause().stop();
        ListView rows = (ListView) ((ViewGroup) list.setup().get().findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the first row with a view taken from the list's own adapter, which marks that
        // message read.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        list.pause().stop().destroy();
        mainController.restart().resume();
        assertEquals("2", badge(mine, "2"));
    }
}
