/*
 * Records one like on a resource: the like id, the liking user and the liked resource id. It can
 * be passed as a Parcelable or kept through Java serialization. The fields go into the parcel as a
 * long, a User parcelable and a long, and CREATOR reads them back in that same order.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;

public class ResFav implements Parcelable,Serializable
{
    private static final long serialVersionUID = 6860486457512372947L;
    /** 点赞id */
    public long                id = -1;
    /** 点赞者user信息 */
    public User                user;
    /**点赞资源id */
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
        // The User is written with its class name so the creator can rebuild the right type, and a
        // null user comes back null.
        dest.writeParcelable(user, 0);
        dest.writeLong(fragId);
    }

    public static final Parcelable.Creator<ResFav> CREATOR = new Parcelable.Creator<ResFav>()
                                                            {
        @Override
        public ResFav createFromParcel(Parcel source)
                                                                {
            ResFav rfav = new ResFav();
            rfav.id = source.readLong();
            // Placed between the two long reads; moving it would shift fragId into the wrong slot.
            rfav.user = source.readParcelable(getClass().getClassLoader());
            rfav.fragId = source.readLong();
            return rfav;
        }

        @Override
        public ResFav[] newArray(int size)
                                                                {
            return new ResFav[size];
        }
    };
}
