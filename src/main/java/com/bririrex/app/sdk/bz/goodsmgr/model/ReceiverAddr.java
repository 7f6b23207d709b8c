/*
 * Holds one delivery address with recipient, location, phone, postcode and a default flag, and
 * moves it by Java serialization or as a Parcelable nested in OrderInfo. Identity is the id alone,
 * which GoodsService relies on when it checks its address cache with contains.
 */
package com.bririrex.app.sdk.bz.goodsmgr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ReceiverAddr implements Parcelable, Serializable {

    public long id;
    public String recipient;
    public String location;
    public String phoneNo;
    public String postcode;

    /**
     * An int flag: isDefaultLoc() is true only for 1, and 0, 2 or -1 all read as not default.
     */
    public int isDefaultLoc;

    public boolean isDefaultLoc() {
        return isDefaultLoc == 1;
    }

    public ReceiverAddr(){}

    public ReceiverAddr(long id, String recipient, String location, String phoneNo, String postcode, int isDefaultLoc) {
        this.id = id;
        this.recipient = recipient;
        this.location = location;
        this.phoneNo = phoneNo;
        this.postcode = postcode;
        this.isDefaultLoc = isDefaultLoc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReceiverAddr that = (ReceiverAddr) o;

        // Only id is compared, so an edited copy of a saved address equals the cached one and
        // List.contains finds it.
        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        return result;
    }

    /**
     * 去掉地址中的 / 符号
     */
    public String getLocation() {
        // replaceAll takes a regex, but "/" has no special meaning there, so each slash is removed
        // literally: "Block 3/Room 5" becomes "Block 3Room 5". The public location field keeps its
        // slashes.
        if (location.contains("/"))
            return location.replaceAll("/", "");
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.recipient);
        dest.writeString(this.location);
        dest.writeString(this.phoneNo);
        dest.writeString(this.postcode);
        dest.writeInt(this.isDefaultLoc);
    }

    protected ReceiverAddr(Parcel in) {
        this.id = in.readLong();
        this.recipient = in.readString();
        this.location = in.readString();
        this.phoneNo = in.readString();
        this.postcode = in.readString();
        this.isDefaultLoc = in.readInt();
    }

    public static final Creator<ReceiverAddr> CREATOR = new Creator<ReceiverAddr>() {
        @Override
        public ReceiverAddr createFromParcel(Parcel source) {
            return new ReceiverAddr(source);
        }

        @Override
        public ReceiverAddr[] newArray(int size) {
            return new ReceiverAddr[size];
        }
    };
}
