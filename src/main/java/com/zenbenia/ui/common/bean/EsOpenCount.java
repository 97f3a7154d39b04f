package com.zenbenia.ui.common.bean;

/**
 * How many lots can be opened long (buy) and short (sell) with the account's available money.
 */
public class EsOpenCount {

    private final long mBuyCount;
    private final long mSellCount;

    public EsOpenCount(long buyCount, long sellCount) {
        mBuyCount = buyCount;
        mSellCount = sellCount;
    }

    public long getBuyCount() {
        return mBuyCount;
    }

    public long getSellCount() {
        return mSellCount;
    }
}
