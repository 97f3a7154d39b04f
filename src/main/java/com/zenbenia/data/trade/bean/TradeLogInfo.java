/*
 * Holds one log line for trade activity. Every field is a String, including quantity, price and
 * error code, so values arrive already as text, and this class neither formats nor parses them.
 */
package com.zenbenia.data.trade.bean;

public class TradeLogInfo {
    /**
     * Date and time are kept as two separate Strings, unlike OrderData and MatchData, which each
     * keep one combined date-time String.
     */
    private String date;
    private String time;
    private String contractNo;
    /**
     * Contract number and name sit side by side; the name is stored as given and is not looked up
     * from the number.
     */
    private String contractName;
    /**
     * direct, offset, orderState and strategyType are Strings here, whereas OrderData holds the
     * same fields as chars, so a caller converts them before setting.
     */
    private String direct;
    private String offset;
    private String orderState;
    private String strategyType;
    private String qty;
    private String price;
    private String errorCode;
    private String errorText;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getDirect() {
        return direct;
    }

    public void setDirect(String direct) {
        this.direct = direct;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(String strategyType) {
        this.strategyType = strategyType;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
