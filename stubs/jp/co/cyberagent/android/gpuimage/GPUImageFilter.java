// Stand-in for GPUImage's GPUImageFilter (a GPU renderer that can't run here: a plain filter
// that keeps its shaders and the values set on it, links no program and draws nothing).
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n varying vec2 textureCoordinate;\n"
            + "void main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    private final String vertexShader;
    private final String fragmentShader;
    private final Map<Integer, Float> floats = new HashMap<Integer, Float>();
    private int glProgId;
    private boolean isInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public final void init() {
        onInit();
        isInitialized = true;
        onInitialized();
    }

    /**
     * Empty here, so getProgram stays 0; GPUImageFilter's onInit compiles and links the shaders
     * into a program.
     */
    public void onInit() {
    }

    public void onInitialized() {
    }

    public final void destroy() {
        isInitialized = false;
        onDestroy();
    }

    public void onDestroy() {
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public int getProgram() {
        return glProgId;
    }

    /** Draws nothing: there is no GL context. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }

    protected void onDrawArraysPre() {
    }

    /**
     * Only records the value; GPUImageFilter queues a glUniform1f call that runs on the next draw.
     */
    protected void setFloat(int location, float value) {
        floats.put(location, value);
    }
}
