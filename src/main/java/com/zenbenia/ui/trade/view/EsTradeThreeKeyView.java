/*
 * A horizontal row of equal-width order keys that reads prices and the held direction from the
 * shared TradeInstance and hands the chosen price to a listener. The constructor builds the keys
 * and titles them at once. setOrdinaryPrice and setPriceOnRefreshQuote switch between a typed
 * price and the quote price and retitle the keys. onClick works the price out again at tap time,
 * so the price sent follows the singleton's current state, not the text on the key.
 */
package com.zenbenia.ui.trade.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.ui.trade.TradeInstance;

/**
 * The three order keys of the trade board: buy, sell and cover (cover long and cover short when the
 * account holds both sides). Each key shows the price it will send: the typed price, or the board's price
 * for that side from the quote.
 */
public class EsTradeThreeKeyView extends LinearLayout implements View.OnClickListener {

    /**
     * Receiver of the key taps; each method gets the formatted price text, which can be empty when
     * no price is known.
     */
    public interface ITradeThreeKeyDataListener {
        void buy(String price);

        void sell(String price);

        void cover(String price);

        void coverLong(String price);

        void coverShort(String price);
    }

    private final Button mBuy;
    private final Button mSell;
    private final Button mCover;
    private final Button mCoverShort;
    /**
     * Null until setCallback is called; taps are dropped while it is null.
     */
    private ITradeThreeKeyDataListener mListener;
    /**
     * Null or empty means the quote price is used; any other value is sent by both sides.
     */
    private String mOrdinaryPrice;
    private String mQty = "";

    public EsTradeThreeKeyView(Context context) {
        this(context, null);
    }

    public EsTradeThreeKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The order of addition fixes the left-to-right order: buy, sell, cover, cover short.
        mBuy = addKey(context, R.color.es_priceUpColor);
        mSell = addKey(context, R.color.es_priceDownColor);
        mCover = addKey(context, R.color.es_trade_three_key_cover);
        mCoverShort = addKey(context, R.color.es_trade_three_key_cover);
        updateThreeKeyUITitles();
    }

    private Button addKey(Context context, int colorRes) {
        Button key = new Button(context);
        key.setBackgroundResource(colorRes);
        key.setTextColor(Color.WHITE);
        key.setOnClickListener(this);
        // Zero width with weight 1 splits the row evenly among the visible keys, so hiding one
        // widens the others.
        addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return key;
    }

    public void setCallback(ITradeThreeKeyDataListener listener) {
        mListener = listener;
    }

    public void setQty(String qty) {
        // Null is stored as an empty string.
        mQty = qty == null ? "" : qty;
    }

    public void setQty(long qty) {
        setQty(String.valueOf(qty));
    }

    /**
     * A typed price; every key sends it until the price is chosen again.
     */
    public void setOrdinaryPrice(String price) {
        mOrdinaryPrice = price;
        updateThreeKeyUITitles();
    }

    public void setPriceOnRefreshQuote() {
        mOrdinaryPrice = null;
        updateThreeKeyUITitles();
    }

    private String priceText(boolean buy) {
        if (mOrdinaryPrice != null && !mOrdinaryPrice.isEmpty()) {
            return mOrdinaryPrice;
        }
        TradeInstance instance = TradeInstance.getInstance();
        double price = buy ? instance.getThreeKeyBuyPrice() : instance.getThreeKeySellPrice();
        Contract contract = instance.getCurrentContract();
        // Java binds && before ||, so the text is empty when the contract is missing, or when the
        // price is zero and the order type is anything but '1'; with type '1' a zero price is
        // still formatted.
        if (price == 0 && instance.getOrderType() != '1' || contract == null) {
            return "";
        }
        return EsDataApi.formatPrice(contract.getCommodity(), price);
    }

    /**
     * Names the keys after the board's direction: 'B' covers the long side by selling, 'S' the short side
     * by buying, 'A' shows both covers, 'N' (nothing held) offers to open first.
     */
    public void updateThreeKeyUITitles() {
        Context context = getContext();
        String buyPrice = priceText(true);
        String sellPrice = priceText(false);
        mBuy.setText(context.getString(R.string.es_trade_three_key_buy) + "\n" + buyPrice);
        mSell.setText(context.getString(R.string.es_trade_three_key_sell) + "\n" + sellPrice);
        char direct = TradeInstance.getInstance().getDirect();
        // Direction 'A' shows the second cover key: the buy price goes to cover short and the sell
        // price to cover long, since closing a short buys and closing a long sells.
        mCoverShort.setVisibility(direct == 'A' ? VISIBLE : GONE);
        if (direct == 'A') {
            mCover.setText(context.getString(R.string.es_trade_three_key_cover_long) + "\n" + sellPrice);
            mCoverShort.setText(context.getString(R.string.es_trade_three_key_cover_short) + "\n" + buyPrice);
        } else if (direct == 'B') {
            mCover.setText(context.getString(R.string.es_trade_three_key_cover) + "\n" + sellPrice);
        } else if (direct == 'S') {
            mCover.setText(context.getString(R.string.es_trade_three_key_cover) + "\n" + buyPrice);
        } else {
            // With no held side the cover key shows no price.
            mCover.setText(context.getString(R.string.es_trade_three_key_first_open));
        }
    }

    /**
     * A stock account only buys and sells.
     */
    public void refreshThreeKeyUIByAccount(boolean isStockAccount) {
        // A later updateThreeKeyUITitles call shows the cover-short key again whenever the
        // direction is 'A', even after a stock account hid it here.
        mCover.setVisibility(isStockAccount ? GONE : VISIBLE);
        if (isStockAccount) {
            mCoverShort.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        // The direction is read at tap time, so a change since the last title update decides which
        // cover method runs.
        char direct = TradeInstance.getInstance().getDirect();
        if (v == mBuy) {
            mListener.buy(priceText(true));
        } else if (v == mSell) {
            mListener.sell(priceText(false));
        } else if (v == mCoverShort) {
            mListener.coverShort(priceText(true));
        } else if (v == mCover) {
            if (direct == 'A') {
                mListener.coverLong(priceText(false));
            } else {
                // 'B' sends the sell price; 'S' and any other direction, including 'N', send the
                // buy price, e.g. direction 'S' gives priceText(true).
                mListener.cover(priceText(direct != 'B'));
            }
        }
    }
}
