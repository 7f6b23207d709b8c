/*
 * Adjusts vibrance on the GPU. setAmountPercent clamps and scales the percent, onInit finds the
 * uniform after the program is linked, and each draw uploads the value, so a change shows from the
 * next frame.
 */
package com.bririrex.app.ui.util.filter.single;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Vibrance: raises the saturation of dull colours more than of vivid ones, so skin keeps its
 * tone. The amount goes from -100 to 100 percent; 0 leaves the picture.
 */
public class VVibranceFilter extends GPUImageFilter {
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    /**
     * Each channel is pushed away from the pixel's brightest channel, by a factor that grows with
     * how far that channel stands above the average. For (0.8, 0.4, 0.4) at vibrance 0.5, amt is
     * 0.267 × -1.5 = -0.4, so green and blue drop to 0.24 and red stays. A grey pixel has mx equal
     * to the average and is left as it is.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float vibrance;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float average = (color.r + color.g + color.b) / 3.0;\n"
            + "    float mx = max(color.r, max(color.g, color.b));\n"
            + "    float amt = (mx - average) * (-vibrance * 3.0);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, vec3(mx), amt), color.a);\n"
            + "}\n";

    /** -1..1 */
    private float vibrance;
    private int vibranceLoc;

    public VVibranceFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        vibranceLoc = GLES20.glGetUniformLocation(getProgram(), "vibrance");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(vibranceLoc, vibrance);
    }

    public void setAmountPercent(float percent) {
        vibrance = Math.max(-100f, Math.min(100f, percent)) / 100f;
    }
}
