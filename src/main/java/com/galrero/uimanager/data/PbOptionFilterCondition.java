package com.galrero.uimanager.data;

import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbOptionRecord;
import com.galrero.hqunit.data.PbStockRecord;

/**
 * The option screener's condition: the underlying (market, code, name), the outlook (period),
 * the expected rise/fall in percent (ZDF), leverage and activity levels (0 = all).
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

    /**
     * The option belongs to the chosen underlying and meets the settings page's conditions: the
     * outlook (periods 0-2 看涨 keep calls, 3-5 看跌 puts), the expected change of ZDF percent
     * (the option is in the money once the underlying has risen or fallen by it), the leverage band
     * (the underlying's price over the option's: 1 below 10, 2 from 10 to 20, 3 above 20) and the
     * activity (1: traded today).
     */
    public boolean accept(PbStockRecord option, PbStockRecord underlying) {
        PbOptionRecord terms = option.OptionRecord;
        if (terms == null || !(ContractID == null || ContractID.isEmpty()
                || (terms.StockMarket == MarketID && ContractID.equals(terms.StockCode)))) {
            return false;
        }
        boolean rise = filterPeriod < 3;
        float stock = price(underlying);
        float strike = terms.StrikePrice;
        if ((terms.OptionCP == 0) != rise || stock <= 0
                || (rise ? strike > stock * (1 + zdf / 100) : strike < stock * (1 - zdf / 100))) {
            return false;
        }
        float lever = price(option) > 0 ? stock / price(option) : 0;
        if ((leverId == 1 && !(lever > 0 && lever < 10)) || (leverId == 2 && !(lever >= 10 && lever <= 20))
                || (leverId == 3 && !(lever > 20))) {
            return false;
        }
        return vitality != 1 || (option.HQRecord != null && option.HQRecord.volume > 0);
    }

    /** The last price (the previous close before the first trade) as a real value; 0 without a quote. */
    private static float price(PbStockRecord r) {
        PbHQRecord q = r == null ? null : r.HQRecord;
        if (q == null) {
            return 0;
        }
        return (float) (q.nLastPrice != 0 ? q.nLastPrice : q.nLastClose) / r.PriceRate;
    }
}
