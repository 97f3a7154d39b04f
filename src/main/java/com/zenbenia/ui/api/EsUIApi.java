package com.zenbenia.ui.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenbenia.ui.Zenbenia;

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

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void startLoginActivity() {
        startLoginActivity(0);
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

    public static void startDisclaimerActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, DISCLAIMER_ACTIVITY);
        activity.startActivity(intent);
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
