package com.zenbenia.ui.quote.kline.bean;

import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.event.KLineEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * A price line drawn on the chart to place an order: type 0 open long, 1 open short, 2 cover long
 * (sell), 3 cover short (buy). It shows once an order of its kind is working; its price is that
 * order's, or the one the user drags it to.
 */
public class DrawLine {

    private final int mType;
    private double mPrice;
    private boolean mSelected;
    private OrderData mOrderData;

    public DrawLine(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        if (price == mPrice) {
            return;
        }
        mPrice = price;
        // The chart sets the price where it places or moves the line: the draw-line window follows.
        EventBus.getDefault().post(new KLineEvent.Builder().setSender(2).setAction(2108).buildEvent());
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void selected(boolean selected) {
        mSelected = selected;
    }

    public OrderData getOrderData() {
        return mOrderData;
    }

    public void setOrderData(OrderData orderData) {
        mOrderData = orderData;
        if (orderData != null) {
            mPrice = orderData.getOrderPrice();
        }
    }

    public boolean isShow() {
        return mOrderData != null;
    }

    /**
     * Buy lines (open long, cover short) in the up colour, sell lines in the down colour.
     */
    public int getColor() {
        return mType == 0 || mType == 3 ? R.color.es_priceUpColor : R.color.es_priceDownColor;
    }
}
