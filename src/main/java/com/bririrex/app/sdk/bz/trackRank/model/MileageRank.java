/*
 * One entry of the mileage ranking: a user, that user's mileage and their place. Jackson fills it
 * from the JSON list, and it travels inside AllTrackRank through a Parcel or Java serialization.
 */
package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;

public class MileageRank implements Parcelable, Serializable {
    private static final long serialVersionUID = -4778676097594174694L;
    public User user;
    public int mileage;
    public int rank;

    public MileageRank() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The user is written with its class name and read back with User's class loader; the
        // order user, mileage, rank must match the Parcel constructor.
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.mileage);
        dest.writeInt(this.rank);
    }

    protected MileageRank(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.mileage = in.readInt();
        this.rank = in.readInt();
    }

    public static final Parcelable.Creator<MileageRank> CREATOR = new Parcelable.Creator<MileageRank>() {
        @Override
        public MileageRank createFromParcel(Parcel source) {
            return new MileageRank(source);
        }

        @Override
        public MileageRank[] newArray(int size) {
            return new MileageRank[size];
        }
    };
}
