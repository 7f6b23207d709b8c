/*
 * Builds a camera-switch request whose remoteOptCam comes from the device's switchRemoteOptCam, or
 * 0 without a device, with a random id.
 */
package com.bririrex.app.sdk.bz.vod.model;

import java.util.Random;

public class SwitchRemoteCamRequestMsg extends TopvdnMsg {
	public int remoteOptCam;

	public SwitchRemoteCamRequestMsg(VodDevice dev, String action) {
		this.action = action;
		remoteOptCam = dev != null ? dev.switchRemoteOptCam() : 0;
		msgid = String.valueOf(new Random().nextInt(100000));
	}

}
