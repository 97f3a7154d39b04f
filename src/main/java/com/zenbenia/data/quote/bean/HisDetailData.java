/*
 * Holds one history detail record: a time stamp string, a price, a quantity and a position as
 * BigInteger, and a direction char. The BigInteger fields start null, unlike the counts in
 * HisQuoteData that start at zero, so a reader must check them before doing arithmetic.
 */
package com.zenbenia.data.quote.bean;

import java.math.BigInteger;

public class HisDetailData {
    private String dateTimeStamp;
    private double price;
    private BigInteger qty;
    private BigInteger position;
    private char direct;

    public String getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(String dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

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

    public BigInteger getPosition() {
        return position;
    }

    public void setPosition(BigInteger position) {
        this.position = position;
    }

    public char getDirect() {
        return direct;
    }

    public void setDirect(char direct) {
        this.direct = direct;
    }
}
