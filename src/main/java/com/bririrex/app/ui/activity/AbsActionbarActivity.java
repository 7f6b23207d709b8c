/*
 * Base activity that app screens extend. It checks that the app is initialised, takes the phone,
 * network and account managers from AppLib, and sets up the status bar and action bar. The
 * lifecycle methods come in pairs. onResume and onPause switch the system auto-rotate setting on
 * and off, asking for write-settings permission through a dialog whose result comes back in
 * onActivityResult. onResume and onPause also measure online seconds for statistics, while onStart
 * and onStop add visible time to a stored total. Touches can pass through an optional
 * GestureDetector whose flings call overridable slide hooks.
 */
package com.bririrex.app.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.debug.hv.ViewServer;
import com.fennera.geometry.R;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.app.VApplication;
import com.bririrex.app.VContextWrappe;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.LanguageUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.IAnimAdapter;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.common.ApplicationBootException;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.handlerview.AlbumPhotosModeView;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.player.LocalMediaCtrller;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.widget.IWeakMgr;
import com.bririrex.app.ui.util.widget.IWeakTool;
import com.bririrex.app.ui.util.widget.VWeakMgr;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;

/**
 * Subclasses must implement shouldReconnectApCamera; the slide, message, back and menu hooks have
 * default bodies that subclasses may override.
 */
public abstract class AbsActionbarActivity extends AppCompatActivity implements UiMsgId, IMsgObserver, IAnimAdapter, IWeakMgr {
    protected PhoneMgr phoneMgr;
    protected NetworkMgr networkMgr;
    protected AccountService accountService;
    private VWeakMgr weakMgr;
    /**
     * Replaced in onCreate with the concrete subclass's simple name, so log lines name the real
     * screen rather than this base class.
     */
    private String TAG = AbsActionbarActivity.class.getSimpleName();
    private Context mContext;
    private AlbumListDisplay albumListDisplay;
    private LocalMediaCtrller localMediaCtrller;
    private AlbumPhotosModeView modeView;
    private InfoSimpleDlg confirmDlg;
    /**
     * Holds the system auto-rotate setting read in onCreate: false when ACCELEROMETER_ROTATION
     * reads 0, or is missing and defaults to 0. Rotation is only toggled on resume and pause when
     * this is false.
     */
    private boolean oldGrivateSwitch = true;
    /**
     * Set by enableAutoGrivate: true for sensor orientation or the car-version landscape, false
     * for a fixed portrait or landscape.
     */
    protected boolean orientationControlled = false;
    protected boolean rotationAllowed = true;
    private boolean isActivityShow = false;
    private boolean isDestroy = false;
    private GestureDetector mGestureDetector;
    private mOnGestureListener onGestureListener;
    /**
     * Colour resource used when statusView is created or recoloured; changeStatusBarColor may
     * update it before or after the view exists.
     */
    private int statusBarColorResource = R.color.comm_theme_color;
    /**
     * True from the moment the write-settings dialog is shown until onActivityResult runs. It
     * stops onResume and onPause from showing the dialog again while the user is away on the
     * settings page.
     */
    private boolean isInOpenWriteSettingPermission = false;
    /**
     * Whole seconds between the last onResume and onPause, reported to statistics.
     */
    private int onLineTime;
    private long onResumeTime, onPauseTime;

    //运行时长统计
    private String TAGTIME = "RunningTime";
    /**
     * Wall-clock time of the last onStart, subtracted in updateAppRunningTime.
     */
    private long lastActivityRunningTime;
    private long activityRunningTime;

    @Override
    protected void attachBaseContext(Context newBase) {
        // 设置语言类型
        super.attachBaseContext(VContextWrappe.wrap(newBase, GlobalConfig.curLocale));
    }

    /**
     * Checked on every onResume while the screen is on; returning true makes the network manager
     * reconnect the camera access-point network.
     */
    protected abstract boolean shouldReconnectApCamera();

    /**
     * Throws ApplicationBootException unless both the application and AppLib report being
     * initialised. It runs in onCreate, onResume, onStop and onDestroy, so any of these fails fast
     * after an out-of-order restart.
     */
    private void checkInitStatus() {
        if (!VApplication.getApplication().isInited || !AppLib.getInstance().isInit()) {
            throw new ApplicationBootException("******** VApplication reinit out of SplashActivity. ******** "
                    + VApplication.getApplication().isInited);
        }
    }

    @Override
    public void addWeakTool(IWeakTool tool) {
        // The manager is created lazily on the first tool added.
        if (weakMgr == null) {
            weakMgr = new VWeakMgr();
        }
        weakMgr.addWeakTool(tool);
    }

    @Override
    public void removeWeakTool(IWeakTool tool) {
        // With no manager nothing was ever added, so there is nothing to remove.
        if (weakMgr == null)
            return;
        weakMgr.removeWeakTool(tool);
    }

    /**
     * 注释：改变状态栏颜色
     */
    public void changeStatusBarColor(int statusBarColorResource) {
        // Stored so that a status view created later in openStatusBarMdStyle uses this colour; an
        // existing view is recoloured at once.
        this.statusBarColorResource = statusBarColorResource;
        if (statusView != null) {
            statusView.setBackgroundColor(getResources().getColor(statusBarColorResource));
        }
    }

    /**
     * Turns flings into onHorizentalSlide or onVerticalSlide calls and records in isConsume
     * whether the hook took the gesture.
     */
    private class mOnGestureListener implements GestureDetector.OnGestureListener{
        /**
         * A fling needs at least 80 px of travel on the chosen axis; with a velocity threshold of
         * 0, any non-zero velocity passes.
         */
        private static final int FLING_MIN_DISTANCE = 80, FLING_MIN_VELOCITY = 0;
        /**
         * Read by dispatchTouchEvent. It is reset on every down event, so a consumed fling only
         * affects the gesture that produced it.
         */
        private boolean isConsume = false;

        @Override
        public boolean onDown(MotionEvent arg0) {
            // Returning false here does not stop the detector, since dispatchTouchEvent feeds it
            // every event regardless.
            isConsume = false;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent stopEvent, float velocityX, float velocityY) {
            if (TouchUtils.isHorizental(startEvent, stopEvent, 30)) {
                // Start x minus end x. Start 300 and end 180 give 120, which is at least 80, so
                // the call is onHorizentalSlide(false, 120). Start 100 and end 250 give -150, so
                // the call is onHorizentalSlide(true, 150).
                int moveValue = (int) (startEvent.getX() - stopEvent.getX());
                if (Math.abs(velocityX) > FLING_MIN_VELOCITY && Math.abs(moveValue) >= FLING_MIN_DISTANCE) {
                    isConsume = onHorizentalSlide(moveValue < 0, Math.abs(moveValue));
                    return isConsume;
                }
            }
            if (TouchUtils.isVertical(startEvent, stopEvent, 30)) {
                // Same distance rule on y. A negative value means the finger ended lower on
                // screen, passed as slideButtom true.
                int moveValue = (int) (startEvent.getY() - stopEvent.getY());
                if (Math.abs(velocityX) > FLING_MIN_VELOCITY && Math.abs(moveValue) >= FLING_MIN_DISTANCE) {
                    isConsume = onVerticalSlide(moveValue < 0, Math.abs(moveValue));
                    return isConsume;
                }
            }
            // Flings that are too short, or fail both axis checks, are not consumed.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {

        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
            // Returning true here does not change isConsume, so scrolls still reach the views.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared in case a recreated instance is reused after a previous destroy.
        isDestroy = false;
        TAG = getClass().getSimpleName();
        mContext = this;
        VLog.v(TAG, "onCreate");
        // Runs before super.onCreate, so an uninitialised app throws before any view or manager
        // setup.
        checkInitStatus();
        // The open animation pair is applied here, before super.onCreate.
        overridePendingTransition(getOpenEnter(), getOpenExit());
        super.onCreate(savedInstanceState);
        if (GlobalConfig.IS_DEV_MODE) {
            ViewServer.get(this).addWindow(this);
        }
        // phoneMgr is dereferenced immediately, so AppLib must already hold it; checkInitStatus
        // above enforces that initialisation happened.
        phoneMgr = AppLib.getInstance().phoneMgr;
        networkMgr = phoneMgr.netMgr;
        accountService = AppLib.getInstance().userMgr;
        // The forced phone-binding observer is skipped for abroad builds and for the verification
        // screen itself, which would otherwise relaunch itself.
        if (accountService != null && GlobalConfig.IS_ABROAD_PHONE == false && !(this instanceof VerfyPhoneActivity)) {
            accountService.register(GlobalMsgID.SVR_USER_FORCE_BIND_PHONE, phoneBindListener);
        }
        // Remembers whether the user had auto-rotate off, which decides whether onResume and
        // onPause flip the setting.
        if (0 == Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)) {
            oldGrivateSwitch = false;
        } else {
            oldGrivateSwitch = true;
        }
        VideoOperateMgr.getInstance().onActivityCreate(this);

        // Car builds always run full screen in landscape with orientationControlled set to true.
        if (GlobalConfig.isCarVersion()) {
            enableAutoGrivate(true, false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // A single confirm dialog is created per activity and reused for both rotation request
        // codes. With cancel hidden, the dialog offers only the confirm action.
        confirmDlg = DialogUitls.createConfirmDlg(getContext(), getString(R.string.open_write_setting_permission_hint));
        confirmDlg.setCancelVisible(false);
        //设置状态栏
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.comm_theme_color));
        if(GlobalConfig.isGeometry()) {
            Window window = this.getWindow();
            StatusBarCompat.setStatusBarTextColorCompat(window, false);
        }

        // The action bar shadow is removed; a themed background is applied only when downloaded
        // resources allow it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            checkUpdateActionBarBg();
        }
        //应用保留的语言
        LanguageUtils.applyApplicationLanguage(VApplication.getApplication(), GlobalConfig.curLocale);
        LanguageUtils.applyLanguage(getContext(), GlobalConfig.curLocale);
    }

    private void checkStatusBarColorIfNeedOpenMdStyle() {
        boolean isFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        boolean hasNoTitle = getWindow().hasFeature(Window.FEATURE_NO_TITLE);
        if (!isFullScreen && !hasNoTitle) {
            openStatusBarMdStyle();
        }
    }

    /**
     * Applies the downloaded action-bar drawable only when the resource directory exists, the
     * drawable is loaded and the app mode is BelteTix. The status bar then uses the resource
     * colour name, or falls back to the theme colour when that name is null or empty.
     */
    private void checkUpdateActionBarBg() {
        ResourceService resMgr = AppLib.getInstance().resMgr;
        if (!resMgr.isResDirExist()) {
            return;
        }
        if (resMgr.mActionBarDrawable != null && GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix) {
            getSupportActionBar().setBackgroundDrawable(resMgr.mActionBarDrawable);

            String resColor = resMgr.mResColor;
            if (resColor != null && !TextUtils.isEmpty(resColor)) {
                StatusBarCompat.setStatusBarColor(this, resMgr.getColor(resColor));
            } else {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.comm_theme_color));
            }
        }
    }

    /**
     * Default does not consume vertical flings.
     */
    public boolean onVerticalSlide(boolean slideButtom, int moveHeigth) {
        return false;
    }

    /**
     * Default closes the screen when slideLeft is true, that is when the fling ended to the right
     * of where it started. It then returns true, so the touch is consumed.
     */
    public boolean onHorizentalSlide(boolean slideLeft, int moveWidth) {
        if (slideLeft) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * On a forced-bind message it opens the phone verification screen, but only for a non-abroad
     * build whose current user has an empty temporary contact. It returns false.
     */
    private IMsgObserver phoneBindListener = new IMsgObserver() {
        @Override
        public boolean msgArrival(int msgType, Object data) {
            if (msgType == GlobalMsgID.SVR_USER_FORCE_BIND_PHONE) {
                if (accountService != null && GlobalConfig.IS_ABROAD_PHONE == false) {
                    User user = accountService.getUser();
                    if (user != null && StringUtils.isEmpty(user.getTemporaryContact()))
                        verfiyPhone();
                }
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        VLog.v(TAG, "onDestroy");
        if (GlobalConfig.IS_DEV_MODE) {
            ViewServer.get(this).removeWindow(this);
        }
        // Set before dialogs are dismissed and managers released, so callers checking isDestroy
        // see the activity as gone.
        isDestroy = true;
        VDialog.dismissAll(this);
        checkInitStatus();

        VideoOperateMgr.getInstance().onActivityDestroy(this);
        ServerUiUtils.removeOnLogonCallback(this);
        // Unregistering runs whenever an account service exists, even for cases where onCreate
        // skipped registration.
        if (accountService != null)
            accountService.unRegister(phoneBindListener);
        if (weakMgr != null)
            weakMgr.destroy(true);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        VLog.v(TAG, "onPause");

        super.onPause();
        // onResumeTime was set in the matching onResume.
        onPauseTime = System.currentTimeMillis();
        if (null != AppLib.getInstance().statisticMgr){
            // Integer seconds. Resume at 10000 ms and pause at 12500 ms give 2; a stay under one
            // second gives 0 and is not reported.
            onLineTime = (int) ((onPauseTime - onResumeTime) / 1000);
            if (onLineTime > 0){
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.OTHER_ONLINE_TIME, onLineTime));
            }
        }

        if (GlobalConfig.appMode != GlobalConfig.APP_MODE.Custom_roadeyes && GlobalConfig.isSupportUMeng()) {
            MobclickAgent.onPause(this);
        }

        // If the user had auto-rotate off and this screen turned it on in onResume, it is switched
        // back off here. On Android 6.0+ that needs write-settings permission, otherwise the
        // dialog asks for it with the un-autorotation request code.
        if (!oldGrivateSwitch && orientationControlled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!Settings.System.canWrite(this)) {
                    if (!confirmDlg.isShowing() && !isInOpenWriteSettingPermission) {
                        showSystemWriteSettingDialog(REQUESTCODE_UNAUTOROTATION);
                    }

                } else {
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0);
                }
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                        0);
            }
        }

    }

    @Override
    protected void onResume() {
        VLog.v(TAG, "onResume");
        if (GlobalConfig.IS_DEV_MODE) {
            ViewServer.get(this).setFocusedWindow(this);
        }
        // Set before super.onResume so fragments resuming inside it already see the activity as
        // shown.
        isActivityShow = true;
        super.onResume();
        onResumeTime = System.currentTimeMillis();
        checkInitStatus();
        // Lets code outside the activity reach the foreground screen.
        VApplication.getApplication().curActivity = this;
        if (GlobalConfig.appMode != GlobalConfig.APP_MODE.Custom_roadeyes && GlobalConfig.isSupportUMeng()) {
            MobclickAgent.onResume(this);
        }
        // With the screen off, the access-point reconnect, the run-scene status update and the
        // rotation change are all skipped until a later resume.
        if (SystemUtils.isScreenOff(this)) {
            return;
        }
        // 判断网络是否连接到ap
        if (shouldReconnectApCamera() && networkMgr != null) {
            networkMgr.reconnectApCameraNetwork();
        }

        if (phoneMgr != null)
            phoneMgr.statusMgr.updateRunSceneStatus();
        // Mirror of onPause: it turns system auto-rotate on while this sensor-oriented screen is
        // in front, asking for permission first where required.
        if (!oldGrivateSwitch && orientationControlled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!Settings.System.canWrite(this)) {
                    if (!confirmDlg.isShowing() && !isInOpenWriteSettingPermission) {
                        showSystemWriteSettingDialog(REQUESTCODE_AUTOROTATION);
                    }

                } else {
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 1);
                }
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                        1);
            }
        }
    }

    @Override
    protected void onStart() {
        VLog.v(TAG, "onStart");
        super.onStart();

        //运行时长统计
        lastActivityRunningTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        VLog.v(TAG, "onStop");
        // Cleared before super.onStop, the reverse of the order used in onResume.
        isActivityShow = false;
        super.onStop();
        checkInitStatus();
        // 恢复成非ap网络
        if (networkMgr != null && GlobalConfig.isSuportAutoResetNetwork()){
            networkMgr.restoreOriginalNetwork();
        }
        if (phoneMgr != null)
            phoneMgr.statusMgr.updateRunSceneStatus();

        //运行时长统计
        updateAppRunningTime();
    }

    @Override
    protected void onRestart() {
        VLog.v(TAG, "onRestart");
        //应用保留的语言
        LanguageUtils.applyApplicationLanguage(VApplication.getApplication(), GlobalConfig.curLocale);
        LanguageUtils.applyLanguage(this, GlobalConfig.curLocale);
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every request code, so the write-settings dialog may show again on a later
        // resume.
        isInOpenWriteSettingPermission = false;
        switch (requestCode) {
            // File-operation confirmation: a cancelled result is ignored. Otherwise the local
            // resource manager is notified, and then only the first available target deletes, in
            // this order: album list, media controller, thumbnail activity, mode view.
            case FileOptUtils.REQUESTCODE:
                if (resultCode == RESULT_CANCELED)
                    break;
                AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.ALBUM_ANDROID_R_DELETE_LOCAL_FILE, data);
                if (null != albumListDisplay)
                    albumListDisplay.doDeleteFiles();
                else if (localMediaCtrller != null)
                    localMediaCtrller.deleteFileAndUpdateView();
                else if (this instanceof AlbumThumbActivity){
                    ((AlbumThumbActivity)this).doDeleteFiles();
                }else if (null != modeView){
                    modeView.doDeleteFolder();
                }
                break;
            // Returning from the settings page: the setting is written only if permission was
            // actually granted.
            case REQUESTCODE_UNAUTOROTATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    }
                }
                break;
            case REQUESTCODE_AUTOROTATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        VLog.v(TAG, "onBackPressed");
        // Exceptions thrown by the default back handling are logged instead of crashing the app.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }


    }

    public void backAction() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed so the system options menu never opens.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Falls back to the application context before onCreate has set mContext.
     */
    public final Context getContext() {
        if (null == mContext)
            return VApplication.getContext();
        return mContext;
    }

    @Override
    public void onMsg(int msgType, Object arg) {

    }

    @Override
    public boolean msgArrival(int msgType, Object data) {
        return false;
    }

    // 配置改变时
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // If the system reports a locale other than the configured one, the configuration is
        // rewritten to the app locale before super sees it. That keeps the chosen language across
        // rotation or system language changes.
        if (null != newConfig && !newConfig.locale.equals(GlobalConfig.curLocale)) {
            Resources res = getResources();
            VLog.v(TAG, "newConfig.locale = " + newConfig.locale + ", GlobalConfig.curLocale = " + GlobalConfig.curLocale);
            // Android 4.2+ uses setLocale; older versions assign the public locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newConfig.setLocale(GlobalConfig.curLocale);
            } else {
                newConfig.locale = GlobalConfig.curLocale;
            }
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        super.onConfigurationChanged(newConfig);
    }

    public boolean isActivityShow() {
        return isActivityShow;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    /**
     * The runnable is queued on the global UI handler, so it runs later even when called from the
     * UI thread; null runnables are ignored.
     */
    public void runOnUi(Runnable run) {
        if (null != run)
            VApplication.getApplication().globalUiHanlder.post(run);
    }

    public void runOnUiDelayed(Runnable run, long delay) {
        if (null != run)
            VApplication.getApplication().globalUiHanlder.postDelayed(run, delay);
    }


    public void setAlbumListDisplay(AlbumListDisplay albumListDisplay) {
        this.albumListDisplay = albumListDisplay;
    }

    public void setLocalMediaCtrller(LocalMediaCtrller localMediaCtrller) {
        this.localMediaCtrller = localMediaCtrller;
    }

    public void setModeView(AlbumPhotosModeView modeView) {
        this.modeView = modeView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first. When the up event that completes a fling is
        // consumed, it returns true without reaching the views.
        if (mGestureDetector != null) {
            this.mGestureDetector.onTouchEvent(ev);
            if (null != onGestureListener && onGestureListener.isConsume) {
                return true;
            }
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            VLog.v(TAG, e.toString());
            // Exceptions from the view hierarchy are logged and the event is reported as handled.
            return true;
        }
    }

    /**
     * Disabling drops only the detector; the listener is kept and reused if gestures are enabled
     * again.
     */
    public void setGestureEnable(boolean enable) {
        if (enable) {
            if (null == onGestureListener)
                onGestureListener = new mOnGestureListener();
            if (mGestureDetector == null)
                mGestureDetector = new GestureDetector(this, onGestureListener);
        } else
            mGestureDetector = null;
    }

    /**
     * Request codes that mark which rotation value to write once write-settings permission comes
     * back.
     */
    private static final int REQUESTCODE_AUTOROTATION = 27;
    private static final int REQUESTCODE_UNAUTOROTATION = 28;

    private void showSystemWriteSettingDialog(final int requestCode) {
        // Set before the dialog is shown, so pause and resume calls in between do not queue
        // another dialog.
        isInOpenWriteSettingPermission = true;
        confirmDlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDlg.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // Opens this package's write-settings page; the result returns to
                        // onActivityResult with the given request code. If no activity handles the
                        // intent, the error is only logged.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException e) {
                        VLog.e(TAG, e.toString());
                    }
                }


            }
        });
        confirmDlg.show();
    }

    /**
     * Car builds always lock to landscape and are marked as controlled. Otherwise
     * permitAutoGravity selects sensor orientation, which enables the rotation toggling; without
     * it the screen is fixed to landscape or portrait.
     */
    public void enableAutoGrivate(boolean permitAutoGravity, boolean permitLandscape) {
        if (GlobalConfig.isCarVersion()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationControlled = true;
            return;
        }
        if (permitAutoGravity) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            orientationControlled = true;
        } else {
            if (permitLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            orientationControlled = false;
        }
    }

    @Override
    public int getOpenEnter() {
        // The open pair is applied in onCreate; subclasses may override these to change the
        // transitions.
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

    public void updateActionBarMenu() {
    }


    /**
     * 注释：状态栏
     */
    private View statusView;

    /**
     * 注释：设置透明状态栏
     */
    public void setStatusBarTransnalucent() {
        // Applies only on Android 4.4+, where FLAG_TRANSLUCENT_STATUS exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 注释：实现透明状态栏效果
     */
    public void openStatusBarMdStyle() {
        // Runs once per activity, since statusView stays non-null afterwards. The content root is
        // set to fit system windows, so it is padded below the translucent bar that the coloured
        // view fills.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusView == null) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusView = createStatusView(getResources().getColor(statusBarColorResource));
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(statusView);
            ViewGroup contentView = findViewById(android.R.id.content);
            // Assumes setContentView has already added a root view under the content frame.
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * 注释：创建与状态栏一样高的矩形，颜色可以自由修改
     */
    private View createStatusView(int color) {
        // The height comes from the platform's status_bar_height dimension, so the view matches
        // the real bar.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = getResources().getDimensionPixelSize(resourceId);
        // Also assigns the statusView field as a side effect.
        statusView = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(color);
        return statusView;
    }

    /**
     * 统计应用运行总时长
     */
    private void updateAppRunningTime() {
        // Visible time since onStart. Start at 1000 ms and stop at 61000 ms add 60000 ms to the
        // stored total.
        activityRunningTime = (System.currentTimeMillis() - lastActivityRunningTime);
        // The total is kept in VParams under a fixed key, so it accumulates across activities and
        // restarts.
        long total = (long) VParams.getParam("app_last_running_time_taglong", 0l);
        total += activityRunningTime;
        VParams.putParam("app_last_running_time_taglong", total);
        VLog.v(TAGTIME, TAG + " running time: " + activityRunningTime);
        VLog.v(TAGTIME, "app total running time: " + total);
    }

    /**
     * 临时手机号码验证界面
     */
    private void verfiyPhone() {
        // The launch is posted to the global handler and guarded by the static activityVisible
        // flag, so repeated bind messages open only one verification screen.
        AppLib.getInstance().globalHandler.post(new VRunnable("") {

            @Override
            public void vrun() {
                if (VerfyPhoneActivity.activityVisible)
                    return;
                // Set before startActivity so a second posted runnable returns early.
                VerfyPhoneActivity.activityVisible = true;
                Intent intent = new Intent(AbsActionbarActivity.this, VerfyPhoneActivity.class);
                // The number and area code are left empty; the bind type marks this as a forced
                // binding.
                intent.putExtra("extra_number", "");
                intent.putExtra("extra_area_code", "");
                intent.putExtra("extra_bind_phone_type", VerfyPhoneActivity.BIND_PHONE_TYPE_FORCE);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        });

    }

}
