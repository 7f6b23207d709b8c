/*
 * Holds where one watermark element sits, scaled from a 1080x1920 design space to the recording
 * size. It also has helpers that split "#"-separated config strings into texts, numbers or
 * colours. initData must run before the margin and size fields are read. Subclasses supply isValid
 * and getFilePath, which resolve file names against the WatermarkModel given through
 * setWatermarkModel.
 */
package com.bririrex.app.sdk.bz.ddsport.model;

import android.graphics.Color;

import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

public abstract class AbsBaseWater {
    private static final String TAG = "AbsBaseWater";
    public int        screenW            = 0;
    public int        screenH            = 0;
    public float      screenScaleX       = 0f;// 屏幕和视频比例
    public float      screenScaleY       = 0f;
    public String     backgroundIconName;
    public String     backgroundIconFrame;
    public int        leftMargin         = 0;
    public int        topMargin          = 0;
    public int        viewWidth          = 0;
    public int        viewHeight         = 0;
    /**
     * Gap in design pixels that initData multiplies by screenScaleX in place, so a second call
     * scales the already scaled value: at 0.667, 10 becomes 6, then 4.
     */
    public int        SPACEWITH          =10;

    public abstract boolean isValid();

    public abstract String getFilePath(String fileName);

    public WatermarkModel watermarkModel;

    public void setWatermarkModel(WatermarkModel model) {
        this.watermarkModel = model;
    }

    public static String[] getSpliteSpeed(String valueField, boolean addDefault) {
        if (addDefault) {
            // 如果需要，格式整理
            valueField = valueField.replace(valueField, "-100" + WaterConstant.SPLITE + valueField);
        }

        String[] spArray = valueField.split(WaterConstant.SPLITE);
        float[] spArraySpeed = new float[spArray.length];

        // Each part must parse as a float, or Float.valueOf throws NumberFormatException; the
        // strings, not the floats, are returned.
        for (int i = 0; i < spArray.length; i++) {
            spArraySpeed[i] = Float.valueOf(spArray[i]);
        }

        return spArray;
    }

    public String[] getCommSplite(String data) {
        String[] spArray = data.split(WaterConstant.SPLITE);

        return spArray;
    }

    public int[] getSpliteColor(String data) {
        String[] spArray = data.split(WaterConstant.SPLITE);
        int[] spArrayColor = new int[spArray.length];
        for (int i = 0; i < spArray.length; i++) {
            // 0x73bf00转为#73bf00
            if (spArray[i].contains("0x")) {
                spArray[i] = spArray[i].replace("0x", "#");
                // Color.parseColor throws IllegalArgumentException on a value it can't read;
                // "0x73bf00#red" gives the colour for "#73bf00", then GREEN.
                spArrayColor[i] = Color.parseColor(spArray[i]);
            } else {
                VLog.v(TAG, "Color format is error");
                spArrayColor[i] = Color.GREEN;
            }
        }

        return spArrayColor;
    }

    public void initData(int recordWidth, int recordHeight, boolean recordLands, String data) {
        // Landscape puts the longer side in screenW and divides it by the 1920 design height, so
        // 1280x720 gives 1280/1920 and 720/1080, both about 0.667; portrait puts the shorter side
        // in screenW and divides it by 1080.
        if (recordLands) {
            screenW = recordWidth > recordHeight ? recordWidth : recordHeight;
            screenH = recordWidth > recordHeight ? recordHeight : recordWidth;
            screenScaleX = screenW / (1f * WaterConstant.SCREENH);// 直接横屏计算
            screenScaleY = screenH / (1f * WaterConstant.SCREENW);
        } else {
            screenW = recordWidth > recordHeight ? recordHeight : recordWidth;
            screenH = recordWidth > recordHeight ? recordWidth : recordHeight;
            screenScaleX = screenW / (1f * WaterConstant.SCREENW);// 先将配置的坐标横竖屏郭施做好
            screenScaleY = screenH / (1f * WaterConstant.SCREENH);
        }

        String[] dataStringArray = getCommSplite(data);

        // data needs left, top, width and height as integers, so "540#960#200#100" at 0.667 gives
        // 360, 640, 133 and 66; fewer than four parts throw ArrayIndexOutOfBoundsException.
        leftMargin = (int)(Integer.valueOf(dataStringArray[0]) * screenScaleX);
        topMargin = (int)(Integer.valueOf(dataStringArray[1]) * screenScaleY);
        viewWidth = (int)(Integer.valueOf(dataStringArray[2]) * screenScaleX);
        viewHeight = (int)(Integer.valueOf(dataStringArray[3]) * screenScaleY);
        SPACEWITH = (int)(SPACEWITH * screenScaleX);
    }

    public boolean isNeedDraw() {
        return StringUtils.isEmpty(backgroundIconFrame) ? false : true;
    }

}
