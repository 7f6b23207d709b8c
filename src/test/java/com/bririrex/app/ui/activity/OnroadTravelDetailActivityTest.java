/*
 * Builds a one-picture travel story, opens OnroadTravelDetailActivity with it through Robolectric,
 * and calls the comment list's scroll listener by hand. The test checks that the picture row's
 * image is not loaded while the list flings and is loaded once the list reports it is idle. The
 * glide_image_holder tag on the row's image view is the signal: null before the load, set after
 * it. App-wide state is set up first, and isInited is reset at the end.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.AbsListView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.widget.listview.ContentListView;
import com.bririrex.app.ui.widget.listview.HeaderListView;
import com.bririrex.app.ui.widget.pulltorefresh.VPullToRefreshListView;
import com.fennera.geometry.R;
import com.fennera.geometry.SdkStart;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A travel story opened from the story list: its day rows in the header list of the comments list. */
@RunWith(RobolectricTestRunner.class)
public class OnroadTravelDetailActivityTest {

    /**
     * The h2000dp screen is tall enough to lay out every header row at once, so the picture row is
     * child 3 without any scrolling.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void picturesOfRowsBoundDuringAFlingLoadWhenTheListStops() {
        // preUiInit runs only while resMgr is still null, so an earlier test's initialisation is
        // not repeated.
        SdkStart.once();
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VideoOperateMgr.init();
        VApplication.getApplication().isInited = true;
        Resfrag story = new Resfrag();
        story.id = 31;
        story.user = new User();
        // An empty child list and a User give the activity the story fields it reads; the one
        // ResObj added below is the story's only resource.
        story.childStorys = new ArrayList<Resfrag>();
        ResObj picture = new ResObj();
        picture.type = 1;
        picture.remotePath = "http://127.0.0.1:18080/pic0.jpg";
        story.resobjs.add(picture);
        // The cast to Parcelable selects the putExtra overload that stores the story under
        // "extra_resfrag".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnroadTravelDetailActivity.class)
                .putExtra("extra_resfrag", (Parcelable) story);
        ActivityController<OnroadTravelDetailActivity> controller = Robolectric.buildActivity(OnroadTravelDetailActivity.class, intent).create();
        OnroadTravelDetailActivity screen = controller.get();
        ContentListView list = ((VPullToRefreshListView) screen.findViewById(R.id.onroad_travel_pull_refresh_list)).getRefreshableView();
        HeaderListView rows = list.getHeadListView();
        // The listener the activity set on the list, called directly so the test chooses the
        // scroll state.
        AbsListView.OnScrollListener scrolling = shadowOf(list).getOnScrollListener();

        // the list at rest at its top (no to-top button), then the rows first bound while it flings
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The fling state is set before start, resume and visible, so the rows are first bound
        // while the list flings.
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        controller.start().resume().visible();
        // Running the main looper's pending tasks lets the layout and row binding finish before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        // its rows: the cover, the map, the day, the picture, the comments' head
        assertNull(rows.getChildAt(3).findViewById(R.id.img_big_view).getTag(R.id.glide_image_holder));
        // Going back to idle must start the picture loads held back during the fling.
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(rows.getChildAt(3).findViewById(R.id.img_big_view).getTag(R.id.glide_image_holder));
        // Resetting isInited after the teardown keeps later tests in the same process from
        // starting with the app marked initialised.
        controller.pause().stop().destroy();
        VApplication.getApplication().isInited = false;
    }
}
