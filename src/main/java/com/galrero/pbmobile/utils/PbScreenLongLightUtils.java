package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.view.WindowManager;

public class PbScreenLongLightUtils {

    /**
     * Keeps the screen on while the activity is shown.
     */
    public static void keepScreenLongLight(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
