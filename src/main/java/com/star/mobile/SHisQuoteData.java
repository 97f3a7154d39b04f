/*
 * Holds one bar of historical quote data from the engine: a timestamp, a trading date, open, high,
 * low, close and settle prices, and three quantities kept as BigInteger. toHisQuoteData copies
 * every field into the quote layer's HisQuoteData with one setter per field, so a field added here
 * must also be added to that conversion.
 */
package com.star.mobile;

import com.zenbenia.data.quote.bean.HisQuoteData;
import java.math.BigInteger;

public class SHisQuoteData {
    /**
     * Has no default, so it stays null until set and toHisQuoteData passes null on; the quantity
     * fields below start at zero instead.
     */
    private BigInteger dateTimeStamp;
    private long tradeDate;
    private double openPrice;
    private double highPrice;
    private double lowPrice;
    private double closePrice;
    private double settlePrice;
    /**
     * BigInteger allows quantities larger than a long can hold.
     */
    private BigInteger volume = BigInteger.ZERO;
    private BigInteger totalQty = BigInteger.ZERO;
    private BigInteger position = BigInteger.ZERO;

    public BigInteger getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(BigInteger dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    public long getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(long tradeDate) {
        this.tradeDate = tradeDate;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public double getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(double closePrice) {
        this.closePrice = closePrice;
    }

    public double getSettlePrice() {
        return settlePrice;
    }

    public void setSettlePrice(double settlePrice) {
        this.settlePrice = settlePrice;
    }

    public BigInteger getVolume() {
        return volume;
    }

    /**
     * Accepts null, which replaces the zero default and is passed on as null.
     */
    public void setVolume(BigInteger volume) {
        this.volume = volume;
    }

    public BigInteger getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(BigInteger totalQty) {
        this.totalQty = totalQty;
    }

    public BigInteger getPosition() {
        return position;
    }

    public void setPosition(BigInteger position) {
        this.position = position;
    }

    /**
     * The BigInteger values are handed over by reference; BigInteger is immutable, so both objects
     * can share them.
     */
    public HisQuoteData toHisQuoteData() {
        HisQuoteData data = new HisQuoteData();
        data.setDateTimeStamp(dateTimeStamp);
        data.setTradeDate(tradeDate);
        data.setOpenPrice(openPrice);
        data.setHighPrice(highPrice);
        data.setLowPrice(lowPrice);
        data.setClosePrice(closePrice);
        data.setSettlePrice(settlePrice);
        data.setVolume(volume);
        data.setTotalQty(totalQty);
        data.setPosition(position);
        return data;
    }
}
