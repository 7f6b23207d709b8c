/*
 * Callback contract for being told a resolution changed, given as an int.
 */
package com.bririrex.app.sdk.bz.livemgr;

public interface IResolutionRatioListenner {
	/**分辨率改变*/
	void resolutionRatioChanged(int props);
}
