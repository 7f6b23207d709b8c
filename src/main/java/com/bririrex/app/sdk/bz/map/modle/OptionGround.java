/*
 * Ground-overlay options for either map engine via VOption; both getters return null, so callers
 * must handle a null result.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.google.android.gms.maps.model.GroundOverlayOptions;

public class OptionGround implements VOption<GroundOverlayOptions, com.baidu.mapapi.map.GroundOverlayOptions> {

	@Override
	public GroundOverlayOptions getGoogle() {
		return null;
	}

	@Override
	public com.baidu.mapapi.map.GroundOverlayOptions getBaidu() {
		return null;
	}

}
