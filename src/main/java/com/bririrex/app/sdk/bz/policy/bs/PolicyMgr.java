/*
 * Holds static, process-wide values that any caller can read or overwrite: a result key string,
 * the isUserClickAuthor flag, termstoken, and one PolicyInfo that is reached only through its
 * getter and setter.
 */
package com.bririrex.app.sdk.bz.policy.bs;

import com.bririrex.app.sdk.bz.policy.model.PolicyInfo;

public class PolicyMgr {
    public static final String POLICY_AUTHOR_RESULT = "policy_author_resutl";
    public static boolean isUserClickAuthor = false;
    public static String termstoken;
    private static PolicyInfo newsPolicyInfo;

    public static PolicyInfo getNewsPolicyInfo() {
        return newsPolicyInfo;
    }

    public static void setNewsPolicyInfo(PolicyInfo policyInfo) {
        newsPolicyInfo = policyInfo;
    }
}
