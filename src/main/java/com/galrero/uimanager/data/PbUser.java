/*
 * Holds one logged-in trade user: the connection id, account and login type fixed at construction,
 * plus server and account details that start as "0" or empty strings. Within this class only the
 * trade server IP can change afterwards.
 */
package com.galrero.uimanager.data;

/**
 * A logged-in trade user: connection id, account, login type ("8" futures, "0" stocks ...),
 * account type, trade server and seat kind.
 */
public class PbUser {
    /**
     * Boxed so getCid yields an Integer that callers can use directly as a map key.
     */
    private final Integer cid;
    private final String account;
    private final String loginType;
    private String accountType = "0";
    private String ppfType = "";
    private String tradeServerIP = "";
    private String tradeServerName = "";
    private String xwlb = "";

    public PbUser(int cid, String account, String loginType) {
        this.cid = cid;
        this.account = account;
        this.loginType = loginType;
    }

    public Integer getCid() {
        return cid;
    }

    public String getAccount() {
        return account;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getPPFType() {
        return ppfType;
    }

    public String getTradeServerIP() {
        return tradeServerIP;
    }

    public void setTradeServerIP(String ip) {
        this.tradeServerIP = ip;
    }

    public String getTradeServerName() {
        return tradeServerName;
    }

    public String getXwlb() {
        return xwlb;
    }
}
