/*
 * Holds one account's funds entry for a currency: account keys, currency group and currency
 * numbers, an exchange rate, and an array of index-value pairs.
 */
package com.zenbenia.data.trade.bean;

public class MoneyData {
    private String companyNo;
    private String userNo;
    private String addressNo;
    private String currencyGroupNo;
    private String currencyNo;
    /**
     * A double primitive, so it reads 0.0 until set.
     */
    private double exchangeRate;
    /**
     * Null until set; the setter keeps the array reference and the getter returns that same array,
     * so changes made through either side show in this object.
     */
    private MoneyField[] dataEx;

    public String getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getAddressNo() {
        return addressNo;
    }

    public void setAddressNo(String addressNo) {
        this.addressNo = addressNo;
    }

    public String getCurrencyGroupNo() {
        return currencyGroupNo;
    }

    public void setCurrencyGroupNo(String currencyGroupNo) {
        this.currencyGroupNo = currencyGroupNo;
    }

    public String getCurrencyNo() {
        return currencyNo;
    }

    public void setCurrencyNo(String currencyNo) {
        this.currencyNo = currencyNo;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public MoneyField[] getDataEx() {
        return dataEx;
    }

    public void setDataEx(MoneyField[] dataEx) {
        this.dataEx = dataEx;
    }
}
