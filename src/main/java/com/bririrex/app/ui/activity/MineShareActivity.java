/*
 * Picks the user to show, either from the intent or as the logged-on user when none is passed. It
 * hosts a ShareFragment for that user directly in the activity's content frame, so no layout is
 * inflated.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.ui.fragment.ShareFragment;

/**
 * The stories shared by the user passed as "extra_user" (the logged-on user when none is
 * passed), shown by ShareFragment.
 */
public class MineShareActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = getIntent().getParcelableExtra("extra_user");
        if (user == null) {
            user = AppLib.getInstance().userMgr.getUser();
        }
        // Only on first creation: after recreation the fragment manager restores the existing
        // ShareFragment, and adding another would stack a second copy on top.
        if (savedInstanceState == null) {
            ShareFragment fragment = new ShareFragment();
            fragment.setUser(user);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.mine_share_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen instead of navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
}
