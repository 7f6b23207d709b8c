/*
 * Brightens or darkens an image on the GPU with a custom fragment shader driven by one exposure
 * uniform. The value is kept in a field, and onInit looks up the uniform location once the program
 * exists. onInitialized then pushes the stored value, so a value given to the constructor or set
 * before initialisation still reaches the shader. Later setExposure calls update both the field
 * and the uniform.
 */
package com.bririrex.app.ui.util.filter.single;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 继承GPUImageFilter，曝光效果
 *
 */
public class VExposureFilter extends GPUImageFilter {
    /**
     * Uniform location of exposure, valid only after onInit.
     */
    private int exposureLoc;
    /**
     * Last requested exposure, kept so it can be re-sent in onInitialized.
     */
    private float exposureValue;
    
    public VExposureFilter() {
        this( 1);
    }
    
    /**
     * exposure
     * @param exposure initial exposure value
     */
    public VExposureFilter( final float exposure) {
        // The shader divides exposure by 5 to get n; at or below 0 it multiplies RGB by 2^(n*2.7),
        // so -5 scales by 2^-2.7. Above 0 it picks a knee x that falls linearly from 0.5 at n=0 to
        // 0.2 at n=0.7 and 0.12 at n=1. With y=1-x, channels below x are scaled by y/x and the
        // rest are mapped linearly onto [y,1]. Exposure 5 gives x=0.12, turning 0.06 into 0.44.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", 
                "//0~0.7  0.5~0.2  0.7~1 0.2~0.12\n" +
                " precision highp float;\n" +
                " \n" +
                " varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform highp float exposure;\n" +
                " \n" +
                " void main()\n" +
                "{\n" +
                "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    //\n" +
                "    float normExposure = exposure / 5.0;\n" +
                "    if(normExposure <= 0.0){\n" +
                "        gl_FragColor = vec4(textureColor.rgb * pow(2.0, normExposure*2.7), textureColor.w);\n" +
                "    }else{\n" +
                "        float x;\n" +
                "        if(normExposure <= 0.7){\n" +
                "            x = 0.5 + (0.2-0.5)/(0.7)*normExposure;\n" +
                "        }else{\n" +
                "            x = 0.2 + (0.12-0.2)/(1.0-0.7)*(normExposure - 0.7);\n" +
                "        }\n" +
                "        float y = 1.0 - x;\n" +
                "        float r = textureColor.r;\n" +
                "        float g = textureColor.g;\n" +
                "        float b = textureColor.b;\n" +
                "        if(r < x){\n" +
                "            r = r * y / x;\n" +
                "        }else{\n" +
                "            r = y + (1.0-y)/(1.0-x)*(r-x);\n" +
                "        }\n" +
                "        if(g < x){\n" +
                "            g = g * y / x;\n" +
                "        }else{\n" +
                "            g = y + (1.0-y)/(1.0-x)*(g-x);\n" +
                "        }\n" +
                "        if(b < x){\n" +
                "            b = b * y / x;\n" +
                "        }else{\n" +
                "            b = y + (1.0-y)/(1.0-x)*(b-x);\n" +
                "        }\n" +
                "        gl_FragColor = vec4(r, g, b, textureColor.w);\n" +
                "    }\n" +
                "}\n");
        this.exposureValue = exposure;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Must follow super.onInit, which builds the program that getProgram returns.
        exposureLoc = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setExposure( exposureValue);
    }

    /**
     * 设置属性
     * @param exposure exposure value, 0.0 as the normal level
     */
    public void setExposure( final float exposure) {
        this.exposureValue = exposure;
        setFloat(exposureLoc, this.exposureValue);
    }
    
    
}
