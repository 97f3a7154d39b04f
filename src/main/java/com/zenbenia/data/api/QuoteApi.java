/*
 * Connects the app's quote screens to the native quote library exposed through StarApiAndroid and
 * UnixJNI. Login, subscribe and unsubscribe calls pass straight through to that library.
 * Code-table queries (option exchanges, commodities, series, contract pairs and plate contracts)
 * read the CodeTable singleton when particular bits of its update code are set. Otherwise they
 * size an array from a native count call and let a native data call fill it. Historical queries
 * unpack packed SByteObject buffers through ByteToObjectUtil and align minute bars to the
 * commodity's calculated time buckets, filling gaps and keeping a running volume-weighted average
 * price. Apart from the CodeTable and PlateDataManager singletons and the native library, no state
 * is kept between calls.
 */
package com.zenbenia.data.api;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.Exchange;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.common.bean.QuoteLoginInfo;
import com.zenbenia.data.quote.bean.HisDetailData;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.HisQuoteTimeBucket;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.data.quote.bean.PlateContent;
import com.zenbenia.data.quote.bean.QuoteField;
import com.zenbenia.data.util.ByteToObjectUtil;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.database.codetable.CodeTable;
import com.zenbenia.plate.PlateDataManager;
import com.star.mobile.JNILongPoint;
import com.star.mobile.SByteObject;
import com.star.mobile.SCommodity;
import com.star.mobile.SContract;
import com.star.mobile.SExchange;
import com.star.mobile.SHisQuoteData;
import com.star.mobile.SImpliedDepthL2;
import com.star.mobile.SOptionContractPair;
import com.star.mobile.SOptionSeries;
import com.star.mobile.SQLoginInfo;
import com.star.mobile.SQuoteFieldL2;
import com.star.mobile.SQuoteSnapShot;
import com.star.mobile.SQuoteSnapShotL2;
import com.star.mobile.StarApiAndroid;
import com.star.mobile.UnixJNI;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Stateless, package-private helper made only of static methods. Most code-table lookups choose at
 * call time between the CodeTable cache and the native library, so the same call can read a
 * different source once the cache's update code changes.
 */
class QuoteApi {

    /**
     * Log tag used by every EsLog call in this class.
     */
    private static final String TAG = "EsQuoteApi";

    /**
     * Returns 1 when either argument is null and 2 when the password is empty, without calling the
     * native library. In every other case it returns the native S_ReLoginQuote result, so callers
     * must not read 1 or 2 as native codes without checking the arguments themselves.
     */
    static int reLoginQuote(String password, String key) {

        if (password == null || key == null) {
            return 1;
        }

        if (password.isEmpty()) {
            return 2;
        }

        return StarApiAndroid.S_ReLoginQuote(password, key);
    }

    /**
     * Calls the native relogin with two empty strings and so bypasses the argument checks in
     * reLoginQuote, which would return 2 for an empty password.
     */
    static int reLoginQuoteDefault() {
        return StarApiAndroid.S_ReLoginQuote("", "");
    }

    /**
     * The native call fills the fresh SQLoginInfo in place. Its return code is only logged, so the
     * converted info is returned even when the call did not fill the object.
     */
    static QuoteLoginInfo getQuoteLoginInfo() {
        SQLoginInfo sqLoginInfo = new SQLoginInfo();

        EsLog.d(TAG, "quoteLoginInfo, ret = " + StarApiAndroid.S_GetCurQLoginInfo(sqLoginInfo));

        return sqLoginInfo.toQuoteLoginInfo();
    }

    static boolean isQuoteLogin() {
        return UnixJNI.S_IsQuoteLogin();
    }

    static int subQuote(String contractNo) {
        return StarApiAndroid.S_SubQuote(contractNo);
    }

    static int unsubQuote(String contractNo) {
        return StarApiAndroid.S_UnsubQuote(contractNo);
    }

    /**
     * Subscribes historical quotes with the period character 'D' and a new JNILongPoint(0L) whose
     * value is never read back here.
     */
    static int subHisQuote(String contractNo) {
        return StarApiAndroid.S_SubHisQuote(contractNo, 'D', new JNILongPoint(0L));
    }

    static int unsubHisQuote(String contractNo) {
        return StarApiAndroid.S_UnsubHisQuote(contractNo);
    }

    /**
     * Logs the request, then forwards the contract and the day timestamp to the native minute
     * subscription. The JNILongPoint passed in is discarded.
     */
    static int subMinuteQuote(String contractNo, long beginDayTimeStamp) {
        EsLog.d(TAG, "subMinQuote contractNo = " + contractNo + ", day = " + beginDayTimeStamp);
        return StarApiAndroid.S_SubMinuteQuote(contractNo, beginDayTimeStamp, new JNILongPoint(0L));
    }

    static int unsubMinuteQuote(String contractNo, long beginDayTimeStamp) {
        return StarApiAndroid.S_UnsubMinuteQuote(contractNo, beginDayTimeStamp);
    }

    static int unsubHisMinuteAll() {
        return StarApiAndroid.S_UnsubHisMinuteAll();
    }

    /**
     * The bulk unsubscribes are thin wrappers around the native library. The historical one goes
     * through UnixJNI, while the others go through StarApiAndroid.
     */
    static int unsubAllQuote() {
        return StarApiAndroid.S_UnsubAllQuote();
    }

    static int unsubAllHisQuote() {
        return UnixJNI.S_UnsubAllHisQuote();
    }

    // Whole days from startDate to endDate, never negative; 0 if a date can't be parsed.
    private static int daysBetween(String startDate, String endDate, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Read in UTC, whose days are all 24 hours, so a daylight-saving change between the dates
        // costs no day.
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long days;
        try {
            days = (format.parse(endDate).getTime() - format.parse(startDate).getTime()) / 86400000L;
        } catch (ParseException e) {
            e.printStackTrace();
            days = 0L;
        }
        // Integer division truncates, and an end date earlier than the start date is clamped to 0.
        // For example, ten days back gives -10, which becomes 0.
        return (int) Math.max(0L, days);
    }

    /**
     * Returns null when neither source yields a commodity.
     */
    static Commodity queryCommodity(String exchangeNo, String commodityType, String commodityNo,
                                    String contractNo) {
        SCommodity[] sCommodities = new SCommodity[1];
        Commodity commodity = null;
        // When bit 4 of the update code is set, only contractNo is used, as the cache key. The
        // exchange, type and commodity arguments matter only on the native path.
        if ((CodeTable.getInstance().getUpdateCode() & 4) == 4) {
            commodity = CodeTable.getInstance().getCommodity(contractNo);
        } else {
            // Passes a one-slot array with capacity 1, so at most one commodity is read back. The
            // slot stays null when nothing matches.
            StarApiAndroid.S_GetTCommodityData(exchangeNo, commodityType, commodityNo, contractNo,
                    sCommodities, 1L, (byte) 0);

            if (sCommodities[0] != null) {
                commodity = sCommodities[0].toCommodity();
            }
        }
        return commodity;
    }

    public static String formatPrice(Commodity commodity, double price) {
        return formatPriceWithFlag(commodity, price, false);
    }

    /**
     * A null commodity, or a null result from the native formatter, both yield four em dashes.
     * Precision and denominator come from the commodity, and removeStayZero is passed to the
     * native formatter as byte 1 or 0.
     */
    static String formatPriceWithFlag(Commodity commodity, double price, boolean removeStayZero) {
        if (commodity == null) {
            return "\u2014\u2014\u2014\u2014";
        }

        String priceStr = StarApiAndroid.S_FormatPrice(price, commodity.getPricePrec(),
                commodity.getPriceDeno(), removeStayZero ? (byte) 1 : (byte) 0);
        return priceStr == null ? "\u2014\u2014\u2014\u2014" : priceStr;
    }

    /**
     * Forwards the query flag and the list to the native contract-sort query. Only the flag is
     * logged.
     */
    static int qryContractSort(char queryFlag, String[] queryList) {
        EsLog.d(TAG, "qryContractSort, type = " + queryFlag);
        return StarApiAndroid.S_QryContractSort(queryFlag, queryList);
    }

    /**
     * Expects a digit timestamp laid out as century+year, month, day, hour, minute, second and
     * then milliseconds, 17 digits in all. It must not be null. Shorter numeric input is parsed as
     * a long and left-padded with zeros, and non-numeric short input returns "". Input of 17 or
     * more characters is sliced as given.
     */
    static String formatTime(String timeStamp, int format) {
        if (timeStamp.length() < 17) {
            try {
                // if the len of timeStamp < 17 , fill the "0"
                timeStamp = String.format(Locale.getDefault(), "%017d", Long.parseLong(timeStamp));
            } catch (NumberFormatException e) {
                EsLog.e(TAG, "formatTime error", e);
                return "";
            }
        }

        // Year is the two digits at index 2 and 3, so the century digits are dropped. All six
        // fields are cut out before the switch reads any of them.
        String year = timeStamp.substring(2, 4);
        String month = timeStamp.substring(4, 6);
        String day = timeStamp.substring(6, 8);

        String hour = timeStamp.substring(8, 10);
        String minute = timeStamp.substring(10, 12);
        String second = timeStamp.substring(12, 14);

        // The format code picks a single field (0 to 5) or a combination (10, 11 and 20 to 23).
        // Any other code returns "". Code 20 gives six digits, two-digit year plus month plus day,
        // and getHisMinData relies on that form.
        switch (format) {
            case 0:
                return year;
            case 1:
                return month;
            case 2:
                return day;
            case 3:
                return hour;
            case 4:
                return minute;
            case 5:
                return second;
            case 10:
                return hour + ":" + minute;
            case 11:
                return minute + ":" + second;
            case 20:
                return year + month + day;
            case 21:
                return hour + ":" + minute + ":" + second;
            case 22:
                // A day of "00" is rendered without its day part, so the result is year/month
                // only.
                if ("00".equals(day)) {
                    return year + "/" + month;
                }
                return year + "/" + month + "/" + day;
            case 23:
                return month + "/" + day;
        }
        return "";
    }

    /**
     * Never returns null. Entries are taken from the cache when bit 8 of the update code is set,
     * otherwise from the native library one exchange at a time.
     */
    static List<Commodity> getOptionCommodities() {
        List<Commodity> commodities = new ArrayList<>();

        if ((CodeTable.getInstance().getUpdateCode() & 8) == 8) {
            List<Commodity> cacheData = CodeTable.getInstance().getOptionCommodity();
            for (Commodity commodity : cacheData) {
                // Only the cache path drops commodities whose number the native forbidden-code
                // check flags. The native path adds every non-null commodity it gets.
                if (commodity != null && !isForbiddenCode(commodity.getCommodityNo())) {
                    commodities.add(commodity);
                }
            }
        } else {
            List<Exchange> exchanges = EsDataApi.getOptionExchange();
            for (Exchange exchange : exchanges) {
                if (exchange == null) {
                    continue;
                }

                // The array is sized from the native count for that exchange, and the native data
                // call fills up to that length. Unfilled slots stay null and are skipped below.
                // The returned count is only logged.
                SCommodity[] commodityArr = new SCommodity[StarApiAndroid
                        .S_GetOptionCommodityCount(exchange.getExchangeNo())];
                int count = StarApiAndroid.S_GetOptionCommodityData(exchange.getExchangeNo(), "",
                        commodityArr, commodityArr.length, (byte) 0);

                EsLog.d(TAG, "getCommodityOfExchange, exchange = " + exchange.toString()
                        + ", count = " + count);

                for (SCommodity commodity : commodityArr) {
                    if (commodity != null) {
                        commodities.add(commodity.toCommodity());
                    }
                }
            }
        }

        return commodities;
    }

    /**
     * With bit 8 set, the exchanges are derived from the cached option commodities, so an exchange
     * with no option commodity does not appear.
     */
    static List<Exchange> getOptionExchanges() {
        List<Exchange> exchangeList = new ArrayList<>();

        if ((CodeTable.getInstance().getUpdateCode() & 8) == 8) {
            List<Commodity> cacheData = getOptionCommodities();
            for (Commodity commodity : cacheData) {
                if (commodity == null) {
                    continue;
                }
                // Deduplication uses List.contains and so depends on Exchange.equals. Exchanges
                // keep the order in which their first commodity appears.
                if (!exchangeList.contains(commodity.getExchange())) {
                    exchangeList.add(commodity.getExchange());
                }
            }
        } else {
            SExchange[] exchanges = new SExchange[StarApiAndroid.S_GetOptionExchangeCount()];
            int count = StarApiAndroid.S_GetOptionExchangeData("", exchanges, exchanges.length,
                    (byte) 0);

            EsLog.d(TAG, "getOptionExchange,  count = " + count);
            for (SExchange exchange : exchanges) {
                if (exchange != null) {
                    exchangeList.add(exchange.toExchange());
                }
            }
        }

        return exchangeList;
    }

    /**
     * Always queries the native library for one exchange and ignores the CodeTable cache. A null
     * exchange gives an empty list.
     */
    static List<Commodity> getOptionCommodityOfExchange(Exchange exchange) {
        List<Commodity> commodities = new ArrayList<>();
        if (exchange == null) {
            return commodities;
        }

        SCommodity[] commodityArr = new SCommodity[StarApiAndroid
                .S_GetOptionCommodityCount(exchange.getExchangeNo())];
        int count = StarApiAndroid.S_GetOptionCommodityData(exchange.getExchangeNo(), "",
                commodityArr, commodityArr.length, (byte) 0);

        EsLog.d(TAG, "getCommodityOfExchange, exchange = " + exchange.toString()
                + ", count = " + count);

        for (SCommodity commodity : commodityArr) {
            if (commodity != null) {
                commodities.add(commodity.toCommodity());
            }
        }
        return commodities;
    }

    /**
     * A null commodity gives an empty list. With bit 8 set the cached series for the commodity
     * number are copied in, otherwise the native count and data calls fill a sized array and null
     * slots are skipped.
     */
    static List<OptionSeries> getOptionSeriesOfCommodity2(Commodity commodity) {
        List<OptionSeries> optionSeriesList = new ArrayList<>();

        if (commodity == null) {
            return optionSeriesList;
        }
        SOptionSeries[] series;
        if ((CodeTable.getInstance().getUpdateCode() & 8) == 8) {
            optionSeriesList.addAll(CodeTable.getInstance()
                    .getOptionSeriesOfCommodity(commodity.getCommodityNo()));
        } else {
            series = new SOptionSeries[StarApiAndroid
                    .S_GetOptionSeriesCount(commodity.getCommodityNo())];
            int count = StarApiAndroid.S_GetOptionSeriesData(commodity.getCommodityNo(), "",
                    series, series.length, (byte) 0);

            EsLog.d(TAG, "getOptionSeriesOfCommodity, commodity = " + commodity.toString()
                    + ", count = " + count);
            for (SOptionSeries sOptionSeries : series) {
                if (sOptionSeries != null) {
                    optionSeriesList.add(sOptionSeries.toOptionSeries());
                }
            }
        }

        return optionSeriesList;
    }

    /**
     * The native path passes 0 as the pair flag. getOptionContractPairData is the variant that
     * lets the caller choose it.
     */
    static List<OptionContractPair> getOptionContractPairOfSeries(OptionSeries optionSeries) {
        List<OptionContractPair> optionContractPairs = new ArrayList<>();
        if (optionSeries == null) {
            return optionContractPairs;
        }

        if ((CodeTable.getInstance().getUpdateCode() & 8) == 8) {
            optionContractPairs.addAll(CodeTable.getInstance()
                    .getOptionContractPairOfSeriesNo(optionSeries.getSeriesNo()));
        } else {
            SOptionContractPair[] sOptionContractPair = new SOptionContractPair[StarApiAndroid
                    .S_GetOptionContractPairCount(optionSeries.getSeriesNo())];

            int count = StarApiAndroid.S_GetOptionContractPairData(optionSeries.getSeriesNo(), 0,
                    sOptionContractPair, sOptionContractPair.length);

            EsLog.d(TAG, "getOptionContractPair, series = " + optionSeries.toString() + ", count = "
                    + count);

            for (SOptionContractPair contractPair : sOptionContractPair) {
                if (contractPair != null) {
                    optionContractPairs.add(contractPair.toOptionContractPair());
                }
            }
        }

        return optionContractPairs;
    }

    /**
     * The cache is used only when bits 4 and 8 are both set (mask 0xc equal to 12), and then the
     * flag is ignored. The cached list is returned as CodeTable gives it, not copied into a new
     * list.
     */
    static List<OptionContractPair> getOptionContractPairData(String seriesNo, int flag) {
        List<OptionContractPair> optionContractPairs = new ArrayList<>();
        if ((CodeTable.getInstance().getUpdateCode() & 0xc) == 12) {
            optionContractPairs = CodeTable.getInstance().getOptionContractPairData(seriesNo);
        } else {
            int count = StarApiAndroid.S_GetOptionContractPairCount(seriesNo);
            SOptionContractPair[] sOptionContractPair = new SOptionContractPair[count];
            StarApiAndroid.S_GetOptionContractPairData(seriesNo, flag, sOptionContractPair,
                    sOptionContractPair.length);
            // Stops at the first empty slot, so pairs after a gap in the native array are not
            // read.
            for (int i = 0; i < count && sOptionContractPair[i] != null; i++) {
                optionContractPairs.add(sOptionContractPair[i].toOptionContractPair());
            }
        }
        return optionContractPairs;
    }

    /**
     * Looks up the option series for a contract number and, when the contract code carries a day,
     * rewrites the series' expiry date and days to that day. Returns null for a null or empty
     * number, or when the native lookup finds no series.
     */
    static OptionSeries getExpireOptionSeries(String contractNo) {
        if (contractNo == null || contractNo.isEmpty()) {
            return null;
        }
        // contractCode is the segment after the last '|'. With no '|', lastIndexOf gives -1 and
        // the whole string is used.
        String contractCode = contractNo.substring(contractNo.lastIndexOf("|") + 1);
        int length = contractNo.length();
        boolean hasDay;
        // a code longer than 4 characters carries an expiry day in its last two digits
        if (contractCode.length() > 4) {
            // Drops the last two characters, the day digits, from the full contract number so that
            // the native lookup sees the code without its day.
            contractNo = contractNo.substring(0, length - 2);
            hasDay = true;
        } else {
            hasDay = false;
        }

        SOptionSeries[] seriesArr = new SOptionSeries[1];
        // Reads at most one series into the single slot.
        StarApiAndroid.S_GetOptionSeriesExpire(contractNo, seriesArr, seriesArr.length, (byte) 0);
        if (seriesArr[0] == null) {
            return null;
        }
        OptionSeries series = seriesArr[0].toOptionSeries();
        if (hasDay) {
            String expiryDate = String.valueOf(series.getExpiryDate());
            if (expiryDate.length() >= 8) {
                // The new date keeps the first four digits of the series expiry and replaces the
                // rest with the code's characters at index 2 and 3 and its last two characters.
                // For example, code "ABCDEF" yields the series' four leading digits followed by
                // "CDEF".
                String newExpiryDate = expiryDate.substring(0, 4) + contractCode.substring(2, 4)
                        + contractCode.substring(contractCode.length() - 2);
                series.setExpiryDate(Long.parseLong(newExpiryDate));
                // Days to expiry are counted from today's date in the device's time zone to the
                // rebuilt date. Through daysBetween this gives 0 once that date has passed.
                series.setExpiryDays(daysBetween(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                        newExpiryDate, "yyyyMMdd"));
            }
        }
        return series;
    }

    /**
     * Returns a new ArrayList, so a caller can change it without changing the manager's list.
     */
    static ArrayList<Plate> getPlates() {
        List<Plate> plates = PlateDataManager.getInstance().getPlates();
        return new ArrayList<Plate>(plates);
    }

    /**
     * Returns null, not an empty list, when the plate is null or is not a first-level plate.
     * Otherwise it returns every plate whose parent number equals this plate's number, in the
     * manager's order.
     */
    static ArrayList<Plate> getSubPlates(Plate plate) {
        if (plate != null && plate.isFirstPlate()) {
            String plateNo = plate.getPlateNo();

            ArrayList<Plate> plates = new ArrayList<>();
            List<Plate> allPlates = QuoteApi.getPlates();
            for (Plate plate1 : allPlates) {
                if (plate1 == null) {
                    continue;
                }
                if (plateNo.equals(plate1.getParentPlateNo())) {
                    plates.add(plate1);
                }
            }
            return plates;
        }
        return null;
    }

    /**
     * The plate must not be null, because its number is read before any check.
     */
    static ArrayList<PlateContent> getPlateContents(Plate plate) {
        List<PlateContent> contents = PlateDataManager.getInstance().getPlateContents(plate.getPlateNo());
        return new ArrayList<PlateContent>(contents);
    }

    /**
     * Builds the contracts shown for a plate from its contents, whose attribute is 'C', 'R' or
     * 'V'. A null plate gives an empty list.
     */
    static ArrayList<Contract> getContractsOfPlate(Plate plate) {
        ArrayList<Contract> contracts = new ArrayList<>();
        if (plate == null) {
            return contracts;
        }

        ArrayList<PlateContent> contents = QuoteApi.getPlateContents(plate);
        // With bits 4 and 8 both set, commodity numbers are collected and resolved in one batched
        // cache call at the end. Contracts added directly therefore come before all
        // commodity-derived ones.
        if ((CodeTable.getInstance().getUpdateCode() & 0xc) == 12) {
            List<String> commodityNoList = new ArrayList<>();
            for (PlateContent content : contents) {

                char contAttr = content.getContAttr();
                // A 'C' content's plate code is used as a commodity number.
                if (contAttr == 'C') {
                    commodityNoList.add(content.getPlateCode());
                    continue;
                } else if (contAttr == 'R') {
                    Contract contract = CodeTable.getInstance().getContract(content
                            .getPlateCode(), false);
                    if (contract == null) {
                        continue;
                    }
                    if (contract.getContractNo().startsWith("LME") && (contract.getContractNo()
                            .endsWith("|3M") || contract.getContractNo().endsWith("|C"))) {
                        contracts.add(contract);
                    } else {
                        commodityNoList.add(contract.getCommodity().getCommodityNo());
                    }
                } else if (contAttr == 'V') {
                    Contract contract = CodeTable.getInstance().getContract(content
                            .getPlateCode(), true);
                    if (contract == null) {
                        continue;
                    }

                    contracts.add(contract);
                }
            }

            // The batch call also receives the plate number. It is skipped when no commodity was
            // collected.
            if (commodityNoList.size() > 0) {
                contracts.addAll(CodeTable.getInstance()
                        .getContractListByCommodity(plate.getPlateNo(), commodityNoList));
            }
        } else {

            // Otherwise each content is resolved separately through getContractOfSingleContent,
            // which checks only bit 8.
            for (PlateContent content : contents) {
                contracts.addAll(getContractOfSingleContent(content));
            }
        }
        return contracts;
    }

    /**
     * Expands one plate content into contracts. 'C' gives every contract of the commodity, 'R'
     * gives one LME contract or all contracts of its commodity, and 'V' gives the contract the
     * native underlay lookup returns. Other attributes and a null content give an empty list.
     */
    static ArrayList<Contract> getContractOfSingleContent(PlateContent content) {
        ArrayList<Contract> contracts = new ArrayList<>();
        if (content == null) {
            return contracts;
        }

        Contract contract;
        char contAttr = content.getContAttr();
        int updateCode = CodeTable.getInstance().getUpdateCode();
        // On the native path the array is sized from the native contract count for the commodity.
        // Unfilled slots are skipped.
        if (contAttr == 'C') {
            if ((updateCode & 8) == 8) {
                contracts.addAll(CodeTable.getInstance()
                        .getContractByCommodity(content.getPlateCode()));
            } else {
                SContract[] sContracts = new SContract[StarApiAndroid.S_GetContractCount(content
                        .getPlateCode())];
                StarApiAndroid.S_GetContractData(content.getPlateCode(), "", sContracts,
                        sContracts.length, (byte) 0);
                for (SContract sc : sContracts) {
                    if (sc != null) {
                        contracts.add(sc.toContract());
                    }
                }
            }
        } else if (contAttr == 'R') {
            // This cached 'R' lookup passes true as the flag, whereas getContractsOfPlate and
            // getCommoditiesOfContent pass false for 'R'.
            if ((updateCode & 8) == 8) {
                contract = CodeTable.getInstance().getContract(content.getPlateCode(), true);
                if (contract != null) {
                    if (contract.getContractNo().startsWith("LME")
                            && (contract.getContractNo().endsWith("|3M") || contract.getContractNo()
                            .endsWith("|C"))) {
                        contracts.add(contract);
                    } else {
                        contracts.addAll(CodeTable.getInstance().getContractByCommodity(contract
                                .getCommodity().getCommodityNo()));
                    }
                }
            } else {
                // The native lookup passes the plate code as its second argument with an empty
                // first argument, and only a positive return lets the filled slot be read.
                SContract[] sContracts = new SContract[1];
                if (StarApiAndroid.S_GetContractData("", content.getPlateCode(), sContracts,
                        sContracts.length, (byte) 0) > 0) {

                    if (sContracts[0].getContractNo().startsWith("LME") && (sContracts[0]
                            .getContractNo().endsWith("|3M") || sContracts[0].getContractNo().endsWith
                            ("|C"))) {
                        contracts.add(sContracts[0].toContract());
                    } else {
                        // A non-LME result is widened to every contract of its commodity, with a
                        // second native count and data query.
                        SContract[] sc = new SContract[StarApiAndroid
                                .S_GetContractCount(sContracts[0].getCommodity().getCommodityNo())];
                        StarApiAndroid.S_GetContractData(sContracts[0].getCommodity().getCommodityNo(),
                                "", sc, sc.length, (byte) 0);

                        for (SContract sContract : sc) {
                            if (sContract != null) {
                                contracts.add(sContract.toContract());
                            }
                        }
                    }
                }
            }
        } else if (contAttr == 'V') {
            // With bit 8 set, a 'V' content adds the cached contract for its code. Otherwise the
            // native underlay lookup fills a new SContract, which is used only when the call
            // returns a positive value.
            if ((updateCode & 8) == 8) {

                contract = CodeTable.getInstance().getContract(content.getPlateCode(), true);
                if (contract != null) {
                    contracts.add(contract);
                }
            } else {
                SContract sContract = new SContract();
                if (StarApiAndroid.S_GetContractUnderlay(content.getPlateCode(), sContract) > 0) {
                    contracts.add(sContract.toContract());
                }
            }
        }

        EsLog.d(TAG, "getContactOfSingleContent size = " + contracts.size());
        return contracts;
    }

    /**
     * Maps one plate content to at most one commodity. A null content gives an empty list.
     */
    static ArrayList<Commodity> getCommoditiesOfContent(PlateContent content) {
        ArrayList<Commodity> commodities = new ArrayList<>();
        if (content == null) {
            return commodities;
        }

        Commodity commodity;
        char contAttr = content.getContAttr();

        int updateCode = CodeTable.getInstance().getUpdateCode();
        if (contAttr == 'C') {
            // The code is split on '|' and index 1 is read, so a 'C' code must have at least two
            // segments. Only type letters P, F and O lead to a lookup.
            String[] mainCode = content.getPlateCode().split("\\|");
            // only commodity types P, F and O are looked up
            if ("P".equals(mainCode[1]) || "F".equals(mainCode[1]) || "O".equals(mainCode[1])) {
                // The 'C' branch checks bit 4 of the update code, while the 'R' and 'V' branches
                // below check bit 8.
                if ((updateCode & 4) == 4) {

                    commodity = CodeTable.getInstance().getCommodity(content.getPlateCode());
                    if (commodity != null) {
                        commodities.add(commodity);
                    }
                } else {
                    SCommodity[] commoditys = new SCommodity[1];
                    StarApiAndroid.S_GetQCommodityData("", content.getPlateCode(), commoditys, 1L,
                            (byte) 0);
                    if (commoditys[0] != null) {
                        commodities.add(commoditys[0].toCommodity());
                    }
                }
            }
        } else if (contAttr == 'R') {
            if ((updateCode & 8) == 8) {
                // 'R' and 'V' both fetch the cached contract with the flag false and take its
                // commodity. The native fallbacks read the commodity from the filled SContract.
                Contract contract = CodeTable.getInstance().getContract(content.getPlateCode(), false);
                if (contract != null) {
                    commodities.add(contract.getCommodity());
                }

            } else {
                SContract[] sContracts = new SContract[1];
                if (StarApiAndroid.S_GetContractData("", content.getPlateCode(), sContracts,
                        sContracts.length, (byte) 0) > 0) {
                    commodities.add(sContracts[0].getCommodity().toCommodity());
                }
            }
        } else if (contAttr == 'V') {
            if ((updateCode & 8) == 8) {
                Contract contract = CodeTable.getInstance().getContract(content.getPlateCode(), false);
                if (contract != null) {
                    commodities.add(contract.getCommodity());
                }
            } else {
                SContract sContract = new SContract();
                if (StarApiAndroid.S_GetContractUnderlay(content.getPlateCode(), sContract) > 0) {
                    commodities.add(sContract.getCommodity().toCommodity());
                }
            }
        }

        EsLog.d(TAG, "getCommodityOfSingleContent size = " + commodities.size());
        return commodities;
    }

    /**
     * Joins the minute bars of the last days trading days into one list for a multi-day chart.
     * Returns null for a null contract.
     */
    static List<HisQuoteData> getLastMultiDayHisMinData(Contract contract, int days) {
        HisQuoteData lastData = null;
        if (contract == null) {
            return null;
        }
        // The bucket count, read for trade date 0, sets the number of slots reserved per day and
        // the size of each padding block.
        int bucketCount = UnixJNI.S_GetCalTimeBucketCount(contract.getCommodity().getCommodityNo(), 0L);
        List<HisQuoteData> hisQuoteDataList = new ArrayList<>(bucketCount * days);
        // Daily K-lines decide which trade dates are loaded. Days for which fewer K-lines come
        // back are padded at the front of the list.
        List<HisQuoteData> dayKLines = EsDataApi.getKLineData(contract, new KLinePeriod('D', 1), 1, days);
        int size = dayKLines.size();
        // pad the days without a daily K-line with empty minute slots
        for (; days > size; days--) {
            hisQuoteDataList.addAll(Arrays.asList(new HisQuoteData[bucketCount]));
        }
        for (HisQuoteData dayKLine : dayKLines) {
            List<HisQuoteData> dayMinData = getHisMinData(contract, dayKLine.getTradeDate(), true);
            // getHisMinData marks every minute before the day's first trade invalid and every
            // later one valid. Only that leading run is overwritten with the previous day's last
            // minute, and the loop stops at the first valid minute.
            if (lastData != null && lastData.isValidity()) {
                // minutes before the first trade of the day carry over the previous day's last minute
                for (HisQuoteData minData : dayMinData) {
                    if (minData.isValidity()) {
                        break;
                    }
                    minData.setPreKlineEntity(lastData);
                    minData.setAvgPrice(lastData.getAvgPrice());
                    minData.setClosePrice(lastData.getClosePrice());
                    minData.setHighPrice(lastData.getHighPrice());
                    minData.setLowPrice(lastData.getLowPrice());
                    minData.setPosition(lastData.getPosition());
                    minData.setSettlePrice(lastData.getSettlePrice());
                    minData.setOpenPrice(lastData.getOpenPrice());
                    minData.setTotalQty(lastData.getTotalQty());
                    minData.setValidity(true);
                }
                // The last minute of this day becomes the carry source for the next day. An empty
                // day keeps the previous source.
                if (!dayMinData.isEmpty()) {
                    lastData = dayMinData.get(dayMinData.size() - 1);
                }
                hisQuoteDataList.addAll(dayMinData);
                continue;
            }
            hisQuoteDataList.addAll(dayMinData);
            // Without a valid carry source, the last entry of the whole list is taken. That may be
            // a null padding entry, and then the next day skips the carry step.
            if (!hisQuoteDataList.isEmpty()) {
                lastData = hisQuoteDataList.get(hisQuoteDataList.size() - 1);
            }
        }
        EsLog.d(TAG, "getLastMultiDayHisMinData size = " + hisQuoteDataList.size());
        return hisQuoteDataList;
    }

    /**
     * Builds one day's minute bars aligned to the commodity's calculated time buckets, one bar per
     * bucket. With wholeDay false it stops at the bucket of the first real minute. Returns an
     * empty list when there is no contract, no bucket data or zero buckets.
     */
    static List<HisQuoteData> getHisMinData(Contract contract, long tradeDate, boolean wholeDay) {
        List<HisQuoteData> hisQuoteDataList = new ArrayList<>();
        if (contract == null) {
            return hisQuoteDataList;
        }

        SByteObject calObject = UnixJNI.S_GetCalTimeBucketData(contract.getCommodity().getCommodityNo(),
                tradeDate, 0);
        if (calObject == null) {
            return hisQuoteDataList;
        }

        int calCount = calObject.getNum();
        if (calCount == 0) {
            return hisQuoteDataList;
        }

        SHisQuoteData[] minuteData = new SHisQuoteData[calCount];
        // Native minute records are requested with capacity calCount. Slots left null, and records
        // from another trade date, are ignored below.
        StarApiAndroid.S_GetHisQuoteMinute(contract.getContractNo(), tradeDate, 0, minuteData, calCount);

        SparseArray<SHisQuoteData> map = new SparseArray<>();
        long firstKey = -1;
        BigInteger lastDate = null;
        for (SHisQuoteData data : minuteData) {
            if (data == null || tradeDate != data.getTradeDate()) {
                continue;
            }
            lastDate = data.getDateTimeStamp();
            // The key is the last nine digits of the timestamp, the HHmmssSSS part, which is the
            // form that bucket end times use for lookup.
            long timestamp = lastDate.longValue() % 1000000000;
            map.put((int) timestamp, data);
            if (firstKey < 0) {
                firstKey = timestamp;
            }
        }

        List<HisQuoteData> calData = new ArrayList<>();
        // The starting predecessor is a blank HisQuoteData, so buckets before the first trade are
        // clones of an empty bar.
        HisQuoteData lastCalData = new HisQuoteData();
        String tradeDateStr = tradeDate + "";
        int len = calObject.getLen();
        byte[] record = new byte[len];
        double totalAvgPrice = 0;
        boolean validity = false;
        double totalVolume = 0;

        for (int i = 0; i < calCount; i++) {
            // Bucket records are packed back to back, len bytes each, so record i starts at byte i
            // * len. The record buffer is reused for every bucket.
            System.arraycopy(calObject.getData(), i * len, record, 0, len);
            HisQuoteTimeBucket calItem = ByteToObjectUtil.getHisQuoteTimeBucket(record, len);
            if (calItem == null) {
                continue;
            }
            long endTime = calItem.getEndTime();

            SHisQuoteData data = map.get((int) endTime);
            HisQuoteData calData1;
            if (data != null) {
                calData1 = data.toHisQuoteData();
                lastDate = data.getDateTimeStamp();
                // After a real minute, synthesized bars use that minute's date, rendered by
                // formatTime code 20 as two-digit year, month and day.
                tradeDateStr = formatTime(lastDate.toString(), 20);
                validity = true;
            } else {
                // no trade in this minute: copy the previous minute without volume
                calData1 = lastCalData.clone();
                // Only buckets whose trade state is '3' refresh the date from the last real minute
                // before a timestamp is synthesized.
                if (lastDate != null && calItem.getTradeState() == '3') {
                    tradeDateStr = formatTime(lastDate.toString(), 20);
                }
                // A gap bar's timestamp is the current date string followed by the bucket end time
                // padded to nine digits.
                calData1.setDateTimeStamp(new BigInteger(tradeDateStr
                        + String.format(Locale.getDefault(), "%09d", endTime)));
                calData1.setVolume(BigInteger.ZERO);
            }

            calData1.setPreKlineEntity(lastCalData);
            // validity turns true at the first real minute and never turns back, so gaps after the
            // first trade count as valid bars.
            calData1.setValidity(validity);

            // Running VWAP: bars with volume add close times volume and their volume. For example,
            // close 10 with volume 2, then close 13 with volume 1, gives (20 + 13) / 3 = 11.0.
            // Until a bar with volume appears, the division is 0.0/0.0, which is NaN in Java.
            if (calData1.getVolume().doubleValue() != 0) {
                totalAvgPrice += calData1.getClosePrice() * calData1.getVolume().doubleValue();
                totalVolume += calData1.getVolume().doubleValue();
            }
            calData1.setAvgPrice(totalAvgPrice / totalVolume);

            calData.add(calData1);

            // The bucket matching the first real minute is added before the break, so the partial
            // result ends with that minute. A day without real minutes keeps firstKey at -1 and
            // never breaks.
            if (!wholeDay && firstKey == endTime) {
                break;
            }
            lastCalData = calData1;
        }

        hisQuoteDataList.addAll(calData);
        EsLog.d(TAG, "getHisMinData size = " + hisQuoteDataList.size());
        return hisQuoteDataList;
    }

    /**
     * Builds minute bars for the latest trade date, aligned to calculated buckets as getHisMinData
     * does. The minute data here comes from UnixJNI.S_GetHisQuote byte buffers, and the loop
     * always stops at the first real minute.
     */
    static List<HisQuoteData> getMinData(Contract contract) {
        List<HisQuoteData> hisQuoteDataList = new ArrayList<>();
        if (contract == null) {
            return hisQuoteDataList;
        }

        // 取最新的交易日
        SByteObject sByteObject = UnixJNI.S_GetHisQuote(contract.getContractNo(), 'M', (short) 1,
                0, 1);

        // The trade date stays 0 unless exactly one record came back and parsed. An empty list is
        // then returned before any bucket query.
        long tradeDate = 0;
        if (sByteObject != null && sByteObject.getNum() == 1) {
            int dataLen = sByteObject.getLen();
            HisQuoteData data = ByteToObjectUtil.getHisQuoteData(sByteObject.getData(), dataLen);
            if (data != null) {
                tradeDate = data.getTradeDate();
            }
        }
        if (tradeDate == 0) {
            return hisQuoteDataList;
        }

        // 获取计算的Bucket函数
        SByteObject calObject = UnixJNI.S_GetCalTimeBucketData(contract.getCommodity().getCommodityNo(),
                tradeDate, 0);
        if (calObject == null) {
            return hisQuoteDataList;
        }

        int calCount = calObject.getNum();
        if (calCount == 0) {
            return hisQuoteDataList;
        }

        // Asks for as many minute records as there are buckets. realCount may be smaller, and only
        // records of the chosen trade date are mapped.
        sByteObject = UnixJNI.S_GetHisQuote(contract.getContractNo(), 'M', (short) 1, 0, calCount);
        if (sByteObject == null) {
            return hisQuoteDataList;
        }

        int realCount = sByteObject.getNum();

        if (realCount == 0) {
            return hisQuoteDataList;
        }

        BigInteger lastDate = null;
        int len = sByteObject.getLen();
        byte[] barRecord = new byte[len];

        //put act data into sparse
        SparseArray<HisQuoteData> map = new SparseArray<>();
        long firstKey = -1;
        // 无论实际数量为多少 按照计算Bucket数量来取数据
        String tradeDateStr = tradeDate + "";
        for (int i = 0; i < realCount; i++) {
            System.arraycopy(sByteObject.getData(), i * len, barRecord, 0, len);
            HisQuoteData data = ByteToObjectUtil.getHisQuoteData(barRecord, len);
            if (data == null) {
                continue;
            }
            if (tradeDate != data.getTradeDate()) {
                continue;
            }

            // The parsed timestamp is turned into a BigInteger here, and its last nine digits, the
            // HHmmssSSS part, key the map.
            lastDate = new BigInteger(data.getDateTimeStamp());
            long timestamp = lastDate.longValue() % 1000000000;
            map.put((int) timestamp, data);
            if (firstKey < 0) {
                firstKey = timestamp;
            }
        }

        HisQuoteData data;
        double totalAvgPrice = 0;
        double totalVolume = 0;
        boolean validity = false;

        List<HisQuoteData> calData = new ArrayList<>();
        HisQuoteData lastCalData = new HisQuoteData();
        HisQuoteData calData1 = lastCalData;
        len = calObject.getLen();

        byte[] bucketRecord = new byte[len];
        HisQuoteTimeBucket calItem;
        for (int i = 0; i < calCount; i++) {
            System.arraycopy(calObject.getData(), i * len, bucketRecord, 0, len);
            calItem = ByteToObjectUtil.getHisQuoteTimeBucket(bucketRecord, len);
            if (calItem == null) {
                continue;
            }
            long endTime = calItem.getEndTime();

            data = map.get((int) endTime);
            if (data == null) {
                // A gap bucket clones the previous bar with volume zero and a timestamp built from
                // the current date string and the nine-digit end time. Date strings come from
                // EsDataApi.formatTime here rather than the local formatTime.
                calData1 = lastCalData.clone();

                if (lastDate != null && calItem.getTradeState() == '3') {
                    tradeDateStr = EsDataApi.formatTime(lastDate.toString(), 20);
                }
                BigInteger curDate = new BigInteger(tradeDateStr + String.format(Locale
                        .getDefault(), "%09d", endTime));
                calData1.setDateTimeStamp(curDate);
                calData1.setVolume(BigInteger.ZERO);
            } else {
                validity = true;
                // The parsed record itself becomes the bar, so the map entry and the list share
                // one object.
                calData1 = data;
                lastDate = new BigInteger(data.getDateTimeStamp());
                tradeDateStr = EsDataApi.formatTime(lastDate.toString(), 20);
            }

            calData1.setPreKlineEntity(lastCalData);
            calData1.setValidity(validity);

            if (calData1.getVolume().doubleValue() != 0) {
                totalAvgPrice += calData1.getClosePrice() * calData1.getVolume().doubleValue();
                totalVolume += calData1.getVolume().doubleValue();
            }
            calData1.setAvgPrice(totalAvgPrice / totalVolume);

            calData.add(calData1);

            // Stops right after the bucket of the first real minute, whatever the later buckets
            // hold.
            if (firstKey == endTime) {
                break;
            }
            lastCalData = calData1;
        }

        hisQuoteDataList.addAll(calData);

        EsLog.d(TAG, "getMinData size = " + hisQuoteDataList.size() + ", trade date = " + tradeDate);

        return hisQuoteDataList;
    }

    /**
     * Returns up to count tick-detail records from the native 'T' history, in buffer order.
     * Returns null only for a null contract.
     */
    static List<HisDetailData> getDetailData(Contract contract, int count) {
        if (contract == null) {
            return null;
        }

        List<HisDetailData> detailData = new ArrayList<>();
        SByteObject sByteObject = UnixJNI.S_GetHisQuote(contract.getContractNo(), 'T', (short) 0, 0,
                count);

        if (sByteObject != null) {
            int realCount = sByteObject.getNum();
            EsLog.d(TAG, "getDetailData size = " + realCount);

            if (realCount > 0) {
                int len = sByteObject.getLen();
                byte[] record = new byte[len];
                for (int i = 0; i < realCount; i++) {
                    System.arraycopy(sByteObject.getData(), i * len, record, 0, len);
                    detailData.add(ByteToObjectUtil.getHisDetailData(record, len));
                }
            }
        }

        // Pads with null up to count, so a successful call always returns at least count entries.
        // Entries from the parser are added without a null check.
        if (detailData.size() < count) {
            for (int i = detailData.size(); i < count; i++) {
                detailData.add(null);
            }
        }
        return detailData;
    }

    /**
     * Returns null for a null contract or type or a count below 1. Otherwise the list may be empty
     * or shorter than count.
     */
    static List<HisQuoteData> getKLineData(Contract contract, KLinePeriod type, int offset, int
            count) {
        if (contract == null || type == null || count < 1) {
            return null;
        }

        // one extra record is requested and dropped when the full amount arrives
        int originCount = count + 1;

        ArrayList<HisQuoteData> klineDatas = new ArrayList<>();
        SByteObject sByteObject = UnixJNI.S_GetHisQuote(contract.getContractNo(), type.getKLineType
                (), (short) type.getKLineSlice(), offset, originCount);

        if (sByteObject != null) {
            int realCount = sByteObject.getNum();
            EsLog.d(TAG, "getKLineData: count = " + realCount);
            if (realCount > 0) {
                HisQuoteData lastKlineData = null;
                HisQuoteData klineData;
                int len = sByteObject.getLen();
                byte[] record = new byte[len];
                // Records are walked from the last one in the buffer to the first, and each bar's
                // predecessor is the bar added just before it in this list.
                for (int i = realCount - 1; i >= 0; i--) {
                    System.arraycopy(sByteObject.getData(), i * len, record, 0, len);
                    klineData = ByteToObjectUtil.getHisQuoteData(record, len);
                    if (klineData == null) {
                        continue;
                    }
                    klineData.setPreKlineEntity(lastKlineData);
                    klineDatas.add(klineData);
                    lastKlineData = klineData;
                }
            }

            if (realCount == originCount) {
                // subList returns a view of klineDatas. The dropped bar stays the predecessor of
                // the first returned bar, so that bar still has a previous entity.
                return klineDatas.subList(1, klineDatas.size());
            }
        }

        return klineDatas;
    }

    /**
     * A null or empty number is never forbidden. Otherwise it is forbidden only when the native
     * check returns exactly 1.
     */
    static boolean isForbiddenCode(String contractNo) {
        if (TextUtils.isEmpty(contractNo)) {
            return false;
        }
        return StarApiAndroid.S_IsForbidCode(contractNo) == 1;
    }

    /**
     * contractNo must not be null. A number containing "MAIN" is main by definition. Otherwise it
     * is main only when EsDataApi resolves the derived main number to a real contract with exactly
     * this number.
     */
    static boolean isMainContract(String contractNo) {
        if (contractNo.contains("MAIN")) {
            return true;
        }

        String mainContractNo = toMainContractNo(contractNo);
        Contract mainContract = EsDataApi.getRealContract(mainContractNo);

        return mainContract != null && Objects.equals(mainContract.getContractNo(), contractNo);
    }

    /**
     * Sets the second '|' segment to "Z" and replaces the last segment with "MAIN", keeping the
     * middle segments. For example, "A|F|B|C1" splits into [A, F, B, C1] and becomes "A|Z|B|MAIN",
     * and a two-segment "A|B" becomes "A|Z|MAIN".
     */
    static String toMainContractNo(String contractNo) {
        if (contractNo.contains("MAIN")) {
            return contractNo;
        }

        String[] originStrs = contractNo.split("\\|");
        StringBuilder mainContractNo = new StringBuilder();
        mainContractNo.append(originStrs[0]).append("|Z|");

        for (int i = 2; i < originStrs.length - 1; i++) {
            mainContractNo.append(originStrs[i]).append("|");
        }

        mainContractNo.append("MAIN");
        return mainContractNo.toString();
    }

    /**
     * Unpacks the calculated time buckets for a commodity and trade date, len bytes per record. No
     * entry is skipped, and a missing native buffer gives an empty list.
     */
    static ArrayList<HisQuoteTimeBucket> getCalTimeBuckets(String commodityNo, long tradeDate) {
        SByteObject sByteObject = UnixJNI.S_GetCalTimeBucketData(commodityNo, tradeDate, 0);
        ArrayList<HisQuoteTimeBucket> timeBucketList = new ArrayList<>();
        if (sByteObject != null) {
            int count = sByteObject.getNum();
            if (count > 0) {
                int len = sByteObject.getLen();
                byte[] record = new byte[len];

                for (int i = 0; i < count; i++) {
                    System.arraycopy(sByteObject.getData(), i * len, record, 0, len);
                    timeBucketList.add(ByteToObjectUtil.getHisQuoteTimeBucket(record, len));
                }
            }
        }
        return timeBucketList;
    }

    /**
     * Same unpacking as getCalTimeBuckets, but from the native base buckets keyed by contract
     * number instead of commodity number.
     */
    static ArrayList<HisQuoteTimeBucket> getBaseTimeBuckets(String contractNo, long tradeDate) {
        SByteObject sByteObject = UnixJNI.S_GetBaseTimeBucketData(contractNo, tradeDate, 0);
        ArrayList<HisQuoteTimeBucket> timeBucketList = new ArrayList<>();
        if (sByteObject != null) {
            int count = sByteObject.getNum();
            if (count > 0) {
                int len = sByteObject.getLen();
                byte[] record = new byte[len];

                for (int i = 0; i < count; i++) {
                    System.arraycopy(sByteObject.getData(), i * len, record, 0, len);
                    timeBucketList.add(ByteToObjectUtil.getHisQuoteTimeBucket(record, len));
                }
            }
        }
        return timeBucketList;
    }

    static boolean isOptionType(String type) {
        return "OPTION".equals(type);
    }

    /**
     * Filters the option commodities by exchange number, so it inherits that method's
     * cache-or-native choice and its forbidden-code filtering on the cache path.
     */
    public static List<Commodity> getCommoditiesOfExchange(Exchange exchange) {
        String exchangeNo;
        List<Commodity> list = new ArrayList<>();
        if (exchange == null || exchange.getExchangeNo() == null) {
            return list;
        }
        exchangeNo = exchange.getExchangeNo();
        if (exchangeNo == null) {
            return list;
        }
        List<Commodity> commodities = getOptionCommodities();
        for (Commodity commodity : commodities) {
            if (commodity != null
                    && commodity.getExchange() != null
                    && exchangeNo.equals(commodity.getExchange().getExchangeNo())) {
                list.add(commodity);
            }
        }
        return list;
    }

    /**
     * Linear scan of the option commodities, returning the first one whose number matches exactly.
     * Returns null for an empty number or no match.
     */
    public static Commodity getCommodityByNo(String commodityNo) {
        if (TextUtils.isEmpty(commodityNo)) {
            return null;
        }
        List<Commodity> commodities = getOptionCommodities();
        for (Commodity commodity : commodities) {
            if (commodity != null && commodityNo.equals(commodity.getCommodityNo())) {
                return commodity;
            }
        }
        return null;
    }

    /**
     * Checks only the commodity number prefix "DCE|O". The contract's commodity must not be null.
     */
    static boolean isDceOption(Contract contract) {
        return contract != null && contract.getCommodity().getCommodityNo().startsWith("DCE|O");
    }

    /**
     * The commodity must not be null. It returns true only for cover modes 'N' and 'U'.
     */
    static boolean isCoverCommodity(Commodity commodity) {
        return commodity.getCoverMode() == 'N' || commodity.getCoverMode() == 'U';
    }

    /**
     * Prefix test on the commodity number "SHFE|O|CU". A null contract gives false.
     */
    static boolean isCuOption(Contract contract) {
        if (contract == null) {
            return false;
        }
        return contract.getCommodity().getCommodityNo().startsWith("SHFE|O|CU");
    }

    /**
     * A commodity that the native check does not flag as charged can always be quoted. A charged
     * one can be quoted only when a snapshot for the contract exists. The contract must not be
     * null.
     */
    static boolean canQuote(Contract contract) {
        boolean isChargeCommodity;
        isChargeCommodity = StarApiAndroid.S_IsChargeCommodity(contract.getCommodity()
                .getCommodityNo()) == 1;

        SQuoteSnapShot sQuoteSnapShot = StarApiAndroid.S_GetSnapShot(contract.getContractNo());
        return !isChargeCommodity || sQuoteSnapShot != null;
    }

    /**
     * Returns [bids, asks], ten levels each, with null for a missing level. Returns null for a
     * null contract.
     */
    static QuoteField[][] getDepthQuoteFields(Contract contract) {
        if (contract == null) {
            return null;
        }
        SImpliedDepthL2 impliedDepthL2 = new SImpliedDepthL2();
        SQuoteSnapShotL2 snapShotBid = new SQuoteSnapShotL2();
        SQuoteSnapShotL2 snapShotAsk = new SQuoteSnapShotL2();
        int ret = StarApiAndroid.S_GetDepthImpliedSnapshot(contract.getContractNo(), snapShotBid,
                snapShotAsk, impliedDepthL2);
        // If the implied-depth snapshot does not return 1, the plain L2 snapshot fills the same
        // bid and ask objects. The implied-depth object is then left as constructed, so it decides
        // which levels, if any, are flagged.
        if (ret != 1) {
            StarApiAndroid.S_GetSnapShotL2(contract.getContractNo(), snapShotBid, snapShotAsk);
        }
        SQuoteFieldL2[] bidList = snapShotBid.getData();
        SQuoteFieldL2[] askList = snapShotAsk.getData();

        QuoteField[] bidData = new QuoteField[10];
        QuoteField[] askData = new QuoteField[10];
        SQuoteFieldL2 fieldL2;
        QuoteField quoteField;

        // Reads indices 0 to 9 of both lists, so each snapshot must supply at least ten slots.
        for (int i = 0; i < 10; i++) {
            fieldL2 = bidList[i];
            if (fieldL2 != null) {
                quoteField = fieldL2.toQuoteField();
                // mark the implied level (1-based)
                int level = i + 1;
                // The implied depths are 1-based level numbers. A depth of 0 matches no level, so
                // nothing is flagged.
                if (level == impliedDepthL2.getBidPriceDepth()) {
                    quoteField.setImpliedPrice(true);
                }
                if (level == impliedDepthL2.getBidQtyDepth()) {
                    quoteField.setImpliedQty(true);
                }
            } else {
                quoteField = null;
            }
            bidData[i] = quoteField;

            fieldL2 = askList[i];
            if (fieldL2 != null) {
                quoteField = fieldL2.toQuoteField();
                int level = i + 1;
                if (level == impliedDepthL2.getAskPriceDepth()) {
                    quoteField.setImpliedPrice(true);
                }
                if (level == impliedDepthL2.getAskQtyDepth()) {
                    quoteField.setImpliedQty(true);
                }
            } else {
                quoteField = null;
            }
            askData[i] = quoteField;
        }
        return new QuoteField[][]{bidData, askData};
    }

    /**
     * word must not be null, and an empty word gives an empty list.
     */
    static List<Contract> searchContracts(String word) {
        List<Contract> contractList = new ArrayList<>();
        if (word.isEmpty()) {
            return contractList;
        }
        if ((CodeTable.getInstance().getUpdateCode() & 8) == 8) {
            // The cache search gets the word upper-cased and trimmed, while the native search
            // below gets it exactly as typed.
            contractList.addAll(CodeTable.getInstance().getContractByKeyWords(word.toUpperCase()
                    .trim()));
        } else {
            // The native search fills at most 100 slots, so at most 100 matches come back.
            SContract[] contracts = new SContract[100];
            int count = StarApiAndroid.S_GetMatchContractData(word, contracts, contracts.length,
                    (byte) 0);

            for (SContract sContract : contracts) {
                if (sContract == null) {
                    continue;
                }
                contractList.add(sContract.toContract());
            }

            EsLog.d(TAG, "S_GetMatchContractData : getCount = " + count + ", result size = " +
                    contractList
                            .size());
        }
        return contractList;
    }

    /**
     * Wraps the code as a 'C' plate content, so the result is every contract of that commodity.
     */
    static List<Contract> getContractsOfPlateCode(String code) {
        PlateContent plateContent = new PlateContent();
        plateContent.setContAttr('C');
        plateContent.setPlateCode(code);
        return getContractOfSingleContent(plateContent);
    }

    /**
     * Returns "" for a non-arbitrage contract. If either commodity number has two or fewer
     * segments, it returns the raw commodity number.
     */
    static String getArbitrageSymbol(Contract contract) {
        String symbol = "";
        if (contract.isArbitrageContract()) {
            symbol = contract.getCommodity().getCommodityNo();
            String[] commoditySplitString = symbol.split("\\|");
            String[] arbitrageCommoditySplitString = contract.getCommodity()
                    .getTargetCommodity1().getCommodityNo().split("\\|");

            if (commoditySplitString.length > 2 && arbitrageCommoditySplitString.length > 2) {

                String market = commoditySplitString[2];
                if (market.contains("-")) {
                    market = market.replace("-", "&");
                }
                // The result is the target commodity's first segment, the arbitrage commodity's
                // second segment upper-cased, and its third segment with every '-' turned into
                // '&'. For example, own "X|s|AB-CD" with target "Y|F|AB" gives "Y|S|AB&CD".
                symbol = String.format("%s|%s|%s", arbitrageCommoditySplitString[0],
                        commoditySplitString[1].toUpperCase(), market);
            }
        }
        return symbol;
    }

    /**
     * Returns two nulls for a non-arbitrage contract. Otherwise the last two segments of the
     * contract number are the suffixes for leg 1 and leg 2. For example, number "...|M1|M2" with
     * target commodity "Y|F|AB" gives "Y|F|AB|M1" and "Y|F|AB|M2".
     */
    static String[] getArbitrageLegCodes(Contract contract) {
        String[] legOriginCodes = new String[2];
        if (contract.isArbitrageContract()) {
            String[] splitContractNo = contract.getContractNo().split("\\|");
            int arbitrageContractNoLength = splitContractNo.length;
            Commodity targetCommodity1 = contract.getCommodity().getTargetCommodity1();
            Commodity targetCommodity2 = contract.getCommodity().getTargetCommodity2();
            // With no second target commodity, both legs use target 1. Otherwise leg 2 uses target
            // 2.
            if (targetCommodity2 == null) {
                legOriginCodes[0] = String.format("%s|%s", targetCommodity1.getCommodityNo(), splitContractNo[arbitrageContractNoLength - 2]);
                legOriginCodes[1] = String.format("%s|%s", targetCommodity1.getCommodityNo(), splitContractNo[arbitrageContractNoLength - 1]);
            } else {
                legOriginCodes[0] = String.format("%s|%s", targetCommodity1.getCommodityNo(), splitContractNo[arbitrageContractNoLength - 2]);
                legOriginCodes[1] = String.format("%s|%s", targetCommodity2.getCommodityNo(), splitContractNo[arbitrageContractNoLength - 1]);
            }
        }
        return legOriginCodes;
    }
}
