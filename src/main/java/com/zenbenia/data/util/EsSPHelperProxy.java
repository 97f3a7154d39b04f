/*
 * Keeps the data layer's switches, price choices, alert options and per-commodity stop points in
 * one private SharedPreferences file. Each getter reads its key with a hard-coded default, which
 * applies until the matching setter has written that key. Each setter writes through apply(),
 * which updates the in-memory copy at once and the file in the background, so a get straight after
 * a set already sees the new value. The getter and setter of a setting each spell the key as their
 * own literal, so the two must stay identical or the setting silently falls back to its default.
 */
package com.zenbenia.data.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbenia.data.api.DataApi;

/**
 * The trade and quote settings kept by the data layer, in its own SharedPreferences file.
 */
public class EsSPHelperProxy {
    /**
     * Renaming this file starts every setting over from its default, because values stored under
     * the old name are no longer read.
     */
    private static final String SP_NAME = "EstarDataSetting";

    /**
     * Android keeps one SharedPreferences instance per file name in a process, so looking it up on
     * each call reuses the same cached values.
     */
    public static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getIsCloseT(Context context) {
        // An unset switch reads as false here, as most boolean switches in this class do; the
        // exceptions default to true.
        return getSP(context).getBoolean("IsCloseT", false);
    }

    public static void setIsCloseT(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsCloseT", value).apply();
    }

    public static boolean getIsCoverAllFuture(Context context) {
        // Defaults to true, so a fresh install reads this switch as on.
        return getSP(context).getBoolean("IsCoverAllFuture", true);
    }

    public static void setIsCoverAllFuture(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsCoverAllFuture", value).apply();
    }

    public static boolean getIsCoverAllOption(Context context) {
        // Also on by default.
        return getSP(context).getBoolean("IsCoverAllOption", true);
    }

    public static void setIsCoverAllOption(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsCoverAllOption", value).apply();
    }

    public static boolean getIsFingerPrinter(Context context) {
        return getSP(context).getBoolean("IsFingerPrinter", false);
    }

    public static void setIsFingerPrinter(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsFingerPrinter", value).apply();
    }

    public static boolean getIsFloat(Context context) {
        return getSP(context).getBoolean("IsFloat", false);
    }

    public static void setIsFloat(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsFloat", value).apply();
    }

    public static boolean getIsHedge(Context context) {
        return getSP(context).getBoolean("IsHedge", false);
    }

    public static void setIsHedge(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsHedge", value).apply();
    }

    public static boolean getIsHorizon(Context context) {
        return getSP(context).getBoolean("IsHorizon", false);
    }

    public static void setIsHorizon(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsHorizon", value).apply();
    }

    public static boolean getIsLinkage(Context context) {
        return getSP(context).getBoolean("IsLinkage", false);
    }

    public static void setIsLinkage(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsLinkage", value).apply();
    }

    public static boolean getIsSeparateOrder(Context context) {
        return getSP(context).getBoolean("IsSeparateOrder", false);
    }

    public static void setIsSeparateOrder(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsSeparateOrder", value).apply();
    }

    /** Whether the code table is kept in the database (Settings, System): kept until switched off. */
    public static boolean getIsSaveCodeTable(Context context) {
        return getSP(context).getBoolean("IsSaveCodeTable", true);
    }

    /**
     * Writing false makes CodeTable.update skip saving and report an update code of 0; rows that
     * were already saved stay in place.
     */
    public static void setIsSaveCodeTable(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsSaveCodeTable", value).apply();
    }

    public static boolean getIsShake(Context context) {
        // On by default.
        return getSP(context).getBoolean("IsShake", true);
    }

    public static void setIsShake(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsShake", value).apply();
    }

    public static boolean getIsTradeDefaultQty(Context context) {
        return getSP(context).getBoolean("IsTradeDefaultQty", false);
    }

    public static void setIsTradeDefaultQty(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsTradeDefaultQty", value).apply();
    }

    public static boolean getIsUsePriceWarningRington(Context context) {
        // This switch and the two ringtone switches below default to true, while the ringtone type
        // getters further down default to 0.
        return getSP(context).getBoolean("IsUsePriceWarningRington", true);
    }

    public static void setIsUsePriceWarningRington(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsUsePriceWarningRington", value).apply();
    }

    public static boolean getIsUseRington(Context context) {
        return getSP(context).getBoolean("IsUseRington", true);
    }

    public static void setIsUseRington(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsUseRington", value).apply();
    }

    public static boolean getIsUseTradeRington(Context context) {
        return getSP(context).getBoolean("IsUseTradeRington", true);
    }

    public static void setIsUseTradeRington(Context context, boolean value) {
        getSP(context).edit().putBoolean("IsUseTradeRington", value).apply();
    }

    public static boolean getStopLossAuto(Context context) {
        // Off by default.
        return getSP(context).getBoolean("StopLossAuto", false);
    }

    public static void setStopLossAuto(Context context, boolean value) {
        getSP(context).edit().putBoolean("StopLossAuto", value).apply();
    }

    /** The price an order starts at (2 last, 3 queue, 4 counter, 5 market, 6 exceed): the queue price until set. */
    public static int getDefaultPriceType(Context context) {
        return getSP(context).getInt("DefaultPriceType", 3);
    }

    public static void setDefaultPriceType(Context context, int value) {
        // Stores whatever int it is given; only the getter's default of 3 is fixed here.
        getSP(context).edit().putInt("DefaultPriceType", value).apply();
    }

    public static int getPriceWarningRingtonType(Context context) {
        // Unset reads as 0, as RingTongType does.
        return getSP(context).getInt("PriceWarningRingtonType", 0);
    }

    public static void setPriceWarningRingtonType(Context context, int value) {
        getSP(context).edit().putInt("PriceWarningRingtonType", value).apply();
    }

    public static int getPriceWarningTime(Context context) {
        // Unset reads as 10.
        return getSP(context).getInt("PriceWarningTime", 10);
    }

    public static void setPriceWarningTime(Context context, int value) {
        getSP(context).edit().putInt("PriceWarningTime", value).apply();
    }

    public static int getQuoteTextSize(Context context) {
        // Unset reads as 1.
        return getSP(context).getInt("QuoteTextSize", 1);
    }

    public static void setQuoteTextSize(Context context, int value) {
        getSP(context).edit().putInt("QuoteTextSize", value).apply();
    }

    /** The price a reverse closes and opens at (types as getDefaultPriceType): the counter price until set. */
    public static int getReversePriceType(Context context) {
        return getSP(context).getInt("ReversePriceType", 4);
    }

    public static void setReversePriceType(Context context, int value) {
        // Takes the same price-type numbers as setDefaultPriceType, and nothing here checks the
        // range.
        getSP(context).edit().putInt("ReversePriceType", value).apply();
    }

    public static int getRingTongType(Context context) {
        return getSP(context).getInt("RingTongType", 0);
    }

    public static void setRingTongType(Context context, int value) {
        getSP(context).edit().putInt("RingTongType", value).apply();
    }

    public static int getStopLoseAndBreakEvenPrice(Context context) {
        // Unset reads as 0, as the stop-loss strategy and the stop-profit price do; the benchmark
        // price below is the one that starts at 1.
        return getSP(context).getInt("StopLoseAndBreakEvenPrice", 0);
    }

    public static void setStopLoseAndBreakEvenPrice(Context context, int value) {
        getSP(context).edit().putInt("StopLoseAndBreakEvenPrice", value).apply();
    }

    public static int getStopLossBenchmarkPrice(Context context) {
        return getSP(context).getInt("StopLossBenchmarkPrice", 1);
    }

    public static void setStopLossBenchmarkPrice(Context context, int value) {
        getSP(context).edit().putInt("StopLossBenchmarkPrice", value).apply();
    }

    public static int getStopLossDefaultStrategy(Context context) {
        return getSP(context).getInt("StopLossDefaultStrategy", 0);
    }

    public static void setStopLossDefaultStrategy(Context context, int value) {
        getSP(context).edit().putInt("StopLossDefaultStrategy", value).apply();
    }

    public static int getStopProfitPrice(Context context) {
        return getSP(context).getInt("StopProfitPrice", 0);
    }

    public static void setStopProfitPrice(Context context, int value) {
        getSP(context).edit().putInt("StopProfitPrice", value).apply();
    }

    /**
     * The prompt keys drop the Is that the setter names carry, so the key is
     * ShowChangeOrderPrompt; each prompt reads true until it is switched off.
     */
    public static boolean isShowChangeOrderPrompt(Context context) {
        return getSP(context).getBoolean("ShowChangeOrderPrompt", true);
    }

    public static void setIsShowChangeOrderPrompt(Context context, boolean value) {
        getSP(context).edit().putBoolean("ShowChangeOrderPrompt", value).apply();
    }

    public static boolean isShowClickPrompt(Context context) {
        return getSP(context).getBoolean("ShowClickPrompt", true);
    }

    public static void setIsShowClickPrompt(Context context, boolean value) {
        getSP(context).edit().putBoolean("ShowClickPrompt", value).apply();
    }

    public static boolean isShowReversePrompt(Context context) {
        return getSP(context).getBoolean("ShowReversePrompt", true);
    }

    public static void setIsShowReversePrompt(Context context, boolean value) {
        getSP(context).edit().putBoolean("ShowReversePrompt", value).apply();
    }

    public static long getStopLossPoint(Context context, String commodityNo) {
        // There is one key per commodity: commodityNo ABC reads StopLossPointABC, a null
        // commodityNo reads StopLossPointnull, and a commodity never set gives 0.
        return getSP(context).getLong("StopLossPoint" + commodityNo, 0);
    }

    public static void setStopLossPoint(Context context, String commodityNo, long value) {
        // putLong stores the value as a long, and reading the same key with getInt would throw
        // ClassCastException.
        getSP(context).edit().putLong("StopLossPoint" + commodityNo, value).apply();
    }

    public static long getStopProfitPoint(Context context, String commodityNo) {
        // Keyed the same way, with the StopProfitPoint prefix; an unset commodity gives 0.
        return getSP(context).getLong("StopProfitPoint" + commodityNo, 0);
    }

    public static void setStopProfitPoint(Context context, String commodityNo, long value) {
        getSP(context).edit().putLong("StopProfitPoint" + commodityNo, value).apply();
    }

    /**
     * 0 against the previous settlement, 1 against the previous close.
     */
    public static int getPriceCalculateMethod() {
        // Unlike the other getters, this one finds its Context through DataApi, so DataApi must
        // hold a Context before it runs; a null Context fails inside getSP.
        return getSP(DataApi.getInstance().getContext()).getInt("PriceCalculateMethod", 0);
    }

    public static void setPriceCalculateMethod(Context context, int value) {
        // Reaches the same file as the getter because the file name is fixed, whichever Context is
        // passed.
        getSP(context).edit().putInt("PriceCalculateMethod", value).apply();
    }
}
