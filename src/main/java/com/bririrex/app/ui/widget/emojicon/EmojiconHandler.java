package com.bririrex.app.ui.widget.emojicon;

import android.content.Context;

/**
 * Turns emoji in user text into the "[[code point]]" markers that the server keeps, and back (the
 * same rule as StringUtils.phraseStr2EmojiText). Characters of the basic plane stay as they are.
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
            int codePoint = Character.codePointAt(text, index);
            if (Character.isSupplementaryCodePoint(codePoint)) {
                sb.append("[[").append(codePoint).append("]]");
            } else {
                sb.append((char) codePoint);
            }
            index += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    /** Turns each "[[code point]]" marker back into its characters; other text stays as it is. */
    public static String phraseStr2Emoji(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int index = 0;
        while (index < text.length()) {
            int close = text.startsWith("[[", index) ? text.indexOf("]]", index + 2) : -1;
            if (close > index + 2 && text.charAt(index + 2) != '[') {
                try {
                    sb.append(Character.toChars(Integer.parseInt(text.substring(index + 2, close))));
                    index = close + 2;
                    continue;
                } catch (IllegalArgumentException e) {
                    // not a marker: kept as text
                }
            }
            sb.append(text.charAt(index));
            index++;
        }
        return sb.toString();
    }
}
