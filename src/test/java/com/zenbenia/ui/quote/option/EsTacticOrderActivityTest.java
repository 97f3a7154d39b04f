package com.zenbenia.ui.quote.option;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.setting.EsLoginAccountData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A bull call spread chosen from the option tab's strategy list: the order page builds its legs on
 * the series (buy the lower strike call, sell the higher) and opening sends both legs to the
 * engine stand-in at the queue prices, the default price type. A price type chosen on the keyboard
 * fits its leg's field on a narrow screen. Confirmed with 不再提示 unticked, an order or a close keeps its prompt.
 * Once its legs have filled, the spread's close sends each the other way.
 */
@RunWith(RobolectricTestRunner.class)
public class EsTacticOrderActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
    private ActivityController<FragmentActivity> hostController;
    private ActivityController<EsTacticOrderActivity> orderController;

    @Before
    public void logIn() {
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        account.setCompanyNo("ZB");
        account.setUserNo("10005");
        account.setAddrTypeNo("ZB01");
        EsDataApi.tradeLogin(account, "666666");
        EsLoginAccountData.getInstance().addNewAccount(account);
        EsLoginAccountData.getInstance().setCurrentAccount(account);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void logOut() {
        if (orderController != null) {
            orderController.destroy();
        }
        if (hostController != null) {
            hostController.destroy();
        }
        EsLoginAccountData.getInstance().removeAccount(account);
        EsDataApi.tradeLogout("ZB01", "ZB", "10005");
        ShadowLooper.idleMainLooper();
    }

    /** The option tab on 沪铜期权2502, its strategy list, the bull call spread: its order page. */
    private EsTacticOrderActivity openSpreadOrderPage() {
        hostController = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = hostController.get();
        EsOptionFragment option = new EsOptionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, option).commitNow();
        ShadowLooper.idleMainLooper();
        EsOptionFragmentTest.choose(option.getView(), "上海期货交易所", "沪铜期权", "2502");
        ShadowLooper.idleMainLooper();
        option.getView().findViewById(R.id.toolbar_right_second).performClick();
        Dialog tactics = ShadowDialog.getLatestDialog();
        ((ViewGroup) tactics.findViewById(R.id.es_tatic_list_dialog_ll_list)).getChildAt(2).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(EsTacticOrderActivity.class.getName(), intent.getComponent().getClassName());

        orderController = Robolectric.buildActivity(EsTacticOrderActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return orderController.get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSpreadPlacedFromTheOrderPageReachesTheEngineWithItsLegs() {
        EsSPHelperProxy.setIsShowChangeOrderPrompt(app, false);
        EsTacticOrderActivity order = openSpreadOrderPage();
        // the series by its name
        assertEquals("沪铜期权2502", ((EditText) order.findViewById(R.id.activity_tatic_order_et_object)).getText().toString());
        assertEquals("72000.0", ((EditText) order.findViewById(R.id.activity_tatic_order_et_buy_strike_price)).getText().toString());
        assertEquals("74000.0", ((EditText) order.findViewById(R.id.activity_tatic_order_et_sell_strike_price)).getText().toString());
        order.findViewById(R.id.activity_tactic_order_tv_open_position).performClick();
        ShadowLooper.idleMainLooper();

        List<OrderData> orders = EsDataApi.getOrderData("ZB", "10005", "ZB01", '\0', '\0', "", -1, true);
        assertEquals(2, orders.size());
        assertLeg(orders.get(0), "SHFE|O|CU|2502C72000", 'B');
        assertLeg(orders.get(1), "SHFE|O|CU|2502C74000", 'S');

        // the first leg at the counter price plus a tick, typed on the price keyboard
        EditText price = order.findViewById(R.id.activity_tatic_order_et_buy_price);
        price.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        View keyboard = shadowOf(app).getLatestPopupWindow().getContentView();
        keyboard.findViewById(R.id.button_trade_keyboard_keyCounter).performClick();
        keyboard.findViewById(R.id.button_trade_keyboard_keyExceed).performClick();
        keyboard.findViewById(R.id.ImageView_trade_keyboard_keyDone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Counter+1", price.getText().toString());
        assertEquals(1, price.getLayout().getLineCount());
        assertTrue(price.getLayout().getLineWidth(0) <= price.getWidth() - price.getTotalPaddingLeft() - price.getTotalPaddingRight());
    }

    /** The first leg at Counter+1, the second at Queue+1: the sold leg goes a tick under its own base, the ask. */
    @Test
    public void eachLegsExceedPriceStandsOnItsOwnBase() {
        EsSPHelperProxy.setIsShowChangeOrderPrompt(app, false);
        EsTacticOrderActivity order = openSpreadOrderPage();
        int[] fields = {R.id.activity_tatic_order_et_buy_price, R.id.activity_tatic_order_et_sell_price};
        int[] bases = {R.id.button_trade_keyboard_keyCounter, R.id.button_trade_keyboard_keyQueue};
        for (int i = 0; i < 2; i++) {
            order.findViewById(fields[i]).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
            View keyboard = shadowOf(app).getLatestPopupWindow().getContentView();
            keyboard.findViewById(bases[i]).performClick();
            keyboard.findViewById(R.id.button_trade_keyboard_keyExceed).performClick();
            keyboard.findViewById(R.id.ImageView_trade_keyboard_keyDone).performClick();
        }
        order.findViewById(R.id.activity_tactic_order_tv_open_position).performClick();
        ShadowLooper.idleMainLooper();
        List<OrderData> orders = EsDataApi.getOrderData("ZB", "10005", "ZB01", '\0', '\0', "", -1, true);
        OrderData sold = orders.get(orders.size() - 1);
        QuoteBetData quote = new QuoteBetData(EsDataApi.getContract("SHFE|O|CU|2502C74000"));
        assertEquals("SHFE|O|CU|2502C74000", sold.getContractNo());
        assertEquals(quote.getSellPrice() - quote.getTickPrice(), sold.getOrderPrice(), 0.001);
    }

    /** Confirmed with 不再提示 unticked, a spread leaves the order prompt on: the next order asks again. */
    @Test
    public void aSpreadConfirmedWithItsBoxUntickedKeepsTheOrderPrompt() {
        EsTacticOrderActivity order = openSpreadOrderPage();
        int sent = EsDataApi.getOrderData("ZB", "10005", "ZB01", '\0', '\0', "", -1, true).size();
        order.findViewById(R.id.activity_tactic_order_tv_open_position).performClick();
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(sent + 2, EsDataApi.getOrderData("ZB", "10005", "ZB01", '\0', '\0', "", -1, true).size());

        order.findViewById(R.id.activity_tactic_order_tv_open_position).performClick();
        ShadowLooper.idleMainLooper();
        assertNotSame(confirm, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(sent + 2, EsDataApi.getOrderData("ZB", "10005", "ZB01", '\0', '\0', "", -1, true).size());
    }

    /** Confirmed with 不再提示 unticked, a spread's close leaves the close prompt on: the next close asks again. */
    @Test
    public void aSpreadCloseConfirmedWithItsBoxUntickedKeepsTheClosePrompt() {
        EsTacticOrderActivity order = openSpreadOrderPage();
        Dialog confirm = closeSpread(order);
        assertEquals(app.getString(R.string.es_trade_option_dialog_reverse),
                ((TextView) confirm.findViewById(R.id.es_base_custom_dialog_title)).getText().toString());
        confirm.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
        ShadowLooper.idleMainLooper();

        Dialog again = closeSpread(order);
        assertNotSame(confirm, again);
        assertTrue(again.isShowing());
    }

    /** A spread whose legs have filled closes from its page: each leg the other way, its lot of today. */
    @Test
    public void aFilledSpreadClosesBothLegs() {
        EsSPHelperProxy.setIsShowChangeOrderPrompt(app, false);
        EsTacticOrderActivity order = openSpreadOrderPage();
        order.findViewById(R.id.activity_tactic_order_tv_open_position).performClick();
        ShadowLooper.idleMainLooper();
        // the legs fill as the book comes to their prices: the bought call's ask to its bid, the sold one's bid to its ask
        String bought = "SHFE|O|CU|2502C72000", sold = "SHFE|O|CU|2502C74000";
        QuoteBetData quote = new QuoteBetData(EsDataApi.getContract(bought));
        QuoteBetData quote2 = new QuoteBetData(EsDataApi.getContract(sold));
        double bid = quote.getBuyPrice(), ask = quote.getSellPrice();
        double bid2 = quote2.getBuyPrice(), ask2 = quote2.getSellPrice();
        try {
            StarApiAndroid.S_PushDepth(bought, bid, 5, bid, 5);
            StarApiAndroid.S_PushDepth(sold, ask2, 5, ask2, 5);
            ShadowLooper.idleMainLooper();
            int sent = EsDataApi.getOrderData("ZB", "10005", "ZB01", '\0', '\0', "", -1, true).size();
            order.findViewById(R.id.activity_tactic_order_tv_close_position).performClick();
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            List<OrderData> orders = EsDataApi.getOrderData("ZB", "10005", "ZB01", '\0', '\0', "", -1, true);
            assertEquals(sent + 2, orders.size());
            for (OrderData close : orders.subList(sent, sent + 2)) {
                assertEquals(bought.equals(close.getContractNo()) ? 'S' : 'B', close.getDirect());
                assertEquals('T', close.getOffset());
                assertEquals(BigInteger.ONE, close.getOrderQty());
                StarApiAndroid.S_PushDepth(close.getContractNo(), close.getOrderPrice(), 5, close.getOrderPrice(), 5);
            }
            // filled, they leave the account flat
            assertTrue(EsDataApi.getPositionData("ZB", "10005", "ZB01", "", -1, true).isEmpty());
        } finally {
            StarApiAndroid.S_PushDepth(bought, bid, 5, ask, 5);
            StarApiAndroid.S_PushDepth(sold, bid2, 5, ask2, 5);
        }
    }

    /** The page's Close, sent on although no position covers it: the dialog that asks next. */
    private static Dialog closeSpread(EsTacticOrderActivity order) {
        order.findViewById(R.id.activity_tactic_order_tv_close_position).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** A buy leg goes at the bid, a sell leg at the ask, one lot each, opening. */
    private static void assertLeg(OrderData order, String contractNo, char direct) {
        QuoteBetData quote = new QuoteBetData(EsDataApi.getContract(contractNo));
        assertEquals(contractNo, order.getContractNo());
        assertEquals(direct, order.getDirect());
        assertEquals('O', order.getOffset());
        assertEquals(BigInteger.ONE, order.getOrderQty());
        assertEquals(direct == 'B' ? quote.getBuyPrice() : quote.getSellPrice(), order.getOrderPrice(), 0.001);
    }
}
