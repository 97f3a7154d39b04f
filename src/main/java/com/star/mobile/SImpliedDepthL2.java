/*
 * Holds four depth counts, bid and ask for price and quantity, as plain ints from the engine;
 * unlike the other beans here it has no converter.
 */
package com.star.mobile;

public class SImpliedDepthL2 {
    /**
     * Each int stays 0 until the engine sets it.
     */
    private int bidPriceDepth;
    private int bidQtyDepth;
    private int askPriceDepth;
    private int askQtyDepth;

    public int getBidPriceDepth() {
        return bidPriceDepth;
    }

    public void setBidPriceDepth(int bidPriceDepth) {
        this.bidPriceDepth = bidPriceDepth;
    }

    public int getBidQtyDepth() {
        return bidQtyDepth;
    }

    public void setBidQtyDepth(int bidQtyDepth) {
        this.bidQtyDepth = bidQtyDepth;
    }

    public int getAskPriceDepth() {
        return askPriceDepth;
    }

    public void setAskPriceDepth(int askPriceDepth) {
        this.askPriceDepth = askPriceDepth;
    }

    public int getAskQtyDepth() {
        return askQtyDepth;
    }

    public void setAskQtyDepth(int askQtyDepth) {
        this.askQtyDepth = askQtyDepth;
    }
}
