/*
 * Holds one message notice: a numeric id, a type char, start and end dates kept as strings, and a
 * data string. All members are plain accessors with no parsing, so the date strings keep whatever
 * format the caller gives them and nothing checks that the start comes before the end.
 */
package com.zenbenia.data.common.bean;

public class NotifyInfo {
    /**
     * A long, so ids past the int range fit; 0 until set.
     */
    private long msgNotifyID;
    private char msgNotifyType;
    private String msgNotifyStartDate;
    private String msgNotifyEndDate;
    private String msgNotifyData;

    public long getMsgNotifyID() {
        return msgNotifyID;
    }

    public void setMsgNotifyID(long msgNotifyID) {
        this.msgNotifyID = msgNotifyID;
    }

    public char getMsgNotifyType() {
        return msgNotifyType;
    }

    public void setMsgNotifyType(char msgNotifyType) {
        this.msgNotifyType = msgNotifyType;
    }

    public String getMsgNotifyStartDate() {
        return msgNotifyStartDate;
    }

    public void setMsgNotifyStartDate(String msgNotifyStartDate) {
        this.msgNotifyStartDate = msgNotifyStartDate;
    }

    public String getMsgNotifyEndDate() {
        return msgNotifyEndDate;
    }

    public void setMsgNotifyEndDate(String msgNotifyEndDate) {
        this.msgNotifyEndDate = msgNotifyEndDate;
    }

    public String getMsgNotifyData() {
        return msgNotifyData;
    }

    public void setMsgNotifyData(String msgNotifyData) {
        this.msgNotifyData = msgNotifyData;
    }
}
