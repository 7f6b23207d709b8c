/*
 * Hosts MyJourneyFragment in the fl_my_journey container and gives it the first chance to handle
 * back presses. If the internet is connected when the screen is created, it also starts the local
 * story service's address conversion and track upload.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.ui.fragment.MyJourneyFragment;

/**@ClassName MyJourneyActivity
 * @Description 我的轨迹
 */
public class MyJourneyActivity extends AbsActionbarActivity {

    private MyJourneyFragment mMyJourneyFragment;

    @Override
    public void onBackPressed() {
        // When the fragment's onBack returns true it has handled the press itself, and the
        // activity stays open.
        if (mMyJourneyFragment.onBack()){
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_journey);

        // 初始化 Fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mMyJourneyFragment = new MyJourneyFragment();
        transaction.replace(R.id.fl_my_journey, mMyJourneyFragment);
        // The fragment is created anew on each onCreate and replaces whatever the container holds.
        transaction.commit();

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if (networkMgr.isInternetConnected()) {
            // 转换地址并上传轨迹到服务端
            LocalStoryService.instance().doTransAddrAndUploadTrack();
        }
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
}
