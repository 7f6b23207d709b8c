/*
 * Polygon options for either engine via VOption; both getters return null, so callers must handle
 * null.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.google.android.gms.maps.model.PolygonOptions;

public class OptionPolygon implements VOption<PolygonOptions, com.baidu.mapapi.map.PolygonOptions> {

	@Override
	public PolygonOptions getGoogle() {
		return null;
	}

	@Override
	public com.baidu.mapapi.map.PolygonOptions getBaidu() {
		return null;
	}

}
