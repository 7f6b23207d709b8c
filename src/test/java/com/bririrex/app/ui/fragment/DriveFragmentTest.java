package com.bririrex.app.ui.fragment;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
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
        drive.setUser(me);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, drive).commitNow();
        assertTrue(host.findViewById(R.id.chart_line).isShown());
        assertTrue(host.findViewById(R.id.iv_share_btn).isShown());
    }
}
