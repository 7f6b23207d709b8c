/*
 * Checks DriveFragment on two paths. Attached to a bare FragmentActivity with a user set, it must
 * show its chart and share button. Its LoadDataTask, handed a half-year total whose range ends at
 * the start of today, must store that same object in LocalStoryService's halfYearTotalInfo.
 */
package com.bririrex.app.ui.fragment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.sdk.bz.paiyouq.model.TrackTotalInfo;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.fennera.geometry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home page's drive tab: DriveFragment finds its score, chart and share button under ll_rootview. */
@RunWith(RobolectricTestRunner.class)
public class DriveFragmentTest {
    @Test
    public void driveTabShowsItsChartAndShareButton() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DriveFragment drive = new DriveFragment();
        User me = new User();
        me.id = 3;
        // The user is set before the fragment is attached, so it is in place when the views are
        // built.
        drive.setUser(me);
        // commitNow attaches the fragment synchronously, so its views exist for the checks that
        // follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, drive).commitNow();
        assertTrue(host.findViewById(R.id.chart_line).isShown());
        assertTrue(host.findViewById(R.id.iv_share_btn).isShown());
    }

    @Test
    public void freshHalfYearTotalsAreCached() {
        // as the cloud answers: the 180 days up to the start of today
        TrackTotalInfo fresh = new TrackTotalInfo();
        fresh.end = TimeUtils.getBeginDay(0);
        // 180 × 24 × 3600000 ms is 15552000000 ms, above the int maximum, so the long literal
        // keeps the product from overflowing.
        fresh.strat = fresh.end - 180 * 24 * 3600000L;
        // Only handleResult is exercised; the task is built with nulls and flags it does not need
        // for that step.
        new DriveFragment.LoadDataTask(null, false, fresh, false, null).handleResult(fresh);
        // assertSame: the cache must hold this very instance, not a copy.
        assertSame(fresh, LocalStoryService.instance().halfYearTotalInfo);
    }
}
