/*
 * Records one user's collection of a resource: a collection id, the collecting user and the
 * resource id. It can travel as a Parcelable or through Java serialization, and the parcel holds a
 * long, a nested parcelable and a long in that order.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;

/**
 * <p/>
 * 资源收藏者
 */
public class ResEnshrine implements Parcelable, Serializable
{
    private static final long serialVersionUID = -7394118285054802582L;
    /** 收藏id */
    public long                id = -1;
    /** 收藏者user信息 */
    public User                user;
    /** 收藏资源id */
    public long                fragId;

    // -- Parcelable --//

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        // Flags 0 is passed for the nested User, and a null user round-trips as null.
        dest.writeParcelable(user, 0);
        dest.writeLong(fragId);
    }

    public static final Parcelable.Creator<ResEnshrine> CREATOR = new Parcelable.Creator<ResEnshrine>() {
        @Override
        public ResEnshrine createFromParcel(Parcel source)
        {
            ResEnshrine enn = new ResEnshrine();
            enn.id = source.readLong();
            // Must stay between the two long reads to mirror writeToParcel.
            enn.user = source.readParcelable(getClass().getClassLoader());
            enn.fragId = source.readLong();
            return enn;
        }

        @Override
        public ResEnshrine[] newArray(int size)
        {
            return new ResEnshrine[size];
        }
    };

}
