/*
 * Answers the lookups that embedded pages make against the app, through one lazily created shared
 * instance. Quote figures come from a fresh PbStockRecord that PbHQDataManager fills for a code
 * and market. Lists are returned as JSON strings, and the current trade cid is read from
 * PbJYDataManager. Quote lookups and the store give 0, an empty string or an empty JSON array
 * instead of null when nothing is found.
 */
package com.galrero.uimanager.data;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data the embedded pages (H5 and SDK) read from the app: a contract's quote figures by quote
 * code and market, recently browsed and main contracts, the current trade connection, the
 * trade-confirmation settings and a small key/value store.
 */
public class PbLocalDataAccess {
    private static PbLocalDataAccess instance;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why put checks both and returns
     * false instead of throwing.
     */
    private final ConcurrentHashMap<String, String> store = new ConcurrentHashMap<>();
    private PbInfoCollectionInterface infoCollection;
    private String resVerForH5 = "";
    /**
     * Each confirmation flag starts true until its setter turns it off.
     */
    private boolean qhTradeConfirm = true;
    private boolean qqTradeConfirm = true;
    private boolean gjsTradeConfirm = true;
    private boolean xhTradeConfirm = true;
    private boolean wpTradeConfirm = true;

    public static synchronized PbLocalDataAccess getInstance() {
        if (instance == null) {
            instance = new PbLocalDataAccess();
        }
        return instance;
    }

    public boolean put(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        store.put(key, value);
        return true;
    }

    public String get(String key) {
        // A null key and an absent entry both give an empty string, so a caller cannot tell a
        // missing key from one stored as empty.
        String v = key == null ? null : store.get(key);
        return v == null ? "" : v;
    }

    public String getAppCertifyInfo(String key) {
        // The token and userId come from PbGlobalData's cloud certification rather than the store;
        // any other key falls back to get.
        if ("token".equals(key)) {
            return PbGlobalData.getInstance().getCloudCertifyToken();
        } else if ("userId".equals(key)) {
            return PbGlobalData.getInstance().getCloudCertifyUserId();
        }
        return get(key);
    }

    public void setInfoCollectionInterface(PbInfoCollectionInterface i) {
        infoCollection = i;
    }

    public PbInfoCollectionInterface getInfoCollectionInterface() {
        return infoCollection;
    }

    public void setResVerForH5(String ver) {
        // Null is turned into an empty string, so getResVerForH5 never returns null.
        resVerForH5 = ver == null ? "" : ver;
    }

    public String getResVerForH5() {
        return resVerForH5;
    }

    public void setQHTradeConfirm(boolean b) {
        qhTradeConfirm = b;
    }

    public void setQQTradeConfirm(boolean b) {
        qqTradeConfirm = b;
    }

    public void setGJSTradeConfirm(boolean b) {
        gjsTradeConfirm = b;
    }

    public void setXHTradeConfirm(boolean b) {
        xhTradeConfirm = b;
    }

    public void setWPTradeConfirm(boolean b) {
        wpTradeConfirm = b;
    }

    public boolean isQHTradeConfirm() {
        return qhTradeConfirm;
    }

    /**
     * Read straight from PbJYDataManager, so -1 means no current account, as after clearCurrentCid
     * or a logout of the current one.
     */
    public int getTradeCurrentConnectionCID() {
        return PbJYDataManager.getInstance().getCurrentCid();
    }

    // ---------------------------------------------------------------- quote figures

    private PbStockRecord record(String code, String market) {
        PbStockRecord r = new PbStockRecord();
        // getHQData fills r and reports whether the contract was found; on false the record is
        // dropped and null returned, which each getter below maps to its own default.
        return PbHQDataManager.getInstance().getHQData(r, (short) PbSTD.StringToInt(market), code, 0) ? r : null;
    }

    public int getHQPriceRate(String code, String market) {
        PbStockRecord r = record(code, market);
        return r == null ? 0 : r.PriceRate;
    }

    public int getHQPriceDecimal(String market, String code) {
        PbStockRecord r = record(code, market);
        if (r == null) {
            // When the lookup with the arguments as given fails, it is tried again with them
            // swapped, so a caller passing code and market in either order still gets the decimal
            // count.
            r = record(market, code);
        }
        return r == null ? 0 : r.PriceDecimal;
    }

    public String getHQDueDate(String code, String market) {
        PbStockRecord r = record(code, market);
        // An option's StrikeDate is turned into text; a contract with no OptionRecord, or no
        // record at all, gives an empty string.
        return r == null || r.OptionRecord == null ? "" : String.valueOf(r.OptionRecord.StrikeDate);
    }

    public int getHQGroupFlag(String code, String market) {
        PbStockRecord r = record(code, market);
        return r == null ? 0 : r.GroupFlag;
    }

    /** Change and change percent as JSON {"zd","zdf"}. */
    public String getHQZDInfo(String code, String market) {
        PbStockRecord r = record(code, market);
        if (r == null) {
            return "";
        }
        JSONObject j = new JSONObject();
        // Field 32 goes out as zd and field 24 as zdf, each already formatted as text by
        // PbViewTools.
        j.put("zd", PbViewTools.getStringByFieldID(r, 32));
        j.put("zdf", PbViewTools.getStringByFieldID(r, 24));
        return j.toJSONString();
    }

    public String getHQNowPrice(String code, String market) {
        PbStockRecord r = record(code, market);
        return r == null ? "" : PbViewTools.getStringByFieldID(r, 5);
    }

    public String getHQLastBasePrice(String code, String market) {
        PbStockRecord r = record(code, market);
        // Needs the HQRecord as well as the record; the custom base price is formatted with offset
        // 0, the contract's decimal count and its price rate.
        return r == null || r.HQRecord == null ? "" : PbViewTools.getStringByPrice(PbViewTools.getCustomZDPrice(r), 0, r.PriceDecimal, r.PriceRate);
    }

    public int getOptionStrikeUnit(String code, String market) {
        PbStockRecord r = record(code, market);
        return r == null ? 0 : r.Multiplier;
    }

    /** The count most recently browsed contracts as JSON [{"market","code"}]. */
    public String getHQDetailRecentBrowsed(int count) {
        JSONArray arr = new JSONArray();
        // The text is split into ';' entries of the form market,code, and only entries of exactly
        // two parts count; for example "1,a;2,b;x" with count 5 gives two objects. Adding stops
        // once count entries are taken, so a count of 0 or below gives [].
        for (String item : PbGlobalData.getInstance().getRecentBrowsed().split(";")) {
            String[] p = item.split(",");
            if (p.length == 2 && arr.size() < count) {
                JSONObject j = new JSONObject();
                j.put("market", p[0]);
                j.put("code", p[1]);
                arr.add(j);
            }
        }
        return arr.toJSONString();
    }

    /** The first count main contracts as JSON [{"market","code"}]. */
    public String getHQZLHYWithNum(int count) {
        JSONArray arr = new JSONArray();
        ArrayList<Short> markets = PbFuturesConfigBean.getInstance().getZLHYMarketList();
        ArrayList<String> codes = PbFuturesConfigBean.getInstance().getZLHYCodeList();
        if (markets != null && codes != null) {
            // The bound is the smallest of count and the two list sizes, so lists of unequal
            // length pair up only to the shorter one; count 5 with 3 markets and 4 codes gives 3
            // entries.
            for (int i = 0; i < Math.min(count, Math.min(markets.size(), codes.size())); i++) {
                JSONObject j = new JSONObject();
                j.put("market", String.valueOf(markets.get(i)));
                j.put("code", codes.get(i));
                arr.add(j);
            }
        }
        return arr.toJSONString();
    }

    /** The self-stock contracts as JSON [{"market","code"}] (every group). */
    public String getSelfStock(int type) {
        JSONArray arr = new JSONArray();
        // MarketID is written as text and ContractID as it is, in the order the list holds them.
        for (com.galrero.hqunit.data.PbCodeInfo c : com.galrero.pbkit.selfstock.PbNewSelfDataManager.getInstance().getAllSelfStockList()) {
            JSONObject j = new JSONObject();
            j.put("market", String.valueOf(c.MarketID));
            j.put("code", c.ContractID);
            arr.add(j);
        }
        return arr.toJSONString();
    }
}
