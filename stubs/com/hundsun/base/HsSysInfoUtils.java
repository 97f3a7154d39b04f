// Stand-in for the HengSheng terminal-information SDK (com.hundsun.base.HsSysInfoUtils): the
// record is the device's plain system data, the completion code the count of its fields.
package com.hundsun.base;

import android.content.Context;
import android.os.Build;

public class HsSysInfoUtils {
    private static HsSysInfoUtils instance;
    private String info = "";

    public static synchronized HsSysInfoUtils getInstance() {
        if (instance == null) {
            instance = new HsSysInfoUtils();
        }
        return instance;
    }

    public void init(Context context) {
        info = "Android " + Build.VERSION.RELEASE + "|" + Build.MODEL + "|" + Build.MANUFACTURER;
    }

    public String getSysInfo() {
        return info;
    }

    public String getSysInfoCompletion() {
        return String.valueOf(info.isEmpty() ? 0 : info.split("\\|").length);
    }

    public String getAbnormalType() {
        return info.isEmpty() ? "1" : "0";
    }

    public String getDetailError() {
        return info.isEmpty() ? "not initialised" : "";
    }
}
