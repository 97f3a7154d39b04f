/*
 * Carries the result of a trade login: company, user and address type numbers, an error code and
 * text, and a forced password change flag, each set and read through plain accessors.
 */
package com.zenbenia.data.trade.bean;

public class TradeLoginRsp {
    private String companyNo;
    private String userNo;
    private String addrTypeNo;
    /**
     * Both int fields read 0 until they are set, and the String fields read null.
     */
    private int errorCode;
    private String errorText;
    private int forceChgPsw;

    public String getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getAddrTypeNo() {
        return addrTypeNo;
    }

    public void setAddrTypeNo(String addrTypeNo) {
        this.addrTypeNo = addrTypeNo;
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

    public int getForceChgPsw() {
        return forceChgPsw;
    }

    public void setForceChgPsw(int forceChgPsw) {
        this.forceChgPsw = forceChgPsw;
    }
}
