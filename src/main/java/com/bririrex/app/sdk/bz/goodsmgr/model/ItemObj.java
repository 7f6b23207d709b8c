/*
 * Holds one item attached to a goods record: id, creation time, name and remote path. It moves by
 * Java serialization or as a Parcelable, and as a Parcelable it is how GoodsInfo carries its item
 * list across a Parcel.
 */
package com.bririrex.app.sdk.bz.goodsmgr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ItemObj implements Parcelable, Serializable {
    public long id;
    public long createTime;
    public String name;
    public String remotePath;

    private static final long serialVersionUID = -5746548546139719090L;

    public ItemObj() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, createTime, name, remotePath must match the read order in the Parcel
        // constructor, since values are read back by position alone.
        dest.writeLong(this.id);
        dest.writeLong(this.createTime);
        dest.writeString(this.name);
        dest.writeString(this.remotePath);
    }

    protected ItemObj(Parcel in) {
        this.id = in.readLong();
        this.createTime = in.readLong();
        this.name = in.readString();
        this.remotePath = in.readString();
    }

    public static final Creator<ItemObj> CREATOR = new Creator<ItemObj>() {
        @Override
        public ItemObj createFromParcel(Parcel source) {
            return new ItemObj(source);
        }

        @Override
        public ItemObj[] newArray(int size) {
            return new ItemObj[size];
        }
    };
}
