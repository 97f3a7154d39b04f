/*
 * Stand-in for the native quote engine behind com.star.mobile.StarApiAndroid and UnixJNI (the
 * quote and history servers included): it holds the code table (exchanges, commodities,
 * contracts, option series, plates), the quote snapshots and the history read from
 * star_engine.txt, and turns the ticks a run pushes (pushTick) into snapshots, minute and day
 * bars, posting the quote events the app waits for. Trade lives in StarTrade.
 */
package com.star.mobile;

import android.os.Handler;
import android.os.Looper;

import com.zenbenia.data.api.event.HisQuoteEvent;
import com.zenbenia.data.api.event.QuoteEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StarEngine {
    static final String DATA = "/com/star/mobile/star_engine.txt";

    /** One record of the data file: its kind and its key=value fields. */
    static final class Rec extends HashMap<String, String> {
        final String kind;

        Rec(String kind) {
            this.kind = kind;
        }

        double d(String key) {
            String v = get(key);
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        }

        long l(String key) {
            String v = get(key);
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
        }

        char c(String key) {
            String v = get(key);
            return v == null || v.isEmpty() ? '\0' : v.charAt(0);
        }
    }

    /** A day bar, a minute bar or a tick of one contract. */
    static final class Bar {
        long stamp;
        long tradeDate;
        double open, high, low, close, settle;
        long volume, totalQty, position;

        SHisQuoteData toS() {
            SHisQuoteData s = new SHisQuoteData();
            s.setDateTimeStamp(BigInteger.valueOf(stamp));
            s.setTradeDate(tradeDate);
            s.setOpenPrice(open);
            s.setHighPrice(high);
            s.setLowPrice(low);
            s.setClosePrice(close);
            s.setSettlePrice(settle);
            s.setVolume(BigInteger.valueOf(volume));
            s.setTotalQty(BigInteger.valueOf(totalQty));
            s.setPosition(BigInteger.valueOf(position));
            return s;
        }
    }

    static long tradeDate;
    static final Map<String, SExchange> exchanges = new LinkedHashMap<>();
    static final Map<String, SCurrency> currencies = new LinkedHashMap<>();
    static final Map<String, Rec> commodityRecs = new LinkedHashMap<>();
    static final Map<String, SCommodity> commodities = new LinkedHashMap<>();
    static final Map<String, Rec> contractRecs = new LinkedHashMap<>();
    static final Map<String, SContract> contracts = new LinkedHashMap<>();
    static final Map<String, String> mains = new LinkedHashMap<>();
    static final Map<String, SOptionSeries> series = new LinkedHashMap<>();
    static final Map<String, List<SOptionContractPair>> pairs = new LinkedHashMap<>();
    static final List<Rec> plates = new ArrayList<>();
    static final List<Rec> plateContents = new ArrayList<>();
    static final Map<String, List<Bar>> dayBars = new HashMap<>();
    static final Map<String, List<Bar>> minuteBars = new HashMap<>();
    static final Map<String, List<Bar>> ticks = new HashMap<>();
    static final List<Rec> companies = new ArrayList<>();
    static final List<Rec> accounts = new ArrayList<>();
    static final List<Rec> quoteUsers = new ArrayList<>();
    /** Position rankings: member, qty, chg, kind (1 volume, 2 long, 3 short) of a contract on a day. */
    static final List<Rec> champions = new ArrayList<>();
    /** Capital-flow contracts (funds records): the money flowing into a commodity's or a plate's contracts. */
    static final Map<String, SContract> funds = new LinkedHashMap<>();
    static final Map<String, Rec> fundsRecs = new LinkedHashMap<>();
    static Rec notice;
    static Rec version;
    /** The messages the trade server sends an account when it logs in. */
    static final List<Rec> messages = new ArrayList<>();
    /** The quote account logged in at start (the first quoteuser), or by a re-login. */
    static String quoteLoginNo = "";

    static final Set<String> quoteSubs = new HashSet<>();
    static final Set<String> hisSubs = new HashSet<>();
    static final Set<String> minuteSubs = new HashSet<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    static boolean quoteLogin;
    static boolean monitorConnected;
    static boolean hisLogin;
    static boolean loaded;

    private StarEngine() {
    }

    /** Reads the data file once; a second call keeps what is loaded. */
    static synchronized void load() {
        if (loaded) {
            return;
        }
        try (InputStream in = StarEngine.class.getResourceAsStream(DATA)) {
            if (in == null) {
                throw new IllegalStateException("engine data missing: " + DATA);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<Rec> recs = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split(" ");
                Rec rec = new Rec(parts[0]);
                String lastKey = null;
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    if (eq > 0) {
                        lastKey = parts[i].substring(0, eq);
                        rec.put(lastKey, parts[i].substring(eq + 1));
                    } else if (lastKey != null) {
                        // a value with a space in it, e.g. a name
                        rec.put(lastKey, rec.get(lastKey) + " " + parts[i]);
                    }
                }
                recs.add(rec);
            }
            for (Rec rec : recs) {
                build(rec);
            }
            for (SOptionSeries os : series.values()) {
                valueOptions(os);
            }
            // day records may be added out of date order: the bars run oldest first
            for (List<Bar> bars : dayBars.values()) {
                java.util.Collections.sort(bars, (a, b) -> Long.compare(a.tradeDate, b.tradeDate));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        loaded = true;
    }

    private static void build(Rec r) {
        switch (r.kind) {
            case "tradedate":
                tradeDate = r.l("date");
                break;
            case "exchange": {
                SExchange e = new SExchange();
                e.setExchangeNo(r.get("no"));
                e.setExchangeName(r.get("name"));
                exchanges.put(e.getExchangeNo(), e);
                break;
            }
            case "currency": {
                SCurrency c = new SCurrency();
                c.setCurrencyNo(r.get("no"));
                c.setCurrencyName(r.get("name"));
                c.setExchangeRate(r.d("rate"));
                currencies.put(c.getCurrencyNo(), c);
                break;
            }
            case "commodity": {
                SCommodity c = new SCommodity();
                c.setCommodityNo(r.get("no"));
                c.setCommodityName(r.get("name"));
                c.setExchange(exchanges.get(r.get("exchange")));
                c.setCurrency(currencies.get(r.get("currency")));
                c.setPriceTick(r.d("tick"));
                c.setPriceNume(r.d("tick"));
                c.setPriceDeno((int) Math.max(1, r.l("deno")));
                c.setPricePrec((short) r.l("prec"));
                c.setPriceMultiple((float) r.d("multiple"));
                c.setTradeDot(r.d("multiple"));
                c.setExerciseDot(r.d("multiple"));
                c.setCoverMode(r.c("cover"));
                c.setMaxSingleOrderQty(BigInteger.valueOf(1000));
                c.setMaxPositionQty(BigInteger.valueOf(100000));
                if (r.get("target") != null) {
                    c.setTargetCommodity1(commodities.get(r.get("target")));
                }
                commodityRecs.put(c.getCommodityNo(), r);
                commodities.put(c.getCommodityNo(), c);
                break;
            }
            case "contract": {
                String no = r.get("no");
                SContract c = new SContract();
                c.setContractNo(no);
                c.setCommodity(commodities.get(commodityOf(no)));
                contractRecs.put(no, r);
                contracts.put(no, c);
                SQuoteSnapShot s = new SQuoteSnapShot();
                s.setPreSettlePrice(r.d("preSettle"));
                s.setPreClosingPrice(r.d("preClose"));
                s.setLimitUpPrice(r.d("limitUp"));
                s.setLimitDownPrice(r.d("limitDown"));
                s.setPrePositionQty(BigInteger.valueOf(r.l("prePosition")));
                s.setPosition(BigInteger.valueOf(r.l("prePosition")));
                s.setBuyPrice(r.d("bid"));
                s.setBuyQty(BigInteger.valueOf(r.l("bidQty")));
                s.setSellPrice(r.d("ask"));
                s.setSellQty(BigInteger.valueOf(r.l("askQty")));
                s.setTotalBuyQty(s.getBuyQty());
                s.setTotalSellQty(s.getSellQty());
                s.setDateTimeStamp(BigInteger.valueOf(tradeDate * 1000000000L));
                c.setSnapShot(s);
                break;
            }
            case "main":
                mains.put(r.get("no"), r.get("contract"));
                break;
            case "series": {
                SOptionSeries s = new SOptionSeries();
                s.setSeriesNo(r.get("no"));
                s.setCommodity(commodities.get(r.get("commodity")));
                s.setTargetContract(contracts.get(r.get("target")));
                s.setExpiryDate(r.l("expiry"));
                s.setExpiryDays(daysBetween(tradeDate, r.l("expiry")));
                series.put(s.getSeriesNo(), s);
                break;
            }
            case "pair": {
                SOptionContractPair p = new SOptionContractPair();
                p.setContract1(contracts.get(r.get("call")));
                // the engine keeps strikes over the price multiple, which the pair's
                // conversion multiplies back
                float multiple = p.getContract1().getCommodity().getPriceMultiple();
                p.setStrikePrice(new java.math.BigDecimal(r.get("strike"))
                        .divide(new java.math.BigDecimal(Float.toString(multiple)), 10, java.math.RoundingMode.HALF_UP)
                        .stripTrailingZeros().toPlainString());
                p.setContract2(contracts.get(r.get("put")));
                List<SOptionContractPair> list = pairs.get(r.get("series"));
                if (list == null) {
                    list = new ArrayList<>();
                    pairs.put(r.get("series"), list);
                }
                list.add(p);
                break;
            }
            case "plate":
                plates.add(r);
                break;
            case "content":
                plateContents.add(r);
                break;
            case "day": {
                Bar b = new Bar();
                b.tradeDate = r.l("date");
                b.stamp = b.tradeDate * 1000000000L;
                b.open = r.d("open");
                b.high = r.d("high");
                b.low = r.d("low");
                b.close = r.d("close");
                b.settle = r.d("settle");
                b.volume = r.l("volume");
                b.totalQty = b.volume;
                b.position = r.l("position");
                list(dayBars, r.get("contract")).add(b);
                break;
            }
            case "tick":
                addTick(r.get("contract"), r.l("time"), r.d("price"), r.l("qty"), false);
                break;
            case "company":
                companies.add(r);
                break;
            case "account":
                accounts.add(r);
                break;
            case "quoteuser":
                quoteUsers.add(r);
                break;
            case "champion":
                champions.add(r);
                break;
            case "funds": {
                SContract f = new SContract();
                f.setContractNo(r.get("no"));
                List<String> members = flowMembers(r.get("of"));
                f.setCommodity(commodities.containsKey(r.get("of")) ? commodities.get(r.get("of"))
                        : members.isEmpty() ? null : contracts.get(members.get(0)).getCommodity());
                SQuoteSnapShot s = new SQuoteSnapShot();
                s.setDateTimeStamp(BigInteger.valueOf(tradeDate * 1000000000L));
                f.setSnapShot(s);
                fundsRecs.put(f.getContractNo(), r);
                funds.put(f.getContractNo(), f);
                valueFlow(f);
                break;
            }
            case "version":
                version = r;
                break;
            case "notice":
                notice = r;
                break;
            case "message":
                messages.add(r);
                break;
            default:
                break;
        }
    }

    static <T> List<T> list(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    /** "SHFE|F|CU|2501" -> "SHFE|F|CU". */
    static String commodityOf(String contractNo) {
        int i = contractNo.lastIndexOf('|');
        return i < 0 ? contractNo : contractNo.substring(0, i);
    }

    static int daysBetween(long fromDate, long toDate) {
        java.util.Calendar a = java.util.Calendar.getInstance();
        a.clear();
        a.set((int) (fromDate / 10000), (int) (fromDate / 100 % 100) - 1, (int) (fromDate % 100));
        java.util.Calendar b = java.util.Calendar.getInstance();
        b.clear();
        b.set((int) (toDate / 10000), (int) (toDate / 100 % 100) - 1, (int) (toDate % 100));
        return (int) Math.max(0, (b.getTimeInMillis() - a.getTimeInMillis()) / 86400000L);
    }

    /** The contract behind a number, following a main alias ("...|MAIN"). */
    static SContract contract(String contractNo) {
        if (contractNo == null) {
            return null;
        }
        SContract c = contracts.get(contractNo);
        if (c == null && mains.containsKey(contractNo)) {
            c = contracts.get(mains.get(contractNo));
        }
        return c == null ? funds.get(contractNo) : c;
    }

    static SQuoteSnapShot snapshot(String contractNo) {
        SContract c = contract(contractNo);
        return c == null ? null : c.getSnapShot();
    }

    static String contractName(String contractNo) {
        Rec r = contractRecs.get(contractNo);
        if (r == null && mains.containsKey(contractNo)) {
            r = contractRecs.get(mains.get(contractNo));
        }
        if (r == null && fundsRecs.containsKey(contractNo)) {
            r = fundsRecs.get(contractNo);
        }
        SOptionSeries os = series.get(contractNo);
        if (r == null && os != null && os.getCommodity() != null) {
            // a series is named as its options are: the commodity's name and the series code
            return os.getCommodity().getCommodityName() + contractNo.substring(contractNo.lastIndexOf('|') + 1);
        }
        return r == null ? contractNo : r.get("name");
    }

    /** The code of a contract as a user reads and types it: commodity and code, e.g. "CU2501" for "SHFE|F|CU|2501". */
    static String contractCode(String contractNo) {
        String[] parts = contractNo.split("\\|");
        return parts.length < 3 ? contractNo : parts[2] + parts[parts.length - 1];
    }

    // ---- trading minutes ----

    /** The commodity's sessions as [begin, end] minutes of the day; an end before its begin runs past midnight. */
    static List<int[]> sessions(String commodityNo) {
        List<int[]> list = new ArrayList<>();
        Rec r = commodityRecs.get(commodityNo);
        if (r == null || r.get("sessions") == null) {
            return list;
        }
        for (String s : r.get("sessions").split(",")) {
            String[] be = s.split("-");
            int begin = Integer.parseInt(be[0]);
            int end = Integer.parseInt(be[1]);
            list.add(new int[]{begin / 100 * 60 + begin % 100, end / 100 * 60 + end % 100});
        }
        return list;
    }

    /** The minute of the day as the HHmmssSSS part of a stamp, e.g. 541 -> 90100000. */
    static long minuteStamp(int minute) {
        minute = (minute + 1440) % 1440;
        return (minute / 60) * 10000000L + (minute % 60) * 100000L;
    }

    // ---- quotes ----

    /**
     * A trade of qty at price: the snapshot's last, open, high, low, volume, turnover and the
     * contract's minute bar move with it.
     */
    static synchronized void addTick(String contractNo, long stamp, double price, long qty, boolean live) {
        SContract c = contracts.get(contractNo);
        if (c == null) {
            return;
        }
        SQuoteSnapShot s = c.getSnapShot();
        BigInteger total = s.getTotalQty().add(BigInteger.valueOf(qty));
        if (s.getTotalQty().signum() == 0) {
            s.setOpenPrice(price);
            s.setHighPrice(price);
            s.setLowPrice(price);
        }
        s.setHighPrice(Math.max(s.getHighPrice(), price));
        s.setLowPrice(Math.min(s.getLowPrice(), price));
        s.setLastPrice(price);
        s.setLastQty(BigInteger.valueOf(qty));
        double multiple = c.getCommodity() == null ? 1 : c.getCommodity().getPriceMultiple();
        s.setTurnover(s.getTurnover() + price * qty * multiple);
        s.setTotalQty(total);
        s.setAveragePrice(s.getTurnover() / (total.doubleValue() * multiple));
        s.setDateTimeStamp(BigInteger.valueOf(stamp));

        Bar t = new Bar();
        t.stamp = stamp;
        t.tradeDate = tradeDate;
        t.open = t.high = t.low = t.close = price;
        t.volume = qty;
        t.totalQty = total.longValue();
        t.position = s.getPosition().longValue();
        list(ticks, contractNo).add(t);

        // the minute bar is stamped with the end of its minute, as the time buckets are
        long dayPart = stamp % 1000000000L;
        int minute = (int) (dayPart / 10000000L) * 60 + (int) (dayPart / 100000L % 100);
        long barStamp = stamp / 1000000000L * 1000000000L + minuteStamp(minute + 1);
        List<Bar> minutes = list(minuteBars, contractNo);
        Bar last = minutes.isEmpty() ? null : minutes.get(minutes.size() - 1);
        if (last == null || last.stamp != barStamp) {
            last = new Bar();
            last.stamp = barStamp;
            last.tradeDate = tradeDate;
            last.open = last.high = last.low = price;
            minutes.add(last);
        }
        last.high = Math.max(last.high, price);
        last.low = Math.min(last.low, price);
        last.close = price;
        last.settle = s.getAveragePrice(); // the day's settlement so far, as today's day bar holds it
        last.volume += qty;
        last.totalQty = total.longValue();
        last.position = s.getPosition().longValue();

        for (SOptionSeries os : series.values()) {
            if (os.getTargetContract() == c || contractNo.startsWith(os.getSeriesNo())) {
                valueOptions(os);
                // the series' volatilities and greeks moved: each option watched hears of it
                for (String no : quoteSubs) {
                    if (live && no.startsWith(os.getSeriesNo()) && !no.equals(contractNo)) {
                        post(new QuoteEvent(32).setContractNo(no));
                    }
                }
            }
        }
        for (SContract f : funds.values()) {
            if (flowMembers(fundsRecs.get(f.getContractNo()).get("of")).contains(contractNo)) {
                valueFlow(f);
                if (live && quoteSubs.contains(f.getContractNo())) {
                    post(new QuoteEvent(32).setContractNo(f.getContractNo()));
                }
            }
        }
        if (live) {
            StarTrade.onQuote(contractNo);
            // the contract is pushed under its own number and under each main alias of it
            List<String> numbers = new ArrayList<>();
            numbers.add(contractNo);
            for (Map.Entry<String, String> main : mains.entrySet()) {
                if (main.getValue().equals(contractNo)) {
                    numbers.add(main.getKey());
                }
            }
            for (String no : numbers) {
                if (quoteSubs.contains(no)) {
                    post(new QuoteEvent(32).setContractNo(no));
                }
                if (minuteSubs.contains(no)) {
                    post(new HisQuoteEvent(120).setContractNo(no).setKLineType('M'));
                }
                if (hisSubs.contains(no)) {
                    post(new HisQuoteEvent(67).setContractNo(no).setKLineType('M'));
                    post(new HisQuoteEvent(67).setContractNo(no).setKLineType('D'));
                }
            }
        }
    }

    // ---- capital flow ----

    /** The contracts whose trades make up a flow: those of a commodity, or those a plate holds. */
    static List<String> flowMembers(String of) {
        List<String> list = new ArrayList<>();
        for (String no : contracts.keySet()) {
            if (commodityOf(no).equals(of)) {
                list.add(no);
            }
        }
        for (Rec content : plateContents) {
            if (content.get("plate").equals(of)) {
                for (String no : contracts.keySet()) {
                    if ((no.equals(content.get("code")) || commodityOf(no).equals(content.get("code"))) && !list.contains(no)) {
                        list.add(no);
                    }
                }
            }
        }
        return list;
    }

    /**
     * A flow is the turnover of its contracts, each signed by its price against the settle (money
     * flows in while the price is up). The flow contract's quote carries it as the app reads a
     * contract's flow: its turnover the flow's size, its price above or below its settle (2) as the
     * money flows in or out.
     */
    static void valueFlow(SContract f) {
        double flow = 0;
        for (String no : flowMembers(fundsRecs.get(f.getContractNo()).get("of"))) {
            SQuoteSnapShot s = contracts.get(no).getSnapShot();
            if (s.getLastPrice() != 0 && s.getPreSettlePrice() != 0) {
                flow += Math.signum(s.getLastPrice() - s.getPreSettlePrice()) * s.getTurnover();
            }
        }
        SQuoteSnapShot s = f.getSnapShot();
        s.setPreSettlePrice(2);
        s.setLastPrice(2 + Math.signum(flow));
        s.setTurnover(Math.abs(flow));
    }

    // ---- option values (Black-76, no interest) ----

    private static double cdf(double x) {
        // Abramowitz-Stegun 26.2.17
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double p = pdf(x) * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? 1 - p : p;
    }

    private static double pdf(double x) {
        return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
    }

    private static double price(boolean call, double f, double k, double t, double vol) {
        double d1 = (Math.log(f / k) + vol * vol * t / 2) / (vol * Math.sqrt(t));
        double d2 = d1 - vol * Math.sqrt(t);
        return call ? f * cdf(d1) - k * cdf(d2) : k * cdf(-d2) - f * cdf(-d1);
    }

    /**
     * The implied volatility of each option of a series from its last price (or the middle of
     * its quote) and the underlying future's, and the greeks at that volatility.
     */
    static void valueOptions(SOptionSeries os) {
        SContract target = os.getTargetContract();
        List<SOptionContractPair> list = pairs.get(os.getSeriesNo());
        if (target == null || list == null) {
            return;
        }
        SQuoteSnapShot ts = target.getSnapShot();
        double f = ts.getLastPrice() != 0 ? ts.getLastPrice() : ts.getPreSettlePrice();
        double t = Math.max(1, daysBetween(tradeDate, os.getExpiryDate())) / 365.0;
        for (SOptionContractPair pair : list) {
            for (SContract option : new SContract[]{pair.getContract1(), pair.getContract2()}) {
                if (option == null || f <= 0) {
                    continue;
                }
                boolean call = option == pair.getContract1();
                String no = option.getContractNo();
                double k = Double.parseDouble(no.substring(os.getSeriesNo().length() + 1));
                SQuoteSnapShot s = option.getSnapShot();
                double premium = s.getLastPrice() != 0 ? s.getLastPrice()
                        : s.getBuyPrice() != 0 && s.getSellPrice() != 0 ? (s.getBuyPrice() + s.getSellPrice()) / 2
                        : s.getPreSettlePrice();
                double lo = 0.001, hi = 5;
                for (int i = 0; i < 100; i++) {
                    double mid = (lo + hi) / 2;
                    if (price(call, f, k, t, mid) > premium) {
                        hi = mid;
                    } else {
                        lo = mid;
                    }
                }
                double vol = (lo + hi) / 2;
                double d1 = (Math.log(f / k) + vol * vol * t / 2) / (vol * Math.sqrt(t));
                s.setImpliedVolatility(vol);
                s.setDelta(call ? cdf(d1) : cdf(d1) - 1);
                s.setGamma(pdf(d1) / (f * vol * Math.sqrt(t)));
                s.setVega(f * pdf(d1) * Math.sqrt(t) / 100);
                s.setTheta(-f * pdf(d1) * vol / (2 * Math.sqrt(t)) / 365);
                s.setRho(-t * premium / 100);
            }
        }
    }

    /** The bars of a contract for a K-line type: 'T' ticks, 'M' minutes, 'D' days (today's bar included). */
    static synchronized List<Bar> bars(String contractNo, char type, int slice) {
        SContract c = contract(contractNo);
        if (c == null) {
            return new ArrayList<>();
        }
        contractNo = c.getContractNo();
        if (type == 'T') {
            return new ArrayList<>(list(ticks, contractNo));
        }
        List<Bar> base;
        if (type == 'M') {
            base = list(minuteBars, contractNo);
        } else {
            base = new ArrayList<>(list(dayBars, contractNo));
            SQuoteSnapShot s = c.getSnapShot();
            if (s.getTotalQty().signum() > 0) {
                Bar today = new Bar();
                today.tradeDate = tradeDate;
                today.stamp = tradeDate * 1000000000L;
                today.open = s.getOpenPrice();
                today.high = s.getHighPrice();
                today.low = s.getLowPrice();
                today.close = s.getLastPrice();
                today.settle = s.getAveragePrice();
                today.volume = s.getTotalQty().longValue();
                today.totalQty = today.volume;
                today.position = s.getPosition().longValue();
                base.add(today);
            }
        }
        if (slice <= 1 && type != 'W' && type != 'O' && type != 'Q' && type != 'y' && type != 'Y') {
            return new ArrayList<>(base);
        }
        // group the bars: minutes by the clock of their session, days by count, the longer periods by calendar
        List<int[]> sessions = sessions(c.getCommodity() == null ? "" : c.getCommodity().getCommodityNo());
        List<Bar> out = new ArrayList<>();
        Bar cur = null;
        long curKey = -1;
        int n = 0;
        for (Bar b : base) {
            long key;
            long date = b.tradeDate;
            switch (type) {
                case 'W':
                    key = weekKey(date);
                    break;
                case 'O':
                    key = date / 100;
                    break;
                case 'Q':
                    key = date / 10000 * 10 + (date / 100 % 100 - 1) / 3;
                    break;
                case 'y':
                    key = date / 10000 * 10 + (date / 100 % 100 - 1) / 6;
                    break;
                case 'Y':
                    key = date / 10000;
                    break;
                case 'M':
                    key = sliceEnd(b.stamp, sessions, Math.max(1, slice));
                    break;
                default:
                    key = n++ / Math.max(1, slice);
                    break;
            }
            if (cur == null || key != curKey) {
                cur = new Bar();
                cur.open = b.open;
                cur.high = b.high;
                cur.low = b.low;
                out.add(cur);
                curKey = key;
            }
            cur.stamp = type == 'M' ? key : b.stamp;
            cur.tradeDate = b.tradeDate;
            cur.high = Math.max(cur.high, b.high);
            cur.low = Math.min(cur.low, b.low);
            cur.close = b.close;
            cur.settle = b.settle;
            cur.volume += b.volume;
            cur.totalQty = b.totalQty;
            cur.position = b.position;
        }
        return out;
    }

    /**
     * The stamp of the end of the slice that a minute bar (stamped with its minute's end) falls in: slices follow
     * the clock from the start of the minute's session (its closing minute included), the last one ending with
     * the session; outside the sessions they follow the clock from midnight.
     */
    private static long sliceEnd(long stamp, List<int[]> sessions, int slice) {
        long dayPart = stamp % 1000000000L;
        int minute = ((int) (dayPart / 10000000L) * 60 + (int) (dayPart / 100000L % 100) + 1439) % 1440;
        int begin = 0;
        int length = 1440;
        for (int[] s : sessions) {
            if ((minute - s[0] + 1440) % 1440 <= (s[1] - s[0] + 1440) % 1440) {
                begin = s[0];
                length = (s[1] - s[0] + 1440) % 1440;
                break;
            }
        }
        int offset = (minute - begin + 1440) % 1440;
        return stamp / 1000000000L * 1000000000L + minuteStamp(begin + Math.min(length, (offset / slice + 1) * slice));
    }

    private static long weekKey(long date) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.clear();
        cal.set((int) (date / 10000), (int) (date / 100 % 100) - 1, (int) (date % 100));
        return cal.get(java.util.Calendar.YEAR) * 100L + cal.get(java.util.Calendar.WEEK_OF_YEAR);
    }

    // ---- events ----

    /** Posts an event on the main thread, as the engine's callbacks arrive after the call returns. */
    static void post(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    /** Quote and history login: connecting, logged in, code table done. */
    static void startUp() {
        load();
        quoteLogin = true;
        hisLogin = true;
        quoteLoginNo = quoteUsers.isEmpty() ? "" : quoteUsers.get(0).get("no");
        post(new QuoteEvent(1));
        post(new QuoteEvent(33));
        post(new QuoteEvent(34));
        post(new HisQuoteEvent(1));
        post(new HisQuoteEvent(65));
        post(new HisQuoteEvent(66));
    }
}
