/*
 * Builds and shows a three-button AlertDialog for an option position: a text line with the
 * available and hedge counts, a number field prefilled with the available count, and an auto-hedge
 * checkbox. Callers chain the setters after build and end with show, which reads the texts and
 * flags when it builds the views and reads the listener when a button is pressed. Exercise and
 * waiver both cap the typed lots at the available count before calling onClickBtn, and cancel only
 * closes the dialog.
 */
package com.zenbenia.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.ui.R;

/**
 * Exercise or waive an option position: the lots (up to what can be exercised) and, where the exchange
 * allows it, hedging the result against the position.
 */
public class EsOptionDialog {

    /**
     * Receives the chosen lot count. clickExercise also gets the checkbox state, which stays false
     * when the checkbox is hidden because it can't then be ticked.
     */
    public interface onClickBtn {
        void clickExercise(int actualCount, boolean autoHedge);

        void clickWaiver(int actualCount);
    }

    private final Context mContext;
    private String mContractName = "";
    /**
     * Kept as text because it is shown and prefilled as is. It is parsed only when a button is
     * pressed, so text that is not a whole number counts as 0 lots there.
     */
    private String mOptionCount = "0";
    private String mHedgeCount = "0";
    /**
     * Only changes the neutral button's label; the same clickWaiver callback runs either way.
     */
    private boolean mIsCancelAutoExercise;
    private boolean mIsAutoHedge;
    private onClickBtn mListener;

    private EsOptionDialog(Context context) {
        mContext = context;
    }

    public static EsOptionDialog build(Context context) {
        return new EsOptionDialog(context);
    }

    public EsOptionDialog setContractName(String contractName) {
        mContractName = contractName;
        return this;
    }

    public EsOptionDialog setOptionCount(String optionCount) {
        mOptionCount = optionCount;
        return this;
    }

    public EsOptionDialog setHedgeCount(String hedgeCount) {
        mHedgeCount = hedgeCount;
        return this;
    }

    public EsOptionDialog setIsCancelAutoExercise(boolean isCancelAutoExercise) {
        mIsCancelAutoExercise = isCancelAutoExercise;
        return this;
    }

    public EsOptionDialog setIsAutoHedge(boolean isAutoHedge) {
        mIsAutoHedge = isAutoHedge;
        return this;
    }

    public EsOptionDialog setListener(onClickBtn listener) {
        mListener = listener;
        return this;
    }

    /**
     * Turns field text into lots after trimming spaces. Empty or non-numeric text, or a number
     * beyond int range, gives 0 instead of throwing.
     */
    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public AlertDialog show() {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView available = new TextView(mContext);
        available.setText(mContext.getString(R.string.es_option_dialog_available, mOptionCount, mHedgeCount));
        final EditText qty = new EditText(mContext);
        qty.setInputType(InputType.TYPE_CLASS_NUMBER);
        qty.setText(mOptionCount);
        final CheckBox hedge = new CheckBox(mContext);
        hedge.setText(R.string.es_option_dialog_auto_hedge);
        // GONE rather than INVISIBLE, so the hidden checkbox takes no room.
        hedge.setVisibility(mIsAutoHedge ? android.view.View.VISIBLE : android.view.View.GONE);
        content.addView(available);
        content.addView(qty);
        content.addView(hedge);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mContractName)
                .setView(content)
                .setPositiveButton(R.string.es_option_dialog_exercise, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // Sends the smaller of the typed and available counts. With an
                            // available count of "10", typing 15 sends 10, typing 4 sends 4 and a
                            // cleared field sends 0. The waiver button below caps its count the
                            // same way.
                            mListener.clickExercise(Math.min(parse(qty.getText().toString()), parse(mOptionCount)), hedge.isChecked());
                        }
                    }
                })
                .setNeutralButton(mIsCancelAutoExercise ? R.string.es_option_dialog_cancel_auto_exercise
                        : R.string.es_option_dialog_waiver, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.clickWaiver(Math.min(parse(qty.getText().toString()), parse(mOptionCount)));
                        }
                    }
                })
                .setNegativeButton(R.string.es_option_dialog_cancel, null);
        // The negative button has no listener, so pressing it only dismisses the dialog. The
        // returned dialog lets the caller close it early.
        return builder.show();
    }
}
