package com.galrero.hqunit.data;

/**
 * Base data of a futures contract: its underlying (for options) market and code.
 */
public class PbFutureBaseInfoRecord {
    public short StockMarket;
    public String StockCode = "";
}
