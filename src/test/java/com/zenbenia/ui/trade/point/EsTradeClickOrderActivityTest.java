package com.zenbenia.ui.trade.point;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.quote.EsQuoteFragment;
import com.zenbenia.ui.quote.adapter.QuoteBaseViewHolder;
import com.zenbenia.ui.quote.search.EsSearchActivity;
import com.zenbenia.ui.quote.search.EsSearchActivityTest;
import com.zenbenia.ui.trade.EsTradeFragment;
import com.zenbenia.ui.trade.EsTradeFragmentTest;
import com.star.mobile.StarApiAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ladder, opened from the trade tab on the contract a quote row sent there: its keys and a row's cells
 * show side by side; a tap in the bid column above the ask buys one lot, filled at the quote, and the
 * long quantity grows by one; a tap in the ask column under the bid closes it again. A contract found by the
 * contract key's search takes the money bar's Float P/L with it. A long is marked on the row of its price, and the
 * last price's row is lit up. A buy and its close from the ladder leave the board's prompts on. The keys under the rows
 * read in both skins. An order past the limit that goes as an open and a close sends each its own lots, and a press
 * that the list takes as a scroll places no order.
 */
@RunWith(RobolectricTestRunner.class)
public class EsTradeClickOrderActivityTest {

    /** The cell of the ladder row at a price, the list laid out around the rows it shows. */
    private static View cell(RecyclerView list, double price, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(id);
            if (Math.abs((Double) cell.getTag() - price) < 1e-6) {
                return cell;
            }
        }
        throw new AssertionError("no ladder row at " + price);
    }

    private static void tap(View cell) {
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        // the order is confirmed in the dialog the ladder asks
        ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The quote row's trade key puts its contract on the trade tab, whose toolbar opens the ladder. */
    private static ActivityController<EsTradeClickOrderActivity> openLadder(MainActivity main, int row) {
        MainActivityTest.openTab(main, 1);
        RecyclerView quoteList = main.getSupportFragmentManager().findFragmentByTag(EsQuoteFragment.class.getName())
                .getView().findViewById(R.id.quote_recycle_view);
        ((QuoteBaseViewHolder) quoteList.findViewHolderForAdapterPosition(row)).tv_trade.performClick();
        ShadowLooper.idleMainLooper();
        main.getSupportFragmentManager().findFragmentByTag(EsTradeFragment.class.getName())
                .getView().findViewById(R.id.toolbar_left_first).performClick();
        ActivityController<EsTradeClickOrderActivity> controller = Robolectric.buildActivity(EsTradeClickOrderActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static void shown(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0
                && at[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    @Test
    public void buysAndClosesFromTheLadder() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setUserNo("10001");
        account.setAddrTypeNo("ZB01");
        ActivityController<MainActivity> main = null;
        try {
            EsDataApi.tradeLogin(account, "111111");
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            ShadowLooper.idleMainLooper();

            main = Robolectric.buildActivity(MainActivity.class).setup().visible();
            ActivityController<EsTradeClickOrderActivity> controller = openLadder(main.get(), 0);
            EsTradeClickOrderActivity ladder = controller.get();
            assertEquals("沪铜2501", ((EditText) ladder.findViewById(R.id.et_trade_click_order_contract)).getText().toString());

            // Back and the cancel keys on the screen; a row's cells side by side, the bid quantity before the price
            shown(ladder.findViewById(R.id.toolbar_left_first));
            shown(ladder.findViewById(R.id.tv_es_trade_click_order_cancel_buy));
            shown(ladder.findViewById(R.id.tv_es_trade_click_order_cancel_sell));
            RecyclerView list = ladder.findViewById(R.id.es_trade_click_order_customer_list);
            View row = list.getChildAt(0);
            View bidQty = row.findViewById(R.id.es_click_order_view_buy_qty);
            shown(bidQty);
            assertTrue(bidQty.getRight() <= row.findViewById(R.id.es_click_order_view_last).getLeft());

            TextView longQty = ladder.findViewById(R.id.tv_es_trade_click_order_long_qty);
            int before = Integer.parseInt(longQty.getText().toString());
            ((EditText) ladder.findViewById(R.id.et_trade_click_order_lots)).setText("1");
            QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract("SHFE|F|CU|2501"));
            tap(cell(list, quote.getSellPrice() + 20, R.id.es_click_order_view_buy_qty));
            assertEquals(String.valueOf(before + 1), longQty.getText().toString());

            tap(cell(list, quote.getBuyPrice() - 20, R.id.es_click_order_view_sell_qty));
            assertEquals(String.valueOf(before), longQty.getText().toString());

            controller.destroy();
        } finally {
            // the login is shared by later tests: leave it as found, also when the test fails
            EsLoginAccountData.getInstance().removeAccount(account);
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            ShadowLooper.idleMainLooper();
            // the trade tab's answers to the logout arrive before it goes
            if (main != null) {
                main.destroy();
            }
        }
    }

    /**
     * A contract found through the contract key's search takes the ladder's money bar with it: once it trades, its Float
     * P/L is the new contract's, no longer that of the copper long bought before the search.
     */
    @Test
    public void aContractFoundBySearchTakesTheFloatProfitWithIt() throws InterruptedException {
        EsTradeFragmentTest.login();
        QuoteBetData cu = new QuoteBetData(EsDataApi.getQuoteContract("SHFE|F|CU|2501"));
        QuoteBetData m = new QuoteBetData(EsDataApi.getQuoteContract("DCE|F|M|2505"));
        boolean favorite = EsFavoriteListData.getInstance().isFavoriteContract(EsDataApi.getQuoteContract("DCE|F|M|2505"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        try {
            ActivityController<EsTradeClickOrderActivity> controller = openLadder(main.get(), 0);
            EsTradeClickOrderActivity ladder = controller.get();
            ((EditText) ladder.findViewById(R.id.et_trade_click_order_lots)).setText("1");
            tap(cell(ladder.findViewById(R.id.es_trade_click_order_customer_list), cu.getSellPrice() + 20, R.id.es_click_order_view_buy_qty));
            // copper trades 100 over the fill: the long's profit shows
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, cu.getSellPrice() + 100, 1);
            ShadowLooper.idleMainLooper();
            TextView floatProfit = ladder.findViewById(R.id.textView_trade_money_info_equity);
            assertEquals("500.00", floatProfit.getText().toString());

            // the contract key's chooser, its search, 豆粕2505 picked from what it finds
            EditText contract = ladder.findViewById(R.id.et_trade_click_order_contract);
            contract.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            ViewGroup keys = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) keys.getChildAt(0)).getChildAt(((ViewGroup) keys.getChildAt(0)).getChildCount() - 1).performClick();
            controller.pause().stop();
            EsSearchActivity search = Robolectric.buildActivity(EsSearchActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            EsSearchActivityTest.search(search, "m2505");
            ((RecyclerView) search.findViewById(R.id.es_search_activity_rv_result)).findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.rl_search_main).performClick();
            ShadowLooper.idleMainLooper();
            controller.restart().resume();
            assertEquals("豆粕2505", contract.getText().toString());

            // 豆粕 trades: no position holds it
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, m.getLastPrice(), 1);
            ShadowLooper.idleMainLooper();
            assertEquals("0.00", floatProfit.getText().toString());
            controller.destroy();
        } finally {
            // the login, the position, the favorites (the search adds its pick) and the quote are shared by later
            // tests: leave them as found
            if (!favorite) {
                EsFavoriteListData.getInstance().removeFavoriteContract(EsDataApi.getQuoteContract("DCE|F|M|2505"), false);
            }
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, cu.getLastPrice(), 1);
            EsTradeFragmentTest.closeAll("SHFE|F|CU|2501");
            EsTradeFragmentTest.logout(main);
        }
    }

    /**
     * A long of 沪深300 filled at 3991.6 (a price that 0.2 a tick does not reach exactly as a double) is marked on its row,
     * and no longer once a tap in the ask column under the bid has closed it.
     */
    @Test
    public void aLongIsMarkedOnTheRowOfItsPrice() throws InterruptedException {
        String contractNo = "CFFEX|F|IF|2501";
        EsTradeFragmentTest.login();
        QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract(contractNo));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ActivityController<EsTradeClickOrderActivity> controller = null;
        try {
            // 沪深300 is the quote list's fourth row
            controller = openLadder(main.get(), 3);
            EsTradeClickOrderActivity ladder = controller.get();
            assertEquals("沪深300 2501", ((EditText) ladder.findViewById(R.id.et_trade_click_order_contract)).getText().toString());
            ((EditText) ladder.findViewById(R.id.et_trade_click_order_lots)).setText("1");
            RecyclerView list = ladder.findViewById(R.id.es_trade_click_order_customer_list);
            // a buy at 3991.6, under the ask, waits until the ask comes down to it
            tap(cell(list, 3991.6, R.id.es_click_order_view_buy_qty));
            StarApiAndroid.S_PushDepth(contractNo, 3991.4, 3, 3991.6, 2);
            ShadowLooper.idleMainLooper();
            assertEquals(ladder.getString(R.string.es_click_price_long, "1") + " 3991.6",
                    ((TextView) cell(list, 3991.6, R.id.es_click_order_view_last)).getText().toString());
            tap(cell(list, 3990.4, R.id.es_click_order_view_sell_qty));
            assertEquals("3991.6", ((TextView) cell(list, 3991.6, R.id.es_click_order_view_last)).getText().toString());
        } finally {
            // the login, the position and the quote are shared by later tests: leave them as found
            if (controller != null) {
                controller.destroy();
            }
            EsTradeFragmentTest.closeAll(contractNo);
            StarApiAndroid.S_PushDepth(contractNo, quote.getBuyPrice(), quote.getBuyQty().longValue(),
                    quote.getSellPrice(), quote.getSellQty().longValue());
            EsTradeFragmentTest.logout(main);
        }
    }

    /**
     * A buy and its close from the ladder, each agreed to in the ladder's own prompt, leave the board's prompts on: the
     * board's Buy asks again, and so does its Close.
     */
    @Test
    public void aLadderOrderLeavesTheBoardsPromptsOn() throws InterruptedException {
        String cu = "SHFE|F|CU|2501";
        EsTradeFragmentTest.login();
        QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract(cu));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        try {
            ActivityController<EsTradeClickOrderActivity> controller = openLadder(main.get(), 0);
            ((EditText) controller.get().findViewById(R.id.et_trade_click_order_lots)).setText("1");
            RecyclerView list = controller.get().findViewById(R.id.es_trade_click_order_customer_list);
            tap(cell(list, quote.getSellPrice() + 20, R.id.es_click_order_view_buy_qty));
            tap(cell(list, quote.getBuyPrice() - 20, R.id.es_click_order_view_sell_qty));
            controller.destroy();

            ViewGroup keys = EsTradeFragmentTest.boardOf(main, cu).findViewById(R.id.linear_layout_trade_three_key);
            keys.getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(main.get().getString(R.string.es_trade_option_dialog_changeorder),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.es_base_custom_dialog_title)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.es_base_custom_dialog_cancel).performClick();
            // no position is left: Close is sent on past the position warning
            keys.getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(main.get().getString(R.string.es_trade_option_dialog_reverse),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.es_base_custom_dialog_title)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.es_base_custom_dialog_cancel).performClick();
        } finally {
            // the login, the prompts and the account's orders are shared by later tests: leave them as found
            EsSPHelperProxy.setIsShowChangeOrderPrompt(RuntimeEnvironment.getApplication(), true);
            EsSPHelperProxy.setIsShowReversePrompt(RuntimeEnvironment.getApplication(), true);
            EsTradeFragmentTest.closeAll(cu);
            EsTradeFragmentTest.logout(main);
        }
    }

    /**
     * The keys under the ladder's rows (cancel buys, centring, cancel sells) read on their bar, and a row's bid and ask
     * quantities on their light fills, in the day and the night skin.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theKeysUnderTheLadderReadInBothSkins() {
        EsTradeFragmentTest.onTheMainScreenInBothSkins(main -> {
            ActivityController<EsTradeClickOrderActivity> controller = openLadder(main.get(), 0);
            for (int key : new int[]{R.id.tv_es_trade_click_order_cancel_buy, R.id.tv_es_trade_click_order_last,
                    R.id.tv_es_trade_click_order_cancel_sell}) {
                PbMarketDetailTest.assertReadsOnItsFill(controller.get().findViewById(key));
            }
            View row = ((RecyclerView) controller.get().findViewById(R.id.es_trade_click_order_customer_list)).getChildAt(0);
            PbMarketDetailTest.assertReadsOnItsFill(row.findViewById(R.id.es_click_order_view_buy_qty));
            PbMarketDetailTest.assertReadsOnItsFill(row.findViewById(R.id.es_click_order_view_sell_qty));
            controller.destroy();
        });
    }

    /**
     * With a long of 1 held, a sell of 3 lots under the limit-down price goes as an open of 2 and a close of 1, each
     * agreed to past its own price warning: the long is closed and a short of 2 is held.
     */
    @Test
    public void eachLegOfAnOrderPastTheLimitKeepsItsLots() throws InterruptedException {
        String cu = "SHFE|F|CU|2501";
        EsTradeFragmentTest.login();
        QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract(cu));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        try {
            ActivityController<EsTradeClickOrderActivity> controller = openLadder(main.get(), 0);
            EditText lots = controller.get().findViewById(R.id.et_trade_click_order_lots);
            RecyclerView list = controller.get().findViewById(R.id.es_trade_click_order_customer_list);
            lots.setText("1");
            tap(cell(list, quote.getSellPrice() + 20, R.id.es_click_order_view_buy_qty));
            lots.setText("3");
            // the row a tick under the limit-down price, scrolled to
            double price = quote.getLimitDownPrice() - 10;
            View top = list.getChildAt(0);
            list.scrollToPosition(list.getChildAdapterPosition(top) + (int) Math.round(
                    ((Double) top.findViewById(R.id.es_click_order_view_last).getTag() - price) / 10));
            int shown = ShadowDialog.getShownDialogs().size();
            tap(cell(list, price, R.id.es_click_order_view_sell_qty));
            List<Dialog> warnings = ShadowDialog.getShownDialogs().subList(shown + 1, ShadowDialog.getShownDialogs().size());
            assertEquals(2, warnings.size());
            for (Dialog warning : new ArrayList<>(warnings)) {
                warning.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
                ShadowLooper.idleMainLooper();
            }
            List<PositionData> positions = EsDataApi.getPositionData("SIM", "20001", "SIM01", cu, -1, true);
            assertEquals(1, positions.size());
            assertEquals('S', positions.get(0).getDirect());
            assertEquals(2, positions.get(0).getPositionQty().intValue());
            controller.destroy();
        } finally {
            // the login and the account's positions are shared by later tests: leave them as found
            EsTradeFragmentTest.closeAll(cu);
            EsTradeFragmentTest.logout(main);
        }
    }

    /**
     * A press on a bid cell that the list takes over as a scroll (the cell gets CANCEL) is no tap: no order is asked for.
     */
    @Test
    public void aPressThatTheListTakesAsAScrollPlacesNoOrder() throws InterruptedException {
        EsTradeFragmentTest.login();
        QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract("SHFE|F|CU|2501"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        try {
            ActivityController<EsTradeClickOrderActivity> controller = openLadder(main.get(), 0);
            View bid = cell(controller.get().findViewById(R.id.es_trade_click_order_customer_list),
                    quote.getSellPrice() + 20, R.id.es_click_order_view_buy_qty);
            Dialog before = ShadowDialog.getLatestDialog();
            bid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            bid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 9, 0));
            ShadowLooper.idleMainLooper();
            assertSame(before, ShadowDialog.getLatestDialog());
            controller.destroy();
        } finally {
            // the login is shared by later tests: leave it as found
            EsTradeFragmentTest.logout(main);
        }
    }

    /** 沪深300 trading at 3991.2 (a price that 0.2 a tick does not divide exactly as a double) lights that row up. */
    @Test
    public void theLastPricesRowIsLitUp() throws InterruptedException {
        String contractNo = "CFFEX|F|IF|2501";
        EsTradeFragmentTest.login();
        double last = new QuoteBetData(EsDataApi.getQuoteContract(contractNo)).getLastPrice();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ActivityController<EsTradeClickOrderActivity> controller = null;
        try {
            // 沪深300 is the quote list's fourth row
            controller = openLadder(main.get(), 3);
            StarApiAndroid.S_PushTick(contractNo, 20241226093000000L, 3991.2, 1);
            ShadowLooper.idleMainLooper();
            RecyclerView list = controller.get().findViewById(R.id.es_trade_click_order_customer_list);
            int lit = controller.get().getResources().getColor(R.color.es_trade_list_selected, null);
            assertEquals(lit, ((ColorDrawable) cell(list, 3991.2, R.id.es_click_order_view_last).getBackground()).getColor());
        } finally {
            // the login and the quote are shared by later tests: leave them as found
            StarApiAndroid.S_PushTick(contractNo, 20241226093000000L, last, 1);
            if (controller != null) {
                controller.destroy();
            }
            EsTradeFragmentTest.logout(main);
        }
    }
}
