/*
 * Parses JSON messages and routes them to VodService. Each message has a "msg" field carrying an
 * inner JSON object and a "from" field naming the sending device UUID. Replies to earlier requests
 * go to vodServer.msgCallback keyed by the inner msgid: cover, camera-switch, capture/download and
 * parking/standby results. Call actions and device status go out as notifications, and status also
 * updates the shared Device and VodDevice objects held by the device manager. coverRst and
 * switchCamRst are handled without needing "from"; status and every other action need both fields.
 */
package com.bririrex.app.sdk.bz.vod.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.vod.model.CallRequestMsg;
import com.bririrex.app.sdk.bz.vod.model.TopvdnMsg;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.bz.vod.service.VodService;
import com.bririrex.app.sdk.utils.VLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TopvdnMsgHandler {
	private static final String tag = "TopvdnMsgHandler";
	/**
	 * Receives all callbacks and notifications; status handling also sets its isRecivIngStatus
	 * flag.
	 */
	private VodService vodServer;

	public TopvdnMsgHandler(VodService vodServer) {
		this.vodServer = vodServer;
	}

	/**
	 * Any exception from parsing or from a handler is caught and logged together with the raw
	 * message, so nothing reaches the caller.
	 */
	public void handleTopvdnMsg(String message) {
		try {
			VLog.v(tag, "msg:" + message);
			JSONObject msgjs = new JSONObject(message);
			if (msgjs.has("msg")) {
				// optString yields the JSON text of the inner value, so "msg" parses here whether
				// it arrives as a nested object or as an encoded string.
				JSONObject msg = new JSONObject(msgjs.optString("msg"));
				if (msg.has("action")) {
					String action = msg.optString("action");
					// This first pass needs no "from". These two actions are not in the second
					// pass's list, so each is dispatched only once.
					if ("coverRst".equals(action)) {
						dealWithCoverRst(msg);
					} else if ("switchCamRst".equals(action)) {
						dealWithSwitchRemoteCamRst(msg);
					}
				}
			}
			VLog.v(tag, "msgjs.has(TopvdnMsg.MSG) = " + msgjs.has("msg") + ", msgjs.has(TopvdnMsg.FROM) = " + msgjs.has("from"));
			if (msgjs.has("msg") && msgjs.has("from")) {
				String devUuid = msgjs.optString("from");
				JSONObject msg = new JSONObject(msgjs.optString("msg"));
				VLog.v(tag, "topvdnMsg = " + msg);
				// A message may carry both status and an action; status is applied first, then the
				// action is dispatched.
				if (msg.has("status")) {
					handleVodDevStatus(msg.optJSONObject("status"), devUuid);
				}

				if (msg.has("action")) {
					VLog.v(tag, "topvdnMsg.has(TopvdnMsg.ACTION) true");
					String action = msg.optString("action");
					VLog.v(tag, "action:" + action);
					// Action names must match these literals exactly; anything else is ignored.
					if ("call".equals(action) || "accept".equals(action) || "rejuct".equals(action)) {
						dealWithActionCallAbout(msg);
					} else if ("captureRst".equals(action) || "downRst".equals(action)) {
						dealWithCaptureRstOrDownPic(msg);
					} else if ("startParkModeRst".equals(action) || "startStandByRst".equals(action)) {
						dealWithParkingStanbyRst(msg);
					}
				} else {
					VLog.v(tag, "topvdnMsg.has(TopvdnMsg.ACTION) false");
				}
			}
		} catch (Exception e) {
			VLog.e(tag, message+":"+e.getMessage());
		}
	}

	/**
	 * 处理 status
	 * 
	 * @param status
	 */
	private void handleVodDevStatus(JSONObject status, String objectId) {
		// An unknown UUID, or a device with no vodRelativeDev, returns early without setting
		// isRecivIngStatus or notifying anyone.
		Device device = AppLib.getInstance().devMgr.getDevByUuid(objectId);
		if (null == device) {
			VLog.v(tag, "get device faild :" + objectId);
			return;
		}
		VodDevice vodDevice = device.vodRelativeDev;
		if (null == vodDevice) {
			VLog.v(tag, "get voddevice faild status:" + status);
			return;
		}

		// 收到status消息, 设置收到了
		vodServer.isRecivIngStatus = true;
		// optLong, optInt and optDouble return 0 or NaN for missing keys, so a partial status
		// overwrites earlier values with those defaults.
		vodDevice.shareInfo.currentUsed = status.optLong("livetraf");
		vodDevice.shareInfo.shareTimeDuration = status.optLong("livetime");

		// 取经纬度
		vodDevice.speed = status.optInt("speed");
		vodDevice.gpsState = status.optInt("gps");
		vodDevice.latitude = status.optDouble("lat");
		vodDevice.longitude = status.optDouble("lon");
		vodDevice.latDirection = (float) status.optDouble("latd");
		vodDevice.rearState = status.optInt("rearState");
		vodDevice.remoteOptCam = status.optInt("remoteOptCam");
		// This notification is sent before the usage fields and the spare flow below are updated,
		// so listeners at this point still see the old values.
		this.vodServer.notifyMessage(GlobalMsgID.VOD_DEV_INFO_CHANGE, vodDevice);

		// 通知devicemanager
		device.params.dataDirectUsed = status.optLong("useddir");
		device.params.dataUnDirectUsed = status.optLong("usedfree");
		// Only mic == 1 means open; a missing or other value means closed.
		device.params.isOpenMIC = status.optInt("mic") == 1 ? true : false;
		// Spare flow is total volume minus usage. With direct 1000, undirect 500, used direct 300
		// and used undirect 200, it is 1000. It goes negative if usage exceeds volume.
		vodDevice.shareInfo.currentSpareDataFlow = device.params.dataDirectVolume + device.params.dataUnDirectVolume
				- device.params.dataDirectUsed - device.params.dataUnDirectUsed;
		AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_SHARE_NETFLOE_CHANG, device);
        vodServer.notifyMessage(GlobalMsgID.VOD_MIC_STATUS_CHANGE, device);

	}

	/**
	 * 处理直播呼叫等消息
	 * 
	 * @param msg
	 * @throws IOException
	 */
	private void dealWithActionCallAbout(JSONObject msg) throws IOException {
		// The whole inner msg is mapped onto CallRequestMsg; a mapping failure throws IOException,
		// which handleTopvdnMsg catches and logs.
		CallRequestMsg callRequestMsg = TopvdnMsg.omapper.readValue(msg.toString(), CallRequestMsg.class);

		if ("call".equals(callRequestMsg.action)) {
			vodServer.notifyMessage(GlobalMsgID.VOD_CALL_REQUEST, callRequestMsg);
		} else {
			// 当前状态只会是 accept（接听）和 rejuct（挂断）
			vodServer.msgCallback(callRequestMsg.msgid, callRequestMsg.action, false, false);
			vodServer.notifyMessage(GlobalMsgID.VOD_CALL_REQUEST_RESPONE, callRequestMsg);
		}
	}

	/**
	 * 处理 直播画面 抓拍包和 录像列表下载图片包
	 * 
	 * @param msg
	 * @throws JSONException
	 */
	private void dealWithCaptureRstOrDownPic(JSONObject msg) throws JSONException {
		String msgId = msg.optString("msgid"), url, covurl;
		// The flag passed to msgCallback is true whenever result is anything other than "ok",
		// including when result is missing.
		boolean isOk = !"ok".equals(msg.optString("result"));
		JSONObject msgRspJs = new JSONObject();
		// An "ok" result copies url and covurl when present and not null. A "fail" result copies
		// simStatus. Any other case sends "{}". Example: {"result":"fail","simStatus":"3"} sends
		// {"simStatus":"3"}.
		if ("ok".equals(msg.optString("result"))) {
			if (!msg.isNull("url")) {
				url = msg.optString("url");
				msgRspJs.put("url", url);
			}
			if (!msg.isNull("covurl")) {
				covurl = msg.optString("covurl");
				msgRspJs.put("covurl", covurl);
			}
		}
		if ("fail".equals(msg.optString("result")) && !msg.isNull("simStatus")) {
			msgRspJs.put("simStatus", msg.optString("simStatus"));
		}
		vodServer.msgCallback(msgId, msgRspJs.toString(), isOk, false);
	}

	private void dealWithCoverRst(JSONObject msg) {
		String msgId = msg.optString("msgid"), url;
		boolean isOk = !"ok".equals(msg.optString("result"));
		// The cover URL is passed as plain text, not JSON; it is an empty string when covurl is
		// missing.
		url = msg.optString("covurl");
		vodServer.msgCallback(msgId, url, isOk, false);
	}

	/**
	 * 处理 startParkModeRst和startStandByRst包
	 * 
	 * @param msg
	 * @throws JSONException
	 */
	private void dealWithParkingStanbyRst(JSONObject msg) throws JSONException {
		String msgId = msg.optString("msgid"), url;
		JSONObject msgRspJs = new JSONObject();
		boolean isOk = !"ok".equals(msg.optString("result"));
		// The result value is echoed back inside a JSON object. A missing result sends "{}" with
		// the flag set to true.
		if (!msg.isNull("result")) {
			url = msg.optString("result");
			msgRspJs.put("result", url);
		}
		vodServer.msgCallback(msgId, msgRspJs.toString(), isOk, false);
	}

	/**
	 * 处理切换回应包
	 * 
	 * @param msg
	 */
	private void dealWithSwitchRemoteCamRst(JSONObject msg) {
		String msgId = msg.optString("msgid");
		// This flag uses the opposite sense to the other handlers: true when rst is 0. A missing
		// rst also reads as 0, so it yields true.
		boolean isOk = msg.optInt("rst") == 0;
		vodServer.msgCallback(msgId, "", isOk, false);
	}
}
