/*
 * Minimal tab fragment: no title, lazy loading off, no action on appearing, and sliding
 * disallowed.
 */
package com.bririrex.app.ui.fragment;

public class ShowShareFramgent extends AbsTabFragment {

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	protected boolean isLazyLoadEnabled() {
		return false;
	}

	@Override
	public void tabFragmentAppear(boolean appear) {

	}

	@Override
	public boolean isAllowSlide() {
		return false;
	}
}
