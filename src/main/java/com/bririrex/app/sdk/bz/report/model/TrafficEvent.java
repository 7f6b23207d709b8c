/*
 * Models a reported traffic violation: its status, type, submitter, time, place, story and car.
 * Helpers derive a display address from location and classify status values. copyNoStory gives a
 * shallow copy without the story, and the Parcel form writes every field in a fixed order that the
 * CREATOR reads back. The status helpers come in static and instance pairs that follow the same
 * rules.
 */
package com.bririrex.app.sdk.bz.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;

/**
 * 违章事件
 */
public class TrafficEvent implements Parcelable,Serializable {
    private static final long serialVersionUID = -5192452075298595690L;
    /** 初始 */
    public static final int   TRAFFIC_EVT_INITED             = 1;
    /** 已提交 */
    public static final int   TRAFFIC_EVT_SUBMIITED          = 2;
    /** 《录像可用，审核通过》 */
    public static final int   TRAFFIC_EVT_ACCEPTED           = 3;
    /** 已拒绝 */
    public static final int   TRAFFIC_EVT_REJECTED           = 4;

    /** 已事实确认，情节处罚 */
    public static final int TRAFFIC_EVT_VIOLATION        = 7;
    /** 已事实确认，需处理 》 */
    public static final int TRAFFIC_EVT_VIOLATION_HANDLE = 8;
    /** id */
    public long               id                             = -1;
    /** 流水号 */
    public String             serialNum;
    /** 状态 */
    public int                status                         = TRAFFIC_EVT_INITED;
    /** 违章类型 */
    public int                type                           = ReportTypeCode.OTHER;
    /** 提交用户 */
    public User               submitUser;
    /** 上报日期 */
    public long               commitDate;
    /** 上报位置 */
    public String             location;
    /** 上报地区code */
    public int                areaCode = -1;
    /** 故事 */
    public Resfrag           story;
    /** 车信息 */
    public CarInfo            carInfo;
    /** 联系电话 */
    public String             contactPhone;
    /**
     * Latitude and longitude start at 999 rather than 0 until they are set; copyNoStory and the
     * Parcel carry them unchanged.
     */
    public double             latitude = 999;
    public double             longitude = 999;
    /** 位置 */
    public int                gpsType;
    /** 违章用户 */
    public String             userName;
    /** 违章描述 */
    public String             wzdes;

    /**
     * Stored in the Parcel as an int, 1 for true and 0 for false.
     */
    public boolean highway;

    /**
     * Makes a new event with every field except story, which stays null. Object fields such as
     * submitUser and carInfo are shared with the source, not cloned.
     */
    public TrafficEvent copyNoStory() {
        TrafficEvent cn = new TrafficEvent();
        cn.id = this.id;
        cn.serialNum = this.serialNum;
        cn.status = this.status;
        cn.type = this.type;
        cn.submitUser = this.submitUser;
        cn.commitDate = this.commitDate;
        cn.location = this.location;
        cn.areaCode = this.areaCode;
        cn.carInfo = this.carInfo;
        cn.contactPhone = this.contactPhone;
        cn.latitude = this.latitude;
        cn.longitude = this.longitude;
        cn.gpsType = this.gpsType;
        cn.userName = this.userName;
        cn.wzdes = this.wzdes;
        cn.highway = this.highway;
        return cn;

    }

    /**
     * Reduces location to its last level: the text after the final "---", and within that the last
     * two "-" parts. For "P---City-CityNorth" the last part starts with the one before it, so
     * "CityNorth" is returned; for "P---City-North" the result is "City-North". Text without "---"
     * is returned whole, and null or empty gives the empty string.
     */
    @JsonIgnore
    public String getShowAdress(){
        if(location == null || location.isEmpty()){
            return "";
        }
        if(!location.contains("---")){
            return location;
        }
        // String.split drops trailing empty parts, so "A-B---" yields levels ["A-B"], and the
        // detail used is "A-B".
        String[] levels =  location.split("---");
        String showAddressDetail = levels[levels.length-1];
        if(!showAddressDetail.contains("-")){
            return showAddressDetail;
        }
        String[] addressLevles =  showAddressDetail.split("-");
        // A level ending in "-" may split to fewer than two elements; that level is then returned whole.
        if(addressLevles.length < 2){
            return showAddressDetail;
        }
        if(addressLevles[addressLevles.length-1].startsWith(addressLevles[addressLevles.length-2])){
            return addressLevles[addressLevles.length-1];
        }else {
            return addressLevles[addressLevles.length-2] +"-"+addressLevles[addressLevles.length-1];
        }
    }
    /**
     * Applies the same rules to any given string, so callers without a TrafficEvent get the same
     * display text. The two bodies are identical, so a change to one needs the same change in the
     * other.
     */
    @JsonIgnore
    public static String getShowAdress(String location){
        if(location == null || location.isEmpty()){
            return "";
        }
        if(!location.contains("---")){
            return location;
        }
        String[] levels =  location.split("---");
        String showAddressDetail = levels[levels.length-1];
        if(!showAddressDetail.contains("-")){
            return showAddressDetail;
        }
        String[] addressLevles =  showAddressDetail.split("-");
        if(addressLevles.length < 2){
            return showAddressDetail;
        }
        if(addressLevles[addressLevles.length-1].startsWith(addressLevles[addressLevles.length-2])){
            return addressLevles[addressLevles.length-1];
        }else {
            return addressLevles[addressLevles.length-2] +"-"+addressLevles[addressLevles.length-1];
        }
    }
    /**
     * True for the six known statuses 1, 2, 3, 4, 7 and 8; any other value, such as 0, 5 or 6,
     * returns false.
     */
    public static boolean isStatusSupportShow(int status){
        if (status == TRAFFIC_EVT_INITED ||  status == TRAFFIC_EVT_SUBMIITED||  status == TRAFFIC_EVT_ACCEPTED||status == TRAFFIC_EVT_REJECTED
                || status == TRAFFIC_EVT_VIOLATION
                || status == TRAFFIC_EVT_VIOLATION_HANDLE
                ){
            return true;
        }
        return false;
    }
    /**
     * Same status set as the static version, applied to this event's status.
     */
    @JsonIgnore
    public boolean isStatusSupportShow(){
        if (status == TRAFFIC_EVT_INITED ||  status == TRAFFIC_EVT_SUBMIITED||  status == TRAFFIC_EVT_ACCEPTED||status == TRAFFIC_EVT_REJECTED
            ||  status == TRAFFIC_EVT_VIOLATION
            || status == TRAFFIC_EVT_VIOLATION_HANDLE
        ){
            return true;
        }
        return false;
    }
    /**
     * True only for accepted, violation and violation-to-handle, codes 3, 7 and 8; submitted (2)
     * and rejected (4) return false.
     */
    public static boolean isHandleStatus(int status){
        if ( status == TRAFFIC_EVT_ACCEPTED
        || status == TRAFFIC_EVT_VIOLATION
        || status == TRAFFIC_EVT_VIOLATION_HANDLE
        ){
            return true;
        }
        return false;
    }
    /**
     * Instance form of the same check, applied to this.status.
     */
    @JsonIgnore
    public boolean isHandleStatus(){
        if ( this.status == TRAFFIC_EVT_ACCEPTED
            || this.status == TRAFFIC_EVT_VIOLATION
            || this.status == TRAFFIC_EVT_VIOLATION_HANDLE
        ){
            return true;
        }
        return false;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.serialNum);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        // Nested objects are written with flags 0. A null object is written as a null marker and
        // read back as null.
        dest.writeParcelable(this.submitUser, 0);
        dest.writeLong(this.commitDate);
        dest.writeString(this.location);
        dest.writeInt(this.areaCode);
        dest.writeParcelable(this.story, 0);
        dest.writeParcelable(this.carInfo, 0);
        dest.writeString(this.contactPhone);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.gpsType);
        dest.writeString(this.userName);
        dest.writeString(this.wzdes);
        dest.writeInt( highway ? 1 : 0);
    }

    public static final Parcelable.Creator<TrafficEvent> CREATOR = new Parcelable.Creator<TrafficEvent>() {
        @Override
        public TrafficEvent createFromParcel(Parcel parcel) {
            // getClass() here is the anonymous Creator class; its class loader is used to read
            // submitUser, story and carInfo.
            ClassLoader classLoader = getClass().getClassLoader();
            // Begins from the defaults, then overwrites every field in the order writeToParcel
            // used; a missed or swapped read would shift all later values.
            TrafficEvent ret = new TrafficEvent();
            ret.id = parcel.readLong();
            ret.serialNum = parcel.readString();
            ret.status = parcel.readInt();
            ret.type = parcel.readInt();
            ret.submitUser = parcel.readParcelable(classLoader);
            ret.commitDate = parcel.readLong();
            ret.location = parcel.readString();
            ret.areaCode = parcel.readInt();
            ret.story = parcel.readParcelable(classLoader);
            ret.carInfo = parcel.readParcelable(classLoader);
            ret.contactPhone = parcel.readString();
            ret.latitude = parcel.readDouble();
            ret.longitude = parcel.readDouble();
            ret.gpsType = parcel.readInt();
            ret.userName = parcel.readString();
            ret.wzdes = parcel.readString();
            // Any int other than 1 reads as false.
            ret.highway = parcel.readInt() == 1;
            return ret;
        }

        @Override
        public TrafficEvent[] newArray(int i) {
            return new TrafficEvent[i];
        }
    };
}
