/*
 * Checks SecrecyInfo's two checks: a lenient one needing the name and ID number, and a strict one
 * needing those plus the bank card and bank info. It also checks that Jackson keeps both checks
 * out of the JSON it writes.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecrecyInfoTest {
    @Test
    public void reportNeedsAllFourFieldsProfileNeedsNameAndId() throws Exception {
        SecrecyInfo info = new ObjectMapper().readValue(
                "{\"realName\":\"Li Lei\",\"idCardNo\":\"110101199001011234\"}", SecrecyInfo.class);
        assertTrue(info.isValid());
        assertFalse(info.isStrictValid());
        // An empty bankInfo still fails the strict check, so empty text counts as missing, not
        // just null.
        info.bankCardNo = "6222020200112233445";
        info.bankInfo = "";
        assertFalse(info.isStrictValid());
        info.bankInfo = "ICBC";
        assertTrue(info.isStrictValid());
        assertFalse(new SecrecyInfo().isValid());
    }

    @Test
    public void checksAreNotSentToTheServer() throws Exception {
        String json = new ObjectMapper().writeValueAsString(new SecrecyInfo());
        // Jackson turns a public boolean isXxx method into a property named xxx by default, so
        // finding no "valid" in the output shows both checks are kept out.
        assertFalse(json.contains("valid"));
    }
}
