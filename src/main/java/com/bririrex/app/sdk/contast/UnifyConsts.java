package com.bririrex.app.sdk.contast;

/**
 * 统一的一些常量提取或定义。注意各个需要用到常量的地方
 * 
 */
public class UnifyConsts {
    /**
     * 为了过滤异常文件的最小有效值(byte)
     */
    public final static int DEVICE_DOWN_FILE_MIN_VALID_LENGHT = 100;
}
