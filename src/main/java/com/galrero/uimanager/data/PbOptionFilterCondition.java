package com.galrero.uimanager.data;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * The option screener's condition: the underlying (market, code, name), the period, the rise/fall
 * threshold in percent (ZDF), leverage and activity levels (0 = all).
 */
public class PbOptionFilterCondition {
    public short MarketID;
    public String ContractID = "";
    private String contractName = "";
    private short filterPeriod;
    private float zdf = 5;
    private short leverId;
    private short vitality;

    public short getMarketID() {
        return MarketID;
    }

    public void setMarketID(short marketID) {
        MarketID = marketID;
    }

    public String getContractID() {
        return ContractID;
    }

    public void setContractID(String contractID) {
        ContractID = contractID;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String name) {
        contractName = name;
    }

    public short getFilterPeriod() {
        return filterPeriod;
    }

    public void setFilterPeriod(short p) {
        filterPeriod = p;
    }

    public float getZDF() {
        return zdf;
    }

    public void setZDF(float zdf) {
        this.zdf = zdf;
    }

    public short getLeverId() {
        return leverId;
    }

    public void setLeverId(short id) {
        leverId = id;
    }

    public short getVitality() {
        return vitality;
    }

    public void setVitality(short v) {
        vitality = v;
    }

    /** The option belongs to the chosen underlying. */
    public boolean accept(PbStockRecord option) {
        if (option.OptionRecord == null) {
            return false;
        }
        return ContractID == null || ContractID.isEmpty()
                || (option.OptionRecord.StockMarket == MarketID && ContractID.equals(option.OptionRecord.StockCode));
    }
}
