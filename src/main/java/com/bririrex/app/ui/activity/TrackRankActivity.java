/*
 * Shows friends' driving ranks in three swipeable tabs: score, mileage and driving time. onCreate
 * builds a TabLayout above a ViewPager and fetches all ranks from the network on a background
 * task. Once the fetch returns and the screen is still open, showRanks puts the same result into
 * each tab fragment's arguments and attaches a pager adapter. Only then are the tabs linked to the
 * pager; until that point the pager has no adapter and shows nothing.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennera.geometry.R;
import com.google.android.material.tabs.TabLayout;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.trackRank.model.AllTrackRank;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.DriverScoreRankTabFragment;
import com.bririrex.app.ui.fragment.MileageRankTabFragment;
import com.bririrex.app.ui.fragment.TimeRankTabFragment;
import com.bririrex.app.ui.util.VToast;

/**
 * The driving ranks among the user's friends: fetches the ranks from the cloud once, then shows
 * the score, mileage and driving time ranks in one tab each (each tab gets them as "All_Rank").
 */
public class TrackRankActivity extends AbsActionbarActivity {
    /**
     * Tab title string ids, in the same order as the fragments in showRanks; getPageTitle indexes
     * both by position.
     */
    private final int[] titles = new int[]{R.string.track_rank_tab_score, R.string.track_rank_tab_mileage,
            R.string.track_rank_tab_time};
    private TabLayout tabLayout;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(this);
        root.addView(tabLayout);
        pager = new ViewPager(this);
        // The pager needs a view id for FragmentPagerAdapter to attach and find its fragments, and
        // actc_tab_pager serves as that id.
        pager.setId(R.id.actc_tab_pager);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.track_rank_title);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, AllTrackRank>() {
            @Override
            protected AllTrackRank doInBackground(Object... params) {
                return AppLib.getInstance().trackRankMgr.getTrackRankFromNetwork();
            }

            @Override
            protected void onPostExecute(AllTrackRank rank) {
                if (isFinishing()) {
                    return;
                }
                // A null result shows the network error toast, yet the tabs are still built, each
                // given a null rank.
                if (rank == null) {
                    VToast.makeShort(R.string.svr_network_err);
                }
                showRanks(rank);
            }
        });
    }

    private void showRanks(AllTrackRank rank) {
        Bundle args = new Bundle();
        // One Bundle is shared by all three fragments, so each reads the same rank under All_Rank.
        args.putParcelable("All_Rank", (Parcelable) rank);
        final AbsFragment[] fragments = new AbsFragment[]{new DriverScoreRankTabFragment(),
                new MileageRankTabFragment(), new TimeRankTabFragment()};
        for (AbsFragment fragment : fragments) {
            fragment.setArguments(args);
        }
        // The adapter returns the instances made above rather than creating fragments on demand.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        // setupWithViewPager makes one tab per page, titled by getPageTitle, and keeps tab and
        // page selection in step.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
}
