/*
 * Runs a caller-supplied fragment shader over three textures at once: the main input plus two
 * extra textures bound to units 3 and 4, each with its own texture-coordinate attribute. The
 * shader can also read sixteen float uniforms, r1 to r16, whose values are kept in fields so
 * onInit can send them again once the program is linked. onDraw takes an array of texture ids,
 * stores the second and third, and hands the first to the base draw, which then calls
 * onDrawArraysPre to bind the extra textures and their coordinates. The coordinate buffers come
 * from setRotation, which the constructor calls, so they exist before any draw.
 */
package com.bririrex.app.ui.util.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class GRUImageThreeTextInputFilter extends GPUImageFilter {

    /**
     * Attribute and sampler locations for the second input, looked up in onInit; the coordinate
     * buffer holds four (x, y) pairs written by setRotation.
     */
    public int mFilterSecondTextureCoordinateAttribute2;
    public int mFilterInputTextureUniform2;
    private ByteBuffer mTexture2CoordinatesBuffer2;

    /**
     * Same three pieces for the third input, which is bound to texture unit 4 instead of 3.
     */
    public int mFilterSecondTextureCoordinateAttribute3;
    public int mFilterInputTextureUniform3;
    private ByteBuffer mTexture2CoordinatesBuffer3;

    /**
     * Last values given to the setters, kept so onInit can push them into the program once their
     * locations are known; before onInit the location fields still hold their default 0.
     */
    public float r1Value;
    public float r2Value;
    public float r3Value;
    public float r4Value;
    public float r5Value;
    public float r6Value;
    public float r7Value;
    public float r8Value;
    public float r9Value;
    public float r10Value;
    public float r11Value;
    public float r12Value;
    public float r13Value;
    public float r14Value;
    public float r15Value;
    public float r16Value;

    /**
     * Uniform locations for r1 to r16; a name the fragment shader does not declare yields -1 from
     * glGetUniformLocation, and setting a uniform at -1 has no effect in OpenGL ES.
     */
    private int r1Location;
    private int r2Location;
    private int r3Location;
    private int r4Location;
    private int r5Location;
    private int r6Location;
    private int r7Location;
    private int r8Location;
    private int r9Location;
    private int r10Location;
    private int r11Location;
    private int r12Location;
    private int r13Location;
    private int r14Location;
    private int r15Location;
    private int r16Location;

    /**
     * Texture ids for the second and third inputs; -1 means none has been supplied yet, and
     * onDestroy puts them back to -1.
     */
    public int mFilterSourceTexture2 = -1;
    public int mFilterSourceTexture3 = -1;

    private GPUImageFilter firstFilter;
    private GPUImageFilter secondFilter;

    /**
     * The built-in vertex shader copies the xy of three coordinate attributes into
     * textureCoordinate, textureCoordinate2 and textureCoordinate3, so the given fragment shader
     * must read those varyings and sample inputImageTexture2 and inputImageTexture3.
     */
    public GRUImageThreeTextInputFilter(String fragmentShader) {
        this("  attribute vec4 position;\n" +
                "  attribute vec4 inputTextureCoordinate;\n" +
                "  attribute vec4 inputTextureCoordinate2;\n" +
                "  attribute vec4 inputTextureCoordinate3;\n" +
                "  \n" +
                "  varying vec2 textureCoordinate;\n" +
                "  varying vec2 textureCoordinate2;\n" +
                "  varying vec2 textureCoordinate3;\n" +
                "  \n" +
                "  void main()\n" +
                "  {\n" +
                "      gl_Position = position;\n" +
                "      textureCoordinate = inputTextureCoordinate.xy;\n" +
                "      textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "      textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
                "  }\n", fragmentShader);
    }

    public GRUImageThreeTextInputFilter(String vertexShader, String fragmentShader) {
        // setRotation runs here so both coordinate buffers exist before the first draw, because
        // onDrawArraysPre uses them without checking for null.
        super(vertexShader, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }

    /**
     * Index 1 sets the first filter and 2 the second; any other index is ignored.
     */
    public void setFilter(GPUImageFilter filter, int index) {
        if (index == 1) {
            this.firstFilter = filter;
        } else if (index == 2) {
            this.secondFilter = filter;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // These lookups come after super.onInit because that call links the program returned by
        // getProgram.
        mFilterSecondTextureCoordinateAttribute2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2"); 
        GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute2);

        mFilterSecondTextureCoordinateAttribute3 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        mFilterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute3);

        r1Location = GLES20.glGetUniformLocation(getProgram(), "r1");
        r2Location = GLES20.glGetUniformLocation(getProgram(), "r2");
        r3Location = GLES20.glGetUniformLocation(getProgram(), "r3");
        r4Location = GLES20.glGetUniformLocation(getProgram(), "r4");
        r5Location = GLES20.glGetUniformLocation(getProgram(), "r5");
        r6Location = GLES20.glGetUniformLocation(getProgram(), "r6");
        r7Location = GLES20.glGetUniformLocation(getProgram(), "r7");
        r8Location = GLES20.glGetUniformLocation(getProgram(), "r8");
        r9Location = GLES20.glGetUniformLocation(getProgram(), "r9");
        r10Location = GLES20.glGetUniformLocation(getProgram(), "r10");
        r11Location = GLES20.glGetUniformLocation(getProgram(), "r11");
        r12Location = GLES20.glGetUniformLocation(getProgram(), "r12");
        r13Location = GLES20.glGetUniformLocation(getProgram(), "r13");
        r14Location = GLES20.glGetUniformLocation(getProgram(), "r14");
        r15Location = GLES20.glGetUniformLocation(getProgram(), "r15");
        r16Location = GLES20.glGetUniformLocation(getProgram(), "r16");

        // Sends values stored before the locations were known.
        setFloat(r1Location, r1Value);
        setFloat(r2Location, r2Value);
        setFloat(r3Location, r3Value);
        setFloat(r4Location, r4Value);
        setFloat(r5Location, r5Value);
        setFloat(r6Location, r6Value);
        setFloat(r7Location, r7Value);
        setFloat(r8Location, r8Value);
        setFloat(r9Location, r9Value);
        setFloat(r10Location, r10Value);
        setFloat(r11Location, r11Value);
        setFloat(r12Location, r12Value);
        setFloat(r13Location, r13Value);
        setFloat(r14Location, r14Value);
        setFloat(r15Location, r15Value);
        setFloat(r16Location, r16Value);

        if (firstFilter != null) {
            setFilter(firstFilter, 1);
        }
        if (secondFilter != null) {
            setFilter(secondFilter, 2);
        }
    }

    @Override
    public void onDestroy() {
        // Besides the base cleanup, deletes both extra textures, so this filter takes ownership of
        // whatever ids were passed through onDraw; callers must not use them after destroy.
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{
                mFilterSourceTexture2
        }, 0);
        mFilterSourceTexture2 = -1;
        GLES20.glDeleteTextures(1, new int[]{
                mFilterSourceTexture3
        }, 0);
        mFilterSourceTexture3 = -1;
    }

    public void onDraw(final int[] textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // textureId[1] and textureId[2] feed the second and third inputs
        if (textureId.length >= 2) {
            mFilterSourceTexture2 = textureId[1];
        }
        // A shorter array leaves the previous id, or -1, in place for the missing input.
        if (textureId.length >= 3) {
            mFilterSourceTexture3 = textureId[2];
        }
        // textureId[0] is the main input, so an empty array throws ArrayIndexOutOfBoundsException
        // here; the base draw then calls onDrawArraysPre, which binds the ids stored above.
        super.onDraw(textureId[0], cubeBuffer, textureBuffer);

    }
    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute2);
        // Units 3 and 4 keep the extra inputs apart from the unit the base filter uses for the
        // main texture; the sampler uniform gets the unit number, not the texture id.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);

        // glVertexAttribPointer reads from the buffer's current position, so it is rewound first;
        // each vertex takes 2 floats, and stride 0 means tightly packed.
        mTexture2CoordinatesBuffer2.position(0);
        GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute2, 2, GLES20.GL_FLOAT, false, 0,
                mTexture2CoordinatesBuffer2);

        GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute3);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture3);
        GLES20.glUniform1i(mFilterInputTextureUniform3, 4);

        mTexture2CoordinatesBuffer3.position(0);
        GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute3, 2, GLES20.GL_FLOAT, false, 0,
                mTexture2CoordinatesBuffer3);



    }

    /**
     * Both extra inputs get identical coordinates from the same rotation and flips; this does not
     * touch the main texture coordinates passed to onDraw.
     */
    public void setRotation(final Rotation rotation,
                            final boolean flipHorizontal, final boolean flipVertical) {
        // 设置第二个输入纹理的坐标
        float[] buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes hold the 8 floats returned for four corners at 4 bytes each;
        // glVertexAttribPointer can read client memory only from a direct buffer in native byte
        // order.
        ByteBuffer bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer = bBuffer.asFloatBuffer();
        fBuffer.put(buffer);
        // flip moves only the float view's position; the ByteBuffer kept below still sits at
        // position 0 and is rewound again before each draw.
        fBuffer.flip();
        mTexture2CoordinatesBuffer2 = bBuffer;

        // 设置第三个输入纹理的坐标
        float[] buffer3 = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        ByteBuffer bBuffer3 = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer3 = bBuffer3.asFloatBuffer();
        fBuffer3.put(buffer3);
        fBuffer3.flip();
        mTexture2CoordinatesBuffer3 = bBuffer3;
    }

    /**
     * Every setmR setter follows this pattern: the field keeps the value for a later onInit, and
     * setFloat sends it to whatever location has been found so far.
     */
    public void setmR1(float mR1) {
        this.r1Value = mR1;
        setFloat(r1Location, mR1);
    }

    public void setmR2(float mR2) {
        this.r2Value = mR2;
        setFloat(r2Location, mR2);
    }

    public void setmR3(float mR3) {
        this.r3Value = mR3;
        setFloat(r3Location, mR3);
    }

    public void setmR4(float mR4) {
        this.r4Value = mR4;
        setFloat(r4Location, mR4);
    }

    public void setmR5(float mR5) {
        this.r5Value = mR5;
        setFloat(r5Location, mR5);
    }

    public void setmR6(float mR6) {
        this.r6Value = mR6;
        setFloat(r6Location, mR6);
    }

    public void setmR7(float mR7) {
        this.r7Value = mR7;
        setFloat(r7Location, mR7);
    }

    public void setmR8(float mR8) {
        this.r8Value = mR8;
        setFloat(r8Location, mR8);
    }

    public void setmR9(float mR9) {
        this.r9Value = mR9;
        setFloat(r9Location, mR9);
    }

    public void setmR10(float mR10) {
        this.r10Value = mR10;
        setFloat(r10Location, mR10);
    }

    public void setmR11(float mR11) {
        this.r11Value = mR11;
        setFloat(r11Location, mR11);
    }

    public void setmR12(float mR12) {
        this.r12Value = mR12;
        setFloat(r12Location, mR12);
    }

    public void setmR13(float mR13) {
        this.r13Value = mR13;
        setFloat(r13Location, mR13);
    }

    public void setmR14(float mR14) {
        this.r14Value = mR14;
        setFloat(r14Location, mR14);
    }

    public void setmR15(float mR15) {
        this.r15Value = mR15;
        setFloat(r15Location, mR15);
    }

    /**
     * Last of the sixteen slots; adding another needs a new value field, location field, lookup
     * and re-send in onInit as well as a setter.
     */
    public void setmR16(float mR16) {
        this.r16Value = mR16;
        setFloat(r16Location, mR16);
    }
}
