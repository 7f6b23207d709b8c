// Stand-in for GPUImage's GPUImageSharpenFilter (plain: keeps its parameters).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

    private float sharpness;

    /**
     * Kept only; the library passes it to its shader uniform.
     */
    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
