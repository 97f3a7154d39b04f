/*
 * Carries a change report for one price warning: which warning and contract, the new state char,
 * and an error code and text. Unlike MonitorOrder it holds no limits and no state data, only plain
 * getters and setters.
 */
package com.zenbenia.data.common.bean;

public class MonitorOrderNotify {
    private String orderNo;
    private String contractNo;
    private char orderState;
    private int errorCode;
    private String errorText;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public char getOrderState() {
        return orderState;
    }

    public void setOrderState(char orderState) {
        this.orderState = orderState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
