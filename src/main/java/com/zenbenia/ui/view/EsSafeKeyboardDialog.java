package com.zenbenia.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Pop-up at the bottom of the screen holding an EsSafeKeyboardView that types into the given field.
 */
public class EsSafeKeyboardDialog extends PopupWindow {

    public EsSafeKeyboardDialog(Activity activity, EditText editText) {
        super(new EsSafeKeyboardView(activity, editText), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
