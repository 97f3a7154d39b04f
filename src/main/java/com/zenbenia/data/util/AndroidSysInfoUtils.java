/*
 * Reads the Android ID from secure settings and returns an empty string instead of null when there
 * is none.
 */
package com.zenbenia.data.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device facts sent to the servers.
 */
public class AndroidSysInfoUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
