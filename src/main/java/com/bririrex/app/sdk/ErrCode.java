package com.bririrex.app.sdk;

/**
 * 应用错误码
 */
public class ErrCode {
  /**
   * SDK TCP层断开连接
   */
  public static final int AV_TCP_DISCONNECTED = 0x1017;

  /**
   * SDK TCP层结束
   */
  public static final int AV_TCP_END = 0x1018;

  /**
   * SDK TCP层异常
   */
  public static final int AV_TCP_EXP = 0x1016;

  /**
   * 该服务器不支持的设备型号
   */
  public static final int CONN_DEV_NOT_SUPPORT = -4097;

  /**
   * 语义解析JSON错误
   */
  public static final int COMN_PHRASE_JSON_ERR = 0x1013;
  /** 语义解析XML错误. **/
  public static final int COMN_PHRASE_XML_ERR = 0x1014;

  /**
   * 传输层错误
   */
  public static final int TRANSPORT_LAYER_ERR = 0x1015;
  /**
   * 下载结束，大小不正确
   */
  public static final int DOWN_SIZE_INCORRECT = 0x1001;
  /**
   * 下载结束，大小为0也是不正确的
   */
  public static final int DOWN_SIZE_NULL = 0x1002;
  /**
   * 下载时服务器无响应
   */
  public static final int DOWN_SERVER_NO_RSP = 0x1003;
  /**
   * 客户端停止了下载
   */
  public static final int DOWN_MANUAL_STOP = 0x1004;
  /**
   * 上传服务器错误
   */
  public static final int UPLOAD_SERVER_ERR = 0x1010;
  /**
   * 上传IO错误
   */
  public static final int UPLOAD_IO_ERR = 0x1011;
  /**
   * 错误的http响应
   */
  public static final int HTTP_RSP_ERR = 0x1012;
  /**
   * 登录超时
   */
  public static final int LOGIN_SESSION_TIMEOUT = 0x77000042;
  /**
   * 登录数量超限
   */
  public static final int LOGIN_OVER_NUM = 0x7700004F;
  /**
   * 登录出错，需要重新登录
   */
  public static final int LOGIN_SESSION_ERROR = 0x77000045;
  /**
   * 登录请求服务器不能响应服务
   */
  public static final int SERVER_REJECTEE_LOGIN = 0x77000050;
  /**
   * 服务器不能反绑定用户名与手机号码
   */
  public static final int BINDING_LOGIN_SERVER_REJECTEE_OTHER = 0x77000055;
  /**
   * 普通请求会话超时
   */
  public static final int NORMAL_SESSION_TIMEOUT = 0x7700003D;
  /**
   * 设备能力协商失败
   */
  public static final int DEV_CAPNEGOTIATION_FAILED = 0x2001;
  /**
   * 设备权限被其他用户占用
   */
  public static final int DEV_AUTHORITY_BY_OTHER_USER = 0x99997;
  /**
   * 成功
   */
  public static final int COMN_OK = 0x0;
  /**
   * 错误（系统异常）
   */
  public static final int COMN_FAILED = -1;
  /**
   * 错误（未知）
   */
  public static final int UNKNOWN_ERR = -2;
  /**
   * 错误（网络异常）
   */
  public static final int COMN_NETWORK_ERR = -3;
  /**
   * 服务器未登录
   */
  public static final int SVR_NOT_LOGON = 0x9000;
  /**
   * 设备</br>
   * 合法性验证失败
   */
  public static final int DEV_LEGAL_ERR = 0x2002;
  /**
   * 设备</br>
   * 录像失败(存储错误)
   */
  public static final int DEV_SHOOT_FAIL_BY_STORAGE_ERROR = 0x77000057;
  /**
   * 设备</br>
   * 录像中事件录像失败
   */
  public static final int DEV_SHOOT_FAIL_BY_EVENT = 0x77000061;
  /**
   * 设备</br>
   * 现拍录像间隔过短
   */
  public static final int DEV_SHOOT_INTERVAL_SHORT = 0x77000062;
  /**
   * 设备</br>
   * 不允许操作的状态
   */
  public static final int DEV_NOT_ALLOW_OPT = 0x7700005D;

}
