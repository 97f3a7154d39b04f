package com.galrero.pbmobile.notchutils;

import android.content.Context;

public class SizeUtils {

    /**
     * The status bar height in pixels, from the system dimension; 0 when it is not defined.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
