// Stand-in for the Youzan shop SDK's YouzanUser: the shop account built from the app's user.
package com.youzan.sdk;

public class YouzanUser {

    private String userId, userName, avatar, nickName, telephone;
    private int gender;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
