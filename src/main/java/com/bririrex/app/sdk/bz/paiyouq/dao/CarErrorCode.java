/*
 * Holds integer result codes for car-owner lookups as public constants, each with its own
 * description. Negative codes (-3 to -63) and positive codes (258 to 260) sit side by side, so a
 * code's sign alone does not tell which case it is.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

public class CarErrorCode {
    /** 查询信息错误*/
    public static final int CAR_OWNER_INFO_ERROR=-6;

    /**代办业务查询次数超标*/
    public static final int CAR_OWNER_QUERY_LIMIT=-43;
    /**授权失败*/
    public static final int CAR_OWNER_ACCREDIT=-40;
    /**该城市车主信息不支持快捷查询*/
    public static final int CAR_OWNER_UNSPORT_QUERY=-3;

    /**查询车架号位数不正确,请确认后重试*/
    public static final int CAR_OWNER_FRAME_NUMBER=258;
    /**查询发动机位数不正确，请确认后重试*/
    public static final int CAR_OWNER_ENGINE=259;
    /**该城市车主信息暂不支持快捷查询*/
    public static final int CAR_OWNER_UNSPORT=260;

    /**车牌信息有误*/
	public static final int CAR_OWNER_PLATE_NUMBER_ERROR = -61;
	/**车架号信息有误*/
	public static final int CAR_OWNER_FRAME_NUMBER_ERROR = -62;
	/**发动机号信息有误*/
	public static final int CAR_OWNER_ENGINE_ERROR = -63;

}
