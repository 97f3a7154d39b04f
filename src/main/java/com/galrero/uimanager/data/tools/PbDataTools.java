package com.galrero.uimanager.data.tools;

import android.text.TextUtils;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

import static com.galrero.uimanager.data.tools.PbHQDefine.*;

/**
 * Classifies markets and contracts by the quote engine's market ids (PbHQDefine) and group flags,
 * and converts the small values the screens show (time zones, currency and login-type names,
 * order states, two-part names).
 */
public class PbDataTools {

    private static boolean in(int market, int from, int to) {
        return market >= from && market <= to;
    }

    // ---------------------------------------------------------------- markets

    public static boolean isStockQH(int market, int groupFlag) {
        return in(market, MARKET_SHFE, MARKET_FUTURE_VIRTUAL);
    }

    /** Stock options (SH, SZ); futures and HK index options have their own checks. */
    public static boolean isStockQiQuan(int market) {
        return in(market, MARKET_SHGPQQ, MARKET_SZGPQQ);
    }

    public static boolean isStockGZQiQuan(int market, int groupFlag) {
        return market == MARKET_GZQQ;
    }

    public static boolean isStockQHQiQuan(int market, int groupFlag) {
        return in(market, MARKET_SHFE_QHQQ, 2199);
    }

    /** Securities (证券): everything of the stock markets, which have no open interest. */
    public static boolean isStockZQ(int market, int groupFlag) {
        return market == MARKET_SH || market == MARKET_SZ;
    }

    public static boolean isStockZQ(PbStockRecord record) {
        return record != null && isStockZQ(record.MarketID, record.GroupFlag);
    }

    public static boolean isStockIndex(int market, int groupFlag) {
        return (market == MARKET_SH || market == MARKET_SZ) && groupFlag == GROUP_INDEX;
    }

    public static boolean isStockBKIndex(int market, int groupFlag) {
        return market == MARKET_BK;
    }

    public static boolean isStockCash_GuPiao(int market) {
        return market == MARKET_SH || market == MARKET_SZ;
    }

    /** Futures traded against cash settlement: the futures markets' index-like groups. */
    public static boolean isStockCash_QH(int market, int groupFlag) {
        return market == MARKET_CFFEX && groupFlag == GROUP_INDEX;
    }

    public static boolean isStockGJSXH(int market, int groupFlag) {
        return in(market, MARKET_SGE, MARKET_SGE + 99);
    }

    public static boolean isStockSHGoldXH(int market, int groupFlag) {
        return market == MARKET_SGE && groupFlag == 0;
    }

    public static boolean isStockSHGoldTD(int market, int groupFlag) {
        return market == MARKET_SGE && groupFlag == 1;
    }

    public static boolean isStockXH(int market, int groupFlag) {
        return in(market, MARKET_XH, MARKET_XH + 99);
    }

    public static boolean isStockWH(int market, int groupFlag) {
        return in(market, MARKET_WH, MARKET_WH + 99);
    }

    public static boolean isWPMarket(int market) {
        return in(market, MARKET_WP, MARKET_WP + 999);
    }

    public static boolean isStockWP(int market, int groupFlag) {
        return isWPMarket(market);
    }

    public static boolean isGlobalIndex(int market) {
        return market == MARKET_GLOBAL_INDEX;
    }

    public static boolean isFutureVirtualContract(int market) {
        return market == MARKET_FUTURE_VIRTUAL;
    }

    /** Individual-stock style tick list (stocks, bonds, stock options). */
    public static boolean isGeGuMingXiType(int market, int groupFlag) {
        return isStockCash_GuPiao(market) || in(market, MARKET_SHGPQQ, MARKET_SZGPQQ);
    }

    public static boolean isMarketIdSHFE(int m) {
        return m == MARKET_SHFE;
    }

    public static boolean isMarketIdDCE(int m) {
        return m == MARKET_DCE;
    }

    public static boolean isMarketIdCZCE(int m) {
        return m == MARKET_CZCE;
    }

    public static boolean isMarketIdCFFEX(int m) {
        return m == MARKET_CFFEX;
    }

    public static boolean isMarketIdINE(int m) {
        return m == MARKET_INE;
    }

    public static boolean isMarketIdDCE_QHQQ(int m) {
        return m == MARKET_DCE_QHQQ;
    }

    public static boolean isMarketIdCZCE_QHQQ(int m) {
        return m == MARKET_CZCE_QHQQ;
    }

    public static boolean isMarketIdSHGPQQ(int m) {
        return m == MARKET_SHGPQQ;
    }

    public static boolean isMarketIdSZGPQQ(int m) {
        return m == MARKET_SZGPQQ;
    }

    // ---------------------------------------------------------------- contracts

    /** Two-name stocks ("main|sub") are TL stocks. */
    public static int getStockAttr(String market, String code) {
        PbNameTableItem item = code == null ? null
                : PbHQDataManager.getInstance().getNameTableItem((short) com.galrero.commutils.strbuf.PbSTD.StringToInt(market), code);
        if (item != null && item.ContractName != null && item.ContractName.contains("|")) {
            return PbHQDefine.STOCK_ATTR.STOCK_TL;
        }
        return PbHQDefine.STOCK_ATTR.STOCK_NORMAL;
    }

    /** Splits a TL name "main|sub" into its parts; true when it has two. */
    public static boolean tlStockSeparateString(String name, ArrayList<String> out) {
        if (name == null || !name.contains("|")) {
            return false;
        }
        String[] parts = name.split("\\|", 2);
        out.clear();
        out.add(parts[0]);
        out.add(parts[1]);
        return true;
    }

    /**
     * Splits an option name at its call/put mark (购/沽, or C/P after the month) into underlying
     * part and the rest; true when a mark was found.
     */
    public static boolean separateStringByGouGuorCP(String name, ArrayList<String> out) {
        if (name == null) {
            return false;
        }
        int p = name.indexOf('购');
        if (p < 0) {
            p = name.indexOf('沽');
        }
        if (p < 0) {
            for (int i = 1; i < name.length(); i++) {
                char c = name.charAt(i);
                if ((c == 'C' || c == 'P') && Character.isDigit(name.charAt(i - 1))) {
                    p = i;
                    break;
                }
            }
        }
        if (p <= 0) {
            return false;
        }
        out.clear();
        out.add(name.substring(0, p));
        out.add(name.substring(p));
        return true;
    }

    /** What follows the strike in an option name (such as "A" for an adjusted contract), or "". */
    public static String distinguishStockName(String name) {
        ArrayList<String> parts = new ArrayList<>();
        return separateStringByGouGuorCP(name, parts) ? parts.get(1).replaceFirst("^.*\\d", "") : "";
    }

    /** An arbitrage (spread) contract: its code starts with a prefix of PbPublicConfig.json future.wtTlhy. */
    public static boolean isSPContract(String code) {
        return code != null && com.galrero.pbkit.config.system.PbPublicConfigJson.getInstance().isArbitrageContract(code);
    }

    /** "cu2701" -> "cu": the code without its trailing digits (the variety). */
    public static String getStrWithNoLastDigital(String code) {
        if (code == null) {
            return "";
        }
        int end = code.length();
        while (end > 0 && Character.isDigit(code.charAt(end - 1))) {
            end--;
        }
        return code.substring(0, end);
    }

    /** The main contract of a futures variety (from the main-contract list, with its name-table name), or null. */
    public static PbCodeInfo getQiHuoPinZhongZL(short market, String code) {
        String variety = getStrWithNoLastDigital(code);
        ArrayList<Short> markets = PbFuturesConfigBean.getInstance().getZLHYMarketList();
        ArrayList<String> codes = PbFuturesConfigBean.getInstance().getZLHYCodeList();
        if (markets == null || codes == null) {
            return null;
        }
        for (int i = 0; i < Math.min(markets.size(), codes.size()); i++) {
            if (markets.get(i) == market && getStrWithNoLastDigital(codes.get(i)).equalsIgnoreCase(variety)) {
                PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(market, codes.get(i));
                return new PbCodeInfo(market, codes.get(i), 0, item == null ? "" : item.ContractName);
            }
        }
        return null;
    }

    public static boolean isMainContract(PbStockRecord record) {
        if (record == null) {
            return false;
        }
        PbCodeInfo main = getQiHuoPinZhongZL(record.MarketID, record.ContractID);
        return main != null && main.ContractID.equals(record.ContractID);
    }

    /** 1 for a main contract, 0 otherwise. */
    public static int getStockZhlyFlag(short market, String code, short groupFlag) {
        PbCodeInfo main = getQiHuoPinZhongZL(market, code);
        return main != null && main.ContractID.equals(code) ? 1 : 0;
    }

    public static PbStockRecord getStockRecordFromNameTable(short market, String code) {
        PbStockRecord r = new PbStockRecord();
        return PbHQDataManager.getInstance().getHQData(r, market, code, 0) ? r : null;
    }

    /** Contracts of the market whose code starts with the instrument's variety. */
    public static ArrayList<String> getTradeRuledCodeArray(int market, String instrument) {
        ArrayList<String> out = new ArrayList<>();
        String variety = getStrWithNoLastDigital(instrument);
        for (PbNameTableItem item : PbHQDataManager.getInstance().getNameTableArray((short) market)) {
            if (getStrWithNoLastDigital(item.ContractID).equalsIgnoreCase(variety)) {
                out.add(item.ContractID);
            }
        }
        return out;
    }

    /** Field values of the record by field id, as JSON ({"id": "value"}). */
    public static String getHQInfoWithHQID(String[] ids, PbStockRecord record) {
        JSONObject j = new JSONObject();
        for (String id : ids) {
            if (!TextUtils.isEmpty(id)) {
                j.put(id, PbViewTools.getStringByFieldID(record, com.galrero.commutils.strbuf.PbSTD.StringToInt(id)));
            }
        }
        return j.toJSONString();
    }

    // ---------------------------------------------------------------- time

    /** A market-local time in the display time zone (PbTimeAdjust of the market). */
    public static int getZoneTime(PbTimeAdjust adjust, int time, PbTimeZone.ENUM_LOCAL_TIME_FORMAT format, Date date) {
        if (adjust == null || adjust.marketInfo == null) {
            return time;
        }
        int t = PbTimeZone.convertTime(time, format, adjust.dstBias, adjust.timeZone, adjust.altTimeZone, date);
        return t < 0 ? time : t;
    }

    // ---------------------------------------------------------------- trade texts

    public static String getHBNameFromHBDM(String code, String def) {
        if (code == null) {
            return def;
        }
        switch (code.trim()) {
            case "0":
            case "RMB":
            case "CNY":
                return "人民币";
            case "1":
            case "USD":
                return "美元";
            case "2":
            case "HKD":
                return "港币";
            default:
                return def == null || def.isEmpty() ? code : def;
        }
    }

    /** An order in state 0 (working) or 1 (partly filled) can be cancelled. */
    public static boolean isCDStatusEnabled(String state) {
        return "0".equals(state) || "1".equals(state);
    }

    /** The order was accepted and is still open to cancel. */
    public static boolean isTradeSucceed(String state) {
        return isCDStatusEnabled(state);
    }

    public static String getLoginTypeName(String loginType) {
        if ("8".equals(loginType)) {
            return "期货";
        } else if ("6".equals(loginType)) {
            return "期权";
        } else if ("7".equals(loginType)) {
            return "黄金";
        } else if ("10".equals(loginType)) {
            return "现货";
        }
        return "证券";
    }

    public static String getLoginTypeTradeName(String loginType) {
        return getLoginTypeName(loginType) + "交易";
    }

    public static String getAccTypeName(String accType) {
        return "1".equals(accType) ? "信用账户" : "普通账户";
    }

    public static String getMoneyTransferTitleByTradeLoginType(String loginType) {
        return "8".equals(loginType) ? "银期转账" : "银证转账";
    }

    public static String getMoneyTransferThreePartNameByTradeLoginType(String loginType) {
        return "8".equals(loginType) ? "期货" : "证券";
    }

    // ---------------------------------------------------------------- terminal-info vendors (ppf_cmp_id)

    public static boolean isCTPType(String id) {
        return "1".equals(id);
    }

    public static boolean isHengShengType(String id) {
        return "2".equals(id);
    }

    public static boolean isApesoftType(String id) {
        return "3".equals(id);
    }

    public static boolean isLanlaLix(String id) {
        return "4".equals(id);
    }

    public static boolean isFeiChuang(String id) {
        return "5".equals(id);
    }

    public static boolean isFM(String id) {
        return "6".equals(id);
    }
}
