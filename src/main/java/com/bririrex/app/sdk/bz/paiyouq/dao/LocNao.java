/*
 * Declares an AbsSrvDao subclass that has only a log tag.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;

public class LocNao extends AbsSrvDao {
    private static final String TAG = "LocNao";
}
