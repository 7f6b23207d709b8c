/*
 * Describes a city within a province, identified by the pair of province id and city id, along
 * with the engine and frame number lengths stored for it. equals and hashCode agree on that pair.
 * The Parcel form carries provinceid, id, cityname and both lengths in that order; provinceName is
 * left out of both JSON and the Parcel.
 */
package com.bririrex.app.sdk.bz.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 城市信息
 */
public class ReportCity implements Serializable, Parcelable {

	private static final long serialVersionUID = -3526356975673266052L;
	// 城市id
	public int                id;
	// 省份名称
	@JsonIgnore
	public String            provinceName;
	// 城市名称
	public String             cityname;
	// 发动机编号长度
	public int                enginenumlen;
	// 车架号长度
    public int                framenumlen;
	// 省份id
	public int                provinceid;

	/**
	 * Sets only the identity and the name; enginenumlen and framenumlen stay 0.
	 */
	public ReportCity(int provinceid, int id, String cityname) {
		this.provinceid = provinceid;
		this.id = id;
		this.cityname = cityname;
	}

	public ReportCity() {

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines the pair as provinceid * 31 + id, so province 2, city 5 hashes to 67. Different
		// pairs can share a hash, and equals tells them apart.
		return provinceid * prime + id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ReportCity))
			return false;
		ReportCity other = (ReportCity) obj;
		// Names and length fields are not compared, so two cities with the same ids but different
		// names are equal.
		if (provinceid != other.provinceid)
			return false;
		if (id != other.id)
			return false;
		return true;
	}


	@Override
	public String toString() {
		return "ReportCity{" +
				"id=" + provinceid +
				", id=" + id +
				", cityname='" + cityname + '\'' +
				", enginenumlen=" + enginenumlen +
				", framenumlen=" + framenumlen +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Province id comes first. The Parcel constructor reads the same five values in this
		// order, and provinceName is null after a round trip.
		dest.writeInt(this.provinceid);
		dest.writeInt(this.id);
		dest.writeString(this.cityname);
		dest.writeInt(this.enginenumlen);
		dest.writeInt(this.framenumlen);
	}

	public ReportCity(Parcel in) {
		this.provinceid = in.readInt();
		this.id = in.readInt();
		this.cityname = in.readString();
		this.enginenumlen = in.readInt();
		this.framenumlen = in.readInt();
	}

	public static final Creator<ReportCity> CREATOR = new Creator<ReportCity>() {
		@Override
		public ReportCity createFromParcel(Parcel source) {
			return new ReportCity(source);
		}

		@Override
		public ReportCity[] newArray(int size) {
			return new ReportCity[size];
		}
	};
}
