/*
 * Pairs a device model's internal name with its numeric device type.
 */
package com.bririrex.app.sdk.bz.usermgr.model.device;

import java.io.Serializable;

/**
 * 产品（设备型号）
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 内部型号名 */
    public String innerName;
    /** 设备类型 */
    public int type;
}
