// Stand-in for GPUImage's GPUImageToneCurveFilter (plain: keeps its parameters).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    private PointF[] redControlPoints, greenControlPoints, blueControlPoints;

    /**
     * Kept only; the library rebuilds its tone-curve texture from these points.
     */
    public void setRedControlPoints(PointF[] points) {
        redControlPoints = points;
    }

    public void setGreenControlPoints(PointF[] points) {
        greenControlPoints = points;
    }

    public void setBlueControlPoints(PointF[] points) {
        blueControlPoints = points;
    }
}
