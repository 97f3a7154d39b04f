/*
 * Chooses the app's language type from the setting or from the system locale, maps a type to a
 * Locale, and wraps a Context so its resources use that locale. getDefaultLanguage decides the
 * type and attachBaseContext applies it.
 */
package com.zenbenia.ui.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's language: 0 simplified Chinese, 1 traditional Chinese, 2 English (the engine's language types).
 * mNewLanguageType is the language chosen in the settings; below 0 the system language is followed.
 */
public final class EsLanguageHelper {

    /**
     * Public, static and mutable; any value from 0 up makes getDefaultLanguage skip the locale
     * check.
     */
    public static int mNewLanguageType = -1;

    private EsLanguageHelper() {
    }

    public static int getDefaultLanguage() {
        if (mNewLanguageType >= 0) {
            return mNewLanguageType;
        }
        Locale locale = Locale.getDefault();
        // Any system language other than Chinese maps to English (2).
        if (!Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            return 2;
        }
        String country = locale.getCountry();
        // Chinese in Taiwan, Hong Kong or Macau, or written in the Hant script, maps to 1; for
        // example zh-CN gives 0.
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                || "Hant".equals(locale.getScript())) {
            return 1;
        }
        return 0;
    }

    public static Locale getLocale(int languageType) {
        switch (languageType) {
            case 1:
                return Locale.TRADITIONAL_CHINESE;
            case 2:
                return Locale.ENGLISH;
            // Any unknown type, including negatives, falls back to simplified Chinese.
            default:
                return Locale.SIMPLIFIED_CHINESE;
        }
    }

    public static Context attachBaseContext(Context context, int languageType) {
        if (languageType < 0) {
            return context;
        }
        // Works on a copy, so the context's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocale(languageType));
        return context.createConfigurationContext(configuration);
    }
}
