package com.galrero.pbkit.pbjg;

/**
 * A futures company (JG) of the company list: name, id, its public account and password, whether
 * it is still listed ("-1" = withdrawn) and its quote and trade support.
 */
public class PbJgBean {
    public String jgName = "";
    public String jgID = "";
    public String jgAccount = "";
    public String jgPwd = "";
    public String jgSupport = "";
    public String jgHQSupport = "";
    public String jgTradeSupport = "";

    public void copy(PbJgBean o) {
        jgName = o.jgName;
        jgID = o.jgID;
        jgAccount = o.jgAccount;
        jgPwd = o.jgPwd;
        jgSupport = o.jgSupport;
        jgHQSupport = o.jgHQSupport;
        jgTradeSupport = o.jgTradeSupport;
    }
}
