/*
 * Holds the int codes that transport code reports through IDataHandler.handleDataException,
 * TransportException.errCode and response faultNo fields. Zero is success and small negatives are
 * generic failures. The 4097 to 4120 block covers download, upload, HTTP, parsing and direct TCP
 * channel errors, 8193 and 8194 cover device checks, and the large values cover session and login
 * rejection.
 */
package com.bririrex.app.sdk.transport;

/**
 * 错误码的专用传送模块,所有提示用户的错误handleDataException都要在这里定义
 */
public class ErrCode {
	public static final int COMN_OK = 0;			/** 执行正常 */
	public static final int COMN_FAILED = -1;		/** 通用错误 */
	public static final int UNKNOWN_ERR = -2;		/** 通用错误 */
	public static final int COMN_NETWORK_ERR = -3;	/** 网络不可用或者错误的通用错误码 */
	/**
	 * Same magnitude as DOWN_SIZE_INCORRECT but negative, so codes must be compared with their
	 * sign.
	 */
	public static final int CONN_DEV_NOT_SUPPORT = -4097; 	/** 连接的设备不支持该功能 */

	/** 通用的执行错误，网络类错误 */
	public static final int SVR_NOT_LOGON= 36864; 	/** 设备本身未登录 */

	public static final int DEV_CAPNEGOTIATION_FAILED = 8193; 	/** 设备能力协商失败 */
	public static final int DEV_LEGAL_ERR = 8194; 	/** 设备验证失败 */

	public static final int DOWN_SIZE_INCORRECT = 4097; 	/** 下载的文件长度与头文件不一致 */
	public static final int DOWN_SIZE_NULL= 4098; 		/** 没有获取原始文件尺寸，无法进行大小比较 */
	public static final int DOWN_SERVER_NO_RSP= 4099; 		/** 长时间没有收到服务器的数据 */
	public static final int DOWN_MANUAL_STOP= 4100; 		/** 手工停止下载 */
	/**
	 * These are matched as exact ints, and any Status number a device returns can land in the same
	 * faultNo field.
	 */
	public static final int LOGIN_SESSION_TIMEOUT= 1996488770; 		/** 登录时sessionid非法 */
	public static final int NORMAL_SESSION_TIMEOUT= 1996488765; 		/** 正常状态下sessionid非法 */
	public static final int SERVER_REJECTEE_LOGIN= 1996488784; 		/** 服务器拒绝本次登录请求 */
	public static final int BINDING_LOGIN_SERVER_REJECTEE_OTHER= 1996488789; 		/** 有人登录帐号，我被踢 */

	public static final int UPLOAD_SERVER_ERR= 4112; 	/** 上传出错，服务器异常 */
	public static final int UPLOAD_IO_ERR= 4113; 		/** 上传出错，本地文件读写错误 */
	public static final int HTTP_RSP_ERR= 4114; 		/** 返回http错误，nginx或apache错误 */
	
	public static final int COMN_PHRASE_JSON_ERR= 4115; 	/** json解析出错 */
	public static final int COMN_PHRASE_XML_ERR= 4116; 	/** xml解析出错 */
	
	public static final int TRANSPORT_LAYER_ERR= 4117; 		/** TransportLayer出错 */
	
	public static final int AV_TCP_EXP= 4118; 		/** 直连的tcp通道出错 */
	public static final int AV_TCP_DISCONNECTED= 4119; 		/** 直连的tcp通道由于对端不明原因中断 */
	public static final int AV_TCP_END= 4120; 		/** 直连的tcp通道正常停止  */
}
