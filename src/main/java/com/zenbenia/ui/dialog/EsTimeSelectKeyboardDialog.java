/*
 * Shows a bottom-anchored time picker with hour, minute and second wheels bound to a
 * caller-supplied TextView. When shown, the wheels load the TextView's "HH:mm:ss" text, or the
 * current time if it has no such text. OK writes the chosen time back and reports false to the
 * listener; the start-trigger button writes its own label and reports true. Every dismissal,
 * including cancel and touches outside, ends with the listener's OnDismiss, which comes after
 * OnSetOpenTriggerTime on the OK and start paths.
 */
package com.zenbenia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsCustomNumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class EsTimeSelectKeyboardDialog extends Dialog implements View.OnClickListener,
        DialogInterface.OnShowListener,DialogInterface.OnDismissListener {

    private EsCustomNumberPicker mHourPicker;
    private EsCustomNumberPicker mMinutePicker;
    private EsCustomNumberPicker mSecondPicker;
    private TextView mCloseButton;
    private TextView mOkButton;
    private TextView mStartTriggerButton;

    private EsTimeKeyboardDialogListener mListener;
    /**
     * Source and target of the time text; may be null, in which case the wheels are not loaded and
     * nothing is written.
     */
    private TextView mEdit;

    public interface EsTimeKeyboardDialogListener {
        void OnSetOpenTriggerTime(boolean startTrigger,EsTimeSelectKeyboardDialog dialog);
        void OnDismiss(EsTimeSelectKeyboardDialog dialog);
    }

    public void setListener(EsTimeKeyboardDialogListener listener) {
        mListener = listener;
    }

    public EsTimeSelectKeyboardDialog(@NonNull Context context,TextView edit) {
        this(context, R.style.EsTimeDialog, edit);
    }

    public EsTimeSelectKeyboardDialog(@NonNull Context context, int themeResId, TextView edit) {
        super(context, themeResId);
        // Runs before mEdit is assigned; initWidget only builds views and never reads the edit.
        initWidget(context);
        mEdit = edit;
    }

    void initWidget(Context context) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.es_linearlayout_es_time_keyboard_dialog, null);
        setContentView(viewGroup);

        // 取消按钮
        mCloseButton = findViewById(R.id.tv_es_time_keyboard_cancel);
        mCloseButton.setOnClickListener(this);

        // 确定按钮
        mOkButton = findViewById(R.id.tv_es_time_keyboard_done);
        mOkButton.setOnClickListener(this);

        // 启动按钮
        mStartTriggerButton = findViewById(R.id.tv_es_time_keyboard_start_trigger);
        mStartTriggerButton.setOnClickListener(this);

        mHourPicker = findViewById(R.id.numpicker_es_time_keyboard_hours);
        mMinutePicker = findViewById(R.id.numpicker_es_time_keyboard_minutes);
        mSecondPicker = findViewById(R.id.numpicker_es_time_keyboard_seconds);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // Height comes from a dimension resource and width is the full display width in pixels.
        params.height = (int) context.getResources().getDimension(R.dimen.y889);
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);

        // Back press and outside touches dismiss the dialog, which still fires OnDismiss.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setOnShowListener(this);
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mCloseButton.getId()) {
            dismiss();
        } else if (v.getId() == mOkButton.getId()) {
            if (mEdit != null) {
                // Each value is zero-padded to two digits, so 9, 5 and 0 become "09:05:00".
                mEdit.setText(String.format(Locale.getDefault(),"%02d:%02d:%02d",
                        mHourPicker.getValue(),
                        mMinutePicker.getValue(),
                        mSecondPicker.getValue()));
            }

            if (mListener != null) {
                // false tells the listener a specific time was chosen, not the start trigger.
                mListener.OnSetOpenTriggerTime(false,this);
            }
            dismiss();
        }else if(v.getId() == mStartTriggerButton.getId()){
            if (mEdit != null) {
                // The edit receives the button's label instead of a time, so refreshTime will
                // later fall back to the current time.
                mEdit.setText(mStartTriggerButton.getText());
            }
            if (mListener != null) {
                mListener.OnSetOpenTriggerTime(true,this);
            }
            dismiss();
        }
    }

    /**
     * Splits the edit's text on ':'. Exactly three parts fill the wheels, so "09:30:15" gives 9,
     * 30 and 15. Any other count uses the current time. Non-numeric parts make parseInt throw.
     */
    public void refreshTime()
    {
        if(mEdit == null)
            return;

        String[] timeStr = mEdit.getText().toString().split(":");

        if(timeStr.length == 3)
        {
            mHourPicker.setValue(Integer.parseInt(timeStr[0]));
            mMinutePicker.setValue(Integer.parseInt(timeStr[1]));
            mSecondPicker.setValue(Integer.parseInt(timeStr[2]));
        }
        else
        {
            // Each field is read from its own Calendar instance.
            int nHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int nMinute = Calendar.getInstance().get(Calendar.MINUTE);
            int nSecond = Calendar.getInstance().get(Calendar.SECOND);

            mHourPicker.setValue(nHour);
            mMinutePicker.setValue(nMinute);
            mSecondPicker.setValue(nSecond);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        refreshTime();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called for every dismissal path, after the button handlers above have finished.
        if (mListener != null) {
            mListener.OnDismiss(this);
        }
    }
}
