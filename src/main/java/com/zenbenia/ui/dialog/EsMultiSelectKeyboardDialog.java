/*
 * Builds a bottom-anchored, scrollable column of buttons in code. It has one button per name in
 * order, plus a final search button. A tap closes the dialog and reports the button's index to the
 * listener, or -1 for search. Every dismissal, by a tap, back or outside touch, also reports
 * OnDismiss through the listener set in the constructor.
 */
package com.zenbenia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenbenia.ui.R;

import java.util.List;

/**
 * A keyboard-like chooser at the bottom of the screen: one key per contract name, and a search key.
 * Choosing a name reports its index; the search key reports -1.
 */
public class EsMultiSelectKeyboardDialog extends Dialog {

    public interface OnEsMultiSelectKeyboardDialogListener {
        void OnSelect(int selectedIndex, EsMultiSelectKeyboardDialog keyboardDialog);

        void OnDismiss(EsMultiSelectKeyboardDialog keyboardDialog);
    }

    /**
     * These lists are kept by reference and not copied.
     */
    private final List<String> mNames;
    private final List<String> mContractNos;
    /**
     * Read at call time, so a listener set after construction still gets OnDismiss.
     */
    private OnEsMultiSelectKeyboardDialogListener mListener;

    public EsMultiSelectKeyboardDialog(Context context, List<String> names, List<String> contractNos) {
        super(context);
        mNames = names;
        mContractNos = contractNos;
        // Fires on any dismissal, including the one a key tap makes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.OnDismiss(EsMultiSelectKeyboardDialog.this);
                }
            }
        });
    }

    public void setListener(OnEsMultiSelectKeyboardDialogListener listener) {
        mListener = listener;
    }

    /**
     * Lets the listener, which gets this dialog in both callbacks, look up the contract list
     * alongside the reported index.
     */
    public List<String> getContractNos() {
        return mContractNos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout keys = new LinearLayout(context);
        keys.setOrientation(LinearLayout.VERTICAL);
        // A key's index is its position in mNames, e.g. the third name reports 2.
        for (int i = 0; i < mNames.size(); i++) {
            keys.addView(makeKey(context, mNames.get(i), i));
        }
        // The search key is added last and reports -1, which is never a valid name index.
        keys.addView(makeKey(context, context.getString(R.string.es_multi_select_keyboard_search), -1));
        // Wrapped in a ScrollView so a long list of names can scroll.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(keys);
        setContentView(scroll);
        Window window = getWindow();
        if (window != null) {
            // Pins the window to the bottom at full width, like a keyboard.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private Button makeKey(Context context, String text, final int index) {
        Button key = new Button(context);
        key.setText(text);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then reports the choice.
                dismiss();
                if (mListener != null) {
                    mListener.OnSelect(index, EsMultiSelectKeyboardDialog.this);
                }
            }
        });
        return key;
    }
}
