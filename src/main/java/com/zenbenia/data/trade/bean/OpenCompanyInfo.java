/*
 * Holds a company name, a code and a boolean flag; the strings stay null and the flag stays false
 * until set, and the flag is read through isInner.
 */
package com.zenbenia.data.trade.bean;

public class OpenCompanyInfo {
    private String openCompanyName;
    private String openCode;
    private boolean inner;

    public String getOpenCompanyName() {
        return openCompanyName;
    }

    public void setOpenCompanyName(String openCompanyName) {
        this.openCompanyName = openCompanyName;
    }

    public String getOpenCode() {
        return openCode;
    }

    public void setOpenCode(String openCode) {
        this.openCode = openCode;
    }

    public boolean isInner() {
        return inner;
    }

    public void setInner(boolean inner) {
        this.inner = inner;
    }
}
