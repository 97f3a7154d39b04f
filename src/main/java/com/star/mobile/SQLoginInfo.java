/*
 * Holds a quote login result from the engine, a login number with an error code and text, and
 * copies all three into a new common QuoteLoginInfo.
 */
package com.star.mobile;

import com.zenbenia.data.common.bean.QuoteLoginInfo;

public class SQLoginInfo {
    private String loginNo;
    /**
     * An int that stays 0 when never set; toQuoteLoginInfo passes it on as is.
     */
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

    public QuoteLoginInfo toQuoteLoginInfo() {
        QuoteLoginInfo info = new QuoteLoginInfo();
        info.setLoginNo(loginNo);
        info.setErrorCode(errorCode);
        info.setErrorText(errorText);
        return info;
    }
}
