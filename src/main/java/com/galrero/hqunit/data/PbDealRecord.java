package com.galrero.hqunit.data;

/**
 * One tick (deal): time, price, volume, open-interest change, direction.
 */
public class PbDealRecord {
    public int date;
    public int time;
    public int now;
    public double volume;
    public double ccl;
    public int inoutflag;
}
