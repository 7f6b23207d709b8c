/*
 * Captures the LiveVideoService from AppLib when constructed and exposes no methods of its own.
 */
package com.bririrex.app.sdk.third.nvt.module;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;

/**
 * 直播相关消息处理
 */
public class NvtLiveMsgHelper {

	private LiveVideoService liveMgr = null;

	public NvtLiveMsgHelper() {
		liveMgr = AppLib.getInstance().liveMgr;
	}
}
