package com.galrero.hqunit.data;

/**
 * One minute of a contract's intraday trend.
 */
public class PbTrendRecord {
    public int tradeDate;
    public int date;
    public int time;
    public int now;
    public int average;
    public double volume;
    public double amount;
    public double ccl;
}
