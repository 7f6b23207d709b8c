/*
 * Application subclass that stores itself in a static field in onCreate, creates a main-looper
 * handler and initialises GlobalConfig. The other init methods are called separately and read
 * GlobalConfig, so they depend on onCreate having run first. startMonitorChildProcess and
 * initMsgHandler guard against being called twice. collectAnrLog copies the system ANR traces into
 * VLog's system log file.
 */
package com.bririrex.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.sync.BgProcessService;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiMsgHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用入口：持有全局的ui handler、当前界面和初始化状态
 */
public class VApplication extends Application {
    private static final String TAG = "VApplication";
    /** 系统记录的ANR日志 */
    private static final String ANR_TRACES_PATH = "/data/anr/traces.txt";
    /**
     * This field is set only in onCreate. Before that, getApplication returns null and getContext
     * throws NullPointerException.
     */
    private static VApplication application;

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    public Handler globalUiHanlder;
    public Activity curActivity;
    public boolean isInited = false;
    private UiMsgHandler uiMsgHandler;
    private BroadcastReceiver childProcessReceiver;

    public static VApplication getApplication() {
        return application;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        globalUiHanlder = new Handler(Looper.getMainLooper());
        GlobalConfig.init(this);
    }

    public void initUmeng() {
        if (GlobalConfig.isSupportUMeng()) {
            MobclickAgent.setDebugMode(GlobalConfig.IS_DEV_MODE);
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        }
    }

    /**
     * 开发模式下打开严格模式，打印主线程的磁盘和网络操作
     */
    public void initDevMode() {
        if (GlobalConfig.IS_DEV_MODE) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }

    /**
     * 后台下载进程异常时重新拉起它
     */
    public void startMonitorChildProcess() {
        // Registering only once keeps a second call from adding a duplicate receiver, which would
        // try to reboot the background process twice per broadcast.
        if (childProcessReceiver != null) {
            return;
        }
        childProcessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VLog.w(TAG, "child process exception, try to reboot it");
                BgProcessService.tryRebootBgProcess(context);
            }
        };
        registerReceiver(childProcessReceiver, new IntentFilter(ProcessConstant.ACTION_CHILD_PROCESS_EXCEPTION));
    }

    public void initMsgHandler() {
        if (uiMsgHandler == null) {
            uiMsgHandler = new UiMsgHandler(this);
        }
    }

    /**
     * 把系统的ANR记录复制到系统日志，随日志一起上传
     */
    public void collectAnrLog() {
        File traces = new File(ANR_TRACES_PATH);
        // If the traces file is absent or unreadable, the method returns silently without touching
        // the log.
        if (!traces.canRead()) {
            return;
        }
        File sysLog = new File(VLog.SYS_LOG_PATH);
        sysLog.getParentFile().mkdirs();
        byte[] buf = new byte[8192];
        // The FileOutputStream opens without append, so each call replaces the whole system log
        // file with the traces. try-with-resources closes both streams even when the copy fails
        // partway.
        try (InputStream in = new FileInputStream(traces); OutputStream out = new FileOutputStream(sysLog)) {
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }
}
