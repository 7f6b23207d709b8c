/*
 * Applies a lens vignette on the GPU. The setters clamp the integer settings and scale them into
 * amount and midpoint. onInit looks up the shader's uniforms once the program is linked, and every
 * draw uploads the current values, so a setter takes effect from the next frame. The fragment
 * shader blends each pixel towards black or white by a weight that grows from the midpoint out to
 * the corners.
 */
package com.bririrex.app.ui.util.filter.single;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Lens vignette: darkens (amount below 0) or lightens (above 0) the picture towards its corners,
 * amount from -100 to 100. The midpoint, 0 to 100, sets how far from the centre the change starts:
 * 0 at the centre, 100 in the corners.
 */
public class VLenVignetteFilter extends GPUImageFilter {
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    /**
     * The distance from the centre is divided by 0.7071, the centre-to-corner distance, so d runs
     * from 0 at the centre to 1 in a corner. With midpoint 0.5 and amount -0.5, a corner pixel
     * gets f = 1 and is mixed half-way to black.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float amount;\n"
            + "uniform float midpoint;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float d = distance(textureCoordinate, vec2(0.5)) / 0.7071;\n"
            + "    float f = smoothstep(midpoint, 1.0, d);\n"
            + "    vec3 target = amount < 0.0 ? vec3(0.0) : vec3(1.0);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, target, f * abs(amount)), color.a);\n"
            + "}\n";

    /** -1..1 and 0..1 */
    private float amount, midpoint = 0.5f;
    private int amountLoc, midpointLoc;

    public VLenVignetteFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        amountLoc = GLES20.glGetUniformLocation(getProgram(), "amount");
        midpointLoc = GLES20.glGetUniformLocation(getProgram(), "midpoint");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(amountLoc, amount);
        GLES20.glUniform1f(midpointLoc, midpoint);
    }

    public void setAmount(int amount) {
        // Clamps first, then scales: 150 becomes 100 and then 1.0, and -30 becomes -0.3.
        this.amount = Math.max(-100, Math.min(100, amount)) / 100f;
    }

    public void setMidpoint(int midpoint) {
        this.midpoint = Math.max(0, Math.min(100, midpoint)) / 100f;
    }
}
