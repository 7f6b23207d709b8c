/*
 * Bundles a CarOwnerInfo and an OwnerNeed so both travel together through a Parcel or Java
 * serialization. writeToParcel and createFromParcel handle them as two nested parcelables in the
 * same fixed order.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CarOwner implements Parcelable, Serializable {
    private static final long serialVersionUID = 6353232034824007990L;
    /**
     * Both parts start non-null, but createFromParcel replaces them with whatever readParcelable
     * returns.
     */
    public CarOwnerInfo data = new CarOwnerInfo();
    public OwnerNeed rule = new OwnerNeed();

    public static final Creator<CarOwner> CREATOR = new Creator<CarOwner>() {
        @Override
        public CarOwner createFromParcel(Parcel container) {
            CarOwner item = new CarOwner();
            item.data = container.readParcelable(CarOwnerInfo.class.getClassLoader());
            item.rule = container.readParcelable(OwnerNeed.class.getClassLoader());
            return item;
        }

        @Override
        public CarOwner[] newArray(int size) {
            return new CarOwner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.data, flags);
        parcel.writeParcelable(this.rule, flags);
    }
}
