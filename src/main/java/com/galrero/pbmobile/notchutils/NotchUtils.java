package com.galrero.pbmobile.notchutils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Notch (display cutout) handling for the landscape detail page. offsetForNotch is the width that
 * the cutout takes on the left, set by shouldProcessNotch.
 */
public class NotchUtils {

    public static int offsetForNotch = 0;

    /**
     * Lets the window draw into the cutout area and reports whether there is a cutout to leave room for.
     */
    public static boolean shouldProcessNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            offsetForNotch = 0;
            return false;
        }
        offsetForNotch = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop());
        return offsetForNotch > 0;
    }

    public static void cancelProcessNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        activity.getWindow().setAttributes(lp);
    }
}
