package com.zenbenia.data.common.bean;

/**
 * Holds the descriptive sheet of one commodity, with trading unit, tick, limits, months, hours,
 * last dates, delivery terms and margin. Every field is free text kept as a String, so numbers
 * such as the tick or the margin are shown as they arrive and are not parsed or checked against
 * the code table. Setters store what they are given, null included, and no field depends on
 * another.
 */
public class F10Content {
    /**
     * Name, exchange and trade code identify the commodity in text form only; they are not linked
     * to Commodity or Exchange objects.
     */
    private String newsTradeCommodityName;
    private String newsExchange;
    private String newsTradeCode;
    private String newsUnit;
    private String newsDeliveryUnit;
    private String newsDeliveryGrade;
    private String newsOffUnit;
    /**
     * Tick and price limit are display strings, so arithmetic needs the Commodity's numeric price
     * fields instead.
     */
    private String newsTick;
    private String newsRaisingLimit;
    private String newsContractMonth;
    /**
     * Trading time and the last trading and delivery dates are kept in whatever text form the
     * source uses.
     */
    private String newsTradingTime;
    private String newsLastTradingDate;
    private String newsLastDeliveryDate;
    /**
     * Delivery site, method and margin close the sheet; an empty or null value is stored
     * unchanged.
     */
    private String newsDeliverySite;
    private String newsDeliveryMethod;
    private String newsTradingMargin;

    public String getNewsTradeCommodityName() {
        return newsTradeCommodityName;
    }

    public void setNewsTradeCommodityName(String newsTradeCommodityName) {
        this.newsTradeCommodityName = newsTradeCommodityName;
    }

    public String getNewsExchange() {
        return newsExchange;
    }

    public void setNewsExchange(String newsExchange) {
        this.newsExchange = newsExchange;
    }

    public String getNewsTradeCode() {
        return newsTradeCode;
    }

    public void setNewsTradeCode(String newsTradeCode) {
        this.newsTradeCode = newsTradeCode;
    }

    public String getNewsUnit() {
        return newsUnit;
    }

    public void setNewsUnit(String newsUnit) {
        this.newsUnit = newsUnit;
    }

    public String getNewsDeliveryUnit() {
        return newsDeliveryUnit;
    }

    public void setNewsDeliveryUnit(String newsDeliveryUnit) {
        this.newsDeliveryUnit = newsDeliveryUnit;
    }

    public String getNewsDeliveryGrade() {
        return newsDeliveryGrade;
    }

    public void setNewsDeliveryGrade(String newsDeliveryGrade) {
        this.newsDeliveryGrade = newsDeliveryGrade;
    }

    public String getNewsOffUnit() {
        return newsOffUnit;
    }

    public void setNewsOffUnit(String newsOffUnit) {
        this.newsOffUnit = newsOffUnit;
    }

    public String getNewsTick() {
        return newsTick;
    }

    public void setNewsTick(String newsTick) {
        this.newsTick = newsTick;
    }

    public String getNewsRaisingLimit() {
        return newsRaisingLimit;
    }

    public void setNewsRaisingLimit(String newsRaisingLimit) {
        this.newsRaisingLimit = newsRaisingLimit;
    }

    public String getNewsContractMonth() {
        return newsContractMonth;
    }

    public void setNewsContractMonth(String newsContractMonth) {
        this.newsContractMonth = newsContractMonth;
    }

    public String getNewsTradingTime() {
        return newsTradingTime;
    }

    public void setNewsTradingTime(String newsTradingTime) {
        this.newsTradingTime = newsTradingTime;
    }

    public String getNewsLastTradingDate() {
        return newsLastTradingDate;
    }

    public void setNewsLastTradingDate(String newsLastTradingDate) {
        this.newsLastTradingDate = newsLastTradingDate;
    }

    public String getNewsLastDeliveryDate() {
        return newsLastDeliveryDate;
    }

    public void setNewsLastDeliveryDate(String newsLastDeliveryDate) {
        this.newsLastDeliveryDate = newsLastDeliveryDate;
    }

    public String getNewsDeliverySite() {
        return newsDeliverySite;
    }

    public void setNewsDeliverySite(String newsDeliverySite) {
        this.newsDeliverySite = newsDeliverySite;
    }

    public String getNewsDeliveryMethod() {
        return newsDeliveryMethod;
    }

    public void setNewsDeliveryMethod(String newsDeliveryMethod) {
        this.newsDeliveryMethod = newsDeliveryMethod;
    }

    public String getNewsTradingMargin() {
        return newsTradingMargin;
    }

    public void setNewsTradingMargin(String newsTradingMargin) {
        this.newsTradingMargin = newsTradingMargin;
    }
}
