/*
 * Shared, mutable transport settings: the command URL prefix, a file-log switch, a 32 KiB direct
 * video read buffer and a TCP timeout.
 */
package com.bririrex.app.sdk.transport.constant;

public class TransportConstants {
	/** 命令行生成HTTP URL时使用的前缀 **/
	public static String HTTP_URL_PRE = "/vcam/cmd.cgi?cmd=";
	/** 是否记录读写文件的日志 **/
	public static boolean IS_SHOW_REC_LOG = false;
	

	/** 直连时，实时视频帧数据读取使用的Buffer大小 **/
	public static int VIDEO_DIRECT_DATA_BUF_SIZE = 32*1024;
	public static final int TCP_TIME_OUT = 60 * 1000;
}
