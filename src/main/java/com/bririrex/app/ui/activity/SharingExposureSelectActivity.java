/*
 * Overrides startActivity to add the report flag to any intent the inherited picker sends to
 * ShareVideoCropActivity; intents to other screens, or without an explicit component, pass through
 * unchanged.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;

/**
 * 曝光: picks the video of a traffic report. The same video picker as a video share; the chosen
 * clip goes on to ShareVideoCropActivity marked as a report ("is_from_SharingExposureSelectActivity"),
 * as the other report entries (player, playback download) do.
 */
public class SharingExposureSelectActivity extends SharingVedioSelectActivity {

    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null
                && ShareVideoCropActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent.putExtra("is_from_SharingExposureSelectActivity", true);
        }
        super.startActivity(intent);
    }
}
