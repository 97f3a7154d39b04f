package com.galrero.uimanager.data;

/**
 * An order as the app keeps it locally (for repeat, quick cancel and split orders).
 */
public class PbTradeLocalRecord {
    public String mMarketCode = "";
    public String mStockCode = "";
    public String mGDZH = "";
    public String mXWH = "";
    public String mXDXW = "";
    public char mMMLB;
    public char mKPBZ;
    public String mWTSL = "";
    public String mWTPrice = "";
    public char mSJType;
    public int mBDFlag;
    public String mTBBZ = "";
    public String mWTBH = "";
    public String mWTSHJ = "";
    public String mWTZT = "";
    public String mWTZTMC = "";
    public String mBiaodiCode = "";
    public String mBiaodiMC = "";
}
