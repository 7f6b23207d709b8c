/*
 * Checks only the format and check digit of the numbers, not whether such a card or person exists.
 */
package com.bririrex.app.ui.util;

/**
 * Checks of identity card and bank card numbers typed in by the user.
 */
public class IdentifyUtils {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * An 18-character resident identity number (GB 11643): 17 digits and a check character, the
     * weighted digit sum mod 11 mapped through ID_CHECK_CODES; a lower-case x is taken as X.
     */
    public static boolean checkIDCard(String idCard) {
        // The pattern guarantees 17 digits before the loop, so each charAt minus '0' is 0 to 9.
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // A weighted sum of 200 gives 200 % 11 = 2, so the last character must be X or x.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }

    /**
     * A bank card number of 15 to 19 digits whose last digit is its Luhn check digit.
     */
    public static boolean isBankNo(String bankNo) {
        if (bankNo == null || !bankNo.matches("\\d{15,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = bankNo.length() - 1; i >= 0; i--) {
            int d = bankNo.charAt(i) - '0';
            if (doubled) {
                // Every second digit from the right is doubled; a result above 9 loses 9, so a
                // doubled 7 counts 14 - 9 = 5.
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
