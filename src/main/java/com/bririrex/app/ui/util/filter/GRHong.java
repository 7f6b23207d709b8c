/*
 * Wraps a single HSL filter in a GPUImage filter group. In onInit it sets the red saturation
 * amount to +80, orange to -90, and yellow through magenta to -100.
 */
package com.bririrex.app.ui.util.filter;

import com.bririrex.app.ui.util.filter.single.VHslFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class GRHong extends GPUImageFilterGroup {
    private VHslFilter hslFilter;

    public GRHong() {
        super(getFilterList());
    }

    private static List<GPUImageFilter> getFilterList() {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new VHslFilter());
        return filters;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The only child sits at index 0; it is assigned after super.onInit, so the field is null
        // before initialization.
        hslFilter=(VHslFilter) mFilters.get(0);
        hslFilter.setAmountRedSature(80.0f);
        hslFilter.setAmountOrangeSature(-90.0f);
        hslFilter.setAmountYellowSature(-100.0f);
        hslFilter.setAmountGreenSature(-100.0f);
        hslFilter.setAmountAquaSature(-100.0f);
        hslFilter.setAmountBlueSature(-100.0f);
        hslFilter.setAmountPurpleSature(-100.0f);
        hslFilter.setAmountMagentaSature(-100.0f);
    }
}
