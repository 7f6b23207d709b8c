/*
 * Hosts CurrentCameraSetFragment in a FrameLayout built in code and uses the fragment's title for
 * the page. The container id is kept across recreation so the fragment that the fragment manager
 * restores is found again instead of a second one being added.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.bririrex.app.ui.fragment.CurrentCameraSetFragment;

/**
 * 双摄像头时选择当前前摄像头的页面，内容为 CurrentCameraSetFragment
 */
public class CurrentCarmeraSettingActivity extends AbsActionbarActivity {

    /**
     * Bundle key under which the generated container id survives recreation.
     */
    private static final String KEY_CONTAINER_ID = "container_id";

    private int mContainerId = View.NO_ID;

    /** The choice is sent to the connected cameras, so the phone stays on their Wi-Fi */
    @Override
    protected boolean shouldReconnectApCamera() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A restored id must be reused before any new one is generated, or findFragmentById below
        // would miss the restored fragment.
        if (savedInstanceState != null) {
            mContainerId = savedInstanceState.getInt(KEY_CONTAINER_ID, View.NO_ID);
        }
        if (mContainerId == View.NO_ID) {
            mContainerId = View.generateViewId();
        }
        container.setId(mContainerId);
        setContentView(container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CurrentCameraSetFragment fragment =
                (CurrentCameraSetFragment) getSupportFragmentManager().findFragmentById(container.getId());
        if (fragment == null) {
            fragment = new CurrentCameraSetFragment();
            // commitNow attaches the fragment synchronously, before its title is read on the next
            // line.
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        }
        setTitle(fragment.getTitle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved with the fragments' state so onCreate can give the container the same id again.
        outState.putInt(KEY_CONTAINER_ID, mContainerId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
