package com.galrero.pbkit.trade;

import java.util.ArrayList;

/**
 * A bank with the trade account's accounts there.
 */
public class PbTradeBankInfo {
    public String mYHBM = "";
    public String mYHMC = "";
    public ArrayList<PbTradeBankItem> mBankList = new ArrayList<>();
}
