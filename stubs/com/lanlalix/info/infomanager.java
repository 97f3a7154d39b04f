// Stand-in for the LanlaLix terminal-information SDK (com.lanlalix.info.infomanager): the
// device's plain system data.
package com.lanlalix.info;

import android.content.Context;
import android.os.Build;

public class infomanager {
    public static String LanlaLix_GetSystemInfo(Context context) {
        return "Android " + Build.VERSION.RELEASE + "|" + Build.MODEL;
    }
}
