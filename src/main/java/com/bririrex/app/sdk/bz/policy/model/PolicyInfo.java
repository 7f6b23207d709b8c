/*
 * Pairs a terms code with a terms link in public, mutable fields set by the constructor, and
 * toString prints both values in single quotes.
 */
package com.bririrex.app.sdk.bz.policy.model;

public class PolicyInfo {
    public String termscode;
    public String termslink;

    public PolicyInfo(String code, String link) {
        termscode = code;
        termslink = link;
    }

    @Override
    public String toString() {
        return "PolicyInfo{" +
                "termscode='" + termscode + '\'' +
                ", termslink='" + termslink + '\'' +
                '}';
    }
}
