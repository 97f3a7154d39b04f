package com.galrero.hqunit.data;

/**
 * Index (sector) figures: the leading stock, its price and rise rate.
 */
public class PbIndexRecord {
    public String LeadStock = "";
    public int LeadStockPrice;
    public float LeadStockUpRate;
}
