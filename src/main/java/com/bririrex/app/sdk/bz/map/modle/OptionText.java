/*
 * Pairs Google tile-overlay options with Baidu text options via VOption; both getters return null.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.baidu.mapapi.map.TextOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

public class OptionText implements VOption<TileOverlayOptions, TextOptions> {

	@Override
	public TileOverlayOptions getGoogle() {
		return null;
	}

	@Override
	public TextOptions getBaidu() {
		return null;
	}

}
