/*
 * Rescales a slider value into GPUImage's contrast factor; onInit starts it at 0, which maps to
 * the neutral factor 1.
 */
package com.bririrex.app.ui.util.filter.single;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;

public class VContrastFilter extends GPUImageContrastFilter {
	@Override
	public void onInit() {
		super.onInit();
		setContrast(0);
	}
	
	/**
	 * For example, 100 gives 1.6 and -100 gives 0.5.
	 */
	@Override
	public void setContrast(float contrast) {
	    // contrast<=1 收缩，>1 拉伸
	    contrast = contrast > 1 ? contrast * 0.006f + 1 : 1 - Math.abs(contrast) * 0.005f;
		super.setContrast(contrast);
	}

}
