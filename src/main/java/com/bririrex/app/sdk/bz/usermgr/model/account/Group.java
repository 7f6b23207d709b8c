/*
 * Serializable holder for one group id, which is 0 until set.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import java.io.Serializable;

/**
 * 用户所属的组
 */
public class Group implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
}
