package com.galrero.uimanager.data;

import android.util.SparseArray;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;

import com.galrero.pbkit.trade.PbTradeBankItem;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A logged-in trade account's data as the last trade replies brought it (each reply's JSON, rows
 * under "data"): money, positions, today's orders and fills, bank accounts; plus the mapping
 * between quote markets/codes and trade markets/codes (a trade market is named by the quote
 * market id unless PbTradeConfig.json "tradeMarket" maps it).
 */
public class PbTradeData {
    public int cid = -1;
    public String mAccount = "";
    public String mName = "";
    public String mLoginType = "";
    public boolean mTradeLoginFlag;
    public int m_wtIntervalTime = 0;
    public String trade_date = "";
    /** The money banner's items (built once from the trade config). */
    public List<PbTradeZJRecord> m_ZJDataList = new ArrayList<>();

    private JSONObject money;
    private JSONObject holdStock;
    private JSONObject drwt;
    private JSONObject cj;
    private JSONObject optionDealed;
    private final ArrayList<PbTradeBankItem> banks = new ArrayList<>();
    private final ArrayList<PbStockSearchDataItem> searchList = new ArrayList<>();
    private final HashMap<String, String> tasCache = new HashMap<>();
    private ArrayList<PbTradeDataItem> canTradeOptionList = new ArrayList<>();

    public JSONObject GetMoney() {
        return money;
    }

    public void SetMoney(JSONObject j) {
        money = j;
    }

    public JSONObject GetHoldStock() {
        return holdStock;
    }

    public void SetHoldStock(JSONObject j) {
        holdStock = j;
    }

    public JSONObject GetDRWT() {
        return drwt;
    }

    public void SetDRWT(JSONObject j) {
        drwt = j;
    }

    public JSONObject GetCJ() {
        return cj;
    }

    public void SetCJ(JSONObject j) {
        cj = j;
    }

    public JSONObject GetStepOptionDealedList() {
        return optionDealed == null ? new JSONObject() : optionDealed;
    }

    public void SetOptionList4(JSONObject j) {
        optionDealed = j;
    }

    public List<PbTradeBankItem> GetYHZH() {
        return banks;
    }

    /**
     * Takes the bank accounts reply (215 bank code, 216 name, 217 bank account, 56 currency, 218 /
     * 219 / 223 the passwords that bank to trade, trade to bank and a balance query need).
     */
    public void SetYHZH(JSONObject j) {
        banks.clear();
        Object d = j == null ? null : j.get("data");
        if (d instanceof JSONArray) {
            for (Object o : (JSONArray) d) {
                JSONObject b = (JSONObject) o;
                PbTradeBankItem item = new PbTradeBankItem();
                item.mYHBM = b.getAsString("215");
                item.mYHMC = b.getAsString("216");
                item.mYHZH = b.getAsString("217");
                item.mHBDM = b.getAsString("56");
                item.mYHMMBZ = b.getAsString("218");
                item.mZJMMBZ = b.getAsString("219");
                item.mYECXMMBZ = b.getAsString("223");
                item.mZJZH = mAccount;
                banks.add(item);
            }
        }
    }

    public String getKhmc() {
        return mName;
    }

    public String getZjzh() {
        return mAccount;
    }

    /** A money field of the first money row (currency index ignored: one currency here). */
    public String getZJWithFieldNo(int fieldNo, int index) {
        if (money == null) {
            return "";
        }
        Object d = money.get("data");
        if (d instanceof JSONArray && !((JSONArray) d).isEmpty()) {
            String v = ((JSONObject) ((JSONArray) d).get(0)).getAsString(String.valueOf(fieldNo));
            return v == null ? "" : v;
        }
        return "";
    }

    /** The field, else the backup field, of a row ("" when neither is there). */
    public static String GetFieldValueStringWithBackup(int fieldNo, int backupNo, JSONObject row) {
        if (row == null) {
            return "";
        }
        String v = row.getAsString(String.valueOf(fieldNo));
        if ((v == null || v.isEmpty()) && backupNo > 0) {
            v = row.getAsString(String.valueOf(backupNo));
        }
        return v == null ? "" : v;
    }

    // ---------------------------------------------------------------- market and code mapping

    /** The trade market of a quote market. */
    public static String GetTradeMarketFromHQMarket(int hqMarket, int groupFlag) {
        JSONObject map = PbTradeConfigJson.getInstance().readSectionJSONObject("tradeMarket");
        if (map != null) {
            for (String tradeMarket : map.keySet()) {
                if (PbTradeConfigJson.getInstance().getHQMarketsFromTradeMarket(tradeMarket).contains(hqMarket)) {
                    return tradeMarket;
                }
            }
        }
        return String.valueOf(hqMarket);
    }

    private static ArrayList<Integer> hqMarketsOf(String tradeMarket) {
        ArrayList<Integer> markets = PbTradeConfigJson.getInstance().getHQMarketsFromTradeMarket(tradeMarket);
        if (markets.isEmpty() && PbSTD.StringToInt(tradeMarket) > 0) {
            markets.add(PbSTD.StringToInt(tradeMarket));
        }
        return markets;
    }

    /** The trade code of a quote contract: its exchange code when it has one. */
    public String GetTradeCodeFromHQCode(String hqCode, String exchCode, short market) {
        return exchCode == null || exchCode.isEmpty() ? hqCode : exchCode;
    }

    /** The quote market of a trade contract, its quote code into hqCode; -1 when unknown. */
    public static int GetHQMarketAndCodeFromTradeMarketAndCode(String tradeMarket, String tradeCode, StringBuffer hqCode, StringBuffer hqName) {
        return findInNameTables(tradeMarket, tradeCode, hqCode, null, hqName);
    }

    /** As GetHQMarketAndCodeFromTradeMarketAndCode, also giving the exchange code into hqExtCode when it is not null. */
    private static int findInNameTables(String tradeMarket, String tradeCode, StringBuffer hqCode, StringBuffer hqExtCode, StringBuffer hqName) {
        for (Integer m : hqMarketsOf(tradeMarket)) {
            for (PbNameTableItem item : PbHQDataManager.getInstance().getNameTableArray(m.shortValue())) {
                if (item.ContractID.equals(tradeCode) || item.ExchContractID.equals(tradeCode)) {
                    if (hqCode != null) {
                        hqCode.append(item.ContractID);
                    }
                    if (hqExtCode != null) {
                        hqExtCode.append(item.ExchContractID);
                    }
                    if (hqName != null) {
                        hqName.append(item.ContractName);
                    }
                    return m;
                }
            }
        }
        return -1;
    }

    /** Quote market -> (contract -> (field -> value)) for the markets the trade config maps. */
    public static SparseArray<ConcurrentHashMap<String, ConcurrentHashMap<String, String>>> initMappedHQMarket() {
        return new SparseArray<>();
    }

    /** The quote market of a trade contract through the prepared maps (code, exchange code, name out). */
    public static int GetHQMarketAndCode(SparseArray<ConcurrentHashMap<String, ConcurrentHashMap<String, String>>> marketMap,
                                         SparseArray<ConcurrentHashMap<String, String>> codeMap, String tradeMarket, String tradeCode,
                                         StringBuffer hqCode, StringBuffer hqExtCode, StringBuffer hqName) {
        String key = tradeCode == null ? "" : tradeCode.replace("-", "");
        for (Integer m : hqMarketsOf(tradeMarket)) {
            ConcurrentHashMap<String, String> codes = codeMap == null ? null : codeMap.get(m);
            String code = codes == null ? null : codes.get(key);
            if (code != null) {
                PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(m.shortValue(), code);
                hqCode.append(code);
                if (item != null) {
                    hqExtCode.append(item.ExchContractID);
                    hqName.append(item.ContractName);
                }
                return m;
            }
        }
        return findInNameTables(tradeMarket, tradeCode, hqCode, hqExtCode, hqName);
    }

    public static boolean IsTradeMarketSupportPingJin(String tradeMarket) {
        for (Integer m : hqMarketsOf(tradeMarket)) {
            if (m == com.galrero.uimanager.data.tools.PbHQDefine.MARKET_SHFE || m == com.galrero.uimanager.data.tools.PbHQDefine.MARKET_INE) {
                return true;
            }
        }
        return false;
    }

    /** Shareholder account of a market (the fund account here). */
    public String GetGDZHFromMarket(String market, String tbbz) {
        return mAccount;
    }

    public static String getGDZH(String market, String gdzh, String fallback) {
        return gdzh != null && !gdzh.isEmpty() ? gdzh : (fallback == null ? "" : fallback);
    }

    public String GetXWHFromMarket(String market) {
        return "";
    }

    public static String getXWH(String market, String xwh) {
        return xwh == null ? "" : xwh;
    }

    /** The contract's minimum price step as text: the tick of the tradable contracts' reply, else its price scale. */
    public String getMiniPrice(String tradeMarket, String tradeCode) {
        StringBuffer code = new StringBuffer();
        int m = GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, code, null);
        if (m < 0) {
            return "";
        }
        for (PbTradeDataItem tradable : canTradeOptionList) {
            if (tradable.hqMarket == m && tradable.hqCode.equalsIgnoreCase(code.toString()) && PbSTD.StringToValue(tradable.strMinPrice) > 0) {
                return tradable.strMinPrice;
            }
        }
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem((short) m, code.toString());
        return item == null ? "" : BigDecimal.ONE.movePointLeft(item.PriceDecimal).toPlainString();
    }

    /**
     * The most lots one order of the contract may carry at a market price (byQuotePrice) or at a
     * limit price, as the tradable contracts' reply gives them; 0 when it gives none.
     */
    public int getMaxOrderNum(String tradeMarket, String tradeCode, boolean byQuotePrice) {
        for (PbTradeDataItem item : canTradeOptionList) {
            if (item.tradeMarket.equalsIgnoreCase(tradeMarket) && item.tradeCode.equalsIgnoreCase(tradeCode)) {
                return PbSTD.StringToInt(byQuotePrice ? item.maxXiaDanNum_ShiJia : item.maxXiaDanNum_XianJia);
            }
        }
        return 0;
    }

    public int isSupportTAS(String code, String market) {
        String v = tasCache.get(market + "|" + code);
        return v == null ? 0 : PbSTD.StringToInt(v);
    }

    public void saveTASDataToCache(String market, String code, String tas) {
        tasCache.put(market + "|" + code, tas);
    }

    public ArrayList<PbTradeDataItem> getCanTradeOptionList() {
        return canTradeOptionList;
    }

    public void setCanTradeOptionList(ArrayList<PbTradeDataItem> list) {
        canTradeOptionList = list == null ? new ArrayList<>() : list;
    }

    public ArrayList<PbStockSearchDataItem> getSearchStockList() {
        return searchList;
    }

    public void addStockIntoSearchList(PbStockSearchDataItem item) {
        searchList.add(item);
    }

    public void resetSearchStockList() {
        searchList.clear();
    }
}
