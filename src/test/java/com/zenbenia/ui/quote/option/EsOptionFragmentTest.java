package com.zenbenia.ui.quote.option;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.quote.kline.KLineActivity;
import com.zenbenia.ui.quote.kline.KLineActivityTest;
import com.zenbenia.ui.trade.EsTradeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The option tab of the main page: the T-quote of the series picked in its chooser, a row per
 * strike with the call's and the put's quotes either side.
 */
@RunWith(RobolectricTestRunner.class)
public class EsOptionFragmentTest {

    /** The engine started and the main screen opened on its option tab. */
    private static ActivityController<MainActivity> openOptionTab() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsTradeFragmentTest.wakeTheMainThreadPoster();
        ShadowLooper.idleMainLooper();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.openTab(controller.get(), 3);
        return controller;
    }

    @Test
    public void theOptionTabListsTheSeriesCallsAndPutsByStrike() {
        ActivityController<MainActivity> controller = openOptionTab();
        MainActivity main = controller.get();
        EsOptionFragment option = (EsOptionFragment) main.getSupportFragmentManager()
                .findFragmentByTag(EsOptionFragment.class.getName());
        choose(option.getView(), "上海期货交易所", "沪铜期权", "2502");
        ShadowLooper.idleMainLooper();

        RecyclerView strikes = option.getView().findViewById(R.id.es_view_option_t_list_rv_strike);
        RecyclerView calls = option.getView().findViewById(R.id.es_view_option_t_list_rv_call);
        RecyclerView puts = option.getView().findViewById(R.id.es_view_option_t_list_rv_put);
        assertEquals(2, strikes.getChildCount());
        assertEquals("72000", text(strikes, 0, R.id.es_item_strike_price_tv_strike_price));
        assertEquals("74000", text(strikes, 1, R.id.es_item_strike_price_tv_strike_price));
        assertEquals(price("SHFE|O|CU|2502C72000"), text(calls, 0, R.id.es_item_list_option_tv_last_price));
        assertEquals(price("SHFE|O|CU|2502P74000"), text(puts, 1, R.id.es_item_weakness_list_option_tv_last_price));
        // copper at 739xx: the 72000 call is in the money, the 74000 call out of it, and the puts the other
        // way round; the two kinds of row stand apart
        int in = background(calls, 0);
        assertNotEquals(in, background(calls, 1));
        assertEquals(in, background(puts, 1));
        assertEquals(background(calls, 1), background(puts, 0));
        controller.destroy();
    }

    /** A trade of the underlying moves the greeks of its options: the T page's put shows its new delta. */
    @Test
    public void theTPagesGreeksFollowATradeOfTheUnderlying() throws InterruptedException {
        ActivityController<MainActivity> controller = openOptionTab();
        View option = controller.get().getSupportFragmentManager().findFragmentByTag(EsOptionFragment.class.getName()).getView();
        choose(option, "上海期货交易所", "沪铜期权", "2502");
        ShadowLooper.idleMainLooper();
        RecyclerView puts = option.findViewById(R.id.es_view_option_t_list_rv_put);
        String before = new QuoteBetData(EsDataApi.getContract("SHFE|O|CU|2502P74000")).getDeltaString();
        double last = new QuoteBetData(EsDataApi.getContract("SHFE|F|CU|2502")).getLastPrice();
        StarApiAndroid.S_PushTick("SHFE|F|CU|2502", 20241226093000000L, last + 300, 1);
        String delta = new QuoteBetData(EsDataApi.getContract("SHFE|O|CU|2502P74000")).getDeltaString();
        for (int i = 0; i < 400 && !delta.equals(text(puts, 1, R.id.es_item_weakness_list_option_tv_delta)); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        StarApiAndroid.S_PushTick("SHFE|F|CU|2502", 20241226093000000L, last, 1);
        assertNotEquals(before, delta);
        assertEquals(delta, text(puts, 1, R.id.es_item_weakness_list_option_tv_delta));
        controller.destroy();
    }

    /**
     * Picked in the option tab's chooser: the index options of CFFEX are a series on the IF future, and a
     * ZCE put opens its K-line, which follows the quote of its underlying future.
     */
    @Test
    public void theChooserOffersIndexOptionsAndAZcePutOpensItsKLine() {
        ActivityController<MainActivity> controller = openOptionTab();
        MainActivity main = controller.get();
        View option = main.getSupportFragmentManager().findFragmentByTag(EsOptionFragment.class.getName()).getView();
        RecyclerView strikes = option.findViewById(R.id.es_view_option_t_list_rv_strike);

        choose(option, "中国金融期货交易所", "沪深300期权", "2501");
        ShadowLooper.idleMainLooper();
        assertEquals("4000", text(strikes, 0, R.id.es_item_strike_price_tv_strike_price));

        choose(option, "郑州商品交易所", "白糖期权", "509");
        ShadowLooper.idleMainLooper();
        assertEquals("5900", text(strikes, 0, R.id.es_item_strike_price_tv_strike_price));
        RecyclerView puts = option.findViewById(R.id.es_view_option_t_list_rv_put);
        puts.getChildAt(0).performClick();
        Intent kline = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("ZCE|O|SR|509P5900", kline.getStringExtra("contract"));
        ActivityController<KLineActivity> klineController = Robolectric.buildActivity(KLineActivity.class, kline).setup();
        klineController.destroy();
        controller.destroy();
    }

    /** The underlying's head names its figures: the volume, open interest, high and low each after its word. */
    @Test
    public void theHeadNamesEachFigureOfTheUnderlying() {
        ActivityController<MainActivity> controller = openOptionTab();
        View option = controller.get().getSupportFragmentManager()
                .findFragmentByTag(EsOptionFragment.class.getName()).getView();
        assertEquals("Volume", label(option, R.id.es_tv_option_bet_matchQty));
        assertEquals("Open int.", label(option, R.id.es_tv_option_bet_positionQty));
        assertEquals("High", label(option, R.id.es_quote_option_header_tv_value_max));
        assertEquals("Low", label(option, R.id.es_quote_option_header_tv_value_min));
        controller.destroy();
    }

    /** With the underlying (白糖509) traded at its limit-up price, the head's change keeps its "/" and "%" readable on the page. */
    @Test
    public void theHeadsChangeKeepsItsSlashAndPercentAtTheLimit() throws InterruptedException {
        ActivityController<MainActivity> controller = openOptionTab();
        View option = controller.get().getSupportFragmentManager().findFragmentByTag(EsOptionFragment.class.getName()).getView();
        QuoteBetData sugar = new QuoteBetData(EsDataApi.getContract("ZCE|F|SR|509"));
        StarApiAndroid.S_PushTick("ZCE|F|SR|509", 20241226093000000L, sugar.getLimitUpPrice(), 1);
        choose(option, "郑州商品交易所", "白糖期权", "509");
        TextView last = option.findViewById(R.id.es_tv_option_bet_lastPrice);
        for (int i = 0; i < 400 && !sugar.getLimitUpPriceString().contentEquals(last.getText()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(sugar.getLimitUpPriceString(), last.getText().toString());
        PbMarketDetailTest.assertReadsOnItsFill(option.findViewById(R.id.es_tv_option_bet_divide));
        PbMarketDetailTest.assertReadsOnItsFill(option.findViewById(R.id.es_tv_option_bet_percent_symbol));
        controller.destroy();
    }

    /**
     * In the day and the night skin: the head's change and high figures of copper (up on its settle) read on the tab,
     * the chooser's chosen series on its mark, and the List page's column titles on their bar.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHeadsFiguresTheChoosersMarkAndTheListPagesTitlesReadInBothSkins() {
        KLineActivityTest.inBothSkins(() -> {
            ActivityController<MainActivity> controller = openOptionTab();
            View option = controller.get().getSupportFragmentManager().findFragmentByTag(EsOptionFragment.class.getName()).getView();
            choose(option, "上海期货交易所", "沪铜期权", "2502");
            ShadowLooper.idleMainLooper();
            for (int id : new int[]{R.id.es_tv_option_bet_priceChange, R.id.es_tv_option_bet_changePercent,
                    R.id.es_quote_option_header_tv_value_max}) {
                PbMarketDetailTest.assertReadsOnItsFill(option.findViewById(id));
            }
            // the chooser, opened again, marks the series chosen: its name reads on the mark
            option.findViewById(R.id.es_option_choose_commodity).performClick();
            ShadowLooper.idleMainLooper();
            Dialog picker = ShadowDialog.getLatestDialog();
            ListView series = picker.findViewById(R.id.es_custom_city_picker_lv_district);
            View chosen = series.getChildAt(series.getCheckedItemPosition() - series.getFirstVisiblePosition());
            TextView name = chosen.findViewById(R.id.item_custome_city_name_tv);
            assertEquals("2502", name.getText().toString());
            assertTrue(name.getText() + " readable", PbMarketDetailTest.contrast(name.getCurrentTextColor(),
                    ((ColorDrawable) chosen.getBackground().getCurrent()).getColor()) >= 4.5);
            picker.dismiss();
            // the List page, and back to the T page
            option.findViewById(R.id.toolbar_left_second).performClick();
            ViewGroup titles = option.findViewById(R.id.es_view_option_l_list_ll_column_header);
            for (int i = 0; i < titles.getChildCount(); i++) {
                PbMarketDetailTest.assertReadsOnItsFill(titles.getChildAt(i).findViewById(R.id.column_header_textView));
            }
            option.findViewById(R.id.toolbar_left_second).performClick();
            controller.destroy();
        });
    }

    /** The List page's column titles, drawn at the default size, each show whole in its title cell. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theListPagesColumnTitlesShowWhole() {
        ActivityController<MainActivity> controller = openOptionTab();
        View option = controller.get().getSupportFragmentManager().findFragmentByTag(EsOptionFragment.class.getName()).getView();
        option.findViewById(R.id.toolbar_left_second).performClick();
        ViewGroup titles = option.findViewById(R.id.es_view_option_l_list_ll_column_header);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < titles.getChildCount(); i++) {
            View cell = titles.getChildAt(i);
            TextView title = cell.findViewById(R.id.column_header_textView);
            assertTrue(title.getText() + " " + title.getLayout().getHeight() + " in " + cell.getHeight(),
                    title.getLayout().getHeight() <= cell.getHeight() && title.getWidth() <= cell.getWidth());
        }
        option.findViewById(R.id.toolbar_left_second).performClick();
        controller.destroy();
    }

    /** The shown text just before the figure of that id in its row, whole at the default size. */
    private static String label(View root, int id) {
        View value = root.findViewById(id);
        ViewGroup row = (ViewGroup) value.getParent();
        TextView label = (TextView) row.getChildAt(row.indexOfChild(value) - 1);
        assertTrue(label != null && label.isShown() && label.getPaint().measureText(label.getText().toString()) <= label.getWidth());
        return label.getText().toString();
    }

    /** Taps "Choose option", then the exchange, the commodity and the series, then the confirm key. */
    public static void choose(View option, String exchange, String commodity, String series) {
        option.findViewById(R.id.es_option_choose_commodity).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker.findViewById(R.id.es_custom_city_picker_lv_province), exchange);
        tap(picker.findViewById(R.id.es_custom_city_picker_lv_city), commodity);
        tap(picker.findViewById(R.id.es_custom_city_picker_lv_district), series);
        picker.findViewById(R.id.es_custom_city_picker_tv_confirm).performClick();
    }

    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int background(RecyclerView list, int row) {
        View main = list.getChildAt(row).findViewById(R.id.es_item_list_option_ll_main);
        return ((ColorDrawable) main.getBackground()).getColor();
    }

    private static String price(String contractNo) {
        return new QuoteBetData(EsDataApi.getContract(contractNo)).getLastPriceString();
    }
}
