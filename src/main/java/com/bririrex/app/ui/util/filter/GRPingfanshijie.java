/*
 * Builds a three-stage GPUImage filter group with preset values: per-color HSL, global saturation
 * and vignette, applied in list order. onInit reads the children back from mFilters by position,
 * so those indexes must match getFilterList.
 */
package com.bririrex.app.ui.util.filter;

import com.bririrex.app.ui.util.filter.single.VHslFilter;
import com.bririrex.app.ui.util.filter.single.VSaturationFilter;
import com.bririrex.app.ui.util.filter.single.VSplitToneFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * 描述:平凡世界
 */
public class GRPingfanshijie extends GPUImageFilterGroup {
    private VHslFilter hslFilter;
    private VSaturationFilter saturationFilter;
    private VSplitToneFilter splitToneFilter;
    private GPUImageVignetteFilter vignetteFilter;

    public GRPingfanshijie() {
        super(getFilterList());
    }

    /**
     * Only three children are added, so the valid indexes in onInit are 0 to 2.
     */
    private static List<GPUImageFilter> getFilterList() {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new VHslFilter());
        filters.add(new VSaturationFilter());
        filters.add(new GPUImageVignetteFilter());
        return filters;
    }

    @Override
    public void onInit() {
        super.onInit();
        hslFilter=(VHslFilter) mFilters.get(0);
        saturationFilter=(VSaturationFilter) mFilters.get(1);
        vignetteFilter=(GPUImageVignetteFilter) mFilters.get(2);
        // The HSL pass sets red saturation to +25, orange to -45 and every later band to -100; the
        // global saturation of -30 then acts on that output.
        hslFilter.setAmountRedSature(25.0f);
        hslFilter.setAmountOrangeSature(-45);
        hslFilter.setAmountYellowSature(-100);
        hslFilter.setAmountGreenSature(-100);
        hslFilter.setAmountAquaSature(-100);
        hslFilter.setAmountBlueSature(-100);
        hslFilter.setAmountPurpleSature(-100);
        hslFilter.setAmountMagentaSature(-100);
        saturationFilter.setSaturation(-30);
        // The vignette is the last stage, so these settings act on the image after its colors have
        // already been adjusted.
        vignetteFilter.setVignetteAmount(-56);
        vignetteFilter.setVignetteMidpoint(75);
        vignetteFilter.setVignetteFeather(67);
    }
}
