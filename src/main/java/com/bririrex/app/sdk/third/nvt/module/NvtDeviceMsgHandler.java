/*
 * Handles the device-management side of the device's command protocol, with parsing delegated to
 * NvtDeviceMsgHelper. Outgoing, it supplies the command string from the AbsApi constant and builds
 * the argument text. Incoming, it turns asynchronous device mail into DeviceService notifications
 * and state changes. Synchronous responses whose transport faultNo is 0 go to a per-command
 * parser, and some commands have faultNo replaced by the status parsed from the XML reply.
 */
package com.bririrex.app.sdk.third.nvt.module;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.third.nvt.NvtContast;
import com.bririrex.app.sdk.third.nvt.NvtMailMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class NvtDeviceMsgHandler implements IMsgHandler {
	private final static String TAG = "NvtDeviceMsgHandler";
	/**
	 * Created once per handler; every synchronous response parser in handleSynMsg goes through
	 * this instance.
	 */
	private NvtDeviceMsgHelper helper = null;

	public NvtDeviceMsgHandler() {
		helper = new NvtDeviceMsgHelper();
	}

	/**
	 * The command text comes straight from the AbsApi constant's nvtCmd field, so this handler
	 * adds no mapping of its own.
	 */
	@Override
	public String getRealCmd(AbsApi cmd) {
		return cmd.nvtCmd;
	}

	/**
	 * Returns the argument text sent with the command, or an empty string for any ordinal not
	 * listed. Because the labels are ordinals, inserting or reordering AbsApi constants silently
	 * shifts which commands take which branch. For the first group, paramObj must be a String or
	 * the cast throws ClassCastException.
	 */
	@Override
	public String getSendCmdDetail(AbsApi cmd, SendMsg sendMsg) {
		String detailCmd = "";
		// case labels are AbsApi ordinals
		switch (cmd.ordinal()) {
			case 3:
			case 4:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 44:
			case 45:
			case 48:
				detailCmd = (String) sendMsg.paramObj;
				break;
			case 42:
				// Formats the current phone date in the default time zone as four-digit year,
				// month and day joined by hyphens.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				detailCmd = dateFormat.format(new Date());
				break;
			case 43:
				// Formats the current phone clock time as 24-hour hours, minutes and seconds.
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
				detailCmd = timeFormat.format(new Date());
				break;
		}
		return detailCmd;
	}

	@Override
	public void handleMailMsg(Device dev, Object mailMsg, JSONObject extmsg) {
		// mailMsg must be an NvtMailMsg. Any other type throws ClassCastException, and a null
		// makes the enum switch throw NullPointerException.
		NvtMailMsg vymail = (NvtMailMsg) mailMsg;

		switch (vymail) {
			case OTHER_USER_LOGIN:// otherUserLogin
				AppLib.getInstance().phoneMgr.netMgr.removeDeviceWifis();
				AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_OTHER_USER_LOGIN, dev);
				break;
			case REC_STARTED:
				AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.REC_STARTED, null);
				break;
			case REC_STOPPED:
				AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.REC_STOPPED, null);
				break;
			case WIFIAPP_RET_POWER_OFF:// powerOff
				// Listeners get the power-off notice first, and only after that is the device
				// marked disconnected.
				AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_POWEROFF_MSG, dev);
				AppLib.getInstance().devMgr.deviceDisconnected(dev);
				break;
			case WIFIAPP_RET_BATTERY_LOW:// batteryLow
				// The status is written before notifying, so listeners that read the passed Device
				// already see the exhausted value.
				dev.batteryStatus = Device.BATTERY_EXHAUSTED;
				AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_BATTARY_EXHAUSTED, dev);
				break;
			case WIFIAPP_RET_MOVIE_SLOW:
				AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.NVT_SD_CARD_SLOW, null);
				break;
			case WIFIAPP_RET_MOVIE_WR_ERROR:
				AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.NVT_SD_CARD_ERR, null);
				break;
			case WIFIAPP_RET_MOVIE_FULL:
				AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.NVT_SD_CARD_FULL, null);
				break;
			case WIFIAPP_RET_DISCONNET://disconnect
				AppLib.getInstance().devMgr.deviceDisconnected(dev);
				break;
			default:
				break;
		}
	}

	@Override
	public void handleSynMsg(AbsApi cmd, RspMsg rspMsg) {
		// A nonzero faultNo set by the transport skips all parsing and is left unchanged for the
		// caller.
		if(rspMsg.faultNo != 0) {
			VLog.w(TAG, "faultNo:"+rspMsg.faultNo);
			return;
		}
		switch (cmd) {
			case G_DEV_TYPE:
				helper.handleGeneralDev(rspMsg);
				break;
			case DEV_GET_BASE_INFO:
				helper.handleDevBaseInfo(rspMsg);
				break;
			case DEV_GET_BATTERY_STATUS:
				helper.handleQueryBatteryStatus(rspMsg);
				break;
			case DEV_RECORD_STATUS_QUERY:
				helper.handleQueryRecordStatus(rspMsg);
				break;
			case DEV_SDCARD_STATUS_QUERY:
				helper.handleQuerySdCardStatus(rspMsg);
				break;	
			case DEV_QUERY_UPDATE_SOURCE:
				helper.handleQueryUpdateSource(rspMsg);
				break;	
			case DEV_QUERY_UPDATE_UPLOAD_URL:
				helper.handleQueryUpdateUploadUrl(rspMsg);
				break;
			case DEV_SDCARD_FORMAT:
				// These commands carry no payload worth keeping. The XML status replaces faultNo,
				// and a response that is not an XmlRspMsg throws ClassCastException.
				rspMsg.faultNo = NvtContast.getFaultNo((XmlRspMsg) rspMsg);
				break;
			case DEV_REBOOT_WIFI:
				rspMsg.faultNo = NvtContast.getFaultNo((XmlRspMsg) rspMsg);
				break;
			case DEV_GET_VERSION:
				helper.handleQueryVersion(rspMsg);
				break;	
			case DEV_SEND_UPDATE_CMD:
				rspMsg.faultNo = NvtContast.getFaultNo((XmlRspMsg) rspMsg);
				break;	
			default:
				break;
		}
	}
}
