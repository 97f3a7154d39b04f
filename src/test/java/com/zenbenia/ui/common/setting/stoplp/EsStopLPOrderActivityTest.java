/*
 * Drives stop-loss open and the stop orders' list with account ZB 10001 on the test engine. Each
 * test pairs login with logout in try/finally. Pages are opened through openStopLossOpen, which
 * starts the page as the K-line menu does and builds it from the queued intent. What Buy sends
 * depends on defaults kept by EsSPHelperProxy, namely the default strategy and the stop distance
 * in ticks per commodity. Tests that change these record them and put them back. closeAll deletes
 * a contract's stop orders and closes its positions, so later tests start flat. Ticks and depth
 * pushed through StarApiAndroid move the price to fire the stops.
 */
package com.zenbenia.ui.common.setting.stoplp;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.setting.stopLossOpen.EsStopLossOpenActivity;
import com.zenbenia.ui.common.setting.trade.EsDefaultStrategyActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.quote.search.EsSearchActivity;
import com.zenbenia.ui.quote.search.EsSearchActivityTest;
import com.zenbenia.ui.trade.EsTradeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stop-loss open: a buy at the ask opens the position with the stop loss of the default strategy (ten
 * ticks under the price), and the stop order is listed among the stop orders, where it is suspended and resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class EsStopLPOrderActivityTest {

    @Test
    public void opensWithAStopLossThatIsListed() {
        Application app = RuntimeEnvironment.getApplication();
        EsLoginAccountData.LoginAccount account = login(app);
        try {
            // the trade settings: stop loss only, ten ticks
            EsSPHelperProxy.setStopLossDefaultStrategy(app, 2);
            // Ten ticks of stop distance for the IF commodity, keyed without the contract's month.
            EsSPHelperProxy.setStopLossPoint(app, "CFFEX|F|IF", 10);

            // Made visible so the page is laid out and can scroll to the Buy key.
            ActivityController<EsStopLossOpenActivity> open = openStopLossOpen("CFFEX|F|IF|2501").visible();
            ((EditText) open.get().findViewById(R.id.es_activity_stop_loss_open_et_price)).setText("3991.8");
            ((EditText) open.get().findViewById(R.id.es_activity_stop_loss_open_et_qty)).setText("1");
            // below the quote, the Buy key shows once the page is scrolled to it
            View buy = open.get().findViewById(R.id.es_activity_stop_loss_open_tv_buy);
            buy.requestRectangleOnScreen(new Rect(0, 0, buy.getWidth(), buy.getHeight()));
            assertTrue(buy.getHeight() > 0 && buy.getGlobalVisibleRect(new Rect()));
            buy.performClick();
            // Buy first raises a confirm, and its confirm key sends the order.
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();

            ActivityController<EsStopLPOrderActivity> list = Robolectric.buildActivity(EsStopLPOrderActivity.class).setup().visible();
            RecyclerView rows = list.get().findViewById(R.id.es_condition_order_rv);
            // One row, the stop just sent; the finally block's cleanup left no others.
            assertEquals(1, rows.getAdapter().getItemCount());
            // the long's stop waits for the price to come down to it, as its row says
            TextView price = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_item_conditional_order_tv_price);
            // The stop sits ten ticks under the 3991.8 price: 3991.8 − 10 × 0.2 = 3989.8, so the
            // expected text implies a tick of 0.2.
            assertEquals("\u22643989.8", price.getText().toString());
            // suspended from its row, it stays listed as suspended, and is resumed there
            for (int state : new int[]{R.string.es_data_state_suspended, R.string.es_data_state_waiting}) {
                // Tapping the row shows its keys, and the suspend key is then taken from the row.
                rows.findViewHolderForAdapterPosition(0).itemView.performClick();
                ShadowLooper.idleMainLooper();
                rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_item_conditional_order_btn_suspend).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals(1, rows.getAdapter().getItemCount());
                TextView shown = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_item_conditional_order_tv_state);
                assertEquals(app.getString(state), shown.getText().toString());
            }

            list.destroy();
            open.destroy();
        } finally {
            logout(account);
        }
    }

    /** The trailing stop chosen as the default strategy is named so in the confirm and in the stop orders' list. */
    @Test
    public void theDefaultTrailingStopIsNamedATrailingStop() {
        Application app = RuntimeEnvironment.getApplication();
        EsLoginAccountData.LoginAccount account = login(app);
        // Recorded so the finally block can restore the default strategy this test changes.
        int strategy = EsSPHelperProxy.getStopLossDefaultStrategy(app);
        try {
            ActivityController<EsDefaultStrategyActivity> settings = Robolectric.buildActivity(EsDefaultStrategyActivity.class).setup();
            // Picks the trailing stop as the default strategy.
            settings.get().findViewById(R.id.rl_dynamic_tracking).performClick();
            settings.destroy();
            EsSPHelperProxy.setStopLossPoint(app, "CFFEX|F|IF", 10);
            ActivityController<EsStopLossOpenActivity> open = openStopLossOpen("CFFEX|F|IF|2501");
            ((EditText) open.get().findViewById(R.id.es_activity_stop_loss_open_et_price)).setText("3991.8");
            // No lots are typed here, so the page's own starting lots are used.
            open.get().findViewById(R.id.es_activity_stop_loss_open_tv_buy).performClick();
            String trailing = app.getString(R.string.es_data_trailing);
            String confirm = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.es_base_custom_dialog_info)).getText().toString();
            // Ten ticks of 0.2 make the stop distance of 2.0 that the confirm names.
            assertTrue(confirm, confirm.contains("\n" + trailing + ",Stop distance:2.0,"));
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();

            ActivityController<EsStopLPOrderActivity> list = Robolectric.buildActivity(EsStopLPOrderActivity.class).setup().visible();
            RecyclerView rows = list.get().findViewById(R.id.es_condition_order_rv);
            // the newest row, under those that earlier tests left
            int last = rows.getAdapter().getItemCount() - 1;
            // findViewHolderForAdapterPosition returns null for a row not laid out, so the list is
            // scrolled to it and the looper is idled first.
            rows.scrollToPosition(last);
            ShadowLooper.idleMainLooper();
            TextView type = rows.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.es_item_conditional_order_tv_type);
            assertEquals(trailing, type.getText().toString());
            list.destroy();
            open.destroy();
        } finally {
            EsSPHelperProxy.setStopLossDefaultStrategy(app, strategy);
            // the trailing stop would follow later tests' prices of the contract: it goes
            for (OrderData stop : EsDataApi.getOrderData("ZB", "10001", "ZB01", 'C', '\0', "", -1, true)) {
                // Deletes every stop order whose strategy type is 'U'.
                if (stop.getStrategyType() == 'U') {
                    EsDataApi.deleteTradeOrder(stop);
                }
            }
            logout(account);
        }
    }

    /** The default trailing stop closes at its Market order price: fired, its sell meets the bid and the long goes. */
    @Test
    public void aTrailingStopAtTheMarketPriceClosesTheLong() {
        Application app = RuntimeEnvironment.getApplication();
        EsLoginAccountData.LoginAccount account = login(app);
        String sugar = "ZCE|F|SR|509";
        int strategy = EsSPHelperProxy.getStopLossDefaultStrategy(app);
        // Recorded with the strategy, so both are put back in finally.
        long ticks = EsSPHelperProxy.getStopLossPoint(app, "ZCE|F|SR");
        // keepDepth returns a Runnable that the finally block runs after the position is closed.
        Runnable depth = EsTradeFragmentTest.keepDepth(sugar);
        QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract(sugar));
        // last is pushed back at the end. ask is the price the long is bought at.
        double last = quote.getLastPrice(), ask = quote.getSellPrice();
        try {
            ActivityController<EsDefaultStrategyActivity> settings = Robolectric.buildActivity(EsDefaultStrategyActivity.class).setup();
            settings.get().findViewById(R.id.rl_dynamic_tracking).performClick();
            settings.destroy();
            // A trailing distance of six ticks.
            EsSPHelperProxy.setStopLossPoint(app, "ZCE|F|SR", 6);
            ActivityController<EsStopLossOpenActivity> open = openStopLossOpen(sugar);
            ((EditText) open.get().findViewById(R.id.es_activity_stop_loss_open_et_price)).setText(String.valueOf((long) ask));
            ((EditText) open.get().findViewById(R.id.es_activity_stop_loss_open_et_qty)).setText("2");
            open.get().findViewById(R.id.es_activity_stop_loss_open_tv_buy).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            // Two lots held after the confirmed buy.
            assertEquals(2, EsDataApi.getPositionData("ZB", "10001", "ZB01", sugar, -1, true).get(0).getPositionQty().longValue());
            // up eleven ticks, then back five: the bid one under the last
            StarApiAndroid.S_PushTick(sugar, 20241226093000000L, ask + 11, 1);
            // Worked example: the high of ask + 11 sets the trailing stop at ask + 11 − 6 = ask +
            // 5. The last falls to ask + 5 and reaches it, and the market sell meets the bid at
            // ask + 4.
            StarApiAndroid.S_PushDepth(sugar, ask + 4, 5, ask + 5, 5);
            StarApiAndroid.S_PushTick(sugar, 20241226093000000L, ask + 5, 1);
            // Both lots are closed by the fired stop.
            assertTrue(EsDataApi.getPositionData("ZB", "10001", "ZB01", sugar, -1, true).isEmpty());
            open.destroy();
        } finally {
            // Puts back the default strategy and the stop distance, closes what is left, restores
            // the depth and the last price, and logs out.
            EsSPHelperProxy.setStopLossDefaultStrategy(app, strategy);
            EsSPHelperProxy.setStopLossPoint(app, "ZCE|F|SR", ticks);
            closeAll(sugar);
            depth.run();
            StarApiAndroid.S_PushTick(sugar, 20241226093000000L, last, 1);
            logout(account);
        }
    }

    /** Typed stop prices close at the market: the confirm names that order price for each stop order. */
    @Test
    public void theConfirmNamesTheStopOrdersMarketPrice() {
        Application app = RuntimeEnvironment.getApplication();
        EsLoginAccountData.LoginAccount account = login(app);
        try {
            ActivityController<EsStopLossOpenActivity> open = openStopLossOpen("CFFEX|F|IF|2501");
            ((EditText) open.get().findViewById(R.id.es_activity_stop_loss_open_et_loss)).setText("3950");
            ((EditText) open.get().findViewById(R.id.es_activity_stop_loss_open_et_profit)).setText("4050");
            open.get().findViewById(R.id.es_activity_stop_loss_open_tv_buy).performClick();
            String confirm = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.es_base_custom_dialog_info)).getText().toString();
            // The confirm's wording for a market order price: its label followed by the word for
            // market.
            String market = app.getString(R.string.es_position_stop_loss_order_price) + app.getString(R.string.es_data_market);
            // Each typed stop is named with its price, its side and the market order price.
            assertTrue(confirm, confirm.contains("3950.0,Sell close," + market + ";")
                    && confirm.contains("4050.0,Sell close," + market + ";"));
            // Cancelled, so nothing is sent.
            ShadowDialog.getLatestDialog().findViewById(R.id.es_base_custom_dialog_cancel).performClick();
            open.destroy();
        } finally {
            logout(account);
        }
    }

    /** "Don't ask again" ticked on Stop-loss open's confirm holds: the next opens go unasked. */
    @Test
    public void doNotAskAgainOnTheConfirmHoldsForTheNextOpens() {
        Application app = RuntimeEnvironment.getApplication();
        EsLoginAccountData.LoginAccount account = login(app);
        String index = "CFFEX|F|IF|2501";
        try {
            ActivityController<EsStopLossOpenActivity> open = openStopLossOpen(index);
            ((EditText) open.get().findViewById(R.id.es_activity_stop_loss_open_et_loss)).setText("3950");
            View buy = open.get().findViewById(R.id.es_activity_stop_loss_open_tv_buy);
            buy.performClick();
            android.app.Dialog first = ShadowDialog.getLatestDialog();
            // "Don't ask again" is ticked before confirming.
            first.findViewById(R.id.es_base_custom_dialog_checkbox).performClick();
            first.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            // Orders sent so far, counted after the first open.
            int sent = EsDataApi.getOrderData("ZB", "10001", "ZB01", '\0', '\0', "", -1, true).size();
            buy.performClick();
            buy.performClick();
            ShadowLooper.idleMainLooper();
            // The latest dialog is still the first one, so the two later taps raised no confirm.
            assertEquals(first, ShadowDialog.getLatestDialog());
            // The later taps still sent orders.
            assertTrue(EsDataApi.getOrderData("ZB", "10001", "ZB01", '\0', '\0', "", -1, true).size() > sent);
            open.destroy();
        } finally {
            // the prompt, the stop orders and the position are shared by later tests: leave them as found
            EsSPHelperProxy.setIsShowChangeOrderPrompt(app, true);
            closeAll(index);
            logout(account);
        }
    }

    /** Stop prices typed for one contract go once another is picked in the search from the contract's name. */
    @Test
    public void stopPricesGoWhenAnotherContractIsPicked() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        EsLoginAccountData.LoginAccount account = login(app);
        try {
            ActivityController<EsStopLossOpenActivity> open = openStopLossOpen("CFFEX|F|IF|2501").visible();
            EditText loss = open.get().findViewById(R.id.es_activity_stop_loss_open_et_loss);
            EditText profit = open.get().findViewById(R.id.es_activity_stop_loss_open_et_profit);
            loss.setText("3950");
            profit.setText("4050");
            // Tapping the contract's name opens the search.
            open.get().findViewById(R.id.es_activity_stop_loss_open_tv_contract).performClick();
            ActivityController<EsSearchActivity> search = Robolectric.buildActivity(EsSearchActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup();
            // The search for the name returns at least one result, and the first of them is
            // picked.
            assertTrue(EsSearchActivityTest.search(search.get(), "豆粕").size() > 0);
            RecyclerView results = search.get().findViewById(R.id.es_search_activity_rv_result);
            results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_search_main).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(((TextView) open.get().findViewById(R.id.es_activity_stop_loss_open_tv_contract)).getText()
                    .toString().startsWith("豆粕"));
            // Both stop prices were cleared by the pick.
            assertEquals("", loss.getText().toString());
            assertEquals("", profit.getText().toString());
            search.destroy();
            open.destroy();
        } finally {
            logout(account);
        }
    }

    /** From the Settings tab, the stop orders' list names itself whole in its toolbar at the default size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theListsTitleShowsWhole() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        EsTradeFragmentTest.login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivityTest.openTab(main.get(), 7);
            // Opens the stop orders' list from the Settings tab.
            main.get().findViewById(R.id.es_fragment_login_rl_stop_trade).performClick();
            ActivityController<EsStopLPOrderActivity> list = Robolectric.buildActivity(EsStopLPOrderActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().visible();
            TextView title = list.get().findViewById(R.id.toolbar_title);
            // No ellipsis on the title's first line means it is shown whole. The native graphics
            // mode measures the text for real.
            assertEquals(title.getText().toString(), 0, title.getLayout().getEllipsisCount(0));
            list.destroy();
        } finally {
            EsTradeFragmentTest.logout(main);
        }
    }

    /** Stop-loss open on the contract, as the K-line page's Tools menu starts it. */
    private static ActivityController<EsStopLossOpenActivity> openStopLossOpen(String contractNo) {
        // "klineActivity" is the source the K-line page passes when it starts this page.
        EsUIApi.startStopLossOPenActivity("klineActivity", contractNo);
        // Built from the queued intent, so the page gets the same extras it was started with.
        return Robolectric.buildActivity(EsStopLossOpenActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Deletes the account's stop orders in the contract, cancels its working orders there and closes its positions. */
    private static void closeAll(String contractNo) {
        for (OrderData stop : EsDataApi.getOrderData("ZB", "10001", "ZB01", 'C', '\0', "", -1, true)) {
            // Only the given contract's stop orders are deleted.
            if (stop.getContractNo().equals(contractNo)) {
                EsDataApi.deleteTradeOrder(stop);
            }
        }
        // Cancels the account's working orders in the contract and closes its positions there.
        EsTradeFragmentTest.closeAll("ZB", "10001", "ZB01", contractNo);
    }

    /** Account ZB 10001 logged in, as the Settings tab's login does. */
    private static EsLoginAccountData.LoginAccount login(Application app) {
        // Sets up the engine and the UI configuration before the trade login.
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setUserNo("10001");
        account.setAddrTypeNo("ZB01");
        EsDataApi.tradeLogin(account, "111111");
        // Registered and made current, so the pages act for this account.
        EsLoginAccountData.getInstance().addNewAccount(account);
        EsLoginAccountData.getInstance().setCurrentAccount(account);
        // Lets the login's callbacks run before the test goes on.
        ShadowLooper.idleMainLooper();
        return account;
    }

    /** The login is shared by later tests: it is left as found, also when a test fails. */
    private static void logout(EsLoginAccountData.LoginAccount account) {
        // The account is removed from the saved logins, then logged out, then the looper runs the
        // logout's callbacks.
        EsLoginAccountData.getInstance().removeAccount(account);
        EsDataApi.tradeLogout("ZB01", "ZB", "10001");
        ShadowLooper.idleMainLooper();
    }
}
