package com.galrero.uimanager.data;

/**
 * A row of a ranking reply: contract, the sort field and value, range and its prices.
 */
public class PbTopRankData {
    public short market;
    public String code = "";
    public int sortField;
    public int range;
    public float fSortValue;
    public int nLastClear;
    public int nLastClose;
    public int nLastPrice;
}
