/*
 * Builds a placeholder contact tab entirely in code: a full-size FrameLayout holding one centred
 * TextView with fixed text, inset by 8 dp. It sets titleName from a string resource, while
 * getTitle returns null.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennera.geometry.R;

public class ContactFramgent extends AbsFragment {
	@Override
	protected boolean isHandled() {
		return false;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		titleName=getStrings(R.string.main_fragment_contact);
		// Converts 8 dp to pixels at the display density; for example, density 3 gives 24 px.
		int dip8 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getRes().getDisplayMetrics());
		FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setLayoutParams(tlp);

		TextView hello = new TextView(getActivity());
		// tlp is one object shared by frameLayout and hello, so these margins are set on the
		// params frameLayout also holds.
		tlp.setMargins(dip8, dip8, dip8, dip8);
		hello.setLayoutParams(tlp);
		hello.setLayoutParams(tlp);
		hello.setGravity(Gravity.CENTER);
		hello.setText("CARD 2");
		frameLayout.addView(hello);

		return frameLayout;
	}
	
}
