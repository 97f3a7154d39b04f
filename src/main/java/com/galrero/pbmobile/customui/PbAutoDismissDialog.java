/*
 * Shows a message in a small dialog with the alert style and schedules its dismissal on the given
 * handler after SHOW_MILLIS.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Short notice in a small dialog that closes itself after a moment.
 */
public class PbAutoDismissDialog {
    public static final long SHOW_MILLIS = 1500;

    public static void autoDismiss(Context context, String message, Handler handler) {
        // Shows nothing when either argument is null or the Activity is already finishing.
        if (context == null || handler == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final Dialog dialog = new Dialog(context, com.galrero.pbmobile.R.style.AlertDialogStyle);
        TextView text = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC333333);
        text.setText(message);
        dialog.setContentView(text);
        dialog.show();
        // Runs 1500 ms later on the handler's thread; it leaves a destroyed Activity alone and
        // dismisses only a dialog still showing, so one the user already closed is not touched
        // again.
        handler.postDelayed(() -> {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, SHOW_MILLIS);
    }
}
