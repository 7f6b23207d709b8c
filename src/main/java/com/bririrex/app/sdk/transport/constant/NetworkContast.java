/*
 * Network settings fixed at class load: multicast and UDP ports, the multicast group address, HTTP
 * ports and schemes, control and AV data ports, HTTP method codes and the download thread count.
 * Some values come from system properties, and every field is public and mutable.
 */
package com.bririrex.app.sdk.transport.constant;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkContast {
	/**
	 * 广播模式相关信息
	 */
	public static int multicastPort = 3702;
	public static int udpAvDataPort = 3703;
	public static InetAddress multicastAddress = null;
	static {
		// If the name cannot be resolved, multicastAddress stays null and only a stack trace is
		// printed.
		try {
			multicastAddress = InetAddress.getByName("238.238.238.238");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	public static String multicastStr = "hello|vyou";
	
	/**
	 * HTTP端口默认值
	 */
	public static int HTTP_PORT = Integer.getInteger("dashcam.port", 80);
	public static int HTTPS_PORT = 443;
	public static String HTTP_PROTROL = "http";
	public static String HTTPS_PROTROL = "https";
	
	/**
	 * 默认ip地址；相机地址由设置 dashcam.host（系统属性）给出时都用它，见 devIp
	 */
	public static String VYOU_DFT_IPADDR = devIp("203.0.113.1");

	/** 相机地址：设置 dashcam.host，未设置时为给定的默认地址 */
	public static String devIp(String dftIp) {
		// VYOU_DFT_IPADDR calls this once at class load, so setting dashcam.host later changes
		// only direct devIp calls.
		return System.getProperty("dashcam.host", dftIp);
	}
	
	/** 长连接等命令传输使用的中间层 **/
	public static int ctrlPort = 6100;
	/** 数据类传输使用的中间层（设置 dashcam.avDataPort，系统属性） **/
	public static int avDataPort = Integer.getInteger("dashcam.avDataPort", 6200);
	
	/** post操作方式 **/
	public static int HTTP_METHOD_POST = 1;
	/** get操作方式 **/
	public static int HTTP_METHOD_GET = 2;
	
	/** 通用下载线程数 **/
	public static int COMM_DOWN_THREAD_NUM = 4;
	
}
