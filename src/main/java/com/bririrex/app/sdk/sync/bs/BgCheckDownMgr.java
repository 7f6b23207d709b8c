/*
 * Receives the repeating alarm from BgProcessService and, when conditions allow, runs one download
 * cycle on a pool thread. onReceive resolves the service and its network manager, checks UI state,
 * Wi-Fi, battery, screen and storage, then replaces the static task and walks the bound devices.
 * For each device whose BSSID is among nearby networks it asks the network manager to connect,
 * then logs in and polls the download manager until downloads stop, the task is cancelled or it
 * runs too long. The static task is shared with BgProcessService, which cancels it; the original
 * network is recorded before the cycle and restored after it.
 */
package com.bririrex.app.sdk.sync.bs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.sync.BgProcessService;
import com.bririrex.app.sdk.sync.model.BgDownTask;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.util.ArrayList;
import java.util.List;

public class BgCheckDownMgr extends BroadcastReceiver {
    private static final String TAG = "BgCheckDownMgr";
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    public static final long max_duration = 5 * 60 * 1000;
    /**
     * Poll interval in checkDown: 4000 ms.
     */
    public static final long check_rate = 4 * 1000 ;
    /**
     * Starts as BgDownTask(true, true); isNeedCheckDown requires task.isEnd(), so a new cycle
     * starts only after the previous one has ended.
     */
    private static BgDownTask task = new BgDownTask(true, true);
    private BgProcessService bgService;
    private NetworkMgr netMgr;
    /**
     * isNeedCheckDown replaces this with phoneMgr.deviceList itself.
     */
    private List<Device> bindDevList = new ArrayList<Device>();

    public static void cancelLastTask() {
        task.cancel();
    }
    
    private void doCycleDev(final BgDownTask task) {
        if (task.isCancel()) {
            return;
        }
        // Nearby networks and battery are re-read before each device, so an empty scan or low
        // battery mid-cycle stops the walk.
        for (Device dev : bindDevList) {
            List<WifiHandler.VWifi> vList = netMgr.wifiHandler.getNearbyWifis();
            boolean isPatteryLow = bgService.isPatteryLow();
            if (isPatteryLow || vList.isEmpty() || task.isTooLong() || task.isCancel()) {
                break;
            }
            for (WifiHandler.VWifi vWifi : vList) {
                // Matching is by BSSID only, and at most one connect attempt is made per device.
                if (vWifi.BSSID.equals(dev.bssid)) {
                    tryConnDevNetwork(task, dev);
                    break;
                }
            }
        }
    }
    
    /**
     * Logs in with level 1 when not connected and gives up on a fault, then binds the downloader
     * to the device. While it is downloading and needs to, this polls every check_rate (4 s) until
     * that stops or the task is cancelled or too long, stops the downloader, and recurses to check
     * the device again.
     */
    private void checkDown(BgDownTask task, Device dev) {
        if (!dev.isConnected) {
            if (bgService.connectToDev(dev, 1) != 0) {
                return;
            }
        }
        if (task.isCancel() || task.isTooLong()) {
            VLog.v(TAG, dev.ssid + " check timeout or task is cancel.");
            return;
        } else {
            bgService.downMgr.bind2Dev(dev);
            if (bgService.downMgr.isDownloading() && bgService.downMgr.isNeedDownload()) {
                while (!task.isCancel() && !task.isTooLong()) {
                    TimeUtils.sleep(check_rate);
                    if (bgService.downMgr.isDownloading() && bgService.downMgr.isNeedDownload()) {
                        continue;
                    } else {
                        VLog.v(TAG, "download is finish or stop no need download.");
                        break;
                    }
                }
                bgService.downMgr.setDownloadEnable(false);
                bgService.downMgr.forceStopOnceDownload(true);
                bgService.downMgr.forceStopOnceDownload(false);
                VLog.v(TAG, dev.ssid + " check end, try check again.");
                // Recursion ends when the task is cancelled or too long, login fails, or the
                // downloader reports no pending download.
                checkDown(task, dev);
                return;
            } else {
                bgService.downMgr.setDownloadEnable(false);
                bgService.downMgr.forceStopOnceDownload(true);
                bgService.downMgr.forceStopOnceDownload(false);
                return;
            }
        }
    }
    
    /**
     * Both onPreConn and onConnectResult start checkDown on a successful Wi-Fi connection;
     * onConnecting reports the task's cancel flag back to the network manager.
     */
    private void tryConnDevNetwork(final BgDownTask task, final Device device) {
        if (task.isCancel()) {
            return;
        }
        netMgr.startNetworkConnectTask(device, new NetworkConnectListener() {
            @Override
            public boolean onConnecting() {
                return task.isCancel();
            }
            
            @Override
            public boolean onPreConn(boolean isWifiConnSucess, boolean isSetNetwortSuccess) {
                if (isWifiConnSucess) {
                    checkDown(task, device);
                }
                return isWifiConnSucess;
            }
            
            @Override
            public void onException(int faultNo) {
            }
            
            @Override
            public void onConnectResult(boolean isWifiConnSucess, boolean isSetNetwortSuccess) {
                if (task.isCancel()) {
                    return;
                }
                if (isWifiConnSucess) {
                    checkDown(task, device);
                }
            }
        });
    }
    
    /**
     * Caches the service and its network manager; returns false when any link is missing, for
     * example before the service's onCreate has run.
     */
    private boolean init() {
        bgService = BgProcessService.getInstance();
        if (bgService == null) {
            return false;
        }
        PhoneMgr phoneMgr = bgService.phoneMgr;
        if (phoneMgr == null) {
            return false;
        }
        netMgr = phoneMgr.netMgr;
        if (netMgr == null) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks run in order and each failure logs and returns false; as a side effect it refreshes
     * bindDevList from the phone manager.
     */
    private boolean isNeedCheckDown() {
        boolean b = bgService.uiStatus.isConnectDev();
        if (b) {
            VLog.v(TAG, "ui process is connect device. no need check download on bg.");
            return false;
        }
        if (!task.isEnd() || !bgService.phoneMgr.netMgr.isWifiEnabled()) {
            VLog.v(TAG, "!task.isEnd() "+ !task.isEnd());
            return false;
        }
        boolean isPatteryLow = bgService.isPatteryLow();
        if (isPatteryLow || !bgService.isPhoneBg()) {
            VLog.v(TAG, "isPatteryLow()  "+ bgService.isPatteryLow());
            return false;
        }
        bindDevList = bgService.phoneMgr.deviceList;
        if (bindDevList.isEmpty() || !bgService.phoneMgr.storeMgr.isAllowDownload()) {
            VLog.v(TAG, "bindDevList.isEmpty() " + bindDevList.isEmpty());
            return false;
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no running service, asks for it to be started and skips this alarm.
        if(!init()) {
            VLog.i(TAG, "onReceive() init() fail");
            BgProcessService.tryRebootBgProcess(context);
            return;
        }
        boolean isNeed = isNeedCheckDown();
        if (!isNeed) {
            return;
        }
        // Replacing the static task means cancelLastTask now cancels this cycle.
        task = new BgDownTask();
        VThreadPool.start(new VRunnable("bg_auto_download_camera_file_thread") {
            @Override
            public void vrun() {
                VLog.v(TAG, "start cycle dev and check down.");
                // Records the current network so restoreOriginalNetwork can return to it after the
                // cycle.
                netMgr.forceMarkOriginalNetwork();
                try {
                    doCycleDev(task);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                // Runs even after an exception, so isNeedCheckDown can accept the next alarm.
                task.markEnd();
                netMgr.restoreOriginalNetwork(true);
                VLog.v(TAG, "end cycle dev and check down.");
            }
        });
    }
}
