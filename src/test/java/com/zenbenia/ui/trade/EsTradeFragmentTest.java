package com.zenbenia.ui.trade;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.MatchData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.setting.stopLossOpen.EsStopLossOpenActivity;
import com.zenbenia.ui.common.setting.trade.EsDefaultStrategyActivity;
import com.zenbenia.ui.common.setting.trade.EsTradeCommoditySettingActivity;
import com.zenbenia.ui.common.setting.trade.EsTradeSettingActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.quote.search.EsSearchActivity;
import com.zenbenia.ui.quote.kline.KLineActivityTest;
import com.zenbenia.ui.quote.search.EsSearchActivityTest;
import com.zenbenia.ui.trade.view.EsPositionStopLossPanelActivity;
import com.zenbenia.ui.trade.view.EsTradeThreeKeyView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade tab: the contract sent from the quotes comes onto the board, the buy key sends an order at
 * the board's price (the bid), the engine fills it when the ask reaches it, the fill is listed as placed
 * on the phone and the position shows in the list, its values in a line under their titles; its stop panel
 * shows its fields in their titled frames, its stop loss at the panel's counter price is taken, and a trade
 * under it sells the position at the bid; a break-even closes it only back at the open price after its trigger.
 * A row's Reverse closes its position and opens the other side, whose row reads 0.00 at the price it opened at; another's trade moves a long's Float P/L with its Total P/L; a call above its strike reads in the money, and its exercise is taken and queued; one out of the money reads in the money once its future trades over the strike, also on the trade tab that a skin change rebuilds after the working orders were chosen. A today
 * position on SHFE closes with one close-today order; the total row under several shows only the totals. A working
 * order is modified in its dialog, which writes the board's price as the board's keys do, and asks for a price at an exceed price whose base the quote lacks, whose board key shows none; one with stop orders, opened from Settings' stop-loss open, opens that page again.
 * With automatic stop loss on, a board buy goes with its stop under the order's price.
 * The order prompt's 不再提示 is ticked by a tap on its words. A price chosen after a typed one shows on the keys;
 * a long press on the price keyboard's + leaves Market as it is and stops stepping once cancelled;
 * the lots keyboard shows the lots that can be opened, as many as the engine takes;
 * a spread bought under zero holds its margin out of the available money and takes a stop loss under its price; a market buy from the board fills, a FAK one that the ask does not meet is cancelled; Clear or Delete on the lots keyboard leaves 0 lots; a selected working order puts its lots on the board; a working close order's modify dialog shows the lots that can be covered. The total row's Close closes every position, a spread's under zero too, and leaves the close prompt on.
 * The positions' column titles, the trade settings' section titles, the order prompt, the modify dialog, the price
 * keyboard's FOK and FAK, the lots keyboard's line, the trade settings' price choices and the stop panel's Stop-loss price
 * key and tabs read in both skins.
 */
@RunWith(RobolectricTestRunner.class)
public class EsTradeFragmentTest {

    @Test
    public void buysTheContractAndShowsThePosition() {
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
        QuoteBetData cu = new QuoteBetData(EsDataApi.getQuoteContract("SHFE|F|CU|2501"));
        double bid = cu.getBuyPrice();
        long bidQty = cu.getBuyQty().longValue();
        double ask = cu.getSellPrice();
        double last = cu.getLastPrice();
        long askQty = cu.getSellQty().longValue();
        try {
            EsDataApi.tradeLogin(account, "222222");
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            ShadowLooper.idleMainLooper();

            int before = EsDataApi.getPositionData("SIM", "20001", "SIM01", "", -1, true).size();
            int working = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', "", -1, true).size();
            // the quotes send copper to the trade tab
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            EventBus.getDefault().post(new EsEventMessage(0, 3, "SHFE|F|CU|2501"));
            ShadowLooper.idleMainLooper();
            Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag(EsTradeFragment.class.getName());

            EsTradeThreeKeyView keys = fragment.getView().findViewById(R.id.linear_layout_trade_three_key);
            Button buy = (Button) keys.getChildAt(0);
            buy.performClick();
            ShadowLooper.idleMainLooper();
            // the order is confirmed in the dialog the trade asks
            android.app.Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();

            // the order waits at the bid until the ask comes down to it, and is filled there
            assertEquals(working + 1, EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', "", -1, true).size());
            StarApiAndroid.S_PushDepth("SHFE|F|CU|2501", 73860, 5, 73870, 3);
            ShadowLooper.idleMainLooper();
            StarApiAndroid.S_PushDepth("SHFE|F|CU|2501", 73870, 12, 73880, 9);

            List<PositionData> positions = EsDataApi.getPositionData("SIM", "20001", "SIM01", "", -1, true);
            assertEquals(before + 1, positions.size());
            // the fill is listed as placed on the phone; the positions tab is read again when it is chosen
            fragment.getView().findViewById(R.id.tv_trade_tab_match).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // the lists under the board keep their height on the default screen
            RecyclerView list = fragment.getView().findViewById(R.id.rv_trade_tab_list);
            assertTrue(list.getHeight() > 0);
            assertEquals(app.getString(R.string.es_data_way_app), ((TextView) list.findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.match_list_tv_match_source)).getText().toString());
            fragment.getView().findViewById(R.id.tv_trade_tab_position).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // one row per position, and a total row under several
            assertEquals(positions.size() + (positions.size() > 1 ? 1 : 0), list.getAdapter().getItemCount());

            // the stop key of the copper row opens the stop panel for that long position and what can be closed
            int row = 0;
            while (!"SHFE|F|CU|2501".equals(positions.get(row).getContractNo()) || positions.get(row).getDirect() != 'B') {
                row++;
            }
            // the row reads as a table: a line of values beside the contract's name, each under its title
            View item = list.findViewHolderForAdapterPosition(row).itemView;
            TextView name = item.findViewById(R.id.textView_trade_position_contract_name);
            View title = fragment.getView().findViewById(R.id.tv_trade_position_float);
            int[] at = new int[2], titleAt = new int[2], valueAt = new int[2];
            name.getLocationOnScreen(at);
            title.getLocationOnScreen(titleAt);
            item.findViewById(R.id.textView_trade_position_gains).getLocationOnScreen(valueAt);
            assertTrue(item.getHeight() < 3 * name.getLineHeight());
            assertTrue(valueAt[0] >= titleAt[0] && valueAt[0] < titleAt[0] + title.getWidth());
            assertTrue(Math.abs(valueAt[1] - at[1]) < name.getHeight());
            item.performClick();
            ShadowLooper.idleMainLooper();
            TextView stopKey = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_trade_position_stop_trade);
            stopKey.requestRectangleOnScreen(new Rect(0, 0, stopKey.getWidth(), stopKey.getHeight()), true);
            assertTrue(stopKey.getWidth() > 0 && stopKey.getHeight() > 0 && stopKey.getGlobalVisibleRect(new Rect()));
            stopKey.performClick();
            android.content.Intent panel = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals('B', panel.getCharExtra("direct", '\0'));
            assertEquals(positions.get(row).getHedge(), panel.getCharExtra("hedge", '\0'));
            assertEquals(positions.get(row).getCanCoverQty().longValue(), panel.getLongExtra("qty", -1));

            // the panel's fields stand in their titled frames, and its key says what it adds
            ActivityController<EsPositionStopLossPanelActivity> stopPanel = Robolectric.buildActivity(
                    EsPositionStopLossPanelActivity.class, panel).setup().visible();
            EsPositionStopLossPanelActivity stop = stopPanel.get();
            for (int[] field : new int[][]{{R.id.crl_es_trade_position_stop_loss_price,
                    R.id.tv_es_trade_position_stop_loss_price_input, R.id.tv_es_trade_position_stop_loss_trigger_function2},
                    {R.id.crl_es_trade_position_stop_loss_order_price, R.id.tv_es_trade_position_stop_loss_order_price,
                            R.id.tv_es_trade_position_stop_loss_order_price_title},
                    {R.id.crl_es_trade_position_stop_loss_qty, R.id.tv_es_trade_position_stop_loss_qty,
                            R.id.tv_es_trade_position_stop_loss_qty_title}}) {
                View frame = stop.findViewById(field[0]);
                assertTrue(frame.findViewById(field[1]).getWidth() > 0 && frame.findViewById(field[1]).getHeight() > 0);
                assertTrue(((TextView) frame.findViewById(field[2])).getText().length() > 0);
            }
            TextView add = stop.findViewById(R.id.tv_es_trade_position_stop_loss_button);
            assertEquals(app.getString(R.string.es_postion_stop_loss_add_stop_loss), add.getText().toString());
            assertTrue(add.getWidth() > 0);
            // the panel's stop loss as it opens (at the last price, with the counter order price) is taken
            add.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            // a trade under it triggers it, and it sells at the bid, not at the trade's price
            StarApiAndroid.S_PushDepth("SHFE|F|CU|2501", 73850, 4, 73860, 2);
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, 73860, 1);
            MatchData fill = EsDataApi.getMatchData("SIM", "20001", "SIM01", "SHFE|F|CU|2501", -1, false).get(0);
            assertEquals('S', fill.getDirect());
            assertEquals(73850, fill.getMatchPrice(), 0);

            // closed, the panel no longer hears the bus (which later tests share)
            stopPanel.destroy();
            controller.destroy();
        } finally {
            // the login and the quote are shared by later tests: leave them as found, also when the test fails
            StarApiAndroid.S_PushDepth("SHFE|F|CU|2501", bid, bidQty, ask, askQty);
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, last, 1);
            EsLoginAccountData.getInstance().removeAccount(account);
            EsDataApi.tradeLogout("SIM01", "SIM", "20001");
            ShadowLooper.idleMainLooper();
        }
    }
    @Test
    public void reverseClosesThePositionAndOpensTheOtherSide() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        Runnable sugarDepth = keepDepth(sugar);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // a long bought from the board at the bid, filled when the ask comes down to it
            View tab = buyOnTheBoard(controller, sugar);

            // the row's Reverse, agreed to, sells the long at the counter price and then opens a short
            tab.findViewById(R.id.tv_trade_tab_position).performClick();
            View item = positionRow(tab, sugar);
            item.performClick();
            item.findViewById(R.id.tv_trade_position_list_reversetrade).performClick();
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            List<PositionData> positions = EsDataApi.getPositionData("SIM", "20001", "SIM01", sugar, -1, true);
            assertEquals(1, positions.size());
            assertEquals('S', positions.get(0).getDirect());
            assertEquals(1, positions.get(0).getPositionQty().intValue());
            // the short, opened at the last price, reads no gain or loss in its row: 0.00, not -0.00
            Thread.sleep(100);
            View shortRow = positionRow(tab, sugar);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.es_data_short),
                    ((TextView) shortRow.findViewById(R.id.textView_trade_position_long_short)).getText().toString());
            for (int pnl : new int[]{R.id.textView_trade_position_total_gains, R.id.textView_trade_position_gains}) {
                assertEquals("0.00", ((TextView) shortRow.findViewById(pnl)).getText().toString());
            }
        } finally {
            // the login, the positions and the quote are shared by later tests: leave them as found
            closeAll(sugar);
            sugarDepth.run();
            logout(controller);
        }
    }

    /** Another's trade moves the last price, with no order of one's own: today's long reads it in its Float P/L as in its Total P/L. */
    @Test
    public void aPositionsFloatProfitFollowsTheLastPriceBetweenOrders() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        Runnable sugarDepth = keepDepth(sugar);
        double last = new QuoteBetData(EsDataApi.getQuoteContract(sugar)).getLastPrice();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = buyOnTheBoard(controller, sugar);
            tab.findViewById(R.id.tv_trade_tab_position).performClick();
            positionRow(tab, sugar);
            double open = EsDataApi.getPositionData("SIM", "20001", "SIM01", sugar, -1, true).get(0).getPositionPrice();
            StarApiAndroid.S_PushTick(sugar, 20241226093000000L, open + 3, 1);
            View row = positionRowReading(tab, sugar, R.id.textView_trade_position_gains, "30.00");
            for (int pnl : new int[]{R.id.textView_trade_position_total_gains, R.id.textView_trade_position_gains}) {
                assertEquals("30.00", ((TextView) row.findViewById(pnl)).getText().toString());
            }
        } finally {
            closeAll(sugar);
            sugarDepth.run();
            StarApiAndroid.S_PushTick(sugar, 20241226093000000L, last, 1);
            logout(controller);
        }
    }

    /** Working orders chosen, then the skin changed in Settings: on the rebuilt trade tab, Positions tapped, a copper call's row reads in the money once its future trades over the strike. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void positionsChosenAfterASkinChangeFollowTheQuotes() throws InterruptedException {
        String call = "SHFE|O|CU|2502C74000", future = "SHFE|F|CU|2502";
        login();
        Runnable depth = keepDepth(call);
        double last = new QuoteBetData(EsDataApi.getQuoteContract(future)).getLastPrice();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            buyOnTheBoard(controller, call).findViewById(R.id.textView_trade_parorder).performClick();
            MainActivityTest.openTab(controller.get(), 7);
            controller.get().findViewById(R.id.es_fragment_login_rl_change_skin).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            View tab = boardOf(controller, call);
            tab.findViewById(R.id.tv_trade_tab_position).performClick();
            positionRow(tab, call);
            StarApiAndroid.S_PushTick(future, 20241226093000000L, 74010, 1);
            String itm = tab.getContext().getString(R.string.es_activity_trade_table_title_setting_option_actual);
            TextView moneyness = positionRowReading(tab, call, R.id.textView_trade_position_virtual_actual, itm)
                    .findViewById(R.id.textView_trade_position_virtual_actual);
            assertEquals(itm, moneyness.getText().toString());
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            closeAll(call);
            depth.run();
            StarApiAndroid.S_PushTick(future, 20241226093000000L, last, 1);
            logout(controller);
        }
    }

    /** The last price that trade settings offer for Reverse, chosen there: a row's Reverse still opens the other side. */
    @Test
    public void theLastReversePriceOfferedInSettingsReverses() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        Runnable sugarDepth = keepDepth(sugar);
        ActivityController<EsTradeSettingActivity> settings = Robolectric.buildActivity(EsTradeSettingActivity.class).setup();
        settings.get().findViewById(R.id.es_activity_trade_setting_rl_reverse_price).performClick();
        RecyclerView prices = ShadowDialog.getLatestDialog().findViewById(R.id.es_new_custom_list_dialog_rv_list);
        prices.measure(0, 0);
        prices.layout(0, 0, 1000, 2000);
        prices.findViewHolderForAdapterPosition(prices.getAdapter().getItemCount() - 1).itemView.performClick();
        settings.destroy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = buyOnTheBoard(controller, sugar);
            tab.findViewById(R.id.tv_trade_tab_position).performClick();
            View item = positionRow(tab, sugar);
            item.performClick();
            int dialogs = ShadowDialog.getShownDialogs().size();
            item.findViewById(R.id.tv_trade_position_list_reversetrade).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            List<PositionData> positions = EsDataApi.getPositionData("SIM", "20001", "SIM01", sugar, -1, true);
            assertEquals(1, positions.size());
            assertEquals('S', positions.get(0).getDirect());
        } finally {
            closeAll(sugar);
            sugarDepth.run();
            logout(controller);
        }
    }

    /**
     * A today position on SHFE, closed from the board: the confirmation is titled for any order, not as the row's
     * Reverse key, and the close goes as one close-today order (no empty order for the older part beside it).
     */
    @Test
    public void closesTodaysCopperWithOneOrder() throws InterruptedException {
        String cu = "SHFE|F|CU|2502";
        login();
        Runnable cuDepth = keepDepth(cu);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = buyOnTheBoard(controller, cu);
            int orders = EsDataApi.getOrderData("SIM", "20001", "SIM01", '\0', '\0', "", -1, true).size();
            tab.findViewById(R.id.tv_trade_tab_position).performClick();
            View item = positionRow(tab, cu);
            item.performClick();
            ShadowLooper.idleMainLooper();
            ((EsTradeThreeKeyView) tab.findViewById(R.id.linear_layout_trade_three_key)).getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            android.app.Dialog confirm = ShadowDialog.getLatestDialog();
            TextView reverse = item.findViewById(R.id.tv_trade_position_list_reversetrade);
            assertNotEquals(reverse.getText().toString(),
                    ((TextView) confirm.findViewById(R.id.es_base_custom_dialog_title)).getText().toString());
            confirm.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            List<OrderData> sent = EsDataApi.getOrderData("SIM", "20001", "SIM01", '\0', '\0', "", -1, true);
            assertEquals(orders + 1, sent.size());
            assertEquals(1, sent.get(sent.size() - 1).getOrderQty().intValue());
            assertEquals('T', sent.get(sent.size() - 1).getOffset());
        } finally {
            closeAll(cu);
            cuDepth.run();
            logout(controller);
        }
    }

    /** A tap on the order prompt's 不再提示 words ticks its box: confirmed so, the next buy goes without asking. */
    @Test
    public void aTapOnDoNotPromptsWordsTicksItAndTheNextOrderGoesUnasked() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = boardOf(controller, sugar);
            View buy = ((EsTradeThreeKeyView) tab.findViewById(R.id.linear_layout_trade_three_key)).getChildAt(0);
            buy.performClick();
            ShadowLooper.idleMainLooper();
            android.app.Dialog first = ShadowDialog.getLatestDialog();
            View words = first.findViewById(R.id.es_base_custom_dialog_checkbox_title);
            int[] at = new int[2];
            words.getLocationInWindow(at);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                first.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + words.getWidth() / 2f,
                        at[1] + words.getHeight() / 2f, 0));
            }
            ShadowLooper.idleMainLooper();
            first.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            int sent = EsDataApi.getOrderData("SIM", "20001", "SIM01", '\0', '\0', "", -1, true).size();
            buy.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(sent + 1, EsDataApi.getOrderData("SIM", "20001", "SIM01", '\0', '\0', "", -1, true).size());
            assertEquals(first, ShadowDialog.getLatestDialog());
        } finally {
            EsSPHelperProxy.setIsShowChangeOrderPrompt(RuntimeEnvironment.getApplication(), true);
            closeAll(sugar);
            logout(controller);
        }
    }

    /**
     * With two positions, the total row under them shows only the total quantity and profit under their titles; tapped,
     * its Close key, agreed to, closes both.
     */
    @Test
    public void theTotalRowShowsOnlyTheTotalsAndClosesAll() throws InterruptedException {
        String sugar = "ZCE|F|SR|505", cu = "SHFE|F|CU|2502", spread = "SHFE|S|CU|2501-2502";
        login();
        Runnable sugarDepth = keepDepth(sugar), cuDepth = keepDepth(cu), spreadDepth = keepDepth(spread);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = buyOnTheBoard(controller, sugar);
            tab.findViewById(R.id.tv_trade_tab_position).performClick();
            positionRow(tab, sugar);
            buyOnTheBoard(controller, cu);
            positionRow(tab, cu);
            buyOnTheBoard(controller, spread); // at -90
            positionRow(tab, spread);
            RecyclerView list = tab.findViewById(R.id.rv_trade_tab_list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper();
            View total = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
            assertFalse(total.findViewById(R.id.textView_trade_position_contract_name).isShown());
            assertFalse(total.findViewById(R.id.textView_trade_position_long_short).isShown());
            assertTrue(total.findViewById(R.id.textView_trade_position_total_qty).isShown());
            total.performClick();
            ShadowLooper.idleMainLooper();
            list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView
                    .findViewById(R.id.tv_trade_position_cover).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertTrue(EsDataApi.getPositionData("SIM", "20001", "SIM01", sugar, -1, true).isEmpty());
            assertTrue(EsDataApi.getPositionData("SIM", "20001", "SIM01", cu, -1, true).isEmpty());
            assertTrue(EsDataApi.getPositionData("SIM", "20001", "SIM01", spread, -1, true).isEmpty());
        } finally {
            closeAll(sugar);
            closeAll(cu);
            closeAll(spread);
            sugarDepth.run();
            cuDepth.run();
            spreadDepth.run();
            logout(controller);
        }
    }

    /** The total row's Close, agreed to, leaves the close prompt on: a later close from the board asks before it is sent. */
    @Test
    public void theTotalRowsCloseLeavesTheClosePromptOn() throws InterruptedException {
        String sugar = "ZCE|F|SR|505", cu = "SHFE|F|CU|2502";
        login();
        Runnable sugarDepth = keepDepth(sugar), cuDepth = keepDepth(cu);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = buyOnTheBoard(controller, sugar);
            tab.findViewById(R.id.tv_trade_tab_position).performClick();
            positionRow(tab, sugar);
            buyOnTheBoard(controller, cu);
            positionRow(tab, cu);
            RecyclerView list = tab.findViewById(R.id.rv_trade_tab_list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper();
            list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
            ShadowLooper.idleMainLooper();
            list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView
                    .findViewById(R.id.tv_trade_position_cover).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            buyOnTheBoard(controller, sugar);
            positionRow(tab, sugar).performClick();
            ShadowLooper.idleMainLooper();
            int orders = EsDataApi.getOrderData("SIM", "20001", "SIM01", '\0', '\0', "", -1, true).size();
            ((EsTradeThreeKeyView) tab.findViewById(R.id.linear_layout_trade_three_key)).getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(orders, EsDataApi.getOrderData("SIM", "20001", "SIM01", '\0', '\0', "", -1, true).size());
        } finally {
            closeAll(sugar);
            closeAll(cu);
            sugarDepth.run();
            cuDepth.run();
            logout(controller);
        }
    }

    /**
     * A working order's modify key opens the modify dialog at the default screen, with its OK key shown on it
     * under the fields; a tap there sends the new quantity.
     */
    @Test
    public void modifiesAWorkingOrderInItsDialog() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        Runnable sugarDepth = keepDepth(sugar);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            changeTheLastWorkingOrder(orderOnTheBoard(controller, sugar));
            ShadowLooper.idleMainLooper();

            android.app.Dialog modify = ShadowDialog.getLatestDialog();
            // each frame's title, drawn on its edge, says what its field holds, as the field's hint does
            int[][] frames = {{R.id.es_strategy_crl_loss_delegate_price, R.id.es_strategy_et_loss_delegate_price},
                    {R.id.es_strategy_crl_stop_loss_price, R.id.es_strategy_et_stop_loss_price}};
            for (int[] frame : frames) {
                StringBuilder title = new StringBuilder();
                modify.findViewById(frame[0]).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        title.append(text);
                    }
                });
                assertEquals(((TextView) modify.findViewById(frame[1])).getHint().toString(), title.toString());
            }
            ((TextView) modify.findViewById(R.id.es_strategy_et_loss_delegate_price)).setText("2");
            View ok = modify.findViewById(R.id.es_strategy_tv_confirm);
            Rect shown = new Rect();
            assertTrue(ok.getGlobalVisibleRect(shown) && ok.getHeight() > 0);
            int[] at = new int[2];
            ok.getLocationInWindow(at);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                modify.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + ok.getWidth() / 2f,
                        at[1] + ok.getHeight() / 2f, 0));
            }
            ShadowLooper.idleMainLooper();
            assertFalse(modify.isShowing());
            // the change is agreed to in the dialog that asks
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            List<OrderData> working = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', sugar, -1, true);
            assertEquals(2, working.get(working.size() - 1).getOrderQty().intValue());
        } finally {
            closeAll(sugar);
            sugarDepth.run();
            logout(controller);
        }
    }

    /** A working buy's modify dialog offers the price that the board's buy key shows, written as the key writes it. */
    @Test
    public void aWorkingOrdersModifyDialogWritesThePriceAsTheBoardDoes() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = orderOnTheBoard(controller, sugar);
            changeTheLastWorkingOrder(tab);
            ShadowLooper.idleMainLooper();
            String buy = ((Button) ((EsTradeThreeKeyView) tab.findViewById(R.id.linear_layout_trade_three_key))
                    .getChildAt(0)).getText().toString();
            TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.es_strategy_et_stop_loss_price);
            assertEquals(buy.substring(buy.indexOf('\n') + 1), price.getText().toString());
        } finally {
            closeAll(sugar);
            logout(controller);
        }
    }

    /**
     * A working buy's modify dialog: once the market price was chosen, a price typed after it still counts the lots
     * that can be opened, fewer at a price above the ask than at the market.
     */
    @Test
    public void theModifyDialogsLotsThatCanBeOpenedFollowAPriceTypedAfterTheMarket() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            changeTheLastWorkingOrder(orderOnTheBoard(controller, sugar));
            ShadowLooper.idleMainLooper();
            android.app.Dialog modify = ShadowDialog.getLatestDialog();
            long[] canBuy = new long[2];
            for (int i = 0; i < 2; i++) {
                modify.findViewById(R.id.es_strategy_et_stop_loss_price)
                        .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                if (i == 0) {
                    modify.findViewById(R.id.button_trade_keyboard_keyMarket).performClick();
                } else {
                    for (int key : new int[]{R.id.button_trade_keyboard_key6, R.id.button_trade_keyboard_key2,
                            R.id.button_trade_keyboard_key0, R.id.button_trade_keyboard_key0}) {
                        modify.findViewById(key).performClick();
                    }
                }
                modify.findViewById(R.id.es_strategy_et_loss_delegate_price)
                        .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                ShadowLooper.idleMainLooper();
                String line = ((TextView) ((LinearLayout) modify.findViewById(R.id.es_strategy_trade_lots_keyboard))
                        .getChildAt(0)).getText().toString();
                assertTrue(line, line.matches("Can open: buy [1-9]\\d*, sell [1-9]\\d*"));
                canBuy[i] = Long.parseLong(line.replaceAll("Can open: buy (\\d+),.*", "$1"));
            }
            assertEquals("6200", ((TextView) modify.findViewById(R.id.es_strategy_et_stop_loss_price)).getText().toString());
            assertTrue(canBuy[0] + " at the market, " + canBuy[1] + " at 6200", canBuy[1] < canBuy[0]);
        } finally {
            closeAll(sugar);
            logout(controller);
        }
    }

    /** A working buy changed to the queue price's exceed while the quote has no bid is not priced off nothing: the dialog asks for a price. */
    @Test
    public void aWorkingOrdersExceedPriceWithoutItsBaseAsksForAPrice() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        Runnable sugarDepth = keepDepth(sugar);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            changeTheLastWorkingOrder(orderOnTheBoard(controller, sugar));
            ShadowLooper.idleMainLooper();
            android.app.Dialog modify = ShadowDialog.getLatestDialog();
            modify.findViewById(R.id.es_strategy_et_stop_loss_price).performClick();
            modify.findViewById(R.id.button_trade_keyboard_keyQueue).performClick();
            modify.findViewById(R.id.button_trade_keyboard_keyExceed).performClick();
            QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract(sugar));
            StarApiAndroid.S_PushDepth(sugar, 0, 0, quote.getSellPrice(), quote.getSellQty().longValue());
            ShadowLooper.idleMainLooper();
            modify.findViewById(R.id.es_strategy_tv_confirm).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(modify.getContext().getString(R.string.es_view_trade_threekey_warning_fillpriceqty),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            closeAll(sugar);
            sugarDepth.run();
            logout(controller);
        }
    }

    /** The board's buy key at the queue price's exceed shows no price while the quote has no bid, as at the queue price. */
    @Test
    public void theBoardsExceedPriceWithoutItsBaseShowsNoPrice() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        Runnable sugarDepth = keepDepth(sugar);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = boardOf(controller, sugar);
            TextView buy = (TextView) ((EsTradeThreeKeyView) tab.findViewById(R.id.linear_layout_trade_three_key)).getChildAt(0);
            tab.findViewById(R.id.et_trade_price).performClick();
            View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            keyboard.findViewById(R.id.button_trade_keyboard_keyQueue).performClick();
            keyboard.findViewById(R.id.button_trade_keyboard_keyExceed).performClick();
            ShadowLooper.idleMainLooper();
            String overTheBid = buy.getText().toString();
            QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract(sugar));
            StarApiAndroid.S_PushDepth(sugar, 0, 0, quote.getSellPrice(), quote.getSellQty().longValue());
            // the board hears of the quote through the event bus's background thread
            for (int i = 0; i < 200 && buy.getText().toString().equals(overTheBid); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            String text = buy.getText().toString();
            assertEquals(text, "", text.substring(text.indexOf('\n') + 1));
        } finally {
            sugarDepth.run();
            logout(controller);
        }
    }

    /** A working order's modify dialog reads on its white card, its title, order, fields, their frames' titles and keys, in the day and the night skin. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWorkingOrdersModifyDialogReadsInBothSkins() {
        onTheMainScreenInBothSkins(controller -> {
            changeTheLastWorkingOrder(orderOnTheBoard(controller, "ZCE|F|SR|505"));
            ShadowLooper.idleMainLooper();
            android.app.Dialog modify = ShadowDialog.getLatestDialog();
            for (int text : new int[]{R.id.es_strategy_tv_type, R.id.es_strategy_dialog_etv_contract_name,
                    R.id.es_strategy_et_loss_delegate_price, R.id.es_strategy_et_stop_loss_price,
                    R.id.es_strategy_tv_cancel, R.id.es_strategy_tv_confirm}) {
                PbMarketDetailTest.assertReadsOnItsFill(modify.findViewById(text));
            }
            for (int frame : new int[]{R.id.es_strategy_crl_loss_delegate_price, R.id.es_strategy_crl_stop_loss_price}) {
                assertFrameTitleReads(modify.findViewById(frame));
            }
            modify.dismiss();
        });
    }

    /**
     * A long's stop panel, in the day and the night skin: its Stop-loss price key reads on the page and its tap turns it to the
     * trailing stop; once Stop Profit is chosen, the tabs left read on the page.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStopPanelsStopLossKeyAndTabsReadInBothSkins() {
        onTheMainScreenInBothSkins(controller -> {
            Runnable depth = keepDepth("ZCE|F|SR|505");
            View tab = buyOnTheBoard(controller, "ZCE|F|SR|505");
            depth.run();
            ActivityController<EsPositionStopLossPanelActivity> panel;
            try {
                panel = stopPanel(tab, "ZCE|F|SR|505");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TextView key = panel.get().findViewById(R.id.tv_es_trade_position_stop_loss_trigger_function2);
            PbMarketDetailTest.assertReadsOnItsFill(key);
            key.performClick();
            assertEquals(panel.get().getString(R.string.es_position_stop_loss_float_chace), key.getText().toString());
            panel.get().findViewById(R.id.tv_es_trade_position_stop_loss_tab_stop_profit).performClick();
            for (int left : new int[]{R.id.tv_es_trade_position_stop_loss_tab_stop_loss, R.id.tv_es_trade_position_stop_loss_tab_break_even}) {
                PbMarketDetailTest.assertReadsOnItsFill(panel.get().findViewById(left));
            }
            panel.destroy();
        });
    }

    /** The title that a field's frame draws on its border reads on what lies behind the frame. */
    public static void assertFrameTitleReads(View frame) {
        int[] title = new int[1];
        frame.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                title[0] = paint.getColor();
            }
        });
        assertTrue("frame title readable", ColorUtils.calculateContrast(title[0], PbMarketDetailTest.behind(frame)) >= 4.5);
    }

    /** A price typed on the board's keyboard, then Counter chosen there: the buy key shows the ask, not the typed price. */
    @Test
    public void aPriceChosenAfterATypedOneShowsOnTheKeys() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = boardOf(controller, sugar);
            TextView buy = (TextView) ((EsTradeThreeKeyView) tab.findViewById(R.id.linear_layout_trade_three_key)).getChildAt(0);
            tab.findViewById(R.id.et_trade_price).performClick();
            View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            keyboard.findViewById(R.id.button_trade_keyboard_key5).performClick();
            keyboard.findViewById(R.id.button_trade_keyboard_key4).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(buy.getText().toString().endsWith("\n54"));
            keyboard.findViewById(R.id.button_trade_keyboard_keyCounter).performClick();
            ShadowLooper.idleMainLooper();
            String ask = EsDataApi.formatPrice(EsDataApi.getQuoteContract(sugar).getCommodity(),
                    new QuoteBetData(EsDataApi.getQuoteContract(sugar)).getSellPrice());
            assertTrue(buy.getText().toString().endsWith("\n" + ask));
        } finally {
            logout(controller);
        }
    }

    /** The board's Buy and Sell keys read white on their reds and greens; the main tab bar's chosen tab reads on the bar. */
    @Test
    public void theBuyAndSellKeysAndTheChosenTabReadOnTheirColours() throws InterruptedException {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            EsTradeThreeKeyView keys = boardOf(controller, "ZCE|F|SR|505").findViewById(R.id.linear_layout_trade_three_key);
            for (int i = 0; i < 2; i++) {
                Button key = (Button) keys.getChildAt(i);
                int fill = ((ColorDrawable) key.getBackground()).getColor();
                assertTrue(key.getText() + " readable", ColorUtils.calculateContrast(key.getCurrentTextColor(), fill) >= 4.5);
            }
            ViewGroup bar = controller.get().findViewById(R.id.main_tab_bar);
            TextView chosen = null;
            for (int i = 0; i < bar.getChildCount(); i++) {
                chosen = bar.getChildAt(i).isSelected() ? (TextView) bar.getChildAt(i) : chosen;
            }
            assertTrue(chosen.getText() + " readable", ColorUtils.calculateContrast(chosen.getCurrentTextColor(),
                    ((ColorDrawable) bar.getBackground()).getColor()) >= 4.5);
        } finally {
            logout(controller);
        }
    }

    /** The positions' column titles and the trade settings' section titles read on the page, in the day and the night skin. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theListAndSettingsTitlesReadInBothSkins() {
        onTheMainScreenInBothSkins(controller -> {
            View tab = boardOf(controller, "ZCE|F|SR|505");
            // a sortable column's title, and a plain one
            for (int title : new int[]{R.id.tv_trade_position_name, R.id.tv_trade_position_float}) {
                PbMarketDetailTest.assertReadsOnItsFill(tab.findViewById(title));
            }
            ActivityController<EsTradeSettingActivity> settings = tradeSettings(controller);
            PbMarketDetailTest.assertReadsOnItsFill(settings.get().findViewById(R.id.es_activity_trade_setting_btv_price));
            settings.destroy();
        });
    }

    /** The order prompt that the board's buy key opens reads on its white card, in the day and the night skin. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOrderPromptReadsInBothSkins() {
        onTheMainScreenInBothSkins(controller -> {
            ((EsTradeThreeKeyView) boardOf(controller, "ZCE|F|SR|505").findViewById(R.id.linear_layout_trade_three_key))
                    .getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            android.app.Dialog prompt = ShadowDialog.getLatestDialog();
            for (int text : new int[]{R.id.es_base_custom_dialog_title, R.id.es_base_custom_dialog_info,
                    R.id.ed_base_custom_dialog_setting, R.id.es_base_custom_dialog_cancel}) {
                PbMarketDetailTest.assertReadsOnItsFill(prompt.findViewById(text));
            }
            prompt.findViewById(R.id.es_base_custom_dialog_cancel).performClick();
        });
    }

    /**
     * The board's keyboards, in the day and the night skin: the price keyboard's FOK and FAK boxes and their names, and
     * the lots keyboard's line of the lots that can be opened, read on their keyboard.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theKeyboardsFokFakAndLotsThatCanBeOpenedReadInBothSkins() {
        onTheMainScreenInBothSkins(controller -> {
            View tab = boardOf(controller, "ZCE|F|SR|505");
            tab.findViewById(R.id.et_trade_price).performClick();
            View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            for (int text : new int[]{R.id.check_trade_keyboard_FOK, R.id.textView_trade_keyboard_FOK,
                    R.id.check_trade_keyboard_FAK, R.id.textView_trade_keyboard_FAK}) {
                PbMarketDetailTest.assertReadsOnItsFill(keyboard.findViewById(text));
            }
            tab.findViewById(R.id.et_trade_lots).performClick();
            ShadowLooper.idleMainLooper();
            PbMarketDetailTest.assertReadsOnItsFill((TextView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                    .getLatestPopupWindow().getContentView()).getChildAt(0));
        });
    }

    /**
     * The trade settings' price choices read on their white fill, in the day and the night skin: the titles and choices
     * of Default order price and Reverse price, and the stop loss's order price dialog's title (its choices take their
     * colours from the dialog).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSettingsPriceChoicesReadInBothSkins() {
        onTheMainScreenInBothSkins(controller -> {
            ActivityController<EsTradeSettingActivity> settings = tradeSettings(controller);
            for (int row : new int[]{R.id.es_activity_trade_setting_rl_default_price, R.id.es_activity_trade_setting_rl_reverse_price}) {
                settings.get().findViewById(row).performClick();
                android.app.Dialog choices = ShadowDialog.getLatestDialog();
                PbMarketDetailTest.assertReadsOnItsFill(choices.findViewById(R.id.es_new_custom_list_dialog_tv_title));
                RecyclerView list = choices.findViewById(R.id.es_new_custom_list_dialog_rv_list);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    PbMarketDetailTest.assertReadsOnItsFill(list.getChildAt(i).findViewById(R.id.es_new_custom_list_dialog_item_tv_value));
                }
                choices.dismiss();
            }
            settings.get().findViewById(R.id.es_activity_trade_setting_rl_stop_loss_price).performClick();
            android.app.Dialog stop = ShadowDialog.getLatestDialog();
            PbMarketDetailTest.assertReadsOnItsFill(stop.findViewById(R.id.es_default_order_price_dialog_tv_title));
            stop.dismiss();
            settings.destroy();
        });
    }

    /**
     * The board's lots keyboard shows, above its keys, the lots that can be opened on each side: for 沪深300, whose
     * margin is its own, a buy of that many is taken and one of a lot more refused.
     */
    @Test
    public void theLotsKeyboardShowsTheLotsThatCanBeOpened() throws InterruptedException {
        String hs300 = "CFFEX|F|IF|2501";
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = boardOf(controller, hs300);
            tab.findViewById(R.id.et_trade_lots).performClick();
            ShadowLooper.idleMainLooper();
            LinearLayout keyboard = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView();
            TextView line = (TextView) keyboard.getChildAt(0);
            assertTrue(line.isShown() && line.getHeight() > 0);
            assertTrue(line.getText().toString().matches("Can open: buy [1-9]\\d*, sell [1-9]\\d*"));
            long canBuy = Long.parseLong(line.getText().toString().replaceAll("Can open: buy (\\d+),.*", "$1"));
            for (long lots = canBuy + 1; lots >= canBuy; lots--) {
                int working = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', hs300, -1, true).size();
                buyLots(tab, keyboard, lots);
                assertEquals(working + (lots == canBuy ? 1 : 0),
                        EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', hs300, -1, true).size());
            }
        } finally {
            closeAll(hs300);
            logout(controller);
        }
    }

    /**
     * Market chosen on the board's price keyboard: the lots keyboard shows the lots that can be opened at the ask,
     * where a market buy fills; a market buy of 豆粕 of that many fills and one of a lot more is refused.
     */
    @Test
    public void atTheMarketPriceTheLotsThatCanBeOpenedFill() throws InterruptedException {
        String meal = "DCE|F|M|2505";
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = boardOf(controller, meal);
            tab.findViewById(R.id.et_trade_price).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.button_trade_keyboard_keyMarket).performClick();
            tab.findViewById(R.id.et_trade_lots).performClick();
            ShadowLooper.idleMainLooper();
            LinearLayout keyboard = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView();
            String line = ((TextView) keyboard.getChildAt(0)).getText().toString();
            assertTrue(line, line.matches("Can open: buy [1-9]\\d*, sell [1-9]\\d*"));
            long canBuy = Long.parseLong(line.replaceAll("Can open: buy (\\d+),.*", "$1"));
            for (long lots = canBuy + 1; lots >= canBuy; lots--) {
                buyLots(tab, keyboard, lots);
                List<PositionData> positions = EsDataApi.getPositionData("SIM", "20001", "SIM01", meal, -1, true);
                assertEquals(lots == canBuy ? canBuy : 0,
                        positions.isEmpty() ? 0 : positions.get(0).getPositionQty().longValue());
            }
        } finally {
            closeAll(meal);
            logout(controller);
        }
    }

    /** Market chosen on the board's price keyboard: the buy key, agreed to, sends a market order, which fills. */
    @Test
    public void aMarketBuyFromTheBoardFills() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = boardOf(controller, sugar);
            tab.findViewById(R.id.et_trade_price).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.button_trade_keyboard_keyMarket).performClick();
            buyAndAgree(tab);
            List<PositionData> positions = EsDataApi.getPositionData("SIM", "20001", "SIM01", sugar, -1, true);
            assertEquals(1, positions.size());
            assertEquals('B', positions.get(0).getDirect());
        } finally {
            closeAll(sugar);
            logout(controller);
        }
    }

    /** Market chosen on the board's price keyboard, whose +/- it disables: a long press on + leaves the price at Market. */
    @Test
    public void aLongPressOnPlusLeavesTheMarketPrice() throws InterruptedException {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            TextView price = boardOf(controller, "ZCE|F|SR|505").findViewById(R.id.et_trade_price);
            price.performClick();
            View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            keyboard.findViewById(R.id.button_trade_keyboard_keyMarket).performClick();
            String market = price.getText().toString();
            keyboard.findViewById(R.id.button_trade_keyboard_keyPlus).performLongClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(market, price.getText().toString());
        } finally {
            logout(controller);
        }
    }

    /** A long press on the board's price keyboard's + steps the price until the press is cancelled, and no further. */
    @Test
    public void aCancelledLongPressOnPlusStopsStepping() throws InterruptedException {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            TextView price = boardOf(controller, "ZCE|F|SR|505").findViewById(R.id.et_trade_price);
            price.performClick();
            View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            keyboard.findViewById(R.id.button_trade_keyboard_key5).performClick();
            View plus = keyboard.findViewById(R.id.button_trade_keyboard_keyPlus);
            plus.performLongClick();
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            String stepped = price.getText().toString();
            assertNotEquals("5", stepped);
            plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(stepped, price.getText().toString());
        } finally {
            logout(controller);
        }
    }

    /**
     * A break-even of two ticks added from a long's stop panel leaves the long held, also once the price reaches its
     * trigger, and closes it when the price then comes back to the open price.
     */
    @Test
    public void aBreakEvenClosesTheLongOnlyBackAtTheOpenPriceAfterItsTrigger() throws InterruptedException {
        String cu = "SHFE|F|CU|2501";
        Application app = RuntimeEnvironment.getApplication();
        login();
        Runnable depth = keepDepth(cu);
        double last = new QuoteBetData(EsDataApi.getQuoteContract(cu)).getLastPrice();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<EsPositionStopLossPanelActivity> panel = null;
        try {
            View tab = buyOnTheBoard(controller, cu);
            double open = EsDataApi.getPositionData("SIM", "20001", "SIM01", cu, -1, true).get(0).getPositionPrice();
            StarApiAndroid.S_PushTick(cu, 20241226093000000L, open, 1);
            panel = stopPanel(tab, cu);
            panel.get().findViewById(R.id.tv_es_trade_position_stop_loss_tab_break_even).performClick();
            panel.get().findViewById(R.id.tv_es_trade_position_stop_loss_price_input)
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            View plus = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button_trade_keyboard_keyPlus);
            plus.performClick();
            plus.performClick();
            panel.get().findViewById(R.id.tv_es_trade_position_stop_loss_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(1, EsDataApi.getPositionData("SIM", "20001", "SIM01", cu, -1, true).size());
            StarApiAndroid.S_PushTick(cu, 20241226093000000L, open + 20, 1);
            assertEquals(1, EsDataApi.getPositionData("SIM", "20001", "SIM01", cu, -1, true).size());
            StarApiAndroid.S_PushTick(cu, 20241226093000000L, open, 1);
            assertTrue(EsDataApi.getPositionData("SIM", "20001", "SIM01", cu, -1, true).isEmpty());
        } finally {
            leaveStopPanel(panel, cu);
            depth.run();
            StarApiAndroid.S_PushTick(cu, 20241226093000000L, last, 1);
            logout(controller);
        }
    }

    /** Where the device writes a decimal comma, a long's Stop key opens its stop panel at the price the long opened at. */
    @Test
    public void aLongsStopKeyOpensItsPanelWhereTheDecimalMarkIsAComma() throws InterruptedException {
        String cu = "SHFE|F|CU|2501";
        Locale locale = Locale.getDefault();
        login();
        Runnable depth = keepDepth(cu);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<EsPositionStopLossPanelActivity> panel = null;
        try {
            View tab = buyOnTheBoard(controller, cu);
            double open = EsDataApi.getPositionData("SIM", "20001", "SIM01", cu, -1, true).get(0).getPositionPrice();
            Locale.setDefault(Locale.GERMANY);
            panel = stopPanel(tab, cu);
            assertEquals(open, panel.get().getIntent().getDoubleExtra("openPrice", 0), 0);
        } finally {
            Locale.setDefault(locale);
            leaveStopPanel(panel, cu);
            depth.run();
            logout(controller);
        }
    }

    /**
     * A copper call bought from the board, its strike under the future's last price, reads in the money in its row; its
     * Exercise/Abandon dialog's Exercise is taken and listed queued, and the row has no lots left to exercise.
     */
    @Test
    public void aCallUnderTheFuturesPriceReadsInTheMoneyAndIsExercised() throws InterruptedException {
        String call = "SHFE|O|CU|2502C72000";
        login();
        Runnable depth = keepDepth(call);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = buyOnTheBoard(controller, call);
            assertTrue(new QuoteBetData(EsDataApi.getQuoteContract("SHFE|F|CU|2502")).getLastPrice() > 72000);
            tab.findViewById(R.id.tv_trade_tab_position).performClick();
            TextView moneyness = positionRow(tab, call).findViewById(R.id.textView_trade_position_virtual_actual);
            assertEquals(tab.getContext().getString(R.string.es_activity_trade_table_title_setting_option_actual),
                    moneyness.getText().toString());
            positionRow(tab, call).performClick();
            ShadowLooper.idleMainLooper();
            positionRow(tab, call).findViewById(R.id.tv_trade_position_exercise_or_waiver).performClick();
            ShadowLooper.idleMainLooper();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TextView exercisable = positionRow(tab, call).findViewById(R.id.textView_trade_position_option_available_qty);
            assertEquals("0", exercisable.getText().toString());
            tab.findViewById(R.id.textView_trade_parorder).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            RecyclerView list = tab.findViewById(R.id.rv_trade_tab_list);
            assertEquals(1, list.getAdapter().getItemCount());
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(tab.getContext().getString(R.string.es_data_state_queued),
                    ((TextView) row.findViewById(R.id.tv_trade_order_state)).getText().toString());
        } finally {
            closeAll(call);
            depth.run();
            logout(controller);
        }
    }

    /**
     * A copper call and a CSI 300 call (whose future, IF, is not named after it), out of the money, read so in their rows,
     * and in the money once their future trades over the strike, the call itself not trading.
     */
    @Test
    public void aCallsRowFollowsItsFutureOverTheStrike() throws InterruptedException {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String[][] calls = {{"SHFE|O|CU|2502C74000", "SHFE|F|CU|2502", "74010"}, {"CFFEX|O|IO|2501C4000", "CFFEX|F|IF|2501", "4000.2"}};
        try {
            for (String[] call : calls) {
                Runnable depth = keepDepth(call[0]);
                double last = new QuoteBetData(EsDataApi.getQuoteContract(call[1])).getLastPrice();
                try {
                    View tab = buyOnTheBoard(controller, call[0]);
                    for (int step = 0; step < 2; step++) {
                        String expected = tab.getContext().getString(step == 0 ? R.string.es_activity_trade_table_title_setting_option_virtual
                                : R.string.es_activity_trade_table_title_setting_option_actual);
                        TextView moneyness = positionRowReading(tab, call[0], R.id.textView_trade_position_virtual_actual, expected)
                                .findViewById(R.id.textView_trade_position_virtual_actual);
                        assertEquals(expected, moneyness.getText().toString());
                        StarApiAndroid.S_PushTick(call[1], 20241226093000000L, Double.parseDouble(call[2]), 1);
                    }
                } finally {
                    closeAll(call[0]);
                    depth.run();
                    StarApiAndroid.S_PushTick(call[1], 20241226093000000L, last, 1);
                }
            }
        } finally {
            logout(controller);
        }
    }

    /**
     * A copper spread bought from the board at -90 (settle -100) holds its margin: the board's Available reads under its
     * Equity; once it trades at -80, its stop panel's stop loss, until cancelled, set a tick under the open price with the
     * price keyboard's minus key, reads -100, is taken, and closes it there, not at -90.
     */
    @Test
    public void aSpreadBoughtUnderZeroHoldsItsMarginAndTakesAStopLoss() throws InterruptedException {
        String spread = "SHFE|S|CU|2501-2502";
        login();
        Runnable depth = keepDepth(spread);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<EsPositionStopLossPanelActivity> panel = null;
        try {
            View tab = buyOnTheBoard(controller, spread);
            assertEquals(1, EsDataApi.getPositionData("SIM", "20001", "SIM01", spread, -1, true).size());
            TextView available = tab.findViewById(R.id.textView_trade_money_info_available);
            TextView equity = tab.findViewById(R.id.textView_trade_money_info_equity);
            // the money reaches the bar through the engine's threads: it is read until it holds the margin, a while at most
            for (int tries = 0; tries < 50 && Double.parseDouble(available.getText().toString()) >= Double.parseDouble(equity.getText().toString()); tries++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            assertTrue(available.getText() + " of " + equity.getText(),
                    Double.parseDouble(available.getText().toString()) < Double.parseDouble(equity.getText().toString()));
            StarApiAndroid.S_PushTick(spread, 20241226093000000L, -80, 1);
            panel = stopPanel(tab, spread);
            TextView stop = panel.get().findViewById(R.id.tv_es_trade_position_stop_loss_price_input);
            stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.button_trade_keyboard_keyMinus).performClick();
            assertEquals("-100", stop.getText().toString());
            panel.get().findViewById(R.id.tv_es_trade_position_stop_loss_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            StarApiAndroid.S_PushTick(spread, 20241226093000000L, -90, 1);
            assertEquals(1, EsDataApi.getPositionData("SIM", "20001", "SIM01", spread, -1, true).size());
            StarApiAndroid.S_PushTick(spread, 20241226093000000L, -100, 1);
            assertTrue(EsDataApi.getPositionData("SIM", "20001", "SIM01", spread, -1, true).isEmpty());
        } finally {
            leaveStopPanel(panel, spread);
            depth.run();
            StarApiAndroid.S_PushTick(spread, 20241226093000000L, -90, 1);
            logout(controller);
        }
    }

    /** FAK ticked on the board's price keyboard: a buy at the bid, under the ask, is cancelled, not left working. */
    @Test
    public void aFakBuyThatTheAskDoesNotMeetIsCancelled() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        Runnable depth = keepDepth(sugar);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View fak = null;
        try {
            StarApiAndroid.S_PushDepth(sugar, 5893, 5, 5895, 3);
            int working = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', "", -1, true).size();
            View tab = boardOf(controller, sugar);
            tab.findViewById(R.id.et_trade_price).performClick();
            fak = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.textView_trade_keyboard_FAK);
            fak.performClick();
            buyAndAgree(tab);
            assertEquals(working, EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', "", -1, true).size());
        } finally {
            // FAK is untaken again: the board's valid type is shared by later tests
            if (fak != null) {
                fak.performClick();
            }
            closeAll(sugar);
            depth.run();
            logout(controller);
        }
    }

    /** The board's lots keyboard: Clear, or Delete down to nothing, leaves 0 lots, and the next digit replaces it. */
    @Test
    public void theLotsKeyboardsClearAndDeleteLeaveZeroLots() throws InterruptedException {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = boardOf(controller, "ZCE|F|SR|505");
            TextView lots = tab.findViewById(R.id.et_trade_lots);
            lots.performClick();
            View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            keyboard.findViewWithTag(3).performClick();
            keyboard.findViewWithTag(-2).performClick();
            assertEquals("0", lots.getText().toString());
            keyboard.findViewWithTag(2).performClick();
            keyboard.findViewWithTag(-1).performClick();
            assertEquals("0", lots.getText().toString());
            keyboard.findViewWithTag(5).performClick();
            assertEquals("5", lots.getText().toString());
        } finally {
            logout(controller);
        }
    }

    /** A working order's row, selected, puts the lots it still has to fill on the board. */
    @Test
    public void aSelectedWorkingOrderPutsItsLotsOnTheBoard() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = boardOf(controller, sugar);
            TextView lots = tab.findViewById(R.id.et_trade_lots);
            lots.performClick();
            View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            keyboard.findViewWithTag(3).performClick();
            ((EsTradeThreeKeyView) tab.findViewById(R.id.linear_layout_trade_three_key)).getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            lots.performClick();
            keyboard.findViewWithTag(1).performClick();
            tab.findViewById(R.id.textView_trade_parorder).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            RecyclerView list = tab.findViewById(R.id.rv_trade_tab_list);
            list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("3", lots.getText().toString());
        } finally {
            closeAll(sugar);
            logout(controller);
        }
    }

    /**
     * Stop-loss open from Settings: its contract chosen in the search, a buy at the bid with a stop-loss and a take-profit
     * sends the open order with both stop orders; the working order's change on the trade tab opens the page again on
     * that order, its price, lots and stop prices.
     */
    @Test
    public void stopLossOpenSendsItsStopOrdersAndAWorkingOrdersChangeOpensItOnThatOrder() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        Application app = RuntimeEnvironment.getApplication();
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<EsStopLossOpenActivity> page = null;
        ActivityController<EsStopLossOpenActivity> change = null;
        try {
            MainActivityTest.openTab(controller.get(), 7);
            controller.get().findViewById(R.id.es_fragment_login_rl_stop_open).performClick();
            page = Robolectric.buildActivity(EsStopLossOpenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            TextView name = page.get().findViewById(R.id.es_activity_stop_loss_open_tv_contract);
            name.performClick();
            EsSearchActivity search = Robolectric.buildActivity(EsSearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            EsSearchActivityTest.search(search, "sr505");
            RecyclerView results = search.findViewById(R.id.es_search_activity_rv_result);
            results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_search_main).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("白糖505", name.getText().toString());

            double bid = new QuoteBetData(EsDataApi.getQuoteContract(sugar)).getBuyPrice();
            ((EditText) page.get().findViewById(R.id.es_activity_stop_loss_open_et_price)).setText(String.valueOf((int) bid));
            ((EditText) page.get().findViewById(R.id.es_activity_stop_loss_open_et_qty)).setText("1");
            ((EditText) page.get().findViewById(R.id.es_activity_stop_loss_open_et_loss)).setText(String.valueOf((int) bid - 50));
            ((EditText) page.get().findViewById(R.id.es_activity_stop_loss_open_et_profit)).setText(String.valueOf((int) bid + 50));
            page.get().findViewById(R.id.es_activity_stop_loss_open_tv_buy).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            List<OrderData> working = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', sugar, -1, true);
            OrderData open = working.get(working.size() - 1);
            assertEquals('B', open.getDirect());
            List<OrderData> stops = EsDataApi.getStopLossOrderByOrder("SIM", "20001", "SIM01", open.getOrderNo());
            assertEquals(2, stops.size());
            for (OrderData stop : stops) {
                assertEquals('S', stop.getDirect());
                assertEquals(stop.getStrategyType() == 'S' ? bid + 50 : bid - 50, stop.getStopPrice(), 0.001);
            }

            // the trade tab's working orders: the order's change key
            MainActivityTest.openTab(controller.get(), 4);
            changeTheLastWorkingOrder(controller.get().getSupportFragmentManager().findFragmentByTag(EsTradeFragment.class.getName()).getView());
            change = Robolectric.buildActivity(EsStopLossOpenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            assertEquals("白糖505", ((TextView) change.get().findViewById(R.id.es_activity_stop_loss_open_tv_contract)).getText().toString());
            assertEquals(String.valueOf((int) bid), ((TextView) change.get().findViewById(R.id.es_activity_stop_loss_open_et_price)).getText().toString());
            assertEquals(String.valueOf((int) bid - 50), ((TextView) change.get().findViewById(R.id.es_activity_stop_loss_open_et_loss)).getText().toString());
            assertEquals(String.valueOf((int) bid + 50), ((TextView) change.get().findViewById(R.id.es_activity_stop_loss_open_et_profit)).getText().toString());
        } finally {
            for (ActivityController<EsStopLossOpenActivity> opened : java.util.Arrays.asList(page, change)) {
                if (opened != null) {
                    opened.destroy();
                }
            }
            closeAll(sugar);
            logout(controller);
        }
    }

    /**
     * Trade settings' automatic stop loss, on with the stop-loss strategy and 12 ticks for soybean meal: a buy from the
     * board goes with its stop order 12 ticks under the order's price.
     */
    @Test
    public void anAutomaticStopLossSitsItsTicksUnderTheOrdersPrice() throws InterruptedException {
        String meal = "DCE|F|M|2505";
        Application app = RuntimeEnvironment.getApplication();
        login();
        Runnable mealDepth = keepDepth(meal);
        ActivityController<EsTradeSettingActivity> settings = Robolectric.buildActivity(EsTradeSettingActivity.class).setup();
        settings.get().findViewById(R.id.es_activity_trade_setting_sw_stop_loss_auto).performClick();
        settings.get().findViewById(R.id.es_activity_trade_setting_rl_default_strategy).performClick();
        Robolectric.buildActivity(EsDefaultStrategyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(R.id.rl_stop_lose).performClick();
        settings.get().findViewById(R.id.es_activity_trade_setting_rl_stop_loss_point).performClick();
        EsTradeCommoditySettingActivity points = Robolectric.buildActivity(EsTradeCommoditySettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        RecyclerView plates = points.findViewById(R.id.es_activity_trade_commodity_setting_rv_plate);
        RecyclerView commodities = points.findViewById(R.id.es_activity_trade_commodity_setting_rv_commodity);
        for (int plate = 0; plate < plates.getChildCount(); plate++) {
            plates.getChildAt(plate).performClick();
            ShadowLooper.idleMainLooper();
            for (int row = 0; row < commodities.getChildCount(); row++) {
                View item = commodities.getChildAt(row);
                if ("豆粕".contentEquals(((TextView) item.findViewById(R.id.es_item_stop_loss_point_tv_commodity_name)).getText())) {
                    ((TextView) item.findViewById(R.id.es_item_stop_loss_point_et_commodity_num)).setText("12");
                }
            }
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            orderOnTheBoard(controller, meal);
            List<OrderData> working = EsDataApi.getPutOrderData("SIM", "20001", "SIM01", '\0', meal, -1, true);
            OrderData open = working.get(working.size() - 1);
            List<OrderData> stops = EsDataApi.getStopLossOrderByOrder("SIM", "20001", "SIM01", open.getOrderNo());
            assertEquals(1, stops.size());
            assertEquals(open.getOrderPrice() - 12, stops.get(0).getStopPrice(), 0.001);
        } finally {
            closeAll(meal);
            mealDepth.run();
            logout(controller);
        }
    }

    /** A working close order's modify dialog: its lots keyboard shows, above its keys, the lots that can be covered. */
    @Test
    public void theModifyDialogsLotsKeyboardShowsTheLotsThatCanBeCovered() throws InterruptedException {
        String sugar = "ZCE|F|SR|505";
        login();
        Runnable sugarDepth = keepDepth(sugar);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = buyOnTheBoard(controller, sugar);
            tab.findViewById(R.id.tv_trade_tab_position).performClick();
            positionRow(tab, sugar).performClick();
            sugarDepth.run();
            ShadowLooper.idleMainLooper();
            // the long closed at a price above the ask stays a working order
            tab.findViewById(R.id.et_trade_price).performClick();
            View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            long price = (long) new QuoteBetData(EsDataApi.getQuoteContract(sugar)).getSellPrice() + 10;
            for (char digit : String.valueOf(price).toCharArray()) {
                keyboard.findViewById(keyboard.getResources().getIdentifier("button_trade_keyboard_key" + digit, "id",
                        RuntimeEnvironment.getApplication().getPackageName())).performClick();
            }
            ShadowLooper.idleMainLooper();
            ((EsTradeThreeKeyView) tab.findViewById(R.id.linear_layout_trade_three_key)).getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            changeTheLastWorkingOrder(tab);
            ShadowLooper.idleMainLooper();
            android.app.Dialog modify = ShadowDialog.getLatestDialog();
            modify.findViewById(R.id.es_strategy_et_loss_delegate_price)
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            ShadowLooper.idleMainLooper();
            TextView line = (TextView) ((LinearLayout) modify.findViewById(R.id.es_strategy_trade_lots_keyboard)).getChildAt(0);
            assertTrue(line.isShown() && line.getHeight() > 0);
            assertEquals("Can cover 1", line.getText().toString());
        } finally {
            closeAll(sugar);
            sugarDepth.run();
            logout(controller);
        }
    }

    /**
     * Logs in and runs the check on a main screen, in the day skin, then in the night one; after each it cancels and closes
     * what the check left in sugar and logs out.
     */
    public static void onTheMainScreenInBothSkins(java.util.function.Consumer<ActivityController<MainActivity>> check) {
        KLineActivityTest.inBothSkins(() -> {
            login();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            try {
                check.accept(controller);
            } finally {
                closeAll("ZCE|F|SR|505");
                try {
                    logout(controller);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** The settings tab's Trade settings, opened. */
    private static ActivityController<EsTradeSettingActivity> tradeSettings(ActivityController<MainActivity> controller) {
        MainActivityTest.openTab(controller.get(), 7);
        controller.get().findViewById(R.id.es_fragment_login_rl_trade_setting).performClick();
        return Robolectric.buildActivity(EsTradeSettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Types the lots on the board's lots keyboard, then taps the buy key and agrees to the order. */
    private static void buyLots(View tab, View keyboard, long lots) {
        tab.findViewById(R.id.et_trade_lots).performClick();
        for (char digit : String.valueOf(lots).toCharArray()) {
            keyboard.findViewWithTag(digit - '0').performClick();
        }
        buyAndAgree(tab);
    }

    /** Taps the board's buy key and agrees to the order. */
    private static void buyAndAgree(View tab) {
        ((EsTradeThreeKeyView) tab.findViewById(R.id.linear_layout_trade_three_key)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The trade tab's working orders: the last one's change key. */
    private static void changeTheLastWorkingOrder(View tab) {
        tab.findViewById(R.id.textView_trade_parorder).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = tab.findViewById(R.id.rv_trade_tab_list);
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        row.performClick();
        ShadowLooper.idleMainLooper();
        row.findViewById(R.id.btn_trade_order_change).performClick();
    }

    /**
     * Wakes EventBus's main-thread poster: a test that ended while the bus had a post from the engine's threads on its
     * way to the main looper left the poster's handlerActive flag set once Robolectric dropped the looper's messages,
     * and the bus then hands nothing more from a thread to the main one in this run; a message sent to the poster runs
     * what it holds and clears the flag (the app's own looper never drops a message). Called where a test starts the
     * engine for pages that hear it through the bus's threads: the trade login here and the option tab's quotes.
     */
    public static void wakeTheMainThreadPoster() {
        try {
            java.lang.reflect.Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            ((android.os.Handler) poster.get(EventBus.getDefault())).sendEmptyMessage(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the engine and logs the test account in as the current one (also for the conditional order tests). */
    public static void login() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        wakeTheMainThreadPoster();
        EsDataApi.tradeLogin(account(), "222222");
        EsLoginAccountData.getInstance().addNewAccount(account());
        EsLoginAccountData.getInstance().setCurrentAccount(account());
        ShadowLooper.idleMainLooper();
    }

    public static EsLoginAccountData.LoginAccount account() {
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("SIM");
        account.setUserNo("20001");
        account.setAddrTypeNo("SIM01");
        return account;
    }

    /**
     * Logs the test account out and closes the main screen once it has run what the engine and its threads post to it (a
     * post that EventBus leaves on the main looper as a test ends is dropped, and the bus then hands nothing more from a
     * thread to the main one, in any later test).
     */
    public static void logout(ActivityController<MainActivity> controller) throws InterruptedException {
        EsLoginAccountData.getInstance().removeAccount(account());
        EsDataApi.tradeLogout("SIM01", "SIM", "20001");
        ShadowLooper.idleMainLooper();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        controller.destroy();
    }

    /** Puts the contract's depth back as it is now, when run (the quote read here follows the engine). */
    public static Runnable keepDepth(String contractNo) {
        QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract(contractNo));
        double bid = quote.getBuyPrice(), ask = quote.getSellPrice();
        long bidQty = quote.getBuyQty().longValue(), askQty = quote.getSellQty().longValue();
        return () -> StarApiAndroid.S_PushDepth(contractNo, bid, bidQty, ask, askQty);
    }

    /**
     * The quotes tab sends the contract to the trade tab's board, whose buy key, agreed to, buys one lot at the bid; the
     * ask comes down to it. Answers the trade tab.
     */
    public static View buyOnTheBoard(ActivityController<MainActivity> controller, String contractNo) {
        View tab = orderOnTheBoard(controller, contractNo);
        double bid = new QuoteBetData(EsDataApi.getQuoteContract(contractNo)).getBuyPrice();
        StarApiAndroid.S_PushDepth(contractNo, bid, 5, bid, 3);
        ShadowLooper.idleMainLooper();
        return tab;
    }

    /** The quotes tab sends the contract to the trade tab's board. Answers the trade tab. */
    public static View boardOf(ActivityController<MainActivity> controller, String contractNo) {
        MainActivityTest.openTab(controller.get(), 1);
        EventBus.getDefault().post(new EsEventMessage(0, 3, contractNo));
        ShadowLooper.idleMainLooper();
        return controller.get().getSupportFragmentManager().findFragmentByTag(EsTradeFragment.class.getName()).getView();
    }

    /** The contract on the trade tab's board, whose buy key, agreed to, orders one lot at the bid. */
    public static View orderOnTheBoard(ActivityController<MainActivity> controller, String contractNo) {
        View tab = boardOf(controller, contractNo);
        ((EsTradeThreeKeyView) tab.findViewById(R.id.linear_layout_trade_three_key)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
        return tab;
    }

    /** The row of the contract's position in the positions tab, once the tab has redrawn its list. */
    /** The contract's stop orders deleted, its stop panel (if opened) closed and its positions closed. */
    private static void leaveStopPanel(ActivityController<EsPositionStopLossPanelActivity> panel, String contractNo) throws InterruptedException {
        for (OrderData stop : EsDataApi.getOrderData("SIM", "20001", "SIM01", 'C', '\0', "", -1, true)) {
            if (stop.getContractNo().equals(contractNo)) {
                EsDataApi.deleteTradeOrder(stop);
            }
        }
        if (panel != null) {
            panel.destroy();
        }
        closeAll(contractNo);
    }

    /** The stop panel of the contract's position, opened from its row on the positions tab. */
    private static ActivityController<EsPositionStopLossPanelActivity> stopPanel(View tab, String contractNo) throws InterruptedException {
        tab.findViewById(R.id.tv_trade_tab_position).performClick();
        positionRow(tab, contractNo).performClick();
        ShadowLooper.idleMainLooper();
        positionRow(tab, contractNo).findViewById(R.id.tv_trade_position_stop_trade).performClick();
        return Robolectric.buildActivity(EsPositionStopLossPanelActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
    }

    /** The contract's position row, read until its text at id reads expected, a while at most: a quote reaches the list through the engine's threads. */
    private static View positionRowReading(View tab, String contractNo, int id, String expected) throws InterruptedException {
        View row = positionRow(tab, contractNo);
        for (int tries = 0; tries < 20 && !expected.contentEquals(((TextView) row.findViewById(id)).getText()); tries++) {
            row = positionRow(tab, contractNo);
        }
        return row;
    }

    private static View positionRow(View tab, String contractNo) throws InterruptedException {
        RecyclerView list = tab.findViewById(R.id.rv_trade_tab_list);
        View item = null;
        for (int tries = 0; item == null && tries < 100; tries++) {
            // the tab hears the engine on a background thread, and redraws its list a second later
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            for (int row = 0; item == null && row < list.getAdapter().getItemCount(); row++) {
                list.scrollToPosition(row);
                ShadowLooper.idleMainLooper();
                View at = list.findViewHolderForAdapterPosition(row).itemView;
                TextView name = at.findViewById(R.id.textView_trade_position_contract_name);
                item = EsDataApi.getContractName(contractNo).contentEquals(name.getText()) ? at : null;
            }
        }
        return item;
    }

    /** Cancels the test account's working orders in the contract and closes its positions there at the market. */
    public static void closeAll(String contractNo) {
        closeAll("SIM", "20001", "SIM01", contractNo);
    }

    /** The same for the account given. */
    public static void closeAll(String companyNo, String userNo, String addressNo, String contractNo) {
        for (OrderData order : EsDataApi.getPutOrderData(companyNo, userNo, addressNo, '\0', contractNo, -1, true)) {
            EsDataApi.deleteTradeOrder(order);
        }
        for (PositionData p : EsDataApi.getPositionData(companyNo, userNo, addressNo, contractNo, -1, true)) {
            InsertOrder close = new InsertOrder();
            close.setCompanyNo(companyNo);
            close.setUserNo(userNo);
            close.setAddressNo(addressNo);
            close.setContractNo(contractNo);
            close.setDirect(p.getDirect() == 'B' ? 'S' : 'B');
            close.setHedge(p.getHedge());
            close.setOrderType('1');
            close.setOrderQty(p.getPositionQty());
            EsDataApi.coverTradeOrder(close, false);
        }
    }
}


