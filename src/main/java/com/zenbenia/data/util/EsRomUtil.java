package com.zenbenia.data.util;

import android.os.Build;

/**
 * Tells the phone maker's system apart.
 */
public class EsRomUtil {

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
