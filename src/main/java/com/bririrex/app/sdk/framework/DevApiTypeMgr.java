/*
 * Eager singleton that picks per-API-type transport details: the HTTP method, the command URL
 * prefix and message handler instances. Handlers are cached in handlerMap, keyed first by msgId
 * and then by apiType, so later calls for the same pair return the same object.
 */
package com.bririrex.app.sdk.framework;

import android.util.SparseArray;

import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.mail.MailMsgHandler;
import com.bririrex.app.sdk.bz.albummgr.handler.ResMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.handler.DeviceMsgHandler;
import com.bririrex.app.sdk.bz.gpsmgr.handler.TrackMsgHandler;
import com.bririrex.app.sdk.bz.livemgr.handler.LiveMsgHandler;
import com.bririrex.app.sdk.third.nvt.module.NvtDeviceMsgHandler;
import com.bririrex.app.sdk.third.nvt.module.NvtLiveMsgHandler;
import com.bririrex.app.sdk.third.nvt.module.NvtResMsgHandler;
import com.bririrex.app.sdk.transport.constant.NetworkContast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DevApiTypeMgr {
	private static DevApiTypeMgr instance = new DevApiTypeMgr();
	
	public static final int DEV_MODULE  = 1;
	public static final int MAIL_MODULE  = 0;
	public static final int UNKNOWN_MODULE  = -1;
	
	public static final int ALBUM_MODULE = 2;
	public static final int VIDEO_MODULE = 3;
	public static final int USER_MODULE = 4;
	public static final int GPS_MODULE = 5;
	
	//消息处理
	public Map<Integer,SparseArray<IMsgHandler>> handlerMap = new ConcurrentHashMap<Integer, SparseArray<IMsgHandler>>();

	public static DevApiTypeMgr getInstance(){
		return instance;
	}

	/** 获取不同相机设备所使用的http 指令方法：GET、POST*/
	public int getCmdHttpMethod(int apiType) {
		// The method is POST unless apiType is DEV_MODULE, which uses GET.
		int cmdHttpMethodDefault = NetworkContast.HTTP_METHOD_POST;
		switch (apiType) {
			case MAIL_MODULE:
				break;
			case DEV_MODULE:
				cmdHttpMethodDefault = NetworkContast.HTTP_METHOD_GET;
				break;
		}
		return cmdHttpMethodDefault;
	}

	public IMsgHandler getMsgHandler(int apiType,int msgId){
		IMsgHandler handler = null;
		// A cached handler for this msgId and apiType pair is returned without creating a new one.
		if(handlerMap.get(msgId) != null){
			handler = handlerMap.get(msgId).get(apiType);
			if(handler != null)
				return handler;
		}
		// Only msgId 0 and 1 create handlers. For msgId 0 every apiType gets one, with unknown
		// types falling back to MailMsgHandler. For msgId 1 only DEV, ALBUM and VIDEO do, so for
		// example apiType 5 with msgId 1 returns null.
		switch (msgId) {
			case MAIL_MODULE:
				switch (apiType) {
				case MAIL_MODULE:
					handler = new MailMsgHandler();
					break;
				case DEV_MODULE:
					handler = new DeviceMsgHandler();
					break;
				case ALBUM_MODULE:
					handler = new ResMsgHandler();
					break;
				case VIDEO_MODULE:
					handler = new LiveMsgHandler();
					break;
				case GPS_MODULE:
					handler = new TrackMsgHandler();
					break;
				default:
					handler = new MailMsgHandler();
					break;
				}
				break;
			case DEV_MODULE:
				switch (apiType) {
				case DEV_MODULE:
					handler = new NvtDeviceMsgHandler();
					break;
				case ALBUM_MODULE:
					handler = new NvtResMsgHandler();
					break;
				case VIDEO_MODULE:
					handler = new NvtLiveMsgHandler();
					break;
				default:
					break;
				}
				break;
		}
		// Only non-null handlers are stored, so a lookup that finds none is tried again on each
		// call.
		if(handler != null){
			SparseArray<IMsgHandler> handlerArray = handlerMap.get(msgId);
			if(handlerArray == null){
				handlerArray = new SparseArray<IMsgHandler>();
				handlerArray.put(apiType, handler);
				handlerMap.put(msgId, handlerArray);
			}else{
				handlerMap.get(msgId).put(apiType, handler);
			}
		}
		return handler;
	}
	public String getHttpUrlPre(int apiType){
		// Returns the path prefix for commands; any type other than MAIL_MODULE or DEV_MODULE gets
		// an empty string.
		switch (apiType) {
		case MAIL_MODULE:
			return "/vcam/cmd.cgi?cmd=";
		case DEV_MODULE:
			return "/?";
		default:
			break;
		}
		return "";
	}
}
