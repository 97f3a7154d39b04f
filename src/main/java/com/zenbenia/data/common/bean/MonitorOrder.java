/*
 * Holds a price warning as stored and reported back: the contract and limits inherited from
 * MonitorOrderInsert, an order number, insert and update stamps kept as strings, a state char, an
 * error code and text, and an array of MonitorStateData. Every member is a plain getter or setter,
 * so nothing is checked on the way in or out.
 */
package com.zenbenia.data.common.bean;

/**
 * Extending MonitorOrderInsert means every limit starts at UNSET until a setter changes it.
 */
public class MonitorOrder extends MonitorOrderInsert {
    private String orderNo;
    private String insertDateTime;
    private String updateDateTime;
    private char orderState;
    private int errorCode;
    private String errorText;
    /**
     * Stored and returned as the same array reference, so changes to its elements are seen by
     * every holder; null until setData is called.
     */
    private MonitorStateData[] data;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getInsertDateTime() {
        return insertDateTime;
    }

    public void setInsertDateTime(String insertDateTime) {
        this.insertDateTime = insertDateTime;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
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

    public MonitorStateData[] getData() {
        return data;
    }

    public void setData(MonitorStateData[] data) {
        this.data = data;
    }
}
