/*
 * Holds one comment on a resource: its author, the target resource id, the text, the user replied
 * to and the commit time. It can travel as a Parcelable or through Java serialization. equals and
 * hashCode look only at id, while compareTo orders by commitDate with the newest first, so sorting
 * and set membership use different keys.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;

public class ResComment implements Comparable<ResComment>, Parcelable, Serializable {
    private static final long serialVersionUID = 6568377650023894860L;
    /** 评论id */
    public long                  id = -1;
    /** 评论的user信息 */
    public User                  user;
    /** 回复的资源id */
    public long                  fragId;
    /** 评论内容 */
    public String                comment;
    /** 回复的那个user */
    public User                  replyToUser;
    /** 评论日期 */
    public long                  commitDate;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResComment that = (ResComment) o;

        // Two comments that both keep the default id of -1 therefore count as equal.
        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Mixes the high and low 32 bits of id, so equal ids always give equal hash codes, as
        // equals requires.
        return 31 + (int) (id ^ (id >>> 32));
    }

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
        // writeParcelable records the User's class name before its data. A null user is written as
        // a null marker that readParcelable returns as null.
        dest.writeParcelable(user, 0);
        dest.writeLong(fragId);
        dest.writeString(comment);
        dest.writeParcelable(replyToUser, 0);
        dest.writeLong(commitDate);
    }

    public static final Parcelable.Creator<ResComment> CREATOR = new Parcelable.Creator<ResComment>() {
        @Override
        public ResComment createFromParcel(Parcel source)
        {
            ResComment resc = new ResComment();
            resc.id = source.readLong();
            // The creator's own class loader resolves the User class named in the parcel.
            resc.user = source.readParcelable(getClass().getClassLoader());
            resc.fragId = source.readLong();
            resc.comment = source.readString();
            resc.replyToUser = source.readParcelable(getClass().getClassLoader());
            resc.commitDate = source.readLong();
            return resc;
        }

        @Override
        public ResComment[] newArray(int size)
        {
            return new ResComment[size];
        }
    };

    @Override
    public int compareTo(ResComment another) {
        // Example: a commitDate of 200 against 100 gives res 100, so this returns -1 and the later
        // comment sorts first.
        long res = commitDate -another.commitDate;
        if (res > 0)
            return -1;
        else if (res < 0)
            return 1;
        return 0;
    }
}
