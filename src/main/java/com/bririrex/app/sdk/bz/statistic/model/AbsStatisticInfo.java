/*
 * Shared fields for count and status rows; the subclass constructors fill name and code from a
 * StatisticConstant item, and every new row starts with isNeedUpload true.
 */
package com.bririrex.app.sdk.bz.statistic.model;

/**
 * 统计信息基类
 * <p>
 * name and code identify the statistic item (see StatisticConstant); isNeedUpload marks rows not
 * yet sent to the server.
 */
public abstract class AbsStatisticInfo {
    /** 本地数据库id */
    public int id;
    public String name;
    public int code;
    public int configType;
    public boolean isNeedUpload = true;
}
