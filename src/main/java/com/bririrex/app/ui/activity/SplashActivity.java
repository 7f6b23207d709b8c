/*
 * Runs the app's first start-up work behind a splash screen, then opens the next screen and
 * finishes. showSplash, called from onCreate, may first wait for privacy-policy agreement and then
 * asks for runtime permissions. Once permissions are settled, dohasPermissionThing shows a boot ad
 * if there is one, starts a background thread for core and delayed init, and calls doInit once.
 * doInit posts three init steps that each return an InitStatus flag, and a worker polls those
 * flags and the ad and progress timers before posting stepSplashActivty, which picks the home,
 * intro or push target. A static isIniting flag makes any second instance finish at once until
 * onDestroy clears it.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Process;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.fennera.geometry.R;
import com.mob.MobSDK;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.map.util.BaiduMapUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.sync.BgProcessService;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.activity.car.MainActivity4Car;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.service.AlarmBroadcastMgr;
import com.bririrex.app.ui.service.DatabaseService;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.CircleProgressView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.PrivacyTipsDialog;
import com.youzan.sdk.YouzanSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 程序欢迎页面
 */
public class SplashActivity extends AbsDftActivity {
    public static final String  TAG    = "SplashActivity";

    /**
     * Intent extra keys and values for the launch source: 0 means a normal launch and 1 means a
     * push or link launch. initBundleData reads them, and stepSplashActivty or the ad click passes
     * them on to the next screen.
     */
    public static final String  EXTRA_START_FROM_FLAG = "extra_start_from_flag";
    public static final String EXTRA_PUSH_MSG = "extra_push_msg";
    public static final int START_FROM_FLAG_LAUCHER = 0;
    public static final int START_FROM_FLAG_PUSH_MSG = 1;

    /**
     * Flag holder that each init step returns at once and sets to ready later, on the UI thread;
     * waitInitOk polls every instance in statusList.
     */
    static class InitStatus {
        boolean ready;
    }

    /**
     * Draws one drawable resource, stretched to the default display's size, into a SurfaceView. On
     * the first surfaceCreated it starts the same wait-then-init sequence that initInnerAndDelay
     * runs.
     */
    class SplashSurface implements SurfaceHolder.Callback {
        int resId;
        int width, height;
        SurfaceHolder holder;
        /**
         * Guarded by synchronized in surfaceCreated so repeated surface creation starts the
         * drawing and init thread only once.
         */
        boolean initialized = false;

        public SplashSurface(SurfaceView view, int resId) {
            this.resId = resId;
            holder = view.getHolder();
            holder.addCallback(this);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display screen = wm.getDefaultDisplay();
            width = screen.getWidth();
            height = screen.getHeight();
            // Fixes the surface buffer to the screen size so the destination rect in syncInit
            // covers the whole surface.
            holder.setFixedSize(width, height);
        }

        /**
         * Draws on a new thread at raised priority and then drops back to default priority. Draw
         * failures, such as a null canvas from lockCanvas, are swallowed so init still starts.
         */
        private void syncInit() {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    } catch (Exception e) {
                    }
                    try {
                        Canvas canvas = holder.lockCanvas();
                        VLog.v(TAG, "APP 启动耗时---surfaceCreated 1："+(System.currentTimeMillis()-startTime));
                        Bitmap pic = BitmapFactory.decodeResource(getResources(), resId);
                        // A null source rect draws the whole bitmap, scaled into dst.
                        Rect src = null;
                        Rect dst = new Rect(0, 0, width, height);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        canvas.drawBitmap(pic, src, dst, paint);
                        holder.unlockCanvasAndPost(canvas);
                        VLog.v(TAG, "APP 启动耗时---surfaceCreated 2："+(System.currentTimeMillis()-startTime));
                    } catch (Exception e) {
                    }

                    // Polls every MAIN_LOOPER_TIME ms until dohasPermissionThing clears
                    // isFirstResume, then runs initInner and initDelay on this thread, off the UI
                    // thread.
                    new Thread() {
                        @Override
                        public void run() {
                            while (isFirstResume) {
                                TimeUtils.sleep(MAIN_LOOPER_TIME);
                            }
                            VLog.v(TAG, "APP 启动耗时---initInner start  ："+(System.currentTimeMillis()-startTime));
                            initInner();

                            VLog.v(TAG, "APP 启动耗时---initInner end  ："+(System.currentTimeMillis()-startTime));
                            initDelay();
                        };
                    }.start();

                    try {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    } catch (Exception e) {
                    }
                }
            }.start();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            synchronized (this) {
                if (initialized)
                    return;
                initialized = true;
                syncInit();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * Reacts to the server's forced phone-bind message only when this is not an abroad build and
     * the current user has no temporary contact. It then opens phone verification and stops the ad
     * and progress timers. It returns false in every case.
     */
    private IMsgObserver phoneBindListener = new IMsgObserver() {

        @Override
        public boolean msgArrival(int what, Object arg) {
            switch (what) {
                case GlobalMsgID.SVR_USER_FORCE_BIND_PHONE:
                    VLog.v(TAG, "msgArrival SVR_USER_FORCE_BIND_PHONE");
                    if (accountService != null && !GlobalConfig.IS_ABROAD_PHONE) {
                        User user = accountService.getUser();
                        if (user != null && StringUtils.isEmpty(user.getTemporaryContact())) {
                            VLog.v(TAG, "verifyPhone");
                            verifyPhone();
                            stopAdShowTimer();
                            stopStepProTimer();
                        }
                    }

                    return false;

                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Fully qualified names of the splash entry components; stepSplashActivty passes them to
     * mResService in different orders.
     */
    public static final String  SPLASH_ACTIVITY = "com.bririrex.app.ui.activity.SplashActivity";
    public static final String  SPLASH_ACTIVITY_DEFAULT = "com.bririrex.app.ui.activity.SplashDefaultActivity";
    public static final String  SPLASH_ACTIVITY_UPDATE_ICON = "com.bririrex.app.ui.activity.SplashUpdateIconActivity";

    private long    startTime;
    private ImageView mIvSplashPic;
    private ImageView mIvLogo;
    private BroadcastReceiver  mReceiver;
    private ResourceService mResService;
    /**
     * Poll interval in milliseconds used by every busy-wait loop in this class.
     */
    private static final int MAIN_LOOPER_TIME = 40;
    private AccountService accountService;

    private boolean isStartFromPushMsg = false;

    private VPushMsg pushMsg;

    private Uri uri;

    private RelativeLayout adLayout;
    private ImageView adImageIv;
    private VTimer adShowTimer;
    private AdShowTimerTask adShowTimerTask;

    /**
     * Stays true until doInit has run once; the background init threads spin on it, so initInner
     * never starts before doInit.
     */
    private boolean isFirstResume = true;

    /**
     * Shared application UI handler; the init steps, the skip-view update and the final navigation
     * are all posted through it.
     */
    private Handler                                 uiHandler    = VApplication.getApplication().globalUiHanlder;

    /**
     * Seconds counted by AdShowTimerTask, default 3. initAdShow overwrites it, and
     * startStepProTimer also uses it to spread the progress ring over the same span.
     */
    private long AD_SHOW_TIME = 3;
    /**
     * Volatile because the ad timer thread sets it while the waitInitOk worker reads it.
     */
    private volatile boolean isAdShowTimeEnough = false;
    private boolean isShowAd = false;

    private CircleProgressView stepProView;
    private RelativeLayout stepSkipTv;
    private VTimer stepProTimer;
    private StepProTimerTask stepProTimerTask;

    /**
     * Set when the progress ring reaches 100 or when the ad image is tapped; while an ad is shown,
     * waitInitOk keeps looping until this is true.
     */
    private volatile boolean isProgressShowEnd = false;

    private VTimer splashPicShowTimer;
    private SplashPicShowTimerTask splashPicShowTimerTask;
    /**
     * Seconds counted down by SplashPicShowTimerTask before isSplashPicTimeEnough is set.
     */
    private long SPLASH_PIC_SHOW_TIME = 3;
    private boolean isSplashPicTimeEnough = false; //闪屏广告显示时间够了
    private boolean isShowSplashPic = false;       //是否显示闪屏广告


    /**
     * Multiplier from tick count to ring progress; startStepProTimer sets it to 1, so progress
     * equals the count from 0 to 100.
     */
    private float stepPro = 0;
    private int stepProCount = 0;
    private boolean isShowStep = false;
    private SplashSurface splashSurface;
    private boolean isInitOk = false;

    private List<InitStatus> statusList;
    private boolean isNeedInit = true;
    /**
     * Static, so it spans instances: set in onCreate and cleared at the end of onDestroy. A
     * SplashActivity created in between sets isNeedInit false and finishes.
     */
    private static boolean isIniting = false;
    private View rootView;

    @Override
    public int getOpenEnter() {
        return R.anim.window_fade_open_enter;
    }

    @Override
    public int getCloseEnter() {
        return 0;
    }

    @Override
    public int getOpenExit() {
        return R.anim.window_fade_open_exit;
    }

    @Override
    public int getCloseExit() {
        return R.anim.window_donot_move;
    }

    /**
     * Sets curActivity and the AppLib context before preUiInit and initScreen, because initScreen
     * reads appContext. Views and mResService are looked up before showSplash, since the policy,
     * ad and permission paths use rootView, mIvLogo and the ad views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second instance created while start-up is still running closes itself without touching
        // any shared state.
        if(isIniting) {
            isNeedInit = false;
            finish();
            return;
        }
        isIniting = true;
        VApplication.getApplication().curActivity = this;
        AppLib.getInstance().appContext = VApplication.getContext();
        startTime = System.currentTimeMillis();
        AppLib.getInstance().preUiInit();
        initScreen();
        setContentView(R.layout.splash_activity_layout);
        rootView = findViewById(R.id.root);
        mIvSplashPic = (ImageView) findViewById(R.id.iv_splash_pic);
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        adImageIv = (ImageView) findViewById(R.id.iv_ad);
        adLayout = (RelativeLayout) findViewById(R.id.ad_ll);
        stepSkipTv = (RelativeLayout) findViewById(R.id.tv_step_skip);
        stepProView = (CircleProgressView) findViewById(R.id.ad_step_pro);
        mResService = AppLib.getInstance().resMgr;

        mResService.updateResource();
        showSplash();
        VLog.v(TAG, "APP 启动耗时---onCreate ："+(System.currentTimeMillis()-startTime));
    }

    /**
     * For request code 1, every result is checked against needPermissions, and only a denied
     * mandatory permission clears isneedPermissionOk. For example, storage write granted and fine
     * location denied leaves the flag true, so start-up goes on with a one-second head delay. Any
     * other request code, or an empty permissions array, shows the retry dialog instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                isNeedPermissionOK(permissions[i], grantResults[i]);
            }
            if (!isneedPermissionOk) {
                String tip = getString(R.string.request_permissions_result_tip, getString(cn.smssdk.R.string.app_name));
                showFirmDlg(tip);
            } else {
                dohasPermissionThing(true);
            }
        } else {
            String tip = getString(R.string.request_permissions_result_tip, getString(cn.smssdk.R.string.app_name));
            showFirmDlg(tip);
        }
    }


    /**
     * The retry dialog cannot be closed with back. Confirm resets isneedPermissionOk to true and
     * runs onCallPermission again, which asks only for what is still missing. Cancel finishes the
     * activity.
     */
    private void showFirmDlg(String tip) {
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this, tip);
        dlg.isBackCancel = false;
        String btnTxt = getString(R.string.request_permissions_result_too);
        dlg.setConfirmBtnText( btnTxt);
        String textBtn = getString(R.string.sim_first_acitvate_user_know);
        dlg.setCancelBtnText( textBtn);
        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                isneedPermissionOk = true;
                onCallPermission();
            }
        });
        dlg.setCancleCallBack(new VCallBack() {
            @Override
            public Object callBack(Object object) {
                finish();
                return null;
            }
        });
        dlg.show();
    }

    /**
     * Synchronized on the activity, so the surface thread and the initInnerAndDelay thread cannot
     * run it at the same time. The version name falls back to the app_ver resource when the
     * package lookup throws. globalHandler and appVer are set before firstInit.
     */
    private synchronized void initInner() {
        String versionName = getResources().getString(R.string.app_ver);
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName; // current version name
        } catch (PackageManager.NameNotFoundException e) {
        }
        AppLib.getInstance().globalHandler = VApplication.getApplication().globalUiHanlder;
        AppLib.getInstance().appVer = versionName;
        AppLib.getInstance().firstInit();

        // Applies the locale held by configMgr once firstInit has run.
        AppLib.getInstance().configMgr.setCurLocal(AppLib.getInstance().configMgr.getCurLocale());
        VideoOperateMgr.init();
        VCacheUtil.init();
        // waitInitOk will not finish until this flag is true.
        VApplication.getApplication().isInited = true;
        accountService = AppLib.getInstance().userMgr;
        if (accountService != null && !GlobalConfig.IS_ABROAD_PHONE) {
            VLog.v(TAG, "Register SVR_USER_FORCE_BIND_PHONE");
            accountService.register(GlobalMsgID.SVR_USER_FORCE_BIND_PHONE, phoneBindListener);
        }
    }

    /**
     * One-second countdown held through WeakTimerTask. With time 3, ticks at 0, 1 and 2 s count
     * down 3→2→1→0, and the tick at 3 s stops the timer and sets isAdShowTimeEnough, so the wait
     * takes about time seconds.
     */
    private static class AdShowTimerTask extends WeakTimerTask<SplashActivity> {
        private long time;

        public AdShowTimerTask(SplashActivity object, long time) {
            super(object);
            this.time = time;
        }

        @Override
        protected void runWithTarget(SplashActivity target) {
            if (time <= 0){
                target.stopAdShowTimer();
                target.isAdShowTimeEnough = true;
            }else {
                time--;
            }
        }
    }

    /**
     * Same countdown as AdShowTimerTask, but it sets isSplashPicTimeEnough before stopping its
     * timer.
     */
    private static class SplashPicShowTimerTask extends WeakTimerTask<SplashActivity> {
        private long time;

        public SplashPicShowTimerTask(SplashActivity object, long time) {
            super(object);
            this.time = time;
        }

        @Override
        protected void runWithTarget(SplashActivity target) {
            if (time <= 0) {
                target.isSplashPicTimeEnough = true;
                target.stopSplashPicShowTimer();
            } else {
                time--;
            }
        }
    }

    /**
     * Each tick adds 1 to stepProCount and pushes count times stepPro to the ring through the
     * non-UI-thread setter, since it runs on the timer thread. The tick after the count reaches
     * 100 sets isProgressShowEnd and stops the timer.
     */
    private static class StepProTimerTask extends WeakTimerTask<SplashActivity> {
        public StepProTimerTask(SplashActivity object) {
            super(object);
        }

        @Override
        protected void runWithTarget(SplashActivity target) {
            if (target.stepProCount < 100){
                target.stepProCount++;

                target.stepProView.setProgressNotInUiThread((int)(target.stepProCount*target.stepPro));
            }else {
                target.isProgressShowEnd = true;
                target.stopStepProTimer();
            }
        }
    }

    /**
     * Stops any running ad timer first so a restart never leaves two countdowns. The task then
     * fires right away and every 1000 ms.
     */
    private void startAdShowTimer(){
        stopAdShowTimer();
        adShowTimer = new VTimer("ad_show_time");

        adShowTimerTask = new AdShowTimerTask(this, AD_SHOW_TIME);
        adShowTimer.schedule(adShowTimerTask,0,1000);
    }

    /**
     * Cancels and purges the timer, then nulls it so repeated calls, including those from
     * onDestroy, do nothing.
     */
    private void stopAdShowTimer(){
        if (adShowTimer != null) {
            adShowTimer.cancel();
            adShowTimer.purge();
            adShowTimer = null;
        }
    }

    /**
     * The period is AD_SHOW_TIME·1000/100, so the 100 ticks span AD_SHOW_TIME seconds. For
     * example, an ad showTime of 3 gives AD_SHOW_TIME 5 and a 50 ms period, about 5 s in all. A
     * zero AD_SHOW_TIME is treated as one second, giving a 10 ms period instead of 0.
     */
    private void startStepProTimer() {
        stopStepProTimer();
        stepProTimer = new VTimer("step_pro_time");

        long time = AD_SHOW_TIME*1000;
        if (time == 0){
            time = 1000;
        }
        stepPro = 1;

        stepProTimerTask = new StepProTimerTask(this);
        stepProTimer.schedule(stepProTimerTask,0,time/100);
    }

    private void stopStepProTimer(){
        if (stepProTimer != null) {
            stepProTimer.cancel();
            stepProTimer.purge();
            stepProTimer = null;
        }
    }

    /**
     * Restarts the splash-picture countdown with SPLASH_PIC_SHOW_TIME on a one-second period.
     */
    private void startSplashPicShowTimer() {
        stopSplashPicShowTimer();
        splashPicShowTimer = new VTimer("splash_pic_time");

        splashPicShowTimerTask = new SplashPicShowTimerTask(this, SPLASH_PIC_SHOW_TIME);
        splashPicShowTimer.schedule(splashPicShowTimerTask, 0, 1000);
    }

    private void stopSplashPicShowTimer() {
        if (splashPicShowTimer != null) {
            splashPicShowTimer.cancel();
            splashPicShowTimer.purge();
            splashPicShowTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on its own thread. delayFirst adds one second first, and is true only when permissions
     * came back from the system dialog. It then waits for isFirstResume to go false before running
     * initInner and initDelay here.
     */
    private void initInnerAndDelay(final boolean delayFirst) {
        new Thread() {
            @Override
            public void run() {
                if(delayFirst) {
                    TimeUtils.sleep(1000);
                }
                while (isFirstResume) {
                    TimeUtils.sleep(MAIN_LOOPER_TIME);
                }
                VLog.v(TAG, "APP 启动耗时---initInner start  ："+(System.currentTimeMillis()-startTime));
                initInner();
                VLog.v(TAG, "APP 启动耗时---initInner end  ："+(System.currentTimeMillis()-startTime));
                initDelay();
            };
        }.start();
    }
    /**
     * 准备初始化app
     */
    private void doInit() {
        initThreadPool();
        initVSDK();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                doOnMainThread();
            }
        });

        new VRunnable("splash_initInner") {
            // Loops until statusList exists, isInited is true and every status is ready, then
            // records isInitOk. With an ad shown it also waits for both the ad countdown and the
            // progress ring. For example, if everything is ready at 1.2 s, the skip view appears,
            // the ring runs for AD_SHOW_TIME seconds, and the loop exits once both flags are true.
            private void waitInitOk() {
                while(true) {
                    boolean isOk = false;
                    if(statusList==null||!VApplication.getApplication().isInited) {
                        TimeUtils.sleep(MAIN_LOOPER_TIME);
                    }else {
                        isOk = true;
                        for (int i = 0; i < statusList.size(); i++) {
                            if(!statusList.get(i).ready){//没准备好，wait一定数量的时间继续尝试
                                TimeUtils.sleep(MAIN_LOOPER_TIME);
                                isOk = false;
                                break;
                            }
                        }
                        isInitOk = isOk;
                        // The first pass that finds everything ready while an ad is up reveals the
                        // skip view and starts the progress ring; setStepVisible itself ensures
                        // this happens once.
                        if (isOk && isShowAd && stepSkipTv.getVisibility() == View.GONE){
                            setStepVisible();
                        }
                        if (isShowAd&&!isAdShowTimeEnough) {
                            isOk = false;
                        }
                        if (isShowAd&&!isProgressShowEnd) {
                            isOk = false;
                            continue;
                        }
                        if (isOk) break;
                    }
                }
            }
            // Moves navigation to the UI thread by posting stepSplash to the shared handler.
            @Override
            protected void onFinish2() {
                super.onFinish2();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stepSplash();
                    }
                });
            }
            // Skips navigation only when the activity is finishing, isIniting is false and
            // isCallFinish is true all at once; stepSplashActivty still returns early on
            // isCallFinish.
            protected void stepSplash () {
                if (!isFinishing() || isIniting || !isCallFinish) {
                    stepSplashActivty();
                }
            };
            @Override
            public void vrun() {
                VLog.v(TAG, "APP 启动耗时---waitInitOk start："+(System.currentTimeMillis()-startTime));
                waitInitOk();
                VLog.v(TAG, "APP 启动耗时---waitInitOk end："+(System.currentTimeMillis()-startTime));
            }
        }.start();
    }

    /**
     * Runs on the UI thread. Each init step posts its own runnable and returns its status right
     * away, so all three start false and flip later in queue order.
     */
    private void doOnMainThread() {
        statusList = new ArrayList<InitStatus>();
        statusList.add(initBase());
        statusList.add(initBundleData());
        statusList.add(initThirdSDK());
    }

    /**
     * 检测关键的msgID设置是否重复
     */
    private boolean checkMsgId() {
        boolean isOk = true;
        try {
            Field[] fs = GlobalMsgID.class.getFields();
            Set<Integer> msgSet = new HashSet<Integer>();
            for (Field f : fs) {
                int value = f.getInt(null);
                boolean isAdd = msgSet.add(value);
                if(!isAdd){
                    String message = "GlobalMsgID."+f.getName()+" = "+Integer.toHexString(f.getInt(null))+" 重复定义，请修改";
                    VToast.makeLong(message);
                    VLog.e(TAG, message);
                    isOk = false;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return isOk;
    }

    /**
     * 首选启动好的必须组件
     */
    private InitStatus initBase(){
        final long startTime = System.currentTimeMillis();
        VLog.v(TAG, "initBase start : "+startTime);
        final InitStatus status = new InitStatus();
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                //数据库
                DatabaseService.startDatabaseService(SplashActivity.this);
                VToast.init();
                if (GlobalConfig.IS_DEV_MODE) {
                    boolean isDefineError = !checkMsgId();
                    if (isDefineError) {
                        return;
                    }
                }
                status.ready = true;
                VLog.v(TAG, "initBase cost : "+(System.currentTimeMillis()-startTime));
            }
        });
        return status;
    }

    /**
     * 读取启动参数（推送消息或外部链接）
     */
    private InitStatus initBundleData() {
        final long startTime = System.currentTimeMillis();
        VLog.v(TAG, "initBundleData start = " + startTime);
        final InitStatus status = new InitStatus();
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    Intent intent = getIntent();
                    isStartFromPushMsg = intent.getIntExtra(EXTRA_START_FROM_FLAG, START_FROM_FLAG_LAUCHER) == START_FROM_FLAG_PUSH_MSG;
                    pushMsg = (VPushMsg) getIntent().getParcelableExtra(EXTRA_PUSH_MSG);
                    uri = getIntent().getData();
                    if (uri != null) {
                        String idStr = uri.getQueryParameter("id");
                        long resId;
                        if (!StringUtils.isEmpty(idStr) && StringUtils.isNumbers(idStr)) {
                            resId = Long.parseLong(idStr);
                        } else {
                            resId = 0;
                        }
                        String webLink = "http://app.vendor.example/d/res/" + resId;
                        isStartFromPushMsg = resId > 0;
                        pushMsg = new VPushMsg();
                        pushMsg.msgLink = webLink;
                        VLog.v(TAG, "detail webLink : " + webLink);
                    }
                } catch (Exception e) {
                    // 参数异常时按普通启动处理
                } finally {
                    status.ready = true;
                    VLog.v(TAG, "initBundleData cost = " + (System.currentTimeMillis() - startTime));
                }
            }
        });
        return status;
    }

    /**
     * The map and share SDKs start only when third-party SDKs are supported, and the shop SDK only
     * when GlobalConfig allows it. initDevMode always runs, and the status is set last.
     */
    private InitStatus initThirdSDK() {
        final long startTime = System.currentTimeMillis();
        VLog.v(TAG, "initThirdSDK start = "+startTime);
        final InitStatus status = new InitStatus();
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (VerConstant.isSupportThirdSdk()) {
                    long iniBaiduStart = System.currentTimeMillis();
                    //百度
                    initBaiduSDK();
                    VLog.v(TAG, "initBaiduSDK cost = " + (System.currentTimeMillis() - iniBaiduStart));
                    long initShareStart = System.currentTimeMillis();
                    initShareSDK();
                    VLog.v(TAG, "initShareSDK cost = " + (System.currentTimeMillis() - initShareStart));
                }
                if (GlobalConfig.isSupportYouZan()) {
                    VLog.v(TAG, "YouzanSDK.init...");
                    YouzanSDK.init(VApplication.getApplication(), getString(R.string.vyou_youzan_sdk_ua));
                }

                VApplication.getApplication().initDevMode();

                status.ready = true;
                VLog.v(TAG, "initThirdSDK cost = "+(System.currentTimeMillis()-startTime));
            }
        });
        return status;
    }

    /**
     * True only when Build.BRAND matches the listed brand, ignoring case, and the API level is 21
     * or 22.
     */
    private boolean isVIVO5System() {
        String vendor = android.os.Build.BRAND;
        int api = android.os.Build.VERSION.SDK_INT;
        VLog.v(TAG, "isVIVO5System android.os.Build.BRAND = "+vendor+", android.os.Build.VERSION.SDK_INT = "+api);

        if ("vivo".equalsIgnoreCase(vendor)
                && (api >= Build.VERSION_CODES.LOLLIPOP && api <=Build.VERSION_CODES.LOLLIPOP_MR1)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 准备欢迎页面
     */
    private void stepSplashActivty() {
        VLog.v(TAG, "splash onresume init done..." + "isCallFinish:" + isCallFinish);
        String lastVersionName = (String) VParams.getParam("app_last_version_tagstring", "v1.0.0.1");
        if (isCallFinish) {
            return;
        }
        if (isVIVO5System()) {
            mResService.resetComponentName(getPackageManager(), SPLASH_ACTIVITY, SPLASH_ACTIVITY_DEFAULT, SPLASH_ACTIVITY_UPDATE_ICON);
        }
        // A push or link start opens the home page and passes the push message and link on to it.
        if (isStartFromPushMsg) {
            Intent pushIntent = new Intent(SplashActivity.this,
                    GlobalConfig.isCarVersion() ? MainActivity4Car.class : MainActivity.class);
            pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pushIntent.putExtra("is_need_query_ad", true);
            pushIntent.putExtra(EXTRA_START_FROM_FLAG, START_FROM_FLAG_PUSH_MSG);
            pushIntent.putExtra(EXTRA_PUSH_MSG, (Parcelable) pushMsg);
            pushIntent.setData(uri);
            startActivity(pushIntent);
            finish();
            isCallFinish = true;
        } else {
            User user = AppLib.getInstance().userMgr.getUser();
            if (GlobalConfig.isRoadEyesVersion() && (user == null || user.isManualLogout)) {
                Intent loginIntent = new Intent(SplashActivity.this, IntroActivity.class);
                loginIntent.putExtra("form_splash", IntroActivity.FORM_SPLASH_VALUE);
                startActivity(loginIntent);
                finish();
                isCallFinish = true;
            } else if (UpdateMgr.isLower(lastVersionName, AppLib.getInstance().appVer) && LanguageSupportChecker.isSupportFunctionWizard(null)) {
                VParams.putParam("app_last_version_tagstring", AppLib.getInstance().appVer);
                Intent wizardIntent = new Intent(SplashActivity.this, IntroActivity.class);
                wizardIntent.putExtra("form_splash", IntroActivity.FORM_SPLASH_VALUE);
                wizardIntent.putExtra("is_need_query_ad", true);
                startActivity(wizardIntent);
                finish();
                isCallFinish = true;
            } else {
                if (!isVIVO5System()) {
                    mResService.checkResUpdate(getPackageManager(), SPLASH_ACTIVITY_DEFAULT, SPLASH_ACTIVITY_UPDATE_ICON, SPLASH_ACTIVITY);
                }
                jumpIntoMainHome();
            }
        }

        // Runs after whichever screen was started, but is skipped by the early return.
        if (ProcessConstant.IS_ENABLE_BG_DOWN) {
            //闹钟接口
            AlarmBroadcastMgr.startTask();
            //开启后台上传下载任务监控服务
            Intent serviceIntent = new Intent(SplashActivity.this, BgProcessService.class);
            startService(serviceIntent);
        }
    }

    /**
     * Set each time a target screen is started from this activity; stepSplashActivty and
     * stepSplash read it to avoid a second navigation.
     */
    private boolean isCallFinish = false;
    //跳转主页
    private void jumpIntoMainHome() {
        Intent mainIntent = new Intent(SplashActivity.this,
                GlobalConfig.isCarVersion() ? MainActivity4Car.class : MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("is_need_query_ad", true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        startActivity(mainIntent);
        finish();
        isCallFinish = true;
        VLog.v(TAG, "APP 启动耗时---jumpIntoMainHome ："+(System.currentTimeMillis()-startTime));
    }

    @Override
    public void onBackPressed() {
        //启动过程中屏蔽返回键
    }

    /**
     * The receiver exists only when initBaiduSDK registered it in dev mode. All three timers are
     * stopped and the bind listener removed. isIniting is cleared last so a later SplashActivity
     * can start up again.
     */
    @Override
    protected void onDestroy() {
        VLog.v(TAG, "onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        stopAdShowTimer();
        stopStepProTimer();
        stopSplashPicShowTimer();
        if (accountService != null ) {
            accountService.unRegister(phoneBindListener);
        }
        super.onDestroy();
        isIniting = false;
    }

    /**
     * Posted to the global handler. The static activityVisible flag on VerfyPhoneActivity is set
     * before starting it, so repeated bind messages open only one verification screen. The splash
     * then finishes.
     */
    private void verifyPhone() {
        AppLib.getInstance().globalHandler.post(new VRunnable("") {
            @Override
            public void vrun() {
                VLog.v(TAG,"isShowing  "+VerfyPhoneActivity.activityVisible);
                if(VerfyPhoneActivity.activityVisible){
                    return;
                }
                VerfyPhoneActivity.activityVisible = true;
                Intent intent = new Intent(SplashActivity.this, VerfyPhoneActivity.class);
                intent.putExtra("extra_number", "");
                intent.putExtra("extra_area_code", "");
                intent.putExtra("extra_bind_phone_type", VerfyPhoneActivity.BIND_PHONE_TYPE_FORCE);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Starts MobSDK with the key and secret from resources, reports the policy grant as accepted,
     * then sets up ShareUtils with the application context.
     */
    private void initShareSDK() {
        long mobTime = System.currentTimeMillis();
        MobSDK.init(VApplication.getContext(), getString(R.string.mob_appkey), getString(R.string.mob_appsecret));
        MobSDK.submitPolicyGrantResult(true, null);
        VLog.v(TAG,"MobSDK.init cost = "+(System.currentTimeMillis() - mobTime));

        long shareUtilTime = System.currentTimeMillis();
        ShareUtils.getInstance().init(VApplication.getContext());
        VLog.v(TAG,"ShareUtils.init cost = "+(System.currentTimeMillis() - shareUtilTime));
    }

    /**
     * Privacy agreement is set on both the location client and the map SDK before
     * SDKInitializer.initialize. In dev mode only, a receiver logs the SDK's two key-check failure
     * actions. Any exception is logged and start-up continues.
     */
    private void initBaiduSDK() {
        // 初始化地图
        try{
            LocationClient.setAgreePrivacy(true);
            SDKInitializer.setAgreePrivacy(VApplication.getContext(), true);
            SDKInitializer.initialize(VApplication.getContext());
            if (GlobalConfig.IS_DEV_MODE) {
                // 初始化广播监听类mReceiver
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        VLog.e("SplashActivity","action: "+action);

                        if (action.equals("permission check error")) {
                            VLog.e("SplashActivity","key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
                        } else if (action.equals("network error")) {
                            VLog.e("SplashActivity","key 验证网络出错!");
                        }
                    }
                };
                // 注册 SDK 广播监听者
                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction("permission check error");
                iFilter.addAction("network error");
                registerReceiver(mReceiver, iFilter);
            }
        }catch (Exception e){
            VLog.e(TAG,e);
        }
    }

    /**
     * Configures VSDK entirely from string resources. Each abroad flag is true only when its
     * resource equals the exact string "true".
     */
    private void initVSDK() {
        VSDK.initBaiduAK(getString(R.string.vyou_baidu_map_key), getString(R.string.vyou_baidu_trans_app_id),
                getString(R.string.vyou_baidu_trans_secret));
        VSDK.initS3(getString(R.string.vyou_amazon_s3_cognito_pool_id), getString(R.string.vyou_amazon_s3_upload_pre_path),
                getString(R.string.vyou_amazon_s3_bucket_names), getString(R.string.vyou_amazon_s3_region));
        VSDK.initQQ(getString(R.string.vyou_qq_cloud_app_id));
        VSDK.initQiniu(getString(R.string.vyou_qiniu_cloud_down_pre_video),
                getString(R.string.vyou_qiniu_cloud_down_pre_other));
        VSDK.initServerUpdate(getString(R.string.vyou_server_update_pre_release),
                getString(R.string.vyou_server_update_pre_beta));
        VSDK.initServerApi(getString(R.string.vyou_server_api_pre_release_http), getString(R.string.vyou_server_api_pre_release_https),
                getString(R.string.vyou_server_api_share_release_https), getString(R.string.vyou_server_api_shopping_release_http),
                "true".equals(getString(R.string.vyou_server_api_pre_release_abroad)),
                getString(R.string.vyou_server_api_pre_beta_http), getString(R.string.vyou_server_api_pre_beta_https),
                "true".equals(getString(R.string.vyou_server_api_pre_beta_abroad)));

        VApplication.getApplication().initUmeng();
    }

    /**
     * Runs on the background init thread after initInner. Push setup happens only when third-party
     * SDKs are supported.
     */
    private void initDelay(){
        VApplication.getApplication().startMonitorChildProcess();
        VApplication.getApplication().initMsgHandler();
        VApplication.getApplication().collectAnrLog();
        ErrCodeStr.loadErrorInfo(this);
        BaiduMapUtils.init(AppLib.getInstance().appContext);
        AppLib.getInstance().initDelay();
        if (VerConstant.isSupportThirdSdk()) {
            initPushSDK();
        }
    }
    /**
     * Returns without push setup in the road-eyes custom mode.
     */
    private void initPushSDK() {
        if(GlobalConfig.appMode==GlobalConfig.APP_MODE.Custom_roadeyes){
            return;
        }

        GlobalConfig.isSupportMsgPush();
    }

    /**
     * Every permission asked for on API 23 and later; only those not yet granted are requested.
     */
    private String[] requestPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Only permissions in this list must be granted; denying any other requested permission still
     * lets start-up continue.
     */
    private String[] needPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Starts true and is cleared by a denied mandatory permission. Once false, isNeedPermissionOK
     * skips further checks until the retry dialog's confirm sets it back to true.
     */
    private boolean isneedPermissionOk = true;
    private void isNeedPermissionOK(String permission,int grantResult){
        if (!isneedPermissionOk){
            return;
        }
        for (String needPermission : needPermissions) {
            if (needPermission.equals(permission)&&grantResult!=PackageManager.PERMISSION_GRANTED) {
                isneedPermissionOk = false;
                break;
            }
        }
    }
    /**
     * Turns on log writing first. Geometry builds and devices below API 23 skip runtime requests
     * and go straight on. Otherwise only the missing permissions are requested with code 1, and
     * with none missing, start-up continues without the one-second delay.
     */
    public void onCallPermission() {
        VLog.setAllowWrite(true);
        if (GlobalConfig.isGeometry()) {
            dohasPermissionThing(false);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> result = new ArrayList<>();
            for (final String permission : requestPermissions) {
                if (this.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {// 没有申请
                    result.add(permission);
                }
            }
            if(result.isEmpty()) {
                dohasPermissionThing(false);
            }else {
                requestPermissions(result.toArray(new String[result.size()]), 1);
            }
        } else {
            dohasPermissionThing(false);
        }
    }
    /**
     * 已有权限了做的事情
     */
    private void dohasPermissionThing(boolean delayFirst){
        initAdShow();
        initInnerAndDelay(delayFirst);
        if (isNeedInit && isFirstResume) {
            VLog.v(TAG, "APP 启动耗时---onResume ："+(System.currentTimeMillis()-startTime));
            doInit();
            isFirstResume = false;
        }
    }

    /**
     * Only geometry builds show the privacy-policy dialog.
     */
    private boolean isNeedShowPolicyDialog() {
        if (GlobalConfig.isGeometry()) {
            return true;
        }
        return false;
    }

    /**
     * With a boot ad available, it shows the ad bitmap on a white root and sets AD_SHOW_TIME to
     * the ad's showTime plus 2, for example 3 becoming 5 seconds. Listeners and the countdown are
     * set up before isShowAd is set.
     */
    private void initAdShow() {
        //判断是否需要显示闪屏广告
        if (AppLib.getInstance().appBootScreenService.isNeedShowBootAd()) {
            rootView.setBackgroundColor(getResources().getColor(R.color.white));
            Bitmap adBitmap = AppLib.getInstance().appBootScreenService.getAdBitmap();
            adImageIv.setImageBitmap(adBitmap);
            adLayout.setVisibility(View.VISIBLE);
            AD_SHOW_TIME = AppLib.getInstance().appBootScreenService.appBootScreen.showTime + 2;
            initAdStepSkipListener();
            startAdShowTimer();
            isShowAd = true;
        }
    }
    /* 启动页面的入口 */
    private void showSplash() {
        if (GlobalConfig.isGeometry()) {
            rootView.setBackgroundResource(R.color.comm_transparent_00);
            mIvLogo.setBackgroundResource(R.color.comm_transparent_00);
        }
        if (isNeedShowPolicyDialog()) {
            boolean isAgree = (boolean) VParams.getParam("app_privacy_policy_is_agree_tagboolean",
                    false);
            if (!isAgree) {
                showPrivacyPolicyDialog();
            } else {
                onCallPermission();
            }
        } else {
            onCallPermission();
        }
    }

    /**
     * The dialog is 80% of the screen width, for example 864 px on a 1080 px screen. The link span
     * runs from one character before the title's place in the content to one past its end; a title
     * at index 10 with length 4 gives 9 to 15. If the title is missing or sits at index 0, a fixed
     * start is used. The bold span assumes the content has at least 40 characters.
     */
    private void showPrivacyPolicyDialog() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int ww = (int) (w * 0.8);
        final PrivacyTipsDialog tipsDialog = new PrivacyTipsDialog(this);
        tipsDialog.setViewLayoutParams(ww, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsDialog.setSimpleCancelTxt(getString(R.string.disagree));
        tipsDialog.setSimpleConfirmTxt(getString(R.string.agree));

        String privacyPolicyStr = getString(R.string.privacy_policy_dialog_title);
        String tipsDlgContent = getString(R.string.privacy_policy_dialog_content);
        int start = tipsDlgContent.indexOf(privacyPolicyStr) - 1;
        if (start < 0) {
            start = 157;
        }
        int end = start + privacyPolicyStr.length() + 2;
        tipsDialog.setSimpleTitleBig(privacyPolicyStr);
        SpannableString spannableString = new SpannableString(tipsDlgContent);

        //隐私协议链接
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                VLog.v(TAG, "ClickableSpan");
                Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                intent.putExtra("web_url", getString(R.string.app_treaty_address_url));
                intent.putExtra("islocal", true);
                intent.putExtra("title",  getString(R.string.about_btn_treaty_text));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_red_ff0000));
                ds.setUnderlineText(false);
            }
        }, start, end, spannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //加粗
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 40, spannableString.SPAN_INCLUSIVE_INCLUSIVE);
        //可点击
        tipsDialog.mTvSimpleDes.setMovementMethod(LinkMovementMethod.getInstance());
        tipsDialog.setSimpleDesSmall("");
        tipsDialog.mTvSimpleDes.setText(spannableString);
        tipsDialog.mTvSimpleDes.setGravity(Gravity.START);

        tipsDialog.isBackCancel = true;
        tipsDialog.setPrivacyTipsDailogClickListener(new PrivacyTipsDialog.OnPrivacyTipsDailogWithBackClickListener() {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                finish();
            }

            // Saves agreement so later launches skip the dialog, then goes on to the permission
            // step; back and cancel both finish the activity.
            @Override
            public void onConfirm(PrivacyTipsDialog dialog) {
                super.onConfirm(dialog);
                VParams.putParam("app_privacy_policy_is_agree_tagboolean", true);
                onCallPermission();
            }

            @Override
            public void onCancel(PrivacyTipsDialog dialog) {
                super.onCancel(dialog);
                finish();
            }
        });
        tipsDialog.show();
    }

    /**
     * Compares the long side to the short side regardless of orientation. A ratio of at least
     * about 17:9 marks the phone as full screen: 1080×2160 gives 2.0 and sets the flag, while
     * 1080×1920 gives about 1.78 and leaves it unset.
     */
    private void initScreen(){
        DisplayMetrics dm = DisplayUtils.getDisplaySize(AppLib.getInstance().appContext);
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        if(width > height){
            width = dm.heightPixels;
            height = dm.widthPixels;
        }
        float whRatio = height/width;
        if(whRatio>=1.8888888f){
            PhoneMgr.IS_FULL_SCREEN = true;
        }
    }

    /**
     * 线程池初始化：核心线程数为cpu核数的3倍（限定在12~20），最大线程数45，排队数为cpu核数的1/3（限定在1~4）
     */
    private void initThreadPool(){
        int cpuNum = PhoneMgr.getCpuNum();
        int corPoolSize = cpuNum*3;
        int waitQueueSize = Math.round(cpuNum/3f);
        if(corPoolSize<12){
            corPoolSize = 12;
        } else if(corPoolSize>20){
            corPoolSize = 20;
        }
        if(waitQueueSize<1){
            waitQueueSize = 1;
        } else if(waitQueueSize>4){
            waitQueueSize = 4;
        }
        VThreadPool.init(corPoolSize, 45, waitQueueSize);
        VLog.setExecutor(VThreadPool.getInstance().getThreadPool());

        if (GlobalConfig.IS_DEV_MODE) {
            VLog.e(TAG, "cpuNum:" + cpuNum + " corePoolSize:" + corPoolSize + " maximumPoolSize:" + 45 + " waitQueueSize:" + waitQueueSize);
            if (VThreadPool.getInstance().getThreadPool().getCorePoolSize() != corPoolSize
                    || VThreadPool.getInstance().getThreadPool().getMaximumPoolSize() != 45) {
                VToast.makeLong("VThreadPool init failed.");
            }
        }
    }


    /**
     * The skip view, visible only after init is done, navigates at once. Tapping the ad always
     * ends the progress wait. When init is done and the ad has a link, it sets isCallFinish before
     * opening the web page, forwarding any push data, so the wait loop's later stepSplashActivty
     * call returns early.
     */
    private void initAdStepSkipListener() {
        stepSkipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepSplashActivty();
            }
        });
        adImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProgressShowEnd = true;
                VLog.d(TAG, "adImageIv.setOnClickListener isInitOk:" + isInitOk);
                if (isInitOk && !StringUtils.isEmpty(AppLib.getInstance().appBootScreenService.appBootScreen.adLink)/* 有链接跳转 */) {
                    isCallFinish = true;
                    Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("web_url", AppLib.getInstance().appBootScreenService.appBootScreen.adLink);
                    intent.putExtra("title", "");
                    intent.putExtra("is_from_splashactivity_ad", true);
                    intent.putExtra("is_need_query_ad", true);
                    if (isStartFromPushMsg) {
                        intent.putExtra(EXTRA_START_FROM_FLAG, START_FROM_FLAG_PUSH_MSG);
                        intent.putExtra(EXTRA_PUSH_MSG, (Parcelable) pushMsg);
                        intent.setData(uri);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Called from the worker thread, so the view change is posted to the UI thread; isShowStep
     * makes it show the skip view and start the ring only once.
     */
    private void setStepVisible() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowStep) {
                    isShowStep = true;
                    stepSkipTv.setVisibility(View.VISIBLE);
                    stepProView.setMaxProgress(100);
                    startStepProTimer();
                }
            }
        });
    }
}
