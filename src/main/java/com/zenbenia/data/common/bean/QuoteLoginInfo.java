/*
 * Holds the result of a quote login, the login number plus an error code and text, through plain
 * accessors; errorCode reads 0 until set.
 */
package com.zenbenia.data.common.bean;

public class QuoteLoginInfo {
    private String loginNo;
    private int errorCode;
    private String errorText;

    public String getLoginNo() {
        return loginNo;
    }

    public void setLoginNo(String loginNo) {
        this.loginNo = loginNo;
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
