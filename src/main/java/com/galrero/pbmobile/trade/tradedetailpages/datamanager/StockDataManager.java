/*
 * Reads account totals from the first record of the current trade data's money reply and returns
 * them as text. Equity, used margin and available funds are formatted to a given number of digits.
 * One shared instance is made lazily, under the class lock.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The account summary from the current account's funds record (function 6012): equity (field
 * 93), floating profit (97), used margin (95) and available funds (94).
 */
public class StockDataManager {

    private static StockDataManager instance;

    public static synchronized StockDataManager getInstance() {
        if (instance == null) {
            instance = new StockDataManager();
        }
        return instance;
    }

    private String moneyField(String key) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject money = tradeData == null ? null : tradeData.GetMoney();
        JSONArray data = money == null ? null : (JSONArray) money.get("data");
        // Any missing link gives "--" and no exception: no current trade data, no money reply, no
        // data array, an empty array or a first entry that is not an object.
        if (data == null || data.isEmpty() || !(data.get(0) instanceof JSONObject)) {
            return "--";
        }
        String v = ((JSONObject) data.get(0)).getAsString(key);
        return v == null ? "--" : v;
    }

    public String getCurrentEquity(int digits) {
        return PbTradeDetailUtils.formatWithDigits(moneyField("93"), digits);
    }

    public String getTotalFloating() {
        // Floating profit comes back exactly as stored, with no digit formatting.
        return moneyField("97");
    }

    public String getUsedMargin(int digits) {
        return PbTradeDetailUtils.formatWithDigits(moneyField("95"), digits);
    }

    public String getFreeMargin(int digits) {
        return PbTradeDetailUtils.formatWithDigits(moneyField("94"), digits);
    }
}
