/*
 * Holds one violation-payment order and moves it between Android components through a Parcel.
 * CREATOR rebuilds an object by reading the fields in exactly the order writeToParcel writes them,
 * so the two methods must always be changed together. equals and hashCode use the same twelve
 * fields and leave out refundPath, favourable, favourableStatus and userPayNum, so objects that
 * differ only in those fields are equal. compareTo orders records by createTime with the newest
 * first, for sorting order lists.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.report.model.ViolationInfo;

import java.util.List;

public class ViolationOrderInfo implements Parcelable, Comparable<ViolationOrderInfo> {

    /**
     * Compared first in equals and folded first into hashCode; it is the first value written to
     * and read from the parcel.
     */
    public long id;

    public String orderId; //车辆违章缴费订单号
    public String payOrderId;//进行退款的订单号

    public String plate;//车牌号
    public long createTime;//创建时间
    /**
     * Holds one of the VIOLATION_ORDER_STATUS_* constants declared below, from 0 to 5.
     */
    public int status; //订单状态
    //0--未处理
    //1--处理中
    //2--已缴费
    //3--申请退款中
    //4--退款成功
    //5--退款失败

    public int payType;
    //微信支付----11；
    //支付宝支付----21

    public int canRefund;//是否可以退款
    //1-可以。0-否

    public int amount;//支付金额，单位为分
    // 例：5.00 元，传参为：500；
    public int orderType;//订单类型

    /**
     * Parcelled and printed by toString, but not part of equals or hashCode.
     */
    public int favourable;
    public int favourableStatus;//优惠券状态
    //0--已过期 1-未使用  2-使用中

    public ViolationInfo orderDetails; //车辆的违章信息
    /**
     * Written last as a float, so it must stay the final read in createFromParcel.
     */
    public float userPayNum;

    /**
     * Written with Parcel.writeList and read back with readArrayList, so each element must be a
     * type that Parcel.writeValue supports; a null list comes back as null.
     */
    public List<Refund> refundPath;
    //退款的流程
    public String reason;
    //原因

    static final public int PAY_TYPE_WECHAT = 11; //微信支付
    static final public int PAY_TYPE_ALIPAY = 21; //支付宝支付

    static final public int REFUND_ENABLE = 1; //可退款
    static final public int REFUND_DISABLE = 0; //不可退款

    static final public int VIOLATION_ORDER_STATUS_UNTREATED = 0; //未处理
    static final public int VIOLATION_ORDER_STATUS_HANDLING = 1; //处理中
    static final public int VIOLATION_ORDER_STATUS_HANDLE_COMPLETED = 2; //已缴费
    static final public int VIOLATION_ORDER_STATUS_APPLY_REFUND = 3; //申请退款中
    static final public int VIOLATION_ORDER_STATUS_REFUND_COMPLETED = 4; //退款成功
    static final public int VIOLATION_ORDER_STATUS_EXCEPTION = 5; //退款失败


    /**
     * Each read must match the type and position of the matching write in writeToParcel; one
     * misplaced read shifts every later field.
     */
    public static final Creator<ViolationOrderInfo> CREATOR = new Creator<ViolationOrderInfo>() {
        @Override
        public ViolationOrderInfo createFromParcel(Parcel in) {
            ViolationOrderInfo violationOrderInfo = new ViolationOrderInfo();
            violationOrderInfo.id = in.readLong();
            violationOrderInfo.orderId = in.readString();
            violationOrderInfo.payOrderId = in.readString();
            violationOrderInfo.plate = in.readString();
            violationOrderInfo.createTime = in.readLong();
            violationOrderInfo.status = in.readInt();
            violationOrderInfo.payType = in.readInt();
            violationOrderInfo.canRefund = in.readInt();
            violationOrderInfo.amount = in.readInt();
            violationOrderInfo.orderType = in.readInt();
            // Uses ViolationInfo's class loader so the nested Parcelable can be resolved when the
            // parcel is read.
            violationOrderInfo.orderDetails = in.readParcelable(ViolationInfo.class.getClassLoader());
            // Refund's class loader is used to resolve the list elements' class while
            // unparcelling.
            violationOrderInfo.refundPath = in.readArrayList(Refund.class.getClassLoader());
            violationOrderInfo.reason = in.readString();
            violationOrderInfo.favourable = in.readInt();
            violationOrderInfo.favourableStatus = in.readInt();
            violationOrderInfo.userPayNum = in.readFloat();
            return violationOrderInfo;
        }

        @Override
        public ViolationOrderInfo[] newArray(int size) {
            return new ViolationOrderInfo[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a
        // ViolationOrderInfo.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ViolationOrderInfo that = (ViolationOrderInfo) obj;
        if (id != that.id) {
            return false;
        }
        if (status != that.status) {
            return false;
        }
        if (payType != that.payType) {
            return false;
        }
        if (canRefund != that.canRefund) {
            return false;
        }
        if (amount != that.amount) {
            return false;
        }
        if (orderType != that.orderType) {
            return false;
        }
        // Null-safe comparison: two null orderIds count as equal, and a null matches only another
        // null.
        if (orderId != null? !orderId.equals(that.orderId) : that.orderId != null) {
            return false;
        }
        if (payOrderId != null ?!payOrderId.equals(that.payOrderId) : that.payOrderId != null) {
            return false;
        }
        if (plate != null ? !plate.equals(that.plate) : that.plate != null) {
            return false;
        }
        if (createTime != that.createTime) {
            return false;
        }
        if (orderDetails != null ? !orderDetails.equals(that.orderDetails) : that.orderDetails != null) {
            return false;
        }
        return reason != null ? reason.equals(that.reason) : that.reason == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves; for example, id
        // 0x100000002 gives 1 ^ 2 = 3.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (orderId != null ? orderId.hashCode() : 0);
        result = 31 * result + (payOrderId != null ? payOrderId.hashCode() : 0);
        result = 31 * result + (plate != null ? plate.hashCode() : 0);
        // The cast keeps only the low 32 bits of createTime, unlike id, which mixes in its high
        // half.
        result = 31 * result + (int) createTime;
        result = 31 * result + status;
        result = 31 * result + payType;
        result = 31 * result + canRefund;
        result = 31 * result + amount;
        result = 31 * result + orderType;
        result = 31 * result + (orderDetails != null ? orderDetails.hashCode() : 0);
        result = 31 * result + (reason != null ? reason.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints most fields but leaves out payOrderId, canRefund and refundPath.
        return "ViolationOrderInfo{"
                + "id="
                + id
                + ", orderId='"
                + orderId
                + '\''
                + ", plate='"
                + plate
                + '\''
                + ", createTime='"
                + createTime
                + '\''
                + ", status="
                + status
                + ", payType="
                + payType
                + ", amount="
                + amount
                + ", orderType="
                + orderType
                + ", favourable="
                + favourable
                + ", favourableStatus="
                + favourableStatus
                + ", orderDetails="
                + orderDetails
                + ", userPayNum="
                + userPayNum
                + ", reason='"+reason
                + '\''
                +'}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(orderId);
        dest.writeString(payOrderId);
        dest.writeString(plate);
        dest.writeLong(createTime);
        dest.writeInt(status);
        dest.writeInt(payType);
        dest.writeInt(canRefund);
        dest.writeInt(amount);
        dest.writeInt(orderType);
        // A null orderDetails is written as a null marker, and readParcelable turns it back into
        // null.
        dest.writeParcelable(orderDetails, flags);
        dest.writeList(refundPath);
        dest.writeString(reason);
        dest.writeInt(favourable);
        dest.writeInt(favourableStatus);
        dest.writeFloat(userPayNum);
    }

    @Override
    public int compareTo(ViolationOrderInfo o) {
        // Descending by time: with this.createTime 2000 and o.createTime 1000 the difference is
        // 1000, so the method returns -1 and this record sorts first. Equal times return 0.
        long timeDiff = createTime - o.createTime;
        if (timeDiff > 0) {
            return -1;
        } else if (timeDiff < 0) {
            return 1;
        }

        return 0;
    }
}
