/*
 * Builds a seven-stage GPUImage filter group with preset values: white balance, contrast,
 * exposure, per-color HSL, vignette, saturation and vibrance, rendered in list order.
 * getFilterList feeds the children to the group constructor, and onInit fetches them from mFilters
 * by index to set their parameters, so the list order and those indexes must match. The vignette
 * runs before the saturation and vibrance stages, so those two act on its output.
 */
package com.bririrex.app.ui.util.filter;

import com.bririrex.app.ui.util.filter.single.VContrastFilter;
import com.bririrex.app.ui.util.filter.single.VExposureFilter;
import com.bririrex.app.ui.util.filter.single.VHslFilter;
import com.bririrex.app.ui.util.filter.single.VSaturationFilter;
import com.bririrex.app.ui.util.filter.single.VVibranceFilter;
import com.bririrex.app.ui.util.filter.single.VWhiteBalanceFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * 穿越未来
 */
public class GRChuanyueweilai extends GPUImageFilterGroup {
    private VWhiteBalanceFilter whiteBalanceFilter;
    private VContrastFilter contrastFilter;
    private VExposureFilter exposureFilter;
    private VHslFilter hslFilter;
    private GPUImageVignetteFilter vignetteFilter;
    private VSaturationFilter saturationFilter;
    private VVibranceFilter vibranceFilter;

    public GRChuanyueweilai() {
        super(getFilterList());
    }

    /**
     * The order here fixes both the rendering order and the indexes read in onInit, from 0 for
     * white balance up to 6 for vibrance.
     */
    private static List<GPUImageFilter> getFilterList() {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new VWhiteBalanceFilter());
        filters.add(new VContrastFilter());
        filters.add(new VExposureFilter());
        filters.add(new VHslFilter());
        filters.add(new GPUImageVignetteFilter());
        filters.add(new VSaturationFilter());
        filters.add(new VVibranceFilter());
        return filters;
    }
    @Override
    public void onInit() {
        // Children are initialized by the parent first; the fields below stay null until this
        // method assigns them.
        super.onInit();
        whiteBalanceFilter=(VWhiteBalanceFilter) mFilters.get(0);
        contrastFilter = (VContrastFilter) mFilters.get(1);
        exposureFilter = (VExposureFilter) mFilters.get(2);
        hslFilter = (VHslFilter) mFilters.get(3);
        vignetteFilter = (GPUImageVignetteFilter) mFilters.get(4);
        saturationFilter = (VSaturationFilter) mFilters.get(5);
        vibranceFilter = (VVibranceFilter) mFilters.get(6);
        // Only temperature is set on white balance; tint keeps whatever value the filter starts
        // with.
        whiteBalanceFilter.setTemperature(2f);
        contrastFilter.setContrast(-31);
        exposureFilter.setExposure(1.43f);
        hslFilter.setAmountRedSature(-15);
        hslFilter.setAmountOrangeSature(-15);
        hslFilter.setAmountAquaSature(15);
        hslFilter.setAmountBlueSature(15);
        hslFilter.setAmountPurpleSature(15);
        // Vibrance is configured before saturation here, but the order of setter calls does not
        // change rendering order, which follows the list.
        vibranceFilter.setAmountPercent(10);
        saturationFilter.setSaturation(20);
        vignetteFilter.setVignetteAmount(-36);
        vignetteFilter.setVignetteMidpoint(57);
        vignetteFilter.setVignetteFeather(74);
    }
}
