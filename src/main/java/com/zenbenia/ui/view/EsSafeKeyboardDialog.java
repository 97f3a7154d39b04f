package com.zenbenia.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zenbenia.ui.R;

/**
 * Pop-up at the bottom of the screen holding an EsSafeKeyboardView that types into the given field.
 */
public class EsSafeKeyboardDialog extends PopupWindow {

    public EsSafeKeyboardDialog(Activity activity, EditText editText) {
        super(new EsSafeKeyboardView(activity, editText), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Done finishes the input in the keyboard, then closes it.
        final EsSafeKeyboardView keyboard = (EsSafeKeyboardView) getContentView();
        keyboard.findViewById(R.id.es_safe_keyboard_tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyboard.onClick(view);
                dismiss();
            }
        });
    }
}
