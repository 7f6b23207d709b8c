/*
 * Runnable holding a MediaSwitchTask. vrun calls applyMediaPath on that task's owner with its
 * path, play type and autoPlay, and logs an UnsupportPlayerException instead of letting it escape.
 */
package com.bririrex.app.sdk.player;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

/**
 * 
 * 在新线程中设置直播码流地址
 */
class ApplyMediaRunnable extends VRunnable {
	final MediaSwitchTask owner;
	ApplyMediaRunnable(MediaSwitchTask owner, String name) {
		super(name);
		this.owner = owner;
	}
	
	@Override
	public void vrun() {
		try {
			// Runs off the main thread so opening the live stream does not block the UI; the
			// autoPlay field is passed as createSurfaceView.
			owner.owner.applyMediaPath(owner.path, owner.playType, owner.autoPlay);
		} catch (UnsupportPlayerException e) {
			VLog.e("TcpAndExoPlayerLib", e);
		}
	}
}
