package com.bririrex.app.sdk.bz.sharemgr;

import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;

/**
 * 地址转换监听
 */
public abstract class AbsLocationTransListener {
	/** 结束 */
	public abstract void onFinish();
	/** 手机地址 */
	public abstract void onTransPhone(VLocationInfo info);
	/** 转换 */
	public void onTrans(VLatLng latLng, VLocationInfo info, ResObj resObj) {}
}
