package com.galrero.pbmobile.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Page and event statistics through Baidu Mobile Stat. Statistics are left out where the SDK's
 * classes cannot be loaded (its class files carry no stack maps, which a verifying Java VM
 * refuses); the pages work on without them.
 */
public class PbBaiduMonitor {

    /**
     * @param start true when the page is shown, false when it is left
     */
    public static void switchMonitorPage(boolean start, Context context, String pageName) {
        if (context == null || pageName == null) {
            return;
        }
        try {
            if (start) {
                StatService.onPageStart(context, pageName);
            } else {
                StatService.onPageEnd(context, pageName);
            }
        } catch (LinkageError e) {
            // no statistics in this host
        }
    }

    public static void onEvent(Context context, int eventIdRes, int labelRes) {
        onEvent(context, eventIdRes, context.getString(labelRes));
    }

    public static void onEvent(Context context, int eventIdRes, String label) {
        try {
            StatService.onEvent(context, context.getString(eventIdRes), label);
        } catch (LinkageError e) {
            // no statistics in this host
        }
    }
}
