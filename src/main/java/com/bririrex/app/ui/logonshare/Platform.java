/*
 * Lists the share and login targets, each flagged for whether it supports login and link sharing.
 */
package com.bririrex.app.ui.logonshare;

/**
 * 
 * 平台 
 */
public enum Platform {
	WeChat(true, true), WeChat_Friend(false, true),
    WeiBo(true, true), Facebook(true, true), Twitter(true, true),
    Instagram(true, false), OsCopy(false,false), QQ(true, true),
    WhatsApp(false,true);

    /**
     * Set once per constant and public, so callers read them directly; OsCopy is the only constant
     * with both false.
     */
    public boolean isSupportLogin, isSupportShareLink; 
    private Platform(boolean isSupportLogin, boolean isSupportShareLink) {
        this.isSupportLogin = isSupportLogin;
        this.isSupportShareLink = isSupportShareLink;
    }
}
