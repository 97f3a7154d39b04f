/*
 * Forwards tagged messages to android.util.Log at verbose, debug, info, warning and error level,
 * with Throwable variants that also log the stack trace.
 */
package com.zenbenia.data.util;

import android.util.Log;

import java.util.Locale;

/**
 * The data layer's log, on android.util.Log.
 */
public class EsLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Formats with Locale.US, so decimals always use a dot whatever the device locale; a format
     * that does not match its args throws before anything is logged.
     */
    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(Locale.US, format, args));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
