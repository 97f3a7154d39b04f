/*
 * Builds and shows an upgrade prompt in a Dialog. builder() inflates the layout and looks up its
 * views, and every setter after it fills or shows one of those views, so calling a setter before
 * builder() throws on a null field. Both buttons go through onButton, which runs the caller's
 * listener and then dismisses the dialog unless keepDialogShowAfterClick(true) was set. The cancel
 * button and the check box start hidden and appear only when a setter makes them visible.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * Builder-style dialog that offers an app upgrade: version, release notes, an update button,
 * and for optional upgrades a cancel button and a "don't remind me" box. builder() must run
 * first.
 */
public class PbUpgradeAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView versionText;
    private TextView contentText;
    private CheckBox checkBox;
    private Button positiveButton;
    private Button cancelButton;
    /**
     * False by default, so a tap on either button closes the dialog once its listener has run.
     */
    private boolean keepShowAfterClick = false;

    public PbUpgradeAlertDialog(Context context) {
        this.context = context;
    }

    public PbUpgradeAlertDialog builder() {
        // inflated against a parent, so that the layout's width stays with it
        View view = LayoutInflater.from(context).inflate(R.layout.pb_upgrade_alert_dialog, new FrameLayout(context), false);
        versionText = view.findViewById(R.id.tv_upgrade_version);
        contentText = view.findViewById(R.id.tv_upgrade_content);
        checkBox = view.findViewById(R.id.cb_upgrade_no_remind);
        positiveButton = view.findViewById(R.id.btn_upgrade_pos);
        cancelButton = view.findViewById(R.id.btn_upgrade_cancel);
        checkBox.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Passing the inflated view's own layout params keeps the width the layout declares
        // instead of the dialog window's default.
        dialog.setContentView(view, view.getLayoutParams());
        return this;
    }

    public PbUpgradeAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PbUpgradeAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PbUpgradeAlertDialog setCancelVisible(int visibility) {
        cancelButton.setVisibility(visibility);
        return this;
    }

    public PbUpgradeAlertDialog setCheckBoxVisibale(int visibility) {
        checkBox.setVisibility(visibility);
        return this;
    }

    /**
     * With keep set, a button runs its listener and the dialog stays (a forced upgrade).
     */
    public PbUpgradeAlertDialog keepDialogShowAfterClick(boolean keep) {
        keepShowAfterClick = keep;
        return this;
    }

    public PbUpgradeAlertDialog setContent(String content) {
        contentText.setText(content);
        return this;
    }

    public PbUpgradeAlertDialog setVersion(String version) {
        versionText.setText(version);
        return this;
    }

    public PbUpgradeAlertDialog setCheckBox(boolean checked, String text) {
        checkBox.setChecked(checked);
        checkBox.setText(text);
        checkBox.setVisibility(View.VISIBLE);
        return this;
    }

    public boolean getCheckBoxChecked() {
        // A hidden box counts as unchecked, so a checked state left from before the box was hidden
        // is not reported.
        return checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
    }

    public PbUpgradeAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(v -> onButton(v, listener));
        return this;
    }

    public PbUpgradeAlertDialog setCancelButton(final View.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(v -> onButton(v, listener));
        return this;
    }

    /**
     * The listener runs before the dismissal, so it still sees the dialog open. A null listener
     * skips straight to the dismissal, which keepShowAfterClick can still suppress.
     */
    private void onButton(View v, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(v);
        }
        if (!keepShowAfterClick) {
            dialog.dismiss();
        }
    }

    public void show() {
        // An activity that is already finishing gets no dialog; show() returns without showing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * Unlike the setters, this method and dismiss() check for null, so both work even if builder()
     * never ran.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
