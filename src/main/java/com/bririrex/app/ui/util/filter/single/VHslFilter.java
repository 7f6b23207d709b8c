/*
 * A GPUImage filter whose fragment shader converts each pixel to hue, saturation and lightness,
 * shifts them by per-range amounts and converts back. The 24 setters only store clamped fractions
 * in three Java arrays. onDrawArraysPre uploads them as six vec4 uniforms before each draw, so a
 * change shows on the next frame. onInit must run first, because the uploads use the uniform
 * locations it looks up.
 */
package com.bririrex.app.ui.util.filter.single;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Hue, saturation and luminance per colour range, as in a photo editor's HSL panel: red, orange,
 * yellow, green, aqua, blue, purple and magenta, each amount from -100 to 100 (0 leaves it).
 * A pixel takes the amounts of the two ranges its hue lies between, weighted by closeness.
 * Hue amounts turn the hue by up to 30 degrees, saturation and luminance amounts scale them by
 * up to twice or to nothing.
 */
public class VHslFilter extends GPUImageFilter {
    /**
     * Passes the vertex position and texture coordinate straight through; all the colour work is
     * in the fragment shader.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    /**
     * Hue moves by dh * 30 degrees, wrapped into 0-360. Saturation is multiplied by 1 + ds and
     * clamped to 0-1, so -1 removes it and +1 doubles it up to the limit. The lightness change dl
     * is itself multiplied by the pixel's saturation, so a grey pixel (saturation 0) keeps its
     * lightness. Since hsl2rgb returns plain grey at saturation 0, greys come through unchanged
     * whatever the amounts. Alpha is copied from the input.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec4 hueA; uniform vec4 hueB;\n"
            + "uniform vec4 satA; uniform vec4 satB;\n"
            + "uniform vec4 lumA; uniform vec4 lumB;\n"
            + "vec3 rgb2hsl(vec3 c) {\n"
            + "    float mx = max(max(c.r, c.g), c.b); float mn = min(min(c.r, c.g), c.b);\n"
            + "    float l = (mx + mn) / 2.0; float d = mx - mn;\n"
            + "    if (d < 0.00001) return vec3(0.0, 0.0, l);\n"
            + "    float s = l > 0.5 ? d / (2.0 - mx - mn) : d / (mx + mn);\n"
            + "    float h = mx == c.r ? (c.g - c.b) / d + (c.g < c.b ? 6.0 : 0.0)\n"
            + "            : (mx == c.g ? (c.b - c.r) / d + 2.0 : (c.r - c.g) / d + 4.0);\n"
            + "    return vec3(h * 60.0, s, l);\n"
            + "}\n"
            + "float hue2rgb(float p, float q, float t) {\n"
            + "    t = fract(t);\n"
            + "    if (t < 1.0 / 6.0) return p + (q - p) * 6.0 * t;\n"
            + "    if (t < 0.5) return q;\n"
            + "    if (t < 2.0 / 3.0) return p + (q - p) * (2.0 / 3.0 - t) * 6.0;\n"
            + "    return p;\n"
            + "}\n"
            + "vec3 hsl2rgb(vec3 c) {\n"
            + "    if (c.y <= 0.0) return vec3(c.z);\n"
            + "    float q = c.z < 0.5 ? c.z * (1.0 + c.y) : c.z + c.y - c.z * c.y; float p = 2.0 * c.z - q;\n"
            + "    float h = c.x / 360.0;\n"
            + "    return vec3(hue2rgb(p, q, h + 1.0 / 3.0), hue2rgb(p, q, h), hue2rgb(p, q, h - 1.0 / 3.0));\n"
            + "}\n"
            + "float pick(vec4 a, vec4 b, int i) {\n"
            + "    if (i == 0) return a.x; if (i == 1) return a.y; if (i == 2) return a.z; if (i == 3) return a.w;\n"
            + "    if (i == 4) return b.x; if (i == 5) return b.y; if (i == 6) return b.z; return b.w;\n"
            + "}\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 hsl = rgb2hsl(color.rgb);\n"
            // range centres: red 0, orange 30, yellow 60, green 120, aqua 180, blue 240, purple 270, magenta 300
            + "    float centres[9];\n"
            + "    centres[0] = 0.0; centres[1] = 30.0; centres[2] = 60.0; centres[3] = 120.0; centres[4] = 180.0;\n"
            + "    centres[5] = 240.0; centres[6] = 270.0; centres[7] = 300.0; centres[8] = 360.0;\n"
            + "    int lo = 7; float w = 0.0;\n"
            + "    for (int i = 0; i < 8; i++) {\n"
            + "        if (hsl.x >= centres[i] && hsl.x < centres[i + 1]) { lo = i; w = (hsl.x - centres[i]) / (centres[i + 1] - centres[i]); }\n"
            + "    }\n"
            + "    int hi = lo == 7 ? 0 : lo + 1;\n"
            + "    float dh = mix(pick(hueA, hueB, lo), pick(hueA, hueB, hi), w);\n"
            + "    float ds = mix(pick(satA, satB, lo), pick(satA, satB, hi), w);\n"
            + "    float dl = mix(pick(lumA, lumB, lo), pick(lumA, lumB, hi), w);\n"
            + "    hsl.x = mod(hsl.x + dh * 30.0 + 360.0, 360.0);\n"
            + "    hsl.y = clamp(hsl.y * (1.0 + ds), 0.0, 1.0);\n"
            + "    hsl.z = clamp(hsl.z * (1.0 + dl * hsl.y), 0.0, 1.0);\n"
            + "    gl_FragColor = vec4(hsl2rgb(hsl), color.a);\n"
            + "}\n";

    /**
     * Indices into the amount arrays, in the order of the shader's centres. Indices 0-3 travel in
     * the A uniforms and 4-7 in the B ones, and pick reads them back by index. A pixel of hue 45
     * lies between ORANGE (30) and YELLOW (60) with w = (45 - 30) / 30 = 0.5, so it takes half of
     * each amount. Hue 330 pairs MAGENTA with RED, wrapping round, again at w = 0.5.
     */
    private static final int RED = 0, ORANGE = 1, YELLOW = 2, GREEN = 3, AQUA = 4, BLUE = 5, PURPLE = 6, MAGENTA = 7;
    /** Amounts as fractions (-1..1) per range: hue, saturation, luminance */
    private final float[] hue = new float[8], sature = new float[8], lum = new float[8];
    private int hueALoc, hueBLoc, satALoc, satBLoc, lumALoc, lumBLoc;

    public VHslFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The locations are looked up after super.onInit, which builds the program that getProgram
        // returns. A name not active in the program gives -1, and glUniform4f on -1 does nothing.
        hueALoc = GLES20.glGetUniformLocation(getProgram(), "hueA");
        hueBLoc = GLES20.glGetUniformLocation(getProgram(), "hueB");
        satALoc = GLES20.glGetUniformLocation(getProgram(), "satA");
        satBLoc = GLES20.glGetUniformLocation(getProgram(), "satB");
        lumALoc = GLES20.glGetUniformLocation(getProgram(), "lumA");
        lumBLoc = GLES20.glGetUniformLocation(getProgram(), "lumB");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // All 24 values go up on every draw, not only changed ones, so the shader always sees the
        // arrays as they are at draw time.
        GLES20.glUniform4f(hueALoc, hue[0], hue[1], hue[2], hue[3]);
        GLES20.glUniform4f(hueBLoc, hue[4], hue[5], hue[6], hue[7]);
        GLES20.glUniform4f(satALoc, sature[0], sature[1], sature[2], sature[3]);
        GLES20.glUniform4f(satBLoc, sature[4], sature[5], sature[6], sature[7]);
        GLES20.glUniform4f(lumALoc, lum[0], lum[1], lum[2], lum[3]);
        GLES20.glUniform4f(lumBLoc, lum[4], lum[5], lum[6], lum[7]);
    }

    private static void set(float[] amounts, int range, float amount) {
        // Clamps to -100..100 and divides by 100: 150 becomes 1.0, -50 becomes -0.5, and 0 leaves
        // the range alone.
        amounts[range] = Math.max(-100f, Math.min(100f, amount)) / 100f;
    }

    /**
     * Hue setters: at 100 the range's colours turn up to 30 degrees forward, at -100 up to 30
     * degrees back.
     */
    public void setAmountRedHue(float amount) { set(hue, RED, amount); }
    public void setAmountOrangeHue(float amount) { set(hue, ORANGE, amount); }
    public void setAmountYellowHue(float amount) { set(hue, YELLOW, amount); }
    public void setAmountGreenHue(float amount) { set(hue, GREEN, amount); }
    public void setAmountAquaHue(float amount) { set(hue, AQUA, amount); }
    public void setAmountBlueHue(float amount) { set(hue, BLUE, amount); }
    public void setAmountPurpleHue(float amount) { set(hue, PURPLE, amount); }
    public void setAmountMagentaHue(float amount) { set(hue, MAGENTA, amount); }

    /**
     * Saturation setters: -100 makes the range's pixels grey, and 100 doubles their saturation up
     * to full.
     */
    public void setAmountRedSature(float amount) { set(sature, RED, amount); }
    public void setAmountOrangeSature(float amount) { set(sature, ORANGE, amount); }
    public void setAmountYellowSature(float amount) { set(sature, YELLOW, amount); }
    public void setAmountGreenSature(float amount) { set(sature, GREEN, amount); }
    public void setAmountAquaSature(float amount) { set(sature, AQUA, amount); }
    public void setAmountBlueSature(float amount) { set(sature, BLUE, amount); }
    public void setAmountPurpleSature(float amount) { set(sature, PURPLE, amount); }
    public void setAmountMagentaSature(float amount) { set(sature, MAGENTA, amount); }

    /**
     * Lightness setters: the effect grows with the pixel's saturation, so dull colours in the
     * range change little.
     */
    public void setAmountRedLum(float amount) { set(lum, RED, amount); }
    public void setAmountOrangeLum(float amount) { set(lum, ORANGE, amount); }
    public void setAmountYellowLum(float amount) { set(lum, YELLOW, amount); }
    public void setAmountGreenLum(float amount) { set(lum, GREEN, amount); }
    public void setAmountAquaLum(float amount) { set(lum, AQUA, amount); }
    public void setAmountBlueLum(float amount) { set(lum, BLUE, amount); }
    public void setAmountPurpleLum(float amount) { set(lum, PURPLE, amount); }
    public void setAmountMagentaLum(float amount) { set(lum, MAGENTA, amount); }
}
