/*
 * Describes a province identified by its id, sorted by its pinyin field prepro, and holding a list
 * of its cities. The city list is excluded from JSON and not parceled, so it is filled in memory
 * only. The Parcel form carries id, province, prepro and probreif in that order.
 */
package com.bririrex.app.sdk.bz.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

	/**
	 * 省份
	 *
	 */
	public class ReportProvince implements Serializable, Parcelable, Comparable<ReportProvince> {
        private static final long serialVersionUID = -4144861318711127746L;
        
	    /** 省份行政代码 */
	    public int                 id;
	    public String              province;
	    /** 拼音 */
        public String              prepro;
	    public String              probreif;
	    /**
	     * Starts as an empty list on every construction path, including the Parcel constructor,
	     * because field initializers run before the constructor body. A parceled province
	     * therefore arrives with no cities.
	     */
	    @JsonIgnore
	    public List<ReportCity>   childCitys = new ArrayList<ReportCity>();

	    public ReportProvince() {
	    }

	    @Override
	    public int hashCode() {
	        // The administrative code id is itself the hash, which is consistent with equals
	        // comparing only id.
	        return id;
	    }
	    @Override
	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (!(obj instanceof ReportProvince))
	            return false;
	        ReportProvince other = (ReportProvince) obj;
	        if (id != other.id)
	            return false;
	        return true;
	    }

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.id);
			dest.writeString(this.province);
			dest.writeString(this.prepro);
			dest.writeString(this.probreif);
		}

		@Override
		public int compareTo(ReportProvince another) {
			// Uses String order on prepro, so both provinces need a non-null prepro; a null on
			// either side throws NullPointerException.
			return prepro.compareTo(another.prepro);
		}

		public ReportProvince(Parcel in) {
			this.id = in.readInt();
			this.province = in.readString();
			this.prepro = in.readString();
			this.probreif = in.readString();
		}

		public static final Creator<ReportProvince> CREATOR = new Creator<ReportProvince>() {
			@Override
			public ReportProvince createFromParcel(Parcel source) {
				return new ReportProvince(source);
			}
	
			@Override
			public ReportProvince[] newArray(int size) {
				return new ReportProvince[size];
			}
		};
	}
