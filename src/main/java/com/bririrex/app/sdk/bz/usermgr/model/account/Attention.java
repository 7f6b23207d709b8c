/*
 * Represents one user in a follow list, built either by Jackson from server JSON or from a full
 * User. It answers display questions by rebuilding a partial User and delegating to that User's
 * rules. equals and hashCode both derive from id alone, so a set keeps one entry per user.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 关注/粉丝列表中的用户
 * <p>
 * Two entries are the same when their user ids match.
 */
public class Attention implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    @JsonProperty("loginName")
    public String loginName;
    @JsonProperty("name")
    public String nickName;
    public String des;
    public String coverPath;
    public int sex;
    /** 关注类型：0 未关注 1 已关注 2 相互关注 */
    public int attentionType;
    @JsonProperty("designation")
    public List<Designation> designation;

    public Attention() {
    }

    /**
     * The designation list reference is shared with the source User rather than copied, so a
     * change to either list shows in both.
     */
    public Attention(User user) {
        this.id = user.id;
        this.loginName = user.loginName;
        this.nickName = user.nickName;
        this.des = user.des;
        this.coverPath = user.coverPath;
        this.sex = user.sex;
        this.attentionType = user.attentionType;
        this.designation = user.designation;
    }

    /**
     * 显示用昵称，与 User.getShowNickName 的规则相同
     */
    public String showNickName() {
        return toUser().getShowNickName();
    }

    /**
     * 认证的等级值，未认证时为-1
     */
    @JsonIgnore
    public int getShowDesignationType() {
        return toUser().getShowDesignationType();
    }

    /**
     * Copies only id, loginName, nickName and designation. Every other field of the temporary User
     * keeps what new User() gives it, so both display helpers see nothing else from this entry.
     */
    private User toUser() {
        User user = new User();
        user.id = id;
        user.loginName = loginName;
        user.nickName = nickName;
        user.designation = designation;
        return user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        return id == ((Attention) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its two halves; for example, id 5 gives 5 and
        // id 4294967296 gives 1.
        return (int) (id ^ (id >>> 32));
    }
}
