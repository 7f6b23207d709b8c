/*
 * Tracks mobile data used since init() and decides when to warn before playing or fetching over
 * mobile data. init() reads an optional step size from a properties file, then records the
 * device's cumulative mobile byte count as a baseline; later usage is the current count minus that
 * baseline, bucketed into levels by getFlowLevel. A reminder is due on the stored first-time flag,
 * or when the level exceeds lastRemindLevel, which advances only through isLevelRemind(true).
 * Registering a listener starts a periodic task that passes the used byte count to every listener.
 * preInit() must run before any register or unregister call, because it creates the listener list.
 */
package com.bririrex.app.sdk.bz.flowcontrol;

import android.content.Context;
import android.net.TrafficStats;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlowControlService extends AbsService {
    private static FlowControlService instance;

    private static String TAG = "FlowControlService";

    /**
     * Step size in bytes, 200 MiB by default; setLevel replaces it, either directly or from the
     * config file in init().
     */
    private long LEVELLIMIT = 200L * 1024 * 1024;
    /**
     * Milliseconds passed as both the first delay and the repeat period of the meter task.
     */
    private long TIMERPERIOD = 3 * 1000;
    private long totalMobileDataAtStart;
    /**
     * Highest level already acknowledged; starting at 0, the first level reminder needs usage
     * above one full step (more than 200 MB with the default step).
     */
    private long lastRemindLevel;

    private List<OnFlowRemindListener> remindListeners;
    private VTimer flowMeterTimer;
    private boolean isSetedLevel;
    /**
     * Guards against scheduling a second meter task while one is already running.
     */
    private boolean isTimerRuning;

    public interface OnFlowRemindListener {
        public abstract void onRemind(long flow);
    }

    private FlowControlService(Context c) {
        super(c);
    }

    /**
     * Returns how many whole LEVELLIMIT steps the flow has passed, counting a partial step as none
     * and an exact multiple as one less; -1 for zero or negative flow or a step that is not
     * positive. With the default 200 MB
     * step: 150 MB gives 0, 200 MB gives 0, 450 MB gives 2.
     */
    private long getFlowLevel(long flow) {
        if (flow <= 0 || LEVELLIMIT <= 0)
            return -1;
        long level = 0;
        while (true) {
            flow -= LEVELLIMIT;
            if (flow <= 0)
                break;
            ++level;
        }
        return level;
    }

    /**
     * Picks the largest unit whose whole count is at least 1, truncating to one decimal for MB and
     * GB: 1536 gives "1KB", 5,500,000 gives 5371 KB, then 53710/1024 = 52 and "5.2MB",
     * 1,610,612,736 gives 1536 MB, then 15 and "1.5GB". Zero or negative input returns plain
     * bytes.
     */
    public static String getFlowText(long flow) {
        VLog.v(TAG, "flow=" + flow);
        // KB
        long tmp = flow / 1024;
        if (tmp <= 0)
            return flow + "B";
        // MB
        tmp /= 1024;
        if (tmp <= 0)
            return flow / 1024 + "KB";
        // GB
        tmp /= 1024;
        if (tmp <= 0)
            return flow / 1024 * 10 / 1024 / 10.0 + "MB";

        return flow / 1024 / 1024 * 10 / 1024 / 10.0 + "GB";
    }

    /**
     * The Context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static FlowControlService getInstance(Context c) {
        synchronized (FlowControlService.class) {
            if (instance == null) {
                instance = new FlowControlService(c);
            }
            return instance;
        }
    }

    private long getTotalMobileFlow() {
        // Counters are cumulative since boot; on devices without support each getter returns
        // TrafficStats.UNSUPPORTED (-1).
        long totalMobileData = TrafficStats.getMobileTxBytes() + TrafficStats.getMobileRxBytes();
        VLog.v(TAG, "getTotalMobileFlow=" + totalMobileData);
        return totalMobileData;
    }

    /**
     * A missing file, or a missing or non-numeric key, leaves LEVELLIMIT at its current value;
     * read errors are logged and swallowed.
     */
    private void initLocalConfigFile() {
        String flowLevel = "";
        FileInputStream inputFile_S = null;
        try {
            String configPath = StorageMgr.TRUNK_ANDROIDQ_PATH_ROOT + "config.info";
            File file = new File(configPath);
            if (!file.exists() || !file.isFile()) {
                return;
            }
            inputFile_S = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(inputFile_S);

            flowLevel = properties.getProperty("flow_remind_level");
        } catch (Exception e) {
            VLog.e("GlobalConfig.initLocalConfigFile", e);
        } finally {
            IoUtils.closeSilently(inputFile_S);
        }

        if (!StringUtils.isEmpty(flowLevel) && StringUtils.isNumbers(flowLevel)) {
            // The file gives the step in MB, so "100" becomes 104,857,600 bytes.
            setLevel(Long.parseLong(flowLevel) * 1024 * 1024);
        }
    }

    private void startFlowMeterTimer() {
        if (isTimerRuning)
            return;
        flowMeterTimer = new VTimer("FlowMeterTimer");
        flowMeterTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Turning the level flag off makes the task stop itself, which also drops all
                // listeners.
                if (!(Boolean) VParams.getParam("app_is_flow_control_level_tagboolean", true)) {
                    stopFlowMeterTimer();
                    return;
                }
                long useFlow = getTotalMobileDataFromStart();
                long fl = getFlowLevel(useFlow);
                VLog.v(TAG, "lastRemindLevel=" + lastRemindLevel + "fl=" + fl);
                // The task reads lastRemindLevel but never changes it, so listeners hear again on
                // every tick while the level stays above it.
                if (fl > lastRemindLevel && remindListeners.size() > 0) {
                    for (OnFlowRemindListener listener : remindListeners) {
                        listener.onRemind(useFlow);
                    }
                }
            }
        }, TIMERPERIOD, TIMERPERIOD);
        isTimerRuning = true;
    }

    private void stopFlowMeterTimer() {
        VLog.v(TAG, "stopFlowMeterTimer");
        if (flowMeterTimer != null) {
            flowMeterTimer.cancel();

        }
        flowMeterTimer = null;
        isTimerRuning = false;
        // Stopping clears the listeners, so callers must register again to restart metering.
        remindListeners.clear();
    }

    @Override
    public void destroy() {
        stopFlowMeterTimer();
        super.destroy();
    }

    /* 获取从服务初始化到此刻的移动网络使用量 */
    public long getTotalMobileDataFromStart() {
        // Before init() the baseline is 0, so this returns the whole count since boot.
        long usedFlow = getTotalMobileFlow() - totalMobileDataAtStart;
        VLog.v(TAG, "usedFlow=" + usedFlow);
        return usedFlow;
    }

    @Override
    public void init() {
        // The config is read first so the step is in place before usage is measured.
        initLocalConfigFile();
        totalMobileDataAtStart = getTotalMobileFlow();
    }

    public boolean isFirstRemind() {
        if ((Boolean) VParams.getParam("app_is_flow_control_first_tagboolean", true)){
            return true;
        }
        else {
        return false;

        }
    }

    /**
     * With isUpdateLevel true the current level is stored, so that level no longer triggers; false
     * only peeks. With a 200 MB step and 450 MB used, the level is 2 and the result is true; after
     * an update, true again needs more than 600 MB.
     */
    public boolean isLevelRemind(boolean isUpdateLevel) {
        if (!(Boolean) VParams.getParam("app_is_flow_control_level_tagboolean", true))
            return false;

        long fl = getFlowLevel(getTotalMobileDataFromStart());
        VLog.v(TAG, "isLevelRemind lastRemindLevel=" + lastRemindLevel + "fl=" + fl);
        if (fl > lastRemindLevel) {
            if (isUpdateLevel) {
                lastRemindLevel = fl;
            }
            return true;
        }
        return false;
    }

    /**
     * Checks run cheapest first: an empty or non-network path, or a cached file named by the
     * path's MD5, needs no warning; then only mobile without Wi-Fi counts; then the first-time
     * flag or a new level decides, without consuming the level.
     */
    public boolean isNeedRemind(String path) {
        if (StringUtils.isEmpty(path))
            return false;

        if (!StringUtils.isNetworkUrl(path))
            return false;

        File sf = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(path));
        if (sf.exists())
            return false;

        if (!(AppLib.getInstance().phoneMgr.netMgr.isMobileNetworkConnected())) {
            // mobile network not connected
            return false;
        }

        if (AppLib.getInstance().phoneMgr.netMgr.isInternetWifiConnected()) {
            // wifi connect is first
            return false;
        }

        if (isFirstRemind()) {
            return true;
        }

        if (isLevelRemind(false)) {
            return true;
        }

        return false;
    }

    /**
     * 流量提醒
     */
    public boolean isRemoteNeedRemind() {

        // Same network and flag rules as isNeedRemind, without the path and cache checks.
        if (!(AppLib.getInstance().phoneMgr.netMgr.isMobileNetworkConnected())) {
            return false;
        }

        if (AppLib.getInstance().phoneMgr.netMgr.isInternetWifiConnected()) {
            return false;
        }

        if (isFirstRemind()) {
            return true;
        }

        if (isLevelRemind(false)) {
            return true;
        }

        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void preInit() {
        // A copy-on-write list lets the timer thread iterate while other threads add or remove
        // listeners without ConcurrentModificationException.
        remindListeners = new CopyOnWriteArrayList<OnFlowRemindListener>();
    }

    /**
     * Null and duplicate listeners are ignored; the first registration starts the meter.
     */
    public void registerRemindListener(OnFlowRemindListener listener) {
        if (listener == null)
            return;
        if (!remindListeners.contains(listener)) {
            remindListeners.add(listener);
        }
        if (!isTimerRuning)
            startFlowMeterTimer();
    }

    // 设置是否第一次提醒
    public void setFirstRemind(boolean isRemind) {
        VLog.v(TAG, " setFirstRemind isRemind =" + isRemind);
        VParams.putParam("app_is_flow_control_first_tagboolean", isRemind);
    }

    public void setLevel(long levelLimit) {
        VLog.v(TAG, "setLevel=" + levelLimit);
        // No range check: a zero or negative step makes getFlowLevel return -1, which never
        // exceeds lastRemindLevel, so level reminders stop.
        LEVELLIMIT = levelLimit;
        isSetedLevel = true;
    }

    // 设置是否流量变化提醒
    public void setLevelRemind(boolean isRemind) {
        VLog.v(TAG, " setLevelRemind isRemind =" + isRemind);
        VParams.putParam("app_is_flow_control_level_tagboolean", isRemind);
    }

    public void unRegisterRemindListener(OnFlowRemindListener listener) {
        if (listener == null)
            return;
        remindListeners.remove(listener);
        // Removing the last listener stops the timer.
        if (remindListeners.size() <= 0)
            stopFlowMeterTimer();
    }

}
