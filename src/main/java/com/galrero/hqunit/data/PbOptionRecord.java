package com.galrero.hqunit.data;

/**
 * Option terms of a contract: the underlying, strike price and date, call (0) or put (1).
 */
public class PbOptionRecord {
    public short StockMarket;
    public String StockCode = "";
    public float StrikePrice;
    public int StrikeDate;
    public int OptionCP;

    public void copyData(PbOptionRecord o) {
        StockMarket = o.StockMarket;
        StockCode = o.StockCode;
        StrikePrice = o.StrikePrice;
        StrikeDate = o.StrikeDate;
        OptionCP = o.OptionCP;
    }
}
