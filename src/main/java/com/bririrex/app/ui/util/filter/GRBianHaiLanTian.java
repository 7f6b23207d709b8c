/*
 * Builds a fixed six-stage GPUImage filter group with preset values. It applies white balance,
 * saturation, per-color HSL, vibrance, sharpening and a vignette, in that order. The static
 * getFilterList hands the child filters to the group constructor. onInit later reads them back
 * from mFilters by position to set their parameters, so the order of additions and the indexes
 * used in onInit must stay in step.
 */
package com.bririrex.app.ui.util.filter;

import com.bririrex.app.ui.util.filter.single.VHslFilter;
import com.bririrex.app.ui.util.filter.single.VSaturationFilter;
import com.bririrex.app.ui.util.filter.single.VSharpenFilter;
import com.bririrex.app.ui.util.filter.single.VVibranceFilter;
import com.bririrex.app.ui.util.filter.single.VWhiteBalanceFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * 描述:边海蓝田
 */
public class GRBianHaiLanTian extends GPUImageFilterGroup {
    /**
     * Handles to the child filters; they stay null until onInit runs, and they point at the same
     * instances held in mFilters.
     */
    private VWhiteBalanceFilter whiteBalanceFilter;
    private VSaturationFilter saturationFilter;
    private VHslFilter hslFilter;
    private VVibranceFilter vibranceFilter;
    private VSharpenFilter sharpenFilter;
    private GPUImageVignetteFilter vignetteFilter;

    public GRBianHaiLanTian() {
        super(getFilterList());
    }

    /**
     * Static so it can be called inside the super(...) argument before the instance exists; each
     * call creates fresh filter instances, so every group owns its own children.
     */
    private static List<GPUImageFilter> getFilterList() {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new VWhiteBalanceFilter());
        filters.add(new VSaturationFilter());
        filters.add(new VHslFilter());
        filters.add(new VVibranceFilter());
        filters.add(new VSharpenFilter());
        filters.add(new GPUImageVignetteFilter());
        return filters;
    }

    @Override
    public void onInit() {
        // The parent initializes the child filters first, so they are set up before the values
        // below are applied.
        super.onInit();
        // Each cast relies on its index matching the order in getFilterList; reordering either
        // side makes these casts throw ClassCastException.
        whiteBalanceFilter = (VWhiteBalanceFilter) mFilters.get(0);
        saturationFilter = (VSaturationFilter) mFilters.get(1);
        hslFilter = (VHslFilter) mFilters.get(2);
        vibranceFilter = (VVibranceFilter) mFilters.get(3);
        sharpenFilter = (VSharpenFilter) mFilters.get(4);
        vignetteFilter = (GPUImageVignetteFilter) mFilters.get(5);
        whiteBalanceFilter.setTemperature(-40);
        whiteBalanceFilter.setTint(-10);
        saturationFilter.setSaturation(-25);
        hslFilter.setAmountRedSature(10);
        hslFilter.setAmountOrangeSature(-17f);
        hslFilter.setAmountYellowSature(-100f);
        hslFilter.setAmountGreenSature(7f);
        hslFilter.setAmountAquaSature(29f);
        hslFilter.setAmountBlueSature(17f);
        hslFilter.setAmountOrangeLum(10);
        vibranceFilter.setAmountPercent(25);
        sharpenFilter.setSharpness(35);
        vignetteFilter.setVignetteAmount(-56);
        vignetteFilter.setVignetteMidpoint(75);
        vignetteFilter.setVignetteFeather(67);
    }
}
