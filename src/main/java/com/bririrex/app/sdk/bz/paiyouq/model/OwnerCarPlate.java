/*
 * Holds a car plate with its id, and can be passed as a Parcel, Java-serialized or cloned. The
 * Parcel writes id then plate, and CREATOR reads them back in that order.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;

/**
 * 车主的车牌
 */
public class OwnerCarPlate implements Parcelable, Serializable, Cloneable {
	private static final long serialVersionUID = 643507382616417425L;
	public long id;
	public String plate;

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Field order here must match createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(plate);
	}
	
	public static final Parcelable.Creator<OwnerCarPlate> CREATOR = new Parcelable.Creator<OwnerCarPlate>() {
		@Override
		public OwnerCarPlate createFromParcel(Parcel in) {
			OwnerCarPlate result = new OwnerCarPlate();
			result.id = in.readLong();
			result.plate = in.readString();
			return result;
		}
	
		@Override
		public OwnerCarPlate[] newArray(int size) {
			return new OwnerCarPlate[size];
		}
	};

	/**
	 * Shallow copy; if super.clone throws, the error is logged and this same object is returned,
	 * so the result is never null.
	 */
	@Override
	public OwnerCarPlate clone() {
		OwnerCarPlate owner = null;
		try {
			owner = (OwnerCarPlate) super.clone();
		} catch (Exception e) {
			VLog.e("CarOwnerInfo.clone()", e);
		}
		return owner == null ? this : owner;
	}

}
