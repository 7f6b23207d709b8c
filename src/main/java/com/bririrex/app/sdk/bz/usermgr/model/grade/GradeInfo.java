/*
 * Models a user's grade: level, experience, gold counters and a list of extra doubles, passed
 * around by Java serialization or by Parcel. writeToParcel and the Parcel constructor form a pair
 * that must keep the same field order and types, ending with the extra list. getExtraGradeInfo is
 * the single path that both of them and callers use to reach that list, so the list is never
 * handed out as null.
 */
package com.bririrex.app.sdk.bz.usermgr.model.grade;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户等级信息（服务器 user 应答中的 "grade" 对象）
 */
public class GradeInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    /** 等级，从1开始 */
    public int level;
    /** 经验值 */
    public double experience;
    /** 金币 */
    public int gold;
    /** 累计金币 */
    public int totalGold;
    /** 本周获得金币 */
    public int weekGold;
    /** 本周使用金币 */
    public int weekUseGold;
    /** 本周获得经验 */
    public double weekGetExp;
    /**
     * 附加信息：{最近一次保存的时间(ms), 当天已获得的经验}
     */
    private List<Double> extraGradeInfo = new ArrayList<Double>();

    public GradeInfo() {
    }

    /**
     * Never null; empty when the server sent no extra info.
     */
    public List<Double> getExtraGradeInfo() {
        // Java deserialization restores this field from the stream instead of running its
        // initializer, so it can arrive null; it is then replaced by an empty list here.
        if (extraGradeInfo == null)
            extraGradeInfo = new ArrayList<Double>();
        return extraGradeInfo;
    }

    @Override
    public String toString() {
        return "GradeInfo{level=" + level + ", experience=" + experience + ", gold=" + gold + ", totalGold="
                + totalGold + ", weekGold=" + weekGold + ", weekUseGold=" + weekUseGold + ", weekGetExp="
                + weekGetExp + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeDouble(this.experience);
        dest.writeInt(this.gold);
        dest.writeInt(this.totalGold);
        dest.writeInt(this.weekGold);
        dest.writeInt(this.weekUseGold);
        dest.writeDouble(this.weekGetExp);
        // writeList tags each Double with its type, and the constructor reads the list back using
        // Double's class loader.
        dest.writeList(getExtraGradeInfo());
    }

    protected GradeInfo(Parcel in) {
        this.level = in.readInt();
        this.experience = in.readDouble();
        this.gold = in.readInt();
        this.totalGold = in.readInt();
        this.weekGold = in.readInt();
        this.weekUseGold = in.readInt();
        this.weekGetExp = in.readDouble();
        // readList appends into the empty list that the field initializer just created, so
        // afterwards the list holds only the parcelled values.
        in.readList(getExtraGradeInfo(), Double.class.getClassLoader());
    }

    public static final Creator<GradeInfo> CREATOR = new Creator<GradeInfo>() {
        @Override
        public GradeInfo createFromParcel(Parcel source) {
            return new GradeInfo(source);
        }

        @Override
        public GradeInfo[] newArray(int size) {
            return new GradeInfo[size];
        }
    };
}
