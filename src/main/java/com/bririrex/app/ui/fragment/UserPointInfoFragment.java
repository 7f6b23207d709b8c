/*
 * Shows the points of the user that userMgr returns when this fragment is constructed.
 */
package com.bririrex.app.ui.fragment;

import com.bririrex.app.sdk.AppLib;

/**
 * The "mine" tab of UserPointActivity: the logged-on user's points, as UserPointFragment shows them.
 */
public class UserPointInfoFragment extends UserPointFragment {

    public UserPointInfoFragment() {
        super(AppLib.getInstance().userMgr.getUser());
    }
}
