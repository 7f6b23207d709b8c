/*
 * Message record linking a user to text, type and commit time; isNew starts true.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

public class CommonMsg {

    public long id;
    public User user;
    public String msg;
    public String extend;
    public int type;
    public long commitDate;
    public boolean isNew = true;
}
