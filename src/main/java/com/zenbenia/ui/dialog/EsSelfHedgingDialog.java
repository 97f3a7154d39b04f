/*
 * Shows a confirm-or-cancel AlertDialog whose text line depends on the position's direction and
 * whose number field starts at the option count. Confirm passes the direction and the typed lots
 * to onClickBtn. The setters are chained after build and read by show.
 */
package com.zenbenia.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.ui.R;

/**
 * Asks how many lots of an option position to hedge against itself (self-hedging) and in which direction.
 */
public class EsSelfHedgingDialog {

    public interface onClickBtn {
        void confirm(char direction, int qty);
    }

    private final Context mContext;
    private String mContractName = "";
    /**
     * 'B' selects the long-position text and any other character selects the short-position text.
     * The same character is passed back unchanged on confirm.
     */
    private char mDirect = 'B';
    private String mOptionCount = "0";
    private onClickBtn mListener;

    private EsSelfHedgingDialog(Context context) {
        mContext = context;
    }

    public static EsSelfHedgingDialog build(Context context) {
        return new EsSelfHedgingDialog(context);
    }

    public EsSelfHedgingDialog setContractName(String contractName) {
        mContractName = contractName;
        return this;
    }

    public EsSelfHedgingDialog setDirect(char direct) {
        mDirect = direct;
        return this;
    }

    public EsSelfHedgingDialog setOptionCount(String optionCount) {
        mOptionCount = optionCount;
        return this;
    }

    public EsSelfHedgingDialog setListener(onClickBtn listener) {
        mListener = listener;
        return this;
    }

    public AlertDialog show() {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(mContext);
        info.setText(mContext.getString(mDirect == 'B' ? R.string.es_self_hedging_dialog_long
                : R.string.es_self_hedging_dialog_short, mOptionCount));
        // Only digits can be typed, but the field can be emptied, which the confirm handler turns
        // into 0.
        final EditText qty = new EditText(mContext);
        qty.setInputType(InputType.TYPE_CLASS_NUMBER);
        qty.setText(mOptionCount);
        content.addView(info);
        content.addView(qty);
        // Cancel reuses the option dialog's cancel text and has no listener, so it only dismisses.
        // The dialog is created, shown and returned in one step.
        return new AlertDialog.Builder(mContext)
                .setTitle(mContractName)
                .setView(content)
                .setPositiveButton(R.string.es_self_hedging_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // The typed number is passed on as is. An empty field, or a number
                            // beyond int range, gives 0.
                            int count;
                            try {
                                count = Integer.parseInt(qty.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                count = 0;
                            }
                            mListener.confirm(mDirect, count);
                        }
                    }
                })
                .setNegativeButton(R.string.es_option_dialog_cancel, null)
                .show();
    }
}
