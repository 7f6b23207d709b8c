/*
 * Circle options for either map engine via VOption; both getters return null, so callers must
 * handle a null result.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.google.android.gms.maps.model.CircleOptions;

public class OptionCircle implements VOption<CircleOptions, com.baidu.mapapi.map.CircleOptions>{
	public OptionCircle() {
	}

	@Override
	public CircleOptions getGoogle() {
		return null;
	}

	@Override
	public com.baidu.mapapi.map.CircleOptions getBaidu() {
		return null;
	}

}
