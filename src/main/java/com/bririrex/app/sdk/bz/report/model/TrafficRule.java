/*
 * Holds one traffic rule for a city: its type, city code, rule code, description and two int
 * penalty values. It moves through a Parcel as six values in declaration order. writeToParcel
 * writes them, and the protected Parcel constructor that the CREATOR calls reads them back in the
 * same order.
 */
package com.bririrex.app.sdk.bz.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TrafficRule implements Parcelable ,Serializable {
	
    private static final long serialVersionUID = -6571167806954228233L;
    //违章类型
	public int type;
	//违章地区code
	public int cityCode;
	//违章代码
	public String wzCode;
    //违章描述
	public String wzDes;
	//违章扣分
	public int rewardValue;
	//违章行政处罚
	public int rewardNum;

	public TrafficRule() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeInt(this.cityCode);
		dest.writeString(this.wzCode);
		dest.writeString(this.wzDes);
		dest.writeInt(this.rewardValue);
		dest.writeInt(this.rewardNum);
	}
	 /**
	  * Protected, so code outside this package and its subclasses gets instances from a Parcel
	  * only through CREATOR. The no-argument constructor leaves all fields at their defaults.
	  */
	 protected TrafficRule(Parcel in) {
	        this.type = in.readInt();
	        this.cityCode = in.readInt();
	        this.wzCode = in.readString();
	        this.wzDes = in.readString();
	        this.rewardValue = in.readInt();
	        this.rewardNum = in.readInt();
	    }

	    public static final Creator<TrafficRule> CREATOR = new Creator<TrafficRule>() {
            @Override
            public TrafficRule createFromParcel(Parcel source) {
                return new TrafficRule(source);
            }

            @Override
            public TrafficRule[] newArray(int size) {
                return new TrafficRule[size];
            }
        };
}
