/*
 * On dismissal of a showcase guide, clears WindowUtils.isShown and calls enableAutoGrivate(true,
 * false) on the activity field, which must be assigned first.
 */
package com.bririrex.app.ui.activity;

import com.bririrex.app.ui.util.WindowUtils;
import com.bririrex.app.ui.widget.ShowcaseCoordinator;

class LivePlayerActivityGuideDismissListener implements ShowcaseCoordinator.OnDismissShowcaseLayoutListener {
	LivePlayerActivity activity;
	@Override
	public void onDismiss() {
		WindowUtils.isShown = false;
		activity.enableAutoGrivate(true, false);
	}
}
