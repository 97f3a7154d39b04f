/*
 * Holds one bar of history quotes: open, high, low, close, settle and average prices, volume,
 * total quantity and position, a validity flag, a link to the previous bar and a list of MACD
 * values. The three counts start at BigInteger.ZERO so they can be used before being set, while
 * the other fields keep Java's defaults. The time stamp can be set from a string or from a
 * BigInteger, which is stored as its decimal text. clone gives a shallow copy, so the previous-bar
 * link and the MACD list are shared with the source.
 */
package com.zenbenia.data.quote.bean;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * One history bar: a K-line, a minute or a tick.
 */
public class HisQuoteData implements Cloneable {
    /**
     * Always held as text; the BigInteger overload of setDateTimeStamp fills it from a number.
     */
    private String dateTimeStamp;
    private long tradeDate;
    private double openPrice;
    private double highPrice;
    private double lowPrice;
    private double closePrice;
    private double settlePrice;
    private double avgPrice;
    /**
     * Zero rather than null, so a bar never given a count still returns a usable BigInteger;
     * BigInteger is immutable, so bars sharing the ZERO instance cannot change it.
     */
    private BigInteger volume = BigInteger.ZERO;
    private BigInteger totalQty = BigInteger.ZERO;
    private BigInteger position = BigInteger.ZERO;
    private boolean validity;
    /**
     * The previous bar, held by reference and null until set; clones keep pointing at the same
     * object.
     */
    private HisQuoteData preKlineEntity;
    /**
     * The name starts with capitals, so the accessors are getMACDIndex and setMACDIndex; the list
     * is kept by reference, not copied.
     */
    private ArrayList<Double> MACDIndex;

    public String getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(String dateTimeStamp) {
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

    public double getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(double avgPrice) {
        this.avgPrice = avgPrice;
    }

    public BigInteger getVolume() {
        return volume;
    }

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

    public boolean isValidity() {
        return validity;
    }

    public void setValidity(boolean validity) {
        this.validity = validity;
    }

    public HisQuoteData getPreKlineEntity() {
        return preKlineEntity;
    }

    public void setPreKlineEntity(HisQuoteData preKlineEntity) {
        this.preKlineEntity = preKlineEntity;
    }

    public ArrayList<Double> getMACDIndex() {
        return MACDIndex;
    }

    public void setMACDIndex(ArrayList<Double> MACDIndex) {
        this.MACDIndex = MACDIndex;
    }

    /**
     * Stores the number's decimal text, e.g. 12345 gives "12345", and maps null to null; a bare
     * setDateTimeStamp(null) does not compile because both overloads match, so the null must be
     * cast to String or BigInteger.
     */
    public void setDateTimeStamp(BigInteger dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp == null ? null : dateTimeStamp.toString();
    }

    /**
     * Object.clone copies each field as it is, so prices and flags are independent in the copy,
     * while preKlineEntity and the MACD list are the same objects as in the source.
     */
    @Override
    public HisQuoteData clone() {
        try {
            // The class implements Cloneable, so Object.clone does not throw here; the catch only
            // satisfies the checked exception.
            return (HisQuoteData) super.clone();
        } catch (CloneNotSupportedException e) {
            // Reaching this would mean Cloneable was dropped; wrapping the exception keeps clone
            // free of a throws clause.
            throw new AssertionError(e);
        }
    }
}
