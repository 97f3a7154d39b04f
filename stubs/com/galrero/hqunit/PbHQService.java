// Stand-in for the native quote engine's service (its native libraries are not
// available). It keeps, from a small data file (hqengine.json beside this file), the markets with
// their groups and trading sessions, the name table, quotes with their order books, K-lines, past days' minutes and option terms; a run feeds
// it ticks (pushTick) that update the quote, the day's traded minutes and ticks and the day's K-line, and
// pushes the change to the subscribers (the quotation, and the trend, K-line and ticks they asked for).
// The trend is a point for each minute of the contract's sessions, up to the last traded one (a past day's: of its minutes).
// Day K-lines are the file's bars plus today's, week, month,
// quarter and year K-lines (defines 5, 6, 14, 15) those merged by period; minute and hour K-lines
// (defines 1-3, 7-13) are the day's traded minutes merged by their length. Requests are answered through the module callback as
// module 90000 (function 1 quotation, 2 trend, 3 K-line, 4 ticks, 30 the asked codes ranked by a
// field, a market group's rank type its stocks ranked by change rate, others as asked). A login (ModifyParam's Account and Password) is checked against the
// file's quote accounts, or a token against those the certification replacement issued.
package com.galrero.hqunit;


import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.hqunit.data.PbOptionRecord;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbTrendRecord;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class PbHQService {
    public static final int MODULE_ID = 90000;
    public static final String DATA_FILE = "hqengine.json";

    public void Init() {
        Engine.get().load();
    }

    public long getNativeServicePtr() {
        return System.identityHashCode(Engine.get());
    }

    public int HQReConnect(int serverIndex) {
        return Engine.get().connect();
    }

    public int HQDisconnect(int serverIndex) {
        Engine.get().disconnect();
        return 0;
    }

    /** The file's quote servers: {"List":[{"Servers":[{"IP","Port"}],"Connected","NetType"}]}. */
    public String HQGetConnectionInfo() {
        Engine e = Engine.get();
        e.load();
        JSONArray servers = new JSONArray();
        for (JSONObject s : e.servers) {
            JSONObject server = new JSONObject();
            server.put("IP", s.getAsString("ip"));
            server.put("Port", s.getAsString("port"));
            servers.add(server);
        }
        // one list of the file's servers; Connected is the index of the one in use (the first), -1 when none
        JSONObject item = new JSONObject();
        item.put("Servers", servers);
        item.put("Connected", e.connected ? "0" : "-1");
        item.put("NetType", e.servers.isEmpty() ? "" : e.servers.get(0).getAsString("netType"));
        JSONArray list = new JSONArray();
        list.add(item);
        JSONObject j = new JSONObject();
        j.put("List", list);
        return j.toJSONString();
    }

    public int HQSubscribe(int owner, int receiver, int flag, String json) {
        return Engine.get().subscribe(owner, receiver, json, true);
    }

    public int HQUnSubscribe(int owner, int receiver, int flag, String json) {
        return Engine.get().subscribe(owner, receiver, json, false);
    }

    public int HQQueryQuotation(int owner, int receiver, String json) {
        Engine e = Engine.get();
        return e.reply(owner, receiver, 1, e.codesOf(json));
    }

    /** The trend of the day asked for ("4"), answered only for a day whose minutes the engine holds (the trade day's, or a past day's from the file). */
    public int HQQueryTrend(int owner, int receiver, short market, String code, String json) {
        Engine e = Engine.get();
        return e.replyOne(owner, receiver, 2, market, e.minutesOf(e.find(market, code), e.dayOf(json)) != null ? code : null);
    }

    public int HQQueryHistory(int owner, int receiver, short market, String code, int klineDefine, String json) {
        return Engine.get().replyOne(owner, receiver, 3, market, code);
    }

    public int HQQueryTick(int owner, int receiver, short market, String code, String json) {
        return Engine.get().replyOne(owner, receiver, 4, market, code);
    }

    /** Other queries: answered with the listed contracts (or the markets' status for 17, the ranks for 30). */
    public int HQQuery(int owner, int receiver, int function, String json) {
        Engine e = Engine.get();
        return function == 30 ? e.rank(owner, receiver, function, json) : e.reply(owner, receiver, function, e.codesOf(json));
    }

    /** A rank type's list (an index's leaders): the contracts of the market groups that the file gives that "rank", by change rate, count 0 the risers first, else the fallers. */
    public int HQQueryContractRank(int owner, int receiver, int function, int count, String json) {
        Engine e = Engine.get();
        e.load();
        JSONArray codes = new JSONArray();
        for (Engine.Contract c : e.contracts.values()) {
            if (Integer.valueOf(function).equals(e.rankTypes.get(c.item.MarketID + "|" + c.item.GroupCode))) {
                JSONObject o = new JSONObject();
                o.put("5", String.valueOf(c.item.MarketID));
                o.put("6", c.item.ContractID);
                codes.add(o);
            }
        }
        JSONObject req = (JSONObject) JSONValue.parse(json);
        req.put("2", count == 0 ? "0" : "1");
        req.put("3", "62");
        req.put("4", codes);
        return e.rank(owner, receiver, function, req.toJSONString());
    }

    /** The count options of the underlying with the largest volume (reply function 5). */
    public int HQQueryHot(int owner, int receiver, int optionMarket, String underlying, int count) {
        Engine e = Engine.get();
        e.load();
        ArrayList<Engine.Contract> list = new ArrayList<>();
        for (Engine.Contract c : e.contracts.values()) {
            if (c.option != null && c.item.MarketID == optionMarket && c.option.StockCode.equals(underlying)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Double.compare(b.quote.volume, a.quote.volume));
        JSONArray codes = new JSONArray();
        for (int i = 0; i < Math.min(count, list.size()); i++) {
            codes.add(Engine.codeJson(list.get(i).item.MarketID, list.get(i).item.ContractID));
        }
        return e.reply(owner, receiver, 5, codes);
    }

    /** Flag 0 (the detail page's pause): trades no longer hand on the charts' answers until they are asked again. */
    public void setCalcFlag(int flag, String param) {
        if (flag == 0) {
            Engine.get().asked.clear();
        }
    }

    public int isTradingDay(int market, int date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(date / 10000, date / 100 % 100 - 1, date % 100);
        int dow = c.get(java.util.Calendar.DAY_OF_WEEK);
        return (dow == java.util.Calendar.SATURDAY || dow == java.util.Calendar.SUNDAY) ? 0 : 1;
    }

    public ArrayList<PbNameTableItem> getNameTable(short market) {
        return Engine.get().nameTable(market);
    }

    public PbNameTableItem getNameTableItem(short market, String code) {
        Engine.Contract c = Engine.get().find(market, code);
        if (c == null) {
            return null;
        }
        PbNameTableItem item = new PbNameTableItem();
        item.copyData(c.item);
        return item;
    }

    public PbMarketInfoRecord getMarketInfo(short market) {
        return Engine.get().markets.get(market);
    }

    public int getMarketTradeDate(short market) {
        return Engine.get().tradeDate;
    }

    public PbHQRecord getQuote(short market, String code) {
        Engine.Contract c = Engine.get().find(market, code);
        if (c == null) {
            return null;
        }
        synchronized (c) {
            PbHQRecord r = new PbHQRecord();
            r.copyData(c.quote);
            return r;
        }
    }

    public PbOptionRecord getOptionTerms(short market, String code) {
        Engine.Contract c = Engine.get().find(market, code);
        if (c == null || c.option == null) {
            return null;
        }
        PbOptionRecord r = new PbOptionRecord();
        r.copyData(c.option);
        return r;
    }

    public boolean getStockBaseInfo(PbStockBaseInfoRecord rec, short market, String code) {
        Engine.Contract c = Engine.get().find(market, code);
        if (c == null) {
            return false;
        }
        rec.MarketID = c.item.MarketID;
        rec.ContractID = c.item.ContractID;
        rec.PriceDecimal = c.item.PriceDecimal;
        rec.PriceRate = c.item.PriceRate;
        rec.fields.putAll(c.baseInfo);
        return true;
    }

    /** The asked day's trend: a point for each minute of the sessions, from the opening up to the last traded minute; null for a day without minutes. */
    public ArrayList<PbTrendRecord> getTrend(short market, String code, String json) {
        Engine e = Engine.get();
        Engine.Contract c = e.find(market, code);
        if (c == null) {
            return null;
        }
        int day = e.dayOf(json);
        synchronized (c) {
            ArrayList<PbKLineRecord> minutes = e.minutesOf(c, day);
            if (minutes == null) {
                return null;
            }
            ArrayList<PbTrendRecord> trend = new ArrayList<>();
            int end = minutes.isEmpty() ? -1 : Engine.pointOf(c.points, minutes.get(minutes.size() - 1).time);
            int m = 0;
            double volume = 0;
            double amount = 0;
            for (int i = 0; i <= end; i++) {
                // an untraded minute keeps the price, average and open interest before it (the open's, before the first trade)
                PbKLineRecord k = minutes.get(m);
                PbTrendRecord last = trend.isEmpty() ? null : trend.get(trend.size() - 1);
                PbTrendRecord t = new PbTrendRecord();
                t.tradeDate = day;
                t.date = day;
                t.time = c.points.get(i);
                t.now = last == null ? k.open : last.now;
                t.average = last == null ? k.open : last.average;
                t.ccl = last == null ? k.ccl : last.ccl;
                if (k.time == t.time) {
                    m++;
                    volume += k.volume;
                    amount += k.amount;
                    t.now = k.close;
                    t.average = volume > 0 ? (int) Math.round(amount / volume / c.item.Multiplier * c.item.PriceRate) : k.close;
                    t.volume = k.volume;
                    t.amount = k.amount;
                    t.ccl = k.ccl;
                }
                trend.add(t);
            }
            return trend;
        }
    }

    /** Minutes per bar of the minute and hour K-line defines (the app's cycle codes: 1 1m, 7 3m, 2 5m ... 13 4h). */
    public static final int[][] MINUTE_DEFINES = {{1, 1}, {7, 3}, {2, 5}, {8, 10}, {9, 15}, {10, 30}, {3, 60}, {11, 120}, {12, 180}, {13, 240}};

    public ArrayList<PbKLineRecord> getKLine(short market, String code, int klineDefine) {
        Engine.Contract c = Engine.get().find(market, code);
        if (c == null) {
            return null;
        }
        synchronized (c) {
            int minutes = 0;
            for (int[] d : MINUTE_DEFINES) {
                if (d[0] == klineDefine) {
                    minutes = d[1];
                }
            }
            ArrayList<PbKLineRecord> bars = new ArrayList<>();
            ArrayList<Integer> periods = new ArrayList<>();
            if (minutes > 0) {
                // minute and hour K-lines: the day's traded minutes, so many to a bar
                for (PbKLineRecord t : c.minutes) {
                    PbKLineRecord k = new PbKLineRecord();
                    k.Copy(t);
                    k.time = t.time * 100;
                    addToBar(bars, periods, k, (t.time / 100 * 60 + t.time % 100) / minutes);
                }
                return bars;
            }
            ArrayList<PbKLineRecord> days = new ArrayList<>(c.kline);
            PbKLineRecord today = c.todayBar();
            if (today != null) {
                days.add(today);
            }
            if (klineDefine != 5 && klineDefine != 6 && klineDefine != 14 && klineDefine != 15) {
                return days;
            }
            // week, month, quarter and year K-lines: the day bars of each period in one bar
            for (PbKLineRecord d : days) {
                int year = d.date / 10000;
                int month = d.date / 100 % 100;
                int period;
                if (klineDefine == 5) {
                    // the week's Monday
                    java.time.LocalDate monday = java.time.LocalDate.of(year, month, d.date % 100).with(java.time.DayOfWeek.MONDAY);
                    period = monday.getYear() * 10000 + monday.getMonthValue() * 100 + monday.getDayOfMonth();
                } else {
                    period = klineDefine == 6 ? year * 100 + month : klineDefine == 14 ? year * 10 + (month - 1) / 3 : year;
                }
                PbKLineRecord k = new PbKLineRecord();
                k.Copy(d);
                addToBar(bars, periods, k, period);
            }
            return bars;
        }
    }

    /** Merges a bar into the last one when both fall in the same period, else appends it. */
    private static void addToBar(ArrayList<PbKLineRecord> bars, ArrayList<Integer> periods, PbKLineRecord k, int period) {
        if (periods.isEmpty() || periods.get(periods.size() - 1) != period) {
            periods.add(period);
            bars.add(k);
            return;
        }
        PbKLineRecord last = bars.get(bars.size() - 1);
        last.date = k.date;
        last.time = k.time;
        last.high = Math.max(last.high, k.high);
        last.low = Math.min(last.low, k.low);
        last.close = k.close;
        last.clearPrice = k.clearPrice;
        last.volume += k.volume;
        last.amount += k.amount;
        last.ccl = k.ccl;
    }

    public ArrayList<PbDealRecord> getTicks(short market, String code) {
        Engine.Contract c = Engine.get().find(market, code);
        if (c == null) {
            return null;
        }
        synchronized (c) {
            return new ArrayList<>(c.ticks);
        }
    }

    public ArrayList<PbOptionBDGroupDetail> getOptionUnderlyings(int type) {
        return Engine.get().underlyings(type);
    }

    /** Options of the group (pbCode) of an expiry date (yyyyMMdd; 0 for any), calls (cp 0) or puts (cp 1). */
    public ArrayList<PbCodeInfo> getOptionList(String pbCode, short market, int relativeDate, byte cp) {
        ArrayList<PbCodeInfo> out = new ArrayList<>();
        for (Engine.Contract c : Engine.get().contracts.values()) {
            if (c.option != null && pbCode.equals(c.optionGroup) && c.option.OptionCP == cp
                    && (relativeDate == 0 || c.option.StrikeDate == relativeDate)) {
                out.add(new PbCodeInfo(c.item.MarketID, c.item.ContractID, c.item.GroupFlag, c.item.ContractName));
            }
        }
        return out;
    }

    /**
     * A trade at price (real value) and volume now: updates the quote, trend, ticks and today's
     * bar and pushes the quotation to subscribers.
     */
    public static void pushTick(short market, String code, double price, double volume) {
        pushTick(market, code, price, volume, nowHHmm());
    }

    /** A trade at hhmm of the trade day. */
    public static void pushTick(short market, String code, double price, double volume, int hhmm) {
        Engine.get().tick(market, code, price, volume, hhmm);
        for (TickListener l : TICK_LISTENERS) {
            l.onTick(market, code, price);
        }
    }

    /** Told the price of each trade (the push module's price alerts). */
    public interface TickListener {
        void onTick(short market, String code, double price);
    }

    public static final java.util.List<TickListener> TICK_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Price as the integer the engine keeps for the contract (real value * PriceRate). */
    public static int toEnginePrice(short market, String code, double price) {
        Engine.Contract c = Engine.get().find(market, code);
        return c == null ? 0 : (int) Math.round(price * c.item.PriceRate);
    }

    static int nowHHmm() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        return c.get(java.util.Calendar.HOUR_OF_DAY) * 100 + c.get(java.util.Calendar.MINUTE);
    }

    /** The engine state shared by the module and its service. */
    public static class Engine {
        private static Engine engine;

        static class Contract {
            PbNameTableItem item = new PbNameTableItem();
            PbHQRecord quote = new PbHQRecord();
            PbOptionRecord option;
            String optionGroup;
            /** The day's trend points (hhmm): the first session's opening, then each session minute by the time it ends. */
            final ArrayList<Integer> points = new ArrayList<>();
            /** The traded minutes as minute bars, time the trend point (hhmm) that each stands at. */
            final ArrayList<PbKLineRecord> minutes = new ArrayList<>();
            /** The file's minutes of past days (as the traded minutes), by day. */
            final HashMap<Integer, ArrayList<PbKLineRecord>> pastMinutes = new HashMap<>();
            final ArrayList<PbKLineRecord> kline = new ArrayList<>();
            final ArrayList<PbDealRecord> ticks = new ArrayList<>();
            final HashMap<String, String> baseInfo = new HashMap<>();

            PbKLineRecord todayBar() {
                if (quote.nOpenPrice == 0) {
                    return null;
                }
                PbKLineRecord k = new PbKLineRecord();
                k.date = quote.nTradeDate;
                k.open = quote.nOpenPrice;
                k.high = quote.nHighPrice;
                k.low = quote.nLowPrice;
                k.close = quote.nLastPrice;
                k.clearPrice = quote.nClearPrice;
                k.volume = quote.volume;
                k.amount = quote.amount;
                k.ccl = quote.nOpenInterest;
                return k;
            }
        }

        final LinkedHashMap<Short, PbMarketInfoRecord> markets = new LinkedHashMap<>();
        final LinkedHashMap<String, Contract> contracts = new LinkedHashMap<>();
        final HashMap<String, PbOptionBDGroupDetail> underlyings = new HashMap<>();
        final HashMap<String, Integer> underlyingTypes = new HashMap<>();
        /** The rank type ("rank") that the file gives a market group ("market|group"). */
        final HashMap<String, Integer> rankTypes = new HashMap<>();
        final Map<String, HashSet<Integer>> subscribers = new HashMap<>();
        /** The last asker (owner, receiver) of each contract's trend, K-line and ticks ("market|code|function"), till setCalcFlag 0. */
        final Map<String, int[]> asked = new java.util.concurrent.ConcurrentHashMap<>();
        final ArrayList<JSONObject> servers = new ArrayList<>();
        final HashMap<String, String> hqAccounts = new HashMap<>();
        private String account = "";
        private String password = "";
        private String token = "";
        private boolean refused;
        int tradeDate;
        private PbModuleCallbackInterface callback;
        private int reqNo = 0;
        private boolean loaded;
        volatile boolean connected;

        public static synchronized Engine get() {
            if (engine == null) {
                engine = new Engine();
            }
            return engine;
        }

        /** Forgets everything (a fresh engine for the next load). */
        public static synchronized void reset() {
            engine = null;
        }

        public void setCallback(PbModuleCallbackInterface cb) {
            this.callback = cb;
        }

        private static String key(int market, String code) {
            return market + "|" + code;
        }

        Contract find(int market, String code) {
            load();
            return code == null ? null : contracts.get(key(market, code));
        }

        synchronized void load() {
            if (loaded) {
                return;
            }
            String text;
            try (InputStream in = PbHQService.class.getResourceAsStream(DATA_FILE)) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                text = buf.toString("UTF-8");
            } catch (Exception e) {
                return;
            }
            loaded = true;
            JSONObject root = (JSONObject) JSONValue.parse(text);
            tradeDate = num(root, "tradeDate").intValue();
            for (Object o : (JSONArray) root.get("servers")) {
                servers.add((JSONObject) o);
            }
            for (Object o : (JSONArray) root.get("hqAccounts")) {
                hqAccounts.put(((JSONObject) o).getAsString("account"), ((JSONObject) o).getAsString("password"));
            }
            for (Object o : (JSONArray) root.get("markets")) {
                JSONObject m = (JSONObject) o;
                PbMarketInfoRecord info = new PbMarketInfoRecord();
                info.MarketID = num(m, "id").shortValue();
                info.Code = m.getAsString("code");
                info.Name = m.getAsString("name");
                info.TimeZone = num(m, "timeZone").intValue();
                JSONArray groups = (JSONArray) m.get("groups");
                if (groups != null) {
                    for (Object go : groups) {
                        JSONObject g = (JSONObject) go;
                        PbGroupInfoRecord gr = new PbGroupInfoRecord();
                        gr.Code = g.getAsString("code");
                        gr.Flag = num(g, "flag").shortValue();
                        gr.TradeFields = num(g, "tradeFields").intValue();
                        JSONArray st = (JSONArray) g.get("start");
                        JSONArray en = (JSONArray) g.get("end");
                        for (int i = 0; st != null && i < st.size() && i < 4; i++) {
                            gr.Start[i] = ((Number) st.get(i)).shortValue();
                            gr.End[i] = ((Number) en.get(i)).shortValue();
                        }
                        info.Groups.add(gr);
                        if (g.containsKey("rank")) {
                            rankTypes.put(info.MarketID + "|" + gr.Code, num(g, "rank").intValue());
                        }
                    }
                }
                markets.put(info.MarketID, info);
            }
            for (Object o : (JSONArray) root.get("contracts")) {
                JSONObject j = (JSONObject) o;
                Contract c = new Contract();
                PbNameTableItem it = c.item;
                it.MarketID = num(j, "market").shortValue();
                it.ContractID = j.getAsString("code");
                it.ContractName = j.getAsString("name");
                it.ExchContractID = j.containsKey("exch") ? j.getAsString("exch") : it.ContractID;
                it.GroupCode = j.containsKey("group") ? j.getAsString("group") : "";
                it.GroupFlag = num(j, "flag").shortValue();
                PbGroupInfoRecord g = markets.get(it.MarketID).Groups.get(0);
                for (PbGroupInfoRecord gr : markets.get(it.MarketID).Groups) {
                    g = gr.Code.equals(it.GroupCode) ? gr : g;
                }
                c.points.add((int) g.Start[0]);
                for (int i = 0; i < g.TradeFields; i++) {
                    for (int m = 1; m <= PbSTD.getMinutes(g.Start[i], g.End[i]); m++) {
                        c.points.add(PbSTD.getTimeWithAdd(g.Start[i], m));
                    }
                }
                it.PriceDecimal = num(j, "decimal").shortValue();
                it.PriceRate = j.containsKey("rate") ? num(j, "rate").intValue() : 1000;
                it.VolUnit = j.containsKey("volUnit") ? num(j, "volUnit").intValue() : 1;
                it.Multiplier = j.containsKey("multiplier") ? num(j, "multiplier").intValue() : 1;
                PbHQRecord q = c.quote;
                q.MarketID = it.MarketID;
                q.ContractID = it.ContractID;
                q.nTradeDate = tradeDate;
                q.nUpdateDate = tradeDate;
                q.nLastClose = price(j, "lastClose", it.PriceRate);
                q.nLastClear = j.containsKey("lastClear") ? price(j, "lastClear", it.PriceRate) : q.nLastClose;
                q.nUpLimit = (int) Math.round(q.nLastClear * 1.1);
                q.nDownLimit = (int) Math.round(q.nLastClear * 0.9);
                q.nLastOpenInterest = num(j, "lastOI").doubleValue();
                q.nOpenInterest = q.nLastOpenInterest;
                JSONObject opt = (JSONObject) j.get("option");
                if (opt != null) {
                    c.option = new PbOptionRecord();
                    c.option.StockMarket = num(opt, "market").shortValue();
                    c.option.StockCode = opt.getAsString("code");
                    c.option.StrikePrice = num(opt, "strike").floatValue();
                    c.option.StrikeDate = num(opt, "date").intValue();
                    c.option.OptionCP = num(opt, "cp").intValue();
                    c.optionGroup = opt.getAsString("group");
                    addUnderlying(c, num(opt, "type").intValue());
                }
                // the order book: price levels from the best outwards, [price, volume]
                JSONArray bids = (JSONArray) j.get("bids");
                JSONArray asks = (JSONArray) j.get("asks");
                for (int i = 0; bids != null && i < bids.size() && i < q.buyPrice.length; i++) {
                    q.buyPrice[i] = (int) Math.round(((Number) ((JSONArray) bids.get(i)).get(0)).doubleValue() * it.PriceRate);
                    q.buyVolume[i] = ((Number) ((JSONArray) bids.get(i)).get(1)).doubleValue();
                }
                for (int i = 0; asks != null && i < asks.size() && i < q.sellPrice.length; i++) {
                    q.sellPrice[i] = (int) Math.round(((Number) ((JSONArray) asks.get(i)).get(0)).doubleValue() * it.PriceRate);
                    q.sellVolume[i] = ((Number) ((JSONArray) asks.get(i)).get(1)).doubleValue();
                }
                JSONObject base = (JSONObject) j.get("baseInfo");
                if (base != null) {
                    for (String k : base.keySet()) {
                        c.baseInfo.put(k, base.getAsString(k));
                    }
                }
                JSONArray kl = (JSONArray) j.get("kline");
                if (kl != null) {
                    for (Object ko : kl) {
                        PbKLineRecord k = bar((JSONArray) ko, 1, it.PriceRate);
                        k.clearPrice = k.close;
                        c.kline.add(k);
                    }
                }
                // past days' minutes: [date, hhmm, open, high, low, close, volume], each at the trend point of its hhmm
                JSONArray mins = (JSONArray) j.get("minutes");
                if (mins != null) {
                    for (Object mo : mins) {
                        JSONArray a = (JSONArray) mo;
                        PbKLineRecord k = bar(a, 2, it.PriceRate);
                        k.time = c.points.get(pointOf(c.points, ((Number) a.get(1)).intValue()));
                        k.amount = ((Number) a.get(5)).doubleValue() * k.volume * it.Multiplier;
                        c.pastMinutes.computeIfAbsent(k.date, d -> new ArrayList<>()).add(k);
                    }
                }
                contracts.put(key(it.MarketID, it.ContractID), c);
                JSONArray ticks = (JSONArray) j.get("ticks");
                if (ticks != null) {
                    for (Object to : ticks) {
                        JSONArray a = (JSONArray) to;
                        applyTick(c, ((Number) a.get(1)).doubleValue(), ((Number) a.get(2)).doubleValue(), ((Number) a.get(0)).intValue());
                    }
                }
            }
        }

        private void addUnderlying(Contract c, int type) {
            String k = key(c.option.StockMarket, c.option.StockCode);
            PbOptionBDGroupDetail bd = underlyings.get(k);
            if (bd == null) {
                bd = new PbOptionBDGroupDetail();
                bd.m_item.marketId = c.option.StockMarket;
                bd.m_item.optionmarketId = c.item.MarketID;
                bd.m_item.code = c.option.StockCode;
                bd.m_item.targetSymbol = c.option.StockCode;
                bd.m_item.optionBDName = c.option.StockCode;
                underlyings.put(k, bd);
                underlyingTypes.put(k, type);
            }
            for (PbOptionBDGroupDetail.DateItem d : bd.m_optionDateItems) {
                if (d.pbCode.equals(c.optionGroup)) {
                    return;
                }
            }
            PbOptionBDGroupDetail.DateItem d = new PbOptionBDGroupDetail.DateItem();
            d.pbCode = c.optionGroup;
            d.Date = c.option.StrikeDate;
            bd.m_optionDateItems.add(d);
            bd.m_date_code_amount = bd.m_optionDateItems.size();
        }

        ArrayList<PbOptionBDGroupDetail> underlyings(int type) {
            load();
            ArrayList<PbOptionBDGroupDetail> out = new ArrayList<>();
            for (Map.Entry<String, PbOptionBDGroupDetail> e : underlyings.entrySet()) {
                if (underlyingTypes.get(e.getKey()) == type) {
                    Contract u = contracts.get(e.getKey());
                    if (u != null) {
                        e.getValue().m_item.optionBDName = u.item.ContractName;
                    }
                    out.add(e.getValue());
                }
            }
            return out;
        }

        private static Number num(JSONObject j, String k) {
            Object v = j.get(k);
            if (v instanceof Number) {
                return (Number) v;
            }
            try {
                return v == null ? 0 : Double.parseDouble(v.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private static int price(JSONObject j, String k, int rate) {
            return (int) Math.round(num(j, k).doubleValue() * rate);
        }

        ArrayList<PbNameTableItem> nameTable(short market) {
            load();
            ArrayList<PbNameTableItem> out = new ArrayList<>();
            for (Contract c : contracts.values()) {
                if (c.item.MarketID == market) {
                    PbNameTableItem it = new PbNameTableItem();
                    it.copyData(c.item);
                    out.add(it);
                }
            }
            return out;
        }

        /** Adds a trade to the contract's state (price as a real value). */
        private void applyTick(Contract c, double realPrice, double volume, int hhmm) {
            synchronized (c) {
                int p = (int) Math.round(realPrice * c.item.PriceRate);
                PbHQRecord q = c.quote;
                if (q.nOpenPrice == 0) {
                    q.nOpenPrice = p;
                    q.nHighPrice = p;
                    q.nLowPrice = p;
                }
                q.nHighPrice = Math.max(q.nHighPrice, p);
                q.nLowPrice = Math.min(q.nLowPrice, p);
                q.nLastPrice = p;
                q.nCurVolume = volume;
                q.volume += volume;
                q.amount += realPrice * volume * c.item.Multiplier;
                q.nUpdateTime = hhmm * 100;
                q.nClearPrice = q.volume > 0 ? (int) Math.round(q.amount / q.volume / c.item.Multiplier * c.item.PriceRate) : p;
                PbDealRecord d = new PbDealRecord();
                d.date = tradeDate;
                d.time = hhmm * 100;
                d.now = p;
                d.volume = volume;
                d.inoutflag = c.ticks.isEmpty() || p >= c.ticks.get(c.ticks.size() - 1).now ? 0 : 1;
                c.ticks.add(d);
                // the trade's minute of the sessions, never before the last traded one
                PbKLineRecord last = c.minutes.isEmpty() ? null : c.minutes.get(c.minutes.size() - 1);
                int point = c.points.get(Math.max(pointOf(c.points, hhmm), last == null ? 0 : pointOf(c.points, last.time)));
                if (last == null || last.time != point) {
                    last = new PbKLineRecord();
                    last.date = tradeDate;
                    last.time = point;
                    last.open = p;
                    last.high = p;
                    last.low = p;
                    c.minutes.add(last);
                }
                last.high = Math.max(last.high, p);
                last.low = Math.min(last.low, p);
                last.close = p;
                last.volume += volume;
                last.amount += realPrice * volume * c.item.Multiplier;
                last.ccl = q.nOpenInterest;
            }
        }

        /** The index of the trend point that a trade at hhmm stands at: its own minute, or the next one after a break (the last, after the close). */
        static int pointOf(ArrayList<Integer> points, int hhmm) {
            int t = PbSTD.getMinutes(points.get(0), hhmm);
            int i = 0;
            while (i < points.size() - 1 && PbSTD.getMinutes(points.get(0), points.get(i)) < t) {
                i++;
            }
            return i;
        }

        void tick(short market, String code, double price, double volume, int hhmm) {
            Contract c = find(market, code);
            if (c == null) {
                return;
            }
            applyTick(c, price, volume, hhmm);
            HashSet<Integer> subs;
            synchronized (subscribers) {
                subs = subscribers.get(key(market, code));
                subs = subs == null ? null : new HashSet<>(subs);
            }
            if (subs != null && !subs.isEmpty() && callback != null) {
                JSONArray data = new JSONArray();
                data.add(codeJson(market, code));
                JSONObject j = new JSONObject();
                j.put("Data", data);
                callback.DataPush(MODULE_ID, 0, 1, j.toJSONString());
                // and the trend, K-line and tick answers again to a subscriber that asked for them, so its charts follow
                for (int f = 2; f <= 4; f++) {
                    int[] a = asked.get(key(market, code) + "|" + f);
                    if (a != null && subs.contains(a[1])) {
                        reply(a[0], a[1], f, data);
                    }
                }
            }
        }

        static JSONObject codeJson(int market, String code) {
            JSONObject o = new JSONObject();
            o.put("2", String.valueOf(market));
            o.put("3", code);
            return o;
        }

        JSONArray codesOf(String json) {
            JSONArray out = new JSONArray();
            Object root = json == null ? null : JSONValue.parse(json);
            if (root instanceof JSONObject) {
                Object list = ((JSONObject) root).get("1");
                if (list instanceof JSONArray) {
                    for (Object o : (JSONArray) list) {
                        if (o instanceof JSONObject) {
                            JSONObject item = (JSONObject) o;
                            if (item.get("2") != null && item.get("3") != null) {
                                out.add(codeJson(Integer.parseInt(item.getAsString("2")), item.getAsString("3")));
                            }
                        }
                    }
                }
            }
            return out;
        }

        synchronized int subscribe(int owner, int receiver, String json, boolean on) {
            load();
            JSONArray codes = codesOf(json);
            synchronized (subscribers) {
                for (Object o : codes) {
                    JSONObject c = (JSONObject) o;
                    String k = key(Integer.parseInt(c.getAsString("2")), c.getAsString("3"));
                    HashSet<Integer> set = subscribers.get(k);
                    if (on) {
                        if (set == null) {
                            set = new HashSet<>();
                            subscribers.put(k, set);
                        }
                        set.add(receiver);
                    } else if (set != null) {
                        set.remove(receiver);
                    }
                }
            }
            return on ? reply(owner, receiver, 1, codes) : ++reqNo;
        }

        /**
         * Function 30: the codes under "4" (market "5", code "6") ranked by field "3" (5 last price, 6
         * volume, 9 open interest, 61 change, 62 change rate; against the last settlement when "7" is
         * 1, else the last close), direction "2" 0 falling, 1 rising, the first "5" of them; answered as
         * Data[0].Rank[] (a rank type's: RankSize[]) of market "11", code "10".
         */
        synchronized int rank(int owner, int receiver, int function, String json) {
            load();
            JSONObject req = json == null ? null : (JSONObject) JSONValue.parse(json);
            ArrayList<Contract> list = new ArrayList<>();
            Object codes = req == null ? null : req.get("4");
            if (codes instanceof String) {
                codes = JSONValue.parse((String) codes);
            }
            for (Object o : codes instanceof JSONArray ? (JSONArray) codes : new JSONArray()) {
                JSONObject item = o instanceof String ? (JSONObject) JSONValue.parse((String) o) : (JSONObject) o;
                Contract c = find(Integer.parseInt(item.getAsString("5")), item.getAsString("6"));
                if (c != null) {
                    list.add(c);
                }
            }
            int field = req == null ? 0 : Integer.parseInt(String.valueOf(req.getOrDefault("3", "0")));
            boolean bySettlement = req != null && "1".equals(String.valueOf(req.get("7")));
            java.util.Comparator<Contract> order = java.util.Comparator.comparingDouble(c -> sortValue(c, field, bySettlement));
            list.sort("1".equals(req == null ? null : String.valueOf(req.get("2"))) ? order : order.reversed());
            JSONArray ranks = new JSONArray();
            int max = req != null && req.containsKey("5") ? Integer.parseInt(req.getAsString("5")) : list.size();
            for (Contract c : list.subList(0, Math.min(max, list.size()))) {
                JSONObject r = new JSONObject();
                r.put("11", String.valueOf(c.item.MarketID));
                r.put("10", c.item.ContractID);
                ranks.add(r);
            }
            JSONObject data = new JSONObject();
            data.put(function == 30 ? "Rank" : "RankSize", ranks);
            JSONArray arr = new JSONArray();
            arr.add(data);
            JSONObject j = new JSONObject();
            j.put("Data", arr);
            int no = ++reqNo;
            if (connected && callback != null) {
                callback.DataAllReturn(MODULE_ID, 0, owner, receiver, no, function, 0, 1, j.toJSONString());
            }
            return no;
        }

        private static double sortValue(Contract c, int field, boolean bySettlement) {
            synchronized (c) {
                PbHQRecord q = c.quote;
                int base = bySettlement ? q.nLastClear : q.nLastClose;
                double change = q.nLastPrice == 0 ? 0 : q.nLastPrice - base;
                switch (field) {
                    case 5: return q.nLastPrice;
                    case 6: return q.volume;
                    case 9: return q.nOpenInterest;
                    case 61: return change;
                    case 62: return base == 0 ? 0 : change / base;
                    default: return 0;
                }
            }
        }

        /** A file row's bar: date first, then open, high, low and close from index at (as the engine's integers) and the volume. */
        static PbKLineRecord bar(JSONArray a, int at, int priceRate) {
            PbKLineRecord k = new PbKLineRecord();
            k.date = ((Number) a.get(0)).intValue();
            k.open = (int) Math.round(((Number) a.get(at)).doubleValue() * priceRate);
            k.high = (int) Math.round(((Number) a.get(at + 1)).doubleValue() * priceRate);
            k.low = (int) Math.round(((Number) a.get(at + 2)).doubleValue() * priceRate);
            k.close = (int) Math.round(((Number) a.get(at + 3)).doubleValue() * priceRate);
            k.volume = ((Number) a.get(at + 4)).doubleValue();
            return k;
        }

        /** The minutes of a day: the trade day's traded ones, or a past day's from the file; null for no contract or no minutes. */
        ArrayList<PbKLineRecord> minutesOf(Contract c, int day) {
            return c == null ? null : day == tradeDate ? c.minutes : c.pastMinutes.get(day);
        }

        /** A trend request's day ("4": yyyyMMdd, or 0 or none for the trade day). */
        int dayOf(String json) {
            Object j = json == null ? null : JSONValue.parse(json);
            int day = j instanceof JSONObject ? num((JSONObject) j, "4").intValue() : 0;
            return day == 0 ? tradeDate : day;
        }

        int replyOne(int owner, int receiver, int function, int market, String code) {
            JSONArray codes = new JSONArray();
            if (find(market, code) != null) {
                codes.add(codeJson(market, code));
                asked.put(key(market, code) + "|" + function, new int[]{owner, receiver});
            }
            return reply(owner, receiver, function, codes);
        }

        synchronized int reply(int owner, int receiver, int function, JSONArray codes) {
            load();
            int no = ++reqNo;
            if (!connected || callback == null) {
                return no;
            }
            JSONObject j = new JSONObject();
            if (function == 17) {
                JSONArray st = new JSONArray();
                for (PbMarketInfoRecord m : markets.values()) {
                    JSONObject o = new JSONObject();
                    o.put("2", String.valueOf(m.MarketID));
                    o.put("status", "1");
                    st.add(o);
                }
                j.put("Data", st);
            } else {
                j.put("Data", codes);
            }
            callback.DataAllReturn(MODULE_ID, 0, owner, receiver, no, function, 0, 1, j.toJSONString());
            return no;
        }

        /** The login the next connect makes (ModifyParam's Account, Password and Token). */
        public void setLogin(String param) {
            Object p = param == null ? null : JSONValue.parse(param);
            if (p instanceof JSONObject) {
                JSONObject j = (JSONObject) p;
                account = j.containsKey("Account") ? j.getAsString("Account") : "";
                password = j.containsKey("Password") ? j.getAsString("Password") : "";
                token = j.containsKey("Token") ? j.getAsString("Token") : "";
                refused = false;
            }
        }

        public int connect() {
            load();
            if (callback == null) {
                return -1;
            }
            String error = !loaded ? "行情数据不可用"
                    : !token.isEmpty() ? (com.galrero.loopback.PbLoopbackServer.isToken(token) ? null : "登录凭证已失效，请重新登录")
                    : account.isEmpty() || password.equals(hqAccounts.get(account)) ? null : "行情账号或密码错误";
            if (error != null && refused) {
                return -1; // a refused login is not tried again until another one is given
            }
            callback.ModulCurStatus(MODULE_ID, 0, 2, null);
            if (error != null) {
                refused = true;
                JSONObject err = new JSONObject();
                err.put("ErrID", "-1001");
                err.put("Error", error);
                callback.ModulCurStatus(MODULE_ID, 0, 1, err.toJSONString());
                return -1;
            }
            connected = true;
            callback.ModulCurStatus(MODULE_ID, 0, 3, null);
            callback.ModulCurStatus(MODULE_ID, 0, 4, null);
            callback.ModulCurStatus(MODULE_ID, 0, 5, null);
            callback.ModulCurStatus(MODULE_ID, 0, 20, null);
            return 0;
        }

        public void disconnect() {
            if (connected && callback != null) {
                connected = false;
                callback.ModulCurStatus(MODULE_ID, 0, 1, null);
            }
        }
    }
}
