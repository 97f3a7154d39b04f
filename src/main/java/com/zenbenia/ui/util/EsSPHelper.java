/*
 * Persists the app's UI settings and flags as key/value pairs in one private SharedPreferences
 * file, obtained through getSP. Each setter opens an editor, writes one key and calls apply. Each
 * getter reads that key back with a fixed default, which is what callers see until the first
 * write. Some keys are built per item by adding a message id, a commodity number or a suffix, and
 * two lookups consult EsDataApi to decide which key to read. The badge-data pair alone reads and
 * writes through EsSPHelperProxy's store, and nothing is cached in this class.
 */
package com.zenbenia.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.api.EsUIApi;

public class EsSPHelper {
    /**
     * Key prefix, not a full key: the message id is added to it, so each message gets its own
     * entry. Renaming any of these key strings leaves values already stored under the old name
     * unread.
     */
    public static final String IS_MEESAGE_HAS_BEEN_READ = "EstarSettingIsMessagHasBeenRead";
    public static final String CURRENT_FAVORITE_LANGUAGE = "EstarSettingCurrentFavoriteLanguage";
    public static final String QUOTE_ISSHOWPOSITIONCOST = "EstarQuoteIsShowPositionCost";
    public static final String QUOTE_ISSHOWPLASTPRICE = "EstarQuoteIsShowLastPrice";
    public static final String QUOTE_ISKLINEBUYRED = "EstarQuoteIsKLineBuyRed";
    public static final String QUOTE_ISKLINEPOSITIONBUY = "EstarQuoteIsKLinePositionBuy";
    public static final String QUOTE_ISSHOWDRAWLINE = "EstarQuoteIsShowDrawLine";
    public static final String THEME_KEY = "EstarTheme";
    public static final String THEME_IS_NIGHT = "0";
    public static final String THEME_IS_DAY = "1";
    public static final String STATE_CONFIRM_BOOLEAN = "EstarStateConfirm";
    public static final String UPDATE_SHOWN_BOOLEAN = "EstarUpdateDialogShown";
    public static final String PRIVACY_CONFIRM_BOOLEAN = "EstarPrivacyConfirmBoolean";
    public static final String VERSION_LOWER_NEWEST_BOOLEAN = "EstarVersionLower";
    public static final String APPLICATION_CONNECT_WEB_BOOLEAN = "EstarConnectWeb";
    public static final String IS_OPEN_TC_NEWS = "EstarIsOpenTcNews";
    public static final String NEWS_SEARCH_RECORD = "EstarNewsSearchRecord";
    public static final String NOTICE_ID_RECORD = "EsNoticeIdRecord";
    public static final String WELCOME_SHOWN_BOOLEAN = "EstarWelcomePageShown";
    /**
     * Also serves as the name of the preferences file that getSP opens, so changing it points
     * every getter at a fresh, empty file.
     */
    public static final String LOG_TAG = "EstarAndroid";

    /**
     * Chosen by setMarketPriceSetting when its isCFFEX flag is false and read by
     * getMarketPriceCommonSetting.
     */
    public static final String MARKET_PRICE_SETTING = "EsMarketPriceSetting";
    /**
     * Chosen by setMarketPriceSetting when isCFFEX is true and read by getMarketPriceCFFEXSetting.
     */
    public static final String MARKET_PRICE_CFFEX_SETTING = "EsMarketPriceCFFEXSetting";
    public static final String QUOTE_SETTING_PARAM_CONFIG = "EsQuoteSettingParamConfig";

    public static final String INDEX_PARAM_CONFIG = "EstarIndexParamConfig";
    public static final String OPTION_PARAM_CONFIG = "EstarOptionParamConfig";

    public static final String IS_SHOW_COVER_TIP = "EstarIsShowCoverTip";
    public static final String IS_SHOW_MARKET_QUOTE = "EstarIsShowMarketQuote";
    public static final String IS_SHOW_MIN_SUB = "EstarIsShowMinSub";
    public static final String MULTI_MIN_COUNT = "EstarMultiMinCount";
    public static final String IS_SHOW_DAY_SUB = "EstarIsShowDaySub";
    public static final String VERSION_LAST_VERSION = "EstarLastVersion";

    public static final String KLINE_SCALE_SIZE = "EsKLineScaleSize";
    public static final String KLINE_TCNEWS_TYPE = "EsKlineTCNewsType";

    public static final String Quote_SINGLE_Title_CONFIG = "EsQuoteSingleTitleConfig";
    public static final String Quote_DOUBLE_Title_CONFIG = "EsQuoteDoubleTitleConfig";
    public static final String TRADE_POSITION_Title_CONFIG = "EsPositionTitleConfig";
    public static final String TRADE_PARORDER_Title_CONFIG = "EsParOrderTitleConfig";
    public static final String TRADE_ORDER_Title_CONFIG = "EsOrderTitleConfig";
    public static final String TRADE_MATCH_Title_CONFIG = "EsMatchTitleConfig";
    public static final String ALERT_DIALOG_PERMISSION_REQUEST = "EstarAlertdialogPermissionRequest";

    /**
     * Private key, reachable only through setIsShowSingle and getIsShowSingle.
     */
    private static final String SETTING_ISSHOWSINGLE = "EstarSettingIsShowSingle";

    /**
     * Shared entry point for almost every accessor here. MODE_PRIVATE keeps the file to this app,
     * and the framework hands back the same instance for the same name.
     */
    public static SharedPreferences getSP(@NonNull Context context) {
        return context.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a getTheme
     * call right after sees the new value.
     */
    public static void setTheme(@NonNull Context context, boolean isDayTheme) {
        getSP(context).edit().putBoolean(THEME_KEY, isDayTheme).apply();
    }

    public static boolean getTheme(@NonNull Context context) {
        // Defaults to true when nothing has been stored, which callers receive as the isDayTheme
        // value.
        return getSP(context).getBoolean(THEME_KEY, true);
    }

    /**
     * Stores a String, even though the constant's name ends in BOOLEAN. getStateConfirm reads it
     * back as a String.
     */
    public static void setStateConfirm(@NonNull Context context, String acceptedVersion) {
        getSP(context).edit().putString(STATE_CONFIRM_BOOLEAN, acceptedVersion).apply();
    }

    public static String getStateConfirm(@NonNull Context context) {
        SharedPreferences sp = getSP(context);
        // getString throws ClassCastException if this key holds a value of another type. The catch
        // turns that case into the same empty string returned when the key is absent.
        try {
            return sp.getString(STATE_CONFIRM_BOOLEAN, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    //隐私协议确认
    public static void setPrivacyConfirm(@NonNull Context context, boolean isTrue) {
        getSP(context).edit().putBoolean(PRIVACY_CONFIRM_BOOLEAN, isTrue).apply();
    }

    //隐私协议确认
    public static boolean getPrivacyConfirm(@NonNull Context context) {
        SharedPreferences sp = getSP(context);
        // Same guard as getStateConfirm: a non-boolean value under this key gives false, like a
        // missing key, instead of an exception.
        try {
            return sp.getBoolean(PRIVACY_CONFIRM_BOOLEAN, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public static boolean getWelcomeShown(@NonNull Context mContext) {
        return getSP(mContext).getBoolean(WELCOME_SHOWN_BOOLEAN, false);
    }

    public static void setWelcomeShown(@NonNull Context mContext, boolean isShow) {
        getSP(mContext).edit().putBoolean(WELCOME_SHOWN_BOOLEAN, isShow).apply();
    }

    /**
     * The key is the prefix plus the id, e.g. msgId 42 gives "EstarSettingIsMessagHasBeenRead42".
     * An entry is kept for every message ever marked.
     */
    public static void setMessageHasBeenRead(@NonNull Context mContext, long msgId, boolean hasBeenRead) {
        SharedPreferences.Editor editor = getSP(mContext).edit();
        editor.putBoolean(IS_MEESAGE_HAS_BEEN_READ + msgId, hasBeenRead);
        editor.apply();
    }

    public static boolean getMessageHasBeenRead(@NonNull Context mContext, long msgId) {
        // Builds the same concatenated key as the setter, so an id never marked reads as false.
        return getSP(mContext).getBoolean(IS_MEESAGE_HAS_BEEN_READ + msgId, false);
    }

    public static boolean getIsNeedUpdateNotice(@NonNull Context mContext) {
        // Defaults to true, so the notice is considered needed until setIsNeedUpdateNotice stores
        // false.
        return getSP(mContext).getBoolean(UPDATE_SHOWN_BOOLEAN, true);
    }

    public static void setIsNeedUpdateNotice(@NonNull Context mContext, boolean isNeedUpdateNotice) {
        getSP(mContext).edit().putBoolean(UPDATE_SHOWN_BOOLEAN, isNeedUpdateNotice).apply();
    }

    public static void setIsVersionLower(@NonNull Context mContext, boolean isVersionLower) {
        SharedPreferences.Editor editor = getSP(mContext).edit();
        editor.putBoolean(VERSION_LOWER_NEWEST_BOOLEAN, isVersionLower);
        editor.apply();
    }

    public static boolean getIsVersionLower(@NonNull Context mContext) {
        return getSP(mContext).getBoolean(VERSION_LOWER_NEWEST_BOOLEAN, false);
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException. The same
     * holds for every setter here that takes a Boolean or a Long.
     */
    public static void setIsConnectNet(@NonNull Context mContext, Boolean isConnectNet) {
        SharedPreferences.Editor editor = getSP(mContext).edit();
        editor.putBoolean(APPLICATION_CONNECT_WEB_BOOLEAN, isConnectNet);
        editor.apply();
    }

    public static boolean getIsConnectNet(@NonNull Context mContext) {
        // Defaults to true before any value is written.
        return getSP(mContext).getBoolean(APPLICATION_CONNECT_WEB_BOOLEAN, true);
    }

    /**
     * Uses the bare commodity number as the key, with 1 when no value exists.
     * getCommodityNumFromSP reads the same key but returns 0 for a missing value.
     */
    public static long getCommodityNumByNo(Context mContext, String commodityNo) {
        return getSP(mContext).getLong(commodityNo, 1);
    }

    /**
     * Writes under the bare commodity number, the key both getCommodityNumByNo and
     * getCommodityNumFromSP read.
     */
    public static void setCommodityNum(@NonNull Context mContext, String commodityNo, Long num) {
        SharedPreferences.Editor editor = getSP(mContext).edit();
        editor.putLong(commodityNo, num);
        editor.apply();
    }

    /**
     * Adds the suffix "point" to the commodity number, e.g. "ABC" becomes "ABCpoint". This keeps
     * it apart from the count stored under plain "ABC".
     */
    public static void setCommodityPoint(Context context, String commodityNo, long point) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putLong(commodityNo + "point", point);
        editor.apply();
    }

    public static long getCommodityPoint(Context context, String commodityNo) {
        // Missing entries read as 1.
        return getSP(context).getLong(commodityNo + "point", 1);
    }

    /**
     * Resolves which commodity's point setting applies to a contract before reading it.
     */
    public static long getCommodityPoint(@NonNull Context context, Contract contract) {
        if (contract != null) {
            // Prefers the trade contract that EsDataApi maps to this contract number. Its
            // commodity number decides the key when one is found.
            Contract currentTradeContract = EsDataApi.getTradeContract(contract.getContractNo());
            // When no trade contract is found, falls back to the given contract's own commodity
            // number. Both branches then use the "point" key of the single-argument overload.
            return EsSPHelper.getCommodityPoint(context, currentTradeContract != null ? currentTradeContract.getCommodity().getCommodityNo()
                    : contract.getCommodity().getCommodityNo());
        } else {
            // A null contract yields 1, the same value a missing stored point gives.
            return 1;
        }
    }

    public static void setIsShowPositionCost(@NonNull Context context, Boolean isShowPositionCost) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(QUOTE_ISSHOWPOSITIONCOST, isShowPositionCost);
        editor.apply();
    }

    public static boolean getIsShowPositionCost(@NonNull Context context) {
        return getSP(context).getBoolean(QUOTE_ISSHOWPOSITIONCOST, true);
    }

    public static void setIsShowLastPrice(@NonNull Context context, Boolean isShowLastPrice) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(QUOTE_ISSHOWPLASTPRICE, isShowLastPrice);
        editor.apply();
    }

    public static boolean getIsShowLastPrice(@NonNull Context context) {
        return getSP(context).getBoolean(QUOTE_ISSHOWPLASTPRICE, true);
    }

    public static void setIsShowDrawLine(@NonNull Context context, Boolean isShowDrawLine) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(QUOTE_ISSHOWDRAWLINE, isShowDrawLine);
        editor.apply();
    }

    public static boolean getIsShowDrawLine(@NonNull Context context) {
        return getSP(context).getBoolean(QUOTE_ISSHOWDRAWLINE, true);
    }

    public static void setIsKLineBuyRed(@NonNull Context context, Boolean isShowBuyRed) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(QUOTE_ISKLINEBUYRED, isShowBuyRed);
        editor.apply();
    }

    public static boolean getIsKLineBuyRed(@NonNull Context context) {
        return getSP(context).getBoolean(QUOTE_ISKLINEBUYRED, true);
    }

    public static void setIsKLinePositionShow(@NonNull Context context, Boolean isShow) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(QUOTE_ISKLINEPOSITIONBUY, isShow);
        editor.apply();
    }

    public static boolean getIsKLinePositionShow(@NonNull Context context) {
        return getSP(context).getBoolean(QUOTE_ISKLINEPOSITIONBUY, true);
    }

    public static void setIsShowSingle(@NonNull Context context, Boolean isShow) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(SETTING_ISSHOWSINGLE, isShow);
        editor.apply();
    }

    public static boolean getIsShowSingle(@NonNull Context context) {
        // Unlike most display flags here, this one defaults to false.
        return getSP(context).getBoolean(SETTING_ISSHOWSINGLE, false);
    }

    /**
     * Same key as getCommodityNumByNo but with a default of 0, so callers can tell a missing value
     * apart from a stored 1.
     */
    private static long getCommodityNumFromSP(Context mContext, String commodityNo) {
        return getSP(mContext).getLong(commodityNo, 0);
    }

    public static void setVersionCode(@NonNull Context mContext, String versionCode) {
        SharedPreferences.Editor editor = getSP(mContext).edit();
        // VERSION_NEWEST_CODE is declared further down. As a compile-time String constant it is
        // still available here.
        editor.putString(VERSION_NEWEST_CODE, versionCode);
        editor.apply();
    }

    public static String getLastVersionCode(@NonNull Context context) {
        SharedPreferences sp = getSP(context);
        try {
            // Reads a separate key from setVersionCode/getVersionCode, so the last and newest
            // version strings are stored independently. A non-String value gives an empty string.
            return sp.getString(VERSION_LAST_VERSION, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    public static void setLastVersionCode(Context mContext, String versionCode) {
        SharedPreferences.Editor editor = getSP(mContext).edit();
        editor.putString(VERSION_LAST_VERSION, versionCode);
        editor.apply();
    }

    public static String getVersionCode(@NonNull Context context) {
        SharedPreferences sp = getSP(context);
        try {
            // Until setVersionCode has run, this returns the version reported by
            // EsUIApi.getVersion. That call is evaluated on every read because it is the default
            // argument.
            return sp.getString(VERSION_NEWEST_CODE, EsUIApi.getVersion(context));
        } catch (ClassCastException e) {
            // A non-String value under the key also falls back to the EsUIApi version, not to an
            // empty string.
            return EsUIApi.getVersion(context);
        }
    }

    /**
     * Key shared by setVersionCode and getVersionCode.
     */
    public static final String VERSION_NEWEST_CODE = "EstarVersionLowerCode";

    public static void setTcNewsOpen(@NonNull Context context, boolean isTcNewsOpen) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(IS_OPEN_TC_NEWS, isTcNewsOpen);
        editor.apply();
    }

    public static boolean getTcNewsOpen(@NonNull Context context) {
        // Defaults to false before any value is written.
        return getSP(context).getBoolean(IS_OPEN_TC_NEWS, false);
    }

    public static boolean getCoverTip(@NonNull Context context) {
        return getSP(context).getBoolean(IS_SHOW_COVER_TIP, true);
    }

    public static void setCoverTip(@NonNull Context context, boolean isShowTip) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(IS_SHOW_COVER_TIP, isShowTip);
        editor.apply();
    }

    public static boolean getMarketQuote(@NonNull Context context) {
        return getSP(context).getBoolean(IS_SHOW_MARKET_QUOTE, true);
    }

    public static void setMarketQuote(@NonNull Context context, boolean isShowMarketQuote) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(IS_SHOW_MARKET_QUOTE, isShowMarketQuote);
        editor.apply();
    }

    public static boolean getMinSub(@NonNull Context context) {
        return getSP(context).getBoolean(IS_SHOW_MIN_SUB, true);
    }

    public static void setMinSub(@NonNull Context context, boolean isShowMinSub) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(IS_SHOW_MIN_SUB, isShowMinSub);
        editor.apply();
    }

    public static boolean getDaySub(@NonNull Context context) {
        return getSP(context).getBoolean(IS_SHOW_DAY_SUB, true);
    }

    public static void setIsShowDaySub(@NonNull Context context, boolean isShowDaySub) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(IS_SHOW_DAY_SUB, isShowDaySub);
        editor.apply();
    }

    public static int getMultiMinCount(@NonNull Context context) {
        // Defaults to 1. The setter stores any int without a range check, so readers must handle
        // zero or negative values themselves.
        return getSP(context).getInt(MULTI_MIN_COUNT, 1);
    }

    public static void setMultiMinCount(@NonNull Context context, int count) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putInt(MULTI_MIN_COUNT, count);
        editor.apply();
    }

    public static String getIndexConfig(@NonNull Context context) {
        // Unlike getStateConfirm, this getter and the other config getters below have no
        // ClassCastException guard. A non-String value under the key throws to the caller.
        return getSP(context).getString(INDEX_PARAM_CONFIG, "");
    }

    public static void setIndexConfig(@NonNull Context context, String indexConfig) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(INDEX_PARAM_CONFIG, indexConfig);
        editor.apply();
    }

    /**
     * Returns an opaque string, empty when none is stored. How the text is parsed is up to the
     * caller.
     */
    public static String getQuoteSingleTitleConfig(@NonNull Context context) {
        return getSP(context).getString(Quote_SINGLE_Title_CONFIG, "");
    }

    /**
     * The parameter is named indexConfig here and in the other title setters, but it is written
     * only under this method's own key.
     */
    public static void setQuoteSingleTitleConfig(@NonNull Context context, String indexConfig) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(Quote_SINGLE_Title_CONFIG, indexConfig);
        editor.apply();
    }

    public static String getQuoteDoubleTitleConfig(@NonNull Context context) {
        return getSP(context).getString(Quote_DOUBLE_Title_CONFIG, "");
    }

    public static void setQuoteDoubleTitleConfig(@NonNull Context context, String indexConfig) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(Quote_DOUBLE_Title_CONFIG, indexConfig);
        editor.apply();
    }

    public static String getPositionTitleConfig(@NonNull Context context) {
        return getSP(context).getString(TRADE_POSITION_Title_CONFIG, "");
    }

    public static void setPositionTitleConfig(@NonNull Context context, String indexConfig) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(TRADE_POSITION_Title_CONFIG, indexConfig);
        editor.apply();
    }

    public static String getParOrderTitleConfig(@NonNull Context context) {
        return getSP(context).getString(TRADE_PARORDER_Title_CONFIG, "");
    }

    public static void setParOrderTitleConfig(@NonNull Context context, String indexConfig) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(TRADE_PARORDER_Title_CONFIG, indexConfig);
        editor.apply();
    }

    public static String getOrderTitleConfig(@NonNull Context context) {
        return getSP(context).getString(TRADE_ORDER_Title_CONFIG, "");
    }

    public static void setOrderTitleConfig(@NonNull Context context, String indexConfig) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(TRADE_ORDER_Title_CONFIG, indexConfig);
        editor.apply();
    }

    public static String getMatchTitleConfig(@NonNull Context context) {
        return getSP(context).getString(TRADE_MATCH_Title_CONFIG, "");
    }

    public static void setMatchTitleConfig(@NonNull Context context, String indexConfig) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(TRADE_MATCH_Title_CONFIG, indexConfig);
        editor.apply();
    }

    public static void setNewsSearchRecord(@NonNull Context context, String newsSearchRecord) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(NEWS_SEARCH_RECORD, newsSearchRecord);
        editor.apply();
    }

    public static String getNewsSearchRecord(@NonNull Context context) {
        // Empty string until a record is saved.
        return getSP(context).getString(NEWS_SEARCH_RECORD, "");
    }

    public static void setNoticeId(@NonNull Context context, long id) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putLong(NOTICE_ID_RECORD, id);
        editor.apply();
    }

    public static long getNoticeId(@NonNull Context context) {
        // Defaults to 0 when no notice id has been saved.
        return getSP(context).getLong(NOTICE_ID_RECORD, 0);
    }

    public static void setKLineScaleSize(@NonNull Context context, float id) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putFloat(KLINE_SCALE_SIZE, id);
        editor.apply();
    }

    public static float getKLineScaleSize(@NonNull Context context) {
        // A missing value reads as 1.0f.
        return getSP(context).getFloat(KLINE_SCALE_SIZE, 1);
    }

    public static void setTCNewsType(@NonNull Context context, int type) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putInt(KLINE_TCNEWS_TYPE, type);
        editor.apply();
    }

    public static int getTCNewsType(@NonNull Context context) {
        // Defaults to 1 when no type has been stored.
        return getSP(context).getInt(KLINE_TCNEWS_TYPE, 1);
    }

    /**
     * The caller chooses the key through isCFFEX. For getMarketPriceSetting to read the value back
     * for a plate, the flag must match what EsDataApi.isCFFEXPlate reports for that plate.
     */
    public static void setMarketPriceSetting(@NonNull Context context, boolean isCFFEX, boolean isShow) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(isCFFEX ? MARKET_PRICE_CFFEX_SETTING : MARKET_PRICE_SETTING, isShow);
        editor.apply();
    }

    /**
     * EsDataApi.isCFFEXPlate chooses which of the two keys to read. Both keys default to true, so
     * an unset setting shows as enabled either way.
     */
    public static boolean getMarketPriceSetting(@NonNull Context context, String plateNo) {
        if (EsDataApi.isCFFEXPlate(plateNo)) {
            return getMarketPriceCFFEXSetting(context);
        } else {
            return getMarketPriceCommonSetting(context);
        }
    }

    public static boolean getMarketPriceCommonSetting(@NonNull Context context) {
        return getSP(context).getBoolean(MARKET_PRICE_SETTING, true);
    }

    public static boolean getMarketPriceCFFEXSetting(@NonNull Context context) {
        return getSP(context).getBoolean(MARKET_PRICE_CFFEX_SETTING, true);
    }

    public static String getQuoteSetting(@NonNull Context context) {
        return getSP(context).getString(QUOTE_SETTING_PARAM_CONFIG, "");
    }

    public static void setQuoteSetting(@NonNull Context context, String config) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(QUOTE_SETTING_PARAM_CONFIG, config);
        editor.apply();
    }

    /**
     * Stored through EsSPHelperProxy rather than getSP, so it must be both written and read by the
     * two methods below.
     */
    private static final String NEW_VERSION_BADGE_DATA = "EsVersionBadgeData";

    public static void setNewVersionBadgeData(@NonNull Context context, String data) {
        // Uses the proxy's preferences, not this class's getSP, so its getter must read from the
        // same place.
        SharedPreferences.Editor editor = EsSPHelperProxy.getSP(context).edit();
        editor.putString(NEW_VERSION_BADGE_DATA, data);
        editor.apply();
    }

    public static String getNewVersionBadgeData(@NonNull Context context) {
        // Reads from the same proxy store as the setter and returns an empty string when nothing
        // is stored.
        return EsSPHelperProxy.getSP(context).getString(NEW_VERSION_BADGE_DATA, "");
    }

    public static String getOptionConfig(@NonNull Context context) {
        return getSP(context).getString(OPTION_PARAM_CONFIG, "");
    }

    public static void setOptionConfig(@NonNull Context context, String indexConfig) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(OPTION_PARAM_CONFIG, indexConfig);
        editor.apply();
    }

    public static void setAlertDialogPermissionRequest(@NonNull Context context, boolean request){
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(ALERT_DIALOG_PERMISSION_REQUEST, request);
        editor.apply();
    }

    public static boolean needRequestAlertDialogPermissionRequest(@NonNull Context context){
        // Defaults to true, so the request counts as needed until setAlertDialogPermissionRequest
        // stores false.
        return getSP(context).getBoolean(ALERT_DIALOG_PERMISSION_REQUEST,true);
    }
}
