/*
 * Reports whether the device runs Android 4.4 (API 19) or later.
 */
package com.galrero.commutils.fileutils;

import android.os.Build;

/**
 * Android version checks.
 */
public class PbApiVersionUtil {
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
