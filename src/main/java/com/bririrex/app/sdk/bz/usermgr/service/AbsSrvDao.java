/*
 * Base for service data-access classes: each instance holds the shared JSON mapper and reads the
 * session cookie from the app-wide user manager.
 */
package com.bririrex.app.sdk.bz.usermgr.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.JsonUtils;

public abstract class AbsSrvDao {
    public ObjectMapper omapper = JsonUtils.getObjectMapper();
    public AbsSrvDao() {
    }

    public String getCookie() {
        return AppLib.getInstance().userMgr.cookie;
    }
}
