/*
 * On dismissal of one showcase, calls build() on the stored builder, which must be assigned
 * beforehand.
 */
package com.bririrex.app.ui.activity;

import com.bririrex.app.ui.widget.ShowcaseCoordinator;

class LivePlayerActivityNextGuideListener implements ShowcaseCoordinator.OnDismissShowcaseLayoutListener {
	ShowcaseCoordinator.Builder builder;
	@Override
	public void onDismiss() {
		builder.build();
	}
}
