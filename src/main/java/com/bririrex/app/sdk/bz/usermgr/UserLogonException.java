/*
 * Checked exception for login failures; its four constructors forward message and cause to
 * Exception, and serialVersionUID pins the serialized class identity.
 */
package com.bririrex.app.sdk.bz.usermgr;

/**
 * 登陆错误异常
 */
public class UserLogonException extends Exception {
    private static final long serialVersionUID = -3558915633049944395L;

    public UserLogonException() {
        super();
    }

    public UserLogonException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UserLogonException(String detailMessage) {
        super(detailMessage);
    }

    public UserLogonException(Throwable throwable) {
        super(throwable);
    }

}
