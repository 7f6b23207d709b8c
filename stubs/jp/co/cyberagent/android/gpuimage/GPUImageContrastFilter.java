// Stand-in for GPUImage's GPUImageContrastFilter (plain: keeps its parameters).
package jp.co.cyberagent.android.gpuimage;


public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast = 1.0f;

    /**
     * Kept only; the library passes it to its shader uniform.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getContrast() {
        return contrast;
    }
}
