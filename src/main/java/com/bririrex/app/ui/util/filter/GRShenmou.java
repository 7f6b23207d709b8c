/*
 * Builds a five-stage GPUImage filter group: per-color HSL, sharpen, vibrance, a lens vignette and
 * contrast, applied in list order. getFilterList supplies the children, and onInit reads them back
 * from mFilters by index to apply preset values. Most of those presets are hue shifts across all
 * eight HSL bands. Contrast is the last stage, so it acts on the vignetted output.
 */
package com.bririrex.app.ui.util.filter;

import com.bririrex.app.ui.util.filter.single.VContrastFilter;
import com.bririrex.app.ui.util.filter.single.VHslFilter;
import com.bririrex.app.ui.util.filter.single.VLenVignetteFilter;
import com.bririrex.app.ui.util.filter.single.VSharpenFilter;
import com.bririrex.app.ui.util.filter.single.VVibranceFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class GRShenmou extends GPUImageFilterGroup {
    /**
     * Package-private handles that stay null until onInit assigns them from mFilters.
     */
    VHslFilter hslFilter;
    VSharpenFilter sharpenFilter;
    VVibranceFilter vibranceFilter;
    VLenVignetteFilter lenVignetteFilter;
    VContrastFilter contrastFilter;
    public GRShenmou() {
        super(getFilterList());
    }

    private static List<GPUImageFilter> getFilterList() {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new VHslFilter());
        filters.add(new VSharpenFilter());
        filters.add(new VVibranceFilter());
        filters.add(new VLenVignetteFilter());
        filters.add(new VContrastFilter());
        return filters;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The indexes 0 to 4 follow the order of additions in getFilterList; a mismatch makes the
        // casts fail.
        hslFilter=(VHslFilter) mFilters.get(0);
        sharpenFilter=(VSharpenFilter) mFilters.get(1);
        vibranceFilter=(VVibranceFilter) mFilters.get(2);
        lenVignetteFilter=(VLenVignetteFilter) mFilters.get(3);
        contrastFilter =(VContrastFilter) mFilters.get(4);
        // Red, orange and yellow take negative hue amounts, green through purple take positive
        // ones, and magenta is set to 0 explicitly; only the blue band also gets a saturation
        // change.
        hslFilter.setAmountRedHue(-12f);
        hslFilter.setAmountOrangeHue(-16f);
        hslFilter.setAmountYellowHue(-12f);
        hslFilter.setAmountGreenHue(12f);
        hslFilter.setAmountAquaHue(12f);
        hslFilter.setAmountBlueHue(22f);
        hslFilter.setAmountPurpleHue(16f);
        hslFilter.setAmountMagentaHue(0f);
        hslFilter.setAmountBlueSature(20f);
        vibranceFilter.setAmountPercent(29f);
        sharpenFilter.setSharpness(20);
        // The lens vignette gets amount -100 and midpoint 33; no other vignette setting is made
        // here.
        lenVignetteFilter.setAmount(-100);
        lenVignetteFilter.setMidpoint(33);
        contrastFilter.setContrast(30);
    }
}
