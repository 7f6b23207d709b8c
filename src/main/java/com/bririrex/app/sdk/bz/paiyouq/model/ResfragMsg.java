/*
 * A notification record, such as an @ mention, linking the user who caused it to a story through
 * fragId and fragTitle and to the owning user id. It travels between Android components through
 * writeToParcel and CREATOR, which must keep the same field order, and compareTo lets message
 * lists be sorted by commitDate.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * 记录@等提示信息的对象
 * @ClassName: ResfragMsg
 */
public class ResfragMsg implements Parcelable, Comparable<ResfragMsg> {
    /**
     * -1 stays here until an id is assigned, and it is parcelled like any other value.
     */
    public long                 id = -1;
    public User                 occurUser;
    public String               msg;
    public long                 fragId;
    public String               fragTitle;
    public long                 ownerUserId;
    public long                 commitDate;

    public static final Parcelable.Creator<ResfragMsg> CREATOR = new Parcelable.Creator<ResfragMsg>() {
                                                                   public ResfragMsg createFromParcel(
                                                                                                      Parcel source) {
                                                                       // The creator's own class loader is used to rebuild
                                                                       // the nested User.
                                                                       ClassLoader loader = getClass().getClassLoader();
                                                                       ResfragMsg obj = new ResfragMsg();
                                                                       // Each read mirrors the write at the same position
                                                                       // in writeToParcel; a field added to one side only
                                                                       // shifts every later read.
                                                                       obj.id = source.readLong();
                                                                       obj.occurUser = source.readParcelable(loader);
                                                                       obj.msg = source.readString();
                                                                       obj.fragId = source.readLong();
                                                                       obj.fragTitle = source.readString();
                                                                       obj.ownerUserId = source.readLong();
                                                                       obj.commitDate = source.readLong();
                                                                       return obj;
                                                                   }
                                                                   public ResfragMsg[] newArray(int size) {
                                                                       return new ResfragMsg[size];
                                                                   }
                                                               };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(occurUser, 0);
        dest.writeString(msg);
        dest.writeLong(fragId);
        dest.writeString(fragTitle);
        dest.writeLong(ownerUserId);
        dest.writeLong(commitDate);
    }

    //选择记录时间由大到小排列
    @Override
    public int compareTo(ResfragMsg another) {
        // For commitDate 300 against 100 the difference is positive and gives -1, so the newer
        // message comes first; equal dates compare as 0.
        int result = 0;
        long i_temp = commitDate - another.commitDate;
        if (i_temp > 0) {
            result = -1;
        } else if (i_temp < 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

}
