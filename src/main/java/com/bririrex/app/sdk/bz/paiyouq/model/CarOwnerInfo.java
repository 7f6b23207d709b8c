/*
 * Holds a car owner's identity, licence numbers, vehicle details and four document photos, and
 * moves between components through Android Parcel, Java serialization or JSON. Each photo has a
 * server-side path and a local cache path: the local getters build the local path from the server
 * path's file name under the owner cache directory, while getNewLocalPhotoPath names a fresh file
 * for a new shot. writeToParcel and CREATOR must keep the same field order. clone also copies the
 * nested plate, so edits to a copy's plate do not reach the original.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.MD5Utils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;

public class CarOwnerInfo implements Parcelable, Serializable, Cloneable {

    /**
     * Fixed so Java serialization can still read instances stored earlier; changing it makes those
     * stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -7171435417887184818L;

    /**
     * File-name prefixes that getNewLocalPhotoPath picks from, one for each photo type 1 to 4.
     */
    public static final String DRIVING_POSITIVE_HEAD = "driving_positive_";
    public static final String DRIVING_VERSO_HEAD = "driving_verso_";
    public static final String MAJOR_POSITIVE_HEAD = "major_positive_";
    public static final String MAJOR_VERSO_HEAD = "major_verso_";

    public long id = -1;
    public String ownerName;
    public String ownerPhone;
    public String driverLicenceCard;
    public String ownerCard;
    public String driverLicenceFileNum;
    public String filePhone;
    public String carRegisterNum;

    public String driverBarCode;
    public String driveBarCodeFileNum;

    public String drivingLicensePath;//主驾证 行驶证正面照片
    public String drivingSecondLicensePath;//副驾证 行驶证反面照片
    public String majorViolationPath;//主驾 车辆违章查询照片
    public String majorSecondViolationPath;//副驾车辆违章查询照片
    public String verifyCodeLen;
    public String frameNum;//车架号
    public String engineNum;//车辆的发动机号
    public OwnerCarPlate carInfo;

    /**
     * Kept out of JSON, but still written to and read from a Parcel, so these cached values
     * survive passing between components but not a server round trip.
     */
    @JsonIgnore
    public String localDrivingLicensePath;//主驾证 行驶证正面照片
    @JsonIgnore
    public String localDrivingSecondLicensePath;//副驾证 行驶证反面照片
    @JsonIgnore
    public String localMajorViolationPath;//主驾 车辆违章查询照片
    @JsonIgnore
    public String localMajorSecondViolationPath;//副驾车辆违章查询照片


    public CarOwnerInfo() {
    }


    public String getLocalDrivingLicensePath(){
        // An empty or null server path gives null without touching the cached field, so a value
        // set earlier stays in the field.
        if(StringUtils.isEmpty(this.drivingLicensePath))
            return null;

        // Only the file name of the server path is kept, so server paths ending in the same name
        // map to the same local file under CACHE_PATH_OWNER.
        localDrivingLicensePath = StorageMgr.CACHE_PATH_OWNER + FileUtils.getFileName(this.drivingLicensePath);
        return localDrivingLicensePath;
    }

    public String getLocalDrivingSecondLicensePath(){
        if(StringUtils.isEmpty(this.drivingSecondLicensePath))
            return null;

        localDrivingSecondLicensePath = StorageMgr.CACHE_PATH_OWNER + FileUtils.getFileName(this.drivingSecondLicensePath);
        return localDrivingSecondLicensePath;
    }

    public String getLocalMajorViolationPath(){
        if(StringUtils.isEmpty(this.majorViolationPath))
            return null;
        localMajorViolationPath = StorageMgr.CACHE_PATH_OWNER + FileUtils.getFileName(this.majorViolationPath);

        return localMajorViolationPath;
    }

    public String getLocalMajorSecondViolationPath(){
        if(StringUtils.isEmpty(this.majorSecondViolationPath))
            return null;
        localMajorSecondViolationPath = StorageMgr.CACHE_PATH_OWNER + FileUtils.getFileName(this.majorSecondViolationPath);

        return localMajorSecondViolationPath;
    }

    /**
     * Type 1 and 2 give the driving-licence front and back prefixes, 3 and 4 the violation-photo
     * prefixes, and any other value falls back to the type 1 prefix; for example, type 3 gives
     * CACHE_PATH_OWNER + "major_positive_" + current millis + ".jpg".
     */
    public String getNewLocalPhotoPath(int type){
        if (type == 1)
            return StorageMgr.CACHE_PATH_OWNER + DRIVING_POSITIVE_HEAD + System.currentTimeMillis() + ".jpg";
        else if (type == 2)
            return StorageMgr.CACHE_PATH_OWNER + DRIVING_VERSO_HEAD + System.currentTimeMillis() + ".jpg";
        else if (type == 3)
            return StorageMgr.CACHE_PATH_OWNER + MAJOR_POSITIVE_HEAD + System.currentTimeMillis() + ".jpg";
        else if (type == 4)
            return StorageMgr.CACHE_PATH_OWNER + MAJOR_VERSO_HEAD + System.currentTimeMillis() + ".jpg";
        else
            return StorageMgr.CACHE_PATH_OWNER + DRIVING_POSITIVE_HEAD + System.currentTimeMillis() + ".jpg";
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CarOwnerInfo that = (CarOwnerInfo) o;

        // A non-empty licence card number must match exactly; an empty one is skipped rather than
        // compared.
        if (!StringUtils.isEmpty(driverLicenceCard)
                && !driverLicenceCard.equals(that.driverLicenceCard)) return false;
        // The result is true only when this object's bar-code file number is non-empty and equal
        // to the other's, so two instances that both lack it compare unequal even if every other
        // field matches.
        return !StringUtils.isEmpty(driveBarCodeFileNum) && driveBarCodeFileNum.equals(that.driveBarCodeFileNum);
    }

    @JsonIgnore
    public String getFlag() {
        // String concatenation turns a null ownerName into "null" before hashing, so the call
        // always receives a string.
        return  MD5Utils.Md5(""+ownerName);

    }


    @Override
    public int hashCode() {
        // Combines the two fields that equals compares, using the usual multiply-by-31 mix.
        return (this.driverLicenceCard.hashCode()) * 31 + driveBarCodeFileNum.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setOwnerCarPlate(OwnerCarPlate carInfo) {
        this.carInfo = carInfo;
    }

    /**
     * Rebuilds an instance by reading the values back in exactly the order writeToParcel wrote
     * them; any added field must go into both methods at the same position.
     */
    public static final Parcelable.Creator<CarOwnerInfo> CREATOR = new Parcelable.Creator<CarOwnerInfo>() {
        @Override
        public CarOwnerInfo createFromParcel(Parcel source) {
            CarOwnerInfo carOwnerInfo = new CarOwnerInfo();
            carOwnerInfo.id = source.readLong();
            carOwnerInfo.ownerName = source.readString();
            carOwnerInfo.ownerPhone = source.readString();
            carOwnerInfo.driverLicenceCard = source.readString();
            carOwnerInfo.ownerCard = source.readString();
            carOwnerInfo.driverLicenceFileNum = source.readString();
            carOwnerInfo.filePhone = source.readString();
            carOwnerInfo.carRegisterNum = source.readString();
            carOwnerInfo.driverBarCode = source.readString();
            carOwnerInfo.driveBarCodeFileNum = source.readString();
            carOwnerInfo.drivingLicensePath = source.readString();
            carOwnerInfo.drivingSecondLicensePath = source.readString();
            carOwnerInfo.majorViolationPath = source.readString();
            carOwnerInfo.majorSecondViolationPath = source.readString();

            carOwnerInfo.verifyCodeLen = source.readString();
            carOwnerInfo.frameNum = source.readString();
            carOwnerInfo.engineNum = source.readString();
            carOwnerInfo.localDrivingLicensePath = source.readString();
            carOwnerInfo.localDrivingSecondLicensePath = source.readString();
            carOwnerInfo.localMajorViolationPath = source.readString();
            carOwnerInfo.localMajorSecondViolationPath = source.readString();

            // The nested plate is read with the class loader of this creator's class, so the
            // Parcel can find the plate's own creator.
            Parcelable carPlate = source.readParcelable(getClass().getClassLoader());
            carOwnerInfo.carInfo = (OwnerCarPlate)carPlate;
            return carOwnerInfo;
        }

        @Override
        public CarOwnerInfo[] newArray(int size) {
            return new CarOwnerInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match createFromParcel; a mismatch shifts every later value into
        // the wrong field.
        dest.writeLong(id);
        dest.writeString(ownerName);
        dest.writeString(ownerPhone);
        dest.writeString(driverLicenceCard);
        dest.writeString(ownerCard);
        dest.writeString(driverLicenceFileNum);
        dest.writeString(filePhone);
        dest.writeString(carRegisterNum);
        dest.writeString(driverBarCode);
        dest.writeString(driveBarCodeFileNum);
        dest.writeString(drivingLicensePath);
        dest.writeString(drivingSecondLicensePath);
        dest.writeString(majorViolationPath);
        dest.writeString(majorSecondViolationPath);
        dest.writeString(verifyCodeLen);
        dest.writeString(frameNum);
        dest.writeString(engineNum);
        dest.writeString(localDrivingLicensePath);
        dest.writeString(localDrivingSecondLicensePath);
        dest.writeString(localMajorViolationPath);
        dest.writeString(localMajorSecondViolationPath);

        // Flag 0 writes the plate with no special write options; a null plate is allowed here.
        dest.writeParcelable(carInfo, 0);
    }

    @Override
    public CarOwnerInfo clone() {
        CarOwnerInfo cloneObj = null;
        try {
            // Object.clone copies every field shallowly, which is enough for the String fields
            // because Strings cannot be changed.
            cloneObj = (CarOwnerInfo) super.clone();
            if (cloneObj != null) {
                if (carInfo != null) {
                    cloneObj.carInfo = carInfo.clone();
                }
            }
        } catch (Exception e) {
            VLog.e("CarOwnerInfo.clone()", e);
        }
        // If cloning fails, the error is logged and the original object itself is returned, so
        // callers always get a non-null result.
        return cloneObj != null ? cloneObj : this;
    }

}
