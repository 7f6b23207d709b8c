/*
 * One entry of the score ranking: a user, that user's score and their place. Jackson fills it from
 * the JSON list, and it travels inside AllTrackRank through a Parcel or Java serialization.
 */
package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;

public class ScoreRank implements Parcelable, Serializable {
    private static final long serialVersionUID = 3300831739738241514L;
    public User user;
    public int score;
    public int rank;

    public ScoreRank() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The user is written with its class name and read back with User's class loader; the
        // order user, score, rank must match the Parcel constructor.
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.score);
        dest.writeInt(this.rank);
    }

    protected ScoreRank(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.score = in.readInt();
        this.rank = in.readInt();
    }

    public static final Parcelable.Creator<ScoreRank> CREATOR = new Parcelable.Creator<ScoreRank>() {
        @Override
        public ScoreRank createFromParcel(Parcel source) {
            return new ScoreRank(source);
        }

        @Override
        public ScoreRank[] newArray(int size) {
            return new ScoreRank[size];
        }
    };
}
