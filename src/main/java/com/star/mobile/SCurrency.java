/*
 * Carries a currency's number, name and exchange rate from the engine and converts them into the
 * common Currency bean field by field.
 */
package com.star.mobile;

import com.zenbenia.data.common.bean.Currency;

public class SCurrency {
    private String currencyNo;
    private String currencyName;
    /**
     * Stays 0.0 when the engine never sets it, and toCurrency passes that zero on unchanged.
     */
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

    public Currency toCurrency() {
        Currency currency = new Currency();
        currency.setCurrencyNo(currencyNo);
        currency.setCurrencyName(currencyName);
        currency.setExchangeRate(exchangeRate);
        return currency;
    }
}
