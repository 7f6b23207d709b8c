/*
 * Plain holder for a result: errorcode, msg, cityId and status, with the ViolationInfo list in
 * data.
 */
package com.bririrex.app.sdk.bz.report.model;

import java.util.List;

/**
 * 一个车牌对应的多个城市违章信息
 */
public class ViolationData {
    public int errorcode;
    public String msg;
    public String cityId;
    public String status;
    // 违章信息
    public List<ViolationInfo> data;
}
