/*
 * Builds styled text for views. Four of the methods fill placeholders in a small HTML template and
 * parse it with Html.fromHtml. The two dye methods attach TextAppearanceSpan and
 * ForegroundColorSpan directly to a SpannableString. Color ids are resolved through the
 * application context, except in dye, which uses the caller's context.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;

import com.bririrex.app.VApplication;

public class TextUtils {

    public static Spanned drawColor(CharSequence text, int colorId){

        // Padding with eight zeros guarantees six hex digits to take, and taking the last six
        // drops alpha. For example, 0xFF336699 gives "ff336699", which becomes "#336699", and 0xFF
        // gives "00000000ff", which becomes "#0000ff".
        String hexColor = "00000000"
                + Integer.toHexString(VApplication.getContext().getResources().getColor(colorId));
        String html = "<font color=\"colorvalue\">text</font>";
        // The color placeholder is replaced before the text, so caller text containing
        // "colorvalue" is not altered. Null text becomes empty.
        html = html.replace("colorvalue", "#" + hexColor.substring(hexColor.length() - 6, hexColor.length()));
        html = html.replace("text", text==null?"":text);

        return Html.fromHtml(html);
    }

    public static Spanned drawColorAndUnderLine(CharSequence text, int colorId){

        String hexColor = "00000000"
                + Integer.toHexString(VApplication.getContext().getResources().getColor(colorId));
        // Same color conversion and placeholder order as drawColor, with the text also wrapped in
        // an underline tag.
        String html = "<font color=\"colorvalue\"><u>text</u></font>";
        html = html.replace("colorvalue", "#" + hexColor.substring(hexColor.length() - 6, hexColor.length()));
        html = html.replace("text", text==null?"":text);

        return Html.fromHtml(html);
    }

    public static Spanned drawUnderLine(CharSequence text){

        String html = "<u>text</u>";
        html = html.replace("text", text==null?"":text);

        return Html.fromHtml(html);
    }

    /**
     * 对字符文本着色
     *
     * @param text
     * @param colorId
     * @param styleId
     * @return
     */
    public static Spanned dye(Context context, CharSequence text, int colorId, int styleId) {

        // Null text becomes one space, so the spans cover one character instead of an empty range.
        if(text == null) text = " ";
        SpannableString ss = new SpannableString(text);
        Resources res = context.getResources();
        int color = res.getColor(colorId);

        ss.setSpan(new TextAppearanceSpan(context, styleId), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The color is applied as the text color.
        ss.setSpan(new ForegroundColorSpan(color), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    public static Spanned dye(Context context, CharSequence text, int styleId) {

        // Null handling matches the four-argument dye, but only the style span is added and no
        // separate color span.
        if(text == null) text = " ";
        SpannableString ss = new SpannableString(text);

        ss.setSpan(new TextAppearanceSpan(context, styleId), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * 生成超链接
     *
     * @param text
     * @param href
     * @return
     */
    public static Spanned hyperlink(CharSequence text, String href) {

        // A null href and null text both become empty strings before substitution.
        if(href == null) href = "";

        String html = "<a href='#href'>#text</a>";

        html = html.replace("#text", text==null?"":text);
        html = html.replace("#href", href);

        return Html.fromHtml(html);
    }
}
