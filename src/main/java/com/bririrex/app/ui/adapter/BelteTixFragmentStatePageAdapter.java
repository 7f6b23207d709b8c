/*
 * Feeds a ViewPager from a public fragment list that the owner may swap or edit; a null list
 * counts as no pages.
 */
package com.bririrex.app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a list of fragments that the owner may change; after a change,
 * notifyDataSetChanged rebuilds every page, so a removed page does not stay on screen.
 */
public class BelteTixFragmentStatePageAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> fragmentList;

    public BelteTixFragmentStatePageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        // Only the page on screen is resumed; the others go no further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie within the list, and getCount sets that bound.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
