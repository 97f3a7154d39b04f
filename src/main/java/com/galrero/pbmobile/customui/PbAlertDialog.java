/*
 * Wraps a Dialog built from an inflated alert layout and configured through chained calls. The
 * constructor only records the context and its default display; builder() inflates the layout,
 * hides every part and creates the dialog at 85% of the display width, so it must run before any
 * setter. Setters store texts and listeners and set has-flags, which updateViewVisibility turns
 * into visibility only when show() runs. show and dismiss act only while the context, if an
 * Activity, is neither finishing nor destroyed.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * Builder-style alert with a title, a message and up to two buttons. builder() must run first,
 * because every other setter uses the views or the dialog it creates.
 */
public class PbAlertDialog {
    /**
     * Null until builder() runs; show, isShowing, dismiss and setOnDismissListener check for that,
     * the setters do not.
     */
    private Dialog dialog;
    private LinearLayout bgLayout;
    private TextView titleText;
    private TextView msgText;
    private Button negativeButton;
    private Button positiveButton;
    private View buttonDivider;

    private Display display;
    /**
     * The four has-flags are read only in updateViewVisibility, so the setters may be called in
     * any order before show.
     */
    private boolean hasTitle = false;
    private boolean hasMsg = false;
    private boolean hasPositiveButton = false;
    private boolean hasNegativeButton = false;
    /**
     * Read when the negative button is clicked, not when its listener is set, so it may be changed
     * after setNegativeButton.
     */
    private boolean negBtnKeepDialog = false;
    private Context context;

    public PbAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Any context that is not an Activity counts as alive.
     */
    private boolean isContextAlive() {
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            return !act.isDestroyed() && !act.isFinishing();
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public PbAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.pb_view_alertdialog, null);
        bgLayout = view.findViewById(R.id.lLayout_bg);
        titleText = view.findViewById(R.id.txt_title);
        titleText.setVisibility(View.GONE);
        msgText = view.findViewById(R.id.txt_msg);
        msgText.setVisibility(View.GONE);
        negativeButton = view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        buttonDivider = view.findViewById(R.id.img_line);
        buttonDivider.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // For a display 1080 px wide the content becomes 918 px wide; its height wraps the
        // content.
        bgLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public PbAlertDialog setTitle(String title) {
        // A null or empty title leaves the title row hidden at show time.
        hasTitle = !TextUtils.isEmpty(title);
        titleText.setText(hasTitle ? title : "");
        return this;
    }

    public PbAlertDialog setMsg(CharSequence msg) {
        hasMsg = !TextUtils.isEmpty(msg);
        msgText.setText(hasMsg ? msg : "");
        return this;
    }

    public PbAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PbAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * With keep set, the negative button runs its listener and leaves the dialog open.
     */
    public PbAlertDialog setNegBtnKeepDialog(boolean keep) {
        negBtnKeepDialog = keep;
        return this;
    }

    /**
     * Colours both buttons; -1 leaves them unchanged.
     */
    public PbAlertDialog setButtonColor(int color) {
        if (color != -1) {
            positiveButton.setTextColor(color);
            negativeButton.setTextColor(color);
        }
        return this;
    }

    public PbAlertDialog setPositiveButtonColor(int color) {
        if (color != -1) {
            positiveButton.setTextColor(color);
        }
        return this;
    }

    /**
     * An empty text falls back to the default label; the listener runs before the dialog is
     * dismissed, and a null listener just dismisses.
     */
    public PbAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositiveButton = true;
        positiveButton.setText(TextUtils.isEmpty(text) ? "确定" : text);
        positiveButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    public PbAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegativeButton = true;
        negativeButton.setText(TextUtils.isEmpty(text) ? "取消" : text);
        negativeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            if (!negBtnKeepDialog) {
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Maps the flags to views: positive only shows the positive button, negative only the negative
     * one, both show both plus the divider, and none shows the positive button wired to plain
     * dismissal.
     */
    private void updateViewVisibility() {
        titleText.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        msgText.setVisibility(hasMsg ? View.VISIBLE : View.GONE);
        // A dialog given no button still gets one that closes it.
        if (!hasPositiveButton && !hasNegativeButton) {
            positiveButton.setText("确定");
            positiveButton.setOnClickListener(v -> dialog.dismiss());
            positiveButton.setVisibility(View.VISIBLE);
        }
        positiveButton.setVisibility(hasPositiveButton || !hasNegativeButton ? View.VISIBLE : View.GONE);
        negativeButton.setVisibility(hasNegativeButton ? View.VISIBLE : View.GONE);
        buttonDivider.setVisibility(hasPositiveButton && hasNegativeButton ? View.VISIBLE : View.GONE);
    }

    public void show() {
        // Before builder(), or once the Activity is finishing or destroyed, the call does nothing.
        if (dialog != null && isContextAlive()) {
            updateViewVisibility();
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Skips when the dialog is not showing or the Activity is gone.
        if (dialog != null && isContextAlive() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Ignored before builder(), since there is no dialog yet.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    /**
     * Hook for theme colours; the dialog keeps the colours of its layout.
     */
    public void initViewColors() {
    }
}
