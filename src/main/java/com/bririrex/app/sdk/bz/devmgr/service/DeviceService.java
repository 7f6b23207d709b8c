/*
 * Keeps the app's list of cameras and connects, logs in, queries and disconnects them through
 * blocking control commands sent with RemoteOptor. preInit creates the lists and DAOs and loads
 * the devices; init reloads them, sorts them and links paired devices into parent/child
 * associations. connectToDev locks the device and calls connectDev, which gets a session,
 * authenticates and calls deviceConnected. deviceConnected reads base info, negotiates capacity,
 * saves the device, marks it connected and tells the listeners, then runs queryDeviceState on a
 * pool thread. The shared state is deviceList, curConnectDev, curFrontDev and the listener lists.
 * For paired devices, the front/back and master/slave choices are stored in VParams as
 * "bssid/bssid" strings, and bus messages keep SSIDs, clock sync and file counts current.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.UCode;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.IDeviceUpdateListener;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceCap;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.model.LogonInfo;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.model.S3AuthInfo;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.bz.statistic.service.StatisticService;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.vod.db.BoughtRatePlanDao;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.ManufacturerEnum;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class DeviceService extends AbsService implements IMsgObserver {

    /**设备集合*/
    private List<Device> deviceList;
    /**主动连接的设备*/
    private Device curConnectDev;
    /**当前前置摄像头*/
    private Device curFrontDev;
    /** 设备dao */
    public DeviceDao devDao;
    public BoughtRatePlanDao boughtRatePlanDao;
    public DeviceAssistMgr deviceAssistMgr;
    /**
     * A CopyOnWriteArrayList from preInit; queryDeviceState and deviceDisconnected notify it,
     * wrapping each call in try so one failing listener does not stop the rest.
     */
    private List<IDeviceStateListener> devStateListeners;
    private List<IDeviceUpdateListener> deviceUpdateListeners;
    /**
     * Called directly and before devStateListeners: synchronously in deviceConnected on a
     * non-quiet connect, and in deviceDisconnected. Unlike the list listeners, these calls are not
     * wrapped in try/catch.
     */
    public IDeviceStateListener firstListener;
    public IDeviceStateListener secondListener;
    //是否经过恢复出厂
    public boolean isResetDevice=false;

    /**
     * While true, msgArrival ignores nearby-Wi-Fi scans so a rename in progress is not overwritten
     * by the SSID the scan reports.
     */
    public boolean isChangingDevName=false;

    /**
     * 构造方法
     * @param context
     */
    public DeviceService(Context context) {
        super(context);
    }

    /**广播连接摄像头状态*/
    private void broadcastConnStatus(boolean res) {
        if(!ProcessConstant.IS_ENABLE_BG_DOWN) {
            return;
        }
        Intent intent = new Intent("vyou_action_name_ui_process_connect_dev");
        intent.putExtra(ProcessConstant.EXTRA_UI_STATUS_CONNECT_DEV, res);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean msgArrival(int msgId, Object msgInfo) {
        switch (msgId) {
            case GlobalMsgID.PHONE_AP_DEVICE_WIFI_NEARBY_NEWEST:
                if (isChangingDevName){
                    break;
                }
                // The set holds top-level devices plus their associated devices, so paired
                // children that sit only in associationdevList are matched too, and a device
                // listed twice is checked once.
                List<WifiHandler.VWifi> nearbyWifis = AppLib.getInstance().phoneMgr.netMgr.wifiHandler.getNearbyWifis();
                Set<Device> allDevices = new HashSet<>();
                for (Device d : deviceList) {
                    allDevices.add(d);
                    if (d.associationdevList != null) {
                        allDevices.addAll(d.associationdevList);
                    }
                }
                // For each scanned network, the inner break stops at the first device with the
                // same BSSID. If its SSID differs, the device, its DB row and the first album
                // found for its bssid are renamed. Example: a stored device with bssid AA and ssid
                // "CamA" seen as AA/"CamB" becomes "CamB", and its album name is rebuilt by
                // VerConstant.getShowWifiName.
                for (WifiHandler.VWifi vWifi : nearbyWifis) {
                    for (Device d : allDevices) {
                        if (!vWifi.BSSID.equals(d.bssid)) {
                            continue;
                        }
                        if (!vWifi.SSID.equals(d.ssid)) {
                            // When the stored SSID is among the network's repeatSsidList, the
                            // stored name is kept and nothing is renamed.
                            if (vWifi.repeatSsidList != null && vWifi.repeatSsidList.contains(d.ssid)) {
                                break;
                            }
                            d.ssid = vWifi.SSID;
                            devDao.updateByBssid(d);
                            List<VAlbum> album = AppLib.getInstance().localResMgr.albumDao.queryByDevName(d.bssid);
                            if (!album.isEmpty()) {//处理相册
                                VAlbum albumToEdit = album.get(0);
                                albumToEdit.name = VerConstant.getShowWifiName(d.ssid, d);//修改默认相册名称
                                AppLib.getInstance().localResMgr.albumDao.update(albumToEdit);
                            }
                        }
                        break;
                    }
                }
                break;
            case GlobalMsgID.LANGUAGE_TIME_FORMAT_CHANGE:
                // Runs on its own thread because synDateTime2Device sends blocking commands to
                // each device.
                new VRunnable("LANGUAGE_TIME_FORMAT_CHANGE_synDateTime2Device") {
                    @Override
                    public void vrun() {
                        Device dev = getCurConnectDev();
                        if (dev == null) {
                            return;
                        }
                        List<Device> temList = new ArrayList<Device>();
                        // For a paired device, the parent and all its children are gathered
                        // whether dev is the parent or a child, and only those currently connected
                        // are synced; an unpaired current device is synced directly without
                        // checking isConnected.
                        if (dev.isAssociated()) {
                            if (dev.isAssociaParentSelf()) {
                                temList.addAll(dev.associationdevList);
                                temList.add(dev);
                            } else {
                                temList.addAll(dev.getParentDev().associationdevList);
                                temList.add(dev.getParentDev());
                            }
                        } else {
                            synDateTime2Device(dev);
                        }
                        for (Device device : temList) {
                            if (device.isConnected) {
                                synDateTime2Device(device);
                            }
                        }
                    }
                }.start();
                break;
            case GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE:
                // The payload must be a Device; its bssid and remoteFileNum are copied to the
                // first matching list entry and its DB row.
                if (msgInfo == null || !(msgInfo instanceof Device)) {
                    break;
                }
                Device dev = (Device) msgInfo;
                updateFileNumByBssid(dev.bssid, dev.remoteFileNum);
                break;
        }
        return false;
    }

    /**
     * 检测是否有支持云连接的设备
     */
    public boolean isExistDevSupportCloudConnect() {
        for (Device device : deviceList) {
            if (device.isSupportCloudConnect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 连接设备
     */
    public int connectDev(Device dev, int logonLevel, boolean reAuth, boolean getBaseInfo, boolean isQuietly){
        if(dev.isPostCamDev()){
            return 0;
        }

        AppLib.getInstance().fcMgr.updateData("link");
        //允许后续重新连接；如果登录失败，有些场景下用未再登录，有些场景用未权限验证失败，不需要重新连接
        dev.isNeedAutoReConn=true;
        dev.loginLevel=logonLevel;
        dev.uCode=0;
        // Started before the already-connected check, so camera logs are requested even when the
        // method returns early.
        deviceAssistMgr.downloadCameraLogs(dev);

        if(logonLevel > 0 && dev.isConnected) {
            return 0;
        }

        // A non-quiet connect replaces the current device, so the old one is logged out and
        // listeners are told it disconnected. If dev is itself the current device, it is
        // disconnected and then logged in again. Quiet connects leave the current device alone.
        if (curConnectDev != null && !isQuietly) {
            deviceDisconnected(curConnectDev);
        }

        // Only with reAuth is a new session obtained; connectDev called from connectToDevWhenAdd
        // passes false because that method has just opened the session itself.
        if (reAuth) {
            IOVWifiUtils.getThirdPartyWifi(dev);
            RspMsg chPwdRsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_SESSION_REQ, null);
            if (chPwdRsp.faultNo != 0) {
                VLog.v(TAG, "get session failed.");
                if(!isQuietly){
                    notifyMessage(GlobalMsgID.DEVICE_LOGON_FAILED, dev);
                }
                dev.uCode= UCode.DEV_AUTH_OBTAIN_SESSION_FAIL;
                return chPwdRsp.faultNo;
            }
        }
        RspMsg authRst = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_AUTH, null);
        int resultCode = authRst.faultNo;
        if (resultCode == 0) {
            getVersion(dev);
            if (isQuietly) {
                // Quiet connects take auto-download from the Wi-Fi auto-download setting in the
                // config; non-quiet connects keep the device's current flag.
                dev.isAutoDown = AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi;
            }
            // The result of deviceConnected replaces the auth result, so a non-zero return here
            // means authentication passed but a later step failed.
            resultCode = deviceConnected(dev, getBaseInfo, isQuietly);
            // Blocks the calling thread for 1000 ms, on the success path only.
            TimeUtils.sleep(1000L);
        } else {
            // Only a server rejection turns automatic reconnection off; other auth failures leave
            // isNeedAutoReConn true as set above.
            if (resultCode == ErrCode.SERVER_REJECTEE_LOGIN) {
                dev.isNeedAutoReConn=false;
            }
            VLog.w(TAG, "auth falied.");
            if(!isQuietly){
                notifyMessage(GlobalMsgID.DEVICE_LOGON_FAILED, dev);
            }
            dev.uCode= UCode.DEV_AUTH_LOGIN_FAIL;
        }
        return resultCode;
    }

    /**
     * Holding the device's monitor keeps two threads from running the login sequence for the same
     * device at once. It always requests a new session and base info. fcMgr.updateData("link")
     * runs here and again inside connectDev.
     */
    public int connectToDev(Device dev, int logonLevel, boolean isQuietly) {
        synchronized (dev) {
            AppLib.getInstance().fcMgr.updateData("link");
            int res = connectDev(dev, logonLevel, true, true, isQuietly);
            broadcastConnStatus(res == 0 ? true : false);
            return res;
        }
    }

    /**
     * isQuietly 是当前不是对应设备的WiFi，后台也要监听上线动作
     */
    private int deviceConnected(Device dev, boolean getBaseInfo, boolean isQuietly) {
        if (getBaseInfo) {
            int getBaseResult = getDevBaseInfo(dev);
            if (getBaseResult != 0) {
                VLog.e(TAG, "get device:" + dev.deviceName + " base info failed.");
                dev.uCode= UCode.DEV_AUTH_OBTAIN_BASE_INFO_FAIL;
            }else if (!dev.isLegal) {
                dev.uCode=UCode.DEV_LEGAL_ERR;
                return ErrCode.DEV_LEGAL_ERR;
            }
        }

        // For SSIDs that isSsidStartsWithIOV accepts, the auth type is queried. Any stored device
        // whose bssid equals dev.thirdDeviceBssid is then removed from memory and the DB, so the
        // device shows under its normal SSID.
        if (IOVWifiUtils.isSsidStartsWithIOV(dev)){
            int code = getDevieAuthQuery(dev);
            if (code != 0){
                dev.uCode= UCode.DEV_AUTH_OBTAIN_TYPE;
                VLog.e(TAG, "get device:" + dev.deviceName + " getDevieAuthQuery failed.");
                return UCode.DEV_AUTH_OBTAIN_TYPE;
            }

            // getDevs returns the shared list itself, and the iterator's remove keeps iteration
            // valid while entries are deleted from it.
            List<Device> devices = getDevs();
            Iterator<Device> it = devices.iterator();
            while (it.hasNext()) {
                Device deviceItem =  it.next();
                if (!StringUtils.isEmpty(dev.thirdDeviceBssid)&&deviceItem.bssid.equals(dev.thirdDeviceBssid)) {
                    devDao.deleteDeviceByBSSID(deviceItem.bssid);
                    it.remove();// 此处删除第三方spssid，以正常的ssid显示
                }
            }
        }

        boolean capRst = deviceCapNegotiation(dev);
        if (!capRst) {
            VLog.w(TAG, "device Cap Negotiation failed.");
            if(dev.capacity!=null){
                VLog.w(TAG,dev.capacity.toString());
            }
            dev.uCode= UCode.DEV_AUTH_CAPABLE_NEGOTIATION_FAIL;
            return ErrCode.DEV_CAPNEGOTIATION_FAILED;
        }
        // The DB row is updated before isConnected becomes true, and resStatis is reset so storage
        // figures from an earlier session are not reused.
        dev.lastAccessDate = System.currentTimeMillis();
        devDao.updateByBssid(dev);
        dev.isConnected = true;
        dev.resStatis = new RemoteResStatis();

        // The name is set on the shared enum constant itself, so it holds until the next connect
        // overwrites it. Example: model "X1" gives "cameraConnectCount_X1".
        StatisticConstant.STATISTIC_COUNT_INFO cameraConnectCount = StatisticConstant.STATISTIC_COUNT_INFO.CAMERA_CONNECT_COUNT;
        cameraConnectCount.setStatisticName("cameraConnectCount_" + dev.model);
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.CAMERA_CONNECT_COUNT));
        // A quiet connect only tells the UI that the parent's association state changed; it does
        // not change the current device, isLastLogin or the two direct listeners.
        if (isQuietly) {
            notifyMessage(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, dev.getParentDev());
        } else {
            // Clearing the flag on every entry first leaves dev as the one entry of deviceList
            // marked last-login, which getLastLoginDev relies on.
            for(Device temp:deviceList){
                temp.isLastLogin=false;
            }
            setCurConnectDev(dev);
            dev.isLastLogin=true;

            if (firstListener != null) {
                firstListener.connected(dev);
            }
            if (secondListener != null) {
                secondListener.connected(dev);
            }
        }

        // These four run synchronously before return: display mode, base parameters, Wi-Fi
        // capacity and record status.
        setDisplayMode(dev);
        //查询公共配置发到前端显示
        queryBaseParams(dev);
        getWifiCapacity(dev);
        queryRecordStatus(dev);
        //--异步获取额外信息--
        VThreadPool.start(new VRunnable("asyn_prepare_data_thread") {
            @Override
            public void vrun() {
                queryDeviceState(dev, isQuietly);
            }
        });

        // On a non-quiet connect of an association-capable device, the relationship is read.
        // "forward" makes dev the operated device, and "backside" picks its slave when one exists
        // and supports switching. A device that is not associated, or whose query fails, skips
        // this.
        if (dev.isSupportAssociated() && !isQuietly) {
            getWifiNetWorkInfo(dev);
            if (dev.isAssociated() && getAssociatedRelationShip(dev).faultNo == 0){
                VLog.v(TAG, "dev.params.layAside = "+ dev.params.layAside);
                switch (dev.params.layAside){
                    case DeviceParamInfo.LAYASIDE_FORWARD:
                        //前置
                        if (!dev.getCurConnectDev().equals(dev)){
                            dev.setCurOprDev(dev);
                        }
                        break;
                    case DeviceParamInfo.LAYASIDE_BACKSIDE:
                        //后置
                        VLog.v(TAG, "dev.getSlaveDev() != null : "+ (dev.getSlaveDev() != null) + ", dev.isSupportSwitch() = " + dev.isSupportSwitch());
                        if (dev.getSlaveDev() != null && dev.isSupportSwitch()){
                            if (!dev.getCurConnectDev().equals(dev.getSlaveDev())){
                                dev.setCurOprDev(dev.getSlaveDev());
                            }
                        }
                        break;
                }
            }
        }
        //查询后置摄像头信息
        getPostpositiveCameraInfo(dev);

        return 0;
    }

    /** 全屏手机上连接时将摄像头设为全屏显示模式 */
    private void setDisplayMode(Device dev) {
        if (PhoneMgr.IS_FULL_SCREEN) {
            GeneralParam params = new GeneralParam();
            params.intParam.put("display_mode", 0);
            generalSaveParams(dev, params);
        }
    }

    /**
     * Logs in again after a session timeout without disconnecting or changing the current device.
     * A non-quiet call returns -1 when dev is null or its camera Wi-Fi is not reachable. It
     * returns the auth fault, the base-info result or 0. Unlike deviceConnected, it does not
     * renegotiate capacity or touch isConnected.
     */
    public int reAuthOnSessionTimeOut(Device dev,int logonLevel,boolean isQuietly){
        //后台查询
        if(!isQuietly){
            WifiHandler wifiHandler = AppLib.getInstance().phoneMgr.netMgr.wifiHandler;
            if (dev == null || !wifiHandler.isCameraWifiOK(dev.bssid, dev.ssid, dev.ipAddrStr)) {
                return -1;
            }
        }
        dev.loginLevel=logonLevel;
        IOVWifiUtils.getThirdPartyWifi(dev);
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_SESSION_REQ, null);
        // A session failure is only logged; authentication is still tried with whatever session
        // the device holds.
        if (rspMsg.faultNo != 0) {
            VLog.v(TAG, "get session failed.");
        }
        rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_AUTH, null);
        if (rspMsg.faultNo != 0) {
            VLog.v(TAG, "authentication dev failed.");
            if(!isQuietly){
                notifyMessage(GlobalMsgID.DEVICE_LOGON_FAILED, dev);
            }
            return rspMsg.faultNo;
        }

        // The auth-type result is ignored here; the device is saved through AppLib's devMgr DAO
        // whatever it returns.
        if (IOVWifiUtils.isSsidStartsWithIOV(dev)) {
            getDevieAuthQuery(dev);
            AppLib.getInstance().devMgr.devDao.update(dev);
        }

        dev.resStatis = new RemoteResStatis();
        int i = getDevBaseInfo(dev);
        if (i != 0) {
            VLog.e(TAG, "get device base info failed.");
            if(!isQuietly){
                notifyMessage(GlobalMsgID.DEVICE_LOGON_FAILED, dev);
            }
            return i;
        }

        // Playback list and record status are refreshed on every successful re-login; local
        // resources, the update manager and Wi-Fi network info are told only on non-quiet calls.
        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        queryRecordStatus(dev);
        if(!isQuietly){
            AppLib.getInstance().localResMgr.connected(dev);
            AppLib.getInstance().updateMgr.connected(dev);
            getWifiNetWorkInfo(dev);
        }

        // The track target list is skipped for the two model names tested here.
        if (!"BelteTix miniONE".equals(VerConstant.modeMatchMethod(dev))&&!"BelteTix mix3".equals(VerConstant.modeMatchMethod(dev))){
            AppLib.getInstance().trackMgr.queryTrackTarList();
        }
        return 0;
    }

    public void downParkingEventPic(final Device device, String pic) {
        if (device == null) {
            VLog.e(TAG, "downParkingEventPic dev == null");
            return;
        }
        final HttpDownloader downloader = new HttpDownloader(true,25);
        downloader.bandwidthMode = 2;
        final String remoteUrl = "http://" + device.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/" + pic;
        final String localPath = StorageMgr.CACHE_PATH_TEMP + "/parkingalarm/" + pic;
        final File localFile = new File(localPath);
        DownloadProgressListener myListener = new DownloadProgressListener() {
            // Holds the size given to onStart; if onStart is never called it stays 0 and onFinish
            // treats the download as failed.
            long fileSize = 0L;
            @Override
            public void onDownloadSize(long downloadSize) {
            }

            @Override
            public boolean isInterrupt() {
                // Returning false means the downloader is never asked to stop this transfer.
                VLog.v(TAG, "isInterrupt remoteUrl = " + remoteUrl);
                return false;
            }

            @Override
            public void onDownError(TransportException e) {
                VLog.v(TAG, "onDownError remoteUrl = " + remoteUrl);
            }

            @Override
            public void onFinish(String fileAndProgressId) {
                VLog.v(TAG, "onFinish remoteUrl = " + remoteUrl + ", fileSize = " + fileSize);
                // It counts as failed when the announced size is under 1000 bytes, or when the
                // file exists with a different length, and then the file is deleted. Example:
                // onStart(50000) with a 50000-byte file notifies; onStart(800) deletes the file. A
                // missing file with a size of 1000 or more still notifies.
                if (fileSize < 1000 || localFile.exists() && localFile.length() != fileSize) {
                    onDownError(null);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                }else{
                    // 通知查看停车监控详情
                    notifyMessage(GlobalMsgID.PARKING_LOCAL_PIC_DOWN_FINISH, localPath);
                }
            }

            @Override
            public void onStart(long fileSize) {
                VLog.v(TAG, "onStart remoteUrl = " + remoteUrl);
                this.fileSize = fileSize;
            }

            @Override
            public void onStopped(String arg0) {
                VLog.v(TAG, "onStopped remoteUrl = " + remoteUrl);
            }
        };

        VRunnable task = new VRunnable("down_parking_") {
            @Override
            public void vrun() {
                try {
                    // Exceptions from the download are only logged; no failure message is sent.
                    downloader.downloadFile(remoteUrl, localFile, myListener, false);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        };
        task.start();
    }

    /**
     * Reports whether the pair's location looks unset. Requires curConnectDev with at least its
     * association list. When every device in the pair matches the tested model type, both layAside
     * and relationShip must be NA on some device; otherwise one device with layAside NA is enough.
     */
    private boolean checkDeviceIsReset() {//校验重置的
        List<Device> deviceList = getDoubleDevs();
        boolean isAllM6p = judgeDevsIsAllType("BelteTix M6Plus", deviceList);
        VLog.i(TAG, "isAllM6p:" + isAllM6p);
        if (isAllM6p) {
            for (Device dev : deviceList) {
                if (dev.params.layAside == DeviceParamInfo.NA && dev.params.relationShip == DeviceParamInfo.NA) {
                    return true;
                }
            }
        } else {
            for (Device dev : deviceList) {
                if (dev.params.layAside == DeviceParamInfo.NA) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new list of the current device followed by its associated devices; curConnectDev
     * must be set and have a non-null associationdevList.
     */
    private List<Device> getDoubleDevs() {
        List<Device> deviceList = new ArrayList<>();
        deviceList.add(curConnectDev);
        deviceList.addAll(curConnectDev.associationdevList);
        return deviceList;
    }

    /**
     * Sends a reboot to each device, retrying once when that device does not answer with fault 0.
     * Every device is tried, and it returns false when any device still fails.
     */
    public boolean setDeviceReboot(List<Device> deviceList) {
        boolean allOk = true;
        for (Device device : deviceList) {//重启
            RspMsg rspMsg = reBootCamera(device);
            if (rspMsg.faultNo != 0) {
                rspMsg = reBootCamera(device);
            }
            if (rspMsg.faultNo != 0) {
                allOk = false;
            }
        }
        return allOk;
    }

    /**
     * Picks the front device from the stored location tags and the master from the stored
     * relationship tags, writes locations, then relationships, then reboots. It returns false when
     * either device is not found or a command fails. Because of the short-circuit, relationships
     * are not sent when a location write fails.
     */
    public boolean setM6PRelationAndLocationReboot() {
        List<Device> deviceList = getDoubleDevs();
        Set<String> LocationTagSet = (Set<String>) VParams.getParam("associated_device_front_tagset", new HashSet<String>());
        Device curFrontDevice = getDeviceFromSets(deviceList, LocationTagSet);

        Set<String> relationTagSet = (Set<String>) VParams.getParam("associated_device_main_tagset", new HashSet<String>());
        Device frontDevice = getDeviceFromSets(deviceList, relationTagSet);

        if (!setDeviceLocation(deviceList, curFrontDevice) || !setDevicerRelationship(deviceList, frontDevice)) {
            return false;
        }
        //重启
        return setDeviceReboot(deviceList);
    }

    /**
     * Builds "current/first-associated" and the reverse key from bssids and returns the device
     * whose bssid is the part before '/' of whichever key the set holds, preferring the forward
     * one. Example: current AA, child BB, set {"BB/AA"} gives the device with bssid BB. The keys
     * use only the first associated device; the list is used only for the lookup.
     */
    public Device getDeviceFromSets(List<Device> deviceList, Set<String> tagSet) {
        String key = curConnectDev.bssid + "/" + curConnectDev.associationdevList.get(0).bssid;
        String reverseKey = curConnectDev.associationdevList.get(0).bssid + "/" + curConnectDev.bssid;
        if (tagSet.contains(key) || tagSet.contains(reverseKey)) {
            if (!tagSet.contains(key) && tagSet.contains(reverseKey)) {
                key = reverseKey;
            }
            String frontName = key.substring(0, key.indexOf("/"));
            for (Device device : deviceList) {
                if (device.bssid.equals(frontName)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Counts devices that have wifiMode above 0 and are not associated, and multiplies their
     * wifiMode values. It is true only with at least two such devices and a product of 2 or more.
     * Example: modes 1 and 1 give product 1, so false; 1 and 2 give 2, so true. A null list or
     * fewer than two devices gives false.
     */
    public boolean isDevsSupportAssociated(List<Device> deviceList) {//设备是否都支持关联功能
        if (deviceList == null || deviceList.size() < 2) {
            return false;
        }
        int multiple = 0;
        int count = 0;
        for (Device dev : deviceList) {
            if (dev.capacity.wifiMode > 0 && !dev.isAssociated()) {
                multiple = multiple == 0 ? dev.capacity.wifiMode : multiple * dev.capacity.wifiMode;
                count++;
            }
        }
        return multiple >= 2 && count >= 2;
    }

    /**
     * Compares the model type string for each device; an empty list returns true.
     */
    public boolean judgeDevsIsAllType(String type, List<Device> deviceList) {
        for (Device device : deviceList) {
            if (!type.equals(VerConstant.modeMatchMethod(device.model))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends "forward" to curFrontDevice and "backside" to the others, stopping at the first
     * non-zero fault, so devices earlier in the list may already be changed. curFrontDev is
     * updated only when every command succeeded.
     */
    public boolean setDeviceLocation(List<Device> deviceList, Device curFrontDevice) {
        if (curFrontDevice == null || deviceList == null || deviceList.size() == 0) {
            return false;
        }
        for (Device device : deviceList) {
            RspMsg rspMsg = setAssFrontOrBackCarmera(device, device.equals(curFrontDevice) ? "forward" : "backside");
            if (rspMsg.faultNo != 0) {
                return false;
            }
        }
        setCurFrontDev(curFrontDevice);
        return true;
    }

    /**
     * Loops over the list passed in. frontDevice is told
     * "master" and every other device "slave".
     */
    public boolean setDevicerRelationship(List<Device> deviceList, Device frontDevice) {
        if (frontDevice == null || deviceList == null || deviceList.size() == 0) {
            return false;
        }
        for (Device device : deviceList) {
            RspMsg rspMsg = setAssMianOrAttachCarmera(device, device.equals(frontDevice) ? "master" : "slave");
            if (rspMsg.faultNo != 0) {
                return false;
            }
        }
        //保存主设备的标记
        Set<String> sets = (Set<String>) VParams.getParam("associated_device_main_tagset", null);
        sets = sets == null ? new HashSet<String>() : new HashSet<String>(sets);
        for (Device device : deviceList) {
            if (!device.equals(frontDevice)) {
                sets.remove(device.bssid + "/" + frontDevice.bssid);
                sets.add(frontDevice.bssid + "/" + device.bssid);
            }
        }
        VLog.v(TAG, "sets:" + sets.toString());
        VParams.putParam("associated_device_main_tagset", sets);
        return true;
    }

    /**
     * True only when the current device is connected, the user has not clicked the 4G authority
     * tip, it supports SIM, needs no SIM-enable tip, its camera Wi-Fi is connected and the user is
     * not yet authorised. A NullPointerException from any of these lookups is caught and gives
     * false.
     */
    public boolean isCurConnectDevNedShowAuthorityDlg() {
        boolean isNedShow = false;
        try {
            Device device = curConnectDev;
            if (device != null) {
                if (device.isConnected && !device.isUserClick4GAuthorityTip && device.isSupportSim() && !device.simCardParamInfo.isNeedSimEnableTip()
                        && AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(device) && !AppLib.getInstance().vodService.isDevUserAuthoritied(device)) {
                    isNedShow = true;
                }
            }
        } catch (NullPointerException e) {
            VLog.e(TAG, e.toString());
        }

        return isNedShow;
    }

    public boolean isHasDevSimNedEnable(List<Device> deviceList) {
        for (Device dev : deviceList) {
            if (dev.simCardParamInfo.isNeedSimEnableTip()) {
                return true;
            }
        }
        return false;
    }

    /** 是否允许用户使用Auth登录 */
    public boolean isAllowLoginAuth(Device device){
        return device!=null;
    }

    /** 设备登出 */
    public void logOutDev(Device dev){
        RspMsg authRst = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGOUT, null);
        if (authRst.faultNo != 0) {
            VLog.v(TAG, "log out failed,dev:" + dev.deviceName+", session:"+dev.session);
        }else{
            VLog.v(TAG, "log out ok,dev:" + dev.deviceName+", session:"+dev.session);
        }

        for(Device iDev:dev.associationdevList){
            if(iDev.isConnected){
                logOutDev(iDev);
            }
        }
    }
    /** 设备登出和断开 */
    public void deviceDisconnected(Device disconnet_dev) {
        broadcastConnStatus(false);
        if(disconnet_dev==null){
            VLog.i(TAG, "the device is not exist.");
            return;
        }
        VLog.v(TAG,"disconnect deviceName："+disconnet_dev.deviceName);
        WifiHandler wifiHandler = AppLib.getInstance().phoneMgr.netMgr.wifiHandler;
        if (disconnet_dev.devType!=2){
            if (curConnectDev!=null&&wifiHandler!=null&&wifiHandler.isCameraWifiOK(curConnectDev.bssid,curConnectDev.ssid,curConnectDev.ipAddrStr)){
                logOutDev(disconnet_dev);
            }
        }else {
            logOutDev(disconnet_dev);
        }
        // Battery is zeroed on disconnect so no stale level is shown; the device's own isOnLine is
        // left unchanged, while each associated device's isOnLine is set false below.
        disconnet_dev.isConnected = false;
        disconnet_dev.eDogStatus=0;
        //统一设置断开电量
        disconnet_dev.params.btnBattery = 0;
        for (Device curassState:disconnet_dev.associationdevList){
            curassState.isConnected = false;
            curassState.eDogStatus=0;
            curassState.isOnLine = false;
            //统一设置断开电量
            curassState.params.btnBattery = 0;
            // One association-change message is sent per associated device, each carrying that
            // device's parent.
            AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, curassState.getParentDev());//断开时通知刷新关联设备
        }
        VLog.v(TAG, "deviceDisconnected curConnectDev : " + (curConnectDev != null ? curConnectDev.deviceName : "null"));
        if (curConnectDev != null && curConnectDev.equals(disconnet_dev)) {
            setCurConnectDev(null);
        }
        if (firstListener != null) {
            firstListener.disconnected(disconnet_dev);
        }
        if (secondListener != null) {
            secondListener.disconnected(disconnet_dev);
        }
        synchronized (devStateListeners) {
            for (IDeviceStateListener l : devStateListeners) {
                try {
                    l.disconnected(disconnet_dev);
                } catch (Exception e) {
                    // 处理掉，不影响后面
                    VLog.e(TAG, "============Must repair=================="
                            + l.getClass().getSimpleName() + " IDeviceStateListener.disconnected()\n" + disconnet_dev, e);
                }
            }
        }
    }

    /**
     * 获取设备能力，并选择拉流类型
     */
    private DeviceCap getAppCap(Device dev) {
        DeviceCap appCap = dev.capacity;

        appCap.curStreamType = 0;

        return appCap;
    }

    /**
     * 设备能力协商
     */
    public boolean deviceCapNegotiation(Device device) {
        boolean reuslt = false;
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(device, AbsApi.LIVE_VIDEO_CAP_REQ, null);
        if (rsp.faultNo == 0) {
            DeviceCap appCap = getAppCap(device);
            if (AppLib.getInstance().liveMgr.setDeviceCapacity(device, appCap).faultNo != 0) {
                VLog.w(TAG, "set capacity failed:" + appCap.toString());
                reuslt = false;
            } else {
                reuslt = true;
            }
        }

        return reuslt;
    }

    /**
     * 检测是否支持 sim
     * @return
     */
    public List<Device> findSimSupportDevs() {
        List<Device> simSupportDevices = new ArrayList<Device>();
        for (Device device : deviceList) {
            if (device.isSupportSim()) {
                simSupportDevices.add(device);
            }
        }
        return simSupportDevices;
    }

    /**
     * 获取需要提示启用SIM的设备
     * @return
     */
    public List<Device> getDevNedEnbSimList(){
        // Skips null entries and devices without a name, then keeps those whose SIM settings ask
        // for the enable tip.
        List<Device> mDevNedEnbSimList = new ArrayList<Device>();
        for (Device device : deviceList) {
            if (device != null && !StringUtils.isEmpty(device.deviceName) && device.simCardParamInfo.isNeedSimEnableTip()) {
                mDevNedEnbSimList.add(device);
            }
        }
        return mDevNedEnbSimList;
    }

    /**
     * Keeps devices with simSupport equal to 1 or that need the SIM-enable tip; the new list holds
     * the shared Device objects.
     */
    public List<Device> getDevSupSimFromDevs(){
        List<Device> devices=new ArrayList<Device>();
        for (Device dev : deviceList) {
            SimCardParamInfo info=dev.simCardParamInfo;
            if ((info.simSupport==1||info.isNeedSimEnableTip())){
                devices.add(dev);
            }
        }
        return devices;
    }

    /**
     * 设备连接后查询的数据
     */
    private void queryDeviceState(final Device device, boolean isQuietly) {
        devDao.updateLastLoginByBssid(device);
        // 查询运行时间
        queryDeviceRunTime(device);
        AppLib.getInstance().liveMgr.liveModeQuery();
        // 更新设备信息
        setLogonInfo(device);

        // 获取Playback录制文件
        AppLib.getInstance().liveMgr.queryPlaybackList(device);
        // 下载设备日志
        if (device.isNedDownEquipLog()) {
            deviceAssistMgr.downLoadEquipLogs(device);
        }
        // 查询路线轨迹
        queryDeviceTrackInfo(device);
        // 查询模块状态
        RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_GET_MODULE_STATE, null);
        if (!"BelteTix miniONE".equals(VerConstant.modeMatchMethod(device))
                && !"BelteTix mix3".equals(VerConstant.modeMatchMethod(device))){
            getDevTestDate(device);
        }

        // 查询网络数据信息
        getNetDataInfo(device);
        // 查询sim卡设置信息
        getSimCardState(device);
        // Sent with no argument straight after the SIM state query.
        setSimCardState(device);
        // 查询4g摄像头工作状态
        get4gCameraWorkingStatus(device);
        // 查询GPS及GSensor状态
        if (!"BelteTix miniONE".equals(VerConstant.modeMatchMethod(device))
                && !"BelteTix mix3".equals(VerConstant.modeMatchMethod(device))){
            queryGpsAndGsensorRefresh(device);
        }
        // 流量
        getSimCardFlow(device);

        //首次添加的设备发出通知
        VLog.d(TAG,"dev.isFirstAdded:"+device.isFirstAdded);
        // isFirstAdded is set by connectToDevWhenAdd, and this method does not clear it.
        if (device.isFirstAdded){
            notifyMessage(GlobalMsgID.DEVICE_ADD_GET_ALL_INFO,device);
        }
        // 查询并清除停车事件列表
        if (getDevParkingEventList(device).faultNo == 0) {
            if (clearDevParkingEventList(device).faultNo != 0) {
                clearDevParkingEventList(device);
            }
        }

        // 同步GPS卫星星历
        if (!"BelteTix miniONE".equals(VerConstant.modeMatchMethod(device))
                && !"BelteTix mix3".equals(VerConstant.modeMatchMethod(device))){
            synGpsStarAlmanac(device);
        }
        synchronized (devStateListeners) {
            // Listeners hear of the connect only on non-quiet connects and only if the device is
            // still connected after the queries, so a disconnect meanwhile suppresses the
            // callback.
            if (!isQuietly && device.isConnected) {
                for (IDeviceStateListener l : devStateListeners) {
                    try {
                        l.connected(device);
                    } catch (Exception e) {
                        // 处理掉，不影响后面
                        VLog.e(TAG, "============Must repair=================="
                                + l.getClass().getSimpleName() + " IDeviceStateListener.connected()\n" + device, e);
                    }
                }
            }
        }
        // Each connected child of a pair refreshes the relationship. If checkDeviceIsReset then
        // finds the location unset, the stored choices are reapplied. The log line also calls
        // checkDeviceIsReset, so it runs twice.
        if (device.isAssociaChildSelf() && curConnectDev != null) {//每个连接的摄像头只要是关联的从设备，就查询一下
            VLog.d(TAG, "dev.isAssociaChildSelf():" + device.isAssociaChildSelf() + "  checkDeviceIsReset():" + checkDeviceIsReset());
            getAssociatedRelationShip(device);
            //判断车头车尾混乱是否要重启
            if (checkDeviceIsReset()) {
                checkFrontandRelationship();
            }
        }
    }

    /**
     * Reapplies stored pairing choices after a reset and returns silently when no front tag
     * matches. For pairs of the tested model type it posts DEVICE_SET_MASTER_NEED_REBOOT when the
     * stored master is not the current device. For other pairs it rewrites the front/back
     * location.
     */
    public void checkFrontandRelationship() {
        VLog.d(TAG, "checkFrontandRelationship");
        Set<String> fronttagSet = (Set<String>) VParams.getParam("associated_device_front_tagset", new HashSet<String>());
        List<Device> deviceList = getDoubleDevs();
        Device curFrontDevice = getDeviceFromSets(deviceList, fronttagSet);
        if (curFrontDevice == null) {
            return;
        }
        VLog.v(TAG, curFrontDevice.model + "  frontDevice.bssid:" + curFrontDevice.bssid);

        if (judgeDevsIsAllType("BelteTix M6Plus", deviceList)) {
            Set<String> maintagSet = (Set<String>) VParams.getParam("associated_device_main_tagset", new HashSet<String>());
            //通过 相对关系的set说是主设备
            Device ondogdevice = getDeviceFromSets(deviceList, maintagSet);
            if (ondogdevice == null) {
                return;
            }
            if (!curConnectDev.bssid.equals(ondogdevice.bssid)) {
                notifyMessage(GlobalMsgID.DEVICE_SET_MASTER_NEED_REBOOT, null);
            }
        } else {
            VLog.d(TAG, "setDeviceLocation");
            setDeviceLocation(deviceList, curFrontDevice);
        }
    }

    public void getDeviceEventNum(Device dev) {
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_GET_EVENT_NUM_FOR_STATIS, null);
    }

    public boolean releaseAssCarmera(Device dev) {
        VLog.d(TAG, "releaseAssCarmera:dev:" + dev.toString());
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_REALEASE_ASSOCIATION_OPT, null).faultNo == 0;
    }

    /**
     * Returns only the fault number of the router status query; any status data is left to
     * RemoteOptor.
     */
    public int getRouterStatus(Device device) {
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_ROUTER_STATUS_QUERY, null).faultNo;
    }

    public int setRouterAuth(Device device, WifiHandler.VWifi vWifi) {
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_ROUTER_AUTH_SET, vWifi).faultNo;
    }

    public RspMsg stopTopvdnLive(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_STOP_VOD_LIVE_ACTION, null);
    }

    public RspMsg queryVodStatusInfo(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_VOD_STATUS_INFO, null);
    }

    /**
     * These data-network getters and setters return null, without sending anything, for models
     * that isSuportDataNet rejects; callers must handle null before reading faultNo.
     */
    public RspMsg getNetDataInfo(Device dev) {
        if (!VerConstant.isSuportDataNet(dev.model)) {
            return null;
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_NET_DATA_INFO, null);

    }

    /**
     * 查询SIM卡状态
     */
    public RspMsg getSimCardState(Device dev) {
        if (!VerConstant.isSuportDataNet(dev.model)) {
            VLog.v(TAG, "getSimCardState VerConstant.isSuportDataNet: false; dev.model = " + dev.model);
            return null;
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_SIM_STATE, null);
    }

    /**
     * 设置SIM卡状态
     */
    public RspMsg setSimCardState(Device dev) {
        if (!VerConstant.isSuportDataNet(dev.model)) {
            return null;
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_SIM_STATE, null);
    }

    /**
     * 查询4G摄像头工作状态
     */
    public RspMsg get4gCameraWorkingStatus(Device dev) {
        if (!VerConstant.isSuportDataNet(dev.model)) {
            return null;
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_4G_CAMERA_STATUS, null);
    }

    public RspMsg getSimCardFlow(Device dev) {

        if (!VerConstant.isSuportDataNet(dev.model)) {
            return null;
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_SIM_FLOW_INFO, null);
    }

    public RspMsg pauseSimCardState(Device dev) {

        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_PAUSE_SIMCARD_STATE, null);
    }

    /**
     * Returns dev.resStatis whether or not the query succeeded; the result is only logged.
     */
    public RemoteResStatis getRemoteStorageStatis(Device dev) {
        RspMsg rstMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.API_GetStorageInfo, null);
        if (rstMsg.faultNo != 0) {
            VLog.v(TAG, "get device storage fail.");
        } else {
            VLog.v(TAG, "get device storage success.");
        }
        return dev.resStatis;
    }

    /**
     * 查询 设备是否支持gsensor 和gps的刷新
     *
     * @param dev
     */
    public RspMsg queryGpsAndGsensorRefresh(final Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_GET_GPS_GSENSOR_REFRESH, null);
    }

    public String getCamerasInfo() {
        List<Device> cams = getDevs();
        StringBuilder sb = new StringBuilder();
        for (Device dev : cams) {
            sb.append(dev.toString()).append("\n\n");
        }

        return sb.toString();
    }

    /**
     * 添加设备到设备列表
     *
     * @param dev 设备
     **/
    public void addDevToDevList(Device dev) {
        Device device = getDevByUuidAndBssid(dev.devUuid, dev.bssid);
        if (device == null) {
            deviceList.add(dev);
            devDao.insert(dev, true);
        } else {
            if (!device.isConnected) {
                int index = deviceList.indexOf(dev);
                if (index != -1) {
                    deviceList.set(index, dev);
                    devDao.update(dev);
                }
            }
        }
    }

    /**
     * Appends and inserts without checking for devices already in the list.
     */
    public void addDevsToDevList(List<Device> devList) {
        deviceList.addAll(devList);
        for (Device dev : devList) {
            devDao.insert(dev);
        }
    }

    /**
     * Returns a filtered copy for display: empty SSIDs, associated devices that have a parent
     * (paired children) and SSIDs ending in "_ddp_rear" are left out. Null or empty input gives an
     * empty list.
     */
    public List<Device> getAllToShowDevList(List<Device> devList) {
        List<Device> showDevList = new ArrayList<Device>();
        if (devList == null || devList.isEmpty()) {
            return showDevList;
        }
        List<Device> allDev = new ArrayList<Device>();
        allDev.addAll(devList);// 复制一份
        for (Device dev : allDev) {
            if (StringUtils.isEmpty(dev.ssid)) {
                // 非法的ssid
                continue;
            }
            // This reduces to "associated and has a parent"; a device marked associated but with
            // no parent is still shown.
            if (dev.isAssociated()&&!(dev.isAssociated()&&dev.getParentDev()==null)) {
                // 关联的从设备不单独显示
                continue;
            }

            if (dev.ssid.endsWith("_ddp_rear")){
                // 过滤掉后置摄像头
                continue;
            }
            // 需要显示的设备
            showDevList.add(dev);
        }
        return showDevList;
    }

    /**
     * 删除设备
     *
     * @param devList 设备
     **/
    public void deleteDevsFromDevList(List<Device> devList) {
        LogcatUtils.printStack(TAG,"deleteDevsFromDevList");
        deviceList.removeAll(devList);
        for(Device dev:devList) {
            devDao.deleteDeviceByBSSID(dev.bssid);
        }
    }

    /**
     * Finds the first device whose trimmed bssid appears in dirFileName and returns
     * "<ssid>_<trimmed uuid>.log"; null when none matches.
     */
    public String getDevLogName(String dirFileName) {
        List<Device> devList = getDevs();
        for (Device dev : devList) {
            String Filebssid = FileUtils.forceTrimFileName(dev.bssid);
            if (dirFileName.contains(Filebssid)) {
                String DevUUID = FileUtils.forceTrimFileName((dev.devUuid));
                //目标的文件名 设备ssid_uuid.log
                String FileName = dev.ssid + "_" + DevUUID + ".log";
                return FileName;
            }
        }
        return null;
    }

    public boolean setSuperDownloadEnable(Device dev,boolean enable) {
        return setSuperDownloadEnable4RspMsg(dev, enable).faultNo == 0;
    }

    public RspMsg setSuperDownloadEnable4RspMsg(Device dev,boolean enable) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SUPER_DOWNLOAD, enable);
    }

    /**
     * 设置设备
     */
    public RspMsg setGsensorSensitivity(Device dev, String senvitivity) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_GSENSOR_SENSITIVITY, senvitivity);
    }

    /**
     * 设置设备
     */
    public RspMsg setAutoRecordStatus(Device dev, String senvitivity) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_AUTO_RECODE_SWITCH, senvitivity);
    }

    public RspMsg sdcardPresentQuery(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SDCARD_STATUS_QUERY, null);
    }

    public RspMsg getVersion(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_VERSION, null);
    }

    /** 设备重启 */
    public RspMsg reBootCamera(Device dev) {

        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_REBOOT, null);
    }

    /**
     * 重置摄像头的wifi
     * @param dev
     * @return
     */
    public RspMsg reBootWIFI(Device dev) {
        // Same command as reConnectDevWifi; this one also tells the network manager of the switch
        // change when the reboot succeeds.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_REBOOT_WIFI, null);
        if (rspMsg.faultNo==0){
            AppLib.getInstance().phoneMgr.netMgr.notifyNetworkSwitchChange(1,true);
        }
        return rspMsg;
    }

    /**设备摄像头wifi重启 */
    public RspMsg reConnectDevWifi(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_REBOOT_WIFI, null);
    }

    /** 查询后置摄像头信息是否存在 */
    public RspMsg getPostpositiveCameraInfo(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_REAR_CAM_CONNECT_INFO, null);
    }

    /** 查询主设备和 从设备的关系以及位置关系*/
    public RspMsg getAssociatedRelationShip(Device dev) {
        String[] args = {"wifi_relationship", "wifi_location"};
        JsonRspMsg genralRes = generalQueryParams(dev, args);
        if (genralRes.faultNo != 0) {
            genralRes = generalQueryParams(dev, args);
        }
        if (genralRes.faultNo != 0) {
            return genralRes;
        }
        JSONObject comJson = JsonUtils.unpackGeneralRes2Comm(genralRes.jsonRstData);

        dev.params.relationShip = JsonUtils.turnString2Int(comJson, args[0], new String[]{"master", "slave", "na"}, new int[]{DeviceParamInfo.RELATINSHIP_MASTER, DeviceParamInfo.RELATINSHIP_MINOR, DeviceParamInfo.NA});
        dev.params.layAside = JsonUtils.turnString2Int(comJson, args[1], new String[]{"forward", "backside", "na"}, new int[]{DeviceParamInfo.LAYASIDE_FORWARD, DeviceParamInfo.LAYASIDE_BACKSIDE, DeviceParamInfo.NA});
        curFrontDev = dev;
        if (1 == dev.params.layAside) {
            curFrontDev = dev;
        } else if (2 == dev.params.layAside && dev.getSlaveDev() != null) {
            curFrontDev = dev.getSlaveDev();
        }
        VLog.d(TAG, "after query curFrontDev:" + curFrontDev.toString());
        return genralRes;
    }

    /**
     * 通用查询参数设置
     */
    public JsonRspMsg generalQueryParams(final Device dev, final String[] args) {
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GENERAL_QUERY_PARAM, args);

        final JsonRspMsg tmp;
        if (rsp instanceof JsonRspMsg) {
            tmp = (JsonRspMsg) rsp;
        } else {
            tmp = new JsonRspMsg();
            tmp.cusObj = rsp.cusObj;
            tmp.dataStr = rsp.dataStr;
            tmp.device = rsp.device;
            tmp.faultNo = rsp.faultNo;
            tmp.jsonRstData = new JSONObject();
        }

        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object params) {
                final JSONObject comJson = JsonUtils.unpackGeneralRes2Comm(tmp.jsonRstData);
                if (comJson != null) {
                    statisticDeviceSetting(comJson);
                }
                return null;
            }

            @Override
            protected void doPost(Integer result) {

            }
        };
        return tmp;
    }

    /**
     * Builds settings statistics under the current device's uuid, not that of the device queried.
     * Ints missing from the JSON read as -1000 and are skipped. Example: event_before_time 10 and
     * event_after_time 20 record ON and 30; both 0 record OFF. display_mode 0 is FULL_SCREEN, 1 is
     * BLUE_CINEMA, and any other value is NOT_SUPPORT_SETTING.
     */
    private void statisticDeviceSetting(JSONObject comJson) {
        if (this.curConnectDev == null || StringUtils.isEmpty(curConnectDev.devUuid)) {
            VLog.e(TAG, "statisticDeviceSetting curConnectDev == null || StringUtils.isEmpty(curConnectDev.devUuid) return");
            return;
        }
        StatisticService statisticService = AppLib.getInstance().statisticMgr;
        List<StatisticStatusInfo> statisticStatusInfoList = new ArrayList<>();
        String deviceUuid = curConnectDev.devUuid;
        String micSwitch = comJson.optString("mic_switch");
        if (!StringUtils.isEmpty(micSwitch)) {
            statisticStatusInfoList.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_RECORDING_SESSION, deviceUuid, statisticService.getConfigValue(micSwitch)));
        }
        int parkingWatchTime = statisticService.getParkingMonitoringTime(comJson, "parking_power_mgr");
        if (parkingWatchTime != -1000) {
            statisticStatusInfoList.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_PARKING_MONITORING, deviceUuid, parkingWatchTime + ""));
        }
        int displayMode = comJson.optInt("display_mode", -1000);
        if (displayMode != -1000) {
            StatisticConstant.STATUS_DISPLAY_MODE statusDisplayMode;
            if (0 == displayMode) {
                statusDisplayMode = StatisticConstant.STATUS_DISPLAY_MODE.FULL_SCREEN;
            } else if (1 == displayMode) {
                statusDisplayMode = StatisticConstant.STATUS_DISPLAY_MODE.BLUE_CINEMA;
            } else {
                statusDisplayMode = StatisticConstant.STATUS_DISPLAY_MODE.NOT_SUPPORT_SETTING;
            }
            statisticStatusInfoList.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_PHOTOGRAPHY_MODE, deviceUuid, statusDisplayMode.value));
        }
        String startSoundSwitch = comJson.optString("start_sound_switch");
        if (!StringUtils.isEmpty(startSoundSwitch)) {
            statisticStatusInfoList.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_BOOTPROMPT_TONE, deviceUuid, statisticService.getConfigValue(startSoundSwitch)));
        }
        String osdSwitch = comJson.optString("osd_switch");
        if (!StringUtils.isEmpty(osdSwitch)) {
            statisticStatusInfoList.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_TIME_WATERMARK, deviceUuid, statisticService.getConfigValue(osdSwitch)));
        }
        int eventBeforeTime = comJson.optInt("event_before_time", -1000);
        int eventAfterTime = comJson.optInt("event_after_time", -1000);
        if (eventBeforeTime != -1000 && eventAfterTime != -1000) {
            if (eventBeforeTime == 0 && eventAfterTime == 0) {
                statisticStatusInfoList.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_CAMERA_RELATED_VIDEO, deviceUuid, StatisticConstant.STATUS_ON_OFF.OFF.value));
            } else {
                statisticStatusInfoList.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_CAMERA_RELATED_VIDEO, deviceUuid, StatisticConstant.STATUS_ON_OFF.ON.value));
                statisticStatusInfoList.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_CAMERA_RELATED_TIME, deviceUuid, (eventBeforeTime + eventAfterTime) + ""));
            }
        }
        AppLib.getInstance().statisticMgr.addStatisticEventList(statisticStatusInfoList);
    }

    /**通用设置参数设置*/
    public RspMsg generalSaveParams(final Device dev,final GeneralParam params) {
        RspMsg generalSaveParams = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GENERAL_SAVE_PARAM, params);
        return generalSaveParams;
    }

    /**
     * 设置录制间隔时间
     */
    public RspMsg setRecordIntervalTime(Device dev, String intervalTime) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_RECORD_INTERVAL_TIME, intervalTime);
    }

    /**
     * 设置TV模式
     */
    public RspMsg setTvMode(Device dev, String tvModel) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_TVMODE, tvModel);
    }

    /**  前后摄像头设备切换map */
    public RspMsg setAssFrontOrBackCarmera(Device dev, String camraFase) {
        GeneralParam arg = new GeneralParam();
        arg.strParam.put("wifi_location", camraFase);
        return generalSaveParams(dev, arg);
    }

    /**
     * 主副摄像头切换map
     */
    public RspMsg setAssMianOrAttachCarmera(Device dev, String camraBelong) {
        GeneralParam arg = new GeneralParam();
        arg.strParam.put("wifi_relationship", camraBelong);
        return generalSaveParams(dev, arg);
    }

    /**
     * DEVICE_SDCARD_FORMAT_START is sent only when the format command succeeds.
     */
    public RspMsg formatDeviceSDCard(Device dev) {
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SDCARD_FORMAT, null);
        if (rspMsg.faultNo == 0) {
            notifyMessage(GlobalMsgID.DEVICE_SDCARD_FORMAT_START, dev);
        }
        return rspMsg;
    }

    /**
     * 恢复出厂设置
     */
    public RspMsg resetSystemCfg(Device dev) {
        RspMsg ret = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_RESET_FACTORY, null);
        if (ret.faultNo == 0) {
            ret = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BASE_INFO, null);
        }
        return ret;
    }

    /**
     * 设置data image打点
     *
     * @param dev
     * @return
     */
    public RspMsg setDateImprintStatus(Device dev, String params) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_DATA_IMPRINT_SWITCH, params);
    }

    /**
     * 车机或者手机检测到来电，通知来电请求
     *
     * @param dev
     * @return
     */
    public RspMsg responeCallRequest(Device dev, String params) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_OPR_CALLREQUEST_ACTION, params);
    }

    /**
     * 设置麦克风状态（录音开启 录音关闭）
     *
     * @param dev
     * @return
     */
    public RspMsg setMicStatus(Device dev, String params) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_MIC_SWITCH, params);
    }

    /**
     * 设置动态检测（打开动态检测 关闭动态检测）
     *
     * @param dev
     * @return
     */
    public RspMsg setMotionDetStatus(Device dev, String params) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_MOTION_DET_SWITCH, params);
    }

    /**
     * 设置WDR开关
     *
     * @param dev
     * @return
     */
    public RspMsg setWdrStatus(Device dev, String params) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_WDR_SWITCH, params);
    }

    /**
     * 发送预览状态(开始 停止)
     *
     * @param dev
     */
    public void sendPreViewStatus(final Device dev, final int status) {
        new VRunnable("set_preview_status") {
            @Override
            public void vrun() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("switch", (status == 1 ? "on" : "off"));
                    RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.NOTIFICATION_CAM_PREVIEW_STATUS, params);
                    VLog.v(TAG, "set_preview_status:" + rspMsg.toString());
                } catch (Exception e) {
                    VLog.v(TAG, e.getMessage());
                }
            }
        }.start();

    }

    /**
     * Retries the query once. image_quality maps high to 0 and middle to 1, hibernate_switch "on"
     * gives timelapse mode 1 and anything else 2, and the other keys become booleans.
     */
    public RspMsg queryGeometryDeviceParams(Device dev) {
        String[] args = {"image_quality", "hibernate_switch", "mic_switch", "wdr_enable"};
        JsonRspMsg genralRes = generalQueryParams(dev, args);
        if (genralRes.faultNo != 0) {
            genralRes = generalQueryParams(dev, args);
        }
        if (genralRes.faultNo != 0) {
            return genralRes;
        }
        DeviceParamInfo param = dev.params;
        JSONObject comJson = JsonUtils.unpackGeneralRes2Comm(genralRes.jsonRstData);
        param.graphicQC = JsonUtils.turnString2Int(comJson, "image_quality", new String[]{"high", "middle"}, new int[]{0, 1});
        param.timelapseRecMode = JsonUtils.turn2Boolean(comJson, "hibernate_switch", "on") ? 1 : 2;
        param.isOpenMIC = JsonUtils.turn2Boolean(comJson, "mic_switch", "on");
        param.wdrSwitch = JsonUtils.turn2Boolean(comJson, "wdr_enable", "on");
        return genralRes;
    }

    /**
     * 查询公共配置参数
     */
    public void queryBaseParams(Device dev) {
        if (dev.devApiType != 0) {
            return;
        }
        String[] args = {"image_quality", "video_download_mode", "tar_download_mode", "video_codec", "record_resolution", "ai_algorithm_sensitivity"};
        JsonRspMsg genralRes = generalQueryParams(dev, args);
        if (genralRes.faultNo == 0) {
            DeviceParamInfo param = dev.params;
            JSONObject comJson = JsonUtils.unpackGeneralRes2Comm(genralRes.jsonRstData);
            param.graphicQC = JsonUtils.turnString2Int(comJson, "image_quality", new String[]{"high", "middle", "low"}, new int[]{0, 1, 2});
            param.video_download_mode = JsonUtils.turnString2Int(comJson, "video_download_mode", new String[]{"na", "single", "cut"}, new int[]{0, 1, 2});
            param.tar_download_mode = JsonUtils.turnString2Int(comJson, "tar_download_mode", new String[]{"na", "single", "tgz", "privateformat"}, new int[]{0, 1, 2,3});
            param.video_codec = JsonUtils.turnString2Int(comJson, "video_codec", new String[]{"na", "h265", "h264"}, new int[]{0, 1, 2});
            param.setQueryQuality(comJson.optString("record_resolution"));
            param.aiAlgorithmSensitivity = JsonUtils.turnString2Int(comJson, "ai_algorithm_sensitivity", new String[]{"na", "off", "low", "high"}, new int[]{-1, 2, 1, 0});//0:高 1：低 2：关闭  -1：未支持
        }

        // 只有几何需要查询
        if (GlobalConfig.isGeometry()) {
            queryGeometryDeviceParams(dev);
        }
    }

    /**
     * 查询设备录制状态
     *
     * @param dev
     */
    public void queryRecordStatus(Device dev) {
        switch (dev.devApiType) {
            case 0:
                String[] queryRecordStatus = {"record_status", "ifcan_set_eventTime"};
                JsonRspMsg rspMsg = generalQueryParams(dev, queryRecordStatus);
                if (rspMsg.faultNo == 0) {
                    JSONObject jsonObject = JsonUtils.unpackGeneralRes2Comm(rspMsg.jsonRstData);
                    dev.recordInfo.isStarted = JsonUtils.turn2Boolean(jsonObject, queryRecordStatus[0], "on");
                    dev.params.ifcan_set_eventTime = jsonObject.optInt(queryRecordStatus[1]);
                    notifyMessage(GlobalMsgID.DEVICE_RECORD_STATUS_CHANGE, dev.recordInfo.isStarted);
                }
                break;
            case 1:
                RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_RECORD_STATUS_QUERY, null);
                break;
        }
    }

    /**
     * 查询停车事件列表
     *
     * @param dev
     * @return
     */
    public RspMsg getDevParkingEventList(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_PARKING_EVENT_LIST, null);
    }

    /**
     * 设备清除低电压停车事件列表
     *
     * @param dev
     * @return
     */
    public RspMsg clearDevParkingEventList(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_CLEAR_PATKING_EVENT_LIST, null);
    }

    /**
     * 新增设备
     *
     * @param dev
     */
    public int connectToDevWhenAdd(final Device dev) {
        dev.uCode=0;
        int type = initDevGeneralType(dev);
        if (ErrCode.CONN_DEV_NOT_SUPPORT == type) {
            dev.uCode=UCode.DEV_LEGAL_ERR_NVT_UNKNOWN;
            return type;
        }

        RspMsg chPwdRsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_SESSION_REQ, null);
        if (chPwdRsp.faultNo != 0) {
            VLog.v(TAG, "get session failed.");
            dev.uCode= UCode.DEV_AUTH_OBTAIN_SESSION_FAIL;
            return chPwdRsp.faultNo;
        }

        int res = 0;
        // API type 1 takes its result from the version query and does not check legality; other
        // types read base info and must be legal.
        if (dev.devApiType==1){
            res = getVersion(dev).faultNo;
            RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_UPDATE_SOURCE, null);
        }else {

            res = getDevBaseInfo(dev);
            if (res != 0) {
                dev.uCode= UCode.DEV_AUTH_OBTAIN_SESSION_FAIL;
                return res;
            }

            if (!dev.isLegal) {
                dev.uCode=UCode.DEV_LEGAL_ERR;
                return ErrCode.DEV_LEGAL_ERR;
            }
        }
        // After the branches above, only the API-type-1 version result can be non-zero here,
        // because the other branch has already returned on failure.
        if (res != 0) {
            VLog.e(TAG, "get device:" + dev.deviceName + " base info failed.");
            dev.uCode= UCode.DEV_AUTH_OBTAIN_BASE_INFO_FAIL;
            return res;
        }
        getVersion(dev);
        dev.isConnected = false;//因为拿了base信息，将其设置为false，后面在逻辑中进行回调时才会设为true
        if (res == 0) {
            dev.devUuid = StringUtils.isEmpty(dev.devUuid)?dev.bssid:dev.devUuid;
            dev.isAutoDown = AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi;
            // In the car version only the added device is kept: all stored devices are deleted
            // from memory and the DB first.
            if (GlobalConfig.isCarVersion()){//行车版本只保留当前添加的设备
                for (Device temp:deviceList){
                    devDao.deleteDeviceByBSSID(temp.bssid);
                }
                deviceList.clear();
            }
            // An equal entry is removed and re-inserted so the stored row reflects this add, and
            // the list is then sorted by id.
            if (deviceList.contains(dev)){
                deviceList.remove(dev);
                devDao.deleteDeviceByBSSID(dev.bssid);
            }
            deviceList.add(dev);
            devDao.insert(dev, true);
            doSortDevs(deviceList);
            VLog.v(TAG, "add device " + dev.ssid + ", set isAutoDown: " + dev.isAutoDown);
            dev.isFirstAdded=true;
            notifyMessage(GlobalMsgID.DEVICE_ADD_SUCCESS, dev);
            // Logs in without a new session or base info, since both were just done; the result is
            // discarded.
            connectDev(dev, 0, false, false, false);
            return 0;
        }else {
            return res;
        }
    }

    /**
     * 摄像头初始化
     *
     * @param device
     * @return 查询结果，-4097：不支持的设备
     */
    public int initDevGeneralType(Device device) {
        int res = -1;
        if (GlobalConfig.appMode!=GlobalConfig.APP_MODE.Custom_DOD){
            res = getDevGeneralType(device).faultNo;
        }
        if (res != 0) {
            ManufacturerEnum temp = ManufacturerEnum.VYOU_WIFI_NOR;
            device.mfgr = temp.mfgr;
            device.devType = 1;
            device.model = temp.model;
            device.devApiType = temp.apitType;
        }
        // In Custom_DOD mode only devApiType 1 is accepted; anything else returns
        // CONN_DEV_NOT_SUPPORT before the router query and transport reset.
        if (device.devApiType != 1 && GlobalConfig.appMode==GlobalConfig.APP_MODE.Custom_DOD) {
            return ErrCode.CONN_DEV_NOT_SUPPORT;
        }

        if (device.devType == 2) {
            getRouterStatus(device);
        }
        device.devApiType = ManufacturerEnum.getInfo(device.mfgr, device.model).apitType;
        // The command transport was made for the type the device had before this query; its
        // address prefix ("/?" for a Novatek camera) follows the type found.
        try {
            device.reInitTransportLayout(Device.CMD_TP);
        } catch (TransportUnInitiallizedException e) {
            VLog.e(TAG, e.toString());
        }

        return res;
    }

    /**
     * 查询电池状态
     *
     * @param dev
     * @return
     */
    public RspMsg getBatteryStatus(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BATTERY_STATUS, null);
    }

    /** 查询设备类型 */
    public RspMsg getDevGeneralType(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.G_DEV_TYPE,null);
    }

    /** 同步时间后查询设备基础信息 */
    public int getDevBaseInfo(Device dev) {
        synDateTime2Device(dev);
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BASE_INFO, null);
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_UPDATE_SOURCE, null);
        return rspMsg.faultNo;
    }

    public RspMsg getDevTestDate(Device dev){
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_TEST_DATE,null);
    }

    /**
     * 蓝电中心查询设备的存储状况
     * @param dev
     */
    public void getDevieStorageFileSize(Device dev) {
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_GET_EACH_FILE_SIZE,null);
    }

    /**
     *  后置摄像头信息查询
     * @param dev
     * @return
     */
    public int getPostCamDevBaseInfo(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_POST_CAM_BASE_INFO,null).faultNo;
    }

    /**
     * 蓝电中心查询设备运行历史时长
     * @param dev
     */
    public void queryDeviceRunTime(Device dev) {
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_RUN_TIME, null);
    }

    /**
     * 获取设备轨迹信息
     * @param dev
     */
    public void queryDeviceTrackInfo(Device dev) {
        if (dev == null || "BelteTix miniONE".equals(VerConstant.modeMatchMethod(dev))||"BelteTix mix3".equals(VerConstant.modeMatchMethod(dev))){
            return;
        }

        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_TrackInfo, null);
        if (rspMsg.faultNo == 0) {
            devDao.updateTrackInfoByBssid(dev.bssid, dev.totalTime, dev.totalMileage, dev.avgSpeed);
        }
    }


    /** 查询摄像头wifi */
    public RspMsg getWifiCapacity(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_CAM_WIFI_CAPACITY, null);
    }


    /**
     * 获取设备认证方式
     * */
    public int getDevieAuthQuery(Device dev) {
        RspMsg authRst = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_AUTHQUERY, null);
        return authRst.faultNo;
    }

    /** 查询摄像头wifi网络信息 */
    public RspMsg getWifiNetWorkInfo(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_WIFI_NETWORK_INFO, null);
    }

    public RspMsg setDeviceWifiAccount(Device dev, String account) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_MODIFY_AUTH_USER, account);
    }

    /**
     * Sends the same command as setDeviceWifiAccount, with the name as its argument.
     */
    public RspMsg setSSIDName(Device dev, String name) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_MODIFY_AUTH_USER, name);
    }

    public RspMsg setSSIDPwd(Device dev, String pwd) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_MODIFY_AUTH_PWD, pwd);
    }

    public RspMsg sendUpdatePartFileMD5code(Device dev, UpdateInfo info) {
        RspMsg md5Rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SEND_MD5_CODE_FOR_DEPART, info);
        if (md5Rsp.faultNo != 0) {
            VLog.v(TAG, "send Part File MD5 Code fail.");
        } else {
            VLog.v(TAG, "send Part File MD5 Code success.");
        }
        return md5Rsp;
    }

    public RspMsg sendUpdateFileMD5Code(Device dev, UpdateInfo info) {
        RspMsg md5Rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SEND_MD5_CODE, info);
        if (md5Rsp.faultNo != 0) {
            VLog.v(TAG, "send File MD5 Code fail.");
        } else {
            VLog.v(TAG, "send File MD5 Code success.");
        }
        return md5Rsp;
    }

    public boolean sendUpdateCmd(Device dev) {
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SEND_UPDATE_CMD, null);
        return rspMsg.faultNo == 0;
    }

    /**
     * Date is sent before time; only the time command's result is checked and logged.
     */
    public void synDateTime2Device(Device dev) {
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_DATE, null);
        RspMsg rstMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_TIME, null);
        if (rstMsg.faultNo != 0) {
            VLog.v(TAG, "synchro time to device fail.");
        } else {
            VLog.v(TAG, "synchro time to device success.");
        }
    }

    /**
     * 同步GPS卫星星历
     *
     * @param dev
     */
    private void synGpsStarAlmanac(Device dev) {
        RspMsg rstMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.API_GetGpsStarAlmanac, null);
        if (rstMsg.faultNo != 0) {
            VLog.v(TAG, "synchro GpsStarAlmanac to device fail.");
        } else if (rstMsg instanceof JsonRspMsg) {

            JSONObject jsonObject = ((JsonRspMsg) rstMsg).jsonRstData;
            String starAlamanac = jsonObject.optString("GpsStarAlmanac");
            if (!StringUtils.isEmpty(starAlamanac) && !starAlamanac.toUpperCase().equals("NA")) {//星历为"NA"不需要上传
                deviceAssistMgr.uploadDeviceStarAlmanac(dev, starAlamanac);
                VLog.v(TAG, "synchro GpsStarAlmanac to device success.");
            }
        }
    }


    /**
     * 同步单位给摄像头
     */
    public void synUnit2Device(Device dev) {
        // Writes the app's length unit from GlobalConfig as osd_speedUnit; the result is only
        // logged.
        GeneralParam params=new GeneralParam();
        params.intParam.put("osd_speedUnit", GlobalConfig.getLengthMetric());
        RspMsg rstMsg = generalSaveParams(dev, params);
        if (rstMsg.faultNo != 0) {
            VLog.v(TAG, "synUnit to device fail.");
        } else {
            VLog.v(TAG, "synUnit to device success.");
        }
    }


    /**
     * 增加界面监听设备状态
     *
     * @param listener
     */
    public void registerDeviceStateListener(IDeviceStateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (devStateListeners) {
            devStateListeners.add(listener);
        }
    }


    /**
     * 解除设备状态监听
     *
     * @param listener
     */
    public void unRegisterDeviceStateListener(IDeviceStateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (devStateListeners) {
            devStateListeners.remove(listener);
        }
    }

    /**
     * Returns the live shared list, not a copy; callers that change it change the service's state.
     */
    public List<Device> getDevs() {
        return deviceList;
    }

    public Device getDevByBSSID(String bssid){
        if (bssid == null) {
            return null;
        }
        for (Device d : deviceList) {
            if (d.bssid != null && d.bssid.equals(bssid)) {
                return d;
            }
        }
        return null;
    }

    /** 根据bssid获取设备*/
    public Device getDevByBssidFlag(String bssidFlag) {
        if (bssidFlag == null) {
            return null;
        }
        for (Device d : deviceList) {
            if (d.bssid != null && bssidFlag.equals(FileUtils.forceTrimFileName(d.bssid))) {
                return d;
            }
        }
        return null;
    }

    public String getUuidByBssidFlag(String bssidFlag) {
        if (bssidFlag == null) {
            return null;
        }
        for (Device d : deviceList) {
            if (d.bssid != null && bssidFlag.equals(FileUtils.forceTrimFileName(d.bssid))) {
                return d.devUuid;
            }
        }
        return null;
    }

    /**
     * 根据uuid和bssid获取设备
     * @return
     */
    public Device getDevByUuidAndBssid(String devUUID, String bssid) {
        for (Device d : deviceList) {
            if (d.devUuid != null && d.bssid != null && d.devUuid.equals(devUUID) && d.bssid.equals(bssid)) {
                return d;
            }
        }

        return null;
    }

    public Device getDevBySSID(String ssid){
        if (ssid == null) {
            return null;
        }
        for (Device d : deviceList) {
            if (d.ssid != null && d.ssid.equals(ssid)) {
                return d;
            }
        }
        return null;
    }

    public Device getDevByUuid(String devUuid) {
        for (Device d : deviceList) {
            if (d.devUuid != null && d.devUuid.equals(devUuid)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Reads d.vodRelativeDev.deviceCId, so each device must have vodRelativeDev set; an empty cid
     * returns null.
     */
    public Device getDeviceByCid(String cid) {
        if (StringUtils.isEmpty(cid)) {
            return null;
        }
        for (Device d : deviceList) {
            if (cid.equals(d.vodRelativeDev.deviceCId)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Updates the first device with that bssid in memory and in the DB; no match changes nothing.
     */
    public void updateFileNumByBssid(String bssid, int remoteFileNum) {
        for (Device d : deviceList) {
            if (d.bssid != null && d.bssid.equals(bssid)) {
                d.remoteFileNum = remoteFileNum;
                devDao.updateFileNumByBssid(bssid, remoteFileNum);
                break;
            }
        }
    }

    /**
     * Returns dev.logonInfos if already set. Otherwise it queries the device and drops the first
     * entry in place without caching the list. Example: [A, B, C] from the device returns [B, C].
     * A failed query returns null.
     */
    public List<LogonInfo> getLogonInfos(Device dev) {
        List<LogonInfo> logonInfos = dev.logonInfos;
        if (logonInfos != null) {
            return logonInfos;
        }
        RspMsg rstMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GetLogonInfo, null);
        if (rstMsg.faultNo != 0) {
            VLog.v(TAG, "get logon info to device fail.");
            return null;
        } else {
            VLog.v(TAG, "get logon info to device success.");
            List<LogonInfo> rlogonInfos = (List<LogonInfo>) rstMsg.cusObj;
            // 跳过第一个
            if (rlogonInfos.size() > 0) {
                rlogonInfos.remove(0);
            }
            return rlogonInfos;
        }
    }

    /** 把手机登录信息发送给设备 */
    public void setLogonInfo(Device dev) {
        LogonInfo logonInfo = dev.logonInfo;
        logonInfo.devName = AppLib.getInstance().phoneMgr.getModelName();
        logonInfo.imei = AppLib.getInstance().phoneMgr.getImei();
        logonInfo.logonTime = TimeUtils.formatFull(System.currentTimeMillis(), true);
        logonInfo.logonPostion = "Unknown";
        RspMsg rstMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SEND_LOGON_INFO, logonInfo);
        if (rstMsg.faultNo != 0) {
            VLog.v(TAG, "send logon info to device fail.");
        } else {
            VLog.v(TAG, "send logon info to device success.");
        }
    }

    public RspMsg awsS3AuthGet(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_S3_BUCKET_AUTH_GET, null);
    }

    public RspMsg awsS3AuthSet(Device dev, S3AuthInfo info) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_S3_BUCKET_AUTH_SET, info);
    }

    public RspMsg enableButtonPairMode(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.SETTING_ButtonMatch, null);
    }

    public RspMsg heartbeatCheck(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_HEARTBEAT, null);
    }

    /** 处理4G流量告警推送，更新设备的流量信息 */
    public void hand4GAlarmMsg(VPushMsg msg) {
        try {
            JSONObject extend = new JSONObject(msg.extend);
            Device dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(extend.getString("uuid"), extend.getString("deviceBssid"));
            if (dev != null) {
                dev.simCardParamInfo.dateAlarmThreashold = extend.getDouble("flow");
                dev.simCardParamInfo.dataRemainTraffic = extend.getDouble("flow");
                AppLib.getInstance().devMgr.devDao.update(dev);
            }
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        }
    }

    public int letShareLinkNoUse(Device dev) {
        return 0;
    }

    /**
     * For each outer device without a parent MAC, every device whose parent MAC equals its macAddr
     * is linked to it. Example: X with mac M1 and no parent, Y with parent mac M1:
     * Y.setParentDev(X) and X.addAssociatedDev(Y). Outer devices need a non-null macAddr.
     */
    private void initAssociatedRelation(List<Device> devList) {//devList是non-null
        for (Device child : devList) {
            String pMac = child.getParentDevMac();

            if (pMac != null && !pMac.isEmpty()) {//已有父设备的跳过
                continue;
            }
            for (Device parent : devList) {
                if (child.macAddr.equals(parent.getParentDevMac())) {
                    parent.setParentDev(child);
                    child.addAssociatedDev(parent);
                }
            }
        }

    }
    @Override
    public void init() {
        deviceList=devDao.queryAll();
        AppLib.getInstance().phoneMgr.setDevcieList(this.deviceList);
        doSortDevs(deviceList);
        initAssociatedRelation(deviceList);
        //读取配置信息
        boolean isAutoDown = false;
        try {
            isAutoDown = AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi;
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        //应用启动,设备初始化
        for (Device temp : deviceList) {
            StorageMgr.createTrunkPathByDevice(temp);
            if (!GlobalConfig.IS_SUPPORT_GPS && FeatureSupportChecker.isSuporGps(temp)) {
                GlobalConfig.IS_SUPPORT_GPS = true;
            }
            temp.isAutoDown = isAutoDown;
        }
        VLog.v(TAG, "app launch, all device set isAutoDown: " + isAutoDown);
    }

    /** 当前连接设备 */
    public Device getCurConnectDev() {
        return curConnectDev;
    }

    /**
     * Mirrors the choice into the association parent: a parent points to itself, a child sets its
     * parent's pointer. On null, the previous device's parent pointer is cleared. phoneMgr is told
     * of every change.
     */
    public void setCurConnectDev(Device curConnectDev) {
        VLog.v(TAG, "setCurConnectDev dev = " + (curConnectDev != null ? curConnectDev.deviceName : "null"));
        if (curConnectDev != null) {
            if (curConnectDev.isAssociated()) {
                if (curConnectDev.isAssociaParentSelf()) {//如果是主设备，则直接设置设备
                    curConnectDev.setCurConnectDev(curConnectDev);
                } else if (curConnectDev.isAssociaChildSelf() && curConnectDev.getParentDev() != null) {//如果是从设备
                    curConnectDev.getParentDev().setCurConnectDev(curConnectDev);
                }
            }
        } else {//如果业务侯 传回来的设备为空，进行重置
            if (this.curConnectDev != null && this.curConnectDev.isAssociated()) {
                if (this.curConnectDev.isAssociaParentSelf()) {
                    this.curConnectDev.setCurConnectDev(null);//当前连接设备，设置为null
                } else if (this.curConnectDev.isAssociaChildSelf() && this.curConnectDev.getParentDev() != null) {//如果是从设备
                    this.curConnectDev.getParentDev().setCurConnectDev(null);
                }
            }
        }
        this.curConnectDev = curConnectDev;
        AppLib.getInstance().phoneMgr.setConnectDevice(curConnectDev);
    }

    /**
     * 当前前置摄像头
     * @return
     */
    public Device getCurFrontDev() {
        return curFrontDev;
    }

    public void setCurFrontDev(Device curFrontDev) {
        this.curFrontDev = curFrontDev;
    }

    /**
     * Sorts in place by id, highest first; a null entry compares equal to anything. Example: ids
     * 3, 7, 5 become 7, 5, 3.
     */
    public static void doSortDevs(List<Device> devList) {
        if(devList==null) {return;}
        // 排序
        Collections.sort(devList, new Comparator<Device>() {
            /**
             生序：升序
                 1  2  3  4  5  6  7  8  9  10
             逆序：降序
                 10 9  8  7  6  5  4  3  2  1
             */
            @Override
            public int compare(Device o1, Device o2) {
                if(o1==null || o2==null) {return 0;}
                // 按设备id降序排序
                if(o1.id>o2.id) {
                    return -1;
                } else if(o1.id<o2.id) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Runs every update listener on a new thread, logging each one's exception so the rest still
     * run.
     */
    public void notifyDeviceCheckUpdate(Device dev) {
        VLog.d(TAG,"notifyDeviceCheckUpdate");
        final Device device = dev;
        new VRunnable("start_check_device_udpate") {
            @Override
            public void vrun() {
                for (IDeviceUpdateListener l : deviceUpdateListeners) {
                    try {
                        l.checkDeviceUpdate(device);
                    } catch (Exception e) {
                        VLog.e(TAG,e.getMessage());
                    }
                }
            }
        }.start();
    }

    public void registerDeviceUpdateListener(IDeviceUpdateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (deviceUpdateListeners) {
            deviceUpdateListeners.add(listener);
        }
    }

    public void unRegisterDeviceUpdateListener(IDeviceUpdateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (deviceUpdateListeners) {
            deviceUpdateListeners.remove(listener);
        }
    }

    @Override
    public void preInit() {
        this.deviceList = new ArrayList<Device>();
        this.devStateListeners = new CopyOnWriteArrayList<IDeviceStateListener>();
        this.deviceUpdateListeners = new CopyOnWriteArrayList<IDeviceUpdateListener>();
        devDao = new DeviceDao(context);
        boughtRatePlanDao = new BoughtRatePlanDao(context);
        this.deviceList = devDao.queryAll();

        deviceAssistMgr = new DeviceAssistMgr();
        // 注册网络监听
        AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_AP_DEVICE_WIFI_NEARBY_NEWEST, 1000, this);
        AppLib.getInstance().localResMgr.register(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, 1000, this);
        //注册语言监听
        LanguageMgr.getInstance().register(GlobalMsgID.LANGUAGE_TIME_FORMAT_CHANGE, this);
    }

    @Override
    public void initData() {
        cleanCover();
    }

    /**
     * Deletes files in the cover cache whose names start with "device_" when no device's
     * coverImgPath has that file name. Example: "device_x.jpg" without a matching device is
     * removed. Subdirectories and other names are kept.
     */
    private void cleanCover() {
        File cover = new File(StorageMgr.CACHE_PATH_COVER);
        if (cover.exists() && cover.isDirectory()) {
            File[] files = cover.listFiles();
            if(files==null){
                return;
            }
            for (File f : files) {
                if(f.isDirectory()||!f.getName().startsWith("device_")){
                    continue;
                }
                boolean isReal = false;
                for (Device dev : deviceList) {
                    if (f.getName() != null && f.getName().equals(FileUtils.getFileName(dev.coverImgPath))) {
                        isReal = true;
                        break;
                    }
                }
                if (!isReal) {
                    f.delete();
                }
            }
        }
    }


    /**
     * Returns the first device flagged isLastLogin; deviceConnected leaves at most one flagged
     * after a non-quiet connect. getLastLoginDevice does the same lookup.
     */
    public  Device getLastLoginDev(){
        for(Device temp:deviceList){
            if (temp.isLastLogin){
                return temp;
            }
        }
        return null;
    }


    public Device getLastLoginDevice() {
        for(Device temp:deviceList){
            if (temp.isLastLogin){
                return temp;
            }
        }
        return null;
    }

}
