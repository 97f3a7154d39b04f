/*
 * A quote snapshot with integer prices, double volumes and five-level bid and ask arrays; copyData
 * takes every field from another record.
 */
package com.galrero.hqunit.data;

/**
 * A contract's quote snapshot; prices are integers scaled by the contract's PriceRate and
 * PriceDecimal (value = price / PriceRate / 10^PriceDecimal... as the engine sends them).
 */
public class PbHQRecord {
    public short MarketID;
    public String ContractID = "";
    public int nTradeDate;
    public int nUpdateDate;
    public int nUpdateTime;
    public int nLastClose;
    public int nLastClear;
    public int nOpenPrice;
    public int nHighPrice;
    public int nLowPrice;
    public int nLastPrice;
    public int nClearPrice;
    public int nUpLimit;
    public int nDownLimit;
    public double volume;
    public double amount;
    public double nCurVolume;
    public double nOpenInterest;
    public double nLastOpenInterest;
    public int[] buyPrice = new int[5];
    public double[] buyVolume = new double[5];
    public int[] sellPrice = new int[5];
    public double[] sellVolume = new double[5];

    /**
     * Returns the raw scaled integer, with no conversion by PriceRate or PriceDecimal.
     */
    public int getnLastPrice() {
        return nLastPrice;
    }

    public int getnLastClose() {
        return nLastClose;
    }

    /**
     * o must not be null, and neither may its four depth arrays: the first field read or clone
     * would throw NullPointerException.
     */
    public void copyData(PbHQRecord o) {
        MarketID = o.MarketID;
        ContractID = o.ContractID;
        nTradeDate = o.nTradeDate;
        nUpdateDate = o.nUpdateDate;
        nUpdateTime = o.nUpdateTime;
        nLastClose = o.nLastClose;
        nLastClear = o.nLastClear;
        nOpenPrice = o.nOpenPrice;
        nHighPrice = o.nHighPrice;
        nLowPrice = o.nLowPrice;
        nLastPrice = o.nLastPrice;
        nClearPrice = o.nClearPrice;
        nUpLimit = o.nUpLimit;
        nDownLimit = o.nDownLimit;
        volume = o.volume;
        amount = o.amount;
        nCurVolume = o.nCurVolume;
        nOpenInterest = o.nOpenInterest;
        nLastOpenInterest = o.nLastOpenInterest;
        // Cloning gives this record its own depth arrays. Without it, a later write to one
        // record's bids or asks would show up in the other.
        buyPrice = o.buyPrice.clone();
        buyVolume = o.buyVolume.clone();
        sellPrice = o.sellPrice.clone();
        sellVolume = o.sellVolume.clone();
    }
}
