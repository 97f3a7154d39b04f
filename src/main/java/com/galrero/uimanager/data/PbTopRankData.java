package com.galrero.uimanager.data;

/**
 * A row of a contract ranking (index leaders up/down): contract, the sort field and range asked for,
 * the sort value and the prices shown next to it.
 */
public class PbTopRankData {
    public short sortField;
    public short range;
    public String code = "";
    public short market;
    public float fSortValue;
    public int nLastClear;
    public int nLastClose;
    public int nLastPrice;
}
