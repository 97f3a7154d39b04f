/*
 * Holds one price level: a price, a BigInteger quantity and two flags marking the price and the
 * quantity as implied. Plain accessors only; qty stays null and both flags false until set.
 */
package com.zenbenia.data.quote.bean;

import java.math.BigInteger;

public class QuoteField {
    private double price;
    private BigInteger qty;
    private boolean impliedPrice;
    private boolean impliedQty;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public BigInteger getQty() {
        return qty;
    }

    public void setQty(BigInteger qty) {
        this.qty = qty;
    }

    public boolean isImpliedPrice() {
        return impliedPrice;
    }

    public void setImpliedPrice(boolean impliedPrice) {
        this.impliedPrice = impliedPrice;
    }

    public boolean isImpliedQty() {
        return impliedQty;
    }

    public void setImpliedQty(boolean impliedQty) {
        this.impliedQty = impliedQty;
    }
}
