/*
 * Describes a car brand whose identity is its id alone: equals and hashCode use only id, while
 * compareTo orders brands by their initial letter in preName. getShowLogoPath joins the
 * StorageMgr.CACHE_TEMP_CAR_BRAND prefix, a fixed sub-path and coverPath, and returns that path
 * only if the file exists on disk. The Parcel constructor and writeToParcel must keep the same
 * field order: id, name, coverPath, hot, preName.
 */
package com.bririrex.app.sdk.bz.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 品牌model
 */
public class CarBrand implements Serializable, Parcelable ,Comparable<CarBrand> {
    private static final long serialVersionUID = 4640588877109940613L;
    /** id */
    public long       id;
    /** 品牌名称 */
    public String     name;
    /** 品牌logo名称 */
    public String     coverPath;

    /** 热门 1：热门 0：无 */
    public int        hot;

    /** 品牌首字母 */
    public String     preName;

    public CarBrand() {
    }
    @JsonIgnore
    public String getShowLogoPath(){
        // Checks the file system on every call. A missing file yields the empty string, not null,
        // so callers can test the result with isEmpty.
        if(new File(StorageMgr.CACHE_TEMP_CAR_BRAND +"beltetix_car_brand_series/brand_pictures/large/"+coverPath).exists()){
            return StorageMgr.CACHE_TEMP_CAR_BRAND +"beltetix_car_brand_series/brand_pictures/large/"+coverPath;
        }
        return "";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Folds the 64-bit id into 32 bits by xoring its high and low halves, then multiplies by
        // 31; for id 5 the hash is 155. Name, logo and preName do not affect it, which matches
        // equals.
        return prime * (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CarBrand))
            return false;
        CarBrand other = (CarBrand) obj;
        // Two brands with the same id are equal even if name or coverPath differ. A brand built by
        // the no-argument constructor has id 0, so all such brands equal each other.
        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "CarBrand{" +
                "code=" +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", hot=" + hot +
                ", preName='" + preName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.coverPath);
        dest.writeInt(this.hot);
        dest.writeString(this.preName);
    }

    public CarBrand(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.coverPath = in.readString();
        this.hot = in.readInt();
        this.preName = in.readString();
    }

    public static final Parcelable.Creator<CarBrand> CREATOR = new Parcelable.Creator<CarBrand>() {
        public CarBrand createFromParcel(Parcel source) {
            return new CarBrand(source);
        }

        public CarBrand[] newArray(int size) {
            return new CarBrand[size];
        }
    };

    /**
     * Sorts by preName only, so brands with different ids can still compare as 0. A null argument
     * sorts after this brand, and an empty preName sorts after any non-empty one: with
     * this.preName "A" and an empty another.preName the result is -1, and the reverse gives 1.
     */
    @Override
    public int compareTo(CarBrand another) {
        if(another == null){
            return -1;
        }
        if(StringUtils.isEmpty(this.preName)){
            if(StringUtils.isEmpty(another.preName)){
                return 0;
            }else {
                return  1;
            }
        }
        else {
            if(StringUtils.isEmpty(another.preName)){
                return -1;
            }else {
                return  this.preName.compareTo(another.preName);
            }

        }
    }
}
