package com.galrero.uimanager.data;

/**
 * A contract in the order screen's search list.
 */
public class PbStockSearchDataItem {
    public short market;
    public String code = "";
    public String extcode = "";
    public String name = "";
    public short groupFlag;
    public short groupOffset;
    public String tradeMarket = "";
}
