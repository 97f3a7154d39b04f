/*
 * One K-line bar with integer prices and double volume, amount and open interest; Copy overwrites
 * all thirteen fields from another bar, and a null argument throws NullPointerException.
 */
package com.galrero.hqunit.data;

/**
 * One K-line bar.
 */
public class PbKLineRecord {
    public int date;
    public int time;
    public int open;
    public int high;
    public int low;
    public int close;
    public int clearPrice;
    public double volume;
    public double volSell;
    public double amount;
    public double ccl;
    public int raiseNum;
    public int fallNum;

    public void Copy(PbKLineRecord o) {
        date = o.date;
        time = o.time;
        open = o.open;
        high = o.high;
        low = o.low;
        close = o.close;
        clearPrice = o.clearPrice;
        volume = o.volume;
        volSell = o.volSell;
        amount = o.amount;
        ccl = o.ccl;
        raiseNum = o.raiseNum;
        fallNum = o.fallNum;
    }
}
