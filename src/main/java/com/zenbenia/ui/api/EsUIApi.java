package com.zenbenia.ui.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.data.EsBadgeDataManger;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.util.EsSPHelper;

import java.util.List;


/**
 * The zenbenia module's entry for other screens: opens its activities and answers app-level questions
 * (version, manifest meta-data, debug build).
 */
public class EsUIApi {

    /** True while the app is in the background; notices ring only in the foreground. */
    public static boolean IsBackground = false;

    private static final String LOGIN_ACTIVITY = "com.zenbenia.ui.login.EsLoginActivity";
    private static final String COMPANY_LIST_ACTIVITY = "com.zenbenia.ui.login.EsCompanyListActivity";
    private static final String NOTICE_ACTIVITY = "com.zenbenia.ui.common.activity.EsNoticeActivity";
    private static final String DISCLAIMER_ACTIVITY = "com.zenbenia.ui.common.activity.EsDisclaimerActivity";
    private static final String PRIVACY_ACTIVITY = "com.zenbenia.ui.common.activity.EsPrivacyActivity";
    private static final String KLINE_ACTIVITY = "com.zenbenia.ui.quote.kline.KLineActivity";
    private static final String STOP_LOSS_PANEL_ACTIVITY = "com.zenbenia.ui.trade.view.EsPositionStopLossPanelActivity";
    private static final String SEARCH_ACTIVITY = "com.zenbenia.ui.quote.search.EsSearchActivity";
    private static final String STAR_LOGIN_ACTIVITY = "com.zenbenia.ui.common.setting.quote.login.EstarLoginActivity";
    private static final String STOP_LOSS_OPEN_ACTIVITY = "com.zenbenia.ui.common.setting.stopLossOpen.EsStopLossOpenActivity";
    private static final String STRATEGY_ACTIVITY = "com.zenbenia.ui.common.setting.condition.EsStrategyActivity";
    private static final String CHOOSE_CURRENCY_ACTIVITY = "com.zenbenia.ui.login.EsChooseCurrentNoActivity";
    private static final String NEWS_DETAIL_ACTIVITY = "com.zenbenia.ui.common.news.EsNewsDetailActivity";
    private static final String UPDATE_ACTIVITY = "com.zenbenia.ui.common.setting.about.EsAppUpdateActivity";
    private static final String STORE_ACTIVITY = "com.zenbenia.ui.common.setting.store.EsStoreActivity";
    private static final String NET_EVENT_SERVICE = "com.zenbenia.ui.common.server.NetEventService";

    /** Where EstarLoginActivity keeps the quote (star) account that logged in last. */
    public static final String KEY_ESTAR_USER = "EstarLoginUserNo";
    public static final String KEY_ESTAR_PASSWORD = "EstarLoginPassword";

    /** Request code of the confirm screens (disclaimer, bill); they answer 102 confirmed or 103 refused. */
    public static final int STATE_CONFIRM_REQUEST_CODE = 202;
    /** Request code of the currency chooser; it answers 101 with the extra "currencyNo". */
    public static final int CHOOSE_CURRENCY_REQUEST_CODE = 101;

    private static Context sContext;

    private static Context getContext() {
        Context context = Zenbenia.getContext();
        return context != null ? context : sContext;
    }

    private static void keepContext(Context context) {
        if (context != null && sContext == null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static Intent newIntent(String className) {
        Intent intent = new Intent();
        intent.setClassName(getContext(), className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static String getVersion(Context context) {
        keepContext(context);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppMetaStr(Context context, String key) {
        keepContext(context);
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || meta.get(key) == null) {
                return "";
            }
            return String.valueOf(meta.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Logs the kept quote (star) account in again: 2 logged in, 1 refused, 0 none kept.
     */
    public static int initEstarLogin(Activity activity) {
        keepContext(activity);
        String user = EsSPHelper.getSP(activity).getString(KEY_ESTAR_USER, "");
        String password = EsSPHelper.getSP(activity).getString(KEY_ESTAR_PASSWORD, "");
        if (user.isEmpty() || password.isEmpty()) {
            return 0;
        }
        return EsDataApi.quoteLogin(user, password) == 0 ? 2 : 1;
    }

    /**
     * Readies the zenbenia side once the engine is up: the badges of the settings, the saved trading accounts
     * and favorites, and the service that
     * watches the connections and tells of orders and fills.
     */
    public static void initConfiguration(Context context) {
        keepContext(context);
        EsBadgeDataManger.getInstance().init(context.getApplicationContext());
        EsLoginAccountData.getInstance().init(context.getApplicationContext());
        EsFavoriteListData.getInstance().init(context.getApplicationContext());
        Intent service = new Intent();
        service.setClassName(context, NET_EVENT_SERVICE);
        context.startService(service);
    }

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A login asked for by no page (-1): the login screen posts no event for a page to go on after it. */
    public static void startLoginActivity() {
        startLoginActivity(-1);
    }

    /**
     * @param location where the login was asked from: 2 the K-line page, 3 the option page; after a login
     *                 from there the app goes on to trade.
     */
    public static void startLoginActivity(int location) {
        Intent intent = newIntent(LOGIN_ACTIVITY);
        intent.putExtra("location", location);
        getContext().startActivity(intent);
    }

    public static void startCompanyListActivity(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, COMPANY_LIST_ACTIVITY);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startNoticeActivity() {
        getContext().startActivity(newIntent(NOTICE_ACTIVITY));
    }

    public static void startPrivacyActivity() {
        getContext().startActivity(newIntent(PRIVACY_ACTIVITY));
    }

    /**
     * The disclaimer to accept; the activity answers STATE_CONFIRM_REQUEST_CODE with 102 or 103.
     */
    public static void startDisclaimerActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, DISCLAIMER_ACTIVITY);
        activity.startActivityForResult(intent, STATE_CONFIRM_REQUEST_CODE);
    }

    /**
     * The bill of a trading account to confirm after login; the bill text is kept in EsLoginAccountData under
     * "companyNo_userNo_addrTypeNo". Answers like the disclaimer.
     */
    public static void startBillStateConfirmActivity(String companyNo, String userNo, String addrTypeNo,
                                                     Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, DISCLAIMER_ACTIVITY);
        intent.putExtra("billKey", companyNo + "_" + userNo + "_" + addrTypeNo);
        activity.startActivityForResult(intent, STATE_CONFIRM_REQUEST_CODE);
    }

    public static void startSearchActivity() {
        startSearchActivity(null);
    }

    /**
     * @param source the screen that gets the chosen contract back; null for the favorites
     */
    public static void startSearchActivity(String source) {
        Intent intent = newIntent(SEARCH_ACTIVITY);
        if (source != null) {
            intent.putExtra("Source", source);
        }
        getContext().startActivity(intent);
    }

    /**
     * The login of the quote (star) account.
     */
    public static void startStarLoginActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, STAR_LOGIN_ACTIVITY);
        activity.startActivity(intent);
    }

    public static void startEstarStoreActivity() {
        getContext().startActivity(newIntent(STORE_ACTIVITY));
    }

    public static void startAPPUpdateActivity() {
        getContext().startActivity(newIntent(UPDATE_ACTIVITY));
    }

    public static void startNewsDetailActivity(Context context, String newsId) {
        Intent intent = new Intent();
        intent.setClassName(context, NEWS_DETAIL_ACTIVITY);
        intent.putExtra("newsId", newsId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Stop-loss open order for a contract.
     *
     * @param source the screen it is opened from
     */
    public static void startStopLossOPenActivity(String source, String contractNo) {
        Intent intent = newIntent(STOP_LOSS_OPEN_ACTIVITY);
        intent.putExtra("source", source);
        intent.putExtra("contractNo", contractNo);
        getContext().startActivity(intent);
    }

    /**
     * Conditional order for a contract.
     */
    public static void startEsStrategyActivity(String source, String contractNo) {
        Intent intent = newIntent(STRATEGY_ACTIVITY);
        intent.putExtra("source", source);
        intent.putExtra("contractNo", contractNo);
        getContext().startActivity(intent);
    }

    /**
     * The currency chooser of an account, preset to its currency ("group_currency").
     */
    public static void startChooseCurrencyNoActivity(EsLoginAccountData.LoginAccount account, Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, CHOOSE_CURRENCY_ACTIVITY);
        intent.putExtra("currencyNo", account.getCurrencyGroupNo() + "_" + account.getCurrencyNo());
        activity.startActivityForResult(intent, CHOOSE_CURRENCY_REQUEST_CODE);
    }

    /**
     * The K-line of one of a list of contracts: 1 the favorites, 5 the sorted quote list, others the quote
     * list in view.
     *
     * @param index  position of the contract in that list
     * @param source where it is opened from (the K-line page's "from")
     */
    public static void startEsKLineActivity(int type, int index, int source) {
        List<Contract> contracts;
        if (type == 1) {
            contracts = EsFavoriteListData.getInstance().getFavoriteContractArrayList();
        } else if (type == 5) {
            contracts = EsQuoteListData.getInstance().getSortQuote();
        } else {
            contracts = EsQuoteListData.getInstance().getAllContract();
        }
        startEsKLineActivity(index, contracts, source);
    }

    public static void startEsKLineActivity(int index, List<Contract> contracts) {
        startEsKLineActivity(index, contracts, 0);
    }

    private static void startEsKLineActivity(int index, List<Contract> contracts, int source) {
        EsKLineData.getInstance().setContractList(contracts);
        Intent intent = newIntent(KLINE_ACTIVITY);
        intent.putExtra("position", index);
        intent.putExtra("from", source);
        if (contracts != null && index >= 0 && index < contracts.size() && contracts.get(index) != null) {
            intent.putExtra("contract", contracts.get(index).getContractNo());
        }
        getContext().startActivity(intent);
    }

    /**
     * The unit word of a K-line period type: 'T' tick, 'M' minute, 'H' hour, 'D' day, 'W' week, 'O' month,
     * 'Q' quarter, 'y' half year, 'Y' year.
     */
    public static String convertKLinePeriodType(Context context, char type) {
        int resId;
        switch (type) {
            case 'T':
                resId = R.string.es_kline_period_unit_tick;
                break;
            case 'M':
                resId = R.string.es_kline_period_unit_minute;
                break;
            case 'H':
                resId = R.string.es_kline_period_unit_hour;
                break;
            case 'W':
                resId = R.string.es_kline_period_unit_week;
                break;
            case 'O':
                resId = R.string.es_kline_period_unit_month;
                break;
            case 'Q':
                resId = R.string.es_kline_period_unit_quarter;
                break;
            case 'y':
                resId = R.string.es_kline_period_unit_half_year;
                break;
            case 'Y':
                resId = R.string.es_kline_period_unit_year;
                break;
            default:
                resId = R.string.es_kline_period_unit_day;
                break;
        }
        return context.getString(resId);
    }

    public static void startEsKLineActivity(String contractNo) {
        Intent intent = newIntent(KLINE_ACTIVITY);
        intent.putExtra("contract", contractNo);
        getContext().startActivity(intent);
    }

    public static void startPositionStopLossPanelActivity(String contractNo, char direct, char hedge,
                                                          double openPrice, long qty) {
        Intent intent = newIntent(STOP_LOSS_PANEL_ACTIVITY);
        intent.putExtra("contractNo", contractNo);
        intent.putExtra("direct", direct);
        intent.putExtra("hedge", hedge);
        intent.putExtra("openPrice", openPrice);
        intent.putExtra("qty", qty);
        getContext().startActivity(intent);
    }
}
