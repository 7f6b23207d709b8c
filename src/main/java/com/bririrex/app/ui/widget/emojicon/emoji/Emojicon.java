/*
 * Holds an emoji as a String; fromCodePoint builds it from one code point, e.g. 128512 becomes a
 * two-char surrogate pair.
 */
package com.bririrex.app.ui.widget.emojicon.emoji;

/** One emoji of the picker: the characters it puts into the text. */
public class Emojicon {
    private String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
