// Stand-in for GPUImage's GPUImageVignetteFilter (plain: keeps its parameters).
package jp.co.cyberagent.android.gpuimage;


public class GPUImageVignetteFilter extends GPUImageFilter {

    private float amount, midpoint, feather, roundness;

    public void setVignetteAmount(float amount) {
        this.amount = amount;
    }

    public void setVignetteMidpoint(float midpoint) {
        this.midpoint = midpoint;
    }

    public void setVignetteFeather(float feather) {
        this.feather = feather;
    }

    public void setVignetteRoundness(float roundness) {
        this.roundness = roundness;
    }
}
