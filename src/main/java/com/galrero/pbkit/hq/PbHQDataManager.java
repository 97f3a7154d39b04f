/*
 * Gives the app read access to the quote engine module: each call looks the engine up through
 * PbKitMain, and when it is absent the call answers with null, false, zero or an empty list
 * instead of failing. Name-table lists are filtered here by code prefix or by group. getHQData
 * builds one PbStockRecord from the engine's name-table item, market, group and quote. The option
 * helpers build on these: getOptionListWithHQ walks each underlying's expiries and fills a record
 * per option, and getStockListByOptionList maps options back to their distinct underlyings. The
 * static helpers and the deal-list helpers reshape ticks and trend minutes for display and index
 * computing.
 */
package com.galrero.pbkit.hq;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbFutureBaseInfoRecord;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbOptionFilterCondition;

import java.util.ArrayList;

/**
 * Reads what the quote engine holds: name tables, markets and their groups, the latest quotes and
 * base data, option underlyings; all answers are copies.
 */
public class PbHQDataManager {
    /**
     * Lazily created single instance; getInstance is synchronized, so concurrent first calls still
     * build only one.
     */
    private static PbHQDataManager instance;

    public static synchronized PbHQDataManager getInstance() {
        if (instance == null) {
            instance = new PbHQDataManager();
        }
        return instance;
    }

    /**
     * Nothing is cached, so the engine is looked up on every call. queryModule fills obj, and an
     * unset mModuleObj casts to null, which each caller of this method checks before use.
     */
    private PbHQService service() {
        PbModuleObject obj = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleHQ", 0, obj);
        return (PbHQService) obj.mModuleObj;
    }

    public PbNameTableItem getNameTableItem(short market, String code) {
        PbHQService s = service();
        return s == null ? null : s.getNameTableItem(market, code);
    }

    public ArrayList<PbNameTableItem> getNameTableArray(short market) {
        PbHQService s = service();
        return s == null ? new ArrayList<>() : s.getNameTable(market);
    }

    /** Contracts of the market whose code starts with the given code (a variety or an exact code). */
    public ArrayList<PbNameTableItem> getNameTableArrayByCode(short market, String code) {
        // A null code yields an empty list. Because the match is by prefix, a code "AB" returns
        // "AB01" and "AB02", and a full code also returns any longer code that extends it.
        ArrayList<PbNameTableItem> out = new ArrayList<>();
        for (PbNameTableItem item : getNameTableArray(market)) {
            if (code != null && item.ContractID.startsWith(code)) {
                out.add(item);
            }
        }
        return out;
    }

    /** Contracts of the market in the given group. */
    public ArrayList<PbNameTableItem> getNameTableArrayByGroup(short market, String groupCode) {
        // Unlike the code filter, a null or empty group code means no filter, so the whole market
        // is returned.
        ArrayList<PbNameTableItem> out = new ArrayList<>();
        for (PbNameTableItem item : getNameTableArray(market)) {
            if (groupCode == null || groupCode.isEmpty() || groupCode.equals(item.GroupCode)) {
                out.add(item);
            }
        }
        return out;
    }

    public PbMarketInfoRecord getMarketInfoByMarket(int market) {
        PbHQService s = service();
        // The int is narrowed to short, and values outside the short range wrap: 65537 becomes 1.
        return s == null ? null : s.getMarketInfo((short) market);
    }

    public PbGroupInfoRecord searchMarketGroupInfo(short market, String groupCode) {
        PbMarketInfoRecord info = getMarketInfoByMarket(market);
        if (info == null) {
            return null;
        }
        // Looks for an exact match on the group code first.
        for (PbGroupInfoRecord g : info.Groups) {
            if (g.Code.equals(groupCode)) {
                return g;
            }
        }
        // When no group matches, a null groupCode included, the market's first group is returned
        // so callers still get trading sessions. Only a market with no groups gives null.
        return info.Groups.isEmpty() ? null : info.Groups.get(0);
    }

    public int getMarketTradeDate(short market) {
        PbHQService s = service();
        return s == null ? 0 : s.getMarketTradeDate(market);
    }

    /**
     * Fills record with the contract's name-table data, trading sessions and latest quote; false
     * when the engine does not know the contract.
     */
    public boolean getHQData(PbStockRecord record, short market, String code, int flag) {
        PbHQService s = service();
        if (s == null || record == null) {
            return false;
        }
        // For an unknown contract, record is left untouched and false is returned.
        PbNameTableItem item = s.getNameTableItem(market, code);
        if (item == null) {
            return false;
        }
        // Name-table fields are copied one by one onto record; any field not set below keeps
        // whatever record held before.
        record.MarketID = item.MarketID;
        record.ContractID = item.ContractID;
        record.ContractName = item.ContractName;
        record.ExchContractID = item.ExchContractID;
        record.GroupCode = item.GroupCode;
        record.GroupFlag = item.GroupFlag;
        record.GroupOffset = item.GroupOffset;
        record.PriceDecimal = item.PriceDecimal;
        record.PriceRate = item.PriceRate;
        record.VolUnit = item.VolUnit;
        record.Multiplier = item.Multiplier;
        PbMarketInfoRecord mkt = s.getMarketInfo(market);
        // MarketCode is overwritten only when the market is known, so a reused record can keep an
        // older value.
        if (mkt != null) {
            record.MarketCode = mkt.Code;
        }
        // Goes through searchMarketGroupInfo, so a contract whose group is not found still gets
        // the sessions of the market's first group. Start and End are cloned so the record does
        // not share them with the group.
        PbGroupInfoRecord group = searchMarketGroupInfo(market, item.GroupCode);
        if (group != null) {
            record.TradeFields = group.TradeFields;
            record.Start = group.Start.clone();
            record.End = group.End.clone();
        }
        record.HQRecord = s.getQuote(market, code);
        record.OptionRecord = s.getOptionTerms(market, code);
        return true;
    }

    public boolean getStockBaseInfo(PbStockBaseInfoRecord record, short market, String code) {
        PbHQService s = service();
        // Short-circuit order means the engine is asked only when both the engine and record
        // exist.
        return s != null && record != null && s.getStockBaseInfo(record, market, code);
    }

    public boolean getFutureBaseInfo(PbFutureBaseInfoRecord record, short market, String code) {
        PbHQService s = service();
        if (s == null || record == null) {
            return false;
        }
        // An option resolves to the market and code of its underlying, taken from its terms.
        com.galrero.hqunit.data.PbOptionRecord terms = s.getOptionTerms(market, code);
        if (terms != null) {
            record.StockMarket = terms.StockMarket;
            record.StockCode = terms.StockCode;
            return true;
        }
        // a futures contract, main contracts included, is traded as itself
        PbNameTableItem item = s.getNameTableItem(market, code);
        if (item == null) {
            return false;
        }
        record.StockMarket = item.MarketID;
        record.StockCode = item.ContractID;
        return true;
    }

    /** Option underlyings of a kind (1 stock options, 2 index options, 4 futures options). */
    public ArrayList<PbOptionBDGroupDetail> getBiaoDiList(int type) {
        PbHQService s = service();
        return s == null ? new ArrayList<>() : s.getOptionUnderlyings(type);
    }

    public ArrayList<PbOptionBDGroupDetail> getALLSupportTypeBiaoDiList() {
        // The lists are joined in kind order 1, 2, 4, and no duplicates are removed.
        ArrayList<PbOptionBDGroupDetail> all = new ArrayList<>();
        all.addAll(getBiaoDiList(1));
        all.addAll(getBiaoDiList(2));
        all.addAll(getBiaoDiList(4));
        return all;
    }

    /**
     * Options of an underlying's expiry group (pbCode), calls (cp 0) or puts (cp 1), of the expiry
     * date relativeDate (yyyyMMdd; 0: the group's every expiry).
     */
    public ArrayList<PbCodeInfo> getOptionList(String pbCode, short market, int relativeDate, byte cp) {
        PbHQService s = service();
        return s == null ? new ArrayList<>() : s.getOptionList(pbCode, market, relativeDate, cp);
    }

    /**
     * Options of every listed market that meet the filter, with their quotes; of each underlying the
     * expiries of the filter's term (短期 the nearest, 中期 the next, 长期 the later ones).
     */
    public ArrayList<PbStockRecord> getOptionListWithHQ(PbOptionFilterCondition condition) {
        ArrayList<PbStockRecord> out = new ArrayList<>();
        for (PbOptionBDGroupDetail bd : getALLSupportTypeBiaoDiList()) {
            PbStockRecord underlying = new PbStockRecord();
            // The underlying's record is filled once per underlying and passed to condition.accept
            // for each of its options.
            getHQData(underlying, (short) bd.m_item.marketId, bd.m_item.code, 0);
            // The expiries are copied before sorting, so the engine's list keeps its order.
            // Sorting by ascending date makes index 0 the nearest expiry.
            ArrayList<PbOptionBDGroupDetail.DateItem> dates = new ArrayList<>(bd.m_optionDateItems);
            dates.sort((a, b) -> Integer.compare(a.Date, b.Date));
            for (int i = 0; i < dates.size(); i++) {
                PbOptionBDGroupDetail.DateItem d = dates.get(i);
                // Math.min folds every expiry from the third on into index 2, which is then
                // compared with the filter period modulo 3. For example, period 1 keeps only i = 1
                // (the second-nearest expiry), period 2 keeps i = 2, 3, 4 and onward, and period 4
                // acts as 1. A null condition keeps every expiry.
                if (condition != null && Math.min(i, 2) != condition.getFilterPeriod() % 3) {
                    continue;
                }
                // Calls (0) are fetched first, then puts (1), each looked up by the expiry group's
                // pbCode and exact date in the underlying's option market.
                for (byte cp = 0; cp < 2; cp++) {
                    for (PbCodeInfo ci : getOptionList(d.pbCode, (short) bd.m_item.optionmarketId, d.Date, cp)) {
                        PbStockRecord r = new PbStockRecord();
                        // Options the engine cannot describe are dropped before the filter sees
                        // them.
                        if (getHQData(r, ci.MarketID, ci.ContractID, 0) && (condition == null || condition.accept(r, underlying))) {
                            out.add(r);
                        }
                    }
                }
            }
        }
        return out;
    }

    /** The underlyings of the listed options (each once). */
    public ArrayList<PbCodeInfo> getStockListByOptionList(ArrayList<PbCodeInfo> options) {
        ArrayList<PbCodeInfo> out = new ArrayList<>();
        PbHQService s = service();
        if (s == null || options == null) {
            return out;
        }
        for (PbCodeInfo ci : options) {
            com.galrero.hqunit.data.PbOptionRecord terms = s.getOptionTerms(ci.MarketID, ci.ContractID);
            // A contract without option terms, that is one that is not an option, contributes
            // nothing.
            if (terms == null) {
                continue;
            }
            boolean seen = false;
            // A linear scan of the results keeps first-seen order and skips repeats; the cost
            // grows with the number of options times the number of distinct underlyings.
            for (PbCodeInfo o : out) {
                if (o.MarketID == terms.StockMarket && o.ContractID.equals(terms.StockCode)) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                out.add(new PbCodeInfo(terms.StockMarket, terms.StockCode));
            }
        }
        return out;
    }

    /** The newest count ticks as list rows. */
    public ArrayList<PbCJListData> getGeguDealList(PbStockRecord record, ArrayList<PbDealRecord> deals, int count) {
        // Delegates unchanged to getFilterDealList.
        return getFilterDealList(record, deals, count);
    }

    public ArrayList<PbCJListData> getFilterDealList(PbStockRecord record, ArrayList<PbDealRecord> deals, int count) {
        ArrayList<PbCJListData> out = new ArrayList<>();
        if (deals == null) {
            return out;
        }
        // Keeps the last count ticks. With 5 ticks and count 3, start is 2 and rows are built for
        // ticks 2, 3 and 4. A count of 0 or less puts start at or past the end, so the list is
        // empty; a count above the size starts at 0.
        int start = Math.max(0, deals.size() - count);
        // The previous close is the reference price only for tick 0; it is 0 when no quote is
        // loaded.
        int prev = record != null && record.HQRecord != null ? record.HQRecord.nLastClose : 0;
        for (int i = start; i < deals.size(); i++) {
            PbDealRecord d = deals.get(i);
            // Each row compares with the tick before it even when that tick lies outside the
            // window, so in the example above row 2 uses tick 1's price.
            int before = i > 0 ? deals.get(i - 1).now : prev;
            out.add(new PbCJListData(d, before, record));
        }
        return out;
    }

    /** A trend minute as a K-line bar (open=high=low=close=now) for index computing. */
    public static PbKLineRecord transferTrendLine(PbTrendRecord trend) {
        if (trend == null) {
            return null;
        }
        PbKLineRecord k = new PbKLineRecord();
        // A zero date falls back to the trading date.
        k.date = trend.date != 0 ? trend.date : trend.tradeDate;
        k.time = trend.time;
        // All four prices take the minute's latest price, so the bar has no range.
        k.open = trend.now;
        k.high = trend.now;
        k.low = trend.now;
        k.close = trend.now;
        k.volume = trend.volume;
        k.amount = trend.amount;
        k.ccl = trend.ccl;
        return k;
    }

    public static ArrayList<PbKLineRecord> transferTrendLine(ArrayList<PbTrendRecord> trends) {
        ArrayList<PbKLineRecord> out = new ArrayList<>();
        if (trends != null) {
            for (PbTrendRecord t : trends) {
                // A null element gives a null entry, which keeps positions aligned with the input.
                out.add(transferTrendLine(t));
            }
        }
        return out;
    }
}
