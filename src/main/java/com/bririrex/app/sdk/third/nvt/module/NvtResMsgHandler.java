/*
 * Handles album commands sent to the device, delegating the building of arguments and the parsing
 * of file lists to NvtResMsgHelper. The helper receives the LocalResService fetched from AppLib. A
 * delete sends the file's remote path as its argument and takes its status from the XML reply. An
 * event query turns the reply into a file list pushed to the download manager. Mail messages are
 * received but cause no action.
 */
package com.bririrex.app.sdk.third.nvt.module;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.third.nvt.NvtContast;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

public class NvtResMsgHandler implements IMsgHandler{
	private final static String TAG = "ResMsgHandler";
	private LocalResService resMgr = null;
	private NvtResMsgHelper helper = null;

	public NvtResMsgHandler() {
		resMgr = AppLib.getInstance().localResMgr;
		helper = new NvtResMsgHelper(this,resMgr);
	}
	
	@Override
	public String getRealCmd(AbsApi cmd) {
		return cmd.nvtCmd;
	}

	/**
	 * Only RES_EVENT_DEL carries an argument. paramObj must be a VBaseFile, whose remoteUrl
	 * becomes the command detail.
	 */
	@Override
	public String getSendCmdDetail(AbsApi cmd, SendMsg sendMsg) {
		String detailCmd="";
		switch (cmd) {
			case RES_EVENT_DEL:
				detailCmd = helper.getDelRemoteFile((VBaseFile)sendMsg.paramObj);
				break;
		}
		return detailCmd;
	}

	/**
	 * A transport fault is logged and left in faultNo. Otherwise a delete takes its status from
	 * the XML, and a query is parsed into the album.
	 */
	@Override
	public void handleSynMsg(AbsApi cmd, RspMsg rspMsg) {
		if(rspMsg.faultNo != 0) {
			VLog.w(TAG, "faultNo:"+rspMsg.faultNo);
			return;
		}
		switch (cmd) {
			case RES_EVENT_DEL:
				rspMsg.faultNo = NvtContast.getFaultNo((XmlRspMsg) rspMsg);
				break;
			case RES_EVENT_QUERY:
				helper.handlerRemoteResListQuery(rspMsg);
				break;
			default:
				break;
		}
	}

	@Override
	public void handleMailMsg(Device dev, Object mailMsg, JSONObject extmsg) {
		// mailMsg must be a VYMailMsg, and no case currently changes any state.
		VYMailMsg vyouMsg = (VYMailMsg) mailMsg;
		switch (vyouMsg) {
			//相册列表有更新
			case MSG_EventOccured:
				break;
			default:
				break;
		}
	}

}
