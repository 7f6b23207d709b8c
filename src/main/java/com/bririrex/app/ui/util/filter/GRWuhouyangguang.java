/*
 * Applies a fixed look through six filters, run in list order: white balance, contrast, exposure,
 * HSL, saturation and vibrance. onInit, after super.onInit, takes each filter back from mFilters
 * by its index and sets one or two fixed values.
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

public class GRWuhouyangguang extends GPUImageFilterGroup {

    private VWhiteBalanceFilter whiteBalanceFilter;
    private VContrastFilter contrastFilter;
    private VExposureFilter exposureFilter;
    private VHslFilter hslFilter;
    private VSaturationFilter saturationFilter;
    private VVibranceFilter vibranceFilter;

    public GRWuhouyangguang() {
        super(getFilterList());
    }

    private static List<GPUImageFilter> getFilterList() {
        List<GPUImageFilter> list = new ArrayList<GPUImageFilter>();
        list.add(new VWhiteBalanceFilter());
        list.add(new VContrastFilter());
        list.add(new VExposureFilter());
        list.add(new VHslFilter());
        list.add(new VSaturationFilter());
        list.add(new VVibranceFilter());
        return list;
    }

    @Override
    public void onInit() {
        super.onInit();

        // These indices mirror getFilterList; change both together, or the casts fail.
        whiteBalanceFilter = (VWhiteBalanceFilter) mFilters.get(0);
        contrastFilter = (VContrastFilter) mFilters.get(1);
        exposureFilter = (VExposureFilter) mFilters.get(2);
        hslFilter = (VHslFilter) mFilters.get(3);
        saturationFilter = (VSaturationFilter) mFilters.get(4);
        vibranceFilter = (VVibranceFilter) mFilters.get(5);

        whiteBalanceFilter.setTemperature(5f);
        whiteBalanceFilter.setTint(5f);

        contrastFilter.setContrast(-30f);

        exposureFilter.setExposure(0.92f);

        // The HSL filter gets only its orange and magenta saturation bands set.
        hslFilter.setAmountOrangeSature(-15f);
        hslFilter.setAmountMagentaSature(-25f);

        vibranceFilter.setAmountPercent(10f);

        // Saturation is set after vibrance here, but it still renders before vibrance, because the
        // group follows getFilterList order and not the order of these calls.
        saturationFilter.setSaturation(20f);

    }
}
