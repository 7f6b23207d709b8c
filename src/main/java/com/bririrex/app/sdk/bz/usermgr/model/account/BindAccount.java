/*
 * Carries the bound phone number as a Parcelable on Android and as a Serializable elsewhere.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 用户绑定的账号
 */
public class BindAccount implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    /** 绑定的手机号 */
    public String bindPhoneNo;

    public BindAccount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds just this one string. The Parcel constructor must read fields in the
        // same order they are written here, and writeString/readString carry null through
        // unchanged.
        dest.writeString(this.bindPhoneNo);
    }

    protected BindAccount(Parcel in) {
        this.bindPhoneNo = in.readString();
    }

    public static final Creator<BindAccount> CREATOR = new Creator<BindAccount>() {
        @Override
        public BindAccount createFromParcel(Parcel source) {
            return new BindAccount(source);
        }

        @Override
        public BindAccount[] newArray(int size) {
            return new BindAccount[size];
        }
    };
}
