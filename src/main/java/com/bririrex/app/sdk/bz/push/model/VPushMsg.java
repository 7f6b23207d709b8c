/*
 * Data model for one push message, used as the JSON parse target, a DAO row, a Parcelable and a
 * Serializable value. Equality and hashing rest only on msgId, msgType and msgContent, while
 * compareTo orders by msgCreatTime newest first. CREATOR and writeToParcel must list the same
 * fields in the same order; pushType, msgIsShowTop and extentObj are not parceled. msgLink can
 * hold a resource URL from which getMsgLinkStoryId extracts a numeric story id.
 */
package com.bririrex.app.sdk.bz.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 推送消息数据模型 */
public class VPushMsg implements Comparable<VPushMsg>,Serializable,Parcelable{
    /**
     * Fixed so that serialized instances keep deserializing while the field layout stays
     * compatible.
     */
    private static final long        serialVersionUID                     = 7442601019241774332L;
    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans come back from ints
     * where 1 means true. Fields left out of the parcel keep their defaults, such as pushType 0
     * and msgIsShowTop false.
     */
    public static final Creator<VPushMsg> CREATOR                            = new Creator<VPushMsg>() {

        public VPushMsg createFromParcel(Parcel source) {
            // This class loader is handed to readParcelable so the nested User can be rebuilt.
            final ClassLoader cl = this.getClass().getClassLoader();
            VPushMsg ad = new VPushMsg();
            ad.msgId = source.readLong();
            ad.targetUser = source.readParcelable(cl);
            ad.pushId = source.readString();
            ad.msgTheme = source.readString();
            ad.msgCreatTime = source.readLong();
            ad.msgType = source.readInt();
            ad.msgIsNew = source.readInt()==1;
            ad.isPrivate = source.readInt() == 1;
            ad.isViewed = source.readInt() == 1;
            ad.msgContent = source.readString();
            ad.msgLink = source.readString();
            ad.extend = source.readString();
            ad.eventType = source.readInt();
            ad.iccid = source.readString();
            return ad;
        }

        public VPushMsg[] newArray(int size) {
            return new VPushMsg[size];
        }
    };
    public static final int PUSH_TYPE_ONLY_TRANSMISSION = 0;        //透传消息
    public static final int PUSH_TYPE_NOTIFICATION_AND_TRANSMISSION = 1;  //通知和透传消息
    private static String TAG                   = "VPushMsg";
    public static int MSG_TYPE_SIM_ACTIVATE = 1;      //sim卡激活
    public static int MSG_TYPE_SIM_CHANGE  = 2;      //sim卡变更
    public int         pushType                 = PUSH_TYPE_ONLY_TRANSMISSION;
    // 消息所属用户
    public User targetUser;
    //推送ID
    public String     pushId;
    public long                 msgId;                  //消息ID
    public int                  msgType;                //消息类型
    public String               msgTheme;               //消息主题
    public String               msgContent;             //业务数据
    public long                 msgCreatTime         = 0l;         //消息创建时间
    public boolean              msgIsNew             = true;    //消息是否新的
    public boolean              msgIsShowTop         = false;
    public boolean              isPrivate            = true;
    public boolean              isViewed;               //是否查看
    public String               msgLink;                // 消息关联链接
    public String               extend;                // 扩展信息,记录其它需要的数据
    /**
     * transient keeps it out of Java serialization, and it is not parceled either, so it only
     * lives in memory within one process.
     */
    public transient Object extentObj;             // 扩展对象间传递
    /**
     * Defaults to -1, which matches neither MSG_TYPE_SIM_ACTIVATE nor MSG_TYPE_SIM_CHANGE.
     */
    public int eventType = -1;
    public String iccid;                   //哪张SIM卡消息推送
    public VPushMsg(long msgId,String msgContent) {
        super();
        this.msgId = msgId;
        this.msgContent = msgContent;
    }

    public VPushMsg() {
        super();
    }

    @Override
    public boolean equals(Object o) {
        // Equal when msgId, msgType and msgContent match, with two null contents counting as
        // equal; time, link, user and flags are ignored.
        if (o != null && o instanceof VPushMsg) {
            VPushMsg other = (VPushMsg) o;
            if (msgId != other.msgId) {
                return false;
            }
            if (msgType != other.msgType) {
                return false;
            }
            if (msgContent != null) {
                if (!msgContent.equals(other.msgContent)) {
                    return false;
                }
            } else {
                if (other.msgContent != null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public long getMsgLinkStoryId() {

        VLog.v(TAG,"msgLink="+msgLink);

        // Returns -1 for an empty link, a link that does not match the whole pattern, or an empty
        // id group.
        if(StringUtils.isEmpty(msgLink))
            return -1;

        VLog.v(TAG,"RES_URL_PATTERN="+VPushConstant.RES_URL_PATTERN);

        Pattern pattern=Pattern.compile(VPushConstant.RES_URL_PATTERN);
        Matcher matcher = pattern.matcher(msgLink);

        if (matcher.matches())
        {
            String idStr = matcher.group(9);
            if(StringUtils.isEmpty(idStr))
                return -1;
            VLog.v(TAG,"ID="+idStr+":"+Long.valueOf(idStr));
            return Long.parseLong(idStr);
        }

        return -1;
    }

    @Override
    public int hashCode() {
        // Built from msgId*1000 + msgType, cast to int: msgId 7 and msgType 4 give 7004, plus
        // msgContent.hashCode() when content is set. With null content and a zero sum it uses the
        // identity hash.
        if (msgContent == null) {
            if (msgId * 1000 + msgType * 1 == 0) {
                return super.hashCode();
            } else {
                return (int) (msgId * 1000 + msgType * 1);
            }
        }
        return (int) (msgId * 1000 + msgType * 1 + msgContent.hashCode());
    }

    public boolean isSimActivite(){
        return eventType == MSG_TYPE_SIM_ACTIVATE;
    }

    public boolean isStoryType(){
        // True only for a positive extracted id, so a link ending in /res/0, or one that does not
        // match, is not a story.
        if(getMsgLinkStoryId()>0)
            return true;

        return false;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgCreatTime(long msgCreatTime) {
        this.msgCreatTime = msgCreatTime;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgTheme(String msgTheme) {
        this.msgTheme = msgTheme;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    @Override
    public String toString() {
        return "VPushMsg{" +
            "pushType=" + pushType +
            ", targetUser=" + targetUser +
            ", pushId='" + pushId + '\'' +
            ", msgId=" + msgId +
            ", msgType=" + msgType +
            ", msgTheme='" + msgTheme + '\'' +
            ", msgContent='" + msgContent + '\'' +
            ", msgCreatTime=" + msgCreatTime +
            ", msgIsNew=" + msgIsNew +
            ", msgIsShowTop=" + msgIsShowTop +
            ", isPrivate=" + isPrivate +
            ", isViewed=" + isViewed +
            ", msgLink='" + msgLink + '\'' +
            ", extend='" + extend + '\'' +
            ", extentObj=" + extentObj +
            ", eventType=" + eventType +
            ", iccid='" + iccid + '\'' +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format CREATOR reads back; a new field has to be added at
        // the same position in both.
        dest.writeLong(msgId);
        dest.writeParcelable(targetUser,0);
        dest.writeString(pushId);
        dest.writeString(msgTheme);
        dest.writeLong(msgCreatTime);
        dest.writeInt(msgType);
        dest.writeInt(msgIsNew?1:0);
        dest.writeInt(isPrivate?1:0);
        dest.writeInt(isViewed?1:0);
        dest.writeString(msgContent);
        dest.writeString(msgLink);
        dest.writeString(extend);
        dest.writeInt(eventType);
        dest.writeString(iccid);
    }


    @Override
    //将带有最新推送时间的排序前面去
    public int compareTo(VPushMsg another) {
        if(another ==null){
            return -1;
        }
        // A later creation time sorts first: 200 vs 100 gives -1. A null argument returns -1, so
        // this message sorts before it.
        return msgCreatTime - another.msgCreatTime > 0 ? -1 : msgCreatTime - another.msgCreatTime == 0 ? 0 : 1;
    }
}
