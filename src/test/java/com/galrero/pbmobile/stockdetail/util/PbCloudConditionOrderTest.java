/*
 * Runs a line-trade order end to end against the local loopback server. The test signs in to the
 * cloud, logs in to trade, binds the account and commits a conditional order on cu2701. It then
 * opens the condition-order H5 page from the detail page's menu and calls the page's JavaScript
 * bridge directly. Each bridge answer is read from the URL the bridge loads back into the WebView;
 * the order id is pulled from that answer to cancel the order, and the list is queried again until
 * it is empty. The waiting, login and view-search helpers come from PbBankTransferTest, and the
 * finally block undoes every step that may have run.
 */
package com.galrero.pbmobile.stockdetail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbH5WebActivity;
import com.galrero.pbmobile.stockdetail.PbLineTradeSaveTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A line-trade order of a bound trade account is kept by the cloud-trade service; the condition-order page opened
 * from the detail page's 条件单 key lists it and cancels it there, through the app (Robolectric's WebView runs no
 * page script, so the test calls the page's bridge as its script does).
 */
@RunWith(RobolectricTestRunner.class)
public class PbCloudConditionOrderTest {

    /**
     * Climbs from the label to its nearest ancestor that has a click listener and clicks that
     * ancestor, because menu keys may attach the listener to a container around their text. The
     * label must have such an ancestor for the loop to stop.
     */
    private static void click(View label) {
        while (!label.hasOnClickListeners()) {
            label = (View) label.getParent();
        }
        label.performClick();
    }

    @Test
    public void conditionPageListsAndCancelsTheKeptOrder() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbGlobalData gd = PbGlobalData.getInstance();
        // The previous APP_STATUS is kept so the finally block can restore it for later tests.
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1;
        // Stays -1 until login returns, so the finally block's logout is called with -1 when login
        // never happened.
        int cid = -1;
        // Both controllers stay null until built, so the finally block destroys only the
        // activities that were actually opened.
        ActivityController<PbMarketDetailActivity> detail = null;
        ActivityController<PbH5WebActivity> page = null;
        // Holds the commit callback's ok flag joined to its message, and stays null until the
        // callback fires, which the wait below polls for.
        AtomicReference<String> sent = new AtomicReference<>();
        try {
            // signed in to the cloud, logged in to trade, the account bound to the service
            gd.setLoginInfo("13800000000", 1, "pw1", false, false);
            PbCloudCertifyManager.getInstance().startLoginCloudCertify(null);
            // Cloud certification completes asynchronously, so the wait lasts until the session is
            // no longer a guest.
            PbBankTransferTest.waitUntil(() -> !gd.isGuestLogin());
            cid = PbBankTransferTest.login("880001", "111111");
            PbBindAccountManager.getInstance().startBindingAccount();

            PbStockRecord copper = new PbStockRecord();
            assertTrue(PbHQDataManager.getInstance().getHQData(copper, (short) 2000, "cu2701", 0));
            PbLineTradeModel order = PbLineTradeUtil.createEmptyLineTradeModel(copper.getCodeInfo(), copper);
            order.value = "71500";
            order.operator = "<=";
            // A result of "true" means ok was true and the message was empty; any message text
            // would be appended to it.
            PbLineTradeUtil.commitLineTradeRequest(true, order, (ok, message) -> sent.set(ok + message));
            PbBankTransferTest.waitUntil(() -> sent.get() != null);
            assertEquals("true", sent.get());

            // the detail page's 更多 → 条件单 key opens the condition-order page of the contract
            detail = PbLineTradeSaveTest.openCopper();
            click(PbBankTransferTest.findByText(detail.get().findViewById(R.id.bottom_menu_panel), "更多"));
            // The 更多 click shows a dialog, so the 条件单 key is searched in the decor view of the
            // latest dialog.
            click(PbBankTransferTest.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "条件单"));
            ShadowLooper.idleMainLooper();
            // Idling lets the click start the page; the recorded intent is then built into a real
            // activity, so the page receives the same extras.
            Intent opened = shadowOf(detail.get()).getNextStartedActivity();
            assertEquals(PbH5WebActivity.class.getName(), opened.getComponent().getClassName());
            page = Robolectric.buildActivity(PbH5WebActivity.class, opened).setup();
            WebView webView = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
            ShadowWebView web = shadowOf(webView);
            assertTrue(web.getLastLoadedUrl().endsWith("yuntz/index.html#/condition?market=2000&code=cu2701"));

            // the page's script asks for the contract's orders and gets the kept one
            PbEngine pbE = (PbEngine) web.getJavascriptInterface("pbE");
            pbE.queryConditionOrders("cu2701");
            // String.valueOf covers the null URL before any load. The wait ends only when an
            // answer carrying the committed order's operator and price ("<=71500") has been
            // loaded.
            PbBankTransferTest.waitUntil(() -> String.valueOf(web.getLastLoadedUrl()).contains("<=71500"));
            String listed = web.getLastLoadedUrl();
            assertTrue(listed, listed.contains("\"functionNO\":\"conditionOrders\""));
            // The greedy pattern keeps the last "id" value in the answer; with one kept order that
            // is its id. When nothing matches, replaceAll returns the whole answer unchanged.
            String id = listed.replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");

            // its 撤销 key cancels it at the service, and the list asked again is empty
            pbE.cancelConditionOrder(id);
            PbBankTransferTest.waitUntil(() -> String.valueOf(web.getLastLoadedUrl()).contains("conditionCancel"));
            // An empty "msg" in the cancel answer is taken as success.
            assertTrue(web.getLastLoadedUrl().contains("\"msg\":\"\""));
            pbE.queryConditionOrders("cu2701");
            PbBankTransferTest.waitUntil(() -> String.valueOf(web.getLastLoadedUrl()).contains("\"list\":[]"));
        } finally {
            // Pages are torn down before logout and unbinding, so no open page acts on the session
            // while it is cleared.
            if (page != null) {
                page.pause().stop().destroy();
            }
            if (detail != null) {
                detail.pause().stop().destroy();
            }
            PbJYDataManager.getInstance().logoutAccount(cid);
            PbBindAccountManager.getInstance().clearBindUserInfo();
            gd.clearCloudCertifyTokenInfo();
            PbMobileApplication.APP_STATUS = status;
        }
    }
}
