package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Configuration of the trade detail pages: the titles of the account summary, in the order the
 * summary grid fills them (equity, floating profit, used margin, available funds).
 */
public class TradeConfManager {

    private static TradeConfManager instance;

    public static synchronized TradeConfManager getInstance() {
        if (instance == null) {
            instance = new TradeConfManager();
        }
        return instance;
    }

    public ArrayList<String> getStockTitles() {
        return new ArrayList<>(Arrays.asList("当前权益", "浮动盈亏", "占用保证金", "可用资金"));
    }
}
