/*
 * Runs a long-lived background service that decides when to arm a repeating wake-up alarm for
 * automatic camera-file downloads. On creation it publishes itself as a static instance, builds
 * the download manager, phone manager and DAOs, loads the first stored config and the saved device
 * list into the phone manager, and subscribes to battery and screen-lock messages and to
 * broadcasts from the UI process. msgArrival arms the alarm only when the screen state reports
 * background, the battery is not low, the config and storage allow it and devices exist, and
 * disarms it otherwise. The alarm fires BgCheckDownMgr, which reaches this service through
 * getInstance.
 */
package com.bririrex.app.sdk.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.confmgr.db.VConfigDao;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sync.bs.BgCheckDownMgr;
import com.bririrex.app.sdk.sync.bs.BgDownloadMgr;
import com.bririrex.app.sdk.sync.handler.BgMsgHandler;
import com.bririrex.app.sdk.sync.model.UiStatus;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;

import java.util.Calendar;
import java.util.List;

public class BgProcessService extends Service implements IMsgObserver{
	public static final String TAG = "BgProcessService";
    public static final String Extra_Reboot_Self = "extra_reboot_self";
    /**
     * Passed with control commands in queryRemoterFileList and connectToDev.
     */
    private IMsgHandler handler = new BgMsgHandler();
    Handler mainHandler = new Handler() {
    };
    public UiStatus uiStatus;
    public BgDownloadMgr downMgr;
    public PhoneMgr phoneMgr;
    public DeviceDao devDao;
    public VAlbumDao albumDao;
    public VVideoDao videoDao;
    public VImageDao imageDao;
    public VConfigDao configDao;
    private AlarmManager alarmManager;
    /**
     * Delay in seconds before the first alarm fires: 3 * 60 = 180 s.
     */
    private static final int firstTime = 3 * 60;
    /**
     * Repeat interval of the alarm in milliseconds: 7 * 60 * 1000 = 420000 ms.
     */
    private static final long period = 7 * 60 * 1000;
    /**
     * Non-null only while the repeating check alarm is armed; run, cancelTask and msgArrival test
     * it so the alarm is never armed twice.
     */
    private PendingIntent intent;
    /**
     * BgCheckDownMgr reads this through getInstance and treats null as the service not running.
     */
    private static BgProcessService bgService;
    
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    static public BgProcessService getInstance() {
        return bgService;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after the process is killed.
        return START_STICKY;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any alarm can fire, because BgCheckDownMgr's init fails while this is
        // null.
        bgService = this;
        GlobalConfig.init(this);
        ProcessConstant.setSyncProcess(true);
        // Cancels whatever task BgCheckDownMgr still holds in its static field.
        BgCheckDownMgr.cancelLastTask();
        uiStatus = new UiStatus();
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        
        // 初始化日志
        VLog.LogName = "/vlog_sync_";
        VLog.progressName = "[sync]";
        downMgr = new BgDownloadMgr(this);
        // 初始化手机管理对象
        phoneMgr = new PhoneMgr(this);
        phoneMgr.preInit();
        phoneMgr.init();
        configDao = new VConfigDao(this);
        devDao = new DeviceDao(this);
        albumDao = new VAlbumDao(this);
        videoDao = new VVideoDao(this);
        imageDao = new VImageDao(this);
        // getConfig reads configDao, so this must come after the DAOs are created.
        phoneMgr.setConfig(getConfig());
        phoneMgr.setDevcieList(devDao.queryAll(), true);
        phoneMgr.register(GlobalMsgID.PHONE_PATTERY_CHANGE, this);
        phoneMgr.register(GlobalMsgID.PHONE_SCRREN_LOCK_CHANGE, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ProcessConstant.ACTION_NAME_UI_PROCESS_LIVE);
        filter.addAction(ProcessConstant.ACTION_NAME_UI_PROCESS_CONNECT_DEV);
        filter.addAction(ProcessConstant.ACTION_NAME_UI_PROCESS_DOWNLOAD);
        // These broadcasts keep uiStatus current; BgCheckDownMgr checks it before each cycle.
        registerReceiver(uiProcessStateRecv, filter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        VLog.i(TAG, "BgProcess Destroy...");
        // Disarms the alarm and cancels a running cycle, then asks for a restart, which happens
        // only if IS_ENABLE_BG_DOWN is true.
        cancelTask();
        tryRebootBgProcess(BgProcessService.this);
        mainHandler.removeCallbacksAndMessages(null);
    }

    private BroadcastReceiver uiProcessStateRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(ProcessConstant.ACTION_NAME_UI_PROCESS_LIVE.equals(intent.getAction())){
                boolean isLive = intent.getExtras().getBoolean(ProcessConstant.EXTRA_UI_STATUS_LIVE);
                uiStatus.updateLiveStatus(isLive);
            }else if(ProcessConstant.ACTION_NAME_UI_PROCESS_CONNECT_DEV.equals(intent.getAction())){
                boolean isConn = intent.getExtras().getBoolean(ProcessConstant.EXTRA_UI_STATUS_CONNECT_DEV);
                uiStatus.updateConnDevStatus(isConn);
                // A UI-side connection disarms the alarm; only a later screen or battery message
                // can re-arm it through startTask.
                if(isConn){
                    cancelTask();
                }
            }else if(ProcessConstant.ACTION_NAME_UI_PROCESS_DOWNLOAD.equals(intent.getAction())){
                boolean isDown = intent.getExtras().getBoolean(ProcessConstant.EXTRA_UI_STATUS_DOWNLOAD);
                uiStatus.updateDownStatus(isDown);
            }
        }
    };
    
    /**
     * Static so receivers can call it with any context; GlobalConfig.init runs before
     * IS_ENABLE_BG_DOWN is read.
     */
    public static void tryRebootBgProcess(Context context) {
        GlobalConfig.init(context);
        VLog.i(TAG, "need reboot bg process? " + ProcessConstant.IS_ENABLE_BG_DOWN);
        if(ProcessConstant.IS_ENABLE_BG_DOWN) {
            Intent intent = new Intent(context, BgProcessService.class);
            context.startService(intent);
        }
    }

    public void queryRemoterFileList(Device dev) {
        if (dev.isPostCamDev()) {
            RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_EVENT_QUERY_REAR, null);
        } else {
            RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_EVENT_QUERY, null, handler);
        }
    }
    
    /**
     * Sets the login level and requests a session, returning its fault number, where 0 means
     * success; the device is marked connected only on success, and BgCheckDownMgr passes level 1.
     */
    public int connectToDev(Device device, int loginLevel) {
        
        device.loginLevel = loginLevel;
        IOVWifiUtils.getThirdPartyWifi(device);
        int faultNo = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_LOGIN_SESSION_REQ, null, handler).faultNo;
        if(faultNo != 0){
            VLog.v(TAG, "get session failed.");
            return faultNo;
        }
        device.isConnected = true;
        VLog.v(TAG, "connect to dev success.");
        return faultNo;
    }
    
    /**
     * Only the first stored row is used; an empty table yields a new default VConfig.
     */
    public VConfig getConfig() {
        List<VConfig> list = configDao.queryAll();
        if(!list.isEmpty()){
            return list.get(0);
        }
        return new VConfig();
    }
    
    public boolean isPatteryLow() {
        return phoneMgr.statusMgr.getPatteryInfo().isPatteryLow();
    }
    
    public boolean isPhoneBg() {
        return phoneMgr.statusMgr.getScreenLockInfo().isPhoneBg();
    }
    
    /**
     * Arms the alarm once; if armed at 12:00:00, the first BgCheckDownMgr broadcast is due at
     * 12:03:00, then every seven minutes.
     */
    private Runnable runnable = new Runnable() {
        
        @Override
        public void run() {
            if(intent != null)
                return;
            
            Intent i = new Intent(bgService, BgCheckDownMgr.class);
            intent = PendingIntent.getBroadcast(bgService, 0, i, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, firstTime); 
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), period, intent); 
            VLog.i(TAG, "startTask()");
        }
    };
    
    /**
     * Both auto-download flags must be true, storage must allow downloads, and the device list,
     * refreshed from the DAO here, must be non-empty before the alarm is armed.
     */
    private void startTask() {
        VConfig config = getConfig();
        phoneMgr.setConfig(config);
        if (!config.isAutoDownFileOnBgRun || !config.isAutoDownFileOnWifi) {
            return;
        }
        if(!phoneMgr.storeMgr.isAllowDownload()) {
            return;
        }
        List<Device> tmp = devDao.queryAll();
        phoneMgr.setDevcieList(tmp, true);
        if(phoneMgr.deviceList.isEmpty()){
            return;
        }
        mainHandler.post(runnable);
    }
    
    /**
     * Stops a running cycle through the static task first, then cancels the alarm and clears
     * intent so startTask can arm it again.
     */
    private void cancelTask() {
        BgCheckDownMgr.cancelLastTask();
        if(intent != null) {
            alarmManager.cancel(intent);
            intent = null;
        }
        VLog.i(TAG, "cancelTask()");
    }

    private void startRebootTask() {
        Intent i = new Intent(this, BgProcessService.class);
        i.putExtra(Extra_Reboot_Self, true);
        PendingIntent pintent = PendingIntent.getService(this, 0, i, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10); 
        long thisTime = calendar.getTimeInMillis();
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, thisTime, 60000L, pintent); 
    }
    
    @Override
    public boolean msgArrival(int msgType, Object arg2) {
        switch (msgType) {
        case GlobalMsgID.PHONE_SCRREN_LOCK_CHANGE:
            if(isPhoneBg()) {
                if (intent != null) {
                    break;
                }
                if (!isPatteryLow()) {
                    startTask();
                }
            } else {
                cancelTask();
            }
            break;
        case GlobalMsgID.PHONE_PATTERY_CHANGE:
            if (isPatteryLow()) {
                cancelTask();
            } else {
                if (intent != null) {
                    break;
                }
                if (isPhoneBg()) {
                    startTask();
                }
            }
            break;
        default:
            break;
        }
        return false;
    }
}
