package com.zenbenia.data.api;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.api.server.EsSystemInfo;
import com.zenbenia.data.common.bean.AddrInfo;
import com.zenbenia.data.common.bean.AdverImageInfo;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.Exchange;
import com.zenbenia.data.common.bean.F10Content;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.common.bean.MonitorOrderInsert;
import com.zenbenia.data.common.bean.NotifyInfo;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.common.bean.QuoteLoginInfo;
import com.zenbenia.data.common.bean.VersionInfo;
import com.zenbenia.data.quote.bean.FundsBetData;
import com.zenbenia.data.quote.bean.HisDetailData;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.HisQuoteTimeBucket;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.data.quote.bean.PlateContent;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.quote.bean.QuoteField;
import com.zenbenia.data.trade.bean.AvailableQty;
import com.zenbenia.data.trade.bean.BillConfirmReq;
import com.zenbenia.data.trade.bean.CloudTradeCompany;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.MatchData;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.data.trade.bean.TrdSecondCheckCodeInfo;
import com.zenbenia.data.trade.bean.TrdSecondCheckCodeRsp;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.database.codetable.CodeTable;
import com.zenbenia.ui.R;
import com.star.mobile.SContract;
import com.star.mobile.SOptionSeries;
import com.star.mobile.StarApiAndroid;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's one door to the quote/trade engine: start-up, the code table, quotes and history
 * (through QuoteApi), trade login, orders, positions and money, price warnings, and the news
 * server's F10 and champion data. Answers that take time come back as events on EventBus
 * (QuoteEvent, HisQuoteEvent, TradeEvent, MonitorEvent, NewsEvent).
 */
public class EsDataApi {
    private static final String TAG = "EsDataApi";
    private static String sPackageNo = "";

    /** Answers arrive on the main thread after the call has returned, as the engine's do. */
    private static void post(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    // ---------------------------------------------------------------- start

    /**
     * Starts the engine: 0 when the quote start is to follow (startUpDataAPI), below 0 on error.
     */
    public static int initDataAPI(Application application, String packageNo) {
        DataApi.getInstance().setContext(application);
        sPackageNo = packageNo == null ? "" : packageNo;
        return StarApiAndroid.S_Init();
    }

    /**
     * Logs the quote and history in; the engine answers with QuoteEvent 1, 33, 34 and
     * HisQuoteEvent 1, 65, 66. The code table in the database is brought up to date with it.
     */
    public static int startUpDataAPI() {
        int ret = StarApiAndroid.S_StartUp();
        if (ret == 0) {
            CodeTable.getInstance().update(DataApi.getInstance().getContext());
        }
        return ret;
    }

    /** Empties the code table kept in the database; the engine answers until it is kept again. */
    public static void clearCodeTable() {
        CodeTable.getInstance().clear(DataApi.getInstance().getContext());
    }

    public static String getPackageNo() {
        return sPackageNo;
    }

    /** 0 simplified Chinese, 1 traditional Chinese, 2 English, from the system language. */
    public static int getLanguageType() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return 2;
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? 1 : 0;
    }

    /** The system notice of the engine's data, or null when there is none. */
    public static NotifyInfo getNotifyInfo() {
        String[] notice = StarApiAndroid.S_GetNotice();
        if (notice == null) {
            return null;
        }
        NotifyInfo info = new NotifyInfo();
        info.setMsgNotifyID(Long.parseLong(notice[0]));
        info.setMsgNotifyType(notice[1].isEmpty() ? '\0' : notice[1].charAt(0));
        info.setMsgNotifyStartDate(notice[2]);
        info.setMsgNotifyEndDate(notice[3]);
        info.setMsgNotifyData(notice[4]);
        return info;
    }

    /** The engine serves no splash advert: null. */
    public static AdverImageInfo getAdverImageInfo() {
        return null;
    }

    /** The app versions the server announces: the newest, and the lowest still allowed. */
    public static VersionInfo getVersionUpdateInfo() {
        String[] version = StarApiAndroid.S_GetVersionInfo();
        VersionInfo info = new VersionInfo();
        if (version != null) {
            info.setCurVersion(version[0]);
            info.setBaseVersion(version[1]);
            info.setUpdateInfo(version[2]);
        }
        return info;
    }

    public static String getFeedbackUrl() {
        return "";
    }

    /**
     * Gathers the terminal information a trade API asks for and hands it to the callback;
     * returns 0.
     */
    public static int getSystemInfo(String tradeApi, EsSystemInfo.SystemInfoCallback callback) {
        String info = Build.MANUFACTURER + "@" + Build.MODEL + "@" + Build.VERSION.RELEASE;
        callback.onGetSystemInfo(new EsSystemInfo.SystemInfo(info, Integer.toHexString(info.hashCode()), 'A'));
        return 0;
    }

    // ---------------------------------------------------------------- quote login

    public static boolean isQuoteLogin() {
        return QuoteApi.isQuoteLogin();
    }

    public static QuoteLoginInfo quoteLoginInfo() {
        return QuoteApi.getQuoteLoginInfo();
    }

    /** Logs the quote in with a quote (star) account: 0 done, else refused (QuoteEvent 33 follows a login). */
    public static int quoteLogin(String userNo, String password) {
        return QuoteApi.reLoginQuote(password, userNo);
    }

    /** Price-warning login: 1 connected, 0 connecting (MonitorEvent 1 follows), -1 quote not logged in. */
    public static int priceLogin() {
        return StarApiAndroid.S_PriceLogin();
    }

    public static boolean hasContractPermission(Contract contract) {
        return contract != null && QuoteApi.canQuote(contract);
    }

    // ---------------------------------------------------------------- code table

    private static Contract toContract(SContract sContract) {
        return sContract == null ? null : sContract.toContract();
    }

    /**
     * The contract of a number; a main alias ("...|MAIN") keeps its number and takes the
     * commodity of the contract it stands for. Null when unknown.
     */
    public static Contract getContract(String contractNo) {
        if (contractNo == null || contractNo.isEmpty()) {
            return null;
        }
        SContract[] sContracts = new SContract[1];
        if (StarApiAndroid.S_GetContractData("", contractNo, sContracts, 1, (byte) 0) <= 0) {
            return null;
        }
        Contract contract = toContract(sContracts[0]);
        contract.setContractNo(contractNo);
        return contract;
    }

    public static Contract getQuoteContract(String contractNo) {
        return getContract(contractNo);
    }

    /** The contract behind an alias; the contract itself otherwise. */
    public static Contract getRealContract(String contractNo) {
        if (contractNo == null) {
            return null;
        }
        SContract sContract = new SContract();
        if (StarApiAndroid.S_GetContractUnderlay(contractNo, sContract) <= 0) {
            return null;
        }
        return toContract(sContract);
    }

    /** The contract an order is sent for: the real one behind an alias; an index has none. */
    public static Contract getTradeContract(String contractNo) {
        Contract contract = getRealContract(contractNo);
        if (contract == null || contract.getContractNo().contains("|Z|")) {
            return null;
        }
        return contract;
    }

    public static String getContractName(String contractNo) {
        return StarApiAndroid.S_GetContractName(contractNo);
    }

    /** The code part of a contract number, e.g. "CU2501" for "SHFE|F|CU|2501". */
    public static String getContractCode(String contractNo) {
        if (contractNo == null) {
            return "";
        }
        String[] parts = contractNo.split("\\|");
        return parts.length < 3 ? contractNo : parts[2] + parts[parts.length - 1];
    }

    /** Marks a contract as looked at: it is subscribed for quotes. */
    public static int selectContract(String contractNo) {
        return QuoteApi.subQuote(contractNo);
    }

    /**
     * Asks the news server whether position rankings exist for a commodity (the K-line page's
     * champion entry): NewsEvent 8203 yes, 8204 no. The stand-in keeps none.
     */
    public static int getCommodityIsExitData(String commodityNo) {
        post(new NewsEvent(8204).setContractNo(commodityNo));
        return 0;
    }

    public static List<PlateContent> getContentOfPlate(Plate plate) {
        return plate == null ? new ArrayList<PlateContent>() : QuoteApi.getPlateContents(plate);
    }

    public static List<Commodity> getCommodityOfContent(PlateContent content) {
        return QuoteApi.getCommoditiesOfContent(content);
    }

    public static List<Contract> getContractOfPlate(Plate plate) {
        return QuoteApi.getContractsOfPlate(plate);
    }

    /** The contracts whose code or name matches a search word. */
    public static List<Contract> searchContract(String word) {
        return QuoteApi.searchContracts(word);
    }

    public static boolean isMainContract(String contractNo) {
        return contractNo != null && QuoteApi.isMainContract(contractNo);
    }

    /** Whether any trade account is logged in. */
    public static boolean isContainTrade() {
        return StarApiAndroid.S_HasTradeLogin();
    }

    /** LME month contracts ("LME|F|CU|2501"), as opposed to its 3M and cash dates. */
    public static boolean isLMEMonth(String contractNo) {
        return contractNo != null && contractNo.startsWith("LME")
                && !contractNo.endsWith("|3M") && !contractNo.endsWith("|C");
    }

    public static boolean isCAUContract(Contract contract) {
        return QuoteApi.isCuOption(contract);
    }

    public static boolean isDCEOptionContract(Contract contract) {
        return QuoteApi.isDceOption(contract);
    }

    public static boolean isForeignContract(Commodity commodity) {
        if (commodity == null || commodity.getExchange() == null) {
            return false;
        }
        Contract contract = new Contract();
        contract.setContractNo(commodity.getCommodityNo());
        contract.setCommodity(commodity);
        return contract.isForeignContract();
    }

    public static boolean isCoverTContract(Commodity commodity) {
        return commodity != null && commodity.isCoverT();
    }

    /** Exchanges whose day session belongs to the next trading day (T+1 night trading). */
    public static boolean isPlusOneExchange(String exchangeNo) {
        return "HKEX".equals(exchangeNo) || "SGX".equals(exchangeNo);
    }

    public static boolean isCFFEXPlate(String plateNo) {
        return plateNo != null && plateNo.contains("CFFEX");
    }

    /** Market orders are taken for domestic futures and options, not for foreign or spread contracts. */
    public static boolean isMarketPriceAvailable(Contract contract) {
        return contract != null && contract.getCommodity() != null && !contract.isForeignContract()
                && !contract.isArbitrageContract() && !"CFFEX".equals(exchangeOf(contract));
    }

    private static String exchangeOf(Contract contract) {
        return contract.getCommodity().getExchange() == null ? ""
                : contract.getCommodity().getExchange().getExchangeNo();
    }

    /**
     * A price is valid when it parses and lies on the commodity's tick; an order that leaves its
     * price unset (null: counter, queue, last or market price type) has its price from the engine.
     */
    public static boolean isValidPrice(Commodity commodity, String price) {
        if (commodity == null || price != null && price.isEmpty()) {
            return false;
        }
        if (price == null) {
            return true;
        }
        double value;
        try {
            value = Double.parseDouble(getDoubleStrFromFractionStr(price, commodity.getPriceDeno()));
        } catch (NumberFormatException e) {
            return false;
        }
        double tick = commodity.getTickPrice();
        if (tick <= 0) {
            return true;
        }
        double steps = value / tick;
        return Math.abs(steps - Math.round(steps)) < 1e-6;
    }

    /**
     * The underlying future of an option contract or series, as the engine's record of the series names it
     * (the number itself when it has none), e.g.
     * "SHFE|O|CU|2502C72000" -> "SHFE|F|CU|2502", "CFFEX|O|IO|2501C4000" -> "CFFEX|F|IF|2501".
     */
    public static String optionToTarget(String contractNo) {
        SOptionSeries[] series = new SOptionSeries[1];
        StarApiAndroid.S_GetOptionSeriesExpire(contractNo, series, series.length, (byte) 0);
        if (series[0] != null && series[0].getTargetContract() != null) {
            return series[0].getTargetContract().getContractNo();
        }
        return contractNo;
    }

    // ---------------------------------------------------------------- options

    public static List<Exchange> getOptionExchange() {
        return QuoteApi.getOptionExchanges();
    }

    public static List<Commodity> getOptionCommodity() {
        return QuoteApi.getOptionCommodities();
    }

    public static List<Commodity> getOptionCommodityByExchange(Exchange exchange) {
        return QuoteApi.getOptionCommodityOfExchange(exchange);
    }

    public static Commodity getOptionCommodityByCommodityNo(String commodityNo) {
        return QuoteApi.getCommodityByNo(commodityNo);
    }

    public static List<OptionSeries> getOptionSeriesOfCommodity(Commodity commodity) {
        return QuoteApi.getOptionSeriesOfCommodity2(commodity);
    }

    public static OptionSeries getOptionSeriesBySeriesNo(String seriesNo) {
        return QuoteApi.getExpireOptionSeries(seriesNo);
    }

    public static List<OptionContractPair> getOptionContractPair(OptionSeries series) {
        return QuoteApi.getOptionContractPairOfSeries(series);
    }

    // ---------------------------------------------------------------- subscriptions

    /** 2 when the snapshot can be read at once, 1 when QuoteEvent 32 brings it, below 0 on error. */
    public static int subQuote(String contractNo) {
        return QuoteApi.subQuote(contractNo);
    }

    public static int unSubQuote(String contractNo) {
        return QuoteApi.unsubQuote(contractNo);
    }

    public static int unSubAllQuote() {
        return QuoteApi.unsubAllQuote();
    }

    public static int subHisQuote(String contractNo) {
        return QuoteApi.subHisQuote(contractNo);
    }

    public static int unSubHisQuote(String contractNo) {
        return QuoteApi.unsubHisQuote(contractNo);
    }

    public static int unSubAllHisQuote() {
        return QuoteApi.unsubAllHisQuote();
    }

    public static int subMinQuote(String contractNo, long tradeDate) {
        return QuoteApi.subMinuteQuote(contractNo, tradeDate);
    }

    public static int unSubMinQuote(String contractNo, long tradeDate) {
        return QuoteApi.unsubMinuteQuote(contractNo, tradeDate);
    }

    public static int unSubHisMinuteAll() {
        return QuoteApi.unsubHisMinuteAll();
    }

    /** Asks for a ranking; it comes back as QuoteEvent 126. */
    public static int qryContractSort(char key, String[] contractNos) {
        return QuoteApi.qryContractSort(key, contractNos);
    }

    public static int qryContractSort(char key, List<String> contractNos) {
        return QuoteApi.qryContractSort(key, contractNos == null ? null : contractNos.toArray(new String[0]));
    }

    // ---------------------------------------------------------------- quote data

    /** The book of a contract: {bids, asks}, ten levels each. */
    public static QuoteField[][] getQuoteField(Contract contract) {
        return QuoteApi.getDepthQuoteFields(contract);
    }

    public static List<HisQuoteData> getKLineData(Contract contract, KLinePeriod period, int offset, int count) {
        return QuoteApi.getKLineData(contract, period, offset, count);
    }

    /** The latest ticks of a contract, newest first; the list is padded with nulls up to count. */
    public static List<HisDetailData> getDetailData(Contract contract, int count) {
        return QuoteApi.getDetailData(contract, count);
    }

    public static List<HisQuoteData> getMinData(Contract contract) {
        return QuoteApi.getMinData(contract);
    }

    /**
     * The whole day's minute points of a past trade day (yyyyMMdd), one per time bucket.
     */
    public static List<HisQuoteData> getHisMinData(Contract contract, long tradeDate) {
        return QuoteApi.getHisMinData(contract, tradeDate, true);
    }

    public static List<HisQuoteData> getLastMultiDayHisMinData(Contract contract, int days) {
        return QuoteApi.getLastMultiDayHisMinData(contract, days);
    }

    public static ArrayList<HisQuoteTimeBucket> getBaseTimeBucketData(String commodityNo, long tradeDate) {
        return QuoteApi.getBaseTimeBuckets(commodityNo, tradeDate);
    }

    public static ArrayList<HisQuoteTimeBucket> getCalTimeBucketData(String commodityNo, long tradeDate) {
        return QuoteApi.getCalTimeBuckets(commodityNo, tradeDate);
    }

    public static FundsBetData getFundsBetData(String contractNo) {
        FundsBetData data = new FundsBetData();
        return data.setContractData(getContract(contractNo)) ? data : null;
    }

    /** The capital-flow contracts of the plates (ESFI|Z|<plate>|FUNDS). */
    public static String[] getAllPlateFundsContract() {
        List<String> list = new ArrayList<>();
        for (String no : StarApiAndroid.S_GetAllContractNo()) {
            if (no.startsWith("ESFI|Z|") && no.endsWith("|FUNDS")) {
                list.add(no);
            }
        }
        return list.toArray(new String[0]);
    }

    /** The capital-flow contracts of the commodities (ESFI|F|FUNDS|00n0). */
    public static String[] getAllCommodityFundsContract() {
        List<String> list = new ArrayList<>();
        for (String no : StarApiAndroid.S_GetAllContractNo()) {
            if (no.startsWith("ESFI|F|FUNDS|") && !no.endsWith("1")) {
                list.add(no);
            }
        }
        return list.toArray(new String[0]);
    }

    /** The capital-flow numbers of the main contracts (ESFI|F|FUNDS|00n1), each an alias of its contract. */
    public static String[] getAllMainFundsContract() {
        List<String> list = new ArrayList<>();
        for (String no : StarApiAndroid.S_GetAllContractNo()) {
            if (no.startsWith("ESFI|F|FUNDS|") && no.endsWith("1")) {
                list.add(no);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Basic facts of a commodity from the code table, answered as NewsEvent 124 (F10Content).
     */
    public static int queryF10ByCommodity(String commodityNo) {
        Commodity commodity = QuoteApi.queryCommodity("", "", commodityNo, commodityNo);
        if (commodity == null) {
            post(new NewsEvent(124).setSrvError(-1, commodityNo));
            return -1;
        }
        F10Content f10 = new F10Content();
        f10.setNewsTradeCommodityName(commodity.getCommodityName());
        f10.setNewsExchange(commodity.getExchange() == null ? "" : commodity.getExchange().getExchangeName());
        String[] parts = commodityNo.split("\\|");
        f10.setNewsTradeCode(parts[parts.length - 1]);
        f10.setNewsUnit(String.valueOf(commodity.getPriceMultiple()));
        f10.setNewsTick(formatPrice(commodity, commodity.getTickPrice()));
        f10.setNewsTradingMargin(StarApiAndroid.S_GetCommodityField(commodityNo, "margin"));
        f10.setNewsTradingTime(StarApiAndroid.S_GetCommodityField(commodityNo, "sessions"));
        f10.setNewsOffUnit(StarApiAndroid.S_GetCommodityField(commodityNo, "quoteUnit"));
        // an option's room is its underlying futures' limit (the commodity's target), not a share of an option's price
        f10.setNewsRaisingLimit(priceLimit(commodityNo.contains("|O|") ? commodity.getTargetCommodity1().getCommodityNo() : commodityNo));
        f10.setNewsContractMonth(StarApiAndroid.S_GetCommodityField(commodityNo, "months"));
        f10.setNewsLastTradingDate(StarApiAndroid.S_GetCommodityField(commodityNo, "lastTrade"));
        f10.setNewsLastDeliveryDate(StarApiAndroid.S_GetCommodityField(commodityNo, "lastDelivery"));
        f10.setNewsDeliveryGrade(StarApiAndroid.S_GetCommodityField(commodityNo, "grade"));
        f10.setNewsDeliverySite(StarApiAndroid.S_GetCommodityField(commodityNo, "place"));
        f10.setNewsDeliveryMethod(StarApiAndroid.S_GetCommodityField(commodityNo, "method"));
        f10.setNewsDeliveryUnit(StarApiAndroid.S_GetCommodityField(commodityNo, "deliveryUnit"));
        post(new NewsEvent(124, f10));
        return 0;
    }

    /** A commodity's daily price limit, as a share of the previous settle of its first contract with limits (8%: "±8%"). */
    private static String priceLimit(String commodityNo) {
        for (String no : StarApiAndroid.S_GetAllContractNo()) {
            QuoteBetData quote = no.startsWith(commodityNo + "|") ? new QuoteBetData(getQuoteContract(no)) : null;
            if (quote != null && quote.getLimitUpPrice() > 0 && quote.getPreSettlePrice() > 0) {
                double percent = (quote.getLimitUpPrice() / quote.getPreSettlePrice() - 1) * 100;
                return "±" + new DecimalFormat("0.#").format(percent) + "%";
            }
        }
        return DataApi.getInstance().getContext().getString(R.string.es_data_no_price_limit);
    }

    /** The trading days (newest first) of the last days, as NewsEvent 8205 (none: 8206). */
    public static int getChampionDate(String now, int days) {
        JSONArray dates = new JSONArray();
        for (String date : StarApiAndroid.S_GetTradeDays(days)) {
            dates.add(date);
        }
        post(dates.isEmpty() ? new NewsEvent(8206) : new NewsEvent(8205, dates));
        return 0;
    }

    /**
     * The members ranked in a commodity or contract on a trading day, as NewsEvent 8195: "Position"
     * (volume), "Buy" (long) and "Sell" (short) lists of {rank, member, qty, chg, type}; none: 8196.
     */
    public static int getChampionContractRank(String key, String date) {
        JSONObject data = new JSONObject();
        String[] lists = {"Position", "Buy", "Sell"};
        for (String list : lists) {
            data.put(list, new JSONArray());
        }
        List<String[]> rows = StarApiAndroid.S_GetChampionRank(key, date);
        for (String[] row : rows) {
            JSONObject position = new JSONObject();
            position.put("type", Integer.parseInt(row[0]));
            position.put("rank", Integer.parseInt(row[1]));
            position.put("member", row[2]);
            position.put("qty", Integer.parseInt(row[3]));
            position.put("chg", Integer.parseInt(row[4]));
            data.getJSONArray(lists[Integer.parseInt(row[0]) - 1]).add(position);
        }
        post(rows.isEmpty() ? new NewsEvent(8196).setSrvError(-1, "") : new NewsEvent(8195, data));
        return 0;
    }

    /** The contracts of a commodity ranked on a trading day, as NewsEvent 8197 (none: 8198). */
    public static int getChampionContractOfCommodity(String commodityNo, String date) {
        JSONArray contracts = new JSONArray();
        contracts.addAll(StarApiAndroid.S_GetChampionContracts(commodityNo, date));
        post(contracts.isEmpty() ? new NewsEvent(8198).setSrvError(-1, "") : new NewsEvent(8197, contracts));
        return 0;
    }

    /**
     * A member company's positions in each contract of a commodity on a trading day, as NewsEvent
     * 8199 [{code, qty, chg}] (none: 8200); type 1 volume, 2 long, 3 short, 4 net (long less short).
     */
    public static int getChampionStructOfCompany(String commodityNo, String company, String date, int type) {
        JSONArray structs = new JSONArray();
        for (String contractNo : StarApiAndroid.S_GetChampionContracts(commodityNo, date)) {
            long qty = 0;
            long chg = 0;
            boolean ranked = false;
            for (String[] row : StarApiAndroid.S_GetChampionRank(contractNo, date)) {
                int kind = Integer.parseInt(row[0]);
                if (row[2].equals(company) && (kind == type || type == 4 && kind > 1)) {
                    int sign = type == 4 && kind == 3 ? -1 : 1;
                    qty += sign * Long.parseLong(row[3]);
                    chg += sign * Long.parseLong(row[4]);
                    ranked = true;
                }
            }
            if (ranked) {
                JSONObject struct = new JSONObject();
                struct.put("code", getContractCode(contractNo));
                struct.put("qty", qty);
                struct.put("chg", chg);
                structs.add(struct);
            }
        }
        post(structs.isEmpty() ? new NewsEvent(8200).setSrvError(-1, "") : new NewsEvent(8199, structs));
        return 0;
    }

    // ---------------------------------------------------------------- formatting

    public static String formatPrice(Commodity commodity, double price) {
        return QuoteApi.formatPrice(commodity, price);
    }

    public static String formatPrice(Commodity commodity, double price, boolean removeStayZero) {
        return QuoteApi.formatPriceWithFlag(commodity, price, removeStayZero);
    }

    public static String formatTime(String timeStamp, int format) {
        return QuoteApi.formatTime(timeStamp, format);
    }

    /**
     * A price of the order entry to a double on the commodity's tick: buys round down, sells up,
     * so that the order never pays more than typed.
     */
    public static double formatOrderPrice(Contract contract, String price, char direct) {
        if (contract == null || contract.getCommodity() == null) {
            return 0;
        }
        double value = Double.parseDouble(getDoubleStrFromFractionStr(price, contract.getCommodity().getPriceDeno()));
        double tick = contract.getCommodity().getTickPrice();
        if (tick <= 0) {
            return value;
        }
        BigDecimal steps = new BigDecimal(Double.toString(value)).divide(new BigDecimal(Double.toString(tick)), 6,
                BigDecimal.ROUND_HALF_UP);
        steps = steps.setScale(0, direct == 'B' ? BigDecimal.ROUND_FLOOR : BigDecimal.ROUND_CEILING);
        return steps.multiply(new BigDecimal(Double.toString(tick))).doubleValue();
    }

    /**
     * "12 1/4" (whole, numerator over denominator) to "12.25"; a plain number is returned as it is.
     */
    public static String getDoubleStrFromFractionStr(String price, int deno) {
        if (price == null) {
            return "0";
        }
        price = price.trim();
        int slash = price.indexOf('/');
        if (slash < 0) {
            return price.isEmpty() ? "0" : price;
        }
        String[] wholeAndNum = price.substring(0, slash).trim().split(" ");
        double whole = wholeAndNum.length > 1 ? Double.parseDouble(wholeAndNum[0]) : 0;
        double num = Double.parseDouble(wholeAndNum[wholeAndNum.length - 1]);
        double den = Double.parseDouble(price.substring(slash + 1).trim());
        double value = whole < 0 ? whole - num / den : whole + num / den;
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    // ---------------------------------------------------------------- trade login

    /** The futures companies of the engine's data. */
    public static List<CloudTradeCompany> getCloudTradeCompanyData(String packageNo, String companyNo) {
        List<CloudTradeCompany> list = new ArrayList<>();
        for (String[] c : StarApiAndroid.S_GetCompanies()) {
            if (companyNo != null && !companyNo.isEmpty() && !companyNo.equals(c[0])) {
                continue;
            }
            CloudTradeCompany company = new CloudTradeCompany();
            company.setCompanyNo(c[0]);
            company.setCompanyName(c[1]);
            company.setAddrTypeNo(c[2]);
            company.setAddrTypeName(c[3]);
            company.setTradeApi(c[4]);
            company.setSimulateTrade(c[5].isEmpty() ? 'N' : c[5].charAt(0));
            list.add(company);
        }
        return list;
    }

    /**
     * Sends a trade login; the answer is TradeEvent 97 (TradeLoginRsp) and, on success, 82.
     */
    public static int tradeLogin(TradeLogin tradeLogin, String password) {
        return StarApiAndroid.S_TradeLogin(tradeLogin.getCompanyNo(), tradeLogin.getUserNo(),
                tradeLogin.getAddrTypeNo(), password);
    }

    /** Note the order: address type first. 0 when logged out. */
    public static int tradeLogout(String addrTypeNo, String companyNo, String userNo) {
        return StarApiAndroid.S_TradeLogout(companyNo, userNo, addrTypeNo);
    }

    /** The engine keeps several accounts logged in at once. */
    public static boolean isTradeMutLogin() {
        return true;
    }

    public static String[] getTradeDate(String companyNo, String userNo) {
        return new String[]{StarApiAndroid.S_GetTradeDate(companyNo, userNo)};
    }

    public static boolean isEstarTradeApi(String tradeApi) {
        return tradeApi != null && tradeApi.startsWith("Estar");
    }

    /** Whether an account trades through the foreign-futures (Dipper) trade API. */
    public static boolean isDipperTradeStar(TradeLogin login) {
        return login != null && "DipperTradeApi".equals(login.getTradeApi());
    }

    /** The trade server address of an account: its company's, on loopback for the stand-in. */
    public static AddrInfo getAddrInfo(char type, String companyNo, String userNo, String addrTypeNo) {
        AddrInfo info = new AddrInfo();
        info.setIp(StarApiAndroid.S_GetServerAddress());
        info.setPort(0);
        return info;
    }

    public static TrdSecondCheckCodeInfo getSMSAuthMethod(String companyNo, String userNo, String addrTypeNo) {
        TrdSecondCheckCodeInfo info = new TrdSecondCheckCodeInfo();
        info.setSendType('M');
        info.setSendAccount(StarApiAndroid.S_GetAccountField(companyNo, userNo, "sms"));
        return info;
    }

    /** Asks for an SMS code; answered with TradeEvent 123 (TrdSecondCheckCodeRsp). */
    public static int qrySMSAuthCode(String companyNo, String userNo, String addrTypeNo, char type, String mark) {
        TrdSecondCheckCodeRsp rsp = new TrdSecondCheckCodeRsp();
        rsp.setSecondSerialID(StarApiAndroid.S_NewSmsCode(companyNo, userNo));
        rsp.setEffectiveTime(60);
        post(new TradeEvent(123, rsp).setAccount(companyNo, userNo, addrTypeNo));
        return 0;
    }

    /** Checks an SMS code: 0 right (TradeEvent 116 follows), -1 wrong. */
    public static int SMSAuthCode(String companyNo, String userNo, String addrTypeNo, String code, char method) {
        boolean ok = StarApiAndroid.S_CheckSmsCode(companyNo, userNo, addrTypeNo, code);
        post(new TradeEvent(116).setAccount(companyNo, userNo, addrTypeNo)
                .setSrvError(ok ? 0 : -1, ok ? "" : "wrong code"));
        return ok ? 0 : -1;
    }

    public static int SMSAuthCode(String companyNo, String userNo, String addrTypeNo, String code, boolean remember) {
        return SMSAuthCode(companyNo, userNo, addrTypeNo, code, remember ? 'Y' : 'N');
    }

    /** Confirms a settlement bill: TradeEvent 118 answers (error 0 when taken). */
    public static int billConfirm(BillConfirmReq req) {
        int ret = StarApiAndroid.S_ConfirmBill(req.getCompanyNo(), req.getUserNo(), req.getAddressNo());
        post(new TradeEvent(118, req).setAccount(req.getCompanyNo(), req.getUserNo(),
                req.getAddressNo()).setSrvError(ret, ret == 0 ? "" : "not logged in"));
        return ret;
    }

    public static int forceChangePassword(String companyNo, String userNo, String addrTypeNo, String newPassword) {
        return StarApiAndroid.S_ChangePassword(companyNo, userNo, addrTypeNo, newPassword);
    }

    /** Asks the engine whether the account may reset its password; TradeEvent 87 carries its answer (10065 yes). */
    public static int resetPwdPermissionsQry(TradeLogin tradeLogin) {
        int code = StarApiAndroid.S_ResetPwdPermission(tradeLogin.getCompanyNo(), tradeLogin.getUserNo(),
                tradeLogin.getAddrTypeNo());
        post(new TradeEvent(87).setAccount(tradeLogin.getCompanyNo(), tradeLogin.getUserNo(),
                tradeLogin.getAddrTypeNo()).setSrvError(code, ""));
        return 0;
    }

    // ---------------------------------------------------------------- trade data

    public static List<MoneyData> getMoneyData(String companyNo, String userNo, String addrTypeNo) {
        List<MoneyData> list = new ArrayList<>();
        MoneyData money = StarApiAndroid.S_GetMoneyData(companyNo, userNo, addrTypeNo);
        if (money != null) {
            list.add(money);
        }
        return list;
    }

    /**
     * The positions of an account, those of one contract when contractNo is given; at most
     * count when count is above 0.
     */
    public static List<PositionData> getPositionData(String companyNo, String userNo, String addrTypeNo,
                                                     String contractNo, int count, boolean asc) {
        List<PositionData> list = new ArrayList<>();
        for (PositionData p : StarApiAndroid.S_GetPositionData(companyNo, userNo, addrTypeNo)) {
            if ((contractNo == null || contractNo.isEmpty() || contractNo.equals(p.getContractNo()))
                    && (count <= 0 || list.size() < count)) {
                list.add(asc ? list.size() : 0, p);
            }
        }
        return list;
    }

    /**
     * Positions summed per contract and direction (and hedge flag when it is given).
     */
    public static List<PositionData> getSumPositionData(String companyNo, String userNo, String addrTypeNo,
                                                        String contractNo, char hedge, boolean asc) {
        List<PositionData> list = new ArrayList<>();
        for (PositionData p : getPositionData(companyNo, userNo, addrTypeNo, contractNo, -1, asc)) {
            if (hedge != '\0' && hedge != p.getHedge()) {
                continue;
            }
            PositionData sum = null;
            for (PositionData s : list) {
                if (s.getContractNo().equals(p.getContractNo()) && s.getDirect() == p.getDirect()) {
                    sum = s;
                }
            }
            if (sum == null) {
                list.add(p);
                continue;
            }
            BigInteger qty = sum.getPositionQty().add(p.getPositionQty());
            sum.setPositionPrice((sum.getPositionPrice() * sum.getPositionQty().doubleValue()
                    + p.getPositionPrice() * p.getPositionQty().doubleValue()) / qty.doubleValue());
            sum.setPositionQty(qty);
            sum.setFloatProfit(sum.getFloatProfit() + p.getFloatProfit());
        }
        return list;
    }

    public static PositionData getContractPositionData(String companyNo, String userNo, String addrTypeNo,
                                                       Contract contract, char direct, char hedge) {
        if (contract == null) {
            return null;
        }
        for (PositionData p : getPositionData(companyNo, userNo, addrTypeNo, contract.getContractNo(), -1, true)) {
            if (p.getDirect() == direct && (hedge == '\0' || p.getHedge() == hedge)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Orders of an account. type 'C' gives the stop and conditional orders, any other the plain
     * ones; state '\0' all, else that state; orderNo one order; at most
     * count when count is above 0; oldest first when asc.
     */
    public static List<OrderData> getOrderData(String companyNo, String userNo, String addrTypeNo, char type,
                                               char state, String orderNo, int count, boolean asc) {
        List<OrderData> list = new ArrayList<>();
        for (OrderData o : StarApiAndroid.S_GetOrderData(companyNo, userNo, addrTypeNo)) {
            boolean strategy = o.getStrategyType() != '\0' && o.getStrategyType() != 'N';
            if (orderNo != null && !orderNo.isEmpty()) {
                if (!orderNo.equals(o.getOrderNo())) {
                    continue;
                }
            } else if ((type == 'C') != strategy) {
                continue;
            }
            if (state != '\0' && state != o.getOrderState()) {
                continue;
            }
            if (count > 0 && list.size() >= count) {
                break;
            }
            list.add(asc ? list.size() : 0, o);
        }
        return list;
    }

    /** The working (queued or partly filled) plain orders. */
    public static List<OrderData> getPutOrderData(String companyNo, String userNo, String addrTypeNo, char type,
                                                  String contractNo, int count, boolean asc) {
        List<OrderData> list = new ArrayList<>();
        for (OrderData o : getOrderData(companyNo, userNo, addrTypeNo, type, '\0', "", -1, asc)) {
            if ((o.getOrderState() == '4' || o.getOrderState() == '5')
                    && (contractNo == null || contractNo.isEmpty() || contractNo.equals(o.getContractNo()))
                    && (count <= 0 || list.size() < count)) {
                list.add(o);
            }
        }
        return list;
    }

    /** The stop orders hanging on an order. */
    public static List<OrderData> getStopLossOrderByOrder(String companyNo, String userNo, String addrTypeNo,
                                                          String orderNo) {
        return getStopLossOrderByOrder(companyNo, userNo, addrTypeNo, orderNo, '\0');
    }

    /** The stop orders hanging on an order, of one strategy type unless type is '\0'. */
    public static List<OrderData> getStopLossOrderByOrder(String companyNo, String userNo, String addrTypeNo,
                                                          String parentNo, char type) {
        List<OrderData> list = new ArrayList<>();
        for (OrderData o : StarApiAndroid.S_GetOrderData(companyNo, userNo, addrTypeNo)) {
            if (parentNo != null && parentNo.equals(o.getParentNo())
                    && o.getStrategyType() != '\0' && (type == '\0' || type == o.getStrategyType())) {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * What can be closed of the position on side direct: available in all, and of it
     * availableT opened today.
     */
    public static AvailableQty getAvailableQty(Contract contract, char direct, char hedge, String companyNo,
                                               String userNo, String addrTypeNo) {
        AvailableQty qty = new AvailableQty();
        // direct is the side of the position being closed: every caller passes it so (a sell
        // checks the buy position, EsInsertOrderHelper.insertOrderCover).
        PositionData p = getContractPositionData(companyNo, userNo, addrTypeNo, contract, direct, hedge);
        if (p != null) {
            qty.setAvailable(p.getCanCoverQty());
            BigInteger today = p.getPositionQty().subtract(p.getPrePositionQty());
            qty.setAvailableT(today.min(p.getCanCoverQty()).max(BigInteger.ZERO));
        }
        return qty;
    }

    /** The lots held of the contract on side direct (both callers read it as the position on that side). */
    public static int getOrderNum(String companyNo, String userNo, String addrTypeNo, Contract contract, char direct,
                                  char hedge) {
        PositionData p = getContractPositionData(companyNo, userNo, addrTypeNo, contract, direct, hedge);
        return p == null ? 0 : p.getPositionQty().intValue();
    }

    /** The margin that one lot of the contract binds at a price. */
    public static double getMargin(String contractNo, double price) {
        return StarApiAndroid.S_GetMargin(contractNo, price);
    }

    /** {long, short} quantities of a contract that could be locked against each other. */
    public static BigInteger[] getLockQty(String companyNo, String userNo, String addrTypeNo, String contractNo) {
        BigInteger[] qty = {BigInteger.ZERO, BigInteger.ZERO};
        for (PositionData p : getPositionData(companyNo, userNo, addrTypeNo, contractNo, -1, true)) {
            int i = p.getDirect() == 'B' ? 0 : 1;
            qty[i] = qty[i].add(p.getCanCoverQty());
        }
        return qty;
    }

    /** Option positions that offset each other (long and short of one contract). */
    public static int getCanSelfHedgingNum(Contract contract, char direct, char hedge, String companyNo,
                                           String userNo, String addrTypeNo) {
        if (contract == null) {
            return 0;
        }
        BigInteger[] qty = getLockQty(companyNo, userNo, addrTypeNo, contract.getContractNo());
        return qty[0].min(qty[1]).intValue();
    }

    // ---------------------------------------------------------------- orders

    private static OrderData toOrderData(InsertOrder insert) {
        OrderData o = new OrderData();
        o.setCompanyNo(insert.getCompanyNo());
        o.setUserNo(insert.getUserNo());
        o.setAddressNo(insert.getAddressNo());
        String contractNo = insert.getContractNo();
        if (contractNo == null && insert.getContract() != null) {
            contractNo = insert.getContract().getContractNo();
        }
        o.setContractNo(contractNo);
        o.setOrderType(insert.getOrderType() == '\0' ? '2' : insert.getOrderType());
        o.setOrderWay(insert.getOrderWay());
        o.setValidType(insert.getValidType());
        o.setDirect(insert.getDirect());
        o.setOffset(insert.getOffset() == '\0' ? 'O' : insert.getOffset());
        o.setHedge(insert.getHedge());
        Contract contract = getContract(contractNo);
        String price = insert.getOrderPrice();
        o.setOrderPrice(price == null || price.isEmpty() ? 0 : Double.parseDouble(
                getDoubleStrFromFractionStr(price, contract == null ? 1 : contract.getCommodity().getPriceDeno())));
        o.setOrderPriceType(insert.getOrderPriceType());
        o.setOrderPriceOver(insert.getOrderPriceOver());
        o.setOrderQty(insert.getOrderQty());
        o.setStrategyType(insert.getStrategyType());
        o.setTriggerPrice(insert.getTriggerPrice());
        o.setTriggerMode(insert.getTriggerMode());
        o.setTriggerCondition(insert.getTriggerCondition());
        o.setStopPrice(insert.getStopPrice());
        o.setStopPriceType(insert.getStopPriceType());
        o.setParentNo(insert.getParentNo());
        o.setAddOne(insert.isAddOne());
        return o;
    }

    /**
     * Sends an order; its states come back as TradeEvent 99 (fills as 100, the position as
     * 101, money as 102; stop and conditional orders as 115). The (last) order's request id once
     * sent, -1 not logged in, -1010 above the largest single order (unless a maxOrderQty splits it).
     */
    public static int tradeOrder(InsertOrder insertOrder) {
        OrderData order = toOrderData(insertOrder);
        BigInteger qty = order.getOrderQty();
        BigInteger max = insertOrder.getMaxOrderQty();
        int ret;
        if (max != null && max.signum() > 0 && qty.compareTo(max) > 0) {
            // separate orders: the quantity goes out in pieces of at most max
            ret = 0;
            for (BigInteger left = qty; left.signum() > 0 && ret >= 0; left = left.subtract(max)) {
                OrderData piece = toOrderData(insertOrder);
                piece.setOrderQty(left.min(max));
                ret = StarApiAndroid.S_InsertOrder(piece);
            }
        } else if (exceedsSingleOrder(order.getContractNo(), qty)) {
            ret = -1010;
        } else {
            ret = StarApiAndroid.S_InsertOrder(order);
        }
        EsLog.d(TAG, "tradeOrder " + insertOrder.getContractNo() + " ret = " + ret);
        return ret;
    }

    /** Above the commodity's largest single order. */
    private static boolean exceedsSingleOrder(String contractNo, BigInteger qty) {
        Contract contract = getContract(contractNo);
        BigInteger limit = contract == null || contract.getCommodity() == null ? null
                : contract.getCommodity().getMaxSingleOrderQty();
        return limit != null && limit.signum() > 0 && qty != null && qty.compareTo(limit) > 0;
    }

    public static int openTradeOrder(InsertOrder insertOrder) {
        insertOrder.setOffset('O');
        return tradeOrder(insertOrder);
    }

    /** A close; closeT closes today's position ('T') where the commodity tells it apart. Nothing goes for 0 lots. */
    public static int coverTradeOrder(InsertOrder insertOrder, boolean closeT) {
        if (BigInteger.ZERO.equals(insertOrder.getOrderQty())) {
            return 0;
        }
        insertOrder.setOffset(closeT ? 'T' : 'C');
        return tradeOrder(insertOrder);
    }

    /** Locks a position by opening lockQty the other way. */
    public static int lockOrder(InsertOrder insertOrder, BigInteger lockQty) {
        insertOrder.setOrderQty(lockQty);
        insertOrder.setOffset('O');
        return tradeOrder(insertOrder);
    }

    /**
     * An opening order with its stop-loss, take-profit and break-even orders, which wait for
     * the opening order to fill. Null stop orders are skipped.
     */
    public static int openWithStopLossOrder(InsertOrder open, InsertOrder loss, InsertOrder profit, InsertOrder breakEven) {
        OrderData openOrder = toOrderData(open);
        openOrder.setOffset('O');
        int ret = StarApiAndroid.S_InsertOrder(openOrder);
        if (ret < 0) {
            return ret;
        }
        for (InsertOrder stop : new InsertOrder[]{loss, profit, breakEven}) {
            if (stop != null) {
                stop.setParentNo(openOrder.getOrderNo());
                tradeOrder(stop);
            }
        }
        return 0;
    }

    public static int modifyTradeOrder(OrderData order, double price, BigInteger qty) {
        return StarApiAndroid.S_ModifyOrder(order.getCompanyNo(), order.getUserNo(), order.getAddressNo(),
                order.getOrderNo(), price, qty);
    }

    /** maxQty is the exchange's largest single order; a larger change is refused (-1010). */
    public static int modifyTradeOrder(OrderData order, double price, BigInteger qty, BigInteger maxQty) {
        if (maxQty != null && maxQty.signum() > 0 && qty.compareTo(maxQty) > 0) {
            return -1010;
        }
        return modifyTradeOrder(order, price, qty);
    }

    public static int deleteTradeOrder(OrderData order) {
        return StarApiAndroid.S_CancelOrder(order.getCompanyNo(), order.getUserNo(), order.getAddressNo(),
                order.getOrderNo());
    }

    public static int suspendTradeOrder(OrderData order) {
        return StarApiAndroid.S_SuspendOrder(order.getCompanyNo(), order.getUserNo(), order.getAddressNo(),
                order.getOrderNo(), true);
    }

    public static int resumeTradeOrder(OrderData order) {
        return StarApiAndroid.S_SuspendOrder(order.getCompanyNo(), order.getUserNo(), order.getAddressNo(),
                order.getOrderNo(), false);
    }

    /** A price warning; when it triggers, MonitorEvent 129 brings the MonitorOrder. 0 taken. */
    public static int insertMonitorOrder(MonitorOrderInsert insert) {
        return StarApiAndroid.S_InsertMonitorOrder(insert);
    }

    /** The price warnings put in, waiting and reached. */
    public static List<MonitorOrder> getMonitorOrderData() {
        return StarApiAndroid.S_GetMonitorOrderData();
    }

    public static int deleteMonitorOrder(String orderNo) {
        return StarApiAndroid.S_DeleteMonitorOrder(orderNo);
    }

    /**
     * Fills of an account; contractNo, when not empty, keeps that contract's; at most count when count is
     * above 0; oldest first when asc.
     */
    public static List<MatchData> getMatchData(String companyNo, String userNo, String addrTypeNo,
                                               String contractNo, int count, boolean asc) {
        List<MatchData> list = new ArrayList<>();
        for (MatchData m : StarApiAndroid.S_GetMatchData(companyNo, userNo, addrTypeNo)) {
            if (contractNo != null && !contractNo.isEmpty() && !contractNo.equals(m.getContractNo())) {
                continue;
            }
            if (count > 0 && list.size() >= count) {
                break;
            }
            list.add(asc ? list.size() : 0, m);
        }
        return list;
    }
}
