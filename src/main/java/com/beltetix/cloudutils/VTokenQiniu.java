/*
 * Holds an upload token and a download prefix, with an expiry in epoch milliseconds. isOk accepts
 * the token only when both strings are non-empty and the expiry has not passed.
 */
package com.beltetix.cloudutils;

import android.text.TextUtils;

public class VTokenQiniu {

    public String token;
    public String downPrePath;
    /**
     * Defaults to Long.MAX_VALUE, so a token from the two-argument constructor never expires.
     */
    public long expiresTime = Long.MAX_VALUE;


    public VTokenQiniu(String token, String downPrePath) {
        this.token = token;
        this.downPrePath = downPrePath;
    }

    public VTokenQiniu(String token, String downPrePath, long expiresTime) {
        this.token = token;
        this.downPrePath = downPrePath;
        this.expiresTime = expiresTime;
    }

    public boolean isOk() {
        if (TextUtils.isEmpty(token)
                || TextUtils.isEmpty(downPrePath)) {
            return false;
        }
        // An expiry equal to the current time still counts as valid.
        if (expiresTime < System.currentTimeMillis()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "VTokenQiniu [token=" + token + ", downPrePath=" + downPrePath + ", expiresTime=" + expiresTime + "]";
    }

}
