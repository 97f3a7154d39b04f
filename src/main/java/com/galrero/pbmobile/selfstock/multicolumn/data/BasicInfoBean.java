package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * 自选多列视图的合约基本信息项: the contract, its underlying (options) and the texts and colour
 * of its price cell.
 */
public class BasicInfoBean {
    public PbStockRecord contractInfo;
    public PbStockRecord biaodiInfo;
    public short marketId;
    public String contractId;
    public String contractName;
    public int GroupFlag;
    public String contractNameLine01;
    public String contractNameLine02;
    public String incrementNum;
    public String incrementPercentage;
    public String currentPrice;
    public int currentPriceColor;
}
