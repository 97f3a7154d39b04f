package com.galrero.uimanager.data;

import net.minidev.json.JSONObject;

/**
 * A logged-in trade account's data as the last replies brought it: money, positions, today's
 * orders and fills (each the reply's JSON, rows under "Data").
 */
public class PbTradeData {
    public int cid = -1;
    public String mAccount = "";
    public String mLoginType = "";
    public boolean mTradeLoginFlag;
    public int m_wtIntervalTime;
    public JSONObject m_ZJDataList;
    public JSONObject m_HoldStockList;
    public JSONObject m_DRWTList;
    public JSONObject m_CJList;

    public JSONObject GetMoney() {
        return m_ZJDataList;
    }

    public JSONObject GetHoldStock() {
        return m_HoldStockList;
    }

    public JSONObject GetDRWT() {
        return m_DRWTList;
    }

    public JSONObject GetCJ() {
        return m_CJList;
    }
}
