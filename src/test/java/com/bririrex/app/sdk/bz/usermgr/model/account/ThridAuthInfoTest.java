/*
 * Checks that ThridAuthInfo reads an auth type from a login name's prefix and gives the prefix
 * back for a type, and what it returns when neither is known.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThridAuthInfoTest {
    @Test
    public void loginNamePrefixGivesAuthTypeAndBack() {
        assertTrue(ThridAuthInfo.isAuthUserName("wx_o6_bmjrPTlm6"));
        assertEquals(1, ThridAuthInfo.getAuthType("wx_o6_bmjrPTlm6"));
        assertEquals(5, ThridAuthInfo.getAuthType("tw_12345"));
        // getAuthPre undoes getAuthType, so the type read from a name turns back into that name's
        // own prefix.
        assertEquals("fb_", ThridAuthInfo.getAuthPre(ThridAuthInfo.getAuthType("fb_998")));
    }

    @Test
    public void plainNamesAndUnknownTypesAreNotAuthUsers() {
        assertFalse(ThridAuthInfo.isAuthUserName("13800138000"));
        assertFalse(ThridAuthInfo.isAuthUserName(null));
        // A name with no known prefix gives -1, and a type with no prefix gives an empty string,
        // not null.
        assertEquals(-1, ThridAuthInfo.getAuthType("someone@mail.com"));
        assertEquals("", ThridAuthInfo.getAuthPre(2));
    }
}
