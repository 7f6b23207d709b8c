/*
 * Lists server error codes as int constants grouped by area: account errors in the 0x1000x range,
 * fragment errors at 0x30001, and system and session errors at 0x7000xx and 0x9999x.
 */
package com.bririrex.app.sdk.bz.usermgr;

/**
 * 服务器返回的错误码
 */
public class SErrCode {
    //---------------系统-----------------
    public static final int UNKNOWN_ERR     = 0x700000;             //系统未知错误码, 非认证/参数错误

    //---------------账号-----------------
    public static final int ACCOUNT_ERR_REGISTER_EXIST  = 0x10001;      //注册的用户名已存在请登陆
    public static final int ACCOUNT_LOGON_VCODE_ERR     = 0x10002;      //注册需要输入正确的验证码
    public static final int ACCOUNT_ERR_VCODE_ERR   = 0x10003;      //修改密码时候输入不正确的验证码
    public static final int ACCOUNT_ERR_NONE_EIXT     = 0x10004;      //账号不存在或没激活

    public static final int ACCOUNT_ERR_LOGON_AUTH      = 0x10005;          //登陆认证错误,用户名或密码不对
    public static final int ACCOUNT_ERR_NICKNAME_ILLEGAL        = 0x10006;  //账号昵称含有非法内容，尝试其他的名字
    public static final int ACCOUNT_ERR_LOGON_EMAIL_TO_ACTIVATE = 0x10007; //用户请激活邮件

    public static final int ACCOUNT_SHARE_COMMIT_VCODE_ERR  = 0x10009; //验证码校验失败

    //----------------片段-----------------
    public static final int FRAGMENT_ERR_NO_EXIST   = 0x30001;          //片段已经删除或不存在

    //---------------会话-----------------
    public static final int ACCOUNT_SESSION_FAILED          = 0x700001;         //session过时或被踢掉，重新登陆
    public static final int ACCOUNT_ERR_NEED_AUTHOR             = 0x99995;      //需要授权
    public static final int ACCOUNT_ERR_USERNAME_PASSWORK_ILLEGAL   = 0x99996;  //用户名密码非法或查询邮箱密码为空
    /**
     * Same meaning as ACCOUNT_SESSION_FAILED under a different value, so a check for an expired
     * session must test both codes.
     */
    public static final int SESSION_OUT_ERR          = 0x99998;  //session过时或被踢掉，重新登陆

}
