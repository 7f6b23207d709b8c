/*
 * Holds four free-text fields and moves as Parcelable or Serializable. It has two layered
 * completeness checks, the stricter one building on the looser. No field is checked for format.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 用户保密信息（一键上报的收款人资料）
 */
public class SecrecyInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    /** 真实姓名 */
    public String realName;
    /** 身份证号 */
    public String idCardNo;
    /** 银行卡号 */
    public String bankCardNo;
    /** 开户行 */
    public String bankInfo;

    public SecrecyInfo() {
    }

    /**
     * 已填写姓名和身份证号
     */
    @JsonIgnore
    public boolean isValid() {
        // TextUtils.isEmpty treats both null and "" as empty, but a string of spaces counts as
        // filled. @JsonIgnore keeps this getter from being written as a "valid" JSON property.
        return !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCardNo);
    }

    /**
     * 资料完整：姓名、身份证号、银行卡号和开户行都已填写
     */
    @JsonIgnore
    public boolean isStrictValid() {
        return isValid() && !TextUtils.isEmpty(bankCardNo) && !TextUtils.isEmpty(bankInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Four strings are written in a fixed order, and the Parcel constructor reads them back one
     * for one; adding a field means adding it at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.realName);
        dest.writeString(this.idCardNo);
        dest.writeString(this.bankCardNo);
        dest.writeString(this.bankInfo);
    }

    protected SecrecyInfo(Parcel in) {
        this.realName = in.readString();
        this.idCardNo = in.readString();
        this.bankCardNo = in.readString();
        this.bankInfo = in.readString();
    }

    public static final Creator<SecrecyInfo> CREATOR = new Creator<SecrecyInfo>() {
        @Override
        public SecrecyInfo createFromParcel(Parcel source) {
            return new SecrecyInfo(source);
        }

        @Override
        public SecrecyInfo[] newArray(int size) {
            return new SecrecyInfo[size];
        }
    };
}
