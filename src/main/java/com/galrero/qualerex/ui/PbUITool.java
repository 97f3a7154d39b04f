/*
 * Shows at most one blocking progress dialog per activity, tracked in a weak map, and a one-button
 * message dialog that reports OK or cancel to a callback.
 */
package com.galrero.qualerex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/**
 * Progress and message dialogs of the video screens.
 */
public class PbUITool {
    /**
     * Weak keys let an activity that is gone drop out of the map without a hide call.
     */
    private static final WeakHashMap<Activity, ProgressDialog> progress = new WeakHashMap<>();

    public interface ConfirmDialogCallback {
        void onOk();

        void onCancel();
    }

    public static void showProcessDialog(Activity activity, String text) {
        // Hiding first replaces an earlier dialog of the same activity instead of stacking a
        // second one.
        hideProcessDialog(activity);
        ProgressDialog d = new ProgressDialog(activity);
        d.setMessage(text);
        // Not cancelable, so only hideProcessDialog closes it.
        d.setCancelable(false);
        d.show();
        progress.put(activity, d);
    }

    public static void hideProcessDialog(Activity activity) {
        ProgressDialog d = progress.remove(activity);
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }

    public static void showMessageDialog(Activity activity, String text, final ConfirmDialogCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onOk();
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
