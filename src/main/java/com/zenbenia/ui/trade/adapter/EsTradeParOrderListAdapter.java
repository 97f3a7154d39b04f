/*
 * Extends the order list for working orders. The selected row shows a button strip whose three
 * buttons call the text-view listener with that row's order, and a selection reports the quantity
 * still unfilled. The modify button takes its price from TradeInstance's board buy or sell price,
 * falling back to the order's own price.
 */
package com.zenbenia.ui.trade.adapter;

import android.view.View;

import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.trade.TradeInstance;

/**
 * The account's working orders. A selected row offers modify (to the board's price of the order's side),
 * cancel and cancel all.
 */
public class EsTradeParOrderListAdapter extends EsTradeOrderListAdapter {

    public interface OnTextViewClickListener {
        void onParOrderSelect(boolean isCancel, String contractNo, char buyOrSell, char hedge, long qty);

        void onClickChange(OrderData orderData, String price);

        void onClickCancel(OrderData orderData);

        void onClickCancelAll();
    }

    /**
     * This is separate from the base class's listener, which this class never calls because
     * onSelect is overridden.
     */
    private OnTextViewClickListener mListener;

    public void setOnTextViewClickListener(OnTextViewClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void bindButtons(ViewHolder holder, final OrderData order, boolean selected) {
        // Click handlers are set on every bind, even while the strip is hidden, so a recycled row
        // never keeps the handlers of a previous order.
        holder.mButtons.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.mChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickChange(order, boardPrice(order));
                }
            }
        });
        holder.mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickCancel(order);
                }
            }
        });
        holder.mCancelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickCancelAll();
                }
            }
        });
    }

    private static String boardPrice(OrderData order) {
        TradeInstance instance = TradeInstance.getInstance();
        // 'B' orders take the board's buy price and any other direction takes the sell price. A
        // board price of 0 counts as none, so a buy at 3500 with a board buy price of 0 modifies
        // at 3500.
        double price = order.getDirect() == 'B' ? instance.getThreeKeyBuyPrice() : instance.getThreeKeySellPrice();
        return formatPrice(order, price == 0 ? order.getOrderPrice() : price);
    }

    @Override
    protected void onSelect(boolean isSelected, OrderData order) {
        if (mListener != null) {
            // Remaining lots are ordered minus filled: 5 ordered with 2 filled reports 3.
            mListener.onParOrderSelect(!isSelected, order.getContractNo(), order.getDirect(), order.getHedge(),
                    order.getOrderQty().subtract(order.getMatchQty()).longValue());
        }
    }
}
