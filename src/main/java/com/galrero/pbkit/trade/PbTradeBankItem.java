package com.galrero.pbkit.trade;

/**
 * A bank account bound to the trade account: bank code and name, bank account, fund account,
 * currency, branch code and which passwords transfers need.
 */
public class PbTradeBankItem {
    public String mYHBM = "";
    public String mYHMC = "";
    public String mYHZH = "";
    public String mZJZH = "";
    public String mHBDM = "";
    public String mYHFZXDM = "";
    public String mYHMMBZ = "";
    public String mZJMMBZ = "";
    public String mYECXMMBZ = "";

    public void copy(PbTradeBankItem o) {
        mYHBM = o.mYHBM;
        mYHMC = o.mYHMC;
        mYHZH = o.mYHZH;
        mZJZH = o.mZJZH;
        mHBDM = o.mHBDM;
        mYHFZXDM = o.mYHFZXDM;
        mYHMMBZ = o.mYHMMBZ;
        mZJMMBZ = o.mZJMMBZ;
        mYECXMMBZ = o.mYECXMMBZ;
    }
}
