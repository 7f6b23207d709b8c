/*
 * Describes one certification title and can move as Serializable or Parcelable. id and type start
 * at -1 rather than 0, so an object built by the no-argument constructor differs from one holding
 * level 0.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 认证称号
 */
public class Designation implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    public int id = -1;
    /** 称号类型，值越大等级越高 */
    public int type = -1;
    public String des;

    public Designation() {
    }

    @Override
    public String toString() {
        return "Designation{id=" + id + ", type=" + type + ", des='" + des + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, type, des must match the read order in the Parcel constructor; a
        // mismatch would put the wrong ints into id and type.
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.des);
    }

    protected Designation(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.des = in.readString();
    }

    public static final Creator<Designation> CREATOR = new Creator<Designation>() {
        @Override
        public Designation createFromParcel(Parcel source) {
            return new Designation(source);
        }

        @Override
        public Designation[] newArray(int size) {
            return new Designation[size];
        }
    };
}
