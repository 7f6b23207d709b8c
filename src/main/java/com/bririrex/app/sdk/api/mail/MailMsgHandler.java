/*
 * Unpacks a batch of device mail messages from a synchronous JSON response and routes each one to
 * the handler registered for its message type. handleSynMsg checks the fault code first. It then
 * reorders the "msg" array so event messages run first, and passes each item to handleMsgOut.
 * handleMsgOut resolves the VYMailMsg constant and asks DevApiTypeMgr for the handler matching
 * that constant's model and the device's API type. The reorder buffer is an instance field shared
 * across calls and cleared at the start of each batch.
 */
package com.bririrex.app.sdk.api.mail;

import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.model.Terminal;
import com.bririrex.app.sdk.utils.VLog;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailMsgHandler implements IMsgHandler {
	private static final String TAG="MailMsgHandler";
	/**
	 * Working buffer for one batch, rebuilt on every handleSynMsg call.
	 */
	private LinkedList<JSONObject> msgList = new LinkedList<JSONObject>();//在消息列表中，事件类的消息优先执行
	@Override
	public String getRealCmd(AbsApi absApi) {
		return absApi.cmdName;
	}
	
	@Override
	public String getSendCmdDetail(AbsApi absApi, SendMsg sendMsg) {
		return "";
	}

	@Override
	public void handleMailMsg(Device device,Object absApi, JSONObject jsonObject) {
		// Per-message handling goes to the handler picked in handleMsgOut, so this one throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * The "data" field is a JSON string parsed into its own object. Ids that getMsgById cannot
	 * resolve are skipped, apart from its log line. The terminal is cast to Device, so callers
	 * must pass a Device.
	 */
	public void handleMsgOut(JSONObject msgItem,Terminal mobile) throws JSONException {
		String msgid=msgItem.getString("msgid");
		String data=msgItem.getString("data");
		JSONObject msgOut = new JSONObject(data);
		VYMailMsg vyMailMsg=VYMailMsg.getMsgById(msgid);
		if(vyMailMsg!=null){
			IMsgHandler msgHandler=DevApiTypeMgr.getInstance().getMsgHandler(vyMailMsg.model,
					mobile.devApiType);
			msgHandler.handleMailMsg(((Device)mobile),vyMailMsg, msgOut);
		}
	}
	@Override
	public void handleSynMsg(AbsApi absApi,RspMsg rspMsg) {
		// A nonzero fault ends processing without touching the message list.
		if(rspMsg.faultNo!=0){
			VLog.w(TAG, "faultNo:"+rspMsg.faultNo);
			//出现这两种错误码时不再自动重连
			if(rspMsg.faultNo==ErrCode.LOGIN_SESSION_TIMEOUT
					||rspMsg.faultNo==ErrCode.NORMAL_SESSION_TIMEOUT){
				((Device)rspMsg.device).isNeedAutoReConn=false;
			}
			return;
		}
		if(rspMsg instanceof JsonRspMsg){
			JSONObject jsonRstData=((JsonRspMsg)rspMsg).jsonRstData;
			try {
				msgList.clear();
				JSONArray msgArray = jsonRstData.getJSONArray("msg");
				for(int i=0;i<msgArray.length();i++){
					JSONObject msgItem=msgArray.getJSONObject(i);
					// Events are pushed onto the front, so they reverse among themselves: [A, E1,
					// B, E2] becomes [E2, E1, A, B].
					if(msgItem.getString("msgid").equals(VYMailMsg.MSG_EventOccured.msgId)){
						msgList.add(0,msgItem);
					}else{
						msgList.add(msgItem);
					}
				}
				
				for(JSONObject msgItem:msgList){
					handleMsgOut(msgItem,rspMsg.device);
				}
			} catch (Throwable e) {
				VLog.e(TAG,e);
			}
		}
	}
}
