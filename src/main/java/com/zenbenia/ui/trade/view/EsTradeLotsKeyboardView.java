/*
 * Builds a number pad in code: a tips line, four rows of three keys and a full-width done key,
 * each key a Button tagged with its code. onClick edits the bound TextView's text according to
 * that code, then reports the code to the key listener; the done key only calls the done listener.
 * The text is kept as digits without leading zeros and never above mMaxInput. The show and refresh
 * methods only set and show the tips line.
 */
package com.zenbenia.ui.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.ui.R;

/**
 * Number keys for the lots of an order. Typed digits go into the edit it serves; every key tells the
 * listener, and "done" tells the dismiss listener. A line above the keys shows how many lots can be opened
 * or covered.
 */
public class EsTradeLotsKeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * Negative codes mark the non-digit keys so they never clash with the digits 0 to 9, which
     * serve as their own codes.
     */
    public static final int KEY_DELETE = -1;
    public static final int KEY_CLEAR = -2;
    public static final int KEY_DONE = -3;

    public interface TradeLotsKeyboardListener {
        void customOnLotsKeyDown(EsTradeLotsKeyboardView keyboardView, int keyCode);
    }

    public interface TradeLotsKeyboardDismissListener {
        void onDoneClick();
    }

    private TextView mEdit;
    private TextView mTips;
    private TradeLotsKeyboardListener mListener;
    private TradeLotsKeyboardDismissListener mDoneListener;
    /**
     * Starts true, so the first key typed replaces the existing text; any key except done turns it
     * off.
     */
    private boolean mReInput = true;
    private long mMaxInput = Long.MAX_VALUE;
    private boolean mLandscape;

    public EsTradeLotsKeyboardView(Context context) {
        this(context, (AttributeSet) null);
    }

    public EsTradeLotsKeyboardView(Context context, TextView edit) {
        this(context, (AttributeSet) null);
        mEdit = edit;
    }

    public EsTradeLotsKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.es_trade_lots_keyboard_background);
        mTips = new TextView(context);
        mTips.setGravity(Gravity.CENTER);
        mTips.setTextColor(getResources().getColor(R.color.es_trade_editsets_mainTextColor));
        mTips.setVisibility(GONE);
        addView(mTips);
        // rows and codes have the same shape, and each label is paired with the code at the same
        // row and column.
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"},
                {context.getString(R.string.es_trade_lots_keyboard_clear), "0",
                        context.getString(R.string.es_trade_lots_keyboard_delete)}};
        int[][] codes = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {KEY_CLEAR, 0, KEY_DELETE}};
        for (int r = 0; r < rows.length; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < rows[r].length; c++) {
                row.addView(makeKey(context, rows[r][c], codes[r][c]),
                        new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // Every key row, and the done key below, gets weight 1 in height, so they share the
            // height equally; within a row the keys share the width equally.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        addView(makeKey(context, context.getString(R.string.es_trade_lots_keyboard_done), KEY_DONE),
                new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private Button makeKey(Context context, String text, int code) {
        Button key = new Button(context);
        key.setText(text);
        // The tag holds the key's code as an Integer, which onClick unboxes.
        key.setTag(code);
        key.setOnClickListener(this);
        return key;
    }

    public void setEdit(TextView edit) {
        mEdit = edit;
    }

    public void setListener(TradeLotsKeyboardListener listener) {
        mListener = listener;
    }

    public void setDoneListener(TradeLotsKeyboardDismissListener listener) {
        mDoneListener = listener;
    }

    /**
     * With re-input on, the next digit replaces the edit's text instead of adding to it.
     */
    public void setReInput(boolean reInput) {
        mReInput = reInput;
    }

    public void setMaxInput(long maxInput) {
        mMaxInput = maxInput;
    }

    public void setViewLandscape(boolean landscape) {
        mLandscape = landscape;
    }

    public void removeShadow() {
        setElevation(0);
    }

    public void showTips(boolean show) {
        mTips.setVisibility(show ? VISIBLE : GONE);
    }

    public void showCanOpenQty(boolean show, long qty) {
        mTips.setText(getContext().getString(R.string.es_trade_lots_keyboard_can_open, qty));
        showTips(show);
    }

    public void refreshCanOpenQty(long buyQty, long sellQty) {
        mTips.setText(getContext().getString(R.string.es_trade_lots_keyboard_can_open_buy_sell, buyQty, sellQty));
        showTips(true);
    }

    /**
     * @param offset 'C' for lots that can be covered, otherwise lots that can be opened
     */
    public void showCanOpenCoverQty(long qty, char offset) {
        int resId = offset == 'C' ? R.string.es_trade_lots_keyboard_can_cover
                : R.string.es_trade_lots_keyboard_can_open;
        mTips.setText(getContext().getString(resId, qty));
        showTips(true);
    }

    @Override
    public void onClick(View view) {
        // Every view that calls this is a key made by makeKey, so the tag is always an Integer.
        int code = (Integer) view.getTag();
        if (code == KEY_DONE) {
            if (mDoneListener != null) {
                mDoneListener.onDoneClick();
            }
            // Done returns before any editing and without calling the key listener.
            return;
        }
        if (mEdit != null) {
            // With re-input on, the text starts empty, so a digit replaces the old value and
            // delete or clear give "0".
            String text = mReInput ? "" : mEdit.getText().toString();
            mReInput = false;
            if (code == KEY_DELETE) {
                // Deleting the last digit leaves "0" rather than empty: "7" becomes "0" and "42"
                // becomes "4".
                text = text.length() <= 1 ? "0" : text.substring(0, text.length() - 1);
            } else if (code == KEY_CLEAR) {
                text = "0";
            } else {
                String next = text + code;
                // no leading zeros; never above the maximum
                next = next.replaceFirst("^0+(?=\\d)", "");
                // At most 18 digits fit a long, so parseLong cannot overflow. A digit that would
                // pass mMaxInput is dropped: with a max of 10 and text "1", typing 5 gives 15 >
                // 10, so the text stays "1".
                if (next.length() < 19 && Long.parseLong(next) <= mMaxInput) {
                    text = next;
                }
            }
            // The edit is written even when the text did not change.
            mEdit.setText(text);
        }
        if (mListener != null) {
            // Digits, delete and clear are reported after the edit is updated, so the listener
            // reads the new text.
            mListener.customOnLotsKeyDown(this, code);
        }
    }
}
