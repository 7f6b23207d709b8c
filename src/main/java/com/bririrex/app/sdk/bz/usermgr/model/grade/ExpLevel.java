/*
 * Holds the experience cap of one level as a single double that can travel through Java
 * serialization or through an Android Parcel.
 */
package com.bririrex.app.sdk.bz.usermgr.model.grade;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 等级：升到下一级前可达到的最大经验值
 * <p>
 * The server lists the levels in order, level 1 first.
 */
public class ExpLevel implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    /** 本等级经验上限 */
    public double maxExp;

    public ExpLevel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only maxExp goes into the parcel, so the Parcel constructor reads exactly one double
        // back. Any new field needs a matching write and read, in the same order.
        dest.writeDouble(this.maxExp);
    }

    protected ExpLevel(Parcel in) {
        this.maxExp = in.readDouble();
    }

    public static final Creator<ExpLevel> CREATOR = new Creator<ExpLevel>() {
        @Override
        public ExpLevel createFromParcel(Parcel source) {
            return new ExpLevel(source);
        }

        @Override
        public ExpLevel[] newArray(int size) {
            return new ExpLevel[size];
        }
    };
}
