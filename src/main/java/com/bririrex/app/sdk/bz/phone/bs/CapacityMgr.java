/*
 * Holds the PowerManager and one wake lock that keeps the screen bright. The constructor calls
 * init, so the manager is ready when construction returns. acquireWakeLock and releaseWakeLock
 * manage the lock, and destroy releases it.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.content.Context;
import android.os.PowerManager;

import com.bririrex.app.sdk.bz.phone.PhoneMgr;

/**
 * 系统能力管理
 */
public class CapacityMgr extends AbsMgr {
	private static final String TAG = "CapacityMrg";
	private PhoneMgr phoneMrg;
	private Context context;
	public PowerManager powerMrg;
	private PowerManager.WakeLock mWakeLock;

	public CapacityMgr(PhoneMgr phoneMgr, Context context) {
		this.phoneMrg = phoneMgr;
		this.context = context;
		init();
	}

	@Override
	public void init() {
		powerMrg = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	@Override
	public void destroy() {
		releaseWakeLock();
	}

	/**
	 * 电源锁，可以保持CPU持续运行
	 */
	public void acquireWakeLock() {
		if (null == mWakeLock) {
			mWakeLock = powerMrg.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
			// The lock is not reference counted, so one release undoes any number of acquires.
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		if (null != mWakeLock) {
			mWakeLock.release();
			// Setting it to null makes the next acquire build a fresh lock.
			mWakeLock = null;
		}
	}


}
