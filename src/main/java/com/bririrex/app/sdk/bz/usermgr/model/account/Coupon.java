/*
 * Serializable holder for one coupon id, which is 0 until set.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import java.io.Serializable;

/**
 * 代金券
 */
public class Coupon implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
}
