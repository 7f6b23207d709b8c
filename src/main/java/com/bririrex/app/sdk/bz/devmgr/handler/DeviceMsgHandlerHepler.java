/*
 * Translates between the camera messaging layer and the in-memory Device model. Request builders
 * (the pack* methods and the handle* methods that take a SendMsg) turn the message's device or
 * paramObj into a JSON string body. Response handlers (handle* taking an RspMsg) read a
 * JsonRspMsg's jsonRstData into the Device, its params, resStatis, simCardParamInfo or
 * vodRelativeDev, and usually persist the result through devMgr.devDao. Pushed events (the mail*
 * methods) update fields, raise or resume alarms through alarmMgr, or wrap their content in a
 * fresh JsonRspMsg so a response handler can be reused. Associated rear or slave devices are
 * reconciled into the parent's associationdevList, inserted into devMgr's device list when no
 * device with their BSSID exists, and then passed through handleDevOnlineChange so that connection
 * state and notifications follow.
 */
package com.bririrex.app.sdk.bz.devmgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.alarmmgr.model.Alarm;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.model.LogonInfo;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.model.S3AuthInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.push.service.VPushService;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.contast.DateFormateConstant;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.contast.VideoContast;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own apart from the DeviceService reference. Every handler works on the
 * Device carried in msg.device or passed in as curDev, so callers must set that device before
 * calling, or the casts and field reads will fail.
 */
public class DeviceMsgHandlerHepler {

    private static final String TAG = "DeviceMsgHandlerHepler";
    /**
     * Captured once, when the object is constructed. AppLib must already hold a devMgr at that
     * point; if it does not, this field stays null and every handler that persists or notifies
     * would throw a NullPointerException.
     */
    private DeviceService devMgr;

    public DeviceMsgHandlerHepler() {
        devMgr = AppLib.getInstance().devMgr;
    }

    /**
     * Computes the remaining traffic as both volumes minus both used amounts. For example, a
     * direct volume of 1000 plus an undirected volume of 500, minus 200 and 100 used, gives 1200.
     * The result is not clamped, so usage above the volume yields a negative value.
     */
    private long calculateSpareFlow(Device dev) {
        DeviceParamInfo pbean = dev.params;
        long spareFlow = pbean.dataDirectVolume + pbean.dataUnDirectVolume - pbean.dataDirectUsed - pbean.dataUnDirectUsed;
        return spareFlow;
    }

    /**
     * Run after a successful SD-card format, for the device and for each of its hard-associated
     * children. It drops the cached playback list and the thumbnails, resets the local file
     * counters, blanks eDogVersion, and writes the device back through the DAO.
     */
    private void doAfterFormat(Device dev) {
        AppLib.getInstance().liveMgr.cleanPlaybackList(dev);
        AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev).clearThumb(true);
        RemoteResStatis s = dev.resStatis;
        // The file list and the counters are only reset under the newer statistics model; when
        // isUseNewStatis is false, these fields are left as they were.
        if (s.isUseNewStatis) {
            s.playbackFiles.clear();
            s.playbackFileNum = 0;
            s.iamgeNum = 0;
        }
        dev.eDogVersion = "";
        devMgr.devDao.update(dev);
    }

    /**
     * 处理上下线变化
     */
    private void handleDevOnlineChange(Device curDev, boolean onlineState) {
        VLog.v(TAG, "handleDevOnlineChange->");
        // Returning when nothing changed stops repeated status reports from reconnecting the
        // device or re-sending notifications. Association handlers report every device's status on
        // each update, so this check runs often.
        if (curDev.isOnLine == onlineState)
            return;

        // The new state is stored before any connect or disconnect work. A second call that
        // reports the same state therefore returns at the check above, even while this call is
        // still running.
        curDev.isOnLine = onlineState;

        // 更新在线状态通知变更
        boolean isLegal = true;
        if (onlineState == true) {
            // 上线时才去初始化机器类型等
            if(curDev.isPostCamDev()) {
                // A post-camera device takes its own path. Its base info is fetched and stored, a
                // result of 0 marks it connected, the parent is notified and the playback list is
                // queried whatever the result was, and the method returns without running model
                // initialisation or connectDev.
                int ret = devMgr.getPostCamDevBaseInfo(curDev);
                devMgr.devDao.update(curDev);
                curDev.isConnected = ret == 0;
                devMgr.notifyMessage(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, curDev.getParentDev());
                AppLib.getInstance().liveMgr.queryPlaybackList(curDev);
                return;
            }
            
            // The general type is initialised only when no model is known yet. A non-zero result
            // marks the device illegal and stops it from being connected; when a model already
            // exists, isLegal stays true.
            if (curDev.model == null || curDev.model.isEmpty()) {
                isLegal = devMgr.initDevGeneralType(curDev) == 0;
                devMgr.devDao.update(curDev);
            }

            if (!isLegal) {
                return;
            }
            // Uses the parent's loginLevel, so the device must have a parent by now. Both
            // association handlers call setParentDev before they reach this method.
            devMgr.connectDev(curDev, curDev.getParentDev().loginLevel, true, true, true);
        } else if (curDev.isConnected) {
            curDev.isConnected = false;
            curDev.disConnected();
            devMgr.devDao.update(curDev);
            devMgr.notifyMessage(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, curDev.getParentDev());
            // When the dropped device is the one currently being operated, operation moves to
            // another associated device and a power-off message is sent for the dropped one.
            if (curDev.getCurOprDev() == curDev) {
                curDev.associatDevSwitchDev();
                AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_POWEROFF_MSG, curDev);
            }
        }
    }

    /**
     * 登录参数
     * 
     * @param msg
     * @return
     */
    protected String packLoginParam(SendMsg msg) {
        // msg.device must be a Device. The phone IMEI is sent as uid. A JSONException is only
        // logged, and whatever was put before it is still returned.
        JSONObject outerJson = new JSONObject();
        try {
            outerJson.put("user", ((Device) msg.device).userName);
            outerJson.put("password", ((Device) msg.device).userPwd);
            outerJson.put("level", ((Device) msg.device).loginLevel);
            outerJson.put("uid", AppLib.getInstance().phoneMgr.getImei());
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return outerJson.toString();
    }

    /**
     * 时间同步参数
     * 
     * @return
     */
    protected String packTimeSyncParam() {

        JSONObject outerJson = new JSONObject();
        try {
            long time = System.currentTimeMillis();
            // The date is formatted in the phone's default time zone as yyyyMMddHHmmss, and
            // time_zone carries the matching offset.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            outerJson.put("date", format.format(time));
            outerJson.put("imei", AppLib.getInstance().phoneMgr.getImei());
            // The offset is the current UTC offset in seconds and includes daylight saving. For
            // example, UTC+8 gives 28800000 / 1000 = 28800.
            outerJson.put("time_zone", (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000));
            outerJson.put("format", DateFormateConstant.getFull());
            outerJson.put("lang", LanguageMgr.getAppLanStr());
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return outerJson.toString();
    }

    /**
     * 连接上摄像机后，获取摄像机的信息
     * 
     * @param msg
     * @return
     */
    protected Device parseDeviceInfo(RspMsg msg) {
        // Reads the camera info response. org.json's optString gives "" and optInt gives 0 for
        // missing keys, so a field absent from the response overwrites the stored value with an
        // empty or zero value unless an explicit default is passed.
        Device curDev = (Device) msg.device;
        DeviceParamInfo pInfo = curDev.params;
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            curDev.deviceName = rsp.optString("nickname");
            curDev.wifiPwd = rsp.optString("password");
            curDev.model = rsp.optString("model");
            curDev.version = rsp.optString("version");
            curDev.hardVersion = rsp.optString("hardware version");
            curDev.btnVersion = rsp.optInt("btnver", 1);
            curDev.orderNum = rsp.optString("ordernum");
            // The e-dog model and version use the supplied defaults only when those keys are
            // missing from the response.
            curDev.eDogModel = rsp.optString("edog_model", "e-dog_vYou_e1");
            curDev.eDogVersion = rsp.optString("edog_version", "v0.0.0.0");
            curDev.eDogStatus = rsp.optInt("edog_status");
            curDev.sn = rsp.optString("sn");
            // Thumbnail support is recomputed only when a version string arrived. With an empty
            // version, the previous capability flag is kept.
            if(!StringUtils.isEmpty(curDev.version)){
                curDev.capacity.isSupportThumb = FeatureSupportChecker.isSupportThumb(curDev);
            }
            /** 摄像机信息查询 有uuid ,没有bssid和macaddr */
            curDev.devUuid = rsp.optString("uuid");
            curDev.deviceCID = rsp.optString("cid");
            // The CID and UUID are copied into vodRelativeDev so the remote-device record carries
            // the same identifiers.
            curDev.vodRelativeDev.deviceCId = curDev.deviceCID;
            curDev.vodRelativeDev.devUuid = curDev.devUuid;
            curDev.isLegal = true;
            curDev.bindedPhoneFlag = rsp.optString("default_user");
            curDev.runTime = rsp.optInt("totalruntime");
            // For versions matched by isLowerDdpCamV3, updateStatus is forced to 0. For all
            // others, it comes from is_neeed_update, which defaults to -1 when missing.
            if(VerConstant.isLowerDdpCamV3(curDev)) {
                curDev.updateStatus = 0;
            }else {
                curDev.updateStatus = rsp.optInt("is_neeed_update", -1);//固件升级状态
            }
            
            pInfo.btnBattery = rsp.optInt("button_battery");
            pInfo.sdCapacity = rsp.optInt("sdcapacity");
            pInfo.sdSpare = rsp.optInt("sdspare");
            pInfo.hbBitrate = rsp.optInt("hbbitrate");
            pInfo.hsBitrate = rsp.optInt("hsbitrate");
            pInfo.mbBitrate = rsp.optInt("mbbitrate");
            pInfo.msBitrate = rsp.optInt("msbitrate");
            pInfo.lbBitrate = rsp.optInt("lbbitrate");
            pInfo.lsBitrate = rsp.optInt("lsbitrate");
            pInfo.previewEncType = rsp.optInt("preview_enc_type",0);
            
            //回放卡信息返回优先高于状态消息
            if (pInfo.sdCapacity == 0) {
                curDev.sdcardState = Device.SDCARD_UNPLUGIN;
                AppLib.getInstance().alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM, new Alarm(Alarm.STATE_OCCURE));
            } else if (pInfo.sdCapacity == -1) {
                curDev.sdcardState = Device.SDCARD_DAMAGE_NEEDFORMATE;
                pInfo.sdCapacity = 0;
                AppLib.getInstance().alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM, new Alarm(Alarm.STATE_OCCURE));
            } else if (pInfo.sdCapacity > 0 && !curDev.isSdcardStatsOK()){
                curDev.sdcardState = Device.SDCARD_INIT_OK;
                AppLib.getInstance().alarmMgr.cleanWarnByModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD);
                AppLib.getInstance().alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_IS_OK, true);
            }
            // Persisted only inside the JSON branch, through the BSSID-based wifi-info update. A
            // non-JSON message returns the device untouched.
            devMgr.devDao.updateDeviceWifiInfoByBssid(curDev);
        }
        return curDev;
    }

    /**
     * 处理模块状态
     */
    protected void handleModuleState(RspMsg msg) {
        // Non-JSON responses are ignored. For JSON ones, the whole object is handed to
        // updateModuleState.
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            updateModuleState((Device) msg.device, rsp);
        }
    }

    /**
     * 解析Device的P2P信息
     * 
     * @param msg
     * @return
     */
    protected Device parseDeviceP2pInfo(RspMsg msg) {
        Device curDev = (Device) msg.device;
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            // Overwrites model with this response's value as well, so whichever of parseDeviceInfo
            // and this method runs last decides the stored model. Nothing is persisted here.
            curDev.mfgr = rsp.optString("mfr");
            curDev.devType = rsp.optInt("type");
            curDev.model = rsp.optString("model");
            curDev.p2pUuid = rsp.optString("p2p_uuid");
        }
        return curDev;
    }

    /**
     * 获取关联设备上硬件关联信息
     */
    protected void parseHardAssociateInfo(RspMsg msg) {
        Device curDev = (Device) msg.device;
        // Applies only to hard-associated devices. The early return below also leaves every field
        // unchanged when macaddr is empty or missing.
        if(curDev.associationType != Device.ASSOCIATION_TYPE_HARD){
            return;
        }
        DeviceParamInfo pInfo = curDev.params;
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            if(StringUtils.isEmpty(rsp.optString("macaddr"))){
                VLog.v(TAG, "macaddr = null");
                return;
            }
            curDev.deviceName = rsp.optString("nickname");
            curDev.model = rsp.optString("model");
            curDev.version = rsp.optString("version");
            curDev.orderNum = rsp.optString("ordernum");
            // The MAC address doubles as the BSSID for a hard-associated device, which is what
            // getDevByBSSID lookups match against. The values are not persisted here.
            curDev.bssid = curDev.macAddr = rsp.optString("macaddr");
            curDev.devUuid = rsp.optString("uuid");
            pInfo.hbBitrate = rsp.optInt("hbbitrate");
            pInfo.hsBitrate = rsp.optInt("hsbitrate");
            pInfo.mbBitrate = rsp.optInt("mbbitrate");
            pInfo.msBitrate = rsp.optInt("msbitrate");
            pInfo.lbBitrate = rsp.optInt("lbbitrate");
            pInfo.lsBitrate = rsp.optInt("lsbitrate");
        }
    }

    /**
     * 登录成功后,解析SessionId
     * 
     * @param msg
     * @return
     */
    protected Device parseSessionId(RspMsg msg) {
        Device curDev = (Device) msg.device;
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            // The session is replaced by acSessionId, or by an empty string if that key is absent.
            curDev.session = rsp.optString("acSessionId");
        }
        return curDev;
    }

    /**
     * 摄像机修改wifi名称和密码
     * 
     * @param wifi
     * @return
     */
    protected String packWifiParam(WifiHandler.VWifi wifi) {
        // Only name and passwd are sent, taken from the VWifi's SSID and wifiPwd.
        JSONObject outerJson = new JSONObject();
        try {
            outerJson.put("name", wifi.SSID);
            outerJson.put("passwd", wifi.wifiPwd);
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return outerJson.toString();
    }

    
    /**
     * 处理摄像机4G相关工作状态 
     * @param msg
     */
    public void handle4gCameraStatusInfo(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            Device dev = (Device) msg.device;
            // The same camstatues value goes into both the device's workingStatus and the remote
            // record's status. mqttstatus defaults to 1 when missing.
            dev.workingStatus = dev.vodRelativeDev.status = rsp.optInt("camstatues");
            dev.vodRelativeDev.mqttStatus = rsp.optInt("mqttstatus",1);
            devMgr.devDao.update(dev);
        }
    }
    
    /**
     * 处理4G模块状态 
     * @param msg
     */
    public void handle4gMoudleStatusChange(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            Device dev = (Device) msg.device;
            // plugstatus defaults to 1 when missing, and the device is persisted whatever value
            // arrives.
            dev.simCardParamInfo.plugstatus = rsp.optInt("plugstatus",1);
            devMgr.devDao.update(dev);
        }
    }

    
    /**
     * 处理停车事件列表 
     * @param msg
     */
    public void handleDevParkingEventList(RspMsg msg) {
        // Turns each listed event into a VPushMsg. Types 14 and 13 are pushed to VPushService
        // immediately. Any other type still adds a VPushMsg with only default fields to the list,
        // without pushing it.
        if(msg == null || !(msg instanceof JsonRspMsg)){
            return;
        }
        JsonRspMsg jsonRsp = (JsonRspMsg) msg;
        JSONObject rsp = jsonRsp.jsonRstData;
        Device dev = (Device) msg.device;
        try {
            // getJSONArray throws when "event" is missing, so nothing is notified. An error
            // partway through the loop leaves the earlier events already pushed, but it skips the
            // final dialog notification.
            JSONArray array = rsp.getJSONArray("event");
            List<VPushMsg> vpMsgs = new ArrayList<VPushMsg>();
            for (int i = 0; i < array.length() ; i++) {
                JSONObject jobject = array.getJSONObject(i);
                int type = jobject.optInt("type");
                VPushMsg msgEvent = new VPushMsg();
                if(type == 14){ //停车和位移事件
                    msgEvent.msgType = 7;
                    // The creation time comes from the device's own time string, parsed as
                    // yyyyMMddHHmmss.
                    msgEvent.msgCreatTime = TimeUtils.getComeTimeFromStr(jobject.optString("time"),"yyyyMMddHHmmss");
                    VPushService.getInstance().onPushMsgArrive(msgEvent, false);
                }else if (type == 13) { //停车抓拍事件
                    msgEvent.msgType = 4;
                    // For this type, msgCreatTime is the phone's current time, while the
                    // device-reported time is kept only inside the extend JSON.
                    msgEvent.msgCreatTime = System.currentTimeMillis();
                    JSONObject jsonVpmg =  new JSONObject();
                    jsonVpmg.put("latitude", jobject.optDouble("latitude"));
                    jsonVpmg.put("longitude", jobject.optDouble("longitude"));
                    jsonVpmg.put("time", TimeUtils.getComeTimeFromStr(jobject.optString("time"),"yyyyMMddHHmmss"));
                    String picName = jobject.optString("name");
                    jsonVpmg.put("picName", picName);
                    jsonVpmg.put("parkingtype", 1);
                    jsonVpmg.put("devbssid", dev.bssid);
                    msgEvent.extend = jsonVpmg.toString();
                    VPushService.getInstance().onPushMsgArrive(msgEvent, false);
                    // The snapshot picture is downloaded only while the phone is connected to this
                    // camera's Wi-Fi; otherwise, only its name is recorded in extend.
                    if(msg.device != null && AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected((Device) msg.device))
                        devMgr.downParkingEventPic((Device) msg.device, picName);
                }
                vpMsgs.add(msgEvent);
            }
            // The local alarm dialog is requested only when at least one event was parsed.
            if(vpMsgs.size() > 0)
                devMgr.notifyMessage(GlobalMsgID.PARKING_LOCAL_ALARM_SHOW_DLG, vpMsgs);
        }catch (JSONException je) {
            VLog.e(TAG, je.getMessage().toString());
        }
       
    }

    /**
     * 处理获取版权信息
     * 
     * @param msg
     * @return
     */
    public String handleGetBanMaSync(SendMsg msg) {
        // paramObj must already be a JSONObject; it is sent exactly as given.
        JSONObject json = (JSONObject) msg.paramObj;
        return json.toString();
    }

    /**
     * 获取sim卡标识参数
     * 
     * @param msg
     * @return
     */
    public String handleGetSimState(SendMsg msg) {
        JSONObject outerJson = new JSONObject();
        try {
            // The request carries only a fixed from value of 0.
            outerJson.put("from", 0);
        } catch (JSONException e) {
            VLog.e(TAG, e.getMessage());
        }
        return outerJson.toString();
    }

    /**
     * logonInfoReq 的参数
     * 
     * @param msg
     * @return
     */
    public String handleLogonInfoDetail(SendMsg msg) {
        JSONObject obj = new JSONObject();
        try {
            // The requested count of 6 matches the initial capacity used by handleLogonInfoReq.
            obj.put("num", 6);
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return obj.toString();
    }

    /**
     * 解析登录信息列表
     * 
     * @param msg
     * @return
     */
    public Object handleLogonInfoReq(RspMsg msg) {
        // Always returns a list, never null. It is empty for a non-JSON message, an empty array or
        // a missing info key, because the exception is swallowed. It is partial when an entry
        // fails to parse.
        List<LogonInfo> infos = new ArrayList<LogonInfo>(6);
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject res = jsonRsp.jsonRstData;
            JSONArray array;
            try {
                array = res.getJSONArray("info");
                int num = array.length();
                if (num <= 0) {
                    return infos;
                }
                for (int i = 0; i < num; i++) {
                    JSONObject json = array.getJSONObject(i);
                    LogonInfo logonInfo = new LogonInfo();
                    logonInfo.devName = json.optString("device_name");
                    logonInfo.imei = json.optString("imei");
                    logonInfo.logonTime = json.optString("logon_time");
                    logonInfo.logonPostion = json.optString("postion");
                    infos.add(logonInfo);
                }
            } catch (Exception e) {
                
            }
        }
        return infos;
    }

    /**
     * 检验md5
     * 
     * @param msg
     * @return
     */
    public String handleMD5Code(SendMsg msg) {
        JSONObject outerJson = new JSONObject();
        try {
            UpdateInfo info = (UpdateInfo) msg.paramObj;
            // Only the file name part of localFilePath is sent, along with the whole-file MD5.
            // handlePartMD5Code sends the values for the part file.
            outerJson.put("filename", FileUtils.getFileName(info.localFilePath));
            outerJson.put("md5", info.md5Code);
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return outerJson.toString();
    }

    /**
     * 设置流量
     * 
     * @param msg
     */
    public void handleNetDataInfo(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            Device dev = (Device) msg.device;
            // These four traffic fields are what calculateSpareFlow later combines, and
            // mailShareState refreshes the two used fields.
            dev.capacity.networkType = rsp.optInt("nettype");
            dev.params.dataUnDirectVolume = rsp.optInt("totalfreetraffic");
            dev.params.dataUnDirectUsed = rsp.optInt("usedfreetraffic");
            dev.params.dataDirectVolume = rsp.optInt("totaldirtraffic");
            dev.params.dataDirectUsed = rsp.optInt("useddirtraffic");
            devMgr.devDao.update(dev);
        }
    }

    /**
     * 分包md5
     * 
     * @param msg
     * @return
     */
    public String handlePartMD5Code(SendMsg msg) {
        JSONObject outerJson = new JSONObject();
        try {
            UpdateInfo info = (UpdateInfo) msg.paramObj;
            // The same layout as handleMD5Code, but built from the part file's path and its MD5.
            outerJson.put("filename", FileUtils.getFileName(info.localPartFilePath));
            outerJson.put("md5", info.md5PartCode);
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return outerJson.toString();
    }

    /**
     * 暂停sim卡的参数
     */
    public String handlePauseSimcardState(SendMsg msg) {
        JSONObject outerJson = new JSONObject();
        Device dev = (Device) msg.device;
        try {
            // The pause time, in seconds, is kept on the device before the request is sent.
            // handleSimPauseState copies it into lastModifyDate when the response arrives, so this
            // method must run before that handler.
            dev.simCardParamInfo.tempModifyDate = System.currentTimeMillis() / 1000;
            // handleSimPauseState later writes this same state string and assistantflag 4 into the
            // local SIM info, so the values here and there must stay in step.
            outerJson.put("state", "DEACTIVATED_NAME");
            outerJson.put("date", "" + dev.simCardParamInfo.tempModifyDate);
            outerJson.put("assistantflag", 4);
        } catch (JSONException e) {
            VLog.e(TAG, e.getMessage());
        }
        return outerJson.toString();
    }

    /**
     * 设置摄像机上注册的默认用户
     * 
     * @param msg
     * @return
     */
    public String handlePhoneImei(SendMsg msg) {
        // Builds the general parameter layout with an empty int_params array and a single
        // default_user string parameter. paramObj must be a String.
        JSONObject supJson = new JSONObject();
        JSONArray outerJson = new JSONArray();
        JSONArray sonJson = new JSONArray();
        try {
            sonJson.put(JsonUtils.createStringGeneralObj("default_user", (String) msg.paramObj));
            supJson.put("int_params", outerJson);
            supJson.put("string_params", sonJson);
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return supJson.toString();
    }

    /**
     * 查询类请求的数据包
     * 
     * @param msg
     * @return
     */
    public String handleQueryCameraParam(SendMsg msg) {
        // paramObj must be a String array of parameter keys; JsonUtils packs them into the general
        // query format.
        String[] keys = (String[]) msg.paramObj;
        return JsonUtils.packGeneralKey(keys);
    }

    /**
     * 事件个数
     */
    public void handleQueryEventNum(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            Device dev = (Device) msg.device;
            try {
                // getInt throws when num is missing, so the image count keeps its previous value.
                // The count is not persisted here.
                dev.resStatis.iamgeNum = rsp.getInt("num");
            } catch (JSONException e) {
                VLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 查询流量
     * 
     * @param msg
     */
    public void handleQueryFlow(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            Device dev = (Device) msg.device;
            try {
                // The get* calls throw at the first missing key. Fields assigned before it are
                // kept, the later ones and planStatus are skipped, and the device is still
                // persisted below.
                dev.simCardParamInfo.dataTotalTraffic = rsp.getLong("totalFlow");
                dev.simCardParamInfo.dataUsedTraffic = rsp.getLong("usedFlow");
                dev.simCardParamInfo.dataRemainTraffic = rsp.getLong("remainFlow");
                dev.simCardParamInfo.dataUsedThisMonth = rsp.getDouble("usedMonth");
                dev.simCardParamInfo.planStatus = rsp.optInt("planStatus",2);
                VLog.d(TAG, "rspMsg.device.simCardParamInfo:" + dev.simCardParamInfo.toString());
            } catch (JSONException e) {
                VLog.e(TAG, e.getMessage());
            }
            devMgr.devDao.update(dev);
        }
    }

    /**
     * 查询runtime请求的参数
     * 
     * @param msg
     * @return
     */
    public String handleQueryRunTime(SendMsg msg) {
        // Always queries the single system_run_time key, whatever the message carries.
        String[] type = { "system_run_time" };
        return JsonUtils.packGeneralKey(type);
    }

    public void handleQueryRunTimeRes(RspMsg msg) {
        // Casts without an instanceof check, so only JSON responses may reach this handler. The
        // boot time is the runtime in seconds taken back from now: a runtime of 3600 puts
        // devBootTime 3,600,000 ms before the current time.
        JsonRspMsg jsonRsp = (JsonRspMsg) msg;
        JSONObject rsp = jsonRsp.jsonRstData;
        JSONObject commObj = JsonUtils.unpackGeneralRes2Comm(rsp);
        DeviceParamInfo pInfo = ((Device) msg.device).params;
        pInfo.devRunTime = commObj.optInt("system_run_time");
        pInfo.devBootTime = System.currentTimeMillis() - pInfo.devRunTime * 1000;
    }

    /**
     * 处理文件大小
     */
    public void handleQueryStorageFileSize(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            Device dev = (Device) msg.device;
            try {
                // Both sizes are multiplied by 1024 as longs; for example, a video value of 2048
                // is stored as 2,097,152. A missing key leaves the remaining size unchanged.
                dev.resStatis.singleVideoSize = rsp.getLong("video") * 1024;
                dev.resStatis.singleImageSize = rsp.getLong("photo") * 1024;
            } catch (JSONException e) {
                VLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 查询车机轨迹
     * 
     * @param msg
     */
    public void handleQueryTrackInfo(RspMsg msg) {
        // Casts without an instanceof check. The values are not persisted, and the notification
        // carries null, so listeners must read the values from the device. For example, an
        // avg_speed of 20 becomes 72000.
        JsonRspMsg jsonRsp = (JsonRspMsg) msg;
        JSONObject rsp = jsonRsp.jsonRstData;
        Device dev = (Device) msg.device;

        dev.avgSpeed = rsp.optInt("avg_speed") * 3600L;// 转成km每小时
        dev.totalTime = rsp.optLong("total_time");
        dev.totalMileage = rsp.optLong("total_mileage");
        devMgr.notifyMessage(GlobalMsgID.DEVICE_TRACK_INFO_CHANGE, null);
    }

    /**
     * 获取摄像机配置的wifi信息
     * 
     * @param msg
     */
    public void handleQueryWifiSsidAndPassword(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            Device dev = (Device) msg.device;
            try {
                dev.thirdDeviceSsid = rsp.optString("username");
                dev.thirdDevicePwd = rsp.optString("password");
                // optString gives "" for a missing bssid, so toLowerCase always has a string to
                // work on. Storing the BSSID lowercased keeps comparisons with other stored BSSIDs
                // consistent.
                dev.thirdDeviceBssid = rsp.optString("bssid").toLowerCase();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    }

    /**
     * 对方请求应答
     * 
     * @param msg
     * @return
     */
    public String handleResponeCallRequest(SendMsg msg) {
        // paramObj must be the ready-made String body; it is returned unchanged.
        return (String) msg.paramObj;
    }

    /**
     * 查询路由器授权状态
     * 
     * @param msg
     */
    public void handleRouterStatus(RspMsg msg) {
        // Only an isauth_valid value of 1 marks the router authorisation as valid. A missing key
        // reads as 0, which marks it invalid.
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            try {
                ((Device) msg.device).isRouterAuthVaild = rsp.optInt("isauth_valid") == 1;
            } catch (Exception e) {

            }
        }
    }

    /**
     * 解析S3 云存储的鉴权信息
     * 
     * @param msg
     */
    public void handleS3AuthInfo(RspMsg msg) {
        // Always stores a new S3AuthInfo in cusObj, even for a non-JSON message, in which case its
        // fields keep their defaults. Callers read the result from msg.cusObj, not from a return
        // value.
        S3AuthInfo info = new S3AuthInfo();
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            try {
                info.bucket = rsp.optString("bucket");
                info.accessKey = rsp.optString("access_key");
                info.secretAccessKey = rsp.optString("secret_access_key");
                info.syncTime = rsp.optString("sync_time");
                info.syncTimeZone = rsp.optInt("time_zone");
                info.syncTimeZoneId = rsp.optString("time_zone_id");
            } catch (Exception e) {

            }
        }
        msg.cusObj = info;
    }

    /**
     * 设置S3 云存储的鉴权信息
     * 
     * @param msg
     * @return
     */
    public String handleS3AuthSet(SendMsg msg) {
        // paramObj must be an S3AuthInfo. org.json's put drops a key whose value is null, so unset
        // string fields are left out of the body.
        S3AuthInfo param = (S3AuthInfo) msg.paramObj;
        JSONObject outerJson = new JSONObject();
        try {
            outerJson.put("bucket", param.bucket);
            outerJson.put("access_key", param.accessKey);
            outerJson.put("secret_access_key", param.secretAccessKey);
            outerJson.put("sync_time", param.syncTime);
            outerJson.put("time_zone", param.syncTimeZone);
            outerJson.put("time_zone_id", param.syncTimeZoneId);
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return outerJson.toString();
    }

    /**
     * 保存设置
     * 
     * @param msg
     * @return
     */
    public String handleSaveCameraParam(SendMsg msg) {
        // The arrays are attached before they are filled. JSONObject keeps the array references,
        // so entries added in the loops still appear in the output string.
        JSONObject outerJson = new JSONObject();
        JSONArray selfIntJs = new JSONArray();
        JSONArray selfStrJs = new JSONArray();
        try {
            outerJson.put("int_params", selfIntJs);
            outerJson.put("string_params", selfStrJs);
            GeneralParam param = (GeneralParam) msg.paramObj;
            // Entries follow the maps' own key iteration order. A JSONException is swallowed
            // silently, and the entries added before it are still sent.
            for (String key : param.intParam.keySet()) {
                selfIntJs.put(JsonUtils.createIntGeneralObj(key, param.intParam.get(key)));
            }
            for (String key : param.strParam.keySet()) {
                selfStrJs.put(JsonUtils.createStringGeneralObj(key, param.strParam.get(key)));
            }
        } catch (JSONException e) {

        }
        return outerJson.toString();
    }

    /**
     * logonInfoSend 的参数
     * 
     * @param msg
     * @return
     */
    public String handleSendLogonInfo(SendMsg msg) {
        JSONObject obj = new JSONObject();
        try {
            // paramObj must be a LogonInfo. It uses the same four keys that handleLogonInfoReq
            // reads, including the postion spelling.
            LogonInfo info = (LogonInfo) msg.paramObj;
            obj.put("device_name", info.devName);
            obj.put("imei", info.imei);
            obj.put("logon_time", info.logonTime);
            obj.put("postion", info.logonPostion);
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return obj.toString();
    }

    /**
     * 设置sim卡的参数
     */
    public String handleSetDevSimState(SendMsg msg) {
        JSONObject outerJson = new JSONObject();
        Device dev = (Device) msg.device;
        try {
            // Sends the stored SIM state as it is. The date goes out as the decimal string of
            // lastModifyDate.
            outerJson.put("state", dev.simCardParamInfo.lifeState);
            outerJson.put("date", "" + dev.simCardParamInfo.lastModifyDate);
            outerJson.put("assistantflag", dev.simCardParamInfo.assistantflag);
        } catch (JSONException e) {
            VLog.e(TAG, e.getMessage());
        }
        return outerJson.toString();
    }

    /**
     * 设置uuid和match的参数
     */
    public String handleSetDevUuid(SendMsg msg) {
        String uuid = (String) msg.paramObj;
        JSONObject outerJson = new JSONObject();
        try {
            // matchid is the hour followed by the day of the month in default local time; for
            // example, 14:05 on the 9th gives "1409".
            SimpleDateFormat sdf = new SimpleDateFormat("HHdd");
            outerJson.put("uuid", uuid);
            outerJson.put("matchid", sdf.format(new Date()));
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return outerJson.toString();
    }

    /**
     * 处理sim卡暂停
     */
    public void handleSimPauseState(RspMsg msg) {
        // The response body is not read. The values sent by handlePauseSimcardState are committed
        // locally, including the tempModifyDate saved then, and persisted.
        if (msg instanceof JsonRspMsg) {
            Device dev = (Device) msg.device;
            SimCardParamInfo info = dev.simCardParamInfo;
            info.lifeState = "DEACTIVATED_NAME";
            info.assistantflag = 4;
            info.lastModifyDate = info.tempModifyDate;
            devMgr.devDao.update(dev);
        }
    }

    /**
     * sim卡状态信息
     */
    public void handleSimStateInfo(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            Device dev = (Device) msg.device;
            dev.simCardParamInfo.simSupport = rsp.optInt("supportsimcard");
            String date = rsp.optString("date");
            // Empty dates and values beginning "0." or "-0." become "0". Other values are parsed
            // as doubles and truncated toward zero, so "123.9" becomes 123.
            if (StringUtils.isEmpty(date) || date.startsWith("0.") || date.startsWith("-0.")) {
                date = "0";
            }
            String simCcid = rsp.optString("simccid");
            // The SIM info is updated only for a device that supports a SIM and reports a
            // non-empty ccid. It is then applied only if the date is newer than the last one, or
            // if the card changed. The device is persisted in every case.
            if (dev.simCardParamInfo.simSupport == 1 && !StringUtils.isEmpty(simCcid)) {
                long curdate = (long) Double.parseDouble(date);
                if (curdate > dev.simCardParamInfo.lastModifyDate || !simCcid.equals(dev.simCardParamInfo.simCcid)) {// 修改时间大于上次修改时间，或者simccid不同才更新
                    dev.simCardParamInfo.lifeState = rsp.optString("state");
                    dev.simCardParamInfo.lastModifyDate = (long) Double.parseDouble(date);
                    dev.simCardParamInfo.simCcid = rsp.optString("simccid");
                    dev.simCardParamInfo.assistantflag = rsp.optInt("assistantflag");
                    dev.simCardParamInfo.simNetworkState = rsp.optInt("simnetwork");
                    dev.simCardParamInfo.assistantflag = rsp.optInt("assistantflag");
                    dev.simCardParamInfo.simCardType = rsp.optInt("category",1);
                    dev.simCardParamInfo.plugstatus = rsp.optInt("plugstatus",1);
                    // The activation tip is checked only after an accepted update, never for
                    // ignored reports.
                    if(dev.simCardParamInfo.isNeedSimEnableTip())
                        devMgr.notifyMessage(GlobalMsgID.SIMCARD_NEED_ACTIVATE, dev);
                }
            }
            VLog.d(TAG, "rspMsg.device.simCardParamInfo:" + dev.simCardParamInfo.toString());
            devMgr.devDao.update(dev);
        }
    }

    /**
     * 普通下载停止
     * 
     * @param msg
     * @return
     */
    public String handleStopDownload(SendMsg msg) {
        JSONObject outerJson = new JSONObject();
        try {
            // paramObj must be an Integer; a null value would throw a NullPointerException on
            // unboxing.
            int type = (Integer) msg.paramObj;
            outerJson.put("type", type);
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return outerJson.toString();
    }

    /**
     * 停止摄像机上传视频的参数，为空
     * 
     * @param msg
     * @return
     */
    public String handleStopCamUpVideo(SendMsg msg) {
        // The stop request has no body at all, not even an empty JSON object.
        return "";
    }

    /**
     * 超级下载
     * 
     * @param msg
     * @return
     */
    public String handleSuperDownload(SendMsg msg) {
        JSONObject outerJson = new JSONObject();
        try {
            boolean on = (Boolean) msg.paramObj;
            // The Boolean paramObj is sent as the strings "on" or "off".
            outerJson.put("switch", on ? "on" : "off");
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return outerJson.toString();
    }

    /**
     * 控制摄像机声音
     * 
     * @param msg
     * @return
     */
    public String handleVoiceParam(SendMsg msg) {
        JSONObject outerJson = new JSONObject();
        try {
            int value = (Integer) msg.paramObj;
            // paramObj must be an Integer; it is sent as speaker_turn unchanged.
            outerJson.put("speaker_turn", value);
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return outerJson.toString();
    }

    /**
     * 获取摄像机当前时间
     * 
     * @param msg
     */
    public void handlerDevTestDate(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            String timeString = rsp.optString("date");
            if (!StringUtils.isEmpty(timeString)) {
                // Parses yyyy-MM-dd HH:mm in the phone's default time zone. On a ParseException,
                // testDate keeps its old value, but the device is still persisted. An empty date
                // skips both the parse and the persist.
                SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    ((Device) msg.device).testDate = sFormat.parse(timeString).getTime();
                } catch (ParseException e) {
                    VLog.e(TAG, e);
                }
                devMgr.devDao.update((Device) msg.device);
            }
            VLog.v(TAG, "timeString=" + timeString + ",testDate=" + ((Device) msg.device).testDate);
        }
    }

    /**
     * 处理gps和重力感应刷新时间
     * 
     * @param msg
     */
    public void handlerGpsAndGsensorRefresh(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            Device dev = (Device) msg.device;
            // Both refresh times default to 1 when their keys are missing.
            dev.gpsRefreshTime = rsp.optInt("gpsrefresh", 1);
            dev.gsensorRefreshTime = rsp.optInt("gsensorrefresh", 1);
            VLog.v(TAG, "handlerGpsAndGsensorRefresh:" + dev.gpsRefreshTime + " " + dev.gsensorRefreshTime);
            devMgr.devDao.update(dev);
        }
    }

    /**
     * 处理后置摄像机连接信息
     * 
     * @param msg
     */
    public void handlerPostPositiveCamConnectInfo(RspMsg msg) {
        // Builds or refreshes the single rear camera attached to mainDev. A missing or null state
        // returns before anything changes, a state of 1 means online, and any other value means
        // offline.
        if (msg == null || !(msg instanceof JsonRspMsg)) {
            return;
        }
        Device mainDev = (Device) msg.device;

        JsonRspMsg jsonRsp = (JsonRspMsg) msg;
        JSONObject rsp = jsonRsp.jsonRstData;
        // 空判断
        if (rsp.isNull("state")) {
            return;
        }
        int rearCamState = rsp.optInt("state");
        VLog.v(TAG, "rearCamState=" + rearCamState);
        List<Device> releationDevs = new ArrayList<Device>();
        if(mainDev.associationdevList == null) {
            VLog.v(TAG, "rspMsg.device.associationdevList == null");
            mainDev.associationdevList = new ArrayList<Device>();
        }
        // The UI is refreshed when the list was empty before this call, or when the reconciliation
        // below replaces its contents.
        boolean shouldUpdateUi = mainDev.associationdevList.size() == 0;
        boolean isNewDev = true;
        // The rear camera's BSSID and MAC are derived from the parent's own values with a fixed
        // suffix. The BSSID is the key used to find an existing rear device.
        String bussid = mainDev.bssid + "_ddp_rear";
        String macaddr = mainDev.macAddr + "_ddp_rear";
        boolean onLine = rearCamState == 1;

        Device rear = null;
        // For a hard-associated parent that already has children, the first child is reused.
        // Otherwise, the rear device is looked up by the derived BSSID.
        if (!mainDev.associationdevList.isEmpty() && mainDev.isAssociateByHard()) {
            rear = mainDev.associationdevList.get(0);
        } else {
            rear = devMgr.getDevByBSSID(bussid);
        }
        if (rear == null) {
            rear = new Device();
            rear.wifiPwd = "1234567890";// 此处密码默认写死，为固定值
            rear.ssid = mainDev.ssid + "_ddp_rear";
            rear.bssid = bussid;
            rear.macAddr = macaddr;
            rear.isAutoDown = AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi;
            // isNewDev ends up true for a device that was found and false for one created just
            // now. The branch below updates the first case and inserts the second.
            isNewDev = false;
        }
        // The port, the association type, the parent links, the IP address and thumbnail support
        // are reassigned on every report, for found and new devices alike. The IP and thumbnail
        // support are copied from the parent.
        rear.avDataPort = 6202;
        rear.associationType = Device.ASSOCIATION_TYPE_HARD;
        rear.setParentDevMac(mainDev.macAddr);
        rear.setParentDev(mainDev);
        rear.ipAddrStr = mainDev.ipAddrStr;
        rear.capacity.isSupportThumb = mainDev.capacity.isSupportThumb;
        mainDev.associationType = Device.ASSOCIATION_TYPE_HARD;
        devMgr.devDao.update(mainDev);
        releationDevs.add(rear);
        // addAssociatedDev is called before the size comparison below, so that comparison sees the
        // list with the rear device added.
        mainDev.addAssociatedDev(rear);
        if (isNewDev) {
            devMgr.devDao.update(rear);
        } else {
            // A freshly created rear device is inserted in the DAO, added to devMgr's in-memory
            // list, and the list is sorted again.
            devMgr.devDao.insert(rear);
            devMgr.getDevs().add(rear);
            DeviceService.doSortDevs(devMgr.getDevs());
        }
        // Runs after the parent link is set, because the online path in handleDevOnlineChange
        // reads the parent's loginLevel.
        handleDevOnlineChange(rear, onLine);
        // 添加判断是否在线
        if (mainDev.associationdevList.size() != releationDevs.size()) {
            for (Device dev : mainDev.associationdevList) {
                if (!releationDevs.contains(dev)) {
                    handleDevOnlineChange(dev, false);
                    dev.setParentDev(null);
                    devMgr.devDao.update(dev);
                }
            }
            mainDev.associationdevList.clear();
            mainDev.associationdevList.addAll(releationDevs);
            shouldUpdateUi = true;
        }
        if (shouldUpdateUi) {
            devMgr.notifyMessage(GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE, msg.device);
        }
    }

    /**
     * 存储统计
     * 
     * @param msg
     */
    public void handlerRemoteStorageStatis(RspMsg msg) {
        // msg.device is dereferenced before the type check, so it must be set even for non-JSON
        // messages.
        RemoteResStatis statis = ((Device) msg.device).resStatis;
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            // The card sizes are multiplied by 1024L so the arithmetic is done in long. For
            // example, a value of 3,000,000 would overflow int range once multiplied.
            statis.storeAllSize = rsp.optInt("sdcapacity") * 1024L;
            statis.nbNum = rsp.optInt("n_num");
            statis.freeSize = rsp.optInt("sdspare") * 1024L;
            statis.gWarnNum = rsp.optInt("g_num");
            statis.gWarnSize = statis.gWarnNum * VideoContast.GWARN_SIZE;

            AlarmService alarmMgr = AppLib.getInstance().alarmMgr;
            // The smart-card information is cleared first, so a response without smart_ok leaves
            // it empty rather than stale.
            statis.clearSmartInfo();
            if (!rsp.isNull("smart_ok")) {
                statis.isSmartCard = rsp.optInt("smart_ok") == 1;
                if (statis.isSmartCard) {
                    statis.backUpBlockUsedNum = rsp.optInt("increasebadblock");
                    statis.backUpBlockSpareNum = rsp.optInt("replaceblockleft");
                    statis.lifeTime = rsp.optInt("totalruntime");
                    statis.consumeLifeTime = rsp.optInt("runtime");
                    // The remaining life is the total minus the consumed amount; for example, 100
                    // - 70 = 30. A value above 24 only resumes a lifetime alarm that already
                    // exists; the alarm is raised in mailSDcardWarn, for error 9.
                    statis.spareLifeTime = statis.lifeTime - statis.consumeLifeTime;
                    if (statis.spareLifeTime > 24 && alarmMgr.alarmMap.containsKey(GlobalMsgID.SD_DEVICE_SMART_LIFETIME_NOT_ENOUGH_ALARM)) {
                        alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_SMART_LIFETIME_NOT_ENOUGH_ALARM, new Alarm(Alarm.STATE_RESUME));
                    }
                    if(statis.backUpBlockSpareNum > 2 && alarmMgr.alarmMap.containsKey(GlobalMsgID.SD_DEVICE_SMART_BACKUP_BLOCK_NOT_ENOUGH_ALARM)) {//备块数大于2则恢复已存在的提示
                        alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_SMART_BACKUP_BLOCK_NOT_ENOUGH_ALARM, new Alarm(Alarm.STATE_RESUME));
                    }
                }
            }

            long nbSize = rsp.optInt("stmsize") * 1024L;
            // The normal-video size is stmsize in 1024 units, minus the G-sensor video size, plus
            // one IMG_SIZE for each G-sensor and each normal entry. For example, a stmsize of 1000
            // starts from 1,024,000 before those adjustments.
            statis.nbSize = nbSize - statis.gWarnSize + statis.gWarnNum * VideoContast.IMG_SIZE + statis.nbNum * VideoContast.IMG_SIZE;
            statis.playbackSize = rsp.optInt("playback_size") * 1024L;
            statis.playbackRemainSize = rsp.optInt("cycle_record_space") * 1024L;
            // The remaining space is whatever is neither free nor playback.
            statis.otherSize = statis.storeAllSize - statis.freeSize - statis.playbackSize;

            // 如果总容量大于0,表明插入sdcard
            if (statis.storeAllSize > 0) {
                statis.lastUpdateTime = System.currentTimeMillis();
                // 恢复已存在warning
                if (alarmMgr.alarmMap.containsKey(GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM)) {
                    alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM, new Alarm(Alarm.STATE_RESUME));
                }
                if (alarmMgr.alarmMap.containsKey(GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM)) {
                    alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM, new Alarm(Alarm.STATE_RESUME));
                }
            } else if (statis.storeAllSize == 0 && !alarmMgr.alarmMap.containsKey(GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM)) {
                // 恢复已存在warning
                if (alarmMgr.alarmMap.containsKey(GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM)) {
                    alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM, new Alarm(Alarm.STATE_RESUME));
                }
                alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM, new Alarm(Alarm.STATE_OCCURE));
            } else if (statis.storeAllSize == -1 && !alarmMgr.alarmMap.containsKey(GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM)) {
                // 恢复已存在warning
                if (alarmMgr.alarmMap.containsKey(GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM)) {
                    alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM, new Alarm(Alarm.STATE_RESUME));
                }
                alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM, new Alarm(Alarm.STATE_OCCURE));
            }
        }
    }

    /**
     * 处理vod状态信息
     * 
     * @param msg
     */
    public void handlerVodStatusInfo(RspMsg msg) {
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            // Status pushes and query responses share one path: the JSON body goes straight to
            // mailShareState.
            mailShareState((Device) msg.device, rsp);
        }
    }

    /**
     * 场景能力
     * 
     * @param msg
     */
    public void handlerWifiCapacity(RspMsg msg) {
        // The wifi string maps sta to 1, ap&sta to 2 and na to 0 through JsonUtils, and the result
        // is persisted.
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            ((Device) msg.device).capacity.wifiMode = JsonUtils.turnString2Int(rsp, "wifi", new String[] { "sta", "ap&sta", "na" }, new int[] { 1, 2, 0 });
            devMgr.devDao.update((Device) msg.device);
        }
    }

    /**
     * 场景模式关联设备信息
     * 
     * @param msg
     */
    public void handlerWifiNetWorkInfo(RspMsg msg) {
        // Reconciles slave devices reported by a master camera. With a master relationship and a
        // non-empty other array, each entry is created or refreshed and brought online or offline.
        // Otherwise, a device that still has non-hard associations releases all of them and starts
        // a Wi-Fi scan.
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonRsp = (JsonRspMsg) msg;
            JSONObject rsp = jsonRsp.jsonRstData;
            JSONObject ownRsp = rsp.optJSONObject("own");
            JSONArray otherRsp = rsp.optJSONArray("other");
            Device curDev = (Device) msg.device;
            if (ownRsp != null) {
                curDev.params.relationShip = JsonUtils.turnString2Int(ownRsp, "relationship", new String[] { "master", "slave", "na" }, new int[] { DeviceParamInfo.RELATINSHIP_MASTER, DeviceParamInfo.RELATINSHIP_MINOR, DeviceParamInfo.NA });
            }
            // When the response has no own object, the relationship used here is whatever value
            // was stored earlier.
            if (curDev.params.relationShip == DeviceParamInfo.RELATINSHIP_MASTER && otherRsp != null && otherRsp.length() != 0) {
                int num = otherRsp.length();
                List<Device> releationDevs = new ArrayList<Device>(num);
                if(curDev.associationdevList == null) {
                    VLog.v(TAG, "rspMsg.device.associationdevList == null");
                    curDev.associationdevList = new ArrayList<Device>();
                }
                boolean shouldUpdateUi = ((Device) msg.device).associationdevList.size() == 0;
                for (int i = 0; i < num; i++) {

                    JSONObject subRsp = otherRsp.optJSONObject(i);
                    String bussid = subRsp.optString("bssid");
                    String ipAddr = subRsp.optString("ip");
                    String macaddr = subRsp.optString("mac");
                    String ssid =subRsp.optString("ssid");
                    boolean onLine = JsonUtils.turnString2Boolean(subRsp, "status", new String[] { "offline", "online" }, new boolean[] { false, true });
                    int relationShip = JsonUtils.turnString2Int(subRsp, "relationship", new String[] { "master", "slave", "na" }, new int[] { DeviceParamInfo.RELATINSHIP_MASTER, DeviceParamInfo.RELATINSHIP_MINOR, DeviceParamInfo.NA });

                    boolean isNewDev = true;
                    // Each slave is looked up by its reported BSSID. As in the rear-camera
                    // handler, isNewDev is true for a device that was found and false for one
                    // created just now.
                    Device rear = devMgr.getDevByBSSID(bussid);
                    if (rear == null) {
                        rear = new Device();
                        rear.wifiPwd = "1234567890";// 此处密码默认写死，为固定值
                        isNewDev = false;
                    }
                    // The network identity and relationship are overwritten from every report,
                    // including for devices that were already known.
                    rear.bssid = bussid;
                    rear.ipAddrStr = ipAddr;
                    rear.macAddr = macaddr;
                    rear.ssid = ssid;
                    rear.params.relationShip = relationShip;
                    rear.setParentDevMac(curDev.macAddr);
                    rear.setParentDev(curDev);
                    releationDevs.add(rear);
                    curDev.addAssociatedDev(rear);
                    if (isNewDev) {
                        devMgr.devDao.update(rear);
                    } else {
                        devMgr.devDao.insert(rear);
                        devMgr.getDevs().add(rear);
                        DeviceService.doSortDevs(devMgr.getDevs());
                    }
                    // Applies each slave's reported status. The parent was set just above, as the
                    // online path in handleDevOnlineChange requires.
                    handleDevOnlineChange(rear, onLine);
                }
                // 添加判断是否在线
                if (curDev.associationdevList.size() != releationDevs.size()) {
                    // The loop walks a copy, which keeps it independent of the live list that is
                    // cleared and refilled afterwards.
                    List<Device> realeaseDevs = new ArrayList<Device>();
                    realeaseDevs.addAll(curDev.associationdevList);
                    for (Device dev : realeaseDevs) {
                        if (!releationDevs.contains(dev)) {
                            handleDevOnlineChange(dev, false);
                            dev.setParentDev(null);
                            devMgr.devDao.update(dev);
                        }
                    }
                    curDev.associationdevList.clear();
                    curDev.associationdevList.addAll(releationDevs);
                    shouldUpdateUi = true;
                }
                if (shouldUpdateUi) {
                    devMgr.notifyMessage(GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE, msg.device);
                }
            }else if(curDev.associationdevList.size() > 0 && curDev.associationType != Device.ASSOCIATION_TYPE_HARD ){//关联设备断开
                // Releases every association: each device goes offline, is detached and persisted,
                // the list is emptied, and a Wi-Fi scan starts before the UI is notified.
                List<Device> realeaseDevs = new ArrayList<Device>();
                realeaseDevs.addAll(curDev.associationdevList);
                for (Device dev : realeaseDevs) {
                    handleDevOnlineChange(dev, false);
                    dev.setParentDev(null);
                    devMgr.devDao.update(dev);
                }
                curDev.associationdevList.clear();
                AppLib.getInstance().phoneMgr.netMgr.wifiHandler.startScan();//关联设备断开的情况下扫描
                devMgr.notifyMessage(GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE, msg.device);
            }
        }
    }

    /**
     * The module state is rebuilt from the whole JSON text and saved through its own DAO call,
     * separate from the full device update.
     */
    protected void updateModuleState(Device curDev, JSONObject exten) {
        curDev.moduleState.updateState(exten.toString());
        devMgr.devDao.updateModuleState(curDev);
    }

    /**
     * 处理3g4g工作状态改变
     * 
     * @param curDev
     * @param content
     */
    public void mail4GWorkingStatusChange(Device curDev, JSONObject content) {
        // Wraps the pushed content in a JsonRspMsg so the response handler's parsing and
        // persisting are reused, then notifies the VOD service about the device.
        JsonRspMsg msg = new JsonRspMsg();
        msg.jsonRstData = content;
        msg.device = curDev;
        handle4gCameraStatusInfo(msg);
        AppLib.getInstance().vodService.notifyMessage(GlobalMsgID.REMOTE_DEV_WORKING_STATUS_CHANGE, curDev);
    }

    /**
     * 处理4g插入状态改变
     * 
     * @param curDev
     * @param content
     */
    public void mail4gPlugStatusChange(Device curDev, JSONObject content) {
        // Same wrapping as mail4GWorkingStatusChange, but reuses the module status handler for the
        // plug state.
        JsonRspMsg msg = new JsonRspMsg();
        msg.jsonRstData = content;
        msg.device = curDev;
        handle4gMoudleStatusChange(msg);
        AppLib.getInstance().vodService.notifyMessage(GlobalMsgID.REMOTE_DEV_WORKING_STATUS_CHANGE, curDev);
    }

    /**
     * 处理摄像机上wif关联开始
     * 
     * @param curDev
     * @param content
     */
    public void mailBindWifiBegin(Device curDev, JSONObject content) {
        // The flag is true for slave and false for master.
        boolean associate = JsonUtils.turnString2Boolean(content, "relationship", new String[] { "master", "slave" }, new boolean[] { false, true });
        devMgr.notifyMessage(GlobalMsgID.DEVICE_ASSOCIATE_START, associate);
    }

    /**
     * 处理摄像机上wif关联结果
     * 
     * @param curDev
     * @param content
     */
    public void mailBindWifiResult(Device curDev, JSONObject content) {
        // A missing ret reads as 0 and so counts as success. Only success refreshes the network
        // info, and failure sends nothing.
        boolean success = content.optInt("ret") == 0;
        if (success)
            devMgr.getWifiNetWorkInfo(curDev);
    }

    /**
     * 处理呼叫消息
     * 
     * @param curDev
     * @param content
     */
    public void mailCallRequest(Device curDev, JSONObject content) {
        // The whole event content is forwarded as a string to the VOD message handler.
        AppLib.getInstance().vodService.msgHandler.handleTopvdnMsg(content.toString());
    }

    /**
     * 处理摄像机电池信息
     * 
     * @param curDev
     * @param content
     */
    public void mailCameraBtnBattery(Device curDev, JSONObject content) {
        curDev.params.btnBattery = content.optInt("button_battery");
        devMgr.notifyMessage(GlobalMsgID.DEVICE_BUTTON_BATTERY_CHANGE, curDev);
    }

    /**
     * 处理遥控器匹配
     * 
     * @param curDev
     * @param content
     */
    public void mailCameraMatch(Device curDev, JSONObject content) {
        int ret = content.optInt("ret");
        // matchTime is reset to 0 whatever the result; listeners receive true only when ret is 0.
        curDev.matchTime = 0;
        devMgr.notifyMessage(GlobalMsgID.DEVICE_REMOTE_CTRL_MATCH_OPT_RSP, ret == 0);
    }

    /**
     * 处理采强制下电信息
     * 
     * @param curDev
     * @param content
     */
    public void mailCameraPowerOff(Device curDev, JSONObject content) {
        // getCurConnectDev() must not be null, because it is dereferenced for logging before the
        // comparison. For the connected device, the power-off is announced and the device
        // disconnected; any other device just takes the offline path.
        VLog.v(TAG, "mailCameraPowerOff dev.getCurConnectDev() = " + curDev.getCurConnectDev().deviceName + ", dev = " + curDev.deviceName);
        if (curDev.getCurConnectDev().equals(curDev)) {// 首先看是不是当前连接的设备
            devMgr.notifyMessage(GlobalMsgID.DEVICE_POWEROFF_MSG, curDev);
            devMgr.deviceDisconnected(curDev);
        } else {
            VLog.v(TAG, "dev.isOnLine = " + curDev.isOnLine + ", dev.isConnected = " + curDev.isConnected);
            handleDevOnlineChange(curDev, false);
        }
    }

    /**
     * 处理设备连接状态改变
     * 
     * @param curDev
     * @param content
     */
    public void mailDevOnlineChanged(Device curDev, JSONObject content) {
        // Reuses the wifi network info handler, so the pushed content must have the same own and
        // other layout as that response.
        JsonRspMsg msg = new JsonRspMsg();
        msg.jsonRstData = content;
        msg.device = curDev;
        handlerWifiNetWorkInfo(msg);
    }

    /**
     * 处理电子狗状态信息
     * 
     * @param curDev
     * @param content
     */
    public void mailEDogStatusChanged(Device curDev, JSONObject content) {
        // A missing edog_status reads as 0; the new status is announced with the device.
        curDev.eDogStatus = content.optInt("edog_status");
        devMgr.notifyMessage(GlobalMsgID.DEVICE_EDOG_STATUS_CHANGE, curDev);
    }

    /**
     * 处理关联状态改变
     * 
     * @param curDev
     * @param content
     */
    public void mailPostCamOnlineChanged(Device curDev, JSONObject content) {
        // Reuses the rear-camera handler, so the pushed content needs a state key or nothing
        // happens.
        JsonRspMsg msg = new JsonRspMsg();
        msg.jsonRstData = content;
        msg.device = curDev;
        handlerPostPositiveCamConnectInfo(msg);
    }

    /**
     * 处理录像状态回复
     * 
     * @param curDev
     * @param content
     */
    public void mailRecordStatusRsp(Device curDev, JSONObject content) {
        // 这个事件里面没有返回录像设置，只有录像状态。
        boolean recordOn = JsonUtils.turn2Boolean(content, "record_status", "on");
        // The record_status value is compared with "on"; any other or missing value is treated as
        // stopped.
        if (recordOn) {
            curDev.recordInfo.started();
        } else {
            curDev.recordInfo.stoped();
        }
    }

    /**
     * 处理存储空间变化信息
     * 
     * @param content
     */
    public void mailRecordStore(JSONObject content) {
        // Error 0 resumes the record alarm and error 1 raises it; other codes are ignored. A
        // missing error reads as 0, so it resumes the alarm.
        int error = content.optInt("error");
        if (error == 0) {
            AppLib.getInstance().alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_RECORD_ALARM, new Alarm(Alarm.STATE_RESUME));
        } else if (error == 1) {
            AppLib.getInstance().alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_RECORD_ALARM, new Alarm(Alarm.STATE_OCCURE));
        }
    }

    /**
     * 处理SD卡报警
     * 
     * @param curDev
     * @param content
     */
    public void mailSDcardWarn(Device curDev, JSONObject content) {
        // / error = 0:解决存储空间不足,sd卡可用
        // /error = 1:SD卡未插入
        // /error = 2:SD卡不可用
        // /error = 3:SD卡已满，不能插入
        // /error = 4:SD卡只读
        // /error = 5:SD卡格式化成功
        // /error = 6:SD卡格式化失败
        // /error = 7:摄像机收到远程格式化事件
        // /error = 8:存储控间不足
        // /error = 9: sdcard life cycle warn
        // /error = 10: sdcard bad block warn
        int error = content.optInt("error");
        // All SD-card warnings are cleared first, so each event replaces whatever SD warning was
        // shown before.
        AlarmService alarmMgr = AppLib.getInstance().alarmMgr;
        alarmMgr.cleanWarnByModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD);
        // The raw error code becomes sdcardState for every code except 7, which leaves the state
        // as it was.
        if (error != 7)
            curDev.sdcardState = error;
        if (error == 1) {
            alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_FULL_ALARM, new Alarm(Alarm.STATE_OCCURE));
        } else if (error == 2) {
            // Ends any format in progress, raises the not-found alarm, and drops cached playback
            // lists for the device and, when hard-associated, for each child.
            curDev.resStatis.isSDcardFormating = false;
            alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM, new Alarm(Alarm.STATE_OCCURE));
            AppLib.getInstance().liveMgr.cleanPlaybackList(curDev);
            if(curDev.isAssociateByHard()){
                if(curDev.associationdevList != null){
                    for(Device dev : curDev.associationdevList){
                        AppLib.getInstance().liveMgr.cleanPlaybackList(dev);
                    }
                }
            }
        } else if (error == 3) {
            alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_UNAVAILABE_ALARM, new Alarm(Alarm.STATE_OCCURE));
        } else if (error == 4) {
            // Resumes the OK state and refreshes the download manager for the device and any
            // hard-associated children.
            alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_IS_OK, new Alarm(Alarm.STATE_RESUME));
            AppLib.getInstance().localResMgr.downMgr.update(curDev);
            if(curDev.isAssociateByHard()){
                if(curDev.associationdevList != null){
                    for(Device dev : curDev.associationdevList){
                        AppLib.getInstance().localResMgr.downMgr.update(dev);
                    }
                }
            }
        } else if (error == 5) {
            // Format finished: the formatting flag is cleared, and the OK alarm is resumed unless
            // GlobalConfig.isGeometry() is true. doAfterFormat then resets the cached files for
            // the device and each hard-associated child.
            curDev.resStatis.isSDcardFormating = false;
            if(!GlobalConfig.isGeometry())
                alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_IS_OK, new Alarm(Alarm.STATE_RESUME));
            devMgr.notifyMessage(GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS, curDev);
            doAfterFormat(curDev);
            if(curDev.isAssociateByHard()){
                if(curDev.associationdevList != null){
                    for(Device dev : curDev.associationdevList){
                        doAfterFormat(dev);
                    }
                }
            }
        } else if (error == 6) {
            // Clears the formatting flag, sends the same format-success message as error 5, raises
            // the mount-failed alarm, and clears thumbnails for the device and its hard-associated
            // children.
            curDev.resStatis.isSDcardFormating = false;
            devMgr.notifyMessage(GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS, curDev);
            alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_MOUNT_FAILED_ALARM, new Alarm(Alarm.STATE_OCCURE));
            AppLib.getInstance().liveMgr.getDevPlaybackMgr(curDev).clearThumb(true);
            if(curDev.isAssociateByHard()){
                if(curDev.associationdevList != null){
                    for(Device dev : curDev.associationdevList){
                        AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev).clearThumb(true);
                    }
                }
            }
        } else if (error == 7) {
            // The format-failed notification is sent only for this code, and this is the code that
            // leaves sdcardState unchanged.
            curDev.resStatis.isSDcardFormating = false;
            devMgr.notifyMessage(GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED, curDev);
        } else if (error == 8) {
            alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_MOUNT_FAILED_ALARM, new Alarm(Alarm.STATE_OCCURE));
        } else if(error == 9) {
            alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_SMART_LIFETIME_NOT_ENOUGH_ALARM, new Alarm(Alarm.STATE_OCCURE));
        } else if(error == 10) {
            alarmMgr.notifyMessage(GlobalMsgID.SD_DEVICE_SMART_BACKUP_BLOCK_NOT_ENOUGH_ALARM, new Alarm(Alarm.STATE_OCCURE));
        }
    }

    /**
     * 处理路由器认证信息返回
     * 
     * @param curDev
     * @param content
     */
    public void mailSetRouterRsp(Device curDev, JSONObject content) {
        // A missing ret defaults to -1. Listeners receive only 0 for success or -1 for any other
        // value.
        int ret = content.optInt("ret", -1);
        devMgr.notifyMessage(GlobalMsgID.DEVICE_ROUTER_CFG_FINISH, ret == 0 ? 0 : -1);
    }

    /**
     * 处理分享状态
     * 
     * @param curDev
     * @param content
     */
    public void mailShareState(Device curDev, JSONObject content) {
        // 第一次时这个值为零
        long livetime = content.optLong("livetime");
        // The share duration is taken only while it is still 0. Later livetime values are ignored
        // until the share state is cleared.
        if (curDev.vodRelativeDev.shareInfo.shareTimeDuration == 0) {
            curDev.vodRelativeDev.shareInfo.shareTimeDuration = livetime;
        }

        long livetraffic = content.optLong("livetraffic");
        // Traffic is recomputed only when livetraffic changes. The two used amounts are refreshed
        // and the spare flow is recomputed against the stored volumes: with volumes 1000 and 500
        // and new used amounts 300 and 100, the spare flow becomes 1100.
        if (livetraffic != curDev.vodRelativeDev.shareInfo.currentUsed) {
            curDev.vodRelativeDev.shareInfo.currentUsed = livetraffic;
            curDev.params.dataUnDirectUsed = content.optLong("usedfreetraffic");
            curDev.params.dataDirectUsed = content.optLong("useddirtraffic");
            curDev.vodRelativeDev.shareInfo.currentSpareDataFlow = calculateSpareFlow(curDev);
            devMgr.notifyMessage(GlobalMsgID.DEVICE_SHARE_NETFLOE_CHANG, curDev);
        }

        int livestatus = content.optInt("livestatus");

        // A status change starts remote status polling while sharing, or stops the polling and
        // clears the last share state otherwise, and then announces the change.
        if (curDev.vodRelativeDev.status != livestatus) {
            curDev.vodRelativeDev.status = livestatus;
            if (curDev.vodRelativeDev.isSharing()) {
                AppLib.getInstance().vodService.startQueryRemoteDevStatus(curDev, 0);
            } else {
                AppLib.getInstance().vodService.stopQueryRemoteDevStatus(curDev.vodRelativeDev);
                curDev.vodRelativeDev.shareInfo.cleareLastState();
            }
            devMgr.notifyMessage(GlobalMsgID.DEVICE_SHARE_STATE_CHANGE, curDev);
        }
    }

    /**
     * 处理车机轨迹
     * 
     * @param curDev
     * @param content
     */
    public void mailTrackInfoRsp(Device curDev, JSONObject content) {
        // Same conversion as handleQueryTrackInfo: avg_speed times 3600, with a null notification
        // payload and no persist.
        curDev.avgSpeed = content.optInt("avg_speed") * 3600L;// 转成km每小时
        curDev.totalTime = content.optLong("total_time");
        curDev.totalMileage = content.optLong("total_mileage");
        devMgr.notifyMessage(GlobalMsgID.DEVICE_TRACK_INFO_CHANGE, null);
    }

    /**
     * 处理设备升级包更新失败
     * 
     * @param curDev
     * @param content
     */
    public void mailUpdateFailedRsp(Device curDev, JSONObject content) {
        // A missing ret is reported as -1.
        int retCode = content.optInt("ret", -1);
        devMgr.notifyMessage(GlobalMsgID.DEVICE_UPDATE_CAMERA_ERR, retCode);
    }

    /**
     * 车机版本更新状态变化
     * 
     * @param curDev
     * @param content
     */
    public void mailUpdateStatusChange(Device curDev, JSONObject content) {
        // Unlike parseDeviceInfo, there is no low-version override here; the pushed value, or -1
        // when it is missing, is stored directly.
        curDev.updateStatus = content.optInt("is_neeed_update", -1);
        devMgr.notifyMessage(GlobalMsgID.DEVICE_UPDATE_STATUS_CHANGE, curDev);
    }

    /**
     * 摄像机变为wifi 设备后 通知app
     * 
     * @param curDev
     * @param content
     */
    public void mailWifiChangeSta(Device curDev, JSONObject content) {
        VLog.v(TAG, content.toString());
        // The payload is only the new SSID, which is an empty string when the key is absent.
        devMgr.notifyMessage(GlobalMsgID.AP_WIFI_STATUS_CHANGE, content.optString("ssid"));
    }
}
