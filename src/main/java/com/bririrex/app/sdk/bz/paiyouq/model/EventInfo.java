/*
 * Holds one event with its limits, participants, deadline and attached Resfrag, and travels
 * through Java serialization, Android Parcel or JSON. Identity is the pair of id and endTime,
 * which both equals and hashCode use, and upDate refreshes a held instance from newer data without
 * changing that id. compareTo sorts by resource status first, then by the resources' commit date,
 * then by end time. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;

/**
 * pyq官方活动信息
 */
public class EventInfo implements Serializable,Parcelable,Comparable<EventInfo> {
	
    private static final long serialVersionUID = 8720535488602063250L;

    public int                  type                 = 1;                       // 活动类型
    public long                 id                   = -1;                      // 活动id
    public int                  areaCode             = CityCode.SHENZHENG_CITYCODE;                     // 地区码
    /**
     * JSON uses the key "userNum" for this field.
     */
    @JsonProperty("userNum")
    public int                  userLimitNum         = 0;                       // 参与用户数量限制
    public int                  hasJoinUser          = 0;                       // 参与活动用户数量
    public long                 endTime;                                        // 活动结束时间
    public List<User> participateUsers;                                 // 参加活动的用户列表
    public Resfrag resfrag;                                         // 活动对应资源
    public int apply;                                                   // 登录用户是否参与活动
    public String contactInfo;                                          // 主办方的联系方式
    /**
     * Local flag kept out of JSON but carried through a Parcel as an int.
     */
    @JsonIgnore
    public boolean              isDelete = false;

    public EventInfo() {
        // Makes sure a newly built event always has a resource, because compareTo reads
        // resfrag.status without a null check.
        resfrag = new Resfrag();
    }
    @Override
    public boolean equals(Object obj) {
        if(this==obj) return true;
        else if(!(obj instanceof EventInfo)) return false;

        EventInfo vo=(EventInfo)obj;
        // Only id and endTime count, the same two fields hashCode mixes, so equal events hash
        // alike.
        if(this.id!=vo.id) return false;
        else if(this.endTime!=vo.endTime) return false;

        return true;
    }
    @JsonIgnore
    public String getWebLink() {
    	// Inserts the id into the state parameter of a fixed authorization link. String.valueOf
    	// keeps MessageFormat from adding digit grouping, which would turn 12345 into "12,345".
    	return MessageFormat.format("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http%3A%2F%2Fwww.dashcam.example/appweb/active/smAct.html&response_type=code&scope=snsapi_userinfo&state={0}#wechat_redirect", String.valueOf(id));
	}
    
	@Override
	public int hashCode() {
		// Folds each long into an int the way Long.hashCode does, then mixes them with 31; for
		// example, id 1 and endTime 0 give 31.
		return (int)(id ^ (id >>> 32)) * 31 + (int)(endTime ^ (endTime >>> 32));
	}

    @Override
    public String toString() {
        return "EventInfo{" +
                "type=" + type +
                ", id=" + id +
                ", areaCode=" + areaCode +
                ", userLimitNum=" + userLimitNum +
                ", hasJoinUser=" + hasJoinUser +
                ", endTime=" + endTime +
                ", participateUsers=" + participateUsers +
                ", resfrag=" + resfrag +
                ", apply=" + apply +
                ", contactInfo='" + contactInfo + '\'' +
                ", isDelete=" + isDelete +
                '}';
    }

    /**
     * 根据新数据更新当前数据状态(id和参与用户列表除外)
     */
    public void upDate(EventInfo e) {
    	// Null input is ignored; participateUsers and isDelete are also left as they were.
    	if(e == null) return;
    	this.type = e.type;
    	this.areaCode = e.areaCode;
    	this.userLimitNum = e.userLimitNum;
    	this.hasJoinUser = e.hasJoinUser;
        this.endTime = e.endTime;
        this.apply = e.apply;
        // The same Resfrag object is now referenced by both events, so later changes to it show in
        // both.
        this.resfrag = e.resfrag;
        this.contactInfo = e.contactInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeInt(areaCode);
		dest.writeInt(userLimitNum);
		dest.writeInt(hasJoinUser);
		dest.writeLong(endTime);
		dest.writeInt(apply);
		dest.writeParcelable(resfrag, 0);
		// Written as a generic list and read back with readArrayList using User's class loader.
		dest.writeList(participateUsers);
		dest.writeString(contactInfo);
		// Parcel has no boolean write here, so the flag is stored as 1 or 0 and the constructor
		// turns 1 back into true.
		dest.writeInt(isDelete ? 1 : 0);
	}

	protected EventInfo(Parcel in) {
		id = in.readLong();
		type = in.readInt();
		areaCode = in.readInt();
		userLimitNum = in.readInt();
		hasJoinUser = in.readInt();
		endTime = in.readLong();
		apply = in.readInt();
		resfrag = in.readParcelable(getClass().getClassLoader());
		participateUsers = in.readArrayList(User.class.getClassLoader());
		contactInfo = in.readString();
		isDelete = in.readInt() == 1;
	}

	// 按资源状态 8, 7, 10, 6 依次排前, 其次按资源提交时间, 最后按结束时间
	@Override
	public int compareTo(EventInfo another) {
		Resfrag thisRes = this.resfrag;
		Resfrag anotherRes = another.resfrag;
		// Each status pair is tested in priority order: collecting, then audit, then audit
		// rejected, then draft. The first status that only one side has decides the result, and
		// that side sorts first.
		if(thisRes.status == Resfrag.STROY_COLLECTING
				&& anotherRes.status != Resfrag.STROY_COLLECTING){
			return -1;
		}else if(thisRes.status != Resfrag.STROY_COLLECTING
				&& anotherRes.status == Resfrag.STROY_COLLECTING){
			return 1;
		}else if(thisRes.status == Resfrag.STROY_AUDIT
				&& anotherRes.status != Resfrag.STROY_AUDIT){
			return -1;
		}else if(thisRes.status != Resfrag.STROY_AUDIT
				&& anotherRes.status == Resfrag.STROY_AUDIT){
			return 1;
		}else if(thisRes.status == Resfrag.STROY_AUDIT_REJECT
				&& anotherRes.status != Resfrag.STROY_AUDIT_REJECT){
			return -1;
		}else if(thisRes.status != Resfrag.STROY_AUDIT_REJECT
				&& anotherRes.status == Resfrag.STROY_AUDIT_REJECT){
			return 1;
		}else if(thisRes.status == Resfrag.STROY_DRAFT
				&& anotherRes.status != Resfrag.STROY_DRAFT){
			return -1;
		}else if(thisRes.status != Resfrag.STROY_DRAFT
				&& anotherRes.status == Resfrag.STROY_DRAFT){
			return 1;
		}else if(thisRes.commitDate != anotherRes.commitDate){
			return thisRes.compareTo(anotherRes);
		}else{
			// Returns only the sign of the long difference rather than casting it to int, which
			// could cut off high bits and flip the result; earlier end times sort first.
			long tmp = this.endTime - another.endTime;
			if(tmp > 0){
				return 1;
			}else if(tmp < 0){
				return -1;
			}else {
				return 0;
			}
		}
	}

	public static final Parcelable.Creator<EventInfo> CREATOR = new Parcelable.Creator<EventInfo>() {
		@Override
		public EventInfo createFromParcel(Parcel in) {
			return new EventInfo(in);
		}

		@Override
		public EventInfo[] newArray(int size) {
			return new EventInfo[size];
		}
	};
}
