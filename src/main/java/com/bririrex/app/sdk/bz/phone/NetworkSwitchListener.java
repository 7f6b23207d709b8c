/*
 * Callbacks for internet connection, camera Wi-Fi connection for a device, and camera Wi-Fi
 * disconnection with a byUser flag.
 */
package com.bririrex.app.sdk.bz.phone;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;

public interface NetworkSwitchListener {

	void onInternetConnected(VNetworkInfo connNetInfo);

	void onCameraWifiConnected(Device device);

	void onCameraWifiDisconnected(boolean byUser);
}
