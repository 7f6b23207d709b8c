/*
 * Shows the user's points on two fixed pages, a ranking page and the user's own points, in a pager
 * that can't be swiped and is driven only by its tabs. Each page's fragment is kept in
 * cacheFragments by adapter position. The adapter fills this array, the page-change listener and
 * back handling read it, and switching pages calls onBack on every cached fragment. A left slide
 * while the first tab is selected closes the screen.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennera.geometry.R;
import com.google.android.material.tabs.TabLayout;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.UserPointInfoFragment;
import com.bririrex.app.ui.fragment.UserPointTopFragment;
import com.bririrex.app.ui.widget.MyViewPager;

/**
 * @ClassName: UserPointActivity
 * @Description: 查看我的积分页面
 */

public class UserPointActivity extends AbsActionbarActivity {
	/**
	 * These indices are adapter positions; MAIN_NUM sizes both the title and fragment arrays.
	 */
	private static final int MINE_INDEX = 0;
    private static final int TOP_INDEX = 1;

    private static final int MAIN_NUM = 2;
	private TabLayout tabLayout;
	private ActionBar actionBar;
	private MyViewPager mViewPager;
	/**
	 * Filled in init before the adapter is set, because getPageTitle reads it.
	 */
	private final String[]	TITLES	        = new String[MAIN_NUM];
	private TabPagerAdapter tabPagerAdapter;
	private int curTabIndex = 0;
    /** 缓存的积分fragment */
    private AbsFragment[] cacheFragments = new AbsFragment[MAIN_NUM];

	private void init() {
        TITLES[TOP_INDEX] = getString(R.string.point_tab_top);
        TITLES[MINE_INDEX] = getString(R.string.point_tab_mine);
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getString(R.string.mine_point));
		actionBar.setDisplayHomeAsUpEnabled(true);
		mViewPager = findViewById(R.id.pager);
		tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(tabPagerAdapter);
		// Swiping is turned off, so pages change only through the tab listener below.
		mViewPager.setScrollEenable(false);

		tabLayout = findViewById(R.id.user_point_tab_title);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.addTab(tabLayout.newTab().setText(TITLES[TOP_INDEX]));
		tabLayout.addTab(tabLayout.newTab().setText(TITLES[MINE_INDEX]));
		// setupWithViewPager rebuilds the tabs from the adapter's page titles, so the tab order
		// follows adapter positions: mine first, then top, not the order they were added above.
		tabLayout.setupWithViewPager(mViewPager);
		tabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Passing false jumps straight to the page with no scroll animation.
				mViewPager.setCurrentItem(tab.getPosition(),false);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both cached fragments, not only the one being left, get onBack on every page
                // change; fragments not yet created are skipped.
                if(cacheFragments[TOP_INDEX] != null){
                    cacheFragments[TOP_INDEX].onBack();
                }
                if(cacheFragments[MINE_INDEX] != null){
                    cacheFragments[MINE_INDEX].onBack();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
	}

	public class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
            // Returns the cached fragment if one exists, otherwise creates it by position and
            // caches it.
            if(cacheFragments[position] != null){
                return cacheFragments[position];
            }

            AbsFragment fragment = null;
            switch (position){
                case MINE_INDEX:
                    fragment = new UserPointInfoFragment();
                    break;
                case TOP_INDEX:
                    fragment = new UserPointTopFragment();
                    break;
            }
            cacheFragments[position] = fragment;
            return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may hand back an already attached instance instead of calling
			// getItem, so the cache is updated with whatever it returns.
			AbsFragment fragment = (AbsFragment) super.instantiateItem(container, position);
			cacheFragments[position] = fragment;
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return MAIN_NUM;
		}
	}

    @Override
    public void onBackPressed() {
        // The current page's fragment handles back first, and the activity closes only when it
        // returns false. This relies on that page already being in the cache through
        // instantiateItem.
        if (!cacheFragments[mViewPager.getCurrentItem()].onBack()) {
            super.onBackPressed();
        }
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_point_activity_layout);
		setGestureEnable(false);
		init();
	}

	@Override
	public boolean onHorizentalSlide(boolean left, int percentage) {
		// A left slide on the first tab closes the screen; the slide is always reported as
		// handled.
		if (left && tabLayout.getSelectedTabPosition() == 0) {
			finish();
		}
		return true;
	}

	@Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

}
