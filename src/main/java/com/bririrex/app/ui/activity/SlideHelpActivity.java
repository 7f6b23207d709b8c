/*
 * Shows the online help screen by setting the action bar title and layout, and returns false from
 * shouldReconnectApCamera, as the feedback screen does.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;

import com.fennera.geometry.R;

public class SlideHelpActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.activity_title_onlinehelp);
        this.setContentView(R.layout.silde_activity_about_layout);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
}
