/*
 * Dispatches live-view and playback traffic for a device. Synchronous replies are parsed and
 * applied to the device or to the live manager, pushed mail events are routed by type, and
 * outgoing commands get their JSON body. Parsing and building are left to one shared
 * LiveMsgHandlerHelper, so this class only picks the branch by API or mail type.
 */
package com.bririrex.app.sdk.bz.livemgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

import org.json.JSONObject;

/**
 * 直播/回访命令处理
 */
public class LiveMsgHandler implements IMsgHandler{
	private static final String TAG = "LiveMsgHandler";
	
	LiveMsgHandlerHelper helper = new LiveMsgHandlerHelper();
	
	@Override
	public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
		// Replies with a nonzero fault number are only logged, and no device state or listener is
		// touched.
		if(rspMsg.faultNo != 0){
			VLog.w(TAG, "faultNo:" + rspMsg.faultNo);
			return;
		}
		Device dev = (Device)rspMsg.device; // 操作该命令的设备
		switch (api) {
		case LIVE_VIDEO_CAP_REQ: //能力集同步
			dev.capacity = helper.parseDeviceCap(rspMsg);
			break;
		case PLAYBACK_FILE_LIST_QUERY_POST_CAM:
		case PLAYBACK_FILE_LIST_QUERY: {
			// The helper returns null when the reply has no usable file array, and then the stored
			// list is left as it is. Listeners are notified only when the replying device is the
			// one currently operated.
			List<PlaybackFileInfo> listFiles = helper.playbackFilelistQuery(rspMsg);
			if (listFiles != null) {
				AppLib.getInstance().liveMgr.setDevPlaybackList(dev, listFiles);
				if(dev.getCurOprDev().equals(dev)){
					AppLib.getInstance().liveMgr.notifyPlaybackListChanged(0, listFiles);
				}
			}
		}
			break;
		case LIVE_MODE_QUERY:
			helper.liveModeQuery(rspMsg);
			break;
		case VIDEO_RECORD_GETCLIPREGION:
			AppLib.getInstance().liveMgr.notifyMessage(GlobalMsgID.DEVICE_VIDEO_REGION_GET_STATUS, rspMsg);
			break;
		case QUERY_VIDEO_LOCK_LIST: {
			// The parsed locked-video list is put on the response's cusObj and is not stored on
			// the device.
			rspMsg.cusObj = helper.videoLockQuery(rspMsg);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMailMsg(Device dev, Object obj, JSONObject JsonContent) {
		VYMailMsg msg = (VYMailMsg)obj;
		
		switch (msg) {
		case MSG_PlaybackLiveSwitch:
			helper.mailHandlePlaybackStatusUpdate(dev, JsonContent);
			break;
		case MSG_PlaybackFileSwitched:
			helper.mailHandlePlaybakFileSwitch(dev, JsonContent);
			break;
		case MSG_PlaybackListUpdate:
			helper.mailHandlePlaybackListUpdate(dev, JsonContent);
			break;
		case MSG_CameraCaptureDone:// 图片抓拍完成
			helper.mailHandleCaptureDone(dev, JsonContent);
			break;
		case MSG_PbResolutionChanged:// 回放：切换分辨率
			helper.mailHandlePbChange(dev, JsonContent);
			break;
		default:
			break;
		}
		
	}

	@Override
	public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
		// Commands not listed below get an empty body.
		String fText = "";
		switch (api) {
		case LIVE_CAMERA_RECORD_VIDEO:
			fText = helper.setPreviewRecordVideo(sendMsg);
			break;
		case LIVE_VIDEO_CAP_SET:
			fText = helper.liveVideoCapSetDetail(sendMsg);
			break;
		case NOTIFICATION_CAM_PREVIEW_STATUS:
			fText = helper.setPreviewStatus(sendMsg);
			break;
		case PLAYBACK_LIVE_SWITCH:
			fText = helper.playbackLiveSwitch(sendMsg);
			break;
		case SET_VIDEO_LOCK: 
			fText = helper.videoLockSwitch(sendMsg);
			break;
		case VIDEO_RECORD_OPT:
			fText = helper.videoRecordOperate(sendMsg);
			break;
		case VIDEO_RECORD_SETCLIPREGION:
			fText = helper.videoRecordClip(sendMsg);
			break;
		default:
			break;
		}
		return fText;
	}

	@Override
	public String getRealCmd(AbsApi api) {
		// Every API sends its cmdName unchanged.
		String realCmd = api.cmdName;
		return realCmd;
	}
}
