/*
 * Carries one refund record (a time value, a title, a text body and an int place) between Android
 * components as a Parcelable. writeToParcel flattens the four fields and CREATOR rebuilds a new
 * object by reading them back, so both must keep the same order and types: long, string, string,
 * int.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Refund implements Parcelable
{
    /** 日期 */
    public long                 time;
    /** 标题 */
    public String               title;
    /** 内容 */
    public String               des;
    public int                  place;

    // -- Parcelable --//

    public static final Parcelable.Creator<Refund> CREATOR = new Parcelable.Creator<Refund>()
                                                            {
                                                                @Override
                                                                public Refund createFromParcel(Parcel source)
                                                                {
                                                                    // Reads the fields in exactly the order
                                                                    // writeToParcel writes them. Swapping two reads of
                                                                    // the same type would silently exchange their values
                                                                    // rather than fail.
                                                                    Refund fr = new Refund();
                                                                    fr.time = source.readLong();
                                                                    fr.title = source.readString();
                                                                    // A null title or des written by writeString comes
                                                                    // back as null.
                                                                    fr.des = source.readString();
                                                                    fr.place = source.readInt();
                                                                    return fr;
                                                                }

                                                                @Override
    public Refund[] newArray(int size)
    {
        return new Refund[size];
    }
};

    @Override
    public int describeContents()
    {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(time);
        dest.writeString(title);
        dest.writeString(des);
        dest.writeInt(place);
    }

}
