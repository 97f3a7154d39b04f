/*
 * Keeps a subset of the order settings found in InsertOrder and OrderData, plus an int status, but
 * no account keys, contract or quantity. All members are plain accessors that store values without
 * checks.
 */
package com.zenbenia.data.trade.bean;

public class OpenOrder {
    /**
     * The char fields read as the char value 0 until set; the codes they hold pass through without
     * interpretation.
     */
    private char strategyType;
    private char offset;
    private char orderPriceType;
    private double orderPriceOver;
    private char orderType;
    /**
     * A double, as in OrderData, while InsertOrder keeps its order price as a String.
     */
    private double orderPrice;
    private char validType;
    /**
     * A double that reads 0.0 until set, so an unset stop price looks the same as one of zero.
     */
    private double stopPrice;
    private char stopPriceType;
    /**
     * An int primitive that reads 0 until set; this class does not define which values are valid.
     */
    private int status;

    public char getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(char strategyType) {
        this.strategyType = strategyType;
    }

    public char getOffset() {
        return offset;
    }

    public void setOffset(char offset) {
        this.offset = offset;
    }

    public char getOrderPriceType() {
        return orderPriceType;
    }

    public void setOrderPriceType(char orderPriceType) {
        this.orderPriceType = orderPriceType;
    }

    public double getOrderPriceOver() {
        return orderPriceOver;
    }

    public void setOrderPriceOver(double orderPriceOver) {
        this.orderPriceOver = orderPriceOver;
    }

    public char getOrderType() {
        return orderType;
    }

    public void setOrderType(char orderType) {
        this.orderType = orderType;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public char getValidType() {
        return validType;
    }

    public void setValidType(char validType) {
        this.validType = validType;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    public char getStopPriceType() {
        return stopPriceType;
    }

    public void setStopPriceType(char stopPriceType) {
        this.stopPriceType = stopPriceType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
