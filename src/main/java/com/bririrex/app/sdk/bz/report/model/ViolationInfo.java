/*
 * Holds one violation record as a plain object with public fields that can travel by Android
 * Parcel, Java serialization or JSON. The Parcel constructor and writeToParcel handle the same 24
 * fields in the same order, so the two must change together. The JsonIgnore methods derive flags
 * from payable, id and handleStatus without becoming JSON properties. compareTo puts records with
 * a larger payable first, then those with a later violationTime. equals matches thirdId, id and
 * decisionNumber, while hashCode uses decisionNumber alone.
 */
package com.bririrex.app.sdk.bz.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ViolationInfo implements Serializable,Parcelable,Comparable<ViolationInfo>{
    private static String TAG = ViolationInfo.class.getSimpleName();
    public static final int ERROR_CODE_PLATE_INVAIL = 10014;
    /**
     * payable takes one of these two values; hasOrder and compareTo read it, and compareTo sorts
     * the larger value first.
     */
    public static final int PAYABLE_ENABLE = 1;         //可缴款
    public static final int PAYABLE_DISABLE = 0;        //不可缴款

    public static final int MSG_TYPE_STATUS_0 = 0;      // 未缴款
    public static final int MSG_TYPE_STATUS_1 = 1;      // 已缴款
    public static final int MSG_TYPE_STATUS_2 = 2;      // 扣分，不需要缴款，线下监交罚款
    public static final int MSG_TYPE_STATUS_3 = 3;

    public static final int HANDLE_STATUS_IDLE = 0;     //未支付
    public static final int HANDLE_STATUS_UN_PAY = 1;   //交易创建成功(待支付)
    public static final int HANDLE_STATUS_PAIED = 2;    //已付款待处理
    public static final int HANDLE_STATUS_HANDLING = 3; //处理中
    public static final int HANDLE_STATUS_HANDLED = 5;  //已经处理完
    public static final int HANDLE_STATUS_FAILD = 6;    //处理失败

    /**
     * Kept fixed so data written by Java serialization still reads back when the class changes in
     * compatible ways.
     */
    private static final long serialVersionUID = 489535138280297781L;

    /**
     * Android calls CREATOR to rebuild instances; createFromParcel passes the parcel straight to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<ViolationInfo> CREATOR = new Parcelable.Creator<ViolationInfo>() {
        @Override
        public ViolationInfo createFromParcel(Parcel source) {
            return new ViolationInfo(source);
        }

        @Override
        public ViolationInfo[] newArray(int size) {
            return new ViolationInfo[size];
        }

    };

    /**
     * Leaves every field at its Java default except handleStatus, which starts at
     * HANDLE_STATUS_IDLE, for code that builds an empty instance and fills the public fields
     * afterwards.
     */
    public ViolationInfo(){

    }
    /**
     * Reads values in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so one read out of place shifts every later value into the wrong field.
     */
    public ViolationInfo(Parcel source){
        this.id = source.readInt();
        this.thirdId = source.readString();
        this.violationTime = source.readString();
        this.violationLocation = source.readString();
        this.fine = source.readInt();
        this.violationCode = source.readString();
        this.collectionOrgan = source.readString();
        this.violationPoints = source.readInt();
        this.decisionNumber = source.readString();
        this.violationBehavior = source.readString();
        this.istreat = source.readString();
        this.payable = source.readInt();
        this.dbf = source.readInt();
        this.znj = source.readInt();
        this.jkze = source.readInt();
        this.handleStatus = source.readInt();
        this.recordId = source.readString();
        this.needviNum = source.readString();
        this.partnerSettingId = source.readString();
        this.carId = source.readString();
        this.violationProvince = source.readString();
        this.violationCity = source.readString();
        this.msgType = source.readInt();
        this.favourable = source.readInt();
    }


    public int id;

    public String thirdId;

    public String violationTime;

    public String violationLocation;

    public int fine;

    public String violationCode;

    public String collectionOrgan;

    public int violationPoints;    //处罚扣分

    public String decisionNumber;

    public String violationBehavior;    // 违法行为

    public String istreat;

    public int payable;

    public int dbf;                 //服务费
    public int znj;                 //滞纳金
    public int jkze;                //缴款总额
    /**
     * isHandled is true only at HANDLE_STATUS_HANDLED (5); the listed codes skip 4.
     */
    public int handleStatus = HANDLE_STATUS_IDLE;
    public String recordId; //订单号
    public String needviNum;
    public String partnerSettingId;
    public String carId;

    public String violationProvince;

    public String violationCity;

    public int msgType ;  // 消息类型, 见 MSG_TYPE_STATUS_*
    public int favourable ; //是否优惠
    /**
     * Returns false for every instance; JsonIgnore keeps this and the two flags below out of
     * Jackson's JSON properties.
     */
    @JsonIgnore
    public boolean isException(){
        return false;
    }

    /**
     * True only when payable is PAYABLE_ENABLE and id is positive, so payable 1 with id 0 gives
     * false.
     */
    @JsonIgnore
    public boolean hasOrder(){
        return payable == PAYABLE_ENABLE && id > 0;
    }

    @JsonIgnore
    public boolean isHandled(){
        return handleStatus == HANDLE_STATUS_HANDLED ;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ViolationInfo)) return false;
        ViolationInfo violationInfo = (ViolationInfo) o;
        return (thirdId != null ? thirdId.equals(violationInfo.thirdId) : violationInfo.thirdId == null) && id == violationInfo.id && !(decisionNumber != null ? !decisionNumber.equals(violationInfo.decisionNumber) : violationInfo.decisionNumber != null);
    }

    @Override
    public int hashCode() {
        return decisionNumber != null ? decisionNumber.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ViolationInfo{" +
                "carId='" + carId + '\'' +
                ", thirdId='" + thirdId + '\'' +
                ", violationTime='" + violationTime + '\'' +
                ", violationLocation='" + violationLocation + '\'' +
                ", fine=" + fine +
                ", violationCode='" + violationCode + '\'' +
                ", collectionOrgan='" + collectionOrgan + '\'' +
                ", violationPoints=" + violationPoints +
                ", decisionNumber='" + decisionNumber + '\'' +
                ", violationBehavior='" + violationBehavior + '\'' +
                ", istreat='" + istreat + '\'' +
                ", payable=" + payable +
                ", dbf=" + dbf +
                ", znj=" + znj +
                ", jkze=" + jkze +
                ", handleStatus=" + handleStatus +
                ", recordId='" + recordId + '\'' +
                ", needviNum='" + needviNum + '\'' +
                ", partnerSettingId='" + partnerSettingId + '\'' +
                ", violationProvince='" + violationProvince + '\'' +
                ", violationCity='" + violationCity + '\'' +
                ", msgType=" + msgType +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.thirdId);
        dest.writeString(this.violationTime);
        dest.writeString(this.violationLocation);
        dest.writeInt(this.fine);
        dest.writeString(this.violationCode);
        dest.writeString(this.collectionOrgan);
        dest.writeInt(this.violationPoints);
        dest.writeString(this.decisionNumber);
        dest.writeString(this.violationBehavior);
        dest.writeString(this.istreat);
        dest.writeInt(this.payable);
        dest.writeInt(this.dbf);
        dest.writeInt(this.znj);
        dest.writeInt(this.jkze);
        dest.writeInt(this.handleStatus);
        dest.writeString(this.recordId);
        dest.writeString(this.needviNum);
        dest.writeString(this.partnerSettingId);
        dest.writeString(this.carId);
        dest.writeString(this.violationProvince);
        dest.writeString(this.violationCity);
        dest.writeInt(this.msgType);
        dest.writeInt(this.favourable);
    }

    @Override
    public int compareTo(ViolationInfo another) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long dateOfAnother = 0;
        long dateOfThis = 0;
        try {
            dateOfAnother = another != null && !StringUtils.isEmpty(another.violationTime) ? simpleDateFormat.parse(another.violationTime).getTime() : 0;
            dateOfThis = !StringUtils.isEmpty(violationTime) ? simpleDateFormat.parse(violationTime).getTime() : 0;
        } catch (ParseException e) {
            VLog.e(TAG, e);
        }

        // Example: another.payable 0 against payable 1 reaches the else branch and returns -1, so
        // this record sorts first.
        if (another != null  && another.payable > payable) {
            return 1;//降序,another排在前
        }else if(another != null  && another.payable < payable){
            return -1;
        }
        // Example: if this time is one hour after another's, the difference is 3600000 ms, above
        // 0, so -1 puts this record first.
        if (dateOfThis - dateOfAnother > 0){
            return -1;//时间晚的排在前
        }else if(dateOfThis - dateOfAnother < 0){
            return 1;
        }else {
            return 0;
        }
    }


}
