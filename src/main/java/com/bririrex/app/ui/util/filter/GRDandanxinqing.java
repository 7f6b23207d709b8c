/*
 * Builds a two-stage GPUImage filter group with preset values: white balance, then a per-color HSL
 * pass. onInit fetches both children from mFilters by index after the parent has initialized them.
 */
package com.bririrex.app.ui.util.filter;

import com.bririrex.app.ui.util.filter.single.VHslFilter;
import com.bririrex.app.ui.util.filter.single.VWhiteBalanceFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * 描述:淡淡心情
 */
public class GRDandanxinqing extends GPUImageFilterGroup {
    private VWhiteBalanceFilter whiteBalanceFilter;
    private VHslFilter hslFilter;
    public GRDandanxinqing() {
        super(getFilterList());
    }

    private static List<GPUImageFilter> getFilterList() {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new VWhiteBalanceFilter());
        filters.add(new VHslFilter());
        return filters;
    }
    @Override
    public void onInit() {
        super.onInit();
        // Indexes 0 and 1 must match the order in getFilterList, or these casts fail.
        whiteBalanceFilter=(VWhiteBalanceFilter) mFilters.get(0);
        hslFilter =(VHslFilter) mFilters.get(1);
        whiteBalanceFilter.setTemperature(-40);
        whiteBalanceFilter.setTint(40);
        // Only the blue hue band of the HSL filter is changed; every other band keeps the filter's
        // starting value.
        hslFilter.setAmountBlueHue(15);
    }
}
