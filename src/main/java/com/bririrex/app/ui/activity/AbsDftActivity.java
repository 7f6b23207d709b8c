package com.bririrex.app.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.utils.LanguageUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.IAnimAdapter;
import com.fennera.geometry.R;

/**
 * 无actionbar的界面基类（欢迎页、引导页）
 */
public abstract class AbsDftActivity extends FragmentActivity implements IAnimAdapter {
    protected String TAG = "AbsDftActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();
        VLog.v(TAG, "onCreate");
        overridePendingTransition(getOpenEnter(), getOpenExit());
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLanguage(this, GlobalConfig.curLocale);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getCloseEnter(), getCloseExit());
    }

    @Override
    public int getOpenEnter() {
        return R.anim.window_horizontal_open_enter;
    }

    @Override
    public int getOpenExit() {
        return R.anim.window_horizontal_open_exit;
    }

    @Override
    public int getCloseEnter() {
        return R.anim.window_horizontal_close_enter;
    }

    @Override
    public int getCloseExit() {
        return R.anim.window_horizontal_close_exit;
    }
}
