/*
 * Settings screen that shows a main list of setting rows and, when a row is tapped, slides a
 * sub-page fragment over that list in the same window. Back navigation pops sub-pages and slides
 * the list back in. Switch rows write straight into the shared config object held by the config
 * manager, save it through its DAO and broadcast a message id for the change. Alarm and
 * device-state registrations made in onCreate drive the warning badges and the connected-device
 * label, which are refreshed again on each resume. Both registrations are dropped in onDestroy,
 * and the fragment container's visibility is the state that tells back handling whether a sub-page
 * is open.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.UCode;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.policy.bs.PolicyMgr;
import com.bririrex.app.sdk.bz.policy.model.PolicyInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.SettingAppAdvancedFragment;
import com.bririrex.app.ui.fragment.SettingAppGeneralFragment;
import com.bririrex.app.ui.fragment.SettingAppLanguageFragment;
import com.bririrex.app.ui.fragment.SettingAppStorageFragment;
import com.bririrex.app.ui.fragment.SettingAppTrafficFragment;
import com.bririrex.app.ui.third.nvt.NvtDevSettingActivity;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.switcher.Switch;

public class SlideSettingActivity extends AbsActionbarActivity implements IDeviceStateListener, View.OnClickListener{

    private static final String TAG = "SlideSettingActivity";

    // ====================== 控件
    private ViewGroup fragmentContainer;
    /**
     * Main settings list; switch2OtherFragment hides it and backActionInner shows it again, so it
     * is kept opposite to fragmentContainer's visibility.
     */
    private View originalLayout;

    private ActionBar actionBar = null;

    private GestureDetector mGestureDetector;

    private ImageView devSettingAlarmImage;
    private ImageView storageAlarmImage;
    private ImageView trafficAlarmImage;
    private ImageView generalAlarmImage;
    private ImageView languageAlarmImage;

    private Switch autoDownSwitch;
    private Switch autoBgDownSwitch;
    private View autoBgDownLayout;
    private Switch playerDialSwitch;
    private TextView trackSplitText;
    private SeekBar trackSplitSeekBar;

    /**
     * Guard set by switch2OtherFragment and cleared at the end of backActionInner; while it is
     * true, further fragment switches are ignored, so only one sub-page can be opened from the
     * list until back is handled.
     */
    private boolean actionSwitch = false;
    private ImageView doubleDecIcon;
    private ImageView cloudDevIcon;
    private TextView devConnText;

    private ConfigMgr configMgr;
    private AlarmService alarmMgr;

    /**
     * Most recently switched-in fragment, asked first in backActionInner whether it consumes the
     * back action; set to null when the list is shown again.
     */
    private AbsFragment curFragment;

    /**
     * Called for the two alarm ids registered in onCreate; the badge refresh is posted to the
     * application's UI handler so the views are touched on the thread that handler runs on rather
     * than the caller's.
     */
    @Override
    public boolean msgArrival(int msgId, Object obj) {
        if (msgId == GlobalMsgID.SD_DEVICE_IS_OK || msgId == GlobalMsgID.SD_PHONE_IS_OK) {
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                @Override
                public void run() {
                    updateAlarmStatus();
                }
            });

        }
        return false;
    }

    /**
     * Routes the system back key through backAction so an open sub-page closes before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        backAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.activity_title_setting);
        alarmMgr = AppLib.getInstance().alarmMgr;
        configMgr = AppLib.getInstance().configMgr;
        setContentView(R.layout.mine_setting_fragment_layout);
        setGestureEnable(true);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.activity_title_setting));
        // 设置向上箭头可点击(默认不可点击)
        actionBar.setDisplayHomeAsUpEnabled(true);
        fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
        originalLayout = findViewById(R.id.original_container_layout);
        devSettingAlarmImage = (ImageView) findViewById(R.id.dev_setting_warn_img);
        storageAlarmImage = (ImageView) findViewById(R.id.storage_alarm_img);
        trafficAlarmImage = (ImageView) findViewById(R.id.trafice_alarm_img);
        generalAlarmImage = (ImageView) findViewById(R.id.general_alarm_img);
        languageAlarmImage = (ImageView) findViewById(R.id.language_alarm_img);
        autoDownSwitch = (Switch) findViewById(R.id.autodown_onwifi_switch);
        autoBgDownSwitch = (Switch) findViewById(R.id.autodown_onbg_switch);
        autoBgDownLayout = findViewById(R.id.autodown_onbg_settting_layout);
        playerDialSwitch = (Switch) findViewById(R.id.player_dial_switch);
        doubleDecIcon = (ImageView) findViewById(R.id.double_device_icon);
        cloudDevIcon = (ImageView) findViewById(R.id.cloud_device_icon);
        findViewById(R.id.offmaps_settting_layout).setOnClickListener(this);
        findViewById(R.id.camera_settting_layout).setOnClickListener(this);
        findViewById(R.id.traffic_settting_layout).setOnClickListener(this);
        findViewById(R.id.storage_settting_layout).setOnClickListener(this);
        findViewById(R.id.language_settting_layout).setOnClickListener(this);
        findViewById(R.id.general_settting_layout).setOnClickListener(this);
        findViewById(R.id.app_advanced_settting_layout).setOnClickListener(this);
        findViewById(R.id.policy_settting_layout).setOnClickListener(this);
        devConnText = (TextView) findViewById(R.id.camera_conn_text);
        // Alarm and device-state registrations here are undone in onDestroy; updateAlarmStatus
        // below needs the two badge images found above.
        alarmMgr.register(GlobalMsgID.SD_DEVICE_IS_OK, this);
        alarmMgr.register(GlobalMsgID.SD_PHONE_IS_OK, this);
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        updateAlarmStatus();
        // The track split views must be found before initListener, which attaches a listener to
        // the seek bar.
        trackSplitText = (TextView) findViewById(R.id.track_split_text);
        trackSplitSeekBar = (SeekBar) findViewById(R.id.track_split_seekbar);
        isShowDial();
        initListener();
        // Must run after initListener and the switch lookups, since it reads the auto-download
        // switch state; initData in onResume sets the real checked state and refreshes this
        // visibility again.
        updateAutoDisplay();
        initDisplay();
    }

    /**
     * A horizontal slide that opens the left menu is treated like back; true tells the caller the
     * gesture was handled.
     */
    @Override
    public boolean onHorizentalSlide(boolean isOpenLeftMenu, int curTab) {
        if (isOpenLeftMenu) {
            backAction();
            return true;

        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // The up arrow passes forceBack true, so the current fragment's onBack hook is skipped and
        // the page closes directly.
        case android.R.id.home:
            backActionInner(true);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the switch states from config on every resume, so the switches show values
        // changed on other screens.
        initData();
        updateAlarmStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // remove the general alarm listener
        alarmMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
    }

    /**
     * setChecked here does not write config back, because the switches use click listeners rather
     * than checked-change listeners.
     */
    private void initData() {
        autoDownSwitch.setChecked(configMgr.config.isAutoDownFileOnWifi);
        autoBgDownSwitch.setChecked(configMgr.config.isAutoDownFileOnBgRun);
        playerDialSwitch.setChecked(configMgr.config.isShwoPlayerDial);
        updateAutoDisplay();
        updateDevConnTextAndIcon();
    }

    /**
     * The dial row is shown when this is not the Volvo build and GPS is supported; otherwise the
     * row falls back to VerConstant.isSuporSR(null). For example, on the Volvo build the first
     * test is false, so only isSuporSR decides.
     */
    private void isShowDial() {
        boolean isSupport = !GlobalConfig.isVolvoVersion() && GlobalConfig.IS_SUPPORT_GPS;
        if (!isSupport) {
            isSupport = VerConstant.isSuporSR(null);
        }

        findViewById(R.id.player_dial_settting_layout).setVisibility(isSupport ? View.VISIBLE : View.GONE);
    }

    /**
     * The track split row is always hidden here; the offline map row is hidden on the Volvo build
     * or when precision maps are not supported, and shown otherwise.
     */
    private void initDisplay() {
        findViewById(R.id.track_split_settting_layout).setVisibility(View.GONE);

        if (GlobalConfig.isVolvoVersion() || !LanguageSupportChecker.isSupportPrecisionMap(null)) {
            findViewById(R.id.offmaps_settting_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.offmaps_settting_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each switch handler follows the same order: copy isChecked into the shared config, save the
     * whole config through the DAO, then notify listeners with the new value.
     */
    private void initListener() {
        autoDownSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configMgr.config.isAutoDownFileOnWifi = autoDownSwitch.isChecked();
                // 更新到数据库
                configMgr.configDao.update(configMgr.config);
                // Refreshed before notifying so the background-download row appears or hides
                // together with the Wi-Fi switch.
                updateAutoDisplay();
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
        playerDialSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configMgr.config.isShwoPlayerDial = playerDialSwitch.isChecked();
                configMgr.configDao.update(configMgr.config);
                configMgr.notifyMessage(GlobalMsgID.CONFIG_PLAYER_DIAL_SHOW_CHANGE, configMgr.config.isShwoPlayerDial);
            }
        });
        trackSplitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The progress maps to 30-second steps: progress 0 gives 30s and progress 3
                    // gives 120s; only user drags write the value, not programmatic progress
                    // changes.
                    int splitTime = (progress + 1) * 30;
                    trackSplitText.setText(splitTime+"s");
                    AppLib.getInstance().trackMgr.setTrackSplitTime(splitTime);
                }
            }
        });
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.offmaps_settting_layout:
                // Starts the internet connect task before opening the offline map screen; the
                // Google or the other map screen is chosen by the build flag.
                networkMgr.startInternetConnectTask(null);
                Intent mapIntent;
                if(GlobalConfig.IS_GOOGLE_MAP){
                    mapIntent = new Intent(this, GoogleMapOfflineActivity.class);
                }
                else {
                    mapIntent = new Intent(this, MapOfflineActivity.class);
                }
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mapIntent);
                break;
            case R.id.camera_settting_layout:
                intoDevSettingView();
                break;
            case R.id.traffic_settting_layout:
                switch2OtherFragment(new SettingAppTrafficFragment());
                break;
            case R.id.language_settting_layout:
                switch2OtherFragment(new SettingAppLanguageFragment());
                break;
            case R.id.storage_settting_layout:
                switch2OtherFragment(new SettingAppStorageFragment());
                break;
            case R.id.general_settting_layout:
                switch2OtherFragment(new SettingAppGeneralFragment());
                break;
            case R.id.app_advanced_settting_layout:
                switch2OtherFragment(new SettingAppAdvancedFragment());
                break;
            case R.id.policy_settting_layout:
                // If policy info is already cached, its terms link opens right away; otherwise it
                // is queried in the background, and the cached info is read again only when the
                // query returns 0.
                PolicyInfo policyInfo = PolicyMgr.getNewsPolicyInfo();
                if(policyInfo != null){
                    Intent intent = new Intent(this, PolicyWebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("web_url", policyInfo.termslink);
                    intent.putExtra("title", getString(R.string.about_btn_treaty_text));
                    startActivity(intent);
                }else{
                    new VTask<Object, Integer>() {
                        @Override
                        protected Integer doBackground(Object p) {
                            // Runs the policy query in doBackground; its integer result code is
                            // handed to doPost.
                            return AppLib.getInstance().userMgr.queryPolicy();
                        }

                        @Override
                        protected void doPost(Integer result) {

                            // A result of 0 is taken to mean the cached policy info is now set, so
                            // getNewsPolicyInfo is dereferenced without a null check; any other
                            // code shows a network error toast.
                            if(result == 0){
                                Intent intent = new Intent(SlideSettingActivity.this, PolicyWebActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("web_url", PolicyMgr.getNewsPolicyInfo().termslink);
                                intent.putExtra("title", getString(R.string.about_btn_treaty_text));
                                startActivity(intent);
                            }else {
                                VToast.makeLong(R.string.svr_network_err);
                            }

                        }
                    };
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void backAction() {
        backActionInner(false);
    }

    /**
     * If no sub-page is open, the activity finishes. Otherwise the current fragment may consume
     * back, unless forceBack is true. With more than one back-stack entry, one entry is popped.
     * With a single entry, the list slides back in and the container slides out; the listener
     * removes the fragment once the exit animation ends. For example, opening the traffic page
     * adds one entry, so back from it returns to the list.
     */
    private void backActionInner(boolean forceBack) {
        try {
            if (fragmentContainer.getVisibility() != View.VISIBLE) {
                finish();
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();

                if (curFragment != null && !forceBack && curFragment.onBack()) {
                    return;
                }

                if (backStackEntryCount > 1) {
                    fragmentManager.popBackStack();
                } else {
                    curFragment = null;
                    Animation animation = AnimationUtils.loadAnimation(this, getCloseEnter());
                    originalLayout.setAnimation(animation);
                    originalLayout.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(this, getCloseExit());
                    // 动画结束后才移除fragment
                    animation.setAnimationListener(new AbsFragment.FragmentCloseExitAnimListener(fragmentManager, fragmentContainer));
                    fragmentContainer.setAnimation(animation);
                    actionBar.setTitle(getString(R.string.activity_title_setting));
                    updateAlarmStatus();
                }
            }
        } catch (Exception e) {
            // Errors during back handling are logged and not rethrown, so the guard below is still
            // cleared.
            VLog.e(TAG, e);
        }
        // Runs after the try block, so it clears the guard after a finish, a pop, a close or a
        // caught exception, but not when the fragment consumed back through the early return.
        actionSwitch = false;
    }



    /**
     * A connected, legal device is required. On phones where DeviceConnectUtils says Wi-Fi cannot
     * be switched automatically, three checks must pass: a current Wi-Fi is found, it validates,
     * and it is this device's camera Wi-Fi. Any failure shows the Wi-Fi settings dialog and stops.
     * After that, the device is activated, and the callback decides which screen opens.
     */
    private void intoDevSettingView() {

        final Device dev = AppLib.getInstance().devMgr.getCurConnectDev();
        if (dev != null && dev.isConnected) {

            if (!dev.isLegal) {
                VToast.makeLong(R.string.device_msg_login_illegal);
                return;
            }
            if (DeviceConnectUtils.nonsupportAutoSwitchWiFi()) {
                WifiHandler.VWifi wifiInfo = networkMgr.wifiHandler.getCurrentConnectWifiInfo();
                if (wifiInfo == null) {
                    VLog.v(TAG, "没有找到当前连接的wifi info");
                    DeviceConnectUtils.showSettingWiFiDialog();
                    return;
                }
                if (!WifiHandler.checkWifiInfoValidate(wifiInfo)) {
                    VLog.v(TAG, "不支持连接这个设备 wifiInfo:" + wifiInfo);
                    DeviceConnectUtils.showSettingWiFiDialog();
                    return;
                }
                if (!networkMgr.isCameraWifiConnected(dev)) {
                    VLog.v(TAG, "当前连接的设备不是" + dev.deviceName);
                    DeviceConnectUtils.showSettingWiFiDialog();
                    return;
                }
            }
            // 先激活设备
            NetworkUtils.doNetworkActivate(this, dev, new DlgCallBack() {

                @Override
                public boolean numCallBack(Object rspCode, boolean isDoing) {
                    // 添加到设备列表
                    AppLib.getInstance().devMgr.addDevToDevList(dev);
                    // Refreshed after the device is added to the list, so the label reflects it
                    // whatever the result code is.
                    updateDevConnTextAndIcon();
                    // The callback's response code is unboxed as an int; 0 means activation
                    // succeeded.
                    int rspCd = (int) rspCode;
                    if (rspCd == 0) {
                        // activate success
                        Intent i = new Intent(getContext(), DeviceSettingActivity.class);
                        // 三方的外挂进入三方设备设置界面
                        if (dev.devApiType == 1) {
                            i = new Intent(getContext(), NvtDevSettingActivity.class);
                        }
                        i.putExtra("extra_uuid", dev.devUuid);
                        i.putExtra("extra_bssid", dev.bssid);
                        VLog.v(TAG, "intoDevSettingView ,device uuid : " + dev.devUuid + "  bssid:" + dev.bssid);
                        startActivity(i);
                    } else {
                        // A Wi-Fi password error also opens the password input screen, and the
                        // connect-failed toast is still shown after it for every non-zero code.
                        if (rspCd == UCode.NET_WIFI_PWD_ERROR) {
                            Intent i = new Intent(getContext(), PwdInputActivity.class);
                            i.putExtra("extra_uuid", dev.devUuid);
                            i.putExtra("extra_bssid", dev.bssid);
                            i.putExtra("key_into_view", 3);
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                        }
                        VToast.makeShort(R.string.device_network_conncet_failed);
                    }
                    return true;
                }
            }, true);
        } else {
            VToast.makeShort(R.string.comm_msg_device_connect);
        }
    }

    @Override
    public void connected(Device device) {
        // Device-state callbacks may arrive off the main thread, so the view update is moved onto
        // it.
        runOnUiThread(new Runnable() {
            public void run() {
                updateDevConnTextAndIcon();
            }
        });
    }

    @Override
    public void disconnected(Device device) {
        runOnUiThread(new Runnable() {
            public void run() {
                updateDevConnTextAndIcon();
            }
        });
    }

    /**
     * Only the phone storage badge and the device settings badge are driven by alarms; each is
     * shown exactly when the alarm service holds a warning for its mode key.
     */
    public void updateAlarmStatus() {
        if (alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_PHONE_SDCARD)) {
            storageAlarmImage.setVisibility(View.VISIBLE);
        } else {
            storageAlarmImage.setVisibility(View.GONE);
        }

        if (alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD)) {
            devSettingAlarmImage.setVisibility(View.VISIBLE);
        } else {
            devSettingAlarmImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    /**
     * replace plus addToBackStack adds one entry per switch, which backActionInner counts to
     * decide between a pop and closing back to the list. commitAllowingStateLoss lets the commit
     * go through even after the activity state is saved.
     */
    public void switch2OtherFragment(AbsFragment fragment) {
        // 防止短时间内多次切换
        if (actionSwitch) {
            return;
        }
        actionSwitch = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        curFragment = fragment;
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        // The slide animation runs only when opening from the list; when the container is already
        // visible, the fragment is replaced without moving the layouts.
        if (fragmentContainer.getVisibility() != View.VISIBLE) {
            Animation animation = null;
            animation = AnimationUtils.loadAnimation(this, R.anim.window_horizontal_open_enter);
            fragmentContainer.setAnimation(animation);
            fragmentContainer.setVisibility(View.VISIBLE);

            animation = AnimationUtils.loadAnimation(this, R.anim.window_horizontal_open_exit);
            originalLayout.setAnimation(animation);
            originalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The label uses the third-party SSID for devices whose SSID starts with the IOV prefix, and
     * the plain SSID otherwise. The double icon follows isAssociated. For a SIM device, network
     * type 2, 3 or 4 selects the 2G, 3G or 4G image, and any other non-zero type keeps the current
     * image; both cases return without changing visibility. A type of 0, or no SIM, hides the
     * cloud icon.
     */
    private void updateDevConnTextAndIcon() {
        Device connDev = AppLib.getInstance().devMgr.getCurConnectDev();
        if (connDev != null && connDev.isConnected) {
            if (IOVWifiUtils.isSsidStartsWithIOV(connDev)) {
                initTextViewEllipsise(devConnText, VerConstant.getShowWifiName(connDev.thirdDeviceSsid, connDev));
            } else {
                initTextViewEllipsise(devConnText, VerConstant.getShowWifiName(connDev.ssid, connDev));
            }
            if (connDev.isAssociated()) {
                doubleDecIcon.setVisibility(View.VISIBLE);
            } else {
                doubleDecIcon.setVisibility(View.GONE);
            }
            if (connDev.isSupportSim()) {
                int type = connDev.capacity.networkType;
                // 有网络类型时只更新图标
                if (type != 0) {
                    switch (type) {
                    case 2:
                        cloudDevIcon.setImageResource(R.drawable.device_list_network_type_2g_img);
                        break;
                    case 3:
                        cloudDevIcon.setImageResource(R.drawable.device_list_network_3g_img);
                        break;
                    case 4:
                        cloudDevIcon.setImageResource(R.drawable.device_list_network_4g_img);
                        break;
                    default:
                        break;
                    }
                    return;
                }
            }
            cloudDevIcon.setVisibility(View.GONE);
        } else {
            initTextViewEllipsise(devConnText, getString(R.string.comm_other_not_connected));
            doubleDecIcon.setVisibility(View.GONE);
            cloudDevIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The background-download row is visible only when the build enables background download and
     * the Wi-Fi auto-download switch is checked; for example, unchecking the Wi-Fi switch hides
     * the row.
     */
    private void updateAutoDisplay() {
        boolean visible = ProcessConstant.IS_ENABLE_BG_DOWN && autoDownSwitch.isChecked();
        autoBgDownLayout.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * A null view is ignored. If setText throws ArrayIndexOutOfBoundsException, the error is
     * logged and the view is set to ellipsize at the end.
     */
    private void initTextViewEllipsise(TextView textView, String text) {
        if (textView != null) {
            try {
                textView.setText(text);
            } catch (ArrayIndexOutOfBoundsException e) {
                VLog.e(TAG, e.toString());
                // 设置文本出错时改为末尾省略
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }
}
