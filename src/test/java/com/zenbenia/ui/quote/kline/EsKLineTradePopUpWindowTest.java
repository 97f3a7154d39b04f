package com.zenbenia.ui.quote.kline;

import android.app.Application;
import android.app.Dialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.login.EsLoginActivity;
import com.zenbenia.ui.trade.EsTradeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick trade from the K-line chart: the toolbar's trade key opens the panel (the login, with no trade account),
 * and Buy at the default price (the queue price) sends a one-lot buy at the bid; the open panel follows the
 * quote, and with only a short held, the close key buys it back; on a foreign market, which has no close key, Sell sells a long. Its lots keyboard shows its keys whole, down to Done; its cancel
 * key shows while an order of the contract works, and cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class EsKLineTradePopUpWindowTest {

    @Test
    public void buysAtTheQueuePriceFromTheChart() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("SIM");
        account.setCompanyName("模拟交易");
        account.setUserNo("20001");
        account.setAddrTypeNo("SIM01");
        List<OrderData> placed = new ArrayList<>();
        ActivityController<KLineActivity> controller = null;
        try {
            EsDataApi.tradeLogin(account, "222222");
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            ShadowLooper.idleMainLooper();
            int before = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', "", -1, true).size();

            controller = tapTheTradeKey("SHFE|F|CU|2501");
            PopupWindow window = shadowOf(app).getLatestPopupWindow();
            assertTrue(window instanceof EsKLineTradePopUpWindow && window.isShowing());
            window.getContentView().findViewById(R.id.es_kline_buy_button).performClick();
            ShadowLooper.idleMainLooper();
            Dialog confirm = ShadowDialog.getLatestDialog();
            if (confirm != null && confirm.isShowing()) {
                confirm.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
                ShadowLooper.idleMainLooper();
            }

            // the order waits at the bid
            List<OrderData> orders = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', "", -1, true);
            assertEquals(before + 1, orders.size());
            OrderData order = orders.get(orders.size() - 1);
            placed.add(order);
            assertEquals("SHFE|F|CU|2501", order.getContractNo());
            assertEquals('B', order.getDirect());
            assertEquals(new QuoteBetData(EsDataApi.getContract("SHFE|F|CU|2501")).getBuyPrice(), order.getOrderPrice(), 1e-6);
        } finally {
            // the login and the orders are shared by later tests: leave them as found
            for (OrderData order : placed) {
                EsDataApi.deleteTradeOrder(order);
            }
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            EsLoginAccountData.getInstance().removeAccount(account);
            EsDataApi.tradeLogout("SIM01", "SIM", "20001");
            ShadowLooper.idleMainLooper();
        }
    }
    @Test
    public void theCloseKeyClosesTheOnlySideHeld() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        EsTradeFragmentTest.login();
        String cu = "SHFE|F|CU|2502";
        QuoteBetData quote = new QuoteBetData(EsDataApi.getContract(cu));
        double bid = quote.getBuyPrice(), ask = quote.getSellPrice();
        long bidQty = quote.getBuyQty().longValue(), askQty = quote.getSellQty().longValue();
        ActivityController<KLineActivity> controller = null;
        try {
            controller = tapTheTradeKey(cu);
            PopupWindow window = shadowOf(app).getLatestPopupWindow();

            // a short is opened at the ask, and filled when the bid comes up to it
            tap(window.getContentView().findViewById(R.id.es_kline_sell_button));
            StarApiAndroid.S_PushDepth(cu, ask, 3, ask + 10, 4);
            ShadowLooper.idleMainLooper();
            assertEquals('S', EsDataApi.getPositionData("SIM", "20001", "SIM01", cu, -1, true).get(0).getDirect());

            // the open panel follows the quote (heard on a background subscriber, then on the main looper): with only
            // the short held, the close key buys it back at the bid as it now stands (it offered to close long and short)
            TextView cover = window.getContentView().findViewById(R.id.es_kline_cover_button);
            String closeAtBid = app.getString(R.string.es_kline_quite_cover_title, quote.price2String(ask));
            for (int i = 0; i < 200 && !closeAtBid.contentEquals(cover.getText()); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            int pending = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', "", -1, true).size();
            tap(window.getContentView().findViewById(R.id.es_kline_cover_button));
            List<OrderData> orders = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', "", -1, true);
            assertEquals(pending + 1, orders.size());
            OrderData close = orders.get(orders.size() - 1);
            assertEquals('B', close.getDirect());
            assertEquals(ask, close.getOrderPrice(), 1e-6);
            assertTrue(close.getOffset() != 'O');
            StarApiAndroid.S_PushDepth(cu, bid - 10, 3, close.getOrderPrice(), 4);
            ShadowLooper.idleMainLooper();
            assertTrue(EsDataApi.getPositionData("SIM", "20001", "SIM01", cu, -1, true).isEmpty());
        } finally {
            // the login and the quote are shared by later tests: leave them as found
            for (OrderData order : EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', "", -1, true)) {
                EsDataApi.deleteTradeOrder(order);
            }
            StarApiAndroid.S_PushDepth(cu, bid, bidQty, ask, askQty);
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            EsLoginAccountData.getInstance().removeAccount(EsTradeFragmentTest.account());
            EsDataApi.tradeLogout("SIM01", "SIM", "20001");
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * On a foreign market (COMEX gold), whose panel has no close key, a long bought from the panel is sold with its Sell
     * key: the exchange keeps one position a contract, so the sell takes the long and leaves none, not a short beside it.
     */
    @Test
    public void aForeignLongIsSoldWithTheSellKey() {
        Application app = RuntimeEnvironment.getApplication();
        EsTradeFragmentTest.login();
        String gc = "COMEX|F|GC|2502";
        Runnable depth = EsTradeFragmentTest.keepDepth(gc);
        ActivityController<KLineActivity> controller = null;
        try {
            controller = tapTheTradeKey(gc);
            android.view.View panel = shadowOf(app).getLatestPopupWindow().getContentView();
            assertFalse(panel.findViewById(R.id.es_kline_cover_button).isShown());
            for (int key : new int[]{R.id.es_kline_buy_button, R.id.es_kline_sell_button}) {
                // each order filled at its price as the other side of the book comes to it
                tap(panel.findViewById(key));
                List<OrderData> working = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', gc, -1, true);
                double price = working.get(working.size() - 1).getOrderPrice();
                StarApiAndroid.S_PushDepth(gc, price - (key == R.id.es_kline_buy_button ? 0.1 : 0), 3,
                        price + (key == R.id.es_kline_buy_button ? 0 : 0.1), 4);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(EsDataApi.getPositionData("SIM", "20001", "SIM01", gc, -1, true).isEmpty());
        } finally {
            // the positions and the quote are shared by later tests: leave them as found
            EsTradeFragmentTest.closeAll(gc);
            depth.run();
            closeAndLogOut(controller);
        }
    }

    /** Without a trade account logged in, the chart's trade key opens the login, as the bottom trade key does. */
    @Test
    public void theTradeKeyAsksForALoginFirst() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        ActivityController<KLineActivity> controller = tapTheTradeKey("SHFE|F|CU|2501");
        try {
            assertEquals(EsLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertFalse(shadowOf(app).getLatestPopupWindow() instanceof EsKLineTradePopUpWindow
                    && shadowOf(app).getLatestPopupWindow().isShowing());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The panel's lots keyboard, in the height the panel gives it, shows its keys whole down to Done: lots typed there
     * are taken and Done puts the keyboard away.
     */
    @Test
    public void theLotsKeyboardShowsItsDoneKey() {
        EsTradeFragmentTest.login();
        ActivityController<KLineActivity> controller = null;
        try {
            controller = tapTheTradeKey("SHFE|F|CU|2501");
            android.view.View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            panel.findViewById(R.id.es_kline_qty_text).performClick();
            ShadowLooper.idleMainLooper();
            android.view.ViewGroup keyboard = panel.findViewById(R.id.es_kline_quick_lots_keyboard);
            keyboard.findViewWithTag(2).performClick();
            android.view.View done = keyboard.getChildAt(keyboard.getChildCount() - 1);
            assertTrue(done.getHeight() > 0 && done.getBottom() <= keyboard.getHeight());
            done.performClick();
            assertEquals(android.view.View.GONE, keyboard.getVisibility());
            assertEquals("2", ((TextView) panel.findViewById(R.id.es_kline_qty_text)).getText().toString());
        } finally {
            closeAndLogOut(controller);
        }
    }

    /**
     * The panel's cancel key shows only while the chart's contract has working orders: with a buy working it is the one
     * key, and it cancels that buy.
     */
    @Test
    public void theCancelKeyShowsWithAWorkingOrderAndCancelsIt() throws InterruptedException {
        String cu = "SHFE|F|CU|2501";
        EsTradeFragmentTest.login();
        ActivityController<KLineActivity> controller = null;
        try {
            controller = tapTheTradeKey(cu);
            android.view.View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            android.view.View cancel = panel.findViewById(R.id.es_kline_cancel_single_button);
            assertFalse(cancel.isShown());
            tap(panel.findViewById(R.id.es_kline_buy_button));
            for (int i = 0; i < 1000 && !cancel.isShown(); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(cancel.isShown());
            assertFalse(panel.findViewById(R.id.es_kline_cancel_all_short_button).isShown());
            tap(cancel);
            assertTrue(EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', cu, -1, true).isEmpty());
        } finally {
            EsTradeFragmentTest.closeAll(cu);
            closeAndLogOut(controller);
        }
    }

    /** The contract's chart, opened as the quote list opens it, on its K-line with the toolbar's trade key tapped. */
    private static ActivityController<KLineActivity> tapTheTradeKey(String contractNo) {
        List<Contract> contracts = new ArrayList<>();
        contracts.add(EsDataApi.getContract(contractNo));
        EsUIApi.startEsKLineActivity(0, contracts);
        ActivityController<KLineActivity> controller = Robolectric.buildActivity(KLineActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.es_kline_nav_button_kline).performClick();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.es_kline_toolbar_right_third).performClick();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Closes the chart, if it opened, and logs the test account of EsTradeFragmentTest.login out. */
    private static void closeAndLogOut(ActivityController<KLineActivity> controller) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EsLoginAccountData.getInstance().removeAccount(EsTradeFragmentTest.account());
        EsDataApi.tradeLogout("SIM01", "SIM", "20001");
        ShadowLooper.idleMainLooper();
    }

    /** Taps a key of the panel and agrees to the order it asks to confirm. */
    private static void tap(android.view.View key) {
        key.performClick();
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
        }
    }
}
