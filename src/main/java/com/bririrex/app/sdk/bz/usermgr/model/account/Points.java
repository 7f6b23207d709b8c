/*
 * Holds a user's total and weekly points as filled from the server, with a toString for logging.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import java.io.Serializable;

/**
 * 用户积分
 */
public class Points implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    /** 总积分 */
    public int totalPoints;
    /** 上次同步时的积分 */
    public int lastSyncPoints;
    /** 上周积分 */
    public int lastWeekPoints;
    /** 本周积分 */
    public int curWeekPoints;
    /** 本周排名 */
    public int curWeekSort;

    @Override
    public String toString() {
        // lastSyncPoints and lastWeekPoints are left out of the string.
        return "Points{id=" + id + ", totalPoints=" + totalPoints + ", curWeekPoints=" + curWeekPoints
                + ", curWeekSort=" + curWeekSort + "}";
    }
}
