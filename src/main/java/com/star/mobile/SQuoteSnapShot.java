/*
 * Holds one quote snapshot for a contract as plain fields read and written through getters and
 * setters, with no conversion method and no logic. Prices, turnover and the option measures
 * (implied volatility, delta, gamma, vega, theta, rho) are doubles that start at 0.0. Each
 * quantity is a BigInteger that starts at zero, while the timestamp starts null. Setters store
 * what they get, including null, so once a setter has run a reader cannot assume that quantity is
 * non-null.
 */
package com.star.mobile;

import java.math.BigInteger;

/**
 * A quote snapshot of one contract (level 1 and the summary fields).
 */
public class SQuoteSnapShot {
    /**
     * Null until set; code that compares or formats it must check for null first.
     */
    private BigInteger dateTimeStamp;
    private double lastPrice;
    /**
     * Starts at BigInteger.ZERO so an unset quantity reads as zero rather than null.
     */
    private BigInteger lastQty = BigInteger.ZERO;
    /**
     * Separate from preClosingPrice; both start at 0.0, so a zero here may mean the engine never
     * set it.
     */
    private double preSettlePrice;
    private double preClosingPrice;
    private double openPrice;
    private double highPrice;
    private double lowPrice;
    private double settlePrice;
    private double averagePrice;
    /**
     * The limit prices start at 0.0 like every double here, so an unset limit cannot be told apart
     * from a limit of zero.
     */
    private double limitUpPrice;
    private double limitDownPrice;
    /**
     * totalQty, position and prePositionQty all start at zero and can hold values beyond a long's
     * range.
     */
    private BigInteger totalQty = BigInteger.ZERO;
    private BigInteger position = BigInteger.ZERO;
    private BigInteger prePositionQty = BigInteger.ZERO;
    /**
     * Unlike the quantities, turnover is a double and starts at 0.0.
     */
    private double turnover;
    /**
     * buyPrice pairs with buyQty and sellPrice with sellQty; nothing here keeps a pair consistent
     * when only one of them is set.
     */
    private double buyPrice;
    private BigInteger buyQty = BigInteger.ZERO;
    private double sellPrice;
    private BigInteger sellQty = BigInteger.ZERO;
    /**
     * Kept apart from buyQty and sellQty; setting one does not update the other.
     */
    private BigInteger totalBuyQty = BigInteger.ZERO;
    private BigInteger totalSellQty = BigInteger.ZERO;
    /**
     * The option measures are plain doubles with no range check; each is stored exactly as set.
     */
    private double impliedVolatility;
    private double delta;
    private double gamma;
    private double vega;
    private double theta;
    private double rho;

    public BigInteger getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(BigInteger dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public BigInteger getLastQty() {
        return lastQty;
    }

    /**
     * Passing null here replaces the zero default, so getLastQty can then return null.
     */
    public void setLastQty(BigInteger lastQty) {
        this.lastQty = lastQty;
    }

    public double getPreSettlePrice() {
        return preSettlePrice;
    }

    public void setPreSettlePrice(double preSettlePrice) {
        this.preSettlePrice = preSettlePrice;
    }

    public double getPreClosingPrice() {
        return preClosingPrice;
    }

    public void setPreClosingPrice(double preClosingPrice) {
        this.preClosingPrice = preClosingPrice;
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

    public double getSettlePrice() {
        return settlePrice;
    }

    public void setSettlePrice(double settlePrice) {
        this.settlePrice = settlePrice;
    }

    public double getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(double averagePrice) {
        this.averagePrice = averagePrice;
    }

    public double getLimitUpPrice() {
        return limitUpPrice;
    }

    public void setLimitUpPrice(double limitUpPrice) {
        this.limitUpPrice = limitUpPrice;
    }

    public double getLimitDownPrice() {
        return limitDownPrice;
    }

    public void setLimitDownPrice(double limitDownPrice) {
        this.limitDownPrice = limitDownPrice;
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

    public BigInteger getPrePositionQty() {
        return prePositionQty;
    }

    public void setPrePositionQty(BigInteger prePositionQty) {
        this.prePositionQty = prePositionQty;
    }

    public double getTurnover() {
        return turnover;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    public double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigInteger getBuyQty() {
        return buyQty;
    }

    /**
     * The same holds for every BigInteger setter: null is stored and returned as is.
     */
    public void setBuyQty(BigInteger buyQty) {
        this.buyQty = buyQty;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigInteger getSellQty() {
        return sellQty;
    }

    public void setSellQty(BigInteger sellQty) {
        this.sellQty = sellQty;
    }

    public BigInteger getTotalBuyQty() {
        return totalBuyQty;
    }

    public void setTotalBuyQty(BigInteger totalBuyQty) {
        this.totalBuyQty = totalBuyQty;
    }

    public BigInteger getTotalSellQty() {
        return totalSellQty;
    }

    public void setTotalSellQty(BigInteger totalSellQty) {
        this.totalSellQty = totalSellQty;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }

    public void setImpliedVolatility(double impliedVolatility) {
        this.impliedVolatility = impliedVolatility;
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

    public double getGamma() {
        return gamma;
    }

    public void setGamma(double gamma) {
        this.gamma = gamma;
    }

    public double getVega() {
        return vega;
    }

    public void setVega(double vega) {
        this.vega = vega;
    }

    public double getTheta() {
        return theta;
    }

    public void setTheta(double theta) {
        this.theta = theta;
    }

    public double getRho() {
        return rho;
    }

    /**
     * The class keeps no derived or cached values, so the order in which its setters run does not
     * matter.
     */
    public void setRho(double rho) {
        this.rho = rho;
    }
}
