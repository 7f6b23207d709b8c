/*
 * Builds an OnRoadCategoryView inside a Robolectric activity, replaces its story list with two
 * stories, then sends the view two activity results and checks that one story is left.
 * SdkStart.once, preUiInit and VideoOperateMgr.init run first because the view is built from SDK
 * state. The main looper is idled after setContentView and again after notifyDataSetChanged, so
 * pending layout and row binding finish before the results arrive.
 */
package com.bririrex.app.ui.handlerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.fennera.geometry.SdkStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The OnRoad story list (OnRoadCategoryView) when a story it shows is deleted. */
@RunWith(RobolectricTestRunner.class)
public class OnRoadCategoryViewTest {

    @Test
    public void theImagePagersResultAfterAStoryIsDeletedRebindsTheRowsLeft() {
        SdkStart.once();
        AppLib.getInstance().preUiInit();
        VideoOperateMgr.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnRoadCategoryView view = new OnRoadCategoryView(activity, null, OnRoadCategoryView.CATEGORY_TYPE_NEWST, null);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = view.getListView().getRefreshableView();
        Resfrag deleted = null;
        // The list is cleared first so that whatever the view loaded on creation cannot change the
        // final count of one.
        view.getMFragList().clear();
        // Ids start at 1, so no story has id 0. When the loop ends, deleted holds the second
        // story, with id 2.
        for (int i = 0; i < 2; i++) {
            deleted = new Resfrag();
            deleted.id = i + 1;
            deleted.user = new User();
            view.getMFragList().add(deleted);
        }
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        // The story is flagged on the very object already in the list, then put in the intent
        // under extra_resfrag. The result with code 5 carries it and the result with code 14
        // carries no intent. The list is expected to hold only the first story after both have
        // been handled, in this order.
        deleted.isDeleted = true;
        view.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("extra_resfrag", (Parcelable) deleted));
        view.onActivityResult(14, Activity.RESULT_OK, null);
        assertEquals(1, view.getMFragList().size());
    }
}
