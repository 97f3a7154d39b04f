/*
 * Builds its content in code, a vertical layout with a ProgressBar above a tip TextView, and shows
 * it in a Dialog. create makes a fresh instance, and the setters return this so they can be
 * chained before show. The box does not close on a timer; it stays up until cancel is called, or
 * until the user closes it in a way setAutoDismiss and setClickDismiss allow.
 */
package com.zenbenia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A toast-like progress box: a spinner (for TOAST_LOADING) above a tip, shown as a dialog until cancelled.
 */
public class EsCustomerToast {

    public enum Style {
        TOAST_LOADING, TOAST_TEXT
    }

    private final Dialog mDialog;
    private final ProgressBar mProgressBar;
    private final TextView mTvTip;

    private EsCustomerToast(Context context) {
        mDialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 30, 40, 30);
        layout.setBackgroundColor(0xCC000000);
        mProgressBar = new ProgressBar(context);
        mTvTip = new TextView(context);
        mTvTip.setTextColor(Color.WHITE);
        // The tip starts hidden; setTip shows it only for non-empty text.
        mTvTip.setVisibility(View.GONE);
        layout.addView(mProgressBar);
        layout.addView(mTvTip);
        mDialog.setContentView(layout);
        if (mDialog.getWindow() != null) {
            // Clearing the window background leaves only the layout's own background visible.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static EsCustomerToast create(Context context) {
        return new EsCustomerToast(context);
    }

    public EsCustomerToast setStyle(Style style) {
        // Any style but TOAST_LOADING hides the spinner. Until setStyle is called, the spinner
        // stays visible.
        mProgressBar.setVisibility(style == Style.TOAST_LOADING ? View.VISIBLE : View.GONE);
        return this;
    }

    public EsCustomerToast setAutoDismiss(boolean autoDismiss) {
        // This maps to Dialog.setCancelable: true lets the back key close the box.
        mDialog.setCancelable(autoDismiss);
        return this;
    }

    public EsCustomerToast setClickDismiss(boolean clickDismiss) {
        // When true, a touch outside the box closes it.
        mDialog.setCanceledOnTouchOutside(clickDismiss);
        return this;
    }

    public EsCustomerToast setTip(String tip) {
        mTvTip.setText(tip);
        mTvTip.setVisibility(tip == null || tip.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public void show() {
        // The guard turns a second show into a no-op.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void cancel() {
        // Calling cancel while hidden does nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
