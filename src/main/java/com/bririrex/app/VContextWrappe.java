/*
 * Builds a context whose resources resolve against a given locale, wrapped in this class. wrap
 * works on a copy of the current configuration, so the source context's own configuration is left
 * unchanged.
 */
package com.bririrex.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Wraps an activity's base context so its resources use the app's chosen language.
 */
public class VContextWrappe extends ContextWrapper {

    public VContextWrappe(Context base) {
        super(base);
    }

    /**
     * A null locale leaves the configuration as it is.
     */
    public static ContextWrapper wrap(Context context, Locale newLocale) {
        if (newLocale != null) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(newLocale);
            // setLocales replaces the whole locale list with this single locale, so resource
            // lookup has no other languages to fall back through.
            configuration.setLocales(new LocaleList(newLocale));
            context = context.createConfigurationContext(configuration);
        }
        return new VContextWrappe(context);
    }
}
