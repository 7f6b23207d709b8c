/*
 * Applies a locale both to a Context's resource configuration and to the process-wide default
 * locale. applyApplicationLanguage routes through the application context, so the application's
 * resources are updated rather than the caller's.
 */
package com.bririrex.app.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 把应用语言设置到 Context 的资源配置上
 */
public class LanguageUtils {

    public static void applyApplicationLanguage(Context context, Locale locale) {
        if (context == null) {
            return;
        }
        applyLanguage(context.getApplicationContext(), locale);
    }

    @SuppressWarnings("deprecation")
    public static void applyLanguage(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Returns early when the configuration already holds this locale, so setDefault and
        // updateConfiguration run only on a real change.
        if (locale.equals(config.locale)) {
            return;
        }
        // Changes the default for the whole process, which also changes what TimeUtils.format
        // picks up from Locale.getDefault().
        Locale.setDefault(locale);
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
