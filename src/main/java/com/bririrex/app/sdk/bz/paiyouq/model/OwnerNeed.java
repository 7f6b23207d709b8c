/*
 * Holds integer flags that say which owner and vehicle details are required, optional or entered
 * in which way, using the codes in the field comments. It moves between components as a Parcel of
 * all 16 ints in declaration order, and it can also be Java-serialized. A new object has the four
 * licence and violation path fields at 1 and every other field at 0.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 车主必须的验证信息
 */
public class OwnerNeed implements Parcelable, Serializable {
	private static final long serialVersionUID = 8324373598096512520L;
	public int ownerName; // 0：不要求  1：必要   2：可选
	public int ownerPhone; // 0：不要求  1：必要   2：可选 
	public int driverLicenceCard; // 0：不要求  1：必要 2：可选
	public int ownerCard; // 0：不要求  1：必要 2：可选
	public int driverLicenceFileNum; // 0：不要求  1:手动录入 2：ocr识别
	public int filePhone; // 0：不要求  1：必要  2：可选
	public int carRegisterNum; // 0：不要求  1：手动录入  2：ocr识别 
	public int driverBarCode; // 0：不要求  1：必要 
	public int driveBarCodeFileNum; // 同 驾驶证号
	/**
	 * These four path fields default to 1, unlike the rest, which default to 0.
	 */
	public int drivingLicensePath = 1; //0: 不要求      1: 主 2：主辅都可
	public int drivingSecondLicensePath = 1; //0: 不要求      1: 主 2：主辅都可
	public int majorViolationPath = 1; //0:不要求      1：主  2：主辅都可
	public int majorSecondViolationPath = 1; // 0:不要求      1：主  2：主辅都可
	public int verifyCodeLen; // 0:不要求      1,长度
	public int frameNum; //0: 不要求    1：手动输入   2：不展示
	public int engineNum; //0：不要求    1：手动输入  2：不展示
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes all 16 fields as ints in declaration order; createFromParcel reads them back in the
	 * same sequence, so adding, removing or reordering a field means changing both methods the
	 * same way.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ownerName);
		dest.writeInt(ownerPhone);
		dest.writeInt(driverLicenceCard);
		dest.writeInt(ownerCard);
		dest.writeInt(driverLicenceFileNum);
		dest.writeInt(filePhone);
		dest.writeInt(carRegisterNum);
		dest.writeInt(driverBarCode);
		dest.writeInt(driveBarCodeFileNum);
		dest.writeInt(drivingLicensePath);
		dest.writeInt(drivingSecondLicensePath);
		dest.writeInt(majorViolationPath);
		dest.writeInt(majorSecondViolationPath);
		dest.writeInt(verifyCodeLen);
		dest.writeInt(frameNum);
		dest.writeInt(engineNum);
	}
	
	public static final Parcelable.Creator<OwnerNeed> CREATOR = new Parcelable.Creator<OwnerNeed>() {
		@Override
		public OwnerNeed createFromParcel(Parcel in) {
			// The constructor's defaults of 1 are replaced by the parcelled values, so a parcelled
			// 0 comes back as 0.
			OwnerNeed result = new OwnerNeed();
			result.ownerName = in.readInt();
			result.ownerPhone = in.readInt();
			result.driverLicenceCard = in.readInt();
			result.ownerCard = in.readInt();
			result.driverLicenceFileNum = in.readInt();
			result.filePhone = in.readInt();
			result.carRegisterNum = in.readInt();
			result.driverBarCode = in.readInt();
			result.driveBarCodeFileNum = in.readInt();
			result.drivingLicensePath = in.readInt();
			result.drivingSecondLicensePath = in.readInt();
			result.majorViolationPath = in.readInt();
			result.majorSecondViolationPath = in.readInt();
			result.verifyCodeLen = in.readInt();
			result.frameNum = in.readInt();
			result.engineNum = in.readInt();
			return result;
		}
	
		@Override
		public OwnerNeed[] newArray(int size) {
			return new OwnerNeed[size];
		}
	};

}
