/*
 * Divides a slider value by 150 before GPUImage sharpening, starting at 0; 150 gives sharpness 1.
 */
package com.bririrex.app.ui.util.filter.single;

import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class VSharpenFilter extends GPUImageSharpenFilter {
    @Override
    public void onInit() {
        super.onInit();
        setSharpness(0);
    }

    @Override
    public void setSharpness(float sharpness) {
        super.setSharpness(sharpness / 150);
    }
}
