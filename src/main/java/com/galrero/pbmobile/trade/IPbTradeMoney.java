package com.galrero.pbmobile.trade;

/**
 * A funds page that PbTradeMoneyActivity drives: ask for the funds, show them.
 */
public interface IPbTradeMoney {
    void requestMoney();

    void updateZJView();
}
