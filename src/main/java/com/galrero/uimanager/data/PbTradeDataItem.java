package com.galrero.uimanager.data;

/**
 * A tradable contract: trade market and code and name, margin per lot, price step, its quote
 * market, code, exchange code and name, contract multiplier and order volume limits.
 */
public class PbTradeDataItem {
    public String tradeMarket = "";
    public String tradeCode = "";
    public String tradeName = "";
    public String strDWBZJ = "";
    public String strMinPrice = "";
    public int hqMarket;
    public String hqCode = "";
    public String hqExtCode = "";
    public String hqName = "";
    public int hyCS;
    public String maxXiaDanNum_XianJia = "";
    public String maxXiaDanNum_ShiJia = "";
}
