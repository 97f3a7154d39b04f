/*
 * Holds one commodity of the code table together with its currency, exchange, pricing steps, order
 * limits and the commodities or contract it refers to. Plain setters fill it and getters read it
 * back; the only logic is picking the price step, the cover-mode check and printing as the
 * commodity number. Contract reads its Exchange when working out its own exchange, and
 * EstarTransformation passes a contract's commodity to price formatting.
 */
package com.zenbenia.data.common.bean;

import java.math.BigInteger;

/**
 * A commodity of the code table. Its number is "exchange|type|code", e.g. "SHFE|F|CU".
 */
public class Commodity {
    private String commodityNo;
    private String commodityName;
    private Currency currency;
    private Exchange exchange;
    /**
     * priceNume and priceDeno describe the step as a fraction and are used by getTickPrice only
     * when priceDeno is above 1; otherwise priceTick is used.
     */
    private double priceNume;
    private int priceDeno;
    private double priceTick;
    private short pricePrec;
    private float priceMultiple;
    private double exerciseDot;
    private double tradeDot;
    /**
     * Compared with 'T' in isCoverT; other values are stored but not read in this class.
     */
    private char coverMode;
    private char spreadDirect;
    private char optionExercise;
    private char optionProperty;
    /**
     * These limits are BigInteger objects and stay null until set, so callers must check for null
     * before comparing them.
     */
    private BigInteger maxSingleOrderQty;
    private BigInteger maxPositionQty;
    /**
     * References to other Commodity and Contract objects, stored as set; nothing here fills or
     * checks them.
     */
    private Commodity targetCommodity1;
    private Commodity targetCommodity2;
    private Contract targetContract1;

    public String getCommodityNo() {
        return commodityNo;
    }

    public void setCommodityNo(String commodityNo) {
        this.commodityNo = commodityNo;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
    }

    public double getPriceNume() {
        return priceNume;
    }

    public void setPriceNume(double priceNume) {
        this.priceNume = priceNume;
    }

    public int getPriceDeno() {
        return priceDeno;
    }

    public void setPriceDeno(int priceDeno) {
        this.priceDeno = priceDeno;
    }

    public double getPriceTick() {
        return priceTick;
    }

    public void setPriceTick(double priceTick) {
        this.priceTick = priceTick;
    }

    public short getPricePrec() {
        return pricePrec;
    }

    public void setPricePrec(short pricePrec) {
        this.pricePrec = pricePrec;
    }

    public float getPriceMultiple() {
        return priceMultiple;
    }

    public void setPriceMultiple(float priceMultiple) {
        this.priceMultiple = priceMultiple;
    }

    public double getExerciseDot() {
        return exerciseDot;
    }

    public void setExerciseDot(double exerciseDot) {
        this.exerciseDot = exerciseDot;
    }

    public double getTradeDot() {
        return tradeDot;
    }

    public void setTradeDot(double tradeDot) {
        this.tradeDot = tradeDot;
    }

    public char getCoverMode() {
        return coverMode;
    }

    public void setCoverMode(char coverMode) {
        this.coverMode = coverMode;
    }

    public char getSpreadDirect() {
        return spreadDirect;
    }

    public void setSpreadDirect(char spreadDirect) {
        this.spreadDirect = spreadDirect;
    }

    public char getOptionExercise() {
        return optionExercise;
    }

    public void setOptionExercise(char optionExercise) {
        this.optionExercise = optionExercise;
    }

    public char getOptionProperty() {
        return optionProperty;
    }

    public void setOptionProperty(char optionProperty) {
        this.optionProperty = optionProperty;
    }

    public BigInteger getMaxSingleOrderQty() {
        return maxSingleOrderQty;
    }

    public void setMaxSingleOrderQty(BigInteger maxSingleOrderQty) {
        this.maxSingleOrderQty = maxSingleOrderQty;
    }

    public BigInteger getMaxPositionQty() {
        return maxPositionQty;
    }

    public void setMaxPositionQty(BigInteger maxPositionQty) {
        this.maxPositionQty = maxPositionQty;
    }

    public Commodity getTargetCommodity1() {
        return targetCommodity1;
    }

    public void setTargetCommodity1(Commodity targetCommodity1) {
        this.targetCommodity1 = targetCommodity1;
    }

    public Commodity getTargetCommodity2() {
        return targetCommodity2;
    }

    public void setTargetCommodity2(Commodity targetCommodity2) {
        this.targetCommodity2 = targetCommodity2;
    }

    public Contract getTargetContract1() {
        return targetContract1;
    }

    public void setTargetContract1(Contract targetContract1) {
        this.targetContract1 = targetContract1;
    }

    /**
     * The smallest price step, as a fraction numerator over denominator.
     */
    public double getTickPrice() {
        // A denominator above 1 yields the fraction, e.g. priceNume 1 and priceDeno 4 give 0.25; a
        // denominator of 0 or 1 falls back to priceTick, so the division never runs on a zero
        // denominator.
        return priceDeno > 1 ? priceNume / priceDeno : priceTick;
    }

    /**
     * Close-today is a separate order for the cover modes that tell today's positions apart.
     */
    public boolean isCoverT() {
        // Only an exact 'T' counts; a coverMode never set is '\0' and gives false.
        return coverMode == 'T';
    }

    /**
     * Prints as the commodity number, so a Commodity in string concatenation or a list shows its
     * code table number, or "null" when unset.
     */
    @Override
    public String toString() {
        return commodityNo;
    }
}
