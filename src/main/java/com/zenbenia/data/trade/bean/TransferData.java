/*
 * Holds one transfer record: bank, time, amount, currency, error text, and a direction and a state
 * that are each stored as a single char.
 */
package com.zenbenia.data.trade.bean;

public class TransferData {
    private String bankNo;
    private String transTime;
    /**
     * transFund is a boxed Double, so it stays null until set, and unboxing it then throws
     * NullPointerException; the two char fields start at '\0'.
     */
    private Double transFund;
    private String currencyNo;
    private String errorText;
    private char transDirect;
    private char transState;

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public Double getTransFund() {
        return transFund;
    }

    public void setTransFund(Double transFund) {
        this.transFund = transFund;
    }

    public String getCurrencyNo() {
        return currencyNo;
    }

    public void setCurrencyNo(String currencyNo) {
        this.currencyNo = currencyNo;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public char getTransDirect() {
        return transDirect;
    }

    public void setTransDirect(char transDirect) {
        this.transDirect = transDirect;
    }

    public char getTransState() {
        return transState;
    }

    public void setTransState(char transState) {
        this.transState = transState;
    }
}
