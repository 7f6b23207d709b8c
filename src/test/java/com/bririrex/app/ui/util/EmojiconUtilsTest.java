/*
 * Turns hex code strings into the characters they name, through both getSpanSource and
 * chanege2SpannableString, for one code above U+FFFF and one below it.
 */
package com.bririrex.app.ui.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiconUtilsTest {

    @Test
    public void faceCodesAreHexCodePoints() {
        // a face beyond the basic plane takes two chars, one inside it takes one
        assertEquals("\uD83D\uDE03", EmojiconUtils.getSpanSource("1f603"));
        assertEquals("\u263A", EmojiconUtils.chanege2SpannableString("263a").toString());
    }
}
