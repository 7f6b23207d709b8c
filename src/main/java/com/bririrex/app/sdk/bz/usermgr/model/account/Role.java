/*
 * Holds one role entry; id starts at -1 so an unfilled role differs from id 0, and toString omits
 * roleDes.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import java.io.Serializable;

/**
 * 用户角色，如 admin
 */
public class Role implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id = -1;
    public String role;
    public String roleDes;

    @Override
    public String toString() {
        return "Role{id=" + id + ", role='" + role + "'}";
    }
}
