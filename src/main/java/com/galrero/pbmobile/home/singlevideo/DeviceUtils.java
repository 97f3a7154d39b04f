package com.galrero.pbmobile.home.singlevideo;

import android.os.Build;

/**
 * The device facts the video recording depends on.
 */
public class DeviceUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * True when this device's model is one of the given ones.
     */
    public static boolean isDevice(String... models) {
        for (String model : models) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }
}
