/*
 * Maps a slider value into GPUImage saturation as (v+100)/100, starting at 0: 0 gives 1, -100
 * gives 0, 100 gives 2.
 */
package com.bririrex.app.ui.util.filter.single;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class VSaturationFilter extends GPUImageSaturationFilter {
	@Override
	public void onInit() {
		super.onInit();
		setSaturation(0);
	}
	
	@Override
	public void setSaturation(float saturation) {
		super.setSaturation((saturation + 100) / 100);
	}
}
