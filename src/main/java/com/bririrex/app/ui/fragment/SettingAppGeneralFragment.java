/*
 * Shows two switches for automatic file download on Wi-Fi and while the app runs in the
 * background, both read from and saved to ConfigMgr.config. Each click writes the new value,
 * persists the whole config with configDao.update and sends a GlobalMsgID message carrying it. The
 * background row is visible only while ProcessConstant.IS_ENABLE_BG_DOWN is true and the Wi-Fi
 * switch is on.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.ui.widget.switcher.Switch;

public class SettingAppGeneralFragment extends AbsFragment{
    private static final String TAG = "SettingAppGeneralFragment";
    private View rootView;
    private Switch autoDownSwitch;
    private Switch autoBgDownSwitch;
    private View autoBgDownLayout;
    private ConfigMgr configMgr;
    
    private void initData() {
        autoDownSwitch.setChecked(configMgr.config.isAutoDownFileOnWifi);
        autoBgDownSwitch.setChecked(configMgr.config.isAutoDownFileOnBgRun);
    }
    
    private void initListener() {
        autoDownSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configMgr.config.isAutoDownFileOnWifi = autoDownSwitch.isChecked();
                configMgr.configDao.update(configMgr.config);
                
                // 显示/隐藏相关配置项
                updateDisplay();
                
                configMgr.notifyMessage(GlobalMsgID.CONFIG_WIFI_AUTO_DOWN_FILE, configMgr.config.isAutoDownFileOnWifi);
            }
        });
        
        autoBgDownSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configMgr.config.isAutoDownFileOnBgRun = autoBgDownSwitch.isChecked();
                configMgr.configDao.update(configMgr.config);
                
                configMgr.notifyMessage(GlobalMsgID.CONFIG_WIFI_AUTO_DOWN_ON_BG, configMgr.config.isAutoDownFileOnBgRun);
            }
        });
    }
    
    private void updateDisplay(){
        // For example, if IS_ENABLE_BG_DOWN is true but the Wi-Fi switch is off, the row is GONE.
        boolean isShow = ProcessConstant.IS_ENABLE_BG_DOWN;
        isShow = isShow && autoDownSwitch.isChecked();
        autoBgDownLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public String getTitle() {
        return getStrings(R.string.setting_title_app_general);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // configMgr must be set before initData reads config.
        configMgr = AppLib.getInstance().configMgr;
        rootView = inflater.inflate(R.layout.setting_fragment_app_general_layout, null);
        autoDownSwitch = (Switch)rootView.findViewById(R.id.autodown_onwifi_switch);
        autoBgDownSwitch = (Switch)rootView.findViewById(R.id.autodown_onbg_switch);
        autoBgDownLayout = rootView.findViewById(R.id.autodown_onbg_layout);
        initData();
        initListener();
        
        // 有关后台异步下载支持，视版本情况显示
        updateDisplay();
        
        return rootView;
    }
    
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }
}
