/*
 * Holds one server rule as three ints (a code, a rule value and a daily cap) and moves as
 * Serializable or Parcelable.
 */
package com.bririrex.app.sdk.bz.usermgr.model.grade;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 经验/任务增加规则
 * <p>
 * For the time rules (code 21 app use, 22 device use) rule is the number of seconds that earn one
 * experience point and maxNumber the most points that can be earned in a day.
 */
public class AddRule implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    /** 规则编码 */
    public int code;
    /** 规则值 */
    public int rule;
    /** 每天上限 */
    public int maxNumber;

    public AddRule() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ints are written in the order code, rule, maxNumber, and the Parcel
        // constructor reads them back in that order. Because all three are ints, a swapped order
        // would not fail but would silently mix the values.
        dest.writeInt(this.code);
        dest.writeInt(this.rule);
        dest.writeInt(this.maxNumber);
    }

    protected AddRule(Parcel in) {
        this.code = in.readInt();
        this.rule = in.readInt();
        this.maxNumber = in.readInt();
    }

    public static final Creator<AddRule> CREATOR = new Creator<AddRule>() {
        @Override
        public AddRule createFromParcel(Parcel source) {
            return new AddRule(source);
        }

        @Override
        public AddRule[] newArray(int size) {
            return new AddRule[size];
        }
    };
}
