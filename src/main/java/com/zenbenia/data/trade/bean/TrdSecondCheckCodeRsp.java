/*
 * Holds the serial ID returned for a second check code request and its effective time, an int that
 * reads 0 until set.
 */
package com.zenbenia.data.trade.bean;

public class TrdSecondCheckCodeRsp {
    private String secondSerialID;
    private int effectiveTime;

    public String getSecondSerialID() {
        return secondSerialID;
    }

    public void setSecondSerialID(String secondSerialID) {
        this.secondSerialID = secondSerialID;
    }

    public int getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(int effectiveTime) {
        this.effectiveTime = effectiveTime;
    }
}
