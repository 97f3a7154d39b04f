// Stand-in for the video SDK's Android helpers.
package com.qualerex.tool;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AndroidTool {
    /** Whether the app's process is the foreground one. */
    public static boolean isAppForground(Context context, String pkgName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : list) {
            if (p.processName.equals(pkgName)) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
