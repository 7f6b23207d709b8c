/*
 * Holds a user account as one mutable bean that travels three ways: as JSON through Jackson
 * annotations, through Java serialization, and as an Android Parcel. Display getters mask the
 * login name, nickname and contact details unless the instance is the logged-in user, which they
 * look up from AppLib's user manager on each call. Identity comes in two strengths: equals
 * compares loginName, phoneNo, email and id, while simpleEquals compares only id. The local cover
 * and background paths come from an MD5 of the login name.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltetix.check.account.VAccountChecker;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.model.grade.GradeInfo;
import com.bririrex.app.sdk.utils.MD5Utils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户实体类
 */
public class User implements Serializable, Parcelable{
    /**
     * Fixed so that Java-serialized User data stays readable; changing it makes existing
     * serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = -4561871293612344333L;

    /**
     * File-name prefixes that keep the avatar and the background image of the same user apart in
     * the shared cover cache folder.
     */
    public static final String COVER_HEAD   = "user_";
    public static final String COVER_BG     = "bg_";

    public static final int APP_SVR = 1;
    public static final int DDP_HOMEPAGE_SVR = 2;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;
    /**
     * Sex codes stored in the sex field, which starts at SEX_UNKNOW.
     */
    public static final int SEX_UNKNOW = 0;

    /** 正常 */
    public static final int USER_HEALTH = 0;
    /** 被锁定 */
    public static final int USER_LOCKED = 1;
    /** 逻辑删除 */
    public static final int USER_DEL = 2;
    /** 未激活 */
    public static final int USER_UNACTIVATED = 3;
    /** 禁止发送广场贴 */
    public static final int USER_BANNED_TO_POST = 4;

    // 主键
    public long id;
    // 用户名
    @JsonProperty("loginName")
    public String loginName;

    /**
     * The JSON key "name" is bound to nickName, so server payloads use "name" for the nickname.
     */
    @JsonProperty("name")
    public String nickName; // 昵称
    @JsonProperty("plainPassword")
    public String plainPassword; // 密码
    /**
     * Left out of JSON, but still written to the Parcel and printed by toString.
     */
    @JsonIgnore
    @Deprecated public String password;
    @JsonProperty("phoneNo")
    public String phoneNo;
    @JsonProperty("email")
    public String email;
    public String des ="";
    /**
     * Initialised to empty collections so callers can add without null checks, though JSON or
     * callers may still set them to null.
     */
    public Set<Role> roles = new HashSet<Role>(); // 角色集合

    @JsonProperty("location")
    public String location="";

    @JsonProperty("designation")
    public List<Designation> designation;

    @JsonProperty(value = "friends")
    public Set<User> friends = new HashSet<User>();

    @JsonProperty("sex")
    public int sex=0;

    @JsonProperty("groups")
    public Set<Group> groups = new HashSet<Group>();

    /** 是否登录 */
    @JsonIgnore
    public boolean isLogon = false;
    /** 是否手动登出 */
    @JsonIgnore
    public boolean isManualLogout = false;
    /** 验证码 */
    @JsonProperty("vcode")
    public String vcode="";
    /** 注册时间 */
    public long registerDate = 0;
    /** 最近一次登录时间 */
    public long lastLoginDate = 0;

    public String coverPath= "";

    /**
     * Excluded from JSON, so like the other JsonIgnore fields it is only filled in locally.
     */
    @JsonIgnore
    public String uid ="";

    /** 登录方式 */
    @JsonIgnore
    public int authType = -1;
    @JsonIgnore
    public String localCoverPath= "";
    @JsonIgnore
    public boolean isSvrDirty = false; // 服务器是否脏数据
    /** 积分 */
    public int points = 0;
    @JsonProperty("pointsObj")
    public Points point;
    /** 会话刷新错误的个数 */
    @JsonIgnore
    public int sessionOutNum = 0;
    /** 语言标识 */
    public String language;
    /** 注册来源 */
    public int fromWhere = 1;

    /** 关注数(实体) */
    @JsonIgnore
    public int followNum;
    /** 邀请好友数(实体)*/
    @JsonIgnore
    public int inviteNum;
    /**红包个数(实体)*/
    @JsonIgnore
    public int couponNum;

    /**
     * 关注列表(实体)
     */
    @JsonIgnore
    public List<Attention> followList = new ArrayList<Attention>();
    /**
     * 粉丝列表(实体)
     */
    @JsonIgnore
    public List<Attention> fansList = new ArrayList<Attention>();
    /** 关注来源途径 */
    public int attentionType = 0;
    /** 用户状态(冗余字段，实体) */
    public int status = USER_HEALTH;

    /**
     * Sent in the Parcel but never in JSON.
     */
    @JsonIgnore
    public SecrecyInfo secrecyInfo = new SecrecyInfo();

    /** 账户锁定时间 */
    public long lockTime;
    @JsonIgnore
    public List<Integer> thirdAuthInfos = new ArrayList<Integer>();
    @JsonProperty("temporaryContact")
    public String temporaryContact;
    /** 绑定的账号映射实体类 */
    @JsonProperty("bindAccount")
    public BindAccount bindAccount = new BindAccount();
    /** 等级映射实体类 */
    @JsonProperty("grade")
    public GradeInfo grade = new GradeInfo();
    @JsonIgnore
    public long lastSessionRefreshData;
    /** 云端昵称 */
    public String cloudName;
    /** 云端密码 */
    public String cloudPassword;
    @JsonIgnore
    public long serverUserId;
    /** 背景页Path */
    @JsonProperty("backgroundPath")
    public String backgroundPath;
    @JsonIgnore
    public String localBackGroundPath;
    /** 连续登录天数 */
    public int loginDays;

    /**
     * No-argument constructor, which Jackson needs in order to build instances before filling the
     * fields.
     */
    public User(){
    }

    /**
     * Returns the login name to show: in full for the logged-in user, otherwise masked by type
     * (third-party, phone, email, or left as is), and "" when empty.
     */
    @JsonIgnore
    public String getShowLoginName() {
        if (StringUtils.isEmpty(loginName))
            return "";
        // The current user is fetched from the global manager on every call, so the result changes
        // with login state.
        User localUser = AppLib.getInstance().userMgr.getUser();
        if (localUser != null && localUser.isLogon && loginName.equals(localUser.loginName)) {
            return loginName;
        }

        // For a third-party name such as "abc_1234567" with prefix "abc_", 7 characters follow the
        // prefix, more than 3, so "abc_123...." is returned; with 3 or fewer, or if the prefix is
        // missing, just the prefix plus "....".
        if (ThridAuthInfo.isAuthUserName(loginName)) {
            String authUserPreFix = ThridAuthInfo.getAuthPre(ThridAuthInfo.getAuthType(loginName));
            // loginName 前缀与 type 不统一
            if (loginName.contains(authUserPreFix)) {
                if (loginName.length() - authUserPreFix.length() > 3)
                    return loginName.substring(0, authUserPreFix.length() + 3) + "....";
            } else {
                VLog.e("User",loginName + " " + authType + " pre and type unmatched.");
            }
            return authUserPreFix + "....";
        }

        // Phone and email names are masked by VAccountChecker; any other name is returned
        // unchanged.
        if(VAccountChecker.isPhoneNO(loginName)){
            return VAccountChecker.filterPhoneNO(loginName);
        }else if(VAccountChecker.isEmail(loginName)){
            return VAccountChecker.filterEmail(loginName);
        }
        VAccountChecker.filterNormal(loginName);
        return loginName;
    }

    /**
     * Returns the nickname to show, masked like getShowLoginName unless this is the logged-in user
     * (matched by id only); an empty nickname gives "".
     */
    @JsonIgnore
    public String getShowNickName() {
        if (StringUtils.isEmpty(nickName))
            return "";
        // A nickname equal to the login name follows the login-name masking rules, including the
        // third-party ones.
        if (nickName.equals(loginName))
            return getShowLoginName();
        User localUser = AppLib.getInstance().userMgr.getUser();
        if (localUser != null && localUser.isLogon && localUser.simpleEquals(this)) {
            return nickName;
        }
        if(VAccountChecker.isPhoneNO(nickName)){
            return VAccountChecker.filterPhoneNO(nickName);
        }else if(VAccountChecker.isEmail(nickName)){
            return VAccountChecker.filterEmail(nickName);
        }
        return nickName;
    }

    /**
     * Picks the first non-empty value from temporaryContact, then phoneNo, then
     * bindAccount.bindPhoneNo.
     */
    @JsonIgnore
    public String getTemporaryContact() {
        // 请求返回该字段，优先展示
        if (!StringUtils.isEmpty(temporaryContact))
            return temporaryContact;
        // 如果手机登录，显示自己的手机号
        if (!StringUtils.isEmpty(phoneNo))
            return phoneNo;
        // 返回数据中携带 bindAccount 字段
        if (bindAccount != null && !StringUtils.isEmpty(bindAccount.bindPhoneNo))
            return bindAccount.bindPhoneNo;
        // Empty rather than null, so callers can show it directly.
        return "";
    }

    /**
     * Lists most fields; roles, friends and groups print through their own toString, which can be
     * long.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", loginName='" + loginName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", des='" + des + "''" +
                ", password='" + password + '\'' +
                ", roles=" + roles +
                ", phoneNo='" + phoneNo + '\'' +
                ", email='" + email + '\'' +
                ", location='" + location + '\'' +
                ", friends=" + friends +
                ", sex=" + sex +
                ", groups=" + groups +
                ", isLogon=" + isLogon +
                ", isManualLogout=" + isManualLogout +
                ", vcode='" + vcode + '\'' +
                ", designation=" + designation +
                ", registerDate=" + registerDate +
                ", lastLoginDate=" + lastLoginDate +
                ", coverPath='" + coverPath + '\'' +
                ", uid='" + uid + '\'' +
                ", authType=" + authType +
                ", localCoverPath='" + localCoverPath + '\'' +
                ", isSvrDirty=" + isSvrDirty +
                ", points=" + points +
                ", point=" + point +
                ", sessionOutNum=" + sessionOutNum +
                ", language='" + language + '\'' +
                ", fromWhere=" + fromWhere +
                ", followNum=" + followNum +
                ", inviteNum=" + inviteNum +
                ", followList=" + followList  +
                ", fansList=" + fansList  +
                ", attentionType=" + attentionType +
                ", status=" + status +
                ", lockTime=" + lockTime +
                ", temporaryContact='" + temporaryContact + '\'' +
                '}';
    }

    /**
     * Weak identity that compares only the class and id, used where the same account may have been
     * loaded with different name or contact fields.
     */
    public boolean simpleEquals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so a subclass instance never matches a User.
        if (getClass() != obj.getClass())
            return false;
        User other = (User) obj;
        if (id != other.id)
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes loginName, phoneNo and email but not id; null and an empty string both add 0,
        // because "".hashCode() is 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((loginName == null) ? 0 : loginName.hashCode());
        result = prime * result + ((phoneNo == null) ? 0 : phoneNo.hashCode());
        result = prime * result + ((email == null) ? 0 : email.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        User other = (User) obj;
        // Treats a null string and an empty one as the same, so a user with loginName null equals
        // one with loginName "" when the other fields agree.
        if (StringUtils.isEmpty(loginName)) {
            if (!StringUtils.isEmpty(other.loginName))
                return false;
        } else if (StringUtils.isEmpty(other.loginName))
            return false;
        else if (!loginName.equals(other.loginName))
            return false;

        if (StringUtils.isEmpty(phoneNo)) {
            if (!StringUtils.isEmpty(other.phoneNo))
                return false;
        } else if (StringUtils.isEmpty(other.phoneNo))
            return false;
        else if (!phoneNo.equals(other.phoneNo))
            return false;

        if (StringUtils.isEmpty(email)) {
            if (!StringUtils.isEmpty(other.email))
                return false;
        } else if (StringUtils.isEmpty(other.email))
            return false;
        else if (!email.equals(other.email))
            return false;

        // id is checked last: two users with the same names and contacts but different ids are not
        // equal, yet they hash the same.
        if (id != other.id)
            return false;
        return true;
    }

    /**
     * True only when a logged-in user exists and has the same id as this one.
     */
    @JsonIgnore
    public boolean isPhoneSelfLogon(){
        User phone_current_login_user=AppLib.getInstance().userMgr.getUser();
        if (phone_current_login_user == null){
            return false;
        }
        if (phone_current_login_user.isLogon && simpleEquals(phone_current_login_user))
            return true;
        return false;
    }

    /**
     * Builds "nick_login" from the masked display names, each passed through
     * StringUtils.stringFilter with limit 20.
     */
    @JsonIgnore
    public String getUserNameForFile(){
        return StringUtils.stringFilter(getShowNickName(), 20) + "_"
                + StringUtils.stringFilter(getShowLoginName(), 20) ;
    }

    /**
     * String concatenation turns a null loginName into "null", so users without a login name all
     * share one flag.
     */
    @JsonIgnore
    public String getFlag(){
         return MD5Utils.Md5("" + loginName);
    }

    /**
     * Cache file for the avatar: CACHE_PATH_COVER + "user_" + MD5(loginName) + ".jpg"; same login
     * name, same path.
     */
    @JsonIgnore
    public String getLocalDftCoverPath(){
        return StorageMgr.CACHE_PATH_COVER + COVER_HEAD + getFlag()+".jpg";
    }

    @JsonIgnore
    public String getLocalBgPath(){
        return StorageMgr.CACHE_PATH_COVER + COVER_BG + getFlag()+".jpg";
    }

    /**
     * The literal text "null" is treated like a missing cloudName, which covers servers that send
     * null as a string.
     */
    @JsonIgnore
    public boolean isRegisterTopvdn(){
        return !(StringUtils.isEmpty(cloudName) || "null".equals(cloudName));
    }

    /**
     * 获取认证的等级值，如果有多个则取最大值
     * 未认证时为-1；
     */
    @JsonIgnore
    public int getShowDesignationType(){
        // Starts at -1, so a null or empty designation list, or one whose types are all below -1,
        // returns -1; types [2, 5] give 5.
        int rst = -1;
        if (designation != null) {
            for(Designation de : designation){
                if(de.type > rst)
                    rst = de.type;
            }
        }
        return rst;
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a fixed subset of fields in a fixed order; the Parcel constructor must read the same
     * types in the same order, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.loginName);
        dest.writeString(this.nickName);
        dest.writeString(this.des);
        dest.writeString(this.plainPassword);
        dest.writeString(this.password);
        dest.writeString(this.phoneNo);
        dest.writeString(this.email);
        dest.writeString(this.location);
        dest.writeInt(this.sex);
        dest.writeString(this.vcode);
        // Android writes a null list as length -1, and createTypedArrayList then reads it back as
        // null.
        dest.writeTypedList(this.designation);
        dest.writeLong(this.registerDate);
        dest.writeString(this.coverPath);
        dest.writeString(this.backgroundPath);
        dest.writeString(this.localBackGroundPath);
        dest.writeString(this.localCoverPath);
        dest.writeInt(this.points);
        dest.writeInt(this.fromWhere);
        dest.writeInt(this.followNum);
        dest.writeInt(this.inviteNum);
        dest.writeInt(this.attentionType);
        dest.writeString(this.temporaryContact);
        dest.writeString(this.cloudName);
        dest.writeString(this.cloudPassword);
        // Nested Parcelables carry their own class name, so reading needs a class loader that can
        // find them.
        dest.writeParcelable(this.secrecyInfo, flags);
        dest.writeParcelable(this.bindAccount, flags);
        dest.writeParcelable(this.grade, flags);
    }

    /**
     * Restores the fields written by writeToParcel, step by step in the same order; any field not
     * written (roles, friends, isLogon, status and so on) keeps its field initializer or default
     * value.
     */
    protected User(Parcel in) {
        this.id = in.readLong();
        this.loginName = in.readString();
        this.nickName = in.readString();
        this.des = in.readString();
        this.plainPassword = in.readString();
        this.password = in.readString();
        this.phoneNo = in.readString();
        this.email = in.readString();
        this.location = in.readString();
        this.sex = in.readInt();
        this.vcode = in.readString();
        this.designation = in.createTypedArrayList(Designation.CREATOR);
        this.registerDate = in.readLong();
        this.coverPath = in.readString();
        this.backgroundPath = in.readString();
        this.localBackGroundPath = in.readString();
        this.localCoverPath = in.readString();
        this.points = in.readInt();
        this.fromWhere = in.readInt();
        this.followNum = in.readInt();
        this.inviteNum = in.readInt();
        this.attentionType = in.readInt();
        this.temporaryContact = in.readString();
        this.cloudName = in.readString();
        this.cloudPassword = in.readString();
        // A null written here reads back as null, replacing the default new SecrecyInfo(); the
        // same holds for bindAccount and grade.
        this.secrecyInfo = in.readParcelable(SecrecyInfo.class.getClassLoader());
        this.bindAccount = in.readParcelable(BindAccount.class.getClassLoader());
        this.grade = in.readParcelable(GradeInfo.class.getClassLoader());

    }

    /**
     * Creator that Android uses to rebuild User objects and arrays from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
