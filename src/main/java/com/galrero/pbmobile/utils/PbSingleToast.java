package com.galrero.pbmobile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new one cancels the toast still showing.
 */
public class PbSingleToast {

    private static Toast sToast;

    public static Toast makeText(Context context, CharSequence text, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        return sToast;
    }
}
