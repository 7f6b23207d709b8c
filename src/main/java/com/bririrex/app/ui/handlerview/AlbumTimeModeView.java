/*
 * Placeholder page that fills its parent with one centered TextView showing its own TAG. Every
 * lifecycle method is empty, and there is only an AttributeSet constructor, so it is created from
 * layout XML or with explicit attributes.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlbumTimeModeView extends AbsHandlerView {

    public static final String TAG = "AlbumTimeModeView";

	public AlbumTimeModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView timelineText = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		timelineText.setLayoutParams(lp);
		timelineText.setGravity(Gravity.CENTER);
		// The text is the TAG constant itself, not a string resource.
		timelineText.setText(TAG);
		addView(timelineText);
	}

    @Override
    public void refreshUI() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onDestroy() {
    }

}
