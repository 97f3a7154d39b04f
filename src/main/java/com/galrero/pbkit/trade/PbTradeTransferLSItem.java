package com.galrero.pbkit.trade;

/**
 * A bank transfer record: serial, bank, currency, kind and state, amount, date and time.
 */
public class PbTradeTransferLSItem {
    public String mLSXH = "";
    public String mYHBM = "";
    public String mYHMC = "";
    public String mHBDM = "";
    public String mHBDMMC = "";
    public String mYZYWBZ = "";
    public String mYZYWSM = "";
    public String mYZYWZT = "";
    public String mYZYWZTSM = "";
    public String mJGSM = "";
    public String mYHYE = "";
    public String mZZJE = "";
    public String mZZRQ = "";
    public String mZZSJ = "";
}
