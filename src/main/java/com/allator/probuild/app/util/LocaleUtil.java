package com.allator.probuild.app.util;

import android.content.Context;

import java.util.Locale;

/**
 * The locale that the app's resources are shown in.
 */
public abstract class LocaleUtil {

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
