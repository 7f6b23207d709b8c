// Stand-in for GPUImage's GPUImageWhiteBalanceFilter (plain: keeps its parameters).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature = 5000.0f;
    private float tint;

    /**
     * Kept only; the library turns it into a shader uniform.
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    public float getTemperature() {
        return temperature;
    }
}
