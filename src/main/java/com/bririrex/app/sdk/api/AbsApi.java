/*
 * Lists the commands the app can send to a device, each constant holding a module number, a
 * command name and an alternative NVT-style query string. The module number groups constants as
 * the section comments show (1 device, 2 event resources, 3 video, 4 mailbox/server, 5 GPS).
 * RemoteOptor passes that number, with the device's API type, to DevApiTypeMgr to choose the
 * message handler. An empty string leaves that form without a command. Initializing the enum runs
 * its constructors, which also write the HTTP path prefix into TransportConstants.
 */
package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.transport.constant.TransportConstants;

/**
 * 定义设备的交互命令
 * 
 */
public enum AbsApi {

    // ****************************************************
    // 邮箱相关
    // ****************************************************
    MAIL_CMD(4, "API_GetMailboxData"),


    // ****************************************************
    // 设备相关
    // ****************************************************
    G_DEV_TYPE(1, "query_devinfo", "query_devinfo"),
    /**
     * Only the command-name form is filled here; the NVT string is empty.
     */
    DEV_LOGIN_AUTH(1, "API_RequestCertificate", ""),
    /**
     * Both auth-modify constants share the name API_AuthModify and differ only in NVT cmd 3003
     * (user) versus 3004 (password), each ending with an open str= for the value.
     */
    DEV_LOGIN_MODIFY_AUTH_USER(1, "API_AuthModify", 
    "custom=1&cmd=3003&str="),
    DEV_LOGIN_MODIFY_AUTH_PWD(1, "API_AuthModify", 
            "custom=1&cmd=3004&str="),
    DEV_LOGIN_SESSION_REQ(1, "API_RequestSessionID", 
            "custom=1&cmd=3023"), 
    DEV_ROUTER_AUTH_SET(1, "API_SetRouterAuth", ""), 
    DEV_ROUTER_STATUS_QUERY(1, "API_GetRouterStatus", ""),
    DEV_LOGOUT(1, "API_Logout", ""),
    /**
     * The heartbeat has an empty command name and exists only in NVT form, cmd 3016.
     */
    DEV_HEARTBEAT(1, "", 
            "custom=1&cmd=3016"),// 设备心跳
    DEV_GET_BASE_INFO(1, "API_GetBaseInfo", 
            "custom=1&cmd=3014"),
    DEV_GET_POST_CAM_BASE_INFO(1, "API_GetRearCamBaseInfo", 
            ""),
    DEV_GET_MODULE_STATE(1, "API_GetModuleState", 
            ""),
    DEV_REBOOT(1, "API_Reboot", ""),
    DEV_REBOOT_WIFI(1, "API_RestartWifi",
            "custom=1&cmd=3018"),
    DEV_GENERAL_QUERY_PARAM(1, "API_GeneralQuery", ""),

    DEV_REALEASE_ASSOCIATION_OPT(1, "API_UnbindWifiNetWork", ""),
    DEV_GET_BSSID_CARMERA(1, "API_GetWifiNetWorkInfo", ""),
    DEV_GET_REAR_CAM_CONNECT_INFO(1, "API_GetRearCamConnectInfo", ""),
    DEV_GENERAL_SAVE_PARAM(1, "API_GeneralSave", ""),
    DEV_SPERAKER_TURN(1, "API_SpeakerTurn", ""),
    /**
     * Shares API_UpdFileMd5 with the constant above, so the constant itself, not its name, tells
     * the two uses apart.
     */
    DEV_SEND_MD5_CODE(1, "API_UpdFileMd5", ""),
    DEV_SEND_MD5_CODE_FOR_DEPART(1, "API_UpdFileMd5", ""), 
    DEV_SEND_UPDATE_CMD(1, "", "custom=1&cmd=3013"),
    /**
     * Reuses API_GeneralSave from DEV_GENERAL_SAVE_PARAM, so several constants map to one device
     * command name.
     */
    DEV_SEND_PHONE_IMEI(1, "API_GeneralSave", ""), // 向车机发手机imei码
    DEV_SEND_LOGON_INFO(1, "API_SetLogonInfo", ""), // 登陆信息
    DEV_SDCARD_FORMAT(1, "API_MmcFormat",
            "custom=1&cmd=3010&par=1"), // SDCard格式化
    DEV_SUPER_DOWNLOAD(1, "API_SuperDownload", ""),
    /**
     * Both forms are empty, so neither string gives this constant a command.
     */
    DEV_STOP_CAMERA_UPLOAD_VIDEO(1, "", ""), // 停止摄像机上传视频
    DEV_STOP_DOWNLOAD_PROGRESS(1, "APP_StopDownload", ""), // 停止摄像机下载

    SETTING_ButtonMatch(1, "API_ButtonMatch", ""),

    /**
     * Reuses API_GeneralQuery from DEV_GENERAL_QUERY_PARAM.
     */
    DEV_QUERY_RUN_TIME(1, "API_GeneralQuery", ""), // 查询车辆行驶时间
    DEV_QUERY_TrackInfo(1, "API_TrackInfoQuery", ""), 
    DEV_GET_STORAGE_INFO(1, "API_GetStorageInfo", ""),
    DEV_GetLogonInfo(1, "API_GetLogonRecord", ""),
    /**
     * The switch commands end with an empty par= parameter, so the on/off value goes after the
     * string.
     */
    DEV_MIC_SWITCH(1, "", "custom=1&cmd=2007&par="), // 关闭或打开设备的mic开关
    DEV_DATA_IMPRINT_SWITCH(1, "", "custom=1&cmd=2008&par="), // 关闭或打开设备的日期标记
    DEV_AUTO_RECODE_SWITCH(1, "", "custom=1&cmd=2012&par="), // 关闭或打开设备的自动录像
    DEV_MOTION_DET_SWITCH(1, "", "custom=1&cmd=2006&par="), // 关闭或打开设备的移动侦测
    DEV_WDR_SWITCH(1, "", "custom=1&cmd=2004&par="), // 关闭或打开设备的宽动态
    DEV_RESET_FACTORY(1, "API_ResetDvr", "custom=1&cmd=3011"), 
    DEV_GET_VERSION(1, "", "custom=1&cmd=3012"),
    DEV_SET_DATE(1, "API_SyncDate", "custom=1&cmd=3005&str="),
    DEV_SET_TIME(1, "", "custom=1&cmd=3006&str="),
    DEV_SET_TVMODE(1, "", "custom=1&cmd=3009&par="),
    DEV_SET_RECORD_INTERVAL_TIME(1, "", "custom=1&cmd=2003&par="),
    /**
     * Carries the same command name as DEV_GET_STORAGE_INFO.
     */
    API_GetStorageInfo(1, "API_GetStorageInfo", ""),
    API_GetGpsStarAlmanac(1,"API_GetGpsStarAlmanac",""),

    DEV_SET_GSENSOR_SENSITIVITY(1, "", "custom=1&cmd=2011&par="),
    DEV_GET_BATTERY_STATUS(1, "", "custom=1&cmd=3019"),

    DEV_S3_BUCKET_AUTH_SET(1, "API_S3_AuthSet", ""),
    DEV_S3_BUCKET_AUTH_GET(1, "API_S3_AuthGet", ""),
    DEV_SDCARD_STATUS_QUERY(1, "", "custom=1&cmd=3024"),
    DEV_QUERY_UPDATE_SOURCE(1, "", "custom=1&cmd=3025"),
    DEV_QUERY_UPDATE_UPLOAD_URL(1, "", "custom=1&cmd=3026"),
    DEV_SET_UUID(1, "API_SetUuid", ""),
    DEV_RECORD_STATUS_QUERY(1, "", "custom=1&cmd=2016"),


    // 获取摄像机连接能力
    DEV_GET_CAM_WIFI_CAPACITY(1, "API_GetCamWifiCapacity", ""),
    // 获取wifi当前信息列表，包括bssid，连接状态等
    DEV_GET_WIFI_NETWORK_INFO(1, "API_GetWifiNetWorkInfo", ""),
    // App通知解除关联摄像机
    DEV_UNBIND_WIFI_NETWORK(1, "API_UnbindWifiNetWork", ""),


    DEV_GET_SIM_STATE(1, "API_GetCamSimState", ""),
    // 获取老版4g摄像机的状态
    DEV_GET_4G_CAMERA_STATUS(1, "API_GetCameraState", ""),
    DEV_SET_SIM_STATE(1, "API_SetCamSimState", ""),
    /**
     * Shares API_SetCamSimState with DEV_SET_SIM_STATE.
     */
    DEV_PAUSE_SIMCARD_STATE(1, "API_SetCamSimState", ""),
    DEV_GET_SIM_FLOW_INFO(1, "API_QueryFlow", ""),
    DEV_GET_TEST_DATE(1, "API_GetTestdate", ""),
    DEV_QUERY_VOD_STATUS_INFO(1, "API_GetTopvdnStat", ""),
    DEV_STOP_VOD_LIVE_ACTION(1, "API_StopTopvdnLive", ""),
    DEV_OPR_CALLREQUEST_ACTION(1, "API_SetTopvdnMediaCallQeq", ""),
    DEV_QUERY_NET_DATA_INFO(1, "API_GetDataNetInfo", ""),

    DEV_QUERY_PARKING_EVENT_LIST(1, "APP_ParkingEventListReq", ""),
    DEV_CLEAR_PATKING_EVENT_LIST(1,"APP_ParkingEventListClear",""),

    RES_GET_EACH_FILE_SIZE(1,"API_GetEachFileSize",""),
    RES_GET_EVENT_NUM_FOR_STATIS(1,"APP_EventListReq",""),
    RES_GET_GPS_GSENSOR_REFRESH(1,"API_GpsGsensorRefresh",""),

    DEV_GET_AUTHQUERY(1,"API_AuthQuery ",""),
    DEV_GET_BANMASYNC(1,"API_BanMaSync",""),
    DEV_GET_BANMAUNBIND(1,"API_BanMaUnbind",""),

    // ****************************************************
    // 服务器相关
    // ****************************************************
    SERVER_LOGOUT(4),

    // ****************************************************
    // 视频相关
    // ****************************************************
    LIVE_VIDEO_CAP_SET(3, "APP_AvCapSet", ""), // 向车机发送当前app推荐的预览视频设置
    LIVE_VIDEO_CAP_REQ(3, "APP_AvCapReq", ""), // 向车机发送请求预览的视频规格 
    LIVE_MODE_QUERY(3, "API_PlayModeQuery", ""),
    LIVE_CAMERACAPTURE(3, "API_CameraCapture", "custom=1&cmd=1001"),
    LIVE_CAMERA_SNAP(3, "API_AppSnap", ""),
    LIVE_CAMERA_RECORD_VIDEO(3, "API_UserRec", ""), // 控制摄像机录像
    LIVE_LIVE_CTRL(3, "", "custom=1&cmd=2015&par="), // 控制直播状态(开始/停止)
                                                                               
    PLAYBACK_FILE_LIST_QUERY(3, "APP_PlaybackListReq", ""),
    PLAYBACK_FILE_LIST_QUERY_POST_CAM(3, "APP_PlaybackListReq_RearCam", ""),
    PLAYBACK_LIVE_SWITCH(3, "APP_PlaybackLiveSwitch", ""),

    SET_VIDEO_LOCK(3, "API_SetLockFile", ""),
    QUERY_VIDEO_LOCK_LIST(3, "APP_LockedListReq", ""), // 查询锁定的视频列表
                                                                                     
                                                                                     

    // ****************************************************
    // 录像/采集设置相关
    // ****************************************************
    SET_CAPTURE_SIZE(3, "", "custom=1&cmd=1002&par="), // 拍照尺寸
    SET_RECORD_SIZE(3, "", "custom=1&cmd=2002&par="), // 录像尺寸
    SET_LIVE_SIZE(3, "", "custom=1&cmd=2010&par="), // 直播/回放尺寸
    PLAY_MODE_SWITCH(3, "", "custom=1&cmd=3001&par="), // 切换录像和拍照模式
    VIDEO_RECORD_OPT(3, "API_RecordOpt", "custom=1&cmd=2001&par="),

    VIDEO_RECORD_SETCLIPREGION(3, "API_SetClipRegion", ""),
    VIDEO_RECORD_GETCLIPREGION(3, "API_GetClipRegion", ""),

    NOTIFICATION_CAM_PREVIEW_STATUS(3, "API_SetAppLiveState", ""),


    // ****************************************************
    // gps相关
    // ****************************************************
    GPS_STATE_QUERY(5, "API_GetGpsState", ""),// 请求gps状态信息
    GPS_SET_PACKBACK_FILE(5, "API_SetGpsDownloadInfo", ""), // 写入需要回传的文件信息到车机 
    GPS_SET_TrackDivideTime(5,"API_TrackDivideTime",""),
    GPS_FILE_TAR_QUERY(5,"API_GpsFileListReq",""),
    GSENSOR_FILE_TAR_QUERY(5,"API_GsensorFileListReq",""),

    TRACK_FILES_QUERY(5,"API_TrackList",""),


    // 默认行车记录仪命令
    RES_EVENT_DEL(2, "APP_DeleteEvent", "custom=1&cmd=4003&str="), // 删除资源
    RES_EVENT_QUERY(2, "APP_EventListReq", "custom=1&cmd=3015"), // 向车机发送APP_EventListReq命令，获取事件列表
    /**
     * Uses the same NVT string as RES_EVENT_QUERY, cmd 3015; only the command name marks the rear
     * camera.
     */
    RES_EVENT_QUERY_REAR(2, "APP_EventListReq_RearCam", "custom=1&cmd=3015"), 

    /**
     * Ends the constant list; the fields and constructors below apply to every constant above.
     */
    ;
    // 标准http请求前缀
    public static final String HTTP_URL_PRE = "/vcam/cmd.cgi?cmd=";
    /**
     * Module group from 1 to 5, used with devApiType to pick an IMsgHandler.
     */
    public int module;
    // 因不同的封装方式，会有不同的命令代码
    public String cmdName;
    /**
     * NVT-style query string, empty for most constants and null for SERVER_LOGOUT.
     */
    public String nvtCmd;

    /**
     * Used only by SERVER_LOGOUT, so cmdName and nvtCmd stay null for that constant rather than
     * empty.
     */
    private AbsApi(int module) {
        // Each constant writes the same value, so the shared prefix is set once the enum is
        // initialized. Reading HTTP_URL_PRE here compiles because it is a compile-time constant.
        TransportConstants.HTTP_URL_PRE = HTTP_URL_PRE;
        this.module = module;
    }

    /**
     * Used only by MAIL_CMD; nvtCmd is set to an empty string, not left null.
     */
    private AbsApi(int module, String cmdName) {
        TransportConstants.HTTP_URL_PRE = HTTP_URL_PRE;
        this.module = module;
        this.cmdName = cmdName;
        this.nvtCmd = "";
    }

    private AbsApi(int module, String cmdName, String nvtCmd) {
        TransportConstants.HTTP_URL_PRE = HTTP_URL_PRE;
        this.module = module;
        this.cmdName = cmdName;
        this.nvtCmd = nvtCmd;
    }
}
