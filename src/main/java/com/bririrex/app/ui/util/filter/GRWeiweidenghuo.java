/*
 * Applies a fixed look by chaining five filters: saturation, HSL, vignette, tone curve and
 * vibrance, which the group runs in that list order. getFilterList fixes the order for the
 * superclass constructor. onInit, after super.onInit, casts each mFilters entry back by index and
 * sets its parameters, so the list order and the indices in the casts must stay in step.
 */
package com.bririrex.app.ui.util.filter;

import android.graphics.PointF;

import com.bririrex.app.ui.util.filter.single.VHslFilter;
import com.bririrex.app.ui.util.filter.single.VSaturationFilter;
import com.bririrex.app.ui.util.filter.single.VSplitToneFilter;
import com.bririrex.app.ui.util.filter.single.VVibranceFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class GRWeiweidenghuo extends GPUImageFilterGroup {

    private VSaturationFilter saturationFilter;
    private VHslFilter hslFilter;
    private VSplitToneFilter splitToneFilter;
    private VVibranceFilter vibranceFilter;
    private GPUImageToneCurveFilter toneCurveFilter;
    private GPUImageVignetteFilter vignetteFilter;

    public GRWeiweidenghuo() {
        super(getFilterList());
    }

    /**
     * List order is render order: each filter processes the output of the one before it.
     */
    private static List<GPUImageFilter> getFilterList() {
        List<GPUImageFilter> list = new ArrayList<GPUImageFilter>();
        list.add(new VSaturationFilter());
        list.add(new VHslFilter());
        list.add(new GPUImageVignetteFilter());
        list.add(new GPUImageToneCurveFilter());
        list.add(new VVibranceFilter());
        return list;
    }

    @Override
    public void onInit() {
        super.onInit();

        // If getFilterList is reordered without matching these indices, the casts throw
        // ClassCastException.
        saturationFilter = (VSaturationFilter) mFilters.get(0);
        hslFilter = (VHslFilter) mFilters.get(1);
        vignetteFilter = (GPUImageVignetteFilter) mFilters.get(2);
        toneCurveFilter = (GPUImageToneCurveFilter) mFilters.get(3);
        vibranceFilter = (VVibranceFilter) mFilters.get(4);

        saturationFilter.setSaturation(-5.0f);

        // The preset changes only these hue, saturation and luminance bands; the HSL filter keeps
        // its constructed values for all other bands.
        hslFilter.setAmountRedHue(-18.0f);
        hslFilter.setAmountYellowHue(32.0f);
        hslFilter.setAmountGreenHue(39.0f);
        hslFilter.setAmountAquaHue(12.0f);
        hslFilter.setAmountBlueHue(18.0f);
        hslFilter.setAmountOrangeSature(-14.0f);
        hslFilter.setAmountYellowSature(5.0f);
        hslFilter.setAmountAquaSature(-25.0f);
        hslFilter.setAmountBlueSature(-10.0f);
        hslFilter.setAmountRedLum(-12.0f);
        hslFilter.setAmountOrangeLum(5.0f);
        hslFilter.setAmountYellowLum(-19.0f);
        hslFilter.setAmountGreenLum(-23.0f);
        hslFilter.setAmountAquaLum(-35.0f);
        hslFilter.setAmountBlueLum(-20.0f);

        // 晕影
        vignetteFilter.setVignetteAmount(-70.0f);
        vignetteFilter.setVignetteMidpoint(50.0f);
        vignetteFilter.setVignetteRoundness(-8.0f);
        vignetteFilter.setVignetteFeather(80.0f);

        // 红色通道curve
        PointF[] pointsRed = new PointF[]{
                new PointF(0.0f, 0.075f),
                new PointF(1.0f, 0.882f)
        };
        // Two points per channel give a straight line: a red input of 0.5 becomes 0.075 + 0.5 ×
        // 0.807 ≈ 0.479, which lifts blacks and lowers whites.
        toneCurveFilter.setRedControlPoints(pointsRed);

        // 绿色通道
        PointF[] pointsGreen = new PointF[]{
                new PointF(0.0f, 0.082f),
                new PointF(1.0f, 0.894f),
        };
        // Green and blue use the same two-point form with slightly different ends: black becomes
        // 0.082 green and 0.094 blue against 0.075 red, which gives shadows a slight blue tint.
        toneCurveFilter.setGreenControlPoints(pointsGreen);

        // 蓝色通道
        PointF[] pointsBlue = new PointF[]{
                new PointF(0.0f, 0.094f),
                new PointF(1.0f, 0.867f),
        };
        toneCurveFilter.setBlueControlPoints(pointsBlue);

        // 自然饱和度
        vibranceFilter.setAmountPercent(25f);

    }
}
