/*
 * Applies a fixed per-channel color-curve preset through a group that holds one
 * GPUImageToneCurveFilter. getFilterList builds the list for the superclass constructor, and
 * onInit, after super.onInit, takes the filter back from mFilters and sets red, green and blue
 * control points.
 */
package com.bririrex.app.ui.util.filter;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class GRWangxishiguang extends GPUImageFilterGroup {

    private GPUImageToneCurveFilter filter;

    public GRWangxishiguang() {
        super(getFilterList());
    }

    private static List<GPUImageFilter> getFilterList() {
        List<GPUImageFilter> list = new ArrayList<GPUImageFilter>();
        list.add(new GPUImageToneCurveFilter());
        return list;
    }

    @Override
    public void onInit() {
        super.onInit();

        // Index 0 is the only filter that getFilterList adds.
        filter = (GPUImageToneCurveFilter) mFilters.get(0);

        // Red channel curve
        PointF[] pointsRGB = new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(0.254902f, 0.172549f),
                new PointF(0.7254902f, 0.7529412f),
                new PointF(1.0f, 1.0f)
        };
        // Despite its name, pointsRGB goes to the red channel only; each point maps an input level
        // x to an output level y on a 0 to 1 scale.
        filter.setRedControlPoints(pointsRGB);

        PointF[] pointsGreen = new PointF[]{
                new PointF(0.0f, 0.03921569f),
                new PointF(0.5019608f, 0.6431373f),
                new PointF(1.0f, 1.0f)
        };
        filter.setGreenControlPoints(pointsGreen);

        PointF[] pointsBlue = new PointF[]{
                new PointF(0.0f, 0.1333333f),
                new PointF(0.3568628f, 0.4745098f),
                new PointF(0.8352941f, 0.6588236f),
                new PointF(1.0f, 0.8392160f)
        };
        // The blue curve starts at 0.1333 and ends at 0.839, so black gains some blue and full
        // blue input is capped below 1.
        filter.setBlueControlPoints(pointsBlue);
    }


}
