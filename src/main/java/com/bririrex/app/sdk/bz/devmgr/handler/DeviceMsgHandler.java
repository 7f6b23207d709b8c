/*
 * Routes device commands between the transport layer and DeviceMsgHandlerHepler. getSendCmdDetail
 * turns an outgoing command and its SendMsg into the parameter string sent with it. handleSynMsg
 * passes successful synchronous replies to the matching parser. handleMailMsg dispatches
 * unsolicited device notifications by message type. Every branch only selects a helper method, and
 * the actual packing and parsing are done by the single helper instance held here. Commands or
 * messages that have no case are ignored.
 */
package com.bririrex.app.sdk.bz.devmgr.handler;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * 设备相关处理器
 */
public class DeviceMsgHandler implements IMsgHandler {
    private static final String TAG = "DeviceMsgHandler";
    /**
     * One helper per handler instance serves every send, reply and mail call that passes through
     * this handler.
     */
    private DeviceMsgHandlerHepler helper = new DeviceMsgHandlerHepler();

    @Override
    public String getRealCmd(AbsApi api) {
        // Device commands need no mapping, so the wire command is the api's own cmdName.
        return api.cmdName;

    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        // Apis that have no case below keep this empty string as their parameter detail.
        String cmdDetail = "";
        switch (api) {
            case DEV_LOGIN_AUTH:
                cmdDetail = helper.packLoginParam(sendMsg);
                break;
            case DEV_LOGIN_MODIFY_AUTH_USER:
            case DEV_LOGIN_MODIFY_AUTH_PWD:
                // For these two apis the caller must put the finished parameter text in paramObj.
                // Any type other than String throws ClassCastException.
                cmdDetail = (String) sendMsg.paramObj;
                break;
            case DEV_ROUTER_AUTH_SET:// 设备端设置wifi参数
                // paramObj must hold a WifiHandler.VWifi here.
                cmdDetail = helper.packWifiParam((WifiHandler.VWifi) sendMsg.paramObj);
                break;
            case DEV_SET_DATE:// 设备端同步时间
                // Time sync takes no input from sendMsg, so the helper alone builds the parameter.
                cmdDetail = helper.packTimeSyncParam();
                break;
            case DEV_GENERAL_SAVE_PARAM:// 发送设备属性
                // Saving and querying camera parameters both hand the whole SendMsg to the helper,
                // which reads whatever fields it needs.
                cmdDetail = helper.handleSaveCameraParam(sendMsg);
                break;
            case DEV_GENERAL_QUERY_PARAM:// 发送查询
                cmdDetail = helper.handleQueryCameraParam(sendMsg);
                break;
            case DEV_SPERAKER_TURN:// 语音提示
                cmdDetail = helper.handleVoiceParam(sendMsg);
                break;
            case DEV_SEND_MD5_CODE://注册码
                cmdDetail = helper.handleMD5Code(sendMsg);
                break;
            case DEV_SEND_MD5_CODE_FOR_DEPART://分配码
                cmdDetail = helper.handlePartMD5Code(sendMsg);
                break;
            case DEV_SEND_PHONE_IMEI://手机IMEI号给DDWS发送的令
                cmdDetail = helper.handlePhoneImei(sendMsg);
                break;
            case DEV_SEND_LOGON_INFO://app发送HtLogonInfo详细信息
                cmdDetail = helper.handleSendLogonInfo(sendMsg);
                break;
            case DEV_QUERY_RUN_TIME://查询开机时间
                cmdDetail = helper.handleQueryRunTime(sendMsg);
                break;
            case DEV_GetLogonInfo://app获取HtLogonInfo详细信息
                cmdDetail = helper.handleLogonInfoDetail(sendMsg);
                break;
            case DEV_SUPER_DOWNLOAD:
                cmdDetail = helper.handleSuperDownload(sendMsg);
                break;
            case DEV_S3_BUCKET_AUTH_SET:
                cmdDetail = helper.handleS3AuthSet(sendMsg);
                break;
            case DEV_SET_UUID:
                cmdDetail = helper.handleSetDevUuid(sendMsg);
                break;
            case DEV_OPR_CALLREQUEST_ACTION:
                cmdDetail = helper.handleResponeCallRequest(sendMsg);
                break;
            case DEV_SET_SIM_STATE:
                cmdDetail = helper.handleSetDevSimState(sendMsg);
                break;
            case DEV_PAUSE_SIMCARD_STATE:
                cmdDetail = helper.handlePauseSimcardState(sendMsg);
                break;
            case DEV_GET_SIM_STATE:
                cmdDetail = helper.handleGetSimState(sendMsg);
                break;
            case DEV_GET_BANMASYNC:
                cmdDetail = helper.handleGetBanMaSync(sendMsg);
            default:
                break;
        }
        return cmdDetail;
    }

    @Override
    public void handleMailMsg(Device device, Object mailMsg, JSONObject root) {
        // mailMsg must be a VYMailMsg. Another type throws ClassCastException, and null fails in
        // the switch.
        switch ((VYMailMsg) mailMsg) {
            case MSG_TopvdnStatus:// 视频分享状态改变
                helper.mailShareState(device, root);
                break;
            case MSG_MMCWarning:// sdcard信息
                helper.mailSDcardWarn(device, root);
                break;
            case MSG_RecordSizeWarning:// sdcard信息
                // Unlike the other mail cases, this handler receives only the JSON root and not
                // the device.
                helper.mailRecordStore(root);
                break;
            case MSG_PowerDown:// 相机关机
                helper.mailCameraPowerOff(device, root);
                break;
            case MSG_ButtonMatch:// 按键配对
                helper.mailCameraMatch(device, root);
                break;
            case MSG_ButtonBattery: // 按键状态改变
                helper.mailCameraBtnBattery(device, root);
                break;
            case MSG_CameraNeedUpdate: //  相机更新状态改变了
                helper.mailUpdateStatusChange(device, root);
                break;
            case MSG_CallTopVdnMedia:
                helper.mailCallRequest(device, root);
                break;
            case MSG_SetRouterAuth:
                helper.mailSetRouterRsp(device, root);
                break;
            case MSG_UpdateFailed:
                helper.mailSetRouterRsp(device, root);
                break;
            case MSG_RecordStatusChanged:
                helper.mailRecordStatusRsp(device, root);
                break;
            case MSG_TrackInfoChanged:
                helper.mailTrackInfoRsp(device, root);
                break;
            case MSG_EDogStatusChanged:
                helper.mailEDogStatusChanged(device, root);
                break;
            case MSG_OtherWifiStateChanged:
                helper.mailDevOnlineChanged(device, root);
                break;
            case MSG_BindWifiResult:
                helper.mailBindWifiResult(device, root);
                break;
            case MSG_BindWifiBegin:
                helper.mailBindWifiBegin(device, root);
                break;
            case MSG_ModuleState:
                // Module state arrives two ways: as a mail here, or as a DEV_GET_MODULE_STATE
                // reply in handleSynMsg, which calls a different helper method.
                helper.updateModuleState(device, root);
                break;
            case MSG_RearCamStateChanged:
                helper.mailPostCamOnlineChanged(device, root);
                break;
            case MSG_WiFi_To_Sta:
                helper.mailWifiChangeSta(device, root);
                break;
            case MSG_4GStatusChange:
                helper.mail4GWorkingStatusChange(device, root);
                break;
            case MSG_4GPlugStatus:
                helper.mail4gPlugStatusChange(device, root);
                break;
            // Mail types not listed above are dropped without logging.
            default:
                break;
        }

    }

    @Override
    public void handleSynMsg(AbsApi cmdType, RspMsg rspMsg) {
        // A reply with a non-zero faultNo is logged and then dropped. This means the parsers below
        // only ever see replies the device reported as successful.
        if (rspMsg.faultNo != 0) {
            VLog.w(TAG, "faultNo:"+rspMsg.faultNo);
            return;
        }
        // There is no default case, so replies to commands not listed here are accepted and not
        // parsed.
        switch (cmdType) {
            case DEV_GET_BASE_INFO://查询设备信息
                helper.parseDeviceInfo(rspMsg);
                break;
            case DEV_ROUTER_STATUS_QUERY://获取wifi信息
                helper.handleRouterStatus(rspMsg);
                break;
            case DEV_LOGIN_SESSION_REQ:
                helper.parseSessionId(rspMsg);
                break;
            case G_DEV_TYPE:
                helper.parseDeviceP2pInfo(rspMsg);
                break;
            case DEV_GET_POST_CAM_BASE_INFO:
                helper.parseHardAssociateInfo(rspMsg);
                break;
            case DEV_GET_MODULE_STATE:
                helper.handleModuleState(rspMsg);
                break;
            case DEV_QUERY_TrackInfo:
                helper.handleQueryTrackInfo(rspMsg);
                break;
            case DEV_QUERY_RUN_TIME:
                // The run-time query is packed by handleQueryRunTime when sent, and its reply is
                // parsed here by a separate method.
                helper.handleQueryRunTimeRes(rspMsg);
                break;
            case API_GetStorageInfo:
                helper.handlerRemoteStorageStatis(rspMsg);
                break;
            case DEV_GetLogonInfo:
                // This is the only case that stores the helper's result in rspMsg.cusObj. The
                // caller reads the logon info from that field, not from shared state.
                rspMsg.cusObj = helper.handleLogonInfoReq(rspMsg);
                break;
            case DEV_S3_BUCKET_AUTH_GET:
                helper.handleS3AuthInfo(rspMsg);
                break;
            case DEV_GET_WIFI_NETWORK_INFO:
                helper.handlerWifiNetWorkInfo(rspMsg);
                break;
            case DEV_GET_CAM_WIFI_CAPACITY:
                helper.handlerWifiCapacity(rspMsg);
                break;
            case DEV_QUERY_VOD_STATUS_INFO:
                helper.handlerVodStatusInfo(rspMsg);
                break;
            case DEV_GET_TEST_DATE:
                helper.handlerDevTestDate(rspMsg);
                break;
            case RES_GET_GPS_GSENSOR_REFRESH:
                helper.handlerGpsAndGsensorRefresh(rspMsg);
                break;
            case DEV_QUERY_NET_DATA_INFO:
                helper.handleNetDataInfo(rspMsg);
                break;
            case DEV_GET_4G_CAMERA_STATUS:
                helper.handle4gCameraStatusInfo(rspMsg);
                break;
            case DEV_GET_SIM_FLOW_INFO:
                helper.handleQueryFlow(rspMsg);
                break;
            case RES_GET_EACH_FILE_SIZE:
                helper.handleQueryStorageFileSize(rspMsg);
                break;
            case DEV_GET_AUTHQUERY:
                helper.handleQueryWifiSsidAndPassword(rspMsg);
                break;
            case DEV_GET_SIM_STATE:
                helper.handleSimStateInfo(rspMsg);
                break;
            case DEV_PAUSE_SIMCARD_STATE:
                helper.handleSimPauseState(rspMsg);
                break;
            case RES_GET_EVENT_NUM_FOR_STATIS:
                helper.handleQueryEventNum(rspMsg);
                break;
            case DEV_GET_REAR_CAM_CONNECT_INFO:
                helper.handlerPostPositiveCamConnectInfo(rspMsg);
                break;
            case DEV_QUERY_PARKING_EVENT_LIST:
                helper.handleDevParkingEventList(rspMsg);
                break;
        }
    }
}
