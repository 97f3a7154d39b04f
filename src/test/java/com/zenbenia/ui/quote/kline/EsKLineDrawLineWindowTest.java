/*
 * Drives the K-line chart's draw-line window against the engine's test data, with the simulated
 * account SIM, 20001, SIM01 logged in. Touches are sent to the chart's flipper, and the chart is
 * drawn into a bitmap so that the line, the window and its price text update. Orders are checked
 * on the engine through two filters, drawLineOrders and drawLineConditionOrders, both keyed on
 * order way 'd', and through the order-number snapshot of orderNos that cancelOrdersBut later
 * compares against. The login, the engine's orders, the quote depth and the draw mode and tab of
 * the EsKLineData singleton outlive each test, so every test puts them back in its finally block.
 */
package com.zenbenia.ui.quote.kline;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.quote.kline.bean.DrawLine;
import com.zenbenia.ui.trade.EsTradeFragmentTest;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.EsSPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A draw-line order from the K-line chart: the draw icon opens the line window, the open-long line
 * is dragged on the chart and the order goes to the engine at the line's price on the tick; the
 * trade key then leaves for the trade tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EsKLineDrawLineWindowTest {

    /**
     * Renders the whole view tree into an offscreen ARGB bitmap so every view's drawing code runs.
     * The root must already be laid out, because Bitmap.createBitmap rejects a zero width or
     * height.
     */
    private static void draw(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Draw mode left, the K-line page closed and the account logged out, as later tests expect. */
    private static void leave(ActivityController<KLineActivity> controller) {
        // Draw mode is held by the EsKLineData singleton, not by the activity, so it has to be
        // switched off by hand or the next test would open its chart already in draw mode.
        EsKLineData.getInstance().setDrawModel(false);
        controller.pause().stop().destroy();
        EsLoginAccountData.getInstance().removeAccount(EsTradeFragmentTest.account());
        EsDataApi.tradeLogout("SIM01", "SIM", "20001");
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gives each event the current uptime as both its down and its event time. A DOWN, MOVE and UP
     * sent back to back therefore read as a quick drag, with no long-press delay between them.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Filters the account's orders from getPutOrderData down to those with order way 'd', the way
     * the window's order is expected to carry. The first test counts this list before and after,
     * so orders left by other tests do not upset its check.
     */
    private static List<OrderData> drawLineOrders() {
        List<OrderData> orders = new ArrayList<>();
        for (OrderData order : EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', "", -1, true)) {
            if (order.getOrderWay() == 'd') {
                orders.add(order);
            }
        }
        return orders;
    }

    @Test
    public void placesTheOrderOfTheDraggedLine() {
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
        // The K-line page's tab index lives on the shared singleton, and opening the chart can
        // change it; it is saved here and restored in finally.
        int tab = EsKLineData.getInstance().getTabCurrentIndex();
        try {
            EsDataApi.tradeLogin(account, "222222");
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            ShadowLooper.idleMainLooper();
            // Counted before the chart opens, so the check below asks for exactly one new
            // draw-line order rather than a fixed total.
            int before = drawLineOrders().size();

            List<Contract> contracts = new ArrayList<>();
            contracts.add(EsDataApi.getContract("SHFE|F|CU|2501"));
            // Fires the chart's intent, which Robolectric holds until getNextStartedActivity hands
            // it to buildActivity.
            EsUIApi.startEsKLineActivity(0, contracts);
            ActivityController<KLineActivity> controller = Robolectric.buildActivity(KLineActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup();
            KLineActivity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            activity.findViewById(R.id.es_kline_nav_button_kline).performClick();
            ShadowLooper.idleMainLooper();
            // Lays out and draws the K-line view once, so the heights used for the drag below are
            // no longer zero.
            draw(root);

            // the draw icon: draw-line mode with the open-long line picked
            activity.findViewById(R.id.es_kline_toolbar_right_fourth).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(EsKLineData.getInstance().isDrawLineModel());
            DrawLine line = EsKLineData.getInstance().getSelectedLine();
            assertEquals(0, line.getType());

            // the line is dragged down the candles (under the bid, so that the order waits) and
            // takes the price there
            FlipperAndScrollView flipper = activity.findViewById(R.id.view_flipper_and_scroll_view);
            KLineView kline = (KLineView) flipper.getCurrentView();
            // The period tab sits above the day view inside the flipper, so its height is added to
            // reach the candles. For example, a 40 px tab and a 600 px day view give y = 40 + 270
            // = 310, and the drag then runs from 270 down to 310.
            float y = kline.mPeriodTabView.getHeight() + kline.mKLineDayView.getHeight() * 0.45f;
            touch(flipper, MotionEvent.ACTION_DOWN, 200, y - 40);
            touch(flipper, MotionEvent.ACTION_MOVE, 200, y);
            touch(flipper, MotionEvent.ACTION_UP, 200, y);
            draw(root);
            // Read after the redraw, so it is the price the line holds once the chart has drawn it
            // where the drag left it.
            double linePrice = line.getPrice();

            android.widget.PopupWindow window = shadowOf(app).getLatestPopupWindow();
            assertTrue(window instanceof EsKLineDrawLineWindow && window.isShowing());
            window.getContentView().findViewById(R.id.es_kline_draw_line_confirm).performClick();
            ShadowLooper.idleMainLooper();
            // The confirmation dialog may not appear, so it is answered only if one is showing.
            Dialog confirm = ShadowDialog.getLatestDialog();
            if (confirm != null && confirm.isShowing()) {
                confirm.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
                ShadowLooper.idleMainLooper();
            }

            List<OrderData> orders = drawLineOrders();
            assertEquals(before + 1, orders.size());
            // The newest order is taken from the end of the list.
            OrderData order = orders.get(orders.size() - 1);
            placed.add(order);
            // A buy-open order matches the open-long line. The price check rounds the line's price
            // down to copper's tick of 10: a line at 73847.3 gives floor(7384.73) × 10 = 73840.
            assertEquals('B', order.getDirect());
            assertEquals('O', order.getOffset());
            // a buy at the line's price, down on copper's 10 tick
            assertEquals(Math.floor(linePrice / 10) * 10, order.getOrderPrice(), 1e-6);

            // the trade key leaves the chart for the app's trade tab
            EsKLineData.getInstance().setDrawModel(false);
            activity.findViewById(R.id.es_kline_nav_button_trade).performClick();
            // The trade key starts the app's MainActivity and finishes the chart. It is checked by
            // class name alone.
            assertEquals("com.dradevik.hwqh.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            controller.pause().stop().destroy();
        } finally {
            // the login, the orders and the K-line page's tab are shared by later tests: leave them as found
            for (OrderData order : placed) {
                // Only orders this test recorded are cancelled, so orders that other tests rely on
                // stay.
                EsDataApi.deleteTradeOrder(order);
            }
            EsKLineData.getInstance().setDrawModel(false);
            EsKLineData.getInstance().setTabCurrentIndex(tab);
            EsLoginAccountData.getInstance().removeAccount(account);
            EsDataApi.tradeLogout("SIM01", "SIM", "20001");
            ShadowLooper.idleMainLooper();
        }
    }

    /** In the night skin the window keeps the K-line's white fill: its price and lots read on it. */
    @Test
    @Config(qualifiers = "night")
    public void thePriceAndLotsReadInTheNightSkin() {
        Application app = RuntimeEnvironment.getApplication();
        // Logs the shared test account in through EsTradeFragmentTest and opens a copper chart
        // through KLineActivityTest; leave undoes both.
        EsTradeFragmentTest.login();
        ActivityController<KLineActivity> controller = KLineActivityTest.openCopper();
        try {
            // visible() attaches the activity's window, so the popup that the draw icon opens has
            // something to anchor to.
            controller.visible().get().findViewById(R.id.es_kline_toolbar_right_fourth).performClick();
            ShadowLooper.idleMainLooper();
            View window = shadowOf(app).getLatestPopupWindow().getContentView();
            for (int id : new int[]{R.id.es_kline_draw_line_price, R.id.es_kline_draw_line_lots}) {
                assertTrue(((TextView) window.findViewById(id)).length() > 0);
                // Each field must hold text, and that text must pass PbMarketDetailTest's check
                // against the field's own background fill in the night qualifier.
                PbMarketDetailTest.assertReadsOnItsFill(window.findViewById(id));
            }
        } finally {
            leave(controller);
        }
    }

    /** The window reads the picked line's own price: where Draw places it, after a drag, and for the next line picked. */
    @Test
    public void theWindowReadsThePickedLinesPrice() {
        Application app = RuntimeEnvironment.getApplication();
        EsTradeFragmentTest.login();
        ActivityController<KLineActivity> controller = KLineActivityTest.openCopper();
        try {
            KLineActivity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            activity.findViewById(R.id.es_kline_nav_button_kline).performClick();
            activity.findViewById(R.id.es_kline_toolbar_right_fourth).performClick();
            ShadowLooper.idleMainLooper();
            View window = shadowOf(app).getLatestPopupWindow().getContentView();
            TextView price = window.findViewById(R.id.es_kline_draw_line_price);
            FlipperAndScrollView flipper = activity.findViewById(R.id.view_flipper_and_scroll_view);
            // Unlike the first test, the point is taken from the flipper's own height, without
            // adding the tab height.
            float y = flipper.getHeight() * 0.45f;
            // Step 0 checks the line Draw first places, step 1 checks a drag, and step 2 checks
            // switching to the open-short line. After each step the chart is redrawn before the
            // window's text is compared.
            for (int step = 0; step < 3; step++) {
                if (step == 1) {
                    touch(flipper, MotionEvent.ACTION_DOWN, 200, y - 40);
                    touch(flipper, MotionEvent.ACTION_MOVE, 200, y);
                    touch(flipper, MotionEvent.ACTION_UP, 200, y);
                } else if (step == 2) {
                    window.findViewById(R.id.es_kline_draw_line_open_short).performClick();
                }
                draw(root);
                double linePrice = EsKLineData.getInstance().getSelectedLine().getPrice();
                assertTrue(linePrice > 0);
                // The window's text must equal the quote's own price2String of the selected line's
                // price, so the window formats prices exactly as the quote does.
                assertEquals(EsKLineData.getInstance().getBetData().price2String(linePrice), price.getText().toString());
            }
        } finally {
            leave(controller);
        }
    }

    /** The working draw-line condition orders of the test account, as the chart's lines read them. */
    private static List<String> drawLineConditionOrders() {
        List<String> orders = new ArrayList<>();
        // Keeps only the order numbers, which cancelOrdersBut and the count checks compare.
        for (OrderData order : EsDataApi.getOrderData("SIM", "20001", "SIM01", 'C', '3', "", -1, true)) {
            if (order.getOrderWay() == 'd') {
                orders.add(order.getOrderNo());
            }
        }
        return orders;
    }

    /** An open-long draw-line condition order on copper that fires when the bid comes down to price. */
    private static InsertOrder drawLineConditionOrder(double price, int lots) {
        InsertOrder order = EsInsertOrderHelper.defaultOrder(RuntimeEnvironment.getApplication(), "SIM", "20001", "SIM01", "SHFE|F|CU|2501");
        // Strategy, trigger mode and condition are set together as the method's comment describes.
        // The same price serves as trigger and limit price, the latter as its string form (73700.0
        // gives "73700.0").
        order.setStrategyType('C');
        order.setTriggerMode('B');
        order.setTriggerCondition('<');
        order.setTriggerPrice(price);
        order.setOrderPrice(String.valueOf(price));
        order.setOrderQty(java.math.BigInteger.valueOf(lots));
        order.setOrderWay('d');
        order.setDirect('B');
        order.setOffset('O');
        return order;
    }

    /** Cancels the working orders of the test account that were not in before. */
    private static void cancelOrdersBut(List<String> before) {
        // Two passes cover the order types 'C' and '\0'. An order is cancelled only if its number
        // is missing from the snapshot, so orders that were working before the test survive.
        for (char type : new char[]{'C', '\0'}) {
            for (OrderData order : EsDataApi.getOrderData("SIM", "20001", "SIM01", type, '\0', "", -1, true)) {
                if (!before.contains(order.getOrderNo())) {
                    EsDataApi.deleteTradeOrder(order);
                }
            }
        }
    }

    /** The numbers of the test account's orders. */
    private static List<String> orderNos() {
        // Takes the same two passes as cancelOrdersBut, so the snapshot and the cleanup see the
        // same orders.
        List<String> orders = new ArrayList<>();
        for (char type : new char[]{'C', '\0'}) {
            for (OrderData order : EsDataApi.getOrderData("SIM", "20001", "SIM01", type, '\0', "", -1, true)) {
                orders.add(order.getOrderNo());
            }
        }
        return orders;
    }

    /** A draw-line order left to send once the old order of its line is gone waits while that order still works. */
    @Test
    public void aPendingDrawLineOrderWaitsForTheOldOneToGo() {
        EsTradeFragmentTest.login();
        ActivityController<KLineActivity> controller = KLineActivityTest.openCopper();
        List<String> before = orderNos();
        int working = drawLineConditionOrders().size();
        try {
            double bid = new QuoteBetData(EsDataApi.getContract("SHFE|F|CU|2501")).getBuyPrice();
            // Placed 100 below the bid so it cannot fire during the test. With a bid of 73800 the
            // order triggers at 73700, and the pending order below at 73690.
            EsDataApi.openTradeOrder(drawLineConditionOrder(bid - 100, 1));
            ShadowLooper.idleMainLooper();
            EsKLineData.getInstance().confirmDrawLineOrder(drawLineConditionOrder(bid - 110, 1));
            // Asks the singleton for its draw-line order while the first order still works. The
            // count then must grow by one only, so the pending order was not sent.
            EsKLineData.getInstance().getDrawLineOrder();
            assertEquals(working + 1, drawLineConditionOrders().size());
        } finally {
            // Hands the singleton null in place of the pending order, so it does not carry into
            // later tests.
            EsKLineData.getInstance().confirmDrawLineOrder(null);
            cancelOrdersBut(before);
            leave(controller);
        }
    }

    /** The window shows the open-long line's order; when that order fires, the window's lots leave it for the default. */
    @Test
    public void theWindowFollowsItsLinesOrderAsItFires() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        EsTradeFragmentTest.login();
        ActivityController<KLineActivity> controller = KLineActivityTest.openCopper();
        List<String> before = orderNos();
        // keepDepth returns a Runnable that puts copper's depth back; it runs in finally after the
        // depth is pushed below.
        Runnable depth = EsTradeFragmentTest.keepDepth("SHFE|F|CU|2501");
        QuoteBetData quote = new QuoteBetData(EsDataApi.getContract("SHFE|F|CU|2501"));
        try {
            EsDataApi.openTradeOrder(drawLineConditionOrder(quote.getBuyPrice() - 100, 5));
            EsKLineData.getInstance().getDrawLineOrder();
            controller.get().findViewById(R.id.es_kline_toolbar_right_fourth).performClick();
            ShadowLooper.idleMainLooper();
            TextView lots = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.es_kline_draw_line_lots);
            // The window shows the working order's 5 lots, not the default.
            assertEquals("5", lots.getText().toString());

            // Pushes the bid down to the trigger price with the ask unchanged. This meets the '<'
            // condition, and the order fires.
            StarApiAndroid.S_PushDepth("SHFE|F|CU|2501", quote.getBuyPrice() - 100, 1, quote.getSellPrice(), 1);
            ShadowLooper.idleMainLooper();
            Thread.sleep(200); // the trade events' handlers, off the main thread, answer it
            ShadowLooper.idleMainLooper();
            // Once the order has fired, the lots field shows the default lot count that EsSPHelper
            // stores for copper's commodity number.
            assertEquals(String.valueOf(EsSPHelper.getCommodityNumByNo(app, EsDataApi.getContract("SHFE|F|CU|2501").getCommodity().getCommodityNo())), lots.getText().toString());
        } finally {
            cancelOrdersBut(before);
            depth.run();
            leave(controller);
        }
    }
}
