/*
 * Enumerates the message ids a device can put in its mail payload, each paired with a model
 * number. MailMsgHandler uses that model together with the device API type to choose the handler
 * for the message. getMsgById maps an incoming id string to its constant and returns null instead
 * of throwing for anything unknown.
 */
package com.bririrex.app.sdk.api.mail;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 邮箱消息类型
 *
 */
public enum VYMailMsg {
	MSG_PlaybackFileSwitched("MSG_PlaybackFileSwitched",3),//远程回放文件切换
	MSG_EventOccured("MSG_EventOccured",2),//事件
	MSG_DeleteEvent("MSG_DeleteEvent",2),//删除事件
	MSG_CameraCaptureDone("MSG_CameraCaptureDone",3),//过检拍照
	MSG_PlaybackListUpdate("MSG_PlaybackListUpdate",3),//远程回放文件列表更新
	MSG_MMCWarning("MSG_MMCWarning",1), //SD卡已满
	MSG_TopvdnStatus("MSG_TopvdnStatus",1),//VDN服务状态变化
	MSG_RecordSizeWarning("MSG_RecordSizeWarning",1),//录像、回放文件大小告警

	MSG_AssociateStart("MSG_AssociateStart",1),//主从模式开启
	MSG_PlaybackLiveSwitch("MSG_PlaybackLiveSwitch",3),//主从机切换
	MSG_PowerDown("MSG_PowerDown",1),//ACC断电
	MSG_ButtonMatch("MSG_ButtonMatch",1),//按键配对
	MSG_ButtonBattery("MSG_ButtonBattery",1),//按键电量
	MSG_CameraNeedUpdate("MSG_CameraNeedUpdate",1),//Cameras版本更新
	MSG_PbResolutionChanged("MSG_PbResolutionChanged",3),//分辨率切换
	MSG_SetRouterAuth("MSG_SetRouterAuth",1),
	MSG_UpdateFailed("MSG_UpdateFailed",1),//升级失败
	MSG_RecordStatusChanged("MSG_RecordStatusChanged",1),//录像状态变化
	MSG_TrackInfoChanged("MSG_TrackInfoChanged",1),//行车轨迹情况变化
	MSG_EDogStatusChanged("MSG_EDogStatusChanged",1),//电子狗状态变化
	MSG_BindWifiBegin("MSG_BindWifiBegin",1),//绑定wifi开始
	MSG_BindWifiResult("MSG_BindWifiResult",1),//绑定wifi结果
	MSG_OtherWifiStateChanged("MSG_OtherWifiStateChanged",1),//其他AP（绑定APP的AP除外）状态变化
	MSG_ModuleState("MSG_ModuleState",1),//模块状态
	MSG_CallTopVdnMedia("MSG_CallTopVdnMedia",1),//呼叫 总平台

	MSG_RearCamStateChanged("MSG_RearCamStateChanged",1),//后摄移除通知(单目)
	MSG_WiFi_To_Sta("MSG_WiFi_To_Sta",1),//WIFI切换到STA模式
	MSG_4GStatusChange("MSG_4GStatusChange",1),//4G模块状态变化
	MSG_4GPlugStatus("MSG_4GPlugStatus",1),//4G模块插入拔出事件

	/**
	 * 运动相机消息
	 */
	MSG_GpsState("MSG_GpsState",5),//gps状态
	MSG_GpsData("MSG_GpsData",5),//gps数据
	MSG_GsensorData("MSG_GsensorData",5),//g_sensor数据
	MSG_SportPointData("MSG_SportPointData",5),//运动数据
	MSG_GpsDataReady("MSG_GpsDataReady",5),//gps数据已准备好
	MSG_AddGpxFile("MSG_AddGpxFile",5),//保存gps数据成.gpx文件
	MSG_AddGitFile("MSG_AddGitFile",5),
	MSG_AddGsxFile("MSG_AddGsxFile",5),
	MSG_AddGstFile("MSG_AddGstFile",5),
	MSG_GyroData("MSG_GyroData",5),//陀螺仪数据

	/**
	 * Its msgId differs from its constant name, so getMsgById, which matches names, does not
	 * return it for "msg_unknow".
	 */
	MSG_UNKNOW("msg_unknow",-1);
	/**
	 * Id of the message as sent by the device. For every constant except MSG_UNKNOW it equals the
	 * constant name.
	 */
	public String msgId;
	/**
	 * Selector passed to DevApiTypeMgr.getMsgHandler; several constants share each value.
	 */
	public int model;
	VYMailMsg(String id,int model){
		this.msgId=id;
		this.model=model;
	}
	
	/**
	 * Uses Enum.valueOf, so matching is by exact, case-sensitive constant name. An unknown or null
	 * id makes valueOf throw; the exception is caught and logged, and null is returned.
	 */
	public static VYMailMsg getMsgById(String id){
		VYMailMsg msg=null;
		try {
			 msg=VYMailMsg.valueOf(id);
		} catch (Exception e) {
			VLog.e("MailMsg", "unknow msg:"+id);
		}
		return msg;
	}
	
}
