/*
 * Thin wrappers over android.util.Log. The one-argument forms use the tag PbLog, and every message
 * goes through String.valueOf, so a null message is logged as the text "null".
 */
package com.galrero.commutils.fileutils;

import android.util.Log;

/**
 * The app's log: android.util.Log under a fixed tag when none is given.
 */
public class PbLog {
    private static final String TAG = "PbLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
