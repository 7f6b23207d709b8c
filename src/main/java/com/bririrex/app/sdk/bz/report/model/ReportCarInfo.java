/*
 * Holds a reported car: its plate, engine and frame numbers, violations, series and review state,
 * plus owner data. getCarInfo maps it onto a CarInfo by copying field references, so both objects
 * share the violation list, the user set and the series. Only the plate and vehicle fields,
 * trafficInfo, carSeries, status and msg cross a Parcel. user, userSet, carOwnerInfo and carOwner
 * are left out and come back null after a round trip.
 */
package com.bririrex.app.sdk.bz.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.CarOwner;
import com.bririrex.app.sdk.bz.paiyouq.model.CarOwnerInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * 举报汽车信息
 */
public class ReportCarInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = -8112631811281846637L;
    /**
     * Plate colour codes stored in type. Blue is 0, so a new record defaults to a blue plate; this
     * numbering differs from CardPlateType, where blue is 2.
     */
    public static final int   YELLOW_PLATE     = 1;              // 车牌颜色-黄色
    public static final int   BLUE_PLATE       = 0;          // 车牌颜色-蓝色
    /** 车id **/
    public long               id               = -1;
    /** 车牌 */
    public String             plate;
    /** 车牌颜色 */
    public int                type             = BLUE_PLATE;
    /** 车型id */
    public int                brandCode;
    /** 车型描述 */
    public String             brandDes;
    /** 车引擎号 */
    public String             engineNum;
    /** 车架号 */
    public String             frameNum;
    /** 此车所有违章城市 */
    public String             violationCitys;
    /** 违章信息 */
    public List<ViolationInfo> trafficInfo;
    /**
     * Series of the car. It is parceled between trafficInfo and status, and copied by reference
     * into CarInfo.carSeries.
     */
    public CarSeries          carSeries;
    /** 审核状态 */
    public int                status;
    /**
     * Review message paired with status; both are copied into CarInfo and both are parceled.
     */
    public String             msg;
    /**
     * Excluded from JSON and from the Parcel, so user exists only in memory and is lost when the
     * object crosses a Parcel.
     */
    @JsonIgnore
    public User user;
    /** 此车所有的车主 */
    @JsonIgnore
    public Set<User>          userSet;

    /** 车主信息列表 */
    public CarOwnerInfo       carOwnerInfo;
    /**
     * Owner record set through setCarOwner. Like carOwnerInfo, it is neither copied by getCarInfo
     * nor parceled.
     */
    public CarOwner           carOwner;

    /**
     * Returns a new CarInfo on each call, but assigns references rather than cloning, so a change
     * to the trafficInfo list through either object shows in both. trafficInfo becomes
     * CarInfo.violationInfoList; carOwner and carOwnerInfo have no counterpart and are dropped.
     */
    public CarInfo getCarInfo() {
        CarInfo carInfo = new CarInfo();
        carInfo.id = this.id;
        carInfo.plate = this.plate;
        carInfo.type = this.type;
        carInfo.brandCode = this.brandCode;
        carInfo.brandDes = this.brandDes;
        carInfo.engineNum = this.engineNum;
        carInfo.frameNum = this.frameNum;
        carInfo.violationCitys = this.violationCitys;
        carInfo.user = this.user;
        carInfo.userSet = this.userSet;
        carInfo.violationInfoList = this.trafficInfo;
        carInfo.carSeries = this.carSeries;
        carInfo.status = this.status;
        carInfo.msg = this.msg;

        return carInfo;
    }

    public void setCarOwner(CarOwner carOwner) {
        this.carOwner = carOwner;
    }
    public void setCarOwnerInfo(CarOwnerInfo carOwnerInfo) {
        this.carOwnerInfo = carOwnerInfo;
    }
    @Override
    public String toString() {
        return "ReportCarInfo{" +
                "brandCode=" + brandCode +
                ", id=" + id +
                ", plate='" + plate + '\'' +
                ", type=" + type +
                ", brandDes='" + brandDes + '\'' +
                ", engineNum='" + engineNum + '\'' +
                ", frameNum='" + frameNum + '\'' +
                ", violationCitys='" + violationCitys + '\'' +
                ", trafficInfo=" + trafficInfo +
                ", carSeries=" + carSeries +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                ", user=" + user +
                ", userSet=" + userSet +
                ", violationInfoList=" + trafficInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve values in a fixed order that createFromParcel reads back one for one. A new
     * field has to go at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.plate);
        dest.writeInt(this.type);
        dest.writeInt(this.brandCode);
        dest.writeString(this.brandDes);
        dest.writeString(this.engineNum);
        dest.writeString(this.frameNum);
        dest.writeString(this.violationCitys);
        // writeList stores the list's elements, so each ViolationInfo must be a type Parcel can
        // write; the reader rebuilds the list as an ArrayList using ViolationInfo's class loader.
        dest.writeList(this.trafficInfo);
        dest.writeParcelable(this.carSeries, flags);
        dest.writeInt(this.status);
        dest.writeString(this.msg);
    }

    public static final Creator<ReportCarInfo> CREATOR = new Creator<ReportCarInfo>() {
        @Override
        public ReportCarInfo createFromParcel(Parcel parcel) {
            // Starts from the default constructor, so id -1 and the blue-plate type are set first;
            // every parceled field is then overwritten from the Parcel.
            ReportCarInfo cn = new ReportCarInfo();
            cn.id = parcel.readLong();
            cn.plate = parcel.readString();
            cn.type = parcel.readInt();
            cn.brandCode = parcel.readInt();
            cn.brandDes = parcel.readString();
            cn.engineNum = parcel.readString();
            cn.frameNum = parcel.readString();
            cn.violationCitys = parcel.readString();
            cn.trafficInfo = parcel.readArrayList(ViolationInfo.class.getClassLoader());
            cn.carSeries = parcel.readParcelable(CarSeries.class.getClassLoader());
            cn.status = parcel.readInt();
            cn.msg = parcel.readString();
            return cn;
        }

        @Override
        public ReportCarInfo[] newArray(int i) {
            return new ReportCarInfo[i];
        }
    };
}
