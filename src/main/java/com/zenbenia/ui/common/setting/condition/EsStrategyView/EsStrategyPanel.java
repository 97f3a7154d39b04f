/*
 * Shows a contract's last, bid and ask prices side by side in one horizontal row of three equally
 * wide text views. The constructor builds the three views once, and setContract fills them from a
 * quote snapshot taken at the moment of the call, so the row changes only when setContract is
 * called again.
 */
package com.zenbenia.ui.common.setting.condition.EsStrategyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;

/**
 * The quote of the conditional order's contract: last, bid and ask.
 */
public class EsStrategyPanel extends LinearLayout {

    private final TextView mLast;
    private final TextView mBid;
    private final TextView mAsk;

    public EsStrategyPanel(Context context) {
        this(context, null);
    }

    public EsStrategyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mLast = add(context);
        mBid = add(context);
        mAsk = add(context);
    }

    private TextView add(Context context) {
        TextView text = new TextView(context);
        // Eight density-independent pixels turned into pixels, truncated toward zero: at density
        // 2.0 each side gets 16 px, at 1.5 it gets 12 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 makes the three views share the row's width equally, whatever
        // their text length.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return text;
    }

    /**
     * A null contract is ignored, so the row keeps whatever prices it last showed. Each price is
     * formatted with the contract's commodity, so all three use the same precision.
     */
    public void setContract(Contract contract) {
        if (contract == null) {
            return;
        }
        QuoteBetData data = new QuoteBetData(contract);
        Context context = getContext();
        mLast.setText(context.getString(R.string.es_strategy_panel_last,
                EsDataApi.formatPrice(contract.getCommodity(), data.getLastPrice())));
        mBid.setText(context.getString(R.string.es_strategy_panel_bid,
                EsDataApi.formatPrice(contract.getCommodity(), data.getBuyPrice())));
        mAsk.setText(context.getString(R.string.es_strategy_panel_ask,
                EsDataApi.formatPrice(contract.getCommodity(), data.getSellPrice())));
    }
}
