/*
 * Translates live-view and recording commands into device command strings and checks their
 * replies. For the six listed commands it sends the caller's String parameter verbatim. Of the
 * responses, only VIDEO_RECORD_OPT is parsed, to replace faultNo with the XML status. Mail
 * messages are ignored.
 */
package com.bririrex.app.sdk.third.nvt.module;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.third.nvt.NvtContast;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

public class NvtLiveMsgHandler implements IMsgHandler {
	private final static String TAG = "NvtLiveMsgHandler";
	private NvtLiveMsgHelper helper = null;
	public NvtLiveMsgHandler(){
		helper = new NvtLiveMsgHelper();
	}
	
	@Override
	public String getRealCmd(AbsApi cmd) {
		return cmd.nvtCmd;
	}

	/**
	 * Any command not listed sends an empty argument. For the listed ones, paramObj must be a
	 * String or the cast throws ClassCastException.
	 */
	@Override
	public String getSendCmdDetail(AbsApi cmd, SendMsg sendMsg) {
		String detailCmd="";
		switch (cmd) {
			case SET_CAPTURE_SIZE:
				detailCmd = (String) sendMsg.paramObj;
				break;
			case SET_RECORD_SIZE:
				detailCmd = (String) sendMsg.paramObj;
				break;
			case SET_LIVE_SIZE:
				detailCmd = (String) sendMsg.paramObj;
				break;
			case VIDEO_RECORD_OPT:
				detailCmd = (String) sendMsg.paramObj;
				break;
			case PLAY_MODE_SWITCH:
				detailCmd = (String) sendMsg.paramObj;
				break;
			case LIVE_LIVE_CTRL:
				detailCmd = (String) sendMsg.paramObj;
				break;
		}
		return detailCmd;
	}

	@Override
	public void handleSynMsg(AbsApi cmd, RspMsg rspMsg) {
		// Parsing happens only when the transport reported no fault and the reply is XML. Every
		// other case falls through to the warning log, including a faultNo of 0 on a non-XML
		// reply.
		if(rspMsg.faultNo == 0 && rspMsg instanceof XmlRspMsg) {
			switch (cmd) {
			case VIDEO_RECORD_OPT:
				rspMsg.faultNo = NvtContast.getFaultNo((XmlRspMsg) rspMsg);
				break;
				
			default:
				break;
			}
			// Returning here keeps successful replies out of the warning log.
			return;
		}
		VLog.w(TAG, "faultNo:"+rspMsg.faultNo);
	}

	@Override
	public void handleMailMsg(Device dev, Object mailMsg, JSONObject extmsg) {
	}


}
