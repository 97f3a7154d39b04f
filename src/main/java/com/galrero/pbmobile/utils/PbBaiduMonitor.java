package com.galrero.pbmobile.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Page and event statistics through Baidu Mobile Stat.
 */
public class PbBaiduMonitor {

    /**
     * @param start true when the page is shown, false when it is left
     */
    public static void switchMonitorPage(boolean start, Context context, String pageName) {
        if (context == null || pageName == null) {
            return;
        }
        if (start) {
            StatService.onPageStart(context, pageName);
        } else {
            StatService.onPageEnd(context, pageName);
        }
    }

    public static void onEvent(Context context, int eventIdRes, int labelRes) {
        onEvent(context, eventIdRes, context.getString(labelRes));
    }

    public static void onEvent(Context context, int eventIdRes, String label) {
        StatService.onEvent(context, context.getString(eventIdRes), label);
    }
}
