/*
 * Builds a two-tab screen in code, with a TabLayout above a ViewPager that fills the rest of the
 * height. The pager's adapter serves the fixed fragments array and takes each tab's title from the
 * parallel titles array. instantiateItem writes back whichever fragment instance the
 * FragmentManager actually hands out, so the array keeps pointing at the attached fragments.
 * onBackPressed relies on that to offer each back press to the current tab first.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennera.geometry.R;
import com.google.android.material.tabs.TabLayout;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.CollectAlbumFragment;
import com.bririrex.app.ui.fragment.CollectOnroadFragment;

/**
 * The user's collection: the shared stories collected from the community (CollectOnroadFragment)
 * and the collected local files (CollectAlbumFragment, whose selection mode runs on this screen's
 * action bar), one tab each.
 */
public class MineCollectActivity extends AbsActionbarActivity {
    /**
     * Parallel to titles by index (0 is the community tab, 1 the album tab); getCount uses this
     * array's length while getPageTitle indexes titles, so both must keep the same length.
     */
    private final AbsFragment[] fragments = new AbsFragment[]{new CollectOnroadFragment(), new CollectAlbumFragment()};
    private final int[] titles = new int[]{R.string.mine_collect_tab_onroad, R.string.mine_collect_tab_album};
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabLayout = new TabLayout(this);
        root.addView(tabLayout);
        pager = new ViewPager(this);
        // FragmentPagerAdapter tags its fragments by container id and position, so the pager needs
        // a fixed id to find them again after the activity is recreated.
        pager.setId(R.id.actc_tab_pager);
        // A height of 0 with weight 1 gives the pager all the height left under the tabs.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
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

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns the fragment already held by the manager under this page's tag
                // (for example after a rotation), or else the one from getItem; storing it means
                // back presses reach the live instance rather than the one built with the field.
                AbsFragment fragment = (AbsFragment) super.instantiateItem(container, position);
                fragments[position] = fragment;
                return fragment;
            }
        });
        // Creates one tab per page, titled by getPageTitle, and keeps the selected tab and the
        // page in step in both directions.
        tabLayout.setupWithViewPager(pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.mine_collect);
    }

    @Override
    public void onBackPressed() {
        // The album tab leaves its selection mode first.
        AbsFragment current = fragments[pager.getCurrentItem()];
        // A fragment that has not been added cannot handle back, so the activity does; otherwise
        // onBack returning true means the fragment consumed the press.
        if (!current.isAdded() || !current.onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen instead of starting a parent activity.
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
