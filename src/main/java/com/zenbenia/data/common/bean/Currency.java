package com.zenbenia.data.common.bean;

/**
 * Holds one currency of the code table; exchangeRate is a plain double that reads 0.0 until set,
 * and nothing here converts amounts with it.
 */
public class Currency {
    private String currencyNo;
    private String currencyName;
    private double exchangeRate;

    public String getCurrencyNo() {
        return currencyNo;
    }

    public void setCurrencyNo(String currencyNo) {
        this.currencyNo = currencyNo;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
}
