/*
 * Plain holder for the fields of one resource package entry; the public fields are filled
 * elsewhere, and toString lists all of them for logs.
 */
package com.bririrex.app.sdk.bz.resmgr.model;

/**
 * 服务器下发的可更新资源包（图标、颜色等）信息
 */
public class ResourceModel {
    public int errorCode;
    /** 资源状态 */
    public int resourceStatus;
    /** 资源类型 */
    public int resourceType;
    /** 客户端类型 */
    public int clientType;
    public String md5;
    /** 资源包下载地址 */
    public String url;
    public long uploadTime;
    /** 生效时间 */
    public long startTime;
    /** 失效时间 */
    public long endTime;
    /** 资源适用的最低 android 版本 */
    public String androidMinVersion;
    /** 资源适用的最低 ios 版本 */
    public String iosMinVersion;
    /** 主题颜色，0x 或 # 开头 */
    public String color;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and print as null when unset; numeric fields
        // print as plain numbers.
        return "ResourceModel{errorCode=" + errorCode + ", resourceStatus=" + resourceStatus + ", resourceType="
                + resourceType + ", clientType=" + clientType + ", md5='" + md5 + "', url='" + url + "', uploadTime="
                + uploadTime + ", startTime=" + startTime + ", endTime=" + endTime + ", androidMinVersion='"
                + androidMinVersion + "', iosMinVersion='" + iosMinVersion + "', color='" + color + "'}";
    }
}
