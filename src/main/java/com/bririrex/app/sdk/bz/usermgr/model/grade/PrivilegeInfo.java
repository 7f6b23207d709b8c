/*
 * Plain serializable record of one grade privilege; the unlock condition stays a raw JSON string
 * that this class never parses.
 */
package com.bririrex.app.sdk.bz.usermgr.model.grade;

import java.io.Serializable;

/**
 * 等级特权
 */
public class PrivilegeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String des;
    /** 解锁条件，JSON，如 {"level":"3"} */
    public String condition;
}
