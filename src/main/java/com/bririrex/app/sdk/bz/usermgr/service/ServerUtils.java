/*
 * Parses server response bodies and error bodies as JSON. handleErrRsp extracts the error code
 * and, through the app-wide user manager, can also refresh and save the logged-in user or log the
 * user in again after a session timeout.
 */
package com.bririrex.app.sdk.bz.usermgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

public class ServerUtils {
	private static final String TAG = "ServerUtils";
	
	/**
	 * Returns null for an empty body or text that is not valid JSON, so callers must handle null.
	 */
	public static JSONObject handleBodyRsp(String bodystr) {
		if(StringUtils.isEmpty(bodystr))
			return null;
		try {
			JSONObject jobj = new JSONObject(bodystr);
			VLog.v(TAG, "[RSP]" + jobj.toString());
			
			return jobj;
		} catch (Exception e) {
			VLog.e(TAG, e);
			return null;
		}
	}
	
	public static int handleErrRsp(String errstr) {
		return handleErrRsp(errstr, false);
	}
	
	public static int handleErrRsp(String errstr, boolean isSilentSync) {
		if(StringUtils.isEmpty(errstr))
			return SErrCode.UNKNOWN_ERR;
		// Stays UNKNOWN_ERR if the text is not JSON or lacks error_code, since getInt throws
		// before the assignment.
		int errno = SErrCode.UNKNOWN_ERR;
		try {
			JSONObject jobj = new JSONObject(errstr);
			errno = jobj.getInt("error_code");
			VLog.v(TAG, "[ERR]" + jobj.toString());
			
			User user = AppLib.getInstance().userMgr.getUser();
			// 重新查询登陆用户信息并保存
			if(SErrCode.ACCOUNT_SHARE_COMMIT_VCODE_ERR == errno && user != null && user.isLogon 
			        && user.status != User.USER_BANNED_TO_POST) {
				AppLib.getInstance().userMgr.queryUser(user);
				AppLib.getInstance().userMgr.userDao.update(user);
			}
			// 尝试重新登陆
			if(errno == SErrCode.SESSION_OUT_ERR && !isSilentSync 
			        && user != null && !user.isManualLogout) {
			    // Post-increment compares the old count: starting from 0, counts 0 to 5 each
			    // trigger a relogon, and the seventh consecutive timeout resets the count and
			    // returns UNKNOWN_ERR without logging in.
			    if(user.sessionOutNum++ > 5) {
			        user.sessionOutNum = 0;
			        VLog.e(TAG, "------Must repair---------");
			        VLog.e(TAG, "userMgr.logonServer() continuous sessionOutNum "+user.sessionOutNum+", please check server some wrong!");
			        return SErrCode.UNKNOWN_ERR;
			    }
			    AppLib.getInstance().userMgr.logonServer(user);
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return errno;
	}
}
