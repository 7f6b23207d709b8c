/*
 * Walks the text one code point at a time and writes each one either as itself or, when it lies
 * outside the basic plane, as its decimal value in double brackets.
 */
package com.bririrex.app.ui.widget.emojicon;

import android.content.Context;

/**
 * Turns emoji in user text into the "[[code point]]" markers that the server keeps
 * (StringUtils.phraseStr2EmojiText turns them back). Characters of the basic plane stay as they are.
 */
public class EmojiconHandler {

    public static String phraseEmoji2Str(Context context, CharSequence text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int index = 0;
        int length = text.length();
        while (index < length) {
            // codePointAt joins a surrogate pair into one value; a lone surrogate comes back as
            // itself and is kept as one char.
            int codePoint = Character.codePointAt(text, index);
            if (Character.isSupplementaryCodePoint(codePoint)) {
                // Decimal, e.g. U+1F600 gives [[128512]].
                sb.append("[[").append(codePoint).append("]]");
            } else {
                sb.append((char) codePoint);
            }
            // Steps two chars past a pair and one otherwise, so the loop ends exactly at length.
            index += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
