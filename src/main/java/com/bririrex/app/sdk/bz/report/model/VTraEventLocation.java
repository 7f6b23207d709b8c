/*
 * A lighter, map-oriented record of a violation event: plate, status, location, coordinates and a
 * cover image. It is Serializable but not Parcelable. Its status checks reuse the TrafficEvent
 * constants with the same rules, and equality depends only on id and exact class.
 */
package com.bririrex.app.sdk.bz.report.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class VTraEventLocation implements Serializable{
    private static final long serialVersionUID = -1030772099068543136L;
    
    public long                 id      = -1;

    // 违章故事的车牌
    public String             plate;
    // 车牌颜色
    public int                carType = 0;
    // 流水号
    public String             serialNum;
    // 状态
    public int                status  = 2;
    // 地理位置
    public String             location;
    public int                areaCode;
    /**
     * Takes the value of ReportTypeCode.OTHER at construction, so a later change to that static
     * affects only objects made afterwards.
     */
    public int wgType = ReportTypeCode.OTHER;
    public double             latitude;
    public double             longitude;
    // 位置
    public int                gpsType = 0; 
    // 提交日期
    public long commitDate;
    // 违章描述
    public String             wzdes;
    
    // 视频封面地址，用于地图页面上面地理区域事件上展示图片
    public String             coverImg;
    /**
     * True for statuses 1, 2, 3, 4, 7 and 8, so the default status 2 counts as shown.
     */
    @JsonIgnore
    public boolean isStatusSupportShow(){
        if (status == TrafficEvent.TRAFFIC_EVT_INITED ||
                status == TrafficEvent.TRAFFIC_EVT_SUBMIITED ||
                status == TrafficEvent.TRAFFIC_EVT_ACCEPTED ||
                status == TrafficEvent.TRAFFIC_EVT_REJECTED ||
        status == TrafficEvent.TRAFFIC_EVT_VIOLATION ||
        status == TrafficEvent.TRAFFIC_EVT_VIOLATION_HANDLE 
                ){
            return true;
        }
        return false;
    }
    /**
     * True for 3, 7 and 8 only, so the default status 2 is not a handle status.
     */
    @JsonIgnore
    public boolean isHandleStatus(){
        if (this.status == TrafficEvent.TRAFFIC_EVT_ACCEPTED
            || status == TrafficEvent.TRAFFIC_EVT_VIOLATION
            || status == TrafficEvent.TRAFFIC_EVT_VIOLATION_HANDLE
        ){
            return true;
        }
        return false;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash is 31 plus the folded id; the default id -1 folds to 0 and hashes to 31.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }
   

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so a subclass instance never equals a base instance even with
        // the same id. All objects left at id -1 are equal to each other.
        if (getClass() != obj.getClass())
            return false;
        VTraEventLocation other = (VTraEventLocation) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
