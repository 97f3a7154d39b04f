package com.zenbenia.ui.common.setting.condition;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.setting.condition.EsStrategyView.EsStrategyInputs;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.quote.EsQuoteFragment;
import com.zenbenia.ui.quote.kline.KLineActivity;
import com.zenbenia.ui.trade.EsTradeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A conditional order from the K-line's menu: it waits in the engine and is listed among the working
 * conditional orders until the last price reaches its trigger, then it is triggered; with a long held, a
 * triggered sell closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class EsStrategyActivityTest {

    @Test
    public void putsInAConditionalOrderThatTriggersAtItsPrice() {
        EsTradeFragmentTest.login();
        double last = new QuoteBetData(EsDataApi.getQuoteContract("DCE|F|M|2505")).getLastPrice();
        try {
            ActivityController<EsStrategyActivity> controller = openPage();
            EsStrategyInputs inputs = controller.get().findViewById(R.id.trade_strategy_inputs);
            field(inputs, 1).setText("2800");
            // the Buy key shows whole, its word within its padding, once the page is scrolled to it
            TextView buy = controller.get().findViewById(R.id.trade_strategy_button_buy);
            buy.requestRectangleOnScreen(new Rect(0, 0, buy.getWidth(), buy.getHeight()));
            Rect shown = new Rect();
            assertTrue(buy.getGlobalVisibleRect(shown) && shown.height() == buy.getHeight()
                    && buy.getHeight() >= buy.getPaddingTop() + buy.getLineHeight() + buy.getPaddingBottom());
            buy.performClick();
            ShadowLooper.idleMainLooper();

            ActivityController<EsConditionalOrderActivity> list =
                    Robolectric.buildActivity(EsConditionalOrderActivity.class).setup().visible();
            RecyclerView rows = list.get().findViewById(R.id.es_condition_order_rv);
            assertEquals(1, rows.getAdapter().getItemCount());
            // its row tells the condition as typed: at or above 2800
            TextView price = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_item_conditional_order_tv_price);
            assertEquals("\u22652800", price.getText().toString());

            // the last price reaches 2800: the order is triggered and leaves the working list
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, 2800, 1);
            ShadowLooper.idleMainLooper();
            List<OrderData> orders = EsDataApi.getOrderData("SIM", "20001", "SIM01", 'C', '\0', "", -1, true);
            assertEquals('H', orders.get(orders.size() - 1).getOrderState());
            assertEquals(0, rows.getAdapter().getItemCount());

            list.destroy();
            controller.destroy();
        } finally {
            // the login and the quote are shared by later tests: leave them as found, also when the test fails
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, last, 1);
            logout();
        }
    }

    /**
     * With a long bought through the page held, the page shows that a sell can cover it, and a sell that
     * triggers closes it: the buy side's cover stays as it was, with no new short to cover.
     */
    @Test
    public void aTriggeredSellCoversTheLongThePageShows() {
        EsTradeFragmentTest.login();
        QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract("DCE|F|M|2505"));
        try {
            ActivityController<EsStrategyActivity> controller = openPage();
            EsStrategyInputs inputs = controller.get().findViewById(R.id.trade_strategy_inputs);
            TextView buyCover = controller.get().findViewById(R.id.trade_strategy_offset_qty_buy);
            TextView sellCover = controller.get().findViewById(R.id.trade_strategy_offset_qty_sell);
            // at or above the last price: each order triggers at once, at the other side's quote
            field(inputs, 1).setText(String.valueOf(quote.getLastPrice()));
            field(inputs, 2).setText(String.valueOf(quote.getSellPrice()));
            controller.get().findViewById(R.id.trade_strategy_button_buy).performClick();
            ShadowLooper.idleMainLooper();
            String buyBefore = buyCover.getText().toString();
            String sellBefore = sellCover.getText().toString();
            assertNotEquals("Sell can cover 0", sellBefore);

            field(inputs, 2).setText(String.valueOf(quote.getBuyPrice()));
            controller.get().findViewById(R.id.trade_strategy_button_sell).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(buyBefore, buyCover.getText().toString());
            assertNotEquals(sellBefore, sellCover.getText().toString());
            controller.destroy();
        } finally {
            logout();
        }
    }

    /**
     * From the Settings tab's conditional orders, the triggered ones: a triggered order's row offers its K-line key
     * alone (it can be neither suspended nor cancelled), and the key opens the contract's chart.
     */
    @Test
    public void aTriggeredOrdersRowOpensItsChart() throws InterruptedException {
        EsTradeFragmentTest.login();
        Application app = RuntimeEnvironment.getApplication();
        Contract m = EsDataApi.getQuoteContract("DCE|F|M|2505");
        boolean favorite = EsFavoriteListData.getInstance().isFavoriteContract(m);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // at the last price the order triggers at once
            ActivityController<EsStrategyActivity> page = openPage();
            field(page.get().findViewById(R.id.trade_strategy_inputs), 1).setText(String.valueOf(new QuoteBetData(m).getLastPrice()));
            page.get().findViewById(R.id.trade_strategy_button_buy).performClick();
            ShadowLooper.idleMainLooper();
            page.destroy();

            MainActivityTest.openTab(main.get(), 7);
            main.get().findViewById(R.id.es_fragment_login_rl_condition_order).performClick();
            ActivityController<EsConditionalOrderActivity> list = Robolectric.buildActivity(EsConditionalOrderActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup();
            list.get().findViewById(R.id.toolbar_right_first).performClick();
            ActivityController<EsTriggeredConditionalOrderActivity> triggered = Robolectric.buildActivity(
                    EsTriggeredConditionalOrderActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible();
            RecyclerView rows = triggered.get().findViewById(R.id.es_condition_order_rv);
            int last = rows.getAdapter().getItemCount() - 1;
            rows.findViewHolderForAdapterPosition(last).itemView.performClick();
            ShadowLooper.idleMainLooper();
            View row = rows.findViewHolderForAdapterPosition(last).itemView;
            assertEquals(View.GONE, row.findViewById(R.id.es_item_conditional_order_btn_suspend).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.es_item_conditional_order_btn_cancel).getVisibility());
            row.findViewById(R.id.es_item_conditional_order_btn_kline).performClick();
            Intent chart = shadowOf(app).getNextStartedActivity();
            assertEquals(KLineActivity.class.getName(), chart.getComponent().getClassName());
            assertEquals("DCE|F|M|2505", chart.getStringExtra("contract"));
            triggered.destroy();
            list.destroy();
        } finally {
            // the position the order opened and the favorites are shared by later tests: leave them as found
            if (!favorite) {
                EsFavoriteListData.getInstance().removeFavoriteContract(m, false);
            }
            EsTradeFragmentTest.closeAll("DCE|F|M|2505");
            EsTradeFragmentTest.logout(main);
        }
    }

    /** The conditional order page of DCE|F|M|2505, started as the K-line's menu starts it. */
    private static ActivityController<EsStrategyActivity> openPage() {
        EsUIApi.startEsStrategyActivity("klineActivity", "DCE|F|M|2505");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(EsStrategyActivity.class, start).setup().visible();
    }

    private static void logout() {
        EsLoginAccountData.getInstance().removeAccount(EsTradeFragmentTest.account());
        EsDataApi.tradeLogout("SIM01", "SIM", "20001");
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opened from the K-line's menu, each field of the conditional order has its title beside it on the
     * default screen, so a filled field (the lots start at one) still says what it holds.
     */
    @Test
    public void eachFieldHasItsTitleBesideIt() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.openTab(main.get(), 1);
        RecyclerView quotes = main.get().getSupportFragmentManager().findFragmentByTag(EsQuoteFragment.class.getName())
                .getView().findViewById(R.id.quote_recycle_view);
        quotes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_quote_item_ll_content).performClick();
        ActivityController<KLineActivity> kline = Robolectric.buildActivity(KLineActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible();
        ShadowLooper.idleMainLooper();
        kline.get().findViewById(R.id.es_kline_toolbar_right_first).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (app.getString(R.string.es_setting_row_condition).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        ActivityController<EsStrategyActivity> controller = Robolectric.buildActivity(EsStrategyActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible();
        ShadowLooper.idleMainLooper();

        EsStrategyInputs inputs = controller.get().findViewById(R.id.trade_strategy_inputs);
        String[] titles = {"Last price", "Trigger price", "Order price", "Lots"};
        for (int i = 0; i < titles.length; i++) {
            ViewGroup row = (ViewGroup) inputs.getChildAt(i);
            TextView title = (TextView) row.getChildAt(0);
            assertEquals(titles[i], title.getText().toString());
            assertTrue(titles[i], title.getWidth() > 0 && title.getRight() <= row.getChildAt(1).getLeft()
                    && row.getChildAt(1).getRight() <= inputs.getWidth());
        }
        field(inputs, 1).setText("2800");
        assertEquals("1", field(inputs, 3).getText().toString());
        controller.destroy();
        kline.destroy();
        main.destroy();
    }

    /** The field of the inputs' row, beside its title. */
    private static EditText field(EsStrategyInputs inputs, int row) {
        return (EditText) ((ViewGroup) inputs.getChildAt(row)).getChildAt(1);
    }
}
