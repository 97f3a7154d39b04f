/*
 * Holds bar measurements of an activity's screen; only the status bar height is taken.
 */
package com.galrero.pbmobile.systembartint;

import android.app.Activity;

import com.galrero.pbmobile.notchutils.SizeUtils;

public class PbSystemBarTintManager {

    /**
     * The system bar sizes of an activity's screen.
     */
    public static class SystemBarConfig {
        private final int statusBarHeight;

        public SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean traslucentNavBar) {
            // Read once at construction, so the stored height does not follow later changes to the
            // activity.
            statusBarHeight = SizeUtils.getStatusBarHeight(activity);
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }
    }
}
