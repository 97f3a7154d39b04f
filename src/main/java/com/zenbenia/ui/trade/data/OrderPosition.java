/*
 * A plain holder for the long and short position of one contract, with lots and an average price
 * for each side, set and read through paired accessors without checks.
 */
package com.zenbenia.ui.trade.data;

/**
 * The long and short position of the ladder's contract: lots and average price of each side.
 */
public class OrderPosition {

    /**
     * Each field starts at 0 and is set separately, so nothing keeps a side's quantity and price
     * consistent with each other.
     */
    private int mLongPosQty;
    private double mLongPosPrice;
    private int mShortPosQty;
    private double mShortPosPrice;

    public int getLongPosQty() {
        return mLongPosQty;
    }

    public void setLongPosQty(int longPosQty) {
        mLongPosQty = longPosQty;
    }

    public double getLongPosPrice() {
        return mLongPosPrice;
    }

    public void setLongPosPrice(double longPosPrice) {
        mLongPosPrice = longPosPrice;
    }

    public int getShortPosQty() {
        return mShortPosQty;
    }

    public void setShortPosQty(int shortPosQty) {
        mShortPosQty = shortPosQty;
    }

    public double getShortPosPrice() {
        return mShortPosPrice;
    }

    public void setShortPosPrice(double shortPosPrice) {
        mShortPosPrice = shortPosPrice;
    }
}
