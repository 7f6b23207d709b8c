/*
 * One entry of the time ranking: a user, that user's time value and their place. Jackson fills it
 * from the JSON list, and it travels inside AllTrackRank through a Parcel or Java serialization.
 */
package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;

public class TimeRank implements Parcelable, Serializable {
    private static final long serialVersionUID = 6567093482998298455L;
    public User user;
    public int time;
    public int rank;

    public TimeRank() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The user is written with its class name and read back with User's class loader; the
        // order user, time, rank must match the Parcel constructor.
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.time);
        dest.writeInt(this.rank);
    }

    protected TimeRank(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.time = in.readInt();
        this.rank = in.readInt();
    }

    public static final Parcelable.Creator<TimeRank> CREATOR = new Parcelable.Creator<TimeRank>() {
        @Override
        public TimeRank createFromParcel(Parcel source) {
            return new TimeRank(source);
        }

        @Override
        public TimeRank[] newArray(int size) {
            return new TimeRank[size];
        }
    };
}
