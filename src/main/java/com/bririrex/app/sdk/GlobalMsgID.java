/*
 * Holds int constants that the app's modules pass around as message IDs, so that senders and
 * receivers can agree on what an event is. The class has no methods or state; every member is a
 * public static final int, and receivers match a message to one of these values. Most values are
 * grouped by their leading hex digits per area. For example, device events use 0x40xxx, album and
 * resource events use 0x30xxx, phone events use 0x20xxx and SD card alarms use 0x50xxx. Sub-groups
 * take the next digit, such as 0x401xx, 0x40Cxx and 0x40Dxx. When adding an ID, pick an unused
 * value inside the matching group, since matching is done by value alone.
 */
package com.bririrex.app.sdk;

/**
 * 模型消息ID
 */
public class GlobalMsgID {
  /**
   * 公共消息
   */
  public final static int COMM_MSG_ID = 0x01;

  /**
   * 语言变化
   */
  public static final int LANGUAGE_CHANGE = 0x10001;
  /**
   * 语言时间格式变化
   */
  public static final int LANGUAGE_TIME_FORMAT_CHANGE = 0x10002;

  // 前端设备消息
  /**
   * 设备注册成功
   */
  public static final int DEVICE_ADD_SUCCESS = 0x40005;
  /**
   * 设备wifi账号变化
   */
  public static final int DEVICE_WIFI_ACCOUNT_CHANGE = 0x40201;
  /**
   * 设备更新状态变化
   */
  public static final int DEVICE_UPDATE_STATUS_CHANGE = 0x40003;
  /*
   * 设备edog状态变化
   */
  public static final int DEVICE_EDOG_STATUS_CHANGE = 0x40006;
  /**
   * Belongs to the 0x400xx device group together with the power-off, remote-control, update,
   * logon-failure and edog IDs nearby. The values 0x40001 to 0x40008 are spread across the class
   * rather than listed in order.
   */
  public static final int DEVICE_BUTTON_BATTERY_CHANGE = 0x40008;
  /**
   * Also sits in the 0x400xx device sub-group. Its value 0x40007 lies between
   * DEVICE_EDOG_STATUS_CHANGE (0x40006) and DEVICE_BUTTON_BATTERY_CHANGE (0x40008).
   */
  public static final int DEVICE_VIDEO_REGION_GET_STATUS = 0x40007;
  /**
   * Device group value 0x40004, placed next to 0x40003 (DEVICE_UPDATE_STATUS_CHANGE) and 0x40005
   * (DEVICE_ADD_SUCCESS).
   */
  public static final int DEVICE_LOGON_FAILED = 0x40004;

  /**
   * 设备异常关机报警
   */
  public static final int DEVICE_POWEROFF_MSG = 0x40001;
  /**
   * 远程连接设备命令回复
   */
  public static final int DEVICE_REMOTE_CTRL_MATCH_OPT_RSP = 0x40002;

  /**
   * 设备重启完成
   */
  public static final int DEVICE_REBOOT_FINISH = 0x40301;
  /**
   * 设备ROUTER配置完成
   */
  public static final int DEVICE_ROUTER_CFG_FINISH = 0x40302;

  /**
   * 设备wifi重启开始
   */
  public static final int DEVICE_WIFI_REBOOT_START = 0x40303;

  /**
   * 设备wifi重启完成
   */
  public static final int DEVICE_WIFI_REBOOT_FINISH = 0x40304;

  /**
   * 设备格式化开始
   */
  public static final int DEVICE_SDCARD_FORMAT_START = 0x40401;

  /**
   * 设备格式化失败
   */
  public static final int DEVICE_SDCARD_FORMAT_FAILED = 0x40402;

  /**
   * 设备格式化成功
   */
  public static final int DEVICE_SDCARD_FORMAT_SUCCESS = 0x40403;

  /**
   * 设备正在添加过程，获取绑定设备所有的信息
   */
  public static final int DEVICE_ADD_GET_ALL_INFO = 0x40404;

  /**
   * 设备相机初始化错误
   */
  public static final int DEVICE_UPDATE_CAMERA_ERR = 0x40601;

  /**
   * 尝试连接该设备
   */
  public static final int DEVICE_NEED_TRY_CONN_DEVICE = 0x40701;

  /**
   * 设备录制状态变化
   */
  public static final int DEVICE_RECORD_STATUS_CHANGE = 0x40901;

  /**
   * 设备有新采集到文件
   */
  public static final int DEVICE_NEW_CAPTURE_COMING = 0x40902;

  /**
   * 设备无效
   */
  public static final int DEVICE_ILLEGAL = 0x40903;
  /**
   * 设备电池耗尽
   */
  public static final int DEVICE_BATTARY_EXHAUSTED = 0x40904;

  /**
   * 设备被别人登录
   */
  public static final int DEVICE_OTHER_USER_LOGIN = 0x40801;

  /**
   * 设备已连接
   */
  public static final int DEVICE_CONNECTED = 0x40501;

  /**
   * 设备已断开
   */
  public static final int DEVICE_DISCONNECTED = 0x40502;


  /**
   * 设备列表数据变化
   */
  public static final int DEVICE_LIST_DATA_CHANGE = 0x40A01;

  /**
   * Starts its own 0x40Bxx device sub-group. No other constant in the class uses that prefix.
   */
  public static final int DEVICE_UUID_SET = 0x40B01;

  /**
   * Uses the 0x401xx device sub-group. No other constant in the class has the 0x401 prefix.
   */
  public static final int DEVICE_BINDED_PHONE_CHANGE = 0x40101;

  //更多设置
  public static final int DEVICE_TRACK_INFO_CHANGE = 0x40C01;
  /**
   * Continues the 0x40Cxx sub-group under the "更多设置" comment, following DEVICE_TRACK_INFO_CHANGE
   * at 0x40C01.
   */
  public static final int DEVICE_WIFI_NETWORK_INFO_CHANGE = 0x40C02;
  /**
   * Next value in the 0x40Cxx sub-group, 0x40C03.
   */
  public static final int DEVICE_WIFI_ONLINE_CHANGE = 0x40C03;
  /**
   * Next value in the 0x40Cxx sub-group, 0x40C04.
   */
  public static final int DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE = 0x40C04;
  /**
   * Last value in the 0x40Cxx sub-group, 0x40C05.
   */
  public static final int DEVICE_OPRATE_DEV_CHANGE = 0x40C05;

  /**
   * First value in the 0x40Dxx device sub-group. Its members are declared out of numeric order:
   * 01, 03, 06, 05, 04.
   */
  public static final int DEVICE_ASSOCIATE_START = 0x40D01;
  /**
   * 0x40D03 in the 0x40Dxx device sub-group.
   */
  public static final int DEVICE_FRONT_DEVICE_SWITCH = 0x40D03;
  /**
   * 0x40D06 is the highest value in the 0x40Dxx sub-group, even though it is declared before
   * 0x40D05 and 0x40D04.
   */
  public static final int DEVICE_NOT_ALLOW_DOWNLOAD = 0x40D06;
  /**
   * 0x40D05 in the 0x40Dxx device sub-group.
   */
  public static final int DEVICE_SET_MASTER_NEED_REBOOT = 0x40D05;
  /**
   * 0x40D04 in the 0x40Dxx device sub-group.
   */
  public static final int DEVICE_UNBIND_SUCCESS = 0x40D04;


  /**
   * resource资源
   */
  /**
   * 设备SD卡文件列表被修改
   */
  public static final int RESOURCE_REMOTE_FILE_CHANGE = 0x30505;
  /**
   * 设备待下载SD卡文件列表增加
   */
  public static final int RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE = 0x30504;

  /**
   * 远端资源删除成功
   */
  public static final int RESOURCE_REMOTE_DELETE_SUCCESS = 0x30701;

  /**
   * 远端资源删除失败
   */
  public static final int RESOURCE_REMOTE_DELETE_FAILED = 0x30702;

  /**
   * 已下载图片完成
   */
  public static final int RESOURCE_IMG_DOWNLOADED = 0x30601;

  /**
   * 视频资源全部生成缩略图完成
   */
  public static final int RESOURCE_VIDEO_ALL_THUMB_CRETED = 0x30801;

  /**
   * 资源个数变化
   */
  public static final int RESOURCE_COUNT_CHANGED = 0x30901;


  /**
   * under track
   */
  /**
   * 自己的record文件列表更改
   */
  public static final int TRACK_SELF_CHANGE = 0xb0101;


  /**
   * gps
   */
  /**
   * GPS状态发生变化
   */
  public static final int GPS_STATE_CHANGE = 0xb0001;
  /**
   * GPS定位发生变化
   */
  public static final int GPS_LOCATION_CHANGE = 0xb0002;


  /**
   * The map IDs share the 0xB000x range with the GPS IDs above them. GPS takes 0xB0001 and
   * 0xB0002, and these map entries fill 0xB0003 to 0xB0008.
   */
  public static final int MAP_LOCATION_CHANGE = 0xB0004;
  /**
   * 0xB0003, the first map value after GPS_LOCATION_CHANGE at 0xB0002.
   */
  public static final int MAP_ROUTE_NEW_ADD = 0xB0003;
  /**
   * 0xB0005 in the shared GPS and map range.
   */
  public static final int MAP_EVENT_NEW_ADD = 0xB0005;
  /**
   * 0xB0007 in the shared GPS and map range.
   */
  public static final int MAP_OVERLAY_CLEAN = 0xB0007;
  /**
   * 0xB0008 is the highest map value in this range.
   */
  public static final int MAP_EVENT_OVERLAY_CHANGE = 0xB0008;
  /**
   * 0xB0006 sits between MAP_EVENT_NEW_ADD (0xB0005) and MAP_OVERLAY_CLEAN (0xB0007).
   */
  public static final int MAP_SNAPSHOT_FINISH = 0xB0006;


  /**
   * LiveVideo
   */
  /**
   * 实时画面界面生命周期改变消息
   */
  public static final int LIVE_PLAY = 0xd0001;


  /**
   * phone
   */
  /**
   * 电池充电状态更改
   */
  public static final int PHONE_PATTERY_CHANGE = 0x20001;
  /**
   * 手机屏幕锁状态改变
   */
  public static final int PHONE_SCRREN_LOCK_CHANGE = 0x20002;

  /**
   * app运行状态改变
   */
  public static final int PHONE_APP_RUN_SCENE_CHANGE = 0x20003;

  /**
   * PHONE存储路径
   */
  public static final int PHONE_STORE_PATH_CHANGE = 0x20101;

  /**
   * 封面已经生成完成
   */
  public static final int PHONE_NEW_COVER_PICTURE_GENERATE=0x20102;
  /**
   * 手机存储空间改变
   */
  public static final int PHONE_STORE_FREE_SPACE_CHANGE=0x20103;
  
  /**
   * Wifi已经连上
   */
  public static final int PHONE_WIFI_CONNECTED=0x20401;

  /**
   * 手机wifi已经连上但是没有流量
   */
  public static final int PHONE_WIFI_CONNECTED_USELESS=0x20501;

  /**
   * 手机移动网络已经连上
   */
  public static final int PHONE_MOBILE_CONNECTED=0x20402;

  /**
   * 连接上因特网
   */
  public static final int PHONE_INTERNET_CONNECTED=0x20301;
  /**
   * Internet断开
   */
  public static final int PHONE_INTERNET_DISCONNECT=0x20302;
  
  /**
   * phone 连接上ap设备 wifi
   */
  public static final int PHONE_AP_DEVICE_WIFI_CONN_SUCCESS=0x20201;
  
  /**
   * phone 没有连接上ap设备 wifi
   */
  public static final int PHONE_AP_DEVICE_WIFI_CONN_FAILED=0x20202;

  /**
   * 附近最新的ap设备列表
   */
  public static final int PHONE_AP_DEVICE_WIFI_NEARBY_NEWEST=0x20203;


  // 主页显示消息
  /**
   * 新拍摄获取新片段
   */
  public static final int ONROAD_REFRESH_CONTENT = 0xf0001;

  /**
   * 回放界面
   */
  /**
   * 底部tab变化
   */
  public final static int TAB_CHANGE_LOCAL_PLAY_CHANGE = 0x23014;

  /**
   * LocalPlay Fragment初始化
   */
  public final static int LOCAL_PLAY_PLAY = 0x23013;

  /**
   * 播放器布局初始化
   */
  public final static int PLAYER_FRAME_LAYOUT_INIT = 0x23019;

  /**
   * H265encoder设置变更
   */
  public final static int H265_SETTING_CHANGED = 0xD004;

  /**
   * player
   */
  /**
   * 是否显示要图等弹窗
   */
  public final static int CONFIG_PLAYER_DIAL_SHOW_CHANGE = 0x60103;

  /**
   * config
   */
  /**
   * Wifi自动下载设置有变化
   */
  public final static int CONFIG_WIFI_AUTO_DOWN_FILE = 0x60101;
  /**
   * Wifi后台自动下载设置有变化
   */
  public final static int CONFIG_WIFI_AUTO_DOWN_ON_BG = 0x60102;

  // 录像
  /**
   * SD卡错误
   */
  public static final int NVT_SD_CARD_ERR = 0x90004;

  /**
   * SD卡空间满
   */
  public static final int NVT_SD_CARD_FULL = 0x90003;

  /**
   * SD卡写入慢
   */
  public static final int NVT_SD_CARD_SLOW = 0x90005;

  /**
   * 录像停止
   */
  public static final int REC_STOPPED = 0x90001;

  /**
   * 录像开始
   */
  public static final int REC_STARTED = 0x90002;

  /**
   * server
   */
  /**
   * 用户成功登录服务器
   */
  public final static int SVR_USER_LOGGED = 0xA0001;
  /**
   * 用户登出
   */
  public final static int SVR_USER_LOGOUT = 0xA0002;
  /**
   * 用户头像被修改
   */
  public final static int SVR_USER_AVATAR_CHANGED = 0xA0003;
  /**
   * 用户昵称被修改
   */
  public final static int SVR_USER_NICKNAME_CHANGED = 0xA0004;
  /**
   * 片段收藏成功
   */
  public final static int SVR_USER_ENSHRINE_SUCCESS = 0xA0102;
  /**
   * 片段删除
   */
  public static final int SVR_USER_FRAGMENT_DELETED = 0xA0101;
  /**
   * 取消收藏失败
   */
  public static final int SVR_USER_UN_ENSHRINE_FAILED = 0xA0103;
  /**
   * 强制绑定手机
   */
  public final static int SVR_USER_FORCE_BIND_PHONE= 0xA0104;

  /**
   * 原声麦克切换
   */
  public final static int VOD_MIC_STATUS_CHANGE = 0x1100010;

  /**
   * 组网设备信息改变
   */
  public final static int VOD_DEV_INFO_CHANGE = 0x110008;

  /**
   * 音频唤醒请求
   */
  public final static int VOD_CALL_REQUEST = 0x110009;

  /**
   * 音频唤醒请求响应
   */
  public final static int VOD_CALL_REQUEST_RESPONE = 0x11000A;

  /**
   * 共享设备流量模型改变
   */
  public final static int DEVICE_SHARE_NETFLOE_CHANG = 0x110003;
  /**
   * 共享设备静态信息改变
   */
  public final static int DEVICE_SHARE_STATE_CHANGE = 0x110002;
  /**
   * 共享设备信息改变
   */
  public final static int APP_SHARE_STATE_CHANGE = 0x110005;
  /**
   * 共享设备用户数改变
   */
  public final static int DEVICE_SHARE_USER_NUM_CHANGE = 0x110004;

  /**
   * 共享设备用户数据改变
   */
  public final static int DEVICE_SHARE_USER_CHANGE = 0x110006;

  /**
   * 周围设备扫描时间改变
   */
  public final static int DEVICE_SHARE_USER_SCAN_TIME_CHANGE = 0x110007;

  /**
   * alarm
   */
  /**
   * 插入sim卡需要激活
   */
  public static final int SIMCARD_NEED_ACTIVATE = 0x1100011;
  /**
   * Part of the 0x110001x run of seven-digit IDs, which also holds VOD_MIC_STATUS_CHANGE,
   * SIMCARD_NEED_ACTIVATE and the SIM events at the end of the class.
   */
  public static final int REMOTE_DEV_WORKING_STATUS_CHANGE = 0x1100014;
  /**
   * 0x1100012 in the seven-digit 0x110001x run.
   */
  public static final int PERSONAL_COLLECT_STATE_CHANGE = 0x1100012;
  /**
   * 0x1100015 in the seven-digit 0x110001x run.
   */
  public static final int AP_WIFI_STATUS_CHANGE = 0x1100015;
  /**
   * Written with leading zeros, but the value is 0xE0006. That continues the 0xE000x run used by
   * the push IDs, which stops at 0xE0005.
   */
  public static final int PARKING_LOCAL_PIC_DOWN_FINISH = 0x000E0006;
  /**
   * Value 0xE0007, next after PARKING_LOCAL_PIC_DOWN_FINISH in the 0xE000x run.
   */
  public static final int PARKING_LOCAL_ALARM_SHOW_DLG = 0x000E0007;
  /**
   * Value 0xD0003. It shares the 0xD000x run with LIVE_PLAY (0xD0001) and LIVE_PLAY_MODE_CHANGED
   * (0xD0002). H265_SETTING_CHANGED, at 0xD004, is a different, smaller number.
   */
  public static final int PLAYBACK_NEXT_OR_LIVEPLAY = 0x000D0003;
  /**
   * Value 0xD0002 in the 0xD000x live-play run.
   */
  public static final int LIVE_PLAY_MODE_CHANGED = 0x000D0002;
  /**
   * 0x1100013 in the seven-digit 0x110001x run.
   */
  public static final int LIVE_PLAY_SHOW_COLLECTDRIVEDATA_DLG = 0x1100013;

  /**
   * Starts the 0xF100x user group. The values 0xF1001 to 0xF1006 are all taken by the six
   * constants here.
   */
  public static final int USER_REGISTER_SUCCESS = 0x000F1002;
  /**
   * 0xF1003 in the 0xF100x user group.
   */
  public static final int USER_LOGON_SUCCESS = 0x000F1003;
  /**
   * 0xF1001, the lowest value in the user group, even though it is declared third.
   */
  public static final int ADD_DEVICE_INTRO = 0x000F1001;
  /**
   * 0xF1004 in the 0xF100x user group.
   */
  public static final int USER_FOLLOW_ACTION = 0x000F1004;
  /**
   * 0xF1005 in the 0xF100x user group.
   */
  public static final int EVENT_USER_DEL_ACTION = 0x000F1005;
  /**
   * 0xF1006, the highest value in the 0xF100x user group.
   */
  public static final int USER_UNAUTHOR_POLICY = 0x000F1006;
  
  /**视频编辑完成**/
  public static final int EDITE_VIDEO_FINISH = 0x00210001; 

  /**
   * LocalRes
   */
  /**
   * 文件扫描完成改消息ID
   */
  public static final int ALBUM_LOCAL_FILE_SCAN_FINISH = 0x30001;

  /**
   * 收藏列表刷新
   */
  public static final int ALBUM_FAVE_LIST_CHANGE = 0x30002;

  /**
   * 本地文件数量变化
   */
  public static final int ALBUM_LOCAL_FILE_NUMBER_CHANGE = 0x30003;

  /**
   * 封面更新
   */
  public static final int REPORT_IMG1_UPDATE = 0x30004;

  /**
   * 封面更新
   */
  public static final int REPORT_IMG2_UPDATE = 0x30005;
  /**
   * 封面更新
   */
  public static final int REPORT_IMG3_UPDATE = 0x30006;

  /**
   * android R版本删除原有本地文件
   */
  public static final int ALBUM_ANDROID_R_DELETE_LOCAL_FILE = 0x30007;

  /**
   * 时间模式数据刷新
   */
  public static final int ALBUM_TIME_MODE_DATA_CHANGE = 0x30101;
  /**
   * 照片模式数据刷新
   */
  public static final int ALBUM_PHOTOS_MODE_DATA_CHANGE = 0x30201;


  /**
   * 地图模式数据刷新
   */
  public static final int ALBUM_MAP_MODE_DATA_CHANGE = 0x30301;

  /**
   * 本地图片资源下载开始
   */
  public static final int LOACL_RESOURCE_DOWNLOAD_START = 0x30401;

  /**
   * 本地图片资源下载结束
   */
  public static final int LOACL_RESOURCE_DOWNLOAD_END = 0x30402;
  /**
   * 本地图片资源缩略图下载
   */
  public static final int LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH = 0x30403;

  // 轨迹信息发生变化
  /**
   * 轨迹下载更新了自己的封面
   */
  public static final int TRACK_DOWN_OWNER_COVER_SUCCESS = 0x130001;

  /**
   * 点赞轨迹本地收藏
   */
  public static final int TRACK_VIO_FAVORALBE = 0x130002;

  /**
   * 远程资源删除结果
   */
  public static final int TRACK_REMOTE_DELETE_RESULT = 0x101001;
  /**
   * Its value 0x200001 lies outside the 0x1010xx track-result values declared around it.
   */
  public static final int TRACK_SPORT_DOWN_SUCCESS = 0x200001;

  /**
   * 远程资源下载成功
   */
  public static final int TRACK_REMOTE_DOWNLOAD_SUCCESS = 0x101002;
  /**
   * 轨迹更新成功
   */
  public static final int TRACK_UPDATE_SUCCESS = 0x1200012;
  /**
   * 轨迹缓存添加GPRMC
   */
  public static final int TRACK_LIVE_CACHE_ADD_GPRMC = 0xB0102;
  /**
   * 轨迹缓存数据更新
   */
  public static final int TRACK_LIVE_CACHE_UPDATE = 0xB0103;
  /**
   * G-sensor 加速度发生变化
   */
  public static final int TRACK_G_SENSOR_CHANGE = 0xB0104;

  /**
   * 轨迹点数据生成
   */
  public static final int TRACK_POINT_DATA_GENERATE = 0xB0105;


  // 下载message id
  /**
   * 水印下载
   */
  public static final int WATERMARK_DOWN_SUCCESS = 0x1200011;
  /**
   * 更新状态变化
   */
  public static final int UPDATE_STATE_CHANGE = 0x70101;
  /**
   * 检查新状态开始
   */
  public static final int UPDATE_CHECK_STATE_START = 0x70102;
  /**
   * 检查新状态完成
   */
  public static final int UPDATE_CHECK_STATE_FINISH = 0x70103;
  /**
   * 下载完成
   */
  public static final int UPDATE_ALL_DOWN_FINISH = 0x70104;
  /**
   * 更新结束
   */
  public static final int UPDATE_DEVICE_STATE_COMPLETE = 0x0070105;
  /**
   * 更新设备状态发生变化
   */
  public static final int UPDATE_DEVICE_STATE_CHANGE = 0x0070201;
  /**
   * 手机是否可连接因特网检测结束
   */
  public static final int UPDATE_CONNECT_INTERNET_CHECK_FINISH = 0x0070202;

  /** 文件扫描 */
  public static final int RESFRAGMENT_MSG_NEW_CHANGE = 0x000C0001;

  // push
  /**
   * 新消息到达
   */
  public static final int PUSH_MSG_NEW_ARRIVE = 0xe0001;
  /**
   * 镜头停车录像报警
   */
  public static final int PUSH_MSG_NEW_CAMERA_ALARM = 0xe0003;
  /**
   * 流量用完报警
   */
  public static final int PUSH_MSG_CAMERA_FLOW_ALARM = 0xe0004;
  /**
   * 设备权限变化
   */
  public static final int PUSH_MSG_DEVICE_AUTHORITY_CHANGE = 0xe0005;

  // 界面消息id
  /**
   * 轨迹信息更新
   */
  public final static int TRACK_CHANGE = 0x101003;
  
  /** SD卡容量 */
  /**
   * SD卡未找到报警
   */
  public final static int SD_DEVICE_NOTFOUND_ALARM = 0x50101;
  /**
   * SD卡需要格式化报警
   */
  public final static int SD_DEVICE_NEED_FORMAT_ALARM = 0x50102;
  /**
   * SD卡空间满报警
   */
  public final static int SD_DEVICE_FULL_ALARM = 0x50103;
  /**
   * SD卡不可用报警
   */
  public final static int SD_DEVICE_UNAVAILABE_ALARM = 0x50104;
  /**
   * SD卡挂载失败报警
   */
  public final static int SD_DEVICE_MOUNT_FAILED_ALARM = 0x50105;
  
  /**
   * SD卡录像报警
   */
  public final static int SD_DEVICE_RECORD_ALARM = 0x50106;
  
  /**
   * 设备寿命不够报警
   */
  public final static int SD_DEVICE_SMART_LIFETIME_NOT_ENOUGH_ALARM = 0x50107;
  
  /**
   * Continues the 0x501xx SD device alarm run (0x50101 to 0x50107) with 0x50108.
   */
  public final static int SD_DEVICE_SMART_BACKUP_BLOCK_NOT_ENOUGH_ALARM = 0x50108;
  
  /**
   * 手机空间低报警
   */
  public final static int SD_PHONE_SPACE_INSUFFICIENT_ALARM = 0x50201;
  /**
   * SD卡容量OK信息
   */
  public final static int SD_DEVICE_IS_OK = 0x50100;
  /**
   * OK values use the base of each alarm group. SD_DEVICE_IS_OK is 0x50100 for the 0x501xx device
   * alarms, and this one is 0x50200 for the 0x502xx phone-space alarms.
   */
  public final static int SD_PHONE_IS_OK = 0x50200;

  
  /**
   * 0x1100016 follows AP_WIFI_STATUS_CHANGE (0x1100015) in the seven-digit run.
   */
  public final static int SIM_EVENT_CHANGE = 0x1100016;
  /**
   * 0x1100017 is the highest value in the seven-digit 0x110001x run.
   */
  public final static int SIM_EVENT_UCPAAS_ACTIVITE = 0x1100017;
}
