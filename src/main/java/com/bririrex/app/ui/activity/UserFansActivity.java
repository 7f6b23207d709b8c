/*
 * Reuses the follow-list screen for fans. It changes only the action bar title and the query,
 * which asks userMgr.queryAttentonFans for the given user, page and page size.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.util.List;

/**
 * The fans of the user passed as "extra_user": the follow list screen, paged from the fans query.
 */
public class UserFansActivity extends UserFollowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getString(R.string.onroad_attention_fans));
	}

	/**
	 * The paging values are passed through unchanged.
	 */
	@Override
	protected List<Attention> queryAttentions(User user, int page, int pageSize) {
		return AppLib.getInstance().userMgr.queryAttentonFans(user, page, pageSize);
	}
}
