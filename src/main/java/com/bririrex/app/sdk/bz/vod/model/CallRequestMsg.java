/*
 * Builds a call message for a camera cid from an action and a user, adding the value of
 * phoneMgr.getImei() as fname.
 */
package com.bririrex.app.sdk.bz.vod.model;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * 直播呼叫请求消息（call / accept / rejuct）
 * <p>
 * fname is the caller's phone id (its IMEI), to which the answer is sent back.
 */
public class CallRequestMsg extends TopvdnMsg {
	private static final long serialVersionUID = 1L;

	/** 呼叫者的用户id */
	public long userid;
	/** 呼叫者昵称 */
	public String nick;
	/** 呼叫者的手机标识 */
	public String fname;

	public CallRequestMsg() {
	}

	public CallRequestMsg(String cid, User user, String action) {
		super(action);
		this.cid = cid;
		// A null user leaves userid at 0 and nick null, while cid and fname are still filled.
		if (user != null) {
			this.userid = user.id;
			this.nick = user.nickName;
		}
		this.fname = AppLib.getInstance().phoneMgr.getImei();
	}
}
