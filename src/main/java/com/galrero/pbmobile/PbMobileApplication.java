package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKConst;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * The galrero part's application state. APP_STATUS is 1 once startup has run in this process;
 * a page opened before that (after the process was killed) sends the app back to startup.
 * When the host's manifest names another Application, getInstance() gives that one.
 * initApp (called by the part's entries: startup page, FunctionNavigator, PbMobileController)
 * starts the kit and registers the app's pages with the UI manager, so a UI command
 * (PbUICommand) with one of the page ids below opens its activity.
 */
public class PbMobileApplication extends Application {

    public static int APP_STATUS = -1;
    public static boolean mIsForBrowser = false;

    private static Application sInstance;

    /**
     * Page id and the activity that shows it. Classes not in this build are skipped.
     */
    static final Object[][] PAGES = {
            {600001, "com.galrero.pbmobile.home.PbBaseMainActivity"},
            {600002, "com.galrero.pbmobile.home.PbBaseMainActivity"},
            {801000, "com.galrero.pbmobile.home.PbBaseMainActivity"},
            {803000, "com.galrero.pbmobile.home.PbBaseMainActivity"},
            {801704, "com.galrero.pbmobile.hq.PbHQLoginActivity"},
            {803001, "com.galrero.pbmobile.selfstock.PbSelfStockEditActivity"},
            {803003, "com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity"},
            {802000, "com.galrero.pbmobile.home.PbBaseMainActivity"},
            {902000, "com.galrero.pbmobile.home.PbBaseMainActivity"},
            {900004, "com.galrero.pbmobile.home.PbH5WebActivity"},
            {900005, "com.galrero.pbmobile.home.PbH5WebActivity"},
            {905002, "com.galrero.pbmobile.settings.PbUserCenterActivity"},
            {905003, "com.galrero.pbmobile.home.realname.PbRealNameActivity"},
            {905004, "com.galrero.pbmobile.home.singlevideo.PbSingleVideoActivity"},
            {805005, "com.galrero.pbmobile.settings.PbSystemAddressActivity"},
            {801001, "com.galrero.pbmobile.stockdetail.PbMarketDetailActivity"},
            {801311, "com.galrero.pbmobile.hq.qiquan.PbNewQQSaiXuanActivity"},
            {802004, "com.galrero.pbmobile.trade.PbTradePwdChangeActivity"},
            {802010, "com.galrero.pbmobile.trade.PbTradeMoneyActivity"},
            {802020, "com.galrero.pbmobile.trade.transfer.PbTradeTransferActivity"},
            {802101, "com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity"},
            {802102, "com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity"},
            {802201, "com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity"},
            {802301, "com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity"},
            {802601, "com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity"},
            {802701, "com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity"},
            {802801, "com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity"},
            {802204, "com.galrero.pbmobile.trade.PbTradeOtherActivity"},
            {802209, "com.galrero.pbmobile.trade.PbTradeOtherActivity"},
            {802310, "com.galrero.pbmobile.trade.PbTradeOtherActivity"},
            {802311, "com.galrero.pbmobile.trade.PbTradeOtherActivity"},
            {802320, "com.galrero.pbmobile.trade.PbTradeOtherActivity"},
            {902105, "com.galrero.pbmobile.trade.PbTradeMoreActivity"},
    };

    private static boolean sInitialized = false;
    private static java.lang.ref.WeakReference<Activity> sCurrentActivity;

    /**
     * The activity in front (any activity of the app, the host's included), or null.
     */
    public static Activity currentActivity() {
        return sCurrentActivity == null ? null : sCurrentActivity.get();
    }

    /**
     * Starts the kit (quote, trade and other modules, the UI manager's loops) and registers the
     * pages, once.
     */
    public static synchronized void initApp(Context context) {
        if (context instanceof Activity) {
            sCurrentActivity = new java.lang.ref.WeakReference<>((Activity) context);
        }
        if (sInitialized) {
            return;
        }
        if (sInstance == null && context.getApplicationContext() instanceof Application) {
            sInstance = (Application) context.getApplicationContext();
        }
        Application app = getInstance();
        sInitialized = true;
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sCurrentActivity = new java.lang.ref.WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrentActivity = new java.lang.ref.WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity() == activity) {
                    sCurrentActivity = null;
                }
            }
        });

        PbKitMain.getInstance().init(app);
        PbCrashHandler.getInstance().init();
        for (Object[] page : PAGES) {
            try {
                Class<?> cls = Class.forName((String) page[1]);
                PbUIManager.getInstance().regUIListener((Integer) page[0], cls, new PbUIListener());
            } catch (ClassNotFoundException | LinkageError e) {
                // not part of this build
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        initApp(this);
    }

    public static Application getInstance() {
        if (sInstance == null) {
            try {
                sInstance = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    /**
     * A jump from the host before the part has started: starts the part in modular mode at its
     * startup page, carrying the jump's parameters (pageId, url ...), which the main page opens
     * once startup is done. Returns false when the part is running and the jump can go ahead.
     */
    public static boolean startBeforeJump(Activity activity, Bundle jumpParams) {
        initApp(activity);
        if (isAppNormal() || !isInBuild("com.galrero.pbmobile.startup.PbStartupActivity")) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.galrero.pbmobile.startup.PbStartupActivity");
        intent.putExtras(jumpParams);
        intent.putExtra(PbSDKConst.KEY_MODULAR, PbSDKConst.VALUE_TRUE);
        intent.putExtra("fromYunNotice", true);
        activity.startActivity(intent);
        return true;
    }

    static boolean isInBuild(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static boolean isAppNormal() {
        return APP_STATUS == 1;
    }

    /**
     * Starts the app again from its startup page, in a fresh task.
     */
    public static void reInitApp() {
        Application app = getInstance();
        Intent intent = new Intent();
        intent.setClassName(app, "com.galrero.pbmobile.startup.PbStartupActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }
}
