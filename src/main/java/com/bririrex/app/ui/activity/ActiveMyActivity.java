package com.bririrex.app.ui.activity;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;

import java.util.List;

/**
 * The logged-on user's own events (created or joined), listed like ActiveMainActivity.
 */
public class ActiveMyActivity extends ActiveMainActivity {

    @Override
    protected int getTitleRes() {
        return R.string.active_my_title;
    }

    @Override
    protected List<EventInfo> queryEvents(long userId, int page) {
        return AppLib.getInstance().userMgr.storageMgr.eventNao.queryCollectList(userId, page, PAGE_SIZE);
    }
}
