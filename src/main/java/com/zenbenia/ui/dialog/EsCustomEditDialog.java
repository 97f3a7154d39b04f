/*
 * Shows two text inputs with cancel and confirm buttons, built in code. Confirm passes both typed
 * values to useSelectValue and then calls onConfirm, in that order. It then closes only if
 * auto-cancel is on. With auto-cancel off, the caller can check the values, then call clear or
 * dismiss itself. Cancel always closes first, then calls onCancel.
 */
package com.zenbenia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbenia.ui.R;

/**
 * Two inputs (e.g. a new password and its repetition) with confirm and cancel. The listener gets both
 * values before onConfirm.
 */
public class EsCustomEditDialog extends Dialog {

    public interface LeaveMyDialogListener {
        void useSelectValue(String first, String second);

        void onConfirm();

        void onCancel();
    }

    private final String mFirstHint;
    private final String mSecondHint;
    private final String mType;
    private final LeaveMyDialogListener mListener;
    /**
     * True by default, so confirm closes unless setIsAutoCancelDialog(false) is called.
     */
    private boolean mIsAutoCancel = true;
    private EditText mFirst;
    private EditText mSecond;

    /**
     * @param type "password" hides what is typed
     */
    public EsCustomEditDialog(Context context, String firstHint, String secondHint, String type,
                              LeaveMyDialogListener listener) {
        super(context);
        mFirstHint = firstHint;
        mSecondHint = secondHint;
        mType = type;
        mListener = listener;
    }

    /**
     * Also sets whether back or an outside tap can close the dialog, through setCancelable.
     */
    public void setIsAutoCancelDialog(boolean isAutoCancel) {
        mIsAutoCancel = isAutoCancel;
        setCancelable(isAutoCancel);
    }

    /**
     * Does nothing before onCreate, when the inputs are still null; mSecond is created with
     * mFirst, so checking one is enough.
     */
    public void clear() {
        if (mFirst != null) {
            mFirst.setText("");
            mSecond.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // Only an exact "password" hides input; any other type, or null, gives plain text, and
        // equals on the literal cannot throw on null.
        int inputType = "password".equals(mType)
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT;
        mFirst = new EditText(context);
        mFirst.setHint(mFirstHint);
        mFirst.setInputType(inputType);
        mSecond = new EditText(context);
        mSecond.setHint(mSecondHint);
        mSecond.setInputType(inputType);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.es_custom_edit_dialog_cancel);
        Button confirm = new Button(context);
        confirm.setText(R.string.es_custom_edit_dialog_confirm);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(mFirst);
        content.addView(mSecond);
        content.addView(buttons);
        setContentView(content);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Values are read at the moment of the tap and handed over before onConfirm,
                    // so onConfirm can use them.
                    mListener.useSelectValue(mFirst.getText().toString(), mSecond.getText().toString());
                    mListener.onConfirm();
                }
                // Closes after the callbacks, unlike cancel, which closes before its callback.
                if (mIsAutoCancel) {
                    dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always closes, whatever mIsAutoCancel is.
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }
}
