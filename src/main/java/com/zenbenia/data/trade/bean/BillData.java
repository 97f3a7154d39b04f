/*
 * Pairs the same company, user, address and bill-date keys as the confirm request with the bill's
 * text content; every field is a String that stays null until set.
 */
package com.zenbenia.data.trade.bean;

public class BillData {
    private String companyNo;
    private String userNo;
    private String addressNo;
    private String billDate;
    /**
     * Stored and returned as given; nothing here trims, parses or limits its length.
     */
    private String content;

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

    public String getAddressNo() {
        return addressNo;
    }

    public void setAddressNo(String addressNo) {
        this.addressNo = addressNo;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
