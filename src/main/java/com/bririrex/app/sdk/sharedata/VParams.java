/*
 * Stores typed values in one private SharedPreferences file through static methods. init must run
 * first: before it, reads return the default and writes are dropped. The key suffix picks both the
 * getter and the editor call, so a key has to be written and read with the same suffix.
 */
package com.bririrex.app.sdk.sharedata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 持久保存的键值参数（SharedPreferences），进程重启后仍然有效。
 * 值的类型由键名后缀决定：_tagstring、_tagboolean、_tagint、_taglong、_tagset。
 */
public class VParams {
    private static final String PREFS_NAME = "vparams";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存过该键时返回 dftValue
     */
    public static Object getParam(String key, Object dftValue) {
        if (sp == null || !sp.contains(key)) {
            return dftValue;
        }
        if (key.endsWith("_tagstring")) {
            // dftValue is cast here, so for a _tagstring key it must be a String or null.
            return sp.getString(key, (String) dftValue);
        } else if (key.endsWith("_tagboolean")) {
            // These fixed defaults are never returned, because contains() has already found the
            // key.
            return sp.getBoolean(key, false);
        } else if (key.endsWith("_tagint")) {
            return sp.getInt(key, 0);
        } else if (key.endsWith("_taglong")) {
            return sp.getLong(key, 0L);
        } else if (key.endsWith("_tagset")) {
            // 返回副本，调用者修改后再 putParam 才会被保存
            return new HashSet<String>(sp.getStringSet(key, new HashSet<String>()));
        }
        return dftValue;
    }

    @SuppressWarnings("unchecked")
    public static void putParam(String key, Object value) {
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // A null value removes the key whatever its suffix. An unknown suffix returns below
        // without writing or committing.
        if (value == null) {
            editor.remove(key);
        } else if (key.endsWith("_tagstring")) {
            editor.putString(key, (String) value);
        } else if (key.endsWith("_tagboolean")) {
            editor.putBoolean(key, (Boolean) value);
        } else if (key.endsWith("_tagint")) {
            editor.putInt(key, (Integer) value);
        } else if (key.endsWith("_taglong")) {
            // Any Number is accepted here, so an Integer 5 is stored as 5L, whereas _tagint casts
            // to Integer.
            editor.putLong(key, ((Number) value).longValue());
        } else if (key.endsWith("_tagset")) {
            editor.putStringSet(key, new HashSet<String>((Set<String>) value));
        } else {
            return;
        }
        editor.commit();
    }
}
