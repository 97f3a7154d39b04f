package com.galrero.hqunit.data;

/**
 * Profit figures: amount, rate and yield.
 */
public class PbProfitRecord {
    public double sy;
    public double syl;
    public double rate;
}
