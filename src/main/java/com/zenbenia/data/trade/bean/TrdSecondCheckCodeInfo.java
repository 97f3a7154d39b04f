/*
 * Pairs a one-character send type with the account that a second check code is sent to.
 */
package com.zenbenia.data.trade.bean;

public class TrdSecondCheckCodeInfo {
    private char sendType;
    private String sendAccount;

    public char getSendType() {
        return sendType;
    }

    public void setSendType(char sendType) {
        this.sendType = sendType;
    }

    public String getSendAccount() {
        return sendAccount;
    }

    public void setSendAccount(String sendAccount) {
        this.sendAccount = sendAccount;
    }
}
