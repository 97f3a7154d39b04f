/*
 * Maps a quote contract to its trade-side market and code, and checks trade replies and state
 * against it. The market and code lookups each accept a PbStockRecord or a PbCodeInfo and return
 * an empty string on null. The code lookup asks the current trade account first, then falls back
 * to the exchange code and then the quote code. isSameContract combines both lookups to test each
 * row of a trade reply. getQHStockHQData and isInLoginState are null-guarded reads of the quote
 * and trade data managers.
 */
package com.galrero.pbmobile.stockdetail.util;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 行情合约与交易之间的换算：交易市场和交易代码、是否已登录交易、交易回报是否属于当前合约
 */
public class PbTradeUtils {

    /**
     * 按行情合约取最新行情填入stockRecord
     */
    public static boolean getQHStockHQData(PbStockRecord stockRecord, PbCodeInfo codeInfo) {
        if (stockRecord == null || codeInfo == null) {
            return false;
        }
        return PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, 0);
    }

    /**
     * 当前交易账户已登录
     */
    public static boolean isInLoginState(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return false;
        }
        // The codeInfo argument only guards against null; the flag read is the current trade
        // account's, whatever contract is passed.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        return tradeData != null && tradeData.mTradeLoginFlag;
    }

    public static String getTradeMarketCode(PbStockRecord stockRecord) {
        if (stockRecord == null) {
            return "";
        }
        return PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
    }

    public static String getTradeMarketCode(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return "";
        }
        return PbTradeData.GetTradeMarketFromHQMarket(codeInfo.MarketID, codeInfo.GroupOffset);
    }

    /**
     * 交易代码：已登录时按交易账户的对照取，否则用交易所代码（没有时用行情代码）
     */
    public static String getTradeStockCode(PbStockRecord stockRecord) {
        if (stockRecord == null) {
            return "";
        }
        return getTradeStockCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
    }

    public static String getTradeStockCode(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return "";
        }
        return getTradeStockCode(codeInfo.ContractID, codeInfo.ExchContractID, codeInfo.MarketID);
    }

    /**
     * Resolution order: a non-empty mapping from the current trade account wins. Without an
     * account or mapping, the exchange code is used, and the quote code only when the exchange
     * code is null or empty. For example, with no account, code "A1" and exchCode "B1" give "B1",
     * while exchCode "" gives "A1".
     */
    private static String getTradeStockCode(String code, String exchCode, short market) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            String tradeCode = tradeData.GetTradeCodeFromHQCode(code, exchCode, market);
            if (tradeCode != null && !tradeCode.isEmpty()) {
                return tradeCode;
            }
        }
        return exchCode == null || exchCode.isEmpty() ? code : exchCode;
    }

    /**
     * 交易回报（持仓、委托等）是否涉及当前合约：回报没有数据时按涉及处理，
     * 有数据时任一条的交易代码(63)和交易市场(54)与当前合约相同即是
     */
    public static boolean isSameContract(int reservId, JSONObject jData, PbStockRecord stockRecord) {
        if (stockRecord == null) {
            return false;
        }
        // A null reply, or one whose "data" array is absent or empty, counts as matching; only a
        // null record makes the answer false. A "data" value of any other type than JSONArray
        // makes the cast below throw.
        if (jData == null) {
            return true;
        }
        JSONArray rows = (JSONArray) jData.get("data");
        if (rows == null || rows.isEmpty()) {
            return true;
        }
        String code = getTradeStockCode(stockRecord);
        String market = getTradeMarketCode(stockRecord);
        // Rows that are not JSON objects are skipped. The first matching row returns true, and a
        // non-empty array with no match gives false.
        for (Object row : rows) {
            if (!(row instanceof JSONObject)) {
                continue;
            }
            JSONObject item = (JSONObject) row;
            String itemCode = item.getAsString("63");
            String itemMarket = item.getAsString("54");
            // A row's field 63 may equal either the mapped trade code or the raw quote ContractID;
            // a row without field 63 never matches.
            boolean codeSame = itemCode != null && (itemCode.equals(code) || itemCode.equals(stockRecord.ContractID));
            // The market test passes when the row has no field 54 or the contract's trade market
            // is null or empty, so only two differing present markets reject a row.
            boolean marketSame = itemMarket == null || market == null || market.isEmpty() || itemMarket.equals(market);
            if (codeSame && marketSame) {
                return true;
            }
        }
        return false;
    }
}
