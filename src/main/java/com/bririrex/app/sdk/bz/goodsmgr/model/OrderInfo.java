/*
 * Holds one order with its user, type, code, the ems and logistics strings, the goods it covers
 * and the delivery address, plus a status and start and end times. The int constants give the
 * values for type (prize order or gold spending) and for status, running from ORDER_ERROR at -1 to
 * ORDER_EXPIRY_OUTDATE at 9. Equality and hashing rest on id, type and code. Parcel support nests
 * GoodsInfo through its CREATOR and ReceiverAddr through its class loader.
 */
package com.bririrex.app.sdk.bz.goodsmgr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Parcelable, Serializable {
    public long id;
    public long userId;

    public int type;

    public String code;
    public String ems;

    public String logistics;
    public long createTime;
    public List<GoodsInfo> goldItem;
    public ReceiverAddr receiverAddr;

    public int status;
    public String remark;

    public long startTime;
    public long endTime;

    private static final long serialVersionUID = -1778597726946016883L;

    /**
     * Values for type: 0 for a prize order, 1 for an order that spends gold.
     */
    public static final int PRIZE_ORDER = 0;
    public static final int EXPENSE_GOLD = 1;

    public static final int ORDER_ERROR = -1;

    /**
     * Status codes form a sequence from 0 to 9, from incomplete order info up to expiry.
     */
    public static final int ORDER_INFO_UNCOMPLETE = 0;
    public static final int ORDER_GOLD_NOTENOUGH = 1;
    public static final int ORDER_GENERATE = 2;
    public static final int ORDER_ALREADY_PAY = 3;
    public static final int ORDER_DELIVERY = 4;
    public static final int ORDER_SIGN = 5;
    public static final int ORDER_CANCEL = 6;
    public static final int ORDER_RETURNING = 7;
    public static final int ORDER_RETURN_COMPLETE = 8;
    public static final int ORDER_EXPIRY_OUTDATE = 9;

    /**
     * Only status 3 (ORDER_ALREADY_PAY) returns true; a delivered (4) or signed (5) order returns
     * false.
     */
    public boolean isOrderComplete() {
        return status == ORDER_ALREADY_PAY;
    }

    public OrderInfo() {
    }

    /**
     * Leaves id at 0 and code null, so two such orders with the same type are equal under equals
     * until those fields are set.
     */
    public OrderInfo(int type, int status, List<GoodsInfo> goldItem) {
        this.type = type;
        this.status = status;
        this.goldItem = goldItem;
    }

    /**
     * Matches on id, type and code; two null codes match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderInfo orderInfo = (OrderInfo) o;

        if (id != orderInfo.id) return false;
        if (type != orderInfo.type) return false;
        if (code != null ? !code.equals(orderInfo.code) : orderInfo.code != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes exactly the three fields equals checks. A null code adds 0, which agrees with
        // equals treating two null codes as a match.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + type;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "id=" + id +
                ", userId=" + userId +
                ", type=" + type +
                ", code='" + code + '\'' +
                ", ems='" + ems + '\'' +
                ", logistics='" + logistics + '\'' +
                ", createTime=" + createTime +
                ", goldItem=" + goldItem +
                ", receiverAddr=" + receiverAddr +
                ", status=" + status +
                ", remark='" + remark + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.userId);
        dest.writeInt(this.type);
        dest.writeString(this.code);
        dest.writeString(this.ems);
        dest.writeString(this.logistics);
        dest.writeLong(this.createTime);
        // writeTypedList pairs with createTypedArrayList(GoodsInfo.CREATOR) in the constructor.
        // writeParcelable records the class name, so readParcelable needs ReceiverAddr's class
        // loader to rebuild the address.
        dest.writeTypedList(this.goldItem);
        dest.writeParcelable(this.receiverAddr, flags);
        dest.writeInt(this.status);
        dest.writeString(this.remark);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    protected OrderInfo(Parcel in) {
        this.id = in.readLong();
        this.userId = in.readLong();
        this.type = in.readInt();
        this.code = in.readString();
        this.ems = in.readString();
        this.logistics = in.readString();
        this.createTime = in.readLong();
        this.goldItem = in.createTypedArrayList(GoodsInfo.CREATOR);
        this.receiverAddr = in.readParcelable(ReceiverAddr.class.getClassLoader());
        this.status = in.readInt();
        this.remark = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
