/*
 * Holds one ranking reply: three lists of entries, a flag and a local fetch time. Jackson fills it
 * from JSON and queryRanks stamps createTime. Parcelable lets it pass between Android components.
 * clone gives callers their own lists, which they can reorder without touching the original.
 */
package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class AllTrackRank implements Serializable, Parcelable, Cloneable {
    private static final long       serialVersionUID = 6985698590187003343L;

    /**
     * The JSON key "code" is bound to this boolean, so the reply's code field sets isNoFriend.
     */
    @JsonProperty("code")
    public boolean                  isNoFriend;
    public ArrayList<ScoreRank>     scoreRank;
    public ArrayList<MileageRank>   mileageRank;
    public ArrayList<TimeRank>      timeRank;

    /**
     * Set from System.currentTimeMillis() after parsing; it is still written to the Parcel and
     * kept by Java serialization.
     */
    @JsonIgnore
    public long                     createTime;

    public AllTrackRank() {

    }

    @Override
    public Object clone() {
        AllTrackRank o = null;
        try {
            // super.clone copies each field as it is; each list is then cloned so the copy owns
            // its own ArrayList, but both lists still hold the same entry objects.
            o = (AllTrackRank) super.clone();
            if (mileageRank != null) {
                o.mileageRank = (ArrayList<MileageRank>) mileageRank.clone();
            }
            if (timeRank!=null){
                o.timeRank = (ArrayList<TimeRank>) timeRank.clone();
            }
            if (scoreRank!=null){
                o.scoreRank = (ArrayList<ScoreRank>) scoreRank.clone();
            }
        } catch (CloneNotSupportedException e) {
            throw (new AssertionError());
        }
        return o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly: createTime, flag byte, then
        // the score, mileage and time lists.
        dest.writeLong(this.createTime);
        dest.writeByte(this.isNoFriend ? (byte) 1 : (byte) 0);
        // writeTypedList writes -1 for a null list, and createTypedArrayList reads that back as
        // null, so null lists survive the round trip.
        dest.writeTypedList(this.scoreRank);
        dest.writeTypedList(this.mileageRank);
        dest.writeTypedList(this.timeRank);
    }

    protected AllTrackRank(Parcel in) {
        this.createTime = in.readLong();
        this.isNoFriend = in.readByte() != 0;
        this.scoreRank = in.createTypedArrayList(ScoreRank.CREATOR);
        this.mileageRank = in.createTypedArrayList(MileageRank.CREATOR);
        this.timeRank = in.createTypedArrayList(TimeRank.CREATOR);
    }

    public static final Creator<AllTrackRank> CREATOR = new Creator<AllTrackRank>() {
        @Override
        public AllTrackRank createFromParcel(Parcel source) {
            return new AllTrackRank(source);
        }

        @Override
        public AllTrackRank[] newArray(int size) {
            return new AllTrackRank[size];
        }
    };
}
