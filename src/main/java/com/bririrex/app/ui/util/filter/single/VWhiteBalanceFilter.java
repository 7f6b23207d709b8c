/*
 * Maps a signed slider value to a white-balance temperature for GPUImage, starting from 0, which
 * gives 6504.
 */
package com.bririrex.app.ui.util.filter.single;

import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class VWhiteBalanceFilter extends GPUImageWhiteBalanceFilter {
    @Override
    public void onInit() {
        super.onInit();
        setTemperature(0);
    }

    @Override
    public void setTemperature(float temperature) {
        float start = 6504;
        float end = 16496;
        // Negatives use a separate range: -100 gives 2000 and -50 gives 4102; on the positive side
        // 100 gives 23000.
        if (temperature < 0) {
            start = 2000;
            end = 4204;
            temperature += 100;
        }
        super.setTemperature(temperature / 100 * end + start);
    }
}
