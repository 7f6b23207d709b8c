/*
 * Holds the client's server endpoint addresses as static strings. Path segments are joined onto
 * base URLs inherited from ServerApiPre, first into versioned prefixes (plain and secure, v1 and
 * v2), then into one constant per server operation. Where a constant contains %s or %d, those are
 * format slots to be filled in left-to-right order, for example with String.format, before the
 * address is requested. All values are computed once, when the class initializes, and the JVM does
 * that only after ServerApiPre has been initialized. A few entries at the end are absolute URLs
 * and ignore the bases.
 */
package com.bririrex.app.sdk.bz.usermgr;

/**
 * Extending ServerApiPre lets the initializers below use SERVER_URL_PRE and SERVER_URL_SSL_PRE
 * unqualified. The prefixes are not final, so none of the derived strings are compile-time
 * constants. They are therefore not inlined into callers but built when this class initializes,
 * and reassigning a prefix afterwards leaves every constant already built from it unchanged.
 */
public class ServerApiV1 extends ServerApiPre{
  //分享地址
  public static String SHARE_URL_PRE=SERVER_URL_PRE+"/res/";
  //服务器接口前缀
  public static String API_VER_PRE=SERVER_URL_PRE+"/api/v1/";
  /**
   * Secure-base counterpart of API_VER_PRE; constants built on it differ from plain ones only in
   * the base, e.g. SERVER_LOGIN is SERVER_URL_SSL_PRE followed by /api/v1/account/login. Static
   * fields initialize in declaration order, so each prefix must stay above the constants that read
   * it.
   */
  public static String API_VER_SSL_PRE=SERVER_URL_SSL_PRE+"/api/v1/";
  /**
   * Version-2 prefix on the plain base, built like API_VER_PRE with /api/v2/ appended, so paths
   * joined to it take no leading slash.
   */
  public static String API_VER_V2_PRE=SERVER_URL_PRE+"/api/v2/";
  /**
   * Version-2 prefix on the secure base, mirroring API_VER_SSL_PRE.
   */
  public static String API_VER_V2_SSL_PRE=SERVER_URL_SSL_PRE+"/api/v2/";

    //用户金币
  public static final String USER_POINT_UPDATE = API_VER_SSL_PRE+"point/points";
  //金币排行
  public static final String USER_POINT_TOTAL_SORT = API_VER_SSL_PRE+"point/top/total/%s";
  //金币周排行
  public static final String USER_POINT_CURWEEK_SORT = API_VER_SSL_PRE+"point/top/curweek/%s";

  //反馈
  public static final String SERVER_LOGOUT = SERVER_URL_PRE+"/logout";

  /**
   * The feedback routes spell out /api/v1/ on SERVER_URL_PRE instead of using API_VER_PRE. The
   * result equals API_VER_PRE plus feedback/all only while API_VER_PRE still holds its initial
   * value; reassigning that prefix leaves these addresses on the original base.
   */
  public static final String SERVER_QUERRY_FEEDBACKS = SERVER_URL_PRE+"/api/v1/feedback/all";

  /**
   * Fixed path with no slot, usable as is.
   */
  public static final String SERVER_QUERRY_FEEDBACK_REPLYS = SERVER_URL_PRE+"/api/v1/feedback/msg/new";

  /**
   * The %s slot is the segment after feedback/: formatting with 42 gives an address ending in
   * /api/v1/feedback/42.
   */
  public static final String SERVER_QUERRY_FEEDBACK_DETAIL = SERVER_URL_PRE+"/api/v1/feedback/%s";

  /**
   * Same string as SERVER_QUERRY_FEEDBACK_SETSTATU; with an identical URL, which operation runs
   * can depend only on the request method or body sent with it.
   */
  public static final String SERVER_COMMIT_FEEDBACK_MSG = SERVER_URL_PRE+"/api/v1/feedback/msg";

  /**
   * The single slot sits mid-path, so formatting with 7 yields an address ending in
   * /feedback/7/msgs.
   */
  public static final String SERVER_QUERRY_FEEDBACK_ALLMSG = SERVER_URL_PRE+"/api/v1/feedback/%s/msgs";
  /**
   * Same address as SERVER_COMMIT_FEEDBACK_MSG; changing one path without the other makes the two
   * names reach different routes.
   */
  public static final String SERVER_QUERRY_FEEDBACK_SETSTATU= SERVER_URL_PRE+"/api/v1/feedback/msg";
  //自定义配置项
  public static final String USER_CONFIG = API_VER_PRE+"config/%s";
  //----------------------------贸易服务器----------------------------------------------
  public static final String STO_FRAGMENT = API_VER_PRE+"storage/res/fragment";
  /**
   * Category routes share the storage/res/ stem with STO_FRAGMENT. API_VER_PRE already ends in a
   * slash, so each suffix starts without one.
   */
  public static final String STO_FRAGMENT_CATEGORY = API_VER_PRE+"storage/res/category";
  /**
   * No slot, so any category selection travels outside the path.
   */
  public static final String STO_FRAGMENT_CATEGORY_ID = API_VER_PRE+"storage/res/category/fragments";
  //位置信息查询数据
  public static final String STO_FRAGMENT_NEARBY_LOC = API_VER_PRE + "storage/res/loc/fragments";
  /**
   * Built on the plain v1 prefix like the storage routes, but its path lies under oto/ rather than
   * storage/res/.
   */
  public static final String STO_OTO_NEARBY_SERVER_POINT_LOC = API_VER_PRE + "oto/shops/gps";
  //电子眼查询
  public static final String STO_NEARBY_TRAFFICEVENT_POINT_LOC = API_VER_PRE + "traffic/gps";
  /**
   * One %s segment after wfrule/, filled before use.
   */
  public static final String STO_TRAFFICEVENT_RULE = API_VER_PRE + "traffic/wfrule/%s";
  //顶/最新/热门查询
  public static final String STO_FRAGMENT_TOP_QUERY = API_VER_PRE+"storage/res/top/fragments";
  /**
   * Sibling of STO_FRAGMENT_TOP_QUERY; only the top/hot segment differs.
   */
  public static final String STO_FRAGMENT_HOT_QUERY = API_VER_PRE+"storage/res/hot/fragments";
  //收藏
  public static final String STO_FRAGMENT_ENSHIRE_QUERY = API_VER_PRE+"storage/res/enshrine/fragments";
  //分享
  public static final String STO_FRAGMENT_SINGLE_OPT      = API_VER_PRE+"storage/res/fragment/%s";
  /**
   * Same stem as STO_FRAGMENT_SINGLE_OPT with /exist after the formatted value, e.g. 15 gives
   * storage/res/fragment/15/exist.
   */
  public static final String STO_FRAGMENT_SINGLE_EXIST_OPT= API_VER_PRE+"storage/res/fragment/%s/exist";
  /**
   * Here the %s is the last segment, after count/.
   */
  public static final String STO_FRAGMENT_COUNT     = API_VER_PRE+"storage/res/fragment/count/%s";
  //视频点播量统计
  public static final String STO_FRAGMENT_ADD_VIEW_COUNT   = API_VER_PRE+"storage/res/fragment/addviewcount/%s";
  /**
   * The slot comes before /comments, so the value picks which fragment's comments are addressed.
   */
  public static final String STO_FRAGMENT_COMMENTS = API_VER_PRE+"storage/res/fragment/%s/comments";
  /**
   * No slot; this comment route carries no identifier in its path.
   */
  public static final String STO_COMMENT           = API_VER_PRE+"storage/res/comment";
  /**
   * Check routes put the %s between fav/ and /fragment.
   */
  public static final String STO_IS_FAV            = API_VER_PRE+"storage/res/fav/%s/fragment";
  /**
   * Add and delete differ in shape: this add route has no slot, while STO_FAV_OPT_DEL takes the
   * value as its final segment.
   */
  public static final String STO_FAV_OPT_ADD       = API_VER_PRE+"storage/res/resfav";
  /**
   * Delete counterpart of STO_FAV_OPT_ADD on the same resfav stem, with %s as the trailing
   * segment.
   */
  public static final String STO_FAV_OPT_DEL       = API_VER_PRE+"storage/res/resfav/%s";
  /**
   * The enshrine routes repeat the fav pattern under enshrine/: a check with %s before /fragment,
   * an add with no slot, and a delete with a trailing %s.
   */
  public static final String STO_IS_ENSHRINE       = API_VER_PRE+"storage/res/enshrine/%s/fragment";
  public static final String STO_ENSHRINE_OPT_ADD  = API_VER_PRE+"storage/res/enshrine";
  public static final String STO_ENSHRINE_OPT_DEL  = API_VER_PRE+"storage/res/enshrine/%s";
  //查询谁收藏了我的资源
  public static final String STO_FAVUSER_OPT_QUERY   = API_VER_PRE+"storage/res/resfav/user";
  //查询资源LOG
  public static final String STO_RESFRAG_MSG_QUERY   = API_VER_PRE+"storage/res/msg/resfrag";
  //删除资源LOG(支持一次删除多个)
  public static final String STO_RESFRAG_MSG_DEL_ALL   = API_VER_PRE+"storage/res/msg/resfrag/del";
  //检查是否有未读Log
  public static final String STO_RESFRAG_MSG_COUNT   = API_VER_PRE+"storage/res/msg/resfrag/count";
  //行程照片相关信息查询
  public static final String STO_RESFRAG_QUERY_TTAVEL   = API_VER_PRE+"storage/res/stroy/travelinfo/%s";
  /**
   * Unlike STO_RESFRAG_QUERY_TTAVEL it has no slot; a fixed final segment takes the place of the
   * formatted one.
   */
  public static final String STO_RESFRAG_QUERY_DETAIL_TTAVEL   = API_VER_PRE+"storage/res/stroy/travelinfo/lastest";
  /**
   * Two %s slots filled in argument order: formatting with 3 and 9 gives
   * storage/res/fragment/report/3/9, so swapping the arguments swaps the segments.
   */
  public static final String STO_RESFRAG_REPORT   = API_VER_PRE+"storage/res/fragment/report/%s/%s";

  /**
   * Traffic event detail sits under traffic/evt/ on the plain prefix, with one trailing %s.
   */
  public static final String STO_QUERRY_TRAFFIC_EVENT_DETAIL   = API_VER_PRE+"traffic/evt/%s";
  //检查全局消息
  public static final String STO_QUERRY_NEW_MSG   = API_VER_PRE+"msg/all/new";
  //设置消息状态
  public static final String STO_SET_MSG_STATUS   = API_VER_PRE+"msg/";
  //----------------------------服务器----------------------------------------------
  public static final String STO_UPLOAD_LOG_FILE   = SERVER_URL_PRE+"/upload/log/single";
  //----------------------Live------------------
  //根据经纬度获取地理位置的接口
  public static final String LOC_GEO_ADDR  = API_VER_PRE+"location/geo";
  //生产厂商uuid获取
  public static final String  FACT_FETCH_UUID = API_VER_PRE+"tool/uuid/free";
  //字幕查询
  public static final String  SUBTITLES_QUERY = API_VER_PRE+"subtitles/list";
  /**
   * Fixed status route; the next constant extends the same stem with two more segments.
   */
  public static final String  TERMINAL_DEVICE_STATUS = API_VER_PRE+"termdev/status";
  /**
   * Two trailing slots after termdev/status/, filled in order, so arguments a and b give
   * termdev/status/a/b.
   */
  public static final String  SERVER_QUERRY_ALARM_INFO = API_VER_PRE+"termdev/status/%s/%s";
  //更新统计信息
  public static final String  SERVER_UPDATE_STATISTIC = API_VER_PRE+"function/statistics/frequency";
  //----------------------服务器----------------------------------------------
  //用户相关信息查询
  public static final String  SERVER_LOGIN                = API_VER_SSL_PRE+"account/login";
  /**
   * The account routes here use the secure prefix, while the terms routes that follow switch back
   * to API_VER_PRE.
   */
  public static final String  USER_OPT                    = API_VER_SSL_PRE+"account/user";
  public static final String  USER_EAMIL_OPT              = API_VER_SSL_PRE+"account/regist/email";
  //取消条款
  public static final String  USER_CANCLE_AUTHOR          = API_VER_PRE+"account/terms/withdraw";
  //查询条款
  public static final String  USER_QUERY_POLICY           = API_VER_PRE+"account/terms/query";
  /**
   * Feedback submission goes through the secure v1 prefix, whereas the feedback queries near the
   * top are built on the plain base.
   */
  public static final String  SERVER_COMMIT_FEEDBACK      = API_VER_SSL_PRE+"feedback";
  public static final String  USER_REPORT_OPT             = API_VER_SSL_PRE+"account/user/report";
  /**
   * Same account/user stem as USER_OPT with one extra %s segment.
   */
  public static final String  USER_QUERY_OPT              = API_VER_SSL_PRE+"account/user/%s";
  /**
   * Trailing %s after vcode/.
   */
  public static final String  USER_VCODE_QUERY            = API_VER_SSL_PRE+"account/vcode/%s";
  public static final String  USER_PWD_RESET              = API_VER_SSL_PRE+"account/reset";
  /**
   * Email variant of USER_PWD_RESET, one segment longer.
   */
  public static final String  USER_PWD_RESET_EMAIL        = API_VER_SSL_PRE+"account/reset/email";
  //Qiniu云存储上传TOKEN
  public static final String STO_UPTOKEN_QINIU            = API_VER_SSL_PRE + "storage/qiniuuptoken";
  //qq云存储上传token
  public static final String STO_UPTOKEN_QQ               = API_VER_SSL_PRE + "storage/qquptoken";
  /**
   * One %s after termclient/, on the secure prefix.
   */
  public static final String TERMINAL_CLIENT_OPT               = API_VER_SSL_PRE + "termclient/%s";
  //阿里云存储
  public static final String STO_UPTOKEN_ALIYUN           = API_VER_SSL_PRE+ "storage/uptoken";

  //终端设备号的增删改查
  public static final String TERMINAL_DEVICE_OPT = API_VER_SSL_PRE + "termdev/%s";
  /**
   * Plain-prefix traffic route, unlike the secure traffic/car routes further down.
   */
  public static final String TRAFFIC_ADDR_NEARBY_QUERY = API_VER_PRE +"traffic/addr";
  //--------------关注接口--------------------------
  //关注
  public static final String ATTENTION_ADD=API_VER_PRE+"attention/add";
  //取关
  public static final String ATTENTION_CANCEL=API_VER_PRE+"attention/cancel";
  //查询关注列表
  public static final String ATTENTION_QURRY_ATTENYION_LIST=API_VER_PRE+"attention/follow";
  //查询粉丝列表
  public static final String ATTENTION_QURRY_FANS_LIST=API_VER_PRE+"attention/fans";
  //查询关注数和粉丝数
  public static final String ATTENTION_QURRY_ATTENYION_COUNT=API_VER_PRE+"attention/count";

  //查询是否已备关注
  public static final String ATTENTION_QURRY_ATTENYION_INFO=API_VER_PRE+"attention/already";
  //查询推荐列表
  public static final String ATTENTION_QURRY_ATTENYION_RECOMMEND=API_VER_PRE+"attention/referrer";

  //查询关注人日志列表
  public static final String ATTENTION_QURRY_ATTENYION_TRENDS=API_VER_PRE+"attention/share";

  //--------------活动接口--------------------------
  //创建活动
  public static final String EVENT_CREATE=API_VER_PRE+"active/create";
  //修改活动
  public static final String EVENT_UPDATE=API_VER_PRE+"active/update";
  //删除活动
  public static final String EVENT_DEL=API_VER_PRE+"active/cancel";
  //查询活动详情
  public static final String EVENT_QURRY_DETAIL=API_VER_PRE+"active/detail";
  //查询某个活动列表
  public static final String EVENT_QURRY_APPLY_LIST=API_VER_PRE+"active/participate";

  //报名活动
  public static final String EVENT_APPLY=API_VER_PRE+"active/join";
  //查询活动列表
  public static final String EVENT_QURRY_COLLECT=API_VER_PRE+"active/collect";
  //推荐活动
  public static final String EVENT_QURRY_RECOMEND=API_VER_PRE+"active/referrer";
  //删除成员
  public static final String EVENT_DEL_APPLYER=API_VER_PRE+"active/out";
  //停止招募
  public static final String EVENT_STOP_APPLY=API_VER_PRE+"active/stop";
  //------------版本查询---------------------------------
  public static final String update_version_check= API_VER_PRE+"version/check";
  //上传用户详细信息
  public static final String  UPDATE_USER_SECRE_INFO               = API_VER_SSL_PRE + "account/secrecy/add";
  //查询用户详细信息
  public static final String  QUERY_USER_SECRE_INFO                = API_VER_SSL_PRE + "account/secrecy/info";
  //上传车牌信息
  public static final String  UPDATE_CAR_INFO                      = API_VER_SSL_PRE + "traffic/car/add";
  //查询车牌信息
  public static final String  QUERRY_CARS_INFO                      = API_VER_SSL_PRE + "traffic/detail";
  //删除车牌信息
  public static final String  QUERRY_CAR_DEL                      = API_VER_SSL_PRE + "traffic/car/delete";
  //查询支持查询违章的省市列表
  public static final String  QUERRY_SUPORT_PROVINCE                      = API_VER_SSL_PRE + "traffic/province";
  //查询支持查询违章的城市列表
  public static final String  QUERRY_SUPORT_CITY                      = API_VER_SSL_PRE + "traffic/city";
  //查询车辆还未处理的违章
  public static final String  QUERRY_UN_HANDLE_VIOLATIONS                      = API_VER_SSL_PRE + "traffic/record";
  //查询车辆以处理的违章
  public static final String  QUERRY_HANDLE_VIOLATIONS                      = API_VER_SSL_PRE + "traffic/car/handle";

  //脱敏查询车牌信息
  public static final String  QUERRY_CAR_BRAND_MD5                      = API_VER_PRE + "traffic/all/car/info";
  //完善车主信息
  public static final String  ADD_CAR_OWNER_INFO                      = API_VER_PRE + "traffic/carOwner/add";
  //是否需要车主信息
  public static final String  ORDER_OWNER_INFO                      = API_VER_PRE + "traffic/carOwner/need";
  //查询订单列表
  public static final String  QUERY_ORDER_lIST                      = API_VER_PRE + "traffic/order/list";
  //查询订单详情(根据订单id)
  public static final String  QUERY_ORDER_DETAIL                     = API_VER_PRE + "traffic/order/detail";
  //删除订单
  public static final String  DELETE_ORDER                      = API_VER_PRE + "traffic/order/delete";
  //申请订单退款
  public static final String  APPLY_REFUND                      = API_VER_PRE + "traffic/apply/refund";
  //查询订单详情(根据违章id)
  public static final String  QUERY_ORDER_DETAIL_BY_VIOID = API_VER_PRE + "traffic/order/detail/byVioId";

  /** 查询已领取的优惠券 */
  public static final String QUERY_USER_COUPON           = API_VER_PRE + "grade/coupon";
  /** 使用优惠券 */
  public static final String OPEN_COUPON = API_VER_PRE + "grade/coupon/status/%d";
  //查询用户任务列表
  public static final String  QUERY_USER_TASK                   = API_VER_PRE + "grade/task/list";
  //完成某项任务
  public static final String  COMPLETED_TASK                       = API_VER_PRE + "grade/task/finish";

  // 收货地址相关接口----------------------------->
  /** 查询收货地址*/
  public static final String QUERY_RECEIVER_ADDRESS = API_VER_PRE + "item/receiver/address";
  /** 添加/修改收货地址 */
  public static final String ADD_UPDATE_ADDRESS = API_VER_PRE + "item/update/address";
  /** 删除收货地址 */
  public static final String DELETE_ADDRESS = API_VER_PRE + "item/delete/address/%s";
  /** 计钱优惠券*/
  public static final String QUERY_GOLD_COUPON_NUM = API_VER_PRE + "item/order/coupon/%s";
  /** 查询有钱券和礼包*/
  public static final String QUERY_PRIZES = API_VER_PRE + "item/query/prize";
  //------------------------>

  // 抢商品-------->
  //查询具体商品信息
  public static final String QUERY_GOODINFO = API_VER_PRE + "item/detail/info/%s";
  //抢物品（花费金币）
  public static final String EXPENSE_GOLD = API_VER_PRE + "item/expense/gold/%s";
  /** 订单存储/修改*/
  public static final String SAVE_UPDATE_ORDER = API_VER_PRE + "item/save/order";
  /** 订单列表查询*/
  public static final String QUERY_GOODS_LIST = API_VER_PRE + "item/order/list";
  //查询自动上传设置状态
  public static final String  QUERRY_DEV_AUTO_REPORT_STATUS                    = API_VER_PRE + "traffic/autoswitch/%s";
  //开启自动上传设置
  public static final String  UPDATE_DEV_AUTO_REPORT_STATUS                    = API_VER_PRE + "traffic/autoswitch";

  //--------------金币接口轨迹--------------------------
  //保存轨迹
  public static final String TRACK_SAVE=API_VER_PRE+"track/save";
  //更新上传轨迹
  public static final String TRACK_UPDATE=API_VER_PRE+"track/update/list";
  //查询指定用户的轨迹
  public static final String TRACK_QUERY = API_VER_PRE + "track/list/info";
  //删除指定轨迹
  public static final String TRACK_DELETE = API_VER_PRE + "track/delete/%s";
  //删除指定用户的轨迹
  public static final String TRACK_DELETE_LIST = API_VER_PRE + "track/delete/list";
  //查询轨迹所得等级
  public static final String TRACK_GRADE = API_VER_PRE + "track/query/grade";
  //查找指定记录
  public static final String TRACK_FIND=API_VER_PRE+"track/find/%s";

  //查询轨迹汇总信息
  public static final String TRACK_TOTAL=API_VER_PRE+"track/total/info";
  //--------------------------------------------------------------------
  //--------------------------------云监控--------------------------
  //上传短信到TOPVDN
  public static final String  TOPVDN_MSG_SER_CALLBACK = API_VER_PRE + "yaccount/sendMsg";
  /**
   * The yaccount routes use API_VER_PRE; this one and the next three carry no slot.
   */
  public static final String  VOD_QUERY_TOPVDN_APPID_KEY = API_VER_PRE + "yaccount/findAid";
  public static final String  VOD_REGISTER_CLOUD_USER = API_VER_PRE + "yaccount/user";
  public static final String  VOD_BIND_CAMERA = API_VER_PRE + "yaccount/camara/bind";
  /**
   * Bind and unbind differ only in their last segment; the camara segment is used as it stands.
   */
  public static final String  VOD_UNBIND_CAMERA= API_VER_PRE + "yaccount/camara/unbind";
  /**
   * Two %s slots after camara/, filled in order.
   */
  public static final String  VOD_UPDATE_CAMERA_INFO= API_VER_PRE + "yaccount/camara/%s/%s";
  /**
   * Also two slots, after publicStatus/; the first argument lands before the second.
   */
  public static final String  VOD_UPDATE_CAMERA_PUBLIC_STATE= API_VER_PRE + "yaccount/camara/publicStatus/%s/%s";
  /**
   * Single trailing slot after livePersons/.
   */
  public static final String  VOD_WATCHING_USERS_INFO= API_VER_PRE + "yaccount/livePersons/%s";
  /**
   * Single trailing slot after totalWatchers/.
   */
  public static final String  VOD_DEV_TOTAL_WATCHED_NUM= API_VER_PRE + "yaccount/totalWatchers/%s";
  public static final String VOD_ADDR_NEARBY_QUERY = API_VER_PRE +"/yaccount/gps";
  /**
   * One slot after liveUrl/; QUERY_QINIU_DEV_PLAY_RTMPURL has the same shape with an extra segment
   * before liveUrl/.
   */
  public static final String  VOD_QUERY_RTMP= API_VER_PRE + "yaccount/liveUrl/%s";
  public static final String  VOD_WATCH_USER_ADD= API_VER_PRE + "yaccount/addWatcher";
  /**
   * Pairs with VOD_WATCH_USER_ADD; both have no slot and differ only in the last segment.
   */
  public static final String  VOD_WATCH_USER_LEAVE= API_VER_PRE + "yaccount/leaveWatcher";
  public static final String  VOD_UPDATE_SHARED_URL= API_VER_PRE + "yaccount/camara/shareStatus";
  /**
   * Three %s slots filled left to right: formatting with x, y and z gives yaccount/fwLive/x/y/z.
   * Passing fewer arguments makes String.format throw MissingFormatArgumentException.
   */
  public static final String  VOD_SHARING_URL= API_VER_PRE + "yaccount/fwLive/%s/%s/%s";
  /**
   * One trailing slot after the sfORsp segment.
   */
  public static final String  VOD_QUERY_SHARED_URL= API_VER_PRE + "yaccount/camara/sfORsp/%s";
  /**
   * Same string as QUERY_REMOTE_DEVICE_WORKING_STATUS, declared further down.
   */
  public static final String  VOD_QUERY_HEAT_INFO= API_VER_PRE + "yaccount/checkHeart/%s";
  //设备事件上报服务器
  public static final String  VOD_REPORT_CAMERA = API_VER_PRE + "yaccount/report/%s/%s";
  //--------------------------------注册界面--------------------------
  //第三方平台账号解绑
  public static final String  USER_THIRD_ACCOUNT_UNBIND=API_VER_PRE + "yaccount/unbind/%s";
  //第三方平台账号绑定
  public static final String  USER_THIRD_ACCOUNT_BIND=API_VER_PRE + "yaccount/bind/%s";
  //获取已经绑定的用户列表
  public static final String  USER_GET_BINDED_ACCOUNT=API_VER_PRE + "yaccount/bind/";
  //--------------------流量统计------------------
  //获取流量使用情况
  public static final String SIM_GET_STATISTICS_FLOW_INFO = API_VER_PRE + "sim/queryFlow/";
  //获取圈存流量特惠资费卡
  public static final String SIM_GET_RATEPLAN = API_VER_PRE + "sim/queryRatePlan/";
  //查询卡首次激活状态
  public static final String SIM_STATE_FIRST_ACTIVATED = API_VER_SSL_PRE + "sim/firstAction/";
  //查询卡生命周期状态
  public static final String SIM_GET_LIFESTATE = API_VER_SSL_PRE + "sim/checkStatus/";
  //查询用户套餐购买/使用信息
  public static final String SIM_QUERY_EVENT = API_VER_SSL_PRE + "sim/query/event";
  //查询流量使用情况
  public static final String SIM_QUERY_FLOW = API_VER_SSL_PRE + "sim/queryFlow/";
  //查询流量资费卡
  public static final String SIM_QUERY_RATEPLAN = API_VER_PRE + "sim/queryRatePlan";
  //查询设备在线状态
  public static final String SIM_QUERY_DEVICE_LINE_STATE = API_VER_PRE + "sim/deviceIsOnline";
  //远程唤醒设备发送短信
  public static final String SIM_REMOTE_WAKEUP_DEVICE = API_VER_PRE + "sim/sendSMS";
  //资费卡查询接口
  public static final String SIM_QUERY_PURCHASE_RATEPLAN = API_VER_SSL_PRE + "sim/queryPurchasedRatePlan";
  //可购买的资费卡查询接口
  public static final String SIM_QUERY_SALES_RATEPLAN = API_VER_SSL_PRE + "sim/querySalesRatePlan";
  //资费卡查询接口（充值流量券充值）
  public static final String SIM_QUERY_PAY_RESULT = API_VER_SSL_PRE + "sim/orderEnsure";
  //查询用户每个月流量使用情况
  public static final String SIM_QUERY_HISTORY_FLOW_USE_INFO =  API_VER_SSL_PRE + "sim/perMonthFlow";
  //查询大盘资费卡的折扣力度
  public static final String SIM_QUERY_RATEPLAN_DISCOUNT =  API_VER_SSL_PRE + "sim/queryDiscount";
  //购买流量套餐
  public static final String SIM_BUY_RATEPLAN_RESULT =  API_VER_SSL_PRE + "sim/buyRatePlan";
  //创建资费卡订单
  public static final String SIM_BUY_REATEPLAN_PRE_ORDER = API_VER_SSL_PRE + "sim/createOrder";
  //设置为停机状态
  public static final String SIM_SET_DEACTIVATED = API_VER_SSL_PRE + "sim/changeToDeactive";
  //激活当前停机卡
  public static final String SIM_ACTIVATE_CARD = API_VER_SSL_PRE + "sim/activation";
  //查询全量围存类型资费卡
  public static final String SIM_QUERY_PURCHASE_FLOW_LIMIT = API_VER_SSL_PRE + "sim/queryLimitFlow";
  //---------成长值---------
  //查询用户权益信息
  public static final String GRADE_QUERRY_PRIVILEGE = API_VER_PRE+"grade/privilege";

  //查询用户等级积分信息
  public static final String GRADE_QUERRY_LEVELS = API_VER_PRE+"grade/experience/rank";
  //查询用户积分规则列表
  public static final String GRADE_QUERRY_EXP_RULES = API_VER_PRE+"grade/rules";
  //查询用户规则状态
  public static final String GRADE_QUERRY_RULES = API_VER_PRE+"grade/rules/%s";
  //添加用户经验值
  public static final String GRADE_ADD_EXPERIENCE = API_VER_PRE+"grade/add/experience";
  /**
   * Track scoring routes sit on the plain prefix next to the grade group and carry no slot.
   */
  public static final String TRACK_DAY_SCORE = API_VER_PRE+"track/day/score";
  /**
   * Fixed rank route under track/, no slot.
   */
  public static final String RANKS_QUERY = API_VER_PRE+"track/rank";
  //启动页配置查询
  public static final String QUERY_AD_SUPPORT = API_VER_PRE+"config/get/bootscreen";
  //-----终端管理中心相关接口---
  //绑定设备到用户中心
  public static final String BIND_REMOTE_DEVICES_TO_USER = API_VER_PRE+"termdev/authorityMgr/bindDevs";
  //从用户中心查询设备列表
  public static final String QUERY_REMOTE_DEVICES_FOR_USER = API_VER_PRE+"termdev/authorityMgr/queryUserDevs";
  //从用户中心删除设备
  public static final String DELETE_REMOTE_DEVICE_FOR_USER = API_VER_PRE+"termdev/authorityMgr/deleteDevs";
  //取消/授权用户设备权限/远程视频权限/图片查看权限
  public static final String AUTHORITY_REMOTE_DEVICES_FOR_USER = API_VER_PRE+"termdev/authorityMgr/userAndDevAuthorization";
  //查询用户设备权限
  public static final String QUERY_REMOTE_DEVICE_AUTHORITY_STATUS = API_VER_PRE+"termdev/authorityMgr/checkDevAuthority";
  //查询设备是否在线等信息
  public static final String QUERY_REMOTE_DEVICE_WORKING_STATUS = API_VER_PRE+"yaccount/checkHeart/%s";
  /**
   * Sibling of QUERY_REMOTE_DEVICE_WORKING_STATUS under yaccount/, with one trailing %s.
   */
  public static final String QUERY_REMOTE_DEVICE_EVENTS = API_VER_PRE+"yaccount/listEventFlow/%s";
  //更新服务器上设备pushid
  public static final String UPDATE_SERVER_PUSHID = API_VER_PRE+"termdev/authorityMgr/editDevsPushId";
  //从服务器查询可供圈存的水印内容
  public static final String QUERY_WATERMARK_LIST = API_VER_PRE+"sport/query";
  //查询七牛直播地址
  public static final String QUERY_QINIU_DEV_PLAY_RTMPURL = API_VER_PRE+"yaccount/qiniu/liveUrl/%s";
  //---------------查询车主是否需要完善信息------------------
  //查询车主信息是否需要完善
  public static final String  QUERRY_UN_HANDLE_VIOLATIONS_CAROWNER_NEED = API_VER_SSL_PRE + "traffic/carOwner/need";
  //创建支付订单
  public static final String QUERRY_UN_HANDLE_VIOLATIONS_CREATE_ORDER = API_VER_SSL_PRE + "traffic/create/order";
  //--------------查询车主信息--------------------
  public static final String QUERRY_UN_HANDLE_VIOLATIONS_CAROWNER = API_VER_SSL_PRE + "traffic/carOwner/info";
  //---------------- 查询优惠信息 -----------------
  public static final String QUERRY_UN_HANDLE_VIOLATIONS_FAVORABLE = API_VER_SSL_PRE + "traffic/rules/%s";
  /** 查询资源 */
  public static final String QUERY_RESOURCE            = API_VER_PRE + "resource/getResource";
  /** 上传手机信息 */
  public static final String UPLOAD_PHONE_ABILITY            = API_VER_PRE + "phoneAbility/uploadPhoneAbility";
  /** 查询手机信息 */
  public static final String QUERY_PHONE_ABILITY = API_VER_PRE + "phoneAbility/queryPhoneAbility";
  /** 提交杜比转码参数视频 */
  public static final String TRANS_CODING_VIDEO = API_VER_PRE + "phoneAbility/transcodingVideo";

  /**
   * Absolute URL, independent of the base prefixes. Its slot is {0}, not %s, and its redirect
   * parameter is percent-encoded, so String.format would read sequences such as %3A as format
   * specifiers. The slot fits MessageFormat or a plain text replacement instead. The two literals
   * joined by + form one string at compile time.
   */
  public static final String WEIXIN_SHARE_RRL = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http%3A%2F%2Fwww.vendor.example/appweb/active/smAct.html" +
          "&response_type=code&scope=snsapi_userinfo&state={0}#wechat_redirect";//微信分享重定向地址
  /**
   * Absolute URL to an outside card-info service. Its single %s is the cardNo value, and the query
   * string holds no other percent signs, so String.format fills it directly.
   */
  public static final String QUERRY_BANK_CARD_INFO = "https://ccdcapi.alipay.com/validateAndCacheCardInfo.json?_input_charset=utf-8&cardNo=%s&cardBinCheck=true";
  /**
   * Also absolute; the %s becomes the value of the t parameter.
   */
  public static final String QUERRY_BANK_LOGO = "https://apimg.alipay.com/combo.png?d=cashier&t=%s";
}
