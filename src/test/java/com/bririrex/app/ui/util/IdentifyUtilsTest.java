/*
 * Checks two validators. checkIDCard accepts the 18-character number with its check character in
 * either case, and rejects a wrong final character, a 16-character number and null. isBankNo needs
 * a correct Luhn digit, enough length and digits only.
 */
package com.bririrex.app.ui.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdentifyUtilsTest {

    @Test
    public void identityNumberNeedsItsCheckCharacter() {
        // the example number of GB 11643, check character X
        assertTrue(IdentifyUtils.checkIDCard("11010519491231002X"));
        assertTrue(IdentifyUtils.checkIDCard("11010519491231002x"));
        assertFalse(IdentifyUtils.checkIDCard("110105194912310021"));
        assertFalse(IdentifyUtils.checkIDCard("1101051949123100"));
        assertFalse(IdentifyUtils.checkIDCard(null));
    }

    @Test
    public void bankNumberNeedsItsLuhnDigit() {
        assertTrue(IdentifyUtils.isBankNo("4111111111111111"));
        assertFalse(IdentifyUtils.isBankNo("4111111111111112"));
        // too short for a bank card
        assertFalse(IdentifyUtils.isBankNo("79927398713"));
        assertFalse(IdentifyUtils.isBankNo("4111-1111-1111-1111"));
    }
}
