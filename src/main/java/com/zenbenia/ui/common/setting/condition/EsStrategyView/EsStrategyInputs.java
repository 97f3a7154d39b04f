/*
 * Builds the conditional order's input form in code. The first row holds an above/below choice,
 * and the rows below it hold trigger price, order price and lots. Each row has a fixed-width title
 * and a field that takes the rest of the width. The getters return the raw text of each field and
 * leave parsing and checks to the caller.
 */
package com.zenbenia.ui.common.setting.condition.EsStrategyView;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbenia.ui.R;

/**
 * What the conditional order waits for and sends: when the last price is at or above ('>') or at or below
 * ('<') the trigger price, an order at the order price (empty: the price then) for the lots.
 */
public class EsStrategyInputs extends LinearLayout {

    private final RadioButton mAbove;
    private final EditText mTriggerPrice;
    private final EditText mOrderPrice;
    private final EditText mQty;

    public EsStrategyInputs(Context context) {
        this(context, null);
    }

    public EsStrategyInputs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        RadioGroup condition = new RadioGroup(context);
        condition.setOrientation(HORIZONTAL);
        mAbove = new RadioButton(context);
        mAbove.setText(R.string.es_strategy_inputs_above);
        RadioButton below = new RadioButton(context);
        below.setText(R.string.es_strategy_inputs_below);
        condition.addView(mAbove);
        condition.addView(below);
        // Above is preselected, so getTriggerCondition gives '>' until the user picks below.
        mAbove.setChecked(true);
        mTriggerPrice = edit(context, R.string.es_strategy_inputs_trigger_price,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mOrderPrice = edit(context, R.string.es_strategy_inputs_order_price,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The lots field uses the number input type with no decimal flag, so only whole lots are
        // typed; the two price fields allow a decimal point.
        mQty = edit(context, R.string.es_trade_contract_edits_lots, InputType.TYPE_CLASS_NUMBER);
        addRow(context, R.string.es_data_last_price, condition);
        addRow(context, R.string.es_strategy_inputs_trigger_price, mTriggerPrice);
        addRow(context, R.string.es_layout_hint_order_price, mOrderPrice);
        addRow(context, R.string.es_trade_contract_edits_lots, mQty);
    }

    /** A field in a row with its title beside it, as the stop-loss panel has them. */
    private void addRow(Context context, int title, View field) {
        // Sizes are given in dp and converted to pixels: on a screen with density 2.0, the title
        // is 200 px wide with 16 px of padding on each side.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(context);
        label.setText(title);
        int padding = Math.round(8 * density);
        label.setPadding(padding, padding, padding, padding);
        row.addView(label, new LayoutParams(Math.round(100 * density), LayoutParams.WRAP_CONTENT));
        // A width of 0 with weight 1 makes the field fill whatever width the title leaves.
        row.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
    }

    private EditText edit(Context context, int hint, int inputType) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setInputType(inputType);
        return edit;
    }

    public char getTriggerCondition() {
        // Anything other than above reads as '<'; in this two-button group, that can only be
        // below.
        return mAbove.isChecked() ? '>' : '<';
    }

    public String getTriggerPrice() {
        return mTriggerPrice.getText().toString();
    }

    public String getOrderPrice() {
        return mOrderPrice.getText().toString();
    }

    public String getQty() {
        // The text is not trimmed here; EsStrategyActivity trims the lots before it parses them.
        return mQty.getText().toString();
    }

    public void setQty(long qty) {
        // Writes the number as decimal text and replaces whatever the user had typed.
        mQty.setText(String.valueOf(qty));
    }
}
