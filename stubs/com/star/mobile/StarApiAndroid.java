/*
 * Stand-in for the native quote/trade engine's JNI class com.star.mobile.StarApiAndroid: the
 * calls the app makes, answered by StarEngine (code table, quotes, history) and StarTrade
 * (accounts, orders, positions, money, price warnings). S_PushTick and S_PushDepth take the
 * market data a run feeds in, as the quote server would.
 */
package com.star.mobile;

import com.zenbenia.data.api.event.MonitorEvent;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.common.bean.MonitorOrderInsert;
import com.zenbenia.data.trade.bean.MatchData;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StarApiAndroid {

    // ---- start and quote login ----

    public static int S_Init() {
        StarEngine.load();
        return 0;
    }

    public static int S_StartUp() {
        StarEngine.startUp();
        return 0;
    }

    /** Logs the quote in with a quote account (key: its number) of the data file: 0 done, 3 refused. */
    public static int S_ReLoginQuote(String password, String key) {
        StarEngine.load();
        for (StarEngine.Rec r : StarEngine.quoteUsers) {
            if (r.get("no").equals(key) && r.get("password").equals(password)) {
                StarEngine.quoteLoginNo = key;
                StarEngine.quoteLogin = true;
                StarEngine.post(new QuoteEvent(33));
                return 0;
            }
        }
        return 3;
    }

    public static int S_GetCurQLoginInfo(SQLoginInfo info) {
        info.setLoginNo(StarEngine.quoteLoginNo);
        info.setErrorCode(StarEngine.quoteLogin ? 0 : 1);
        info.setErrorText("");
        return StarEngine.quoteLogin ? 0 : -1;
    }

    // ---- subscriptions ----

    /** 2 when a snapshot is there to read now, 1 when it comes later, -1 for no such contract. */
    public static int S_SubQuote(String contractNo) {
        SContract c = StarEngine.contract(contractNo);
        if (c == null) {
            return -1;
        }
        StarEngine.quoteSubs.add(contractNo);
        return c.getSnapShot().getTotalQty().signum() > 0 || c.getSnapShot().getPreSettlePrice() != 0 ? 2 : 1;
    }

    public static int S_UnsubQuote(String contractNo) {
        return StarEngine.quoteSubs.remove(contractNo) ? 0 : -1;
    }

    public static int S_UnsubAllQuote() {
        StarEngine.quoteSubs.clear();
        return 0;
    }

    public static int S_SubHisQuote(String contractNo, char type, JNILongPoint count) {
        if (StarEngine.contract(contractNo) == null) {
            return -1;
        }
        StarEngine.hisSubs.add(contractNo);
        int n = StarEngine.bars(contractNo, type, 1).size();
        count.setValue(n);
        return n > 0 ? 2 : 1;
    }

    public static int S_UnsubHisQuote(String contractNo) {
        return StarEngine.hisSubs.remove(contractNo) ? 0 : -1;
    }

    public static int S_SubMinuteQuote(String contractNo, long tradeDate, JNILongPoint count) {
        if (StarEngine.contract(contractNo) == null) {
            return -1;
        }
        StarEngine.minuteSubs.add(contractNo);
        int n = 0;
        for (StarEngine.Bar b : StarEngine.bars(contractNo, 'M', 1)) {
            if (b.tradeDate == tradeDate) {
                n++;
            }
        }
        count.setValue(n);
        return n > 0 ? 2 : 1;
    }

    public static int S_UnsubMinuteQuote(String contractNo, long tradeDate) {
        return StarEngine.minuteSubs.remove(contractNo) ? 0 : -1;
    }

    public static int S_UnsubHisMinuteAll() {
        StarEngine.minuteSubs.clear();
        return 0;
    }

    // ---- code table ----

    public static String S_GetContractName(String contractNo) {
        return StarEngine.contractName(contractNo);
    }

    /** The commodity of a contract (or by its number); at most count records. */
    public static int S_GetTCommodityData(String exchangeNo, String commodityType, String commodityNo,
                                          String contractNo, SCommodity[] out, long count, byte flag) {
        SCommodity c = null;
        if (contractNo != null && !contractNo.isEmpty()) {
            SContract contract = StarEngine.contract(contractNo);
            c = contract == null ? StarEngine.commodities.get(contractNo) : contract.getCommodity();
        }
        if (c == null && commodityNo != null) {
            c = StarEngine.commodities.get(commodityNo);
        }
        if (c == null || count < 1) {
            return 0;
        }
        out[0] = c;
        return 1;
    }

    public static int S_GetQCommodityData(String exchangeNo, String commodityNo, SCommodity[] out,
                                          long count, byte flag) {
        return S_GetTCommodityData(exchangeNo, "", commodityNo, "", out, count, flag);
    }

    private static List<SCommodity> optionCommodities(String exchangeNo) {
        List<SCommodity> list = new ArrayList<>();
        for (SCommodity c : StarEngine.commodities.values()) {
            if (c.getCommodityNo().contains("|O|") && (exchangeNo == null || exchangeNo.isEmpty()
                    || c.getExchange().getExchangeNo().equals(exchangeNo))) {
                list.add(c);
            }
        }
        return list;
    }

    private static <T> int fill(List<T> list, T[] out, int count) {
        int n = Math.min(Math.min(list.size(), out.length), count);
        for (int i = 0; i < n; i++) {
            out[i] = list.get(i);
        }
        return n;
    }

    public static int S_GetOptionCommodityCount(String exchangeNo) {
        return optionCommodities(exchangeNo).size();
    }

    public static int S_GetOptionCommodityData(String exchangeNo, String commodityNo, SCommodity[] out,
                                               int count, byte flag) {
        return fill(optionCommodities(exchangeNo), out, count);
    }

    private static List<SExchange> optionExchanges() {
        List<SExchange> list = new ArrayList<>();
        for (SCommodity c : optionCommodities(null)) {
            if (!list.contains(c.getExchange())) {
                list.add(c.getExchange());
            }
        }
        return list;
    }

    public static int S_GetOptionExchangeCount() {
        return optionExchanges().size();
    }

    public static int S_GetOptionExchangeData(String exchangeNo, SExchange[] out, int count, byte flag) {
        return fill(optionExchanges(), out, count);
    }

    private static List<SOptionSeries> seriesOf(String commodityNo) {
        List<SOptionSeries> list = new ArrayList<>();
        for (SOptionSeries s : StarEngine.series.values()) {
            if (s.getCommodity() != null && s.getCommodity().getCommodityNo().equals(commodityNo)) {
                list.add(s);
            }
        }
        return list;
    }

    public static int S_GetOptionSeriesCount(String commodityNo) {
        return seriesOf(commodityNo).size();
    }

    public static int S_GetOptionSeriesData(String commodityNo, String seriesNo, SOptionSeries[] out,
                                            int count, byte flag) {
        return fill(seriesOf(commodityNo), out, count);
    }

    /** The series of a series number, or of an option contract number (its series is a prefix of it). */
    public static int S_GetOptionSeriesExpire(String no, SOptionSeries[] out, int count, byte flag) {
        for (SOptionSeries s : StarEngine.series.values()) {
            if (no.equals(s.getSeriesNo()) || no.startsWith(s.getSeriesNo())) {
                out[0] = s;
                return 1;
            }
        }
        return 0;
    }

    private static List<SOptionContractPair> pairsOf(String seriesNo) {
        List<SOptionContractPair> list = StarEngine.pairs.get(seriesNo);
        return list == null ? new ArrayList<SOptionContractPair>() : list;
    }

    public static int S_GetOptionContractPairCount(String seriesNo) {
        return pairsOf(seriesNo).size();
    }

    public static int S_GetOptionContractPairData(String seriesNo, int flag, SOptionContractPair[] out, int count) {
        return fill(pairsOf(seriesNo), out, count);
    }

    private static List<SContract> contractsOf(String commodityNo) {
        List<SContract> list = new ArrayList<>();
        for (SContract c : StarEngine.contracts.values()) {
            if (StarEngine.commodityOf(c.getContractNo()).equals(commodityNo)) {
                list.add(c);
            }
        }
        return list;
    }

    public static int S_GetContractCount(String commodityNo) {
        return contractsOf(commodityNo).size();
    }

    /** The contracts of a commodity, or, with no commodity, the one contract of contractNo. */
    public static int S_GetContractData(String commodityNo, String contractNo, SContract[] out, int count, byte flag) {
        if (commodityNo != null && !commodityNo.isEmpty()) {
            return fill(contractsOf(commodityNo), out, count);
        }
        SContract c = StarEngine.contract(contractNo);
        if (c == null || count < 1) {
            return 0;
        }
        out[0] = c;
        return 1;
    }

    /** The real contract a main alias stands for. */
    public static int S_GetContractUnderlay(String contractNo, SContract out) {
        SContract c = StarEngine.contract(contractNo);
        if (c == null) {
            return 0;
        }
        out.cloneClass(c);
        return 1;
    }

    /** Contracts whose code starts with the word, or whose number or name holds it (ignoring case). */
    public static int S_GetMatchContractData(String word, SContract[] out, int count, byte flag) {
        List<SContract> list = new ArrayList<>();
        String w = word.toUpperCase(Locale.US).trim();
        for (SContract c : StarEngine.contracts.values()) {
            if (StarEngine.contractCode(c.getContractNo()).toUpperCase(Locale.US).startsWith(w)
                    || c.getContractNo().toUpperCase(Locale.US).contains(w)
                    || StarEngine.contractName(c.getContractNo()).toUpperCase(Locale.US).contains(w)) {
                list.add(c);
            }
        }
        return fill(list, out, count);
    }

    public static int S_IsForbidCode(String contractNo) {
        SContract c = StarEngine.contract(contractNo);
        StarEngine.Rec r = c == null ? StarEngine.commodityRecs.get(contractNo)
                : StarEngine.commodityRecs.get(c.getCommodity().getCommodityNo());
        return r != null && "1".equals(r.get("forbid")) ? 1 : 0;
    }

    public static int S_IsChargeCommodity(String commodityNo) {
        StarEngine.Rec r = StarEngine.commodityRecs.get(commodityNo);
        return r != null && "1".equals(r.get("charge")) ? 1 : 0;
    }

    // ---- quotes ----

    public static SQuoteSnapShot S_GetSnapShot(String contractNo) {
        return StarEngine.snapshot(contractNo);
    }

    /** The engine keeps no implied depth: 0, so the plain book is read instead. */
    public static int S_GetDepthImpliedSnapshot(String contractNo, SQuoteSnapShotL2 bid, SQuoteSnapShotL2 ask,
                                                SImpliedDepthL2 implied) {
        return 0;
    }

    /** The book's first level (the engine keeps one). */
    public static int S_GetSnapShotL2(String contractNo, SQuoteSnapShotL2 bid, SQuoteSnapShotL2 ask) {
        SQuoteSnapShot s = StarEngine.snapshot(contractNo);
        if (s == null) {
            return 0;
        }
        SQuoteFieldL2 b = new SQuoteFieldL2();
        b.setPrice(s.getBuyPrice());
        b.setQty(s.getBuyQty());
        bid.getData()[0] = b;
        SQuoteFieldL2 a = new SQuoteFieldL2();
        a.setPrice(s.getSellPrice());
        a.setQty(s.getSellQty());
        ask.getData()[0] = a;
        return 1;
    }

    /** Minute bars of one trading day, newest first. */
    public static int S_GetHisQuoteMinute(String contractNo, long tradeDate, int flag, SHisQuoteData[] out, int count) {
        List<SHisQuoteData> list = new ArrayList<>();
        for (StarEngine.Bar b : StarEngine.bars(contractNo, 'M', 1)) {
            if (b.tradeDate == tradeDate) {
                list.add(0, b.toS());
            }
        }
        return fill(list, out, count);
    }

    /**
     * Formats a price: with a denominator above 1 as "whole numerator/denominator" (e.g.
     * 12.25 over 4 gives "12 1/4"), else with prec decimals, trailing zeros dropped when asked.
     */
    public static String S_FormatPrice(double price, short prec, int deno, byte removeZero) {
        if (deno > 1) {
            long whole = (long) Math.floor(price);
            long num = Math.round((price - whole) * deno);
            return num == 0 ? String.valueOf(whole) : whole + " " + num + "/" + deno;
        }
        String s = new BigDecimal(price).setScale(Math.max(0, prec), BigDecimal.ROUND_HALF_UP).toPlainString();
        if (removeZero == 1 && s.contains(".")) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }

    /**
     * Ranks contracts, largest first, and answers with QuoteEvent 126. The keys are the ones the
     * quote screens send (SortQuoteActivity.keyIndexToChar, EsFundsFragment): '0' volume, '1'
     * capital flow (turnover signed by the price change), '2' position, '3' position change, '4'
     * its ratio, '8' turnover; others ('6') by price change ratio.
     */
    public static int S_QryContractSort(final char key, String[] contractNos) {
        if (contractNos == null) {
            return -1;
        }
        List<SContractSortData> list = new ArrayList<>();
        for (String no : contractNos) {
            SQuoteSnapShot s = StarEngine.snapshot(no);
            if (s == null) {
                continue;
            }
            double change = s.getLastPrice() == 0 || s.getPreSettlePrice() == 0 ? 0 : s.getLastPrice() - s.getPreSettlePrice();
            double addPos = s.getPosition().subtract(s.getPrePositionQty()).doubleValue();
            double value;
            switch (key) {
                case '0':
                    value = s.getTotalQty().doubleValue();
                    break;
                case '1':
                    value = Math.signum(change) * s.getTurnover();
                    break;
                case '2':
                    value = s.getPosition().doubleValue();
                    break;
                case '3':
                    value = addPos;
                    break;
                case '4':
                    value = s.getPrePositionQty().signum() == 0 ? 0 : addPos / s.getPrePositionQty().doubleValue();
                    break;
                case '8':
                    value = s.getTurnover();
                    break;
                default:
                    value = s.getPreSettlePrice() == 0 ? 0 : change / s.getPreSettlePrice();
                    break;
            }
            SContractSortData d = new SContractSortData();
            d.setContractNo(no);
            d.setValue(value);
            list.add(d);
        }
        Collections.sort(list, new Comparator<SContractSortData>() {
            @Override
            public int compare(SContractSortData a, SContractSortData b) {
                return Double.compare(b.getValue(), a.getValue());
            }
        });
        SContractSortInfo info = new SContractSortInfo();
        info.setSortType(key);
        info.setCount(list.size());
        info.setSortData(list.toArray(new SContractSortData[0]));
        StarEngine.post(new QuoteEvent(126, info.toContractSortInfo()));
        return 0;
    }

    // ---- market data fed by a run ----

    /** A trade on the market: moves the snapshot and bars, fills, triggers and warns. */
    public static void S_PushTick(String contractNo, long dateTimeStamp, double price, long qty) {
        StarEngine.addTick(contractNo, dateTimeStamp, price, qty, true);
    }

    /** A new best bid and ask. */
    public static void S_PushDepth(String contractNo, double bid, long bidQty, double ask, long askQty) {
        SQuoteSnapShot s = StarEngine.snapshot(contractNo);
        if (s == null) {
            return;
        }
        s.setBuyPrice(bid);
        s.setBuyQty(BigInteger.valueOf(bidQty));
        s.setSellPrice(ask);
        s.setSellQty(BigInteger.valueOf(askQty));
        StarTrade.onQuote(contractNo);
        if (StarEngine.quoteSubs.contains(contractNo)) {
            StarEngine.post(new QuoteEvent(32).setContractNo(contractNo));
        }
    }

    // ---- trade ----

    public static int S_TradeLogin(String companyNo, String userNo, String addrTypeNo, String password) {
        return StarTrade.login(companyNo, userNo, addrTypeNo, password);
    }

    public static int S_TradeLogout(String companyNo, String userNo, String addrTypeNo) {
        return StarTrade.logout(companyNo, userNo, addrTypeNo);
    }

    public static boolean S_IsTradeLogin(String companyNo, String userNo, String addrTypeNo) {
        return StarTrade.account(companyNo, userNo, addrTypeNo) != null;
    }

    public static int S_ChangePassword(String companyNo, String userNo, String addrTypeNo, String newPassword) {
        return StarTrade.changePassword(companyNo, userNo, addrTypeNo, newPassword);
    }

    /** Whether an account may reset its password: the code that TradeEvent 87 answers (10065 yes). */
    public static int S_ResetPwdPermission(String companyNo, String userNo, String addrTypeNo) {
        return StarTrade.resetPermission(companyNo, userNo, addrTypeNo);
    }

    public static int S_InsertOrder(OrderData order) {
        return StarTrade.insert(order);
    }

    public static int S_CancelOrder(String companyNo, String userNo, String addrTypeNo, String orderNo) {
        return StarTrade.cancel(companyNo, userNo, addrTypeNo, orderNo);
    }

    public static int S_ModifyOrder(String companyNo, String userNo, String addrTypeNo, String orderNo,
                                    double price, BigInteger qty) {
        return StarTrade.modify(companyNo, userNo, addrTypeNo, orderNo, price, qty);
    }

    public static int S_SuspendOrder(String companyNo, String userNo, String addrTypeNo, String orderNo,
                                     boolean suspend) {
        return StarTrade.suspend(companyNo, userNo, addrTypeNo, orderNo, suspend);
    }

    public static List<OrderData> S_GetOrderData(String companyNo, String userNo, String addrTypeNo) {
        StarTrade.Account a = StarTrade.account(companyNo, userNo, addrTypeNo);
        List<OrderData> list = new ArrayList<>();
        if (a != null) {
            synchronized (StarTrade.class) {
                for (OrderData o : a.orders) {
                    list.add(StarTrade.copy(o));
                }
            }
        }
        return list;
    }

    public static List<MatchData> S_GetMatchData(String companyNo, String userNo, String addrTypeNo) {
        StarTrade.Account a = StarTrade.account(companyNo, userNo, addrTypeNo);
        List<MatchData> list = new ArrayList<>();
        if (a != null) {
            synchronized (StarTrade.class) {
                for (MatchData m : a.matches) {
                    list.add(StarTrade.copy(m));
                }
            }
        }
        return list;
    }

    public static List<PositionData> S_GetPositionData(String companyNo, String userNo, String addrTypeNo) {
        StarTrade.Account a = StarTrade.account(companyNo, userNo, addrTypeNo);
        List<PositionData> list = new ArrayList<>();
        if (a != null) {
            synchronized (StarTrade.class) {
                for (PositionData p : a.positions.values()) {
                    StarTrade.valuePosition(a, p);
                    if (p.getPositionQty().signum() > 0) {
                        list.add(StarTrade.copy(p));
                    }
                }
            }
        }
        return list;
    }

    public static MoneyData S_GetMoneyData(String companyNo, String userNo, String addrTypeNo) {
        StarTrade.Account a = StarTrade.account(companyNo, userNo, addrTypeNo);
        synchronized (StarTrade.class) {
            return a == null ? null : StarTrade.money(a);
        }
    }

    /** The trading day of an account, as "yyyyMMdd". */
    public static String S_GetTradeDate(String companyNo, String userNo) {
        // The account arguments play no part here: every account gets the one trading date the
        // data file sets, though the call is made for the trading day of a given account.
        StarEngine.load();
        return String.valueOf(StarEngine.tradeDate);
    }

    /**
     * The price-warning server takes the quote login: -1 when the quote is not logged in, 1
     * when connected, else 0 while it connects (MonitorEvent 1 follows).
     */
    public static int S_PriceLogin() {
        if (!StarEngine.quoteLogin || StarEngine.quoteLoginNo.isEmpty()) {
            return -1;
        }
        if (StarEngine.monitorConnected) {
            return 1;
        }
        StarEngine.monitorConnected = true;
        StarEngine.post(new MonitorEvent(1));
        return 0;
    }

    public static List<MonitorOrder> S_GetMonitorOrderData() {
        synchronized (StarTrade.class) {
            return new ArrayList<>(StarTrade.monitors);
        }
    }

    public static int S_DeleteMonitorOrder(String orderNo) {
        synchronized (StarTrade.class) {
            for (MonitorOrder m : StarTrade.monitors) {
                if (m.getOrderNo().equals(orderNo)) {
                    StarTrade.monitors.remove(m);
                    return 0;
                }
            }
        }
        return -1;
    }

    public static int S_InsertMonitorOrder(MonitorOrderInsert insert) {
        if (!StarEngine.monitorConnected || StarEngine.contract(insert.getContractNo()) == null) {
            return -1;
        }
        StarTrade.insertMonitor(insert);
        return 0;
    }

    // ---- the rest of the engine's tables ----

    /** {id, type, start date, end date, text} of the system notice, or null. */
    public static String[] S_GetNotice() {
        StarEngine.load();
        StarEngine.Rec n = StarEngine.notice;
        return n == null ? null : new String[]{n.get("id"), n.get("type"), n.get("start"), n.get("end"), n.get("text")};
    }

    /** {current version, lowest version still allowed, what is new} of the app, or null. */
    public static String[] S_GetVersionInfo() {
        StarEngine.load();
        StarEngine.Rec v = StarEngine.version;
        return v == null ? null : new String[]{v.get("cur"), v.get("base"), v.get("info")};
    }

    /** The name of an exchange, or its number when unknown. */
    public static String S_GetExchangeName(String exchangeNo) {
        StarEngine.load();
        SExchange e = StarEngine.exchanges.get(exchangeNo);
        return e == null ? exchangeNo : e.getExchangeName();
    }

    /** Every contract number, main aliases and capital-flow contracts included. */
    public static List<String> S_GetAllContractNo() {
        StarEngine.load();
        List<String> list = new ArrayList<>(StarEngine.contracts.keySet());
        list.addAll(StarEngine.mains.keySet());
        list.addAll(StarEngine.funds.keySet());
        return list;
    }

    /** A field of a commodity's record in the data file ("margin", "fee", "sessions", ...). */
    public static String S_GetCommodityField(String commodityNo, String field) {
        StarEngine.Rec r = StarEngine.commodityRecs.get(commodityNo);
        return r == null || r.get(field) == null ? "" : r.get(field);
    }

    /** The last trading days with history, newest first, as "yyyyMMdd". */
    public static List<String> S_GetTradeDays(int max) {
        StarEngine.load();
        java.util.TreeSet<Long> days = new java.util.TreeSet<>(Collections.<Long>reverseOrder());
        days.add(StarEngine.tradeDate);
        for (List<StarEngine.Bar> bars : StarEngine.dayBars.values()) {
            for (StarEngine.Bar b : bars) {
                days.add(b.tradeDate);
            }
        }
        List<String> list = new ArrayList<>();
        for (Long d : days) {
            if (list.size() < max) {
                list.add(String.valueOf(d));
            }
        }
        return list;
    }

    /** {no, name, address type, address name, trade API, simulated} of each company. */
    public static List<String[]> S_GetCompanies() {
        StarEngine.load();
        List<String[]> list = new ArrayList<>();
        for (StarEngine.Rec r : StarEngine.companies) {
            list.add(new String[]{r.get("no"), r.get("name"), r.get("addrType"), r.get("addrName"), r.get("api"),
                    r.get("simulate") == null ? "" : r.get("simulate")});
        }
        return list;
    }

    /** The trade servers of the stand-in are this machine. */
    public static String S_GetServerAddress() {
        return "127.0.0.1";
    }

    public static String S_GetAccountField(String companyNo, String userNo, String field) {
        StarEngine.load();
        for (StarEngine.Rec r : StarEngine.accounts) {
            if (r.get("company").equals(companyNo) && r.get("user").equals(userNo)) {
                return r.get(field) == null ? "" : r.get(field);
            }
        }
        return "";
    }

    /** Makes a new SMS code for an account and gives the serial it was sent under. */
    public static String S_NewSmsCode(String companyNo, String userNo) {
        String code = String.format(Locale.US, "%06d", new java.security.SecureRandom().nextInt(1000000));
        StarEngine.smsCodes.put(companyNo + "/" + userNo, code);
        return Integer.toHexString((companyNo + userNo + code).hashCode());
    }

    /** The SMS code last sent for an account, as the account holder's phone shows it. */
    public static String S_LastSmsCode(String companyNo, String userNo) {
        return StarEngine.smsCodes.get(companyNo + "/" + userNo);
    }

    /** Checks an SMS code; a right one completes a login that waited for it. */
    public static boolean S_CheckSmsCode(String companyNo, String userNo, String addrTypeNo, String code) {
        String sent = StarEngine.smsCodes.get(companyNo + "/" + userNo);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        StarEngine.smsCodes.remove(companyNo + "/" + userNo);
        StarTrade.smsPassed(companyNo, userNo, addrTypeNo);
        return true;
    }

    public static int S_ConfirmBill(String companyNo, String userNo, String addrTypeNo) {
        return StarTrade.confirmBill(companyNo, userNo, addrTypeNo);
    }

    public static boolean S_HasTradeLogin() {
        return !StarTrade.logins.isEmpty();
    }

    /** The margin of one lot at a price. */
    public static double S_GetMargin(String contractNo, double price) {
        return StarTrade.margin(contractNo, price, 1);
    }

    public static List<com.zenbenia.data.quote.bean.Plate> S_GetPlates() {
        StarEngine.load();
        List<com.zenbenia.data.quote.bean.Plate> list = new ArrayList<>();
        for (StarEngine.Rec r : StarEngine.plates) {
            com.zenbenia.data.quote.bean.Plate p = new com.zenbenia.data.quote.bean.Plate();
            p.setPlateNo(r.get("no"));
            p.setPlateName(r.get("name"));
            p.setParentPlateNo(r.get("parent") == null ? "" : r.get("parent"));
            list.add(p);
        }
        return list;
    }

    public static List<com.zenbenia.data.quote.bean.PlateContent> S_GetPlateContents(String plateNo) {
        StarEngine.load();
        List<com.zenbenia.data.quote.bean.PlateContent> list = new ArrayList<>();
        for (StarEngine.Rec r : StarEngine.plateContents) {
            if (r.get("plate").equals(plateNo)) {
                com.zenbenia.data.quote.bean.PlateContent c = new com.zenbenia.data.quote.bean.PlateContent();
                c.setPlateNo(plateNo);
                c.setContAttr(r.c("attr"));
                c.setPlateCode(r.get("code"));
                list.add(c);
            }
        }
        return list;
    }

    /** The contracts ranked for a commodity on a trading day (yyyyMMdd). */
    public static List<String> S_GetChampionContracts(String commodityNo, String date) {
        StarEngine.load();
        List<String> list = new ArrayList<>();
        for (StarEngine.Rec r : StarEngine.champions) {
            String no = r.get("contract");
            if (r.get("date").equals(date) && StarEngine.commodityOf(no).equals(commodityNo) && !list.contains(no)) {
                list.add(no);
            }
        }
        return list;
    }

    /**
     * The ranking of a contract, or of a commodity (its members summed over its contracts), on a
     * trading day: {kind, rank, member, qty, chg} rows, each kind ranked by qty, largest first.
     */
    public static List<String[]> S_GetChampionRank(String no, String date) {
        StarEngine.load();
        java.util.Map<String, long[]> sums = new java.util.LinkedHashMap<>();
        for (StarEngine.Rec r : StarEngine.champions) {
            String contractNo = r.get("contract");
            if (r.get("date").equals(date) && (contractNo.equals(no) || StarEngine.commodityOf(contractNo).equals(no))) {
                String key = r.get("kind") + "|" + r.get("member");
                long[] sum = sums.get(key);
                if (sum == null) {
                    sums.put(key, sum = new long[2]);
                }
                sum[0] += r.l("qty");
                sum[1] += r.l("chg");
            }
        }
        List<java.util.Map.Entry<String, long[]>> entries = new ArrayList<>(sums.entrySet());
        Collections.sort(entries, new Comparator<java.util.Map.Entry<String, long[]>>() {
            @Override
            public int compare(java.util.Map.Entry<String, long[]> a, java.util.Map.Entry<String, long[]> b) {
                int kind = a.getKey().charAt(0) - b.getKey().charAt(0);
                return kind != 0 ? kind : Long.compare(b.getValue()[0], a.getValue()[0]);
            }
        });
        List<String[]> rows = new ArrayList<>();
        int rank = 0;
        char kind = 0;
        for (java.util.Map.Entry<String, long[]> e : entries) {
            rank = e.getKey().charAt(0) == kind ? rank + 1 : 1;
            kind = e.getKey().charAt(0);
            rows.add(new String[]{String.valueOf(kind), String.valueOf(rank), e.getKey().substring(2),
                    String.valueOf(e.getValue()[0]), String.valueOf(e.getValue()[1])});
        }
        return rows;
    }
}
