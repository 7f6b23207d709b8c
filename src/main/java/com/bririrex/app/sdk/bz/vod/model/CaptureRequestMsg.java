/*
 * Control message that pairs an action with the camera it targets remotely.
 */
package com.bririrex.app.sdk.bz.vod.model;

/**
 * 远程抓拍/封面/停车模式等控制消息
 */
public class CaptureRequestMsg extends TopvdnMsg {
	private static final long serialVersionUID = 1L;

	/** 远程操作的相机：0 默认后摄，1 反之 */
	public int remoteOptCam;

	public CaptureRequestMsg(String action) {
		super(action);
	}

	public CaptureRequestMsg(VodDevice dev, String action) {
		// A null device gives remoteOptCam 0, the same value the action-only constructor leaves.
		super(action);
		// Captures from the camera currently shown remotely.
		remoteOptCam = dev != null ? dev.getCurRemoteOptCam() : 0;
	}
}
