// Stand-in for GPUImage's GPUImageSaturationFilter (plain: keeps its parameters).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation = 1.0f;

    /**
     * Kept only; the library passes it to its shader uniform.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
