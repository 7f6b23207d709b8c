package com.bririrex.app.ui.third.roadeyes.activity;

import com.bririrex.app.ui.activity.UserInfoActivity;

/**
 * The RoadEyes flavour's profile screen: the same screen as UserInfoActivity, started with the
 * user to show as "extra_user", or with no extra for the logged-on user.
 */
public class UserInfoActivityRE extends UserInfoActivity {
}
