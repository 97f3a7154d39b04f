// Stand-in for the Apexsoft (Dingdian) terminal-information SDK: the device's plain system data
// with code 0.
package com.apexsoft.deviceinfo.library;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public DeviceResult getInfo(int a, int b) {
        return new DeviceResult("Android " + Build.VERSION.RELEASE + "|" + Build.MODEL, 0);
    }
}
