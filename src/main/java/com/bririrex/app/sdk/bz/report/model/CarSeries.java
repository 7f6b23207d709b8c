/*
 * Describes a car series that carries its brand; equality and hashing use only the series id.
 * getShowLogoPath reuses the brand's logo. It first fills in a brand that lacks coverPath from the
 * report manager reached through AppLib, then returns the cached picture path only when that file
 * exists. The Parcel order is id, brand, name and must stay the same on both sides.
 */
package com.bririrex.app.sdk.bz.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 车系model
 */
public class CarSeries implements Serializable, Parcelable {
    /** id */
    public long     id;
    /** 车系名称 */
    public String   name;
    
    /** 品牌 */
    public CarBrand carBrand;

    /**
     * The default constructor creates an empty brand so getShowLogoPath can read
     * carBrand.coverPath without a null check; the Parcel constructor instead keeps whatever
     * readParcelable returns.
     */
    public CarSeries() {
        carBrand = new CarBrand();
    }
    @JsonIgnore
    public String getShowLogoPath(){
        // When coverPath is empty, the brand is looked up by id and, if found, replaces the
        // carBrand field, so this getter changes the object. If the lookup returns null, the old
        // brand stays and the path below is built with its empty coverPath.
        if(StringUtils.isEmpty(carBrand.coverPath)){
            CarBrand one =AppLib.getInstance().reportMgr.getCarBrandById(carBrand.id);
            if(one != null){
                carBrand = one;
            }
           
        }
        if(new File(StorageMgr.CACHE_TEMP_CAR_BRAND +"beltetix_car_brand_series/brand_pictures/large/"+carBrand.coverPath).exists()){
            return StorageMgr.CACHE_TEMP_CAR_BRAND +"beltetix_car_brand_series/brand_pictures/large/"+carBrand.coverPath;
        }
        return "";
    }
    @Override
    public int hashCode() {
        // Same 64-bit fold as CarBrand but without the factor 31, so a series with id 5 hashes to
        // 5 while a brand with id 5 hashes to 155.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof CarSeries))
            return false;
        CarSeries other = (CarSeries) obj;
        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CarSeries{" +
                "brand=" + carBrand +
                ", id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // The brand is written between id and name with the caller's flags; the Parcel constructor
        // reads it at the same position using CarBrand's class loader.
        dest.writeParcelable(this.carBrand, flags);
        dest.writeString(this.name);
    }

    public CarSeries(Parcel in) {
        this.id = in.readLong();
        this.carBrand = in.readParcelable(CarBrand.class.getClassLoader());
        this.name = in.readString();
    }

    public static final Parcelable.Creator<CarSeries> CREATOR = new Parcelable.Creator<CarSeries>() {
        public CarSeries createFromParcel(Parcel source) {
            return new CarSeries(source);
        }

        public CarSeries[] newArray(int size) {
            return new CarSeries[size];
        }
    };
}
