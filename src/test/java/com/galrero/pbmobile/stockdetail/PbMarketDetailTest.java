package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.quick.PbQuickTradePopWindow;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFContractListView;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineFrame;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineView;
import com.galrero.pbmobile.customui.render.line.PbLineDataManager;
import com.galrero.pbmobile.customui.render.line.PbLineShapeManger;
import com.galrero.pbmobile.customui.render.line.view.PbDrawLineWindow;
import com.galrero.pbmobile.customui.render.line.view.PbDrawingView;
import com.galrero.pbmobile.customui.render.line.view.PbLineParamsView;
import com.galrero.pbmobile.customui.render.line.view.PbLineSelectionView;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrame;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendView;
import com.galrero.pbmobile.customui.render.wudangview.PbFFWuDangView;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.settings.PbBandHighLowPriceSettingActivity;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.settings.PbSignalSettingActivity;
import com.galrero.pbmobile.stockdetail.strategy.PbStrategy;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.PbTradeOrderPageTest;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * J8: a contract tapped in a quote list (page 801001) opens its detail: head, trend, order book and ticks from the engine,
 * in either theme on that theme's colours.
 */
@RunWith(RobolectricTestRunner.class)
public class PbMarketDetailTest {

    private int status;
    private int top;
    private ActivityController<PbMarketDetailActivity> detail;
    private ActivityController<? extends Activity> setting;
    private ShadowActivity.IntentForResult started;

    @Before
    public void started() {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        status = PbMobileApplication.APP_STATUS;
        top = PbUIManager.getInstance().getTopPageId();
        PbMobileApplication.APP_STATUS = 1;
    }

    @After
    public void restore() {
        if (setting != null) {
            setting.pause().stop().destroy();
        }
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
        PbMobileApplication.APP_STATUS = status;
        PbUIManager.getInstance().registerTop(top);
    }

    @Test
    public void futuresDetailShowsHeadTrendOrderBookAndTicks() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        assertEquals(PbQiHuoPortDetailFragment.class, page.getSupportFragmentManager().findFragmentById(R.id.framelayout_detail_activity).getClass());
        // last 3525 against the settlement 3518; best ask and bid from the engine's book
        assertEquals("3525", text(page, R.id.tv_detail_now_price));
        assertEquals("+7    +0.20%", text(page, R.id.tv_detail_zd));
        assertEquals("3526", text(page, R.id.tv_detail_qhxh_selljia_zhi));
        assertEquals("42", text(page, R.id.tv_detail_qhxh_sell_liang));
        assertEquals("3524", text(page, R.id.tv_detail_qhxh_buyjia_zhi));

        PbFFTrendView trend = find(page.getWindow().getDecorView(), PbFFTrendView.class);
        assertEquals(3525000, trend.mTrendDataFiveArray.get(trend.mTrendDataFiveArray.size() - 1).now);
        // the price axis is centred on the settlement and reaches the traded price
        float[] range = trend.getPriceRange();
        assertTrue(range[0] < 3518 && range[1] >= 3525);

        ArrayList<String[]> book = find(page.getWindow().getDecorView(), PbFFWuDangView.class).getPankouLines();
        assertArrayEquals(new String[]{"卖5", "3530", "88"}, book.get(0));
        assertArrayEquals(new String[]{"买1", "3524", "36"}, book.get(5));
        // then the ticks, newest first
        assertArrayEquals(new String[]{"21:01", "3525", "1500"}, book.get(10));
    }

    /**
     * Each market's contract opens its own detail page with its head, under a title that names it
     * (an option's over its expiry date, its days counted from the trade date 20261214).
     */
    @Test
    public void eachMarketOpensItsOwnDetailWithItsHead() throws Exception {
        Object[][] cases = {
                {(short) 1000, "600000", (short) 0, PbGeGuPortDetailFragment.class, "10.25", "+0.05    +0.49%", "浦发银行", null},
                {(short) 1000, "000001", (short) 1, PbZhiShuPortDetailFragment.class, "3301.20", "+0.70    +0.02%", "上证指数", null},
                {(short) 3000, "Au99.99", (short) 0, PbGuiJinShuPortDetailFragment.class, "613.10", "+0.60    +0.10%", "黄金9999", null},
                {(short) 2100, "cu2701C72000", (short) 0, PbQHQiQuanPortDetailFragment.class, "1230", "+30    +2.50%",
                        "沪铜2701购72000", "20261225到期(剩余11天)"},
                {(short) 9000, "10006001", (short) 0, PbGPQiQuanPortDetailFragment.class, "0.3100", "+0.0100    +3.33%",
                        "浦发银行购12月1000", "20261223到期(剩余9天)"}};
        for (Object[] c : cases) {
            PbMarketDetailActivity page = open((Short) c[0], (String) c[1], (Short) c[2]);
            assertEquals(c[3], page.getSupportFragmentManager().findFragmentById(R.id.framelayout_detail_activity).getClass());
            assertEquals(c[4], text(page, R.id.tv_detail_now_price));
            assertEquals(c[5], text(page, R.id.tv_detail_zd));
            View title = page.findViewById(R.id.tv_llayout_middle_up);
            assertTrue(c[6] + " shown", title.isShown() && title.getWidth() > 0);
            assertEquals(c[6], text(page, R.id.tv_llayout_middle_up));
            assertEquals(c[7], page.findViewById(R.id.tv_llayout_middle_down).isShown() ? text(page, R.id.tv_llayout_middle_down) : null);
            detail.pause().stop().destroy();
            detail = null;
        }
    }

    /**
     * Quick trade (快买/快卖) shows on the markets of the trade types that PbCommConfig's tradeSupport (0,7,8) names:
     * on Shanghai gold (7), not on an outer market's futures (9).
     */
    @Test
    public void quickTradeShowsOnlyOnMarketsOfASupportedTradeType() throws Exception {
        PbMarketDetailActivity page = open((short) 3000, "Au99.99", (short) 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_detail_buttom_buy).getVisibility());
        detail.pause().stop().destroy();
        page = open((short) 6000, "HSI2612", (short) 0);
        assertEquals(PbWaiPanPortDetailFragment.class, page.getSupportFragmentManager().findFragmentById(R.id.framelayout_detail_activity).getClass());
        assertEquals(View.GONE, page.findViewById(R.id.btn_detail_buttom_buy).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_detail_buttom_sell).getVisibility());
    }

    /**
     * 买 on a Shanghai gold deferred contract's page opens its quick order; 下单 sends it, it fills, and its
     * close gives the page its replies back.
     */
    @Test
    public void goldDeferredsBuyKeyOpensTheQuickOrderWhichFillsAndGivesThePageBack() throws Exception {
        // the market configs that the start reads, the gold one with its tradable contracts
        PbMineHQDataManager.getInstance().setContextAndData(RuntimeEnvironment.getApplication());
        PbMarketDetailActivity page = open((short) 3000, "Au(T+D)", (short) 1);
        PbMobileApplication.initApp(page); // the page in front, where the order shows
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int cid = PbBankTransferTest.login("880003", "333333");
        try {
            Handler pageReplies = PbUIManager.getInstance().getUIListener(801502).getHandler();
            page.findViewById(R.id.btn_detail_buttom_buy).performClick();
            AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("快买 黄金延期", shadowOf(order).getTitle().toString());
            order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            PbBankTransferTest.waitUntil(() -> !order.isShowing());
            assertEquals("委托已发送", ShadowToast.getTextOfLatestToast());
            assertEquals(801502, PbUIManager.getInstance().getTopPageId());
            assertSame(pageReplies, PbUIManager.getInstance().getUIListener(801502).getHandler());
            // bought at the best ask (612.42), it fills at the last price
            PbBankTransferTest.waitUntil(() -> jy.Request_Position(cid, 1, 2) >= 0
                    && String.valueOf(jy.getCurrentTradeData().GetHoldStock()).contains("\"135\":\"1.00\",\"136\":\"1.00\",\"137\":\"612.40\""));
        } finally {
            // the lot closed at the last price, so the account is as it was
            jy.Request_Order(cid, 0, 0, (short) 3000, "Au(T+D)", 1, 612.40, 1);
            jy.logoutAccount(cid);
        }
    }

    /**
     * A futures option's 盈亏分析 tab shows its profit/loss view, its figures and choices under their labels; its
     * toggle folds the chart away for the list, whose first row (the underlying fallen to 0) loses the whole 1230 paid.
     */
    @Test
    public void optionProfitTabShowsItsProfitsOnTheUnderlyingsPrices() throws Exception {
        PbMarketDetailActivity page = open((short) 2100, "cu2701C72000", (short) 0);
        View tab = PbBankTransferTest.findByText(page.findViewById(R.id.rg_trend_kline), "盈亏分析");
        assertTrue(tabs(page).toString(), tab != null);
        tab.performClick();
        ShadowLooper.idleMainLooper();
        for (String label : new String[]{"隐含波动率", "Vega", "波动正常", "展开"}) {
            assertTrue(label, PbBankTransferTest.findByText(page.getWindow().getDecorView(), label).isShown());
        }
        assertTrue(page.findViewById(R.id.gain_loss_analysis_draw).getHeight() > 0);
        page.findViewById(R.id.tv_open).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup first = (ViewGroup) ((ListView) page.findViewById(R.id.gain_loss_listview)).getChildAt(0);
        assertTrue(first.isShown() && PbBankTransferTest.findByText(page.getWindow().getDecorView(), "收益率").isShown());
        assertEquals("-1230.00", ((TextView) first.getChildAt(1)).getText().toString());
    }

    /**
     * A put's 盈亏分析 chart marks its break-even at the strike less the price paid (72000 − the last price),
     * its axes around it, not at the strike taken at the quote engine's scale (72000000).
     */
    @Test
    public void optionProfitChartMarksTheBreakEvenBelowTheStrike() throws Exception {
        PbMarketDetailActivity page = open((short) 2100, "cu2701P72000", (short) 0);
        PbBankTransferTest.findByText(page.findViewById(R.id.rg_trend_kline), "盈亏分析").performClick();
        ShadowLooper.idleMainLooper();
        View chart = ((ViewGroup) ((ViewGroup) page.findViewById(R.id.gain_loss_analysis_draw)).getChildAt(0)).getChildAt(0);
        ArrayList<String> labels = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        assertTrue(labels.toString(), labels.contains(String.valueOf(72000 - Integer.parseInt(text(page, R.id.tv_detail_now_price)))));
        for (String label : labels) {
            assertTrue(labels.toString(), !label.matches("-?\\d+") || Math.abs(Integer.parseInt(label)) < 100000);
        }
    }

    /**
     * A stock option's page (10006001), turned to landscape by its chart's switch: like the portrait,
     * which trades through its own buy and sell keys, it offers no line order and no quick trade, and keeps 画线.
     */
    @Test
    public void stockOptionLandscapePageMakesThePortraitsChoices() throws Exception {
        PbMarketDetailActivity page = open((short) 9000, "10006001", (short) 0);
        assertEquals(PbGPQiQuanLandDetailFragment.class, turnToLandscape(page).getClass());
        assertEquals(View.GONE, page.findViewById(R.id.btn_detail_bottom_line).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_detail_bottom_quick_trade).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_detail_bottom_draw_line).getVisibility());
    }

    /** 浦发银行's page turned to landscape: its head's 换手率 is the stock's, as the portrait head shows it, not the amount traded. */
    @Test
    public void stockLandscapeHeadShowsItsTurnoverRate() throws Exception {
        PbMarketDetailActivity page = open((short) 1000, "600000", (short) 0);
        String turnover = text(page, R.id.tv_detail_huanshoulv);
        View land = turnToLandscape(page).getView();
        assertEquals("换手率", ((TextView) land.findViewById(R.id.tv_detail_huanshoulv_name)).getText().toString());
        assertEquals(turnover, ((TextView) land.findViewById(R.id.tv_detail_huanshoulv)).getText().toString());
    }

    /** 上证指数's page turned to landscape: its head names the amount traded that it shows there 成交额, not 换手率. */
    @Test
    public void indexLandscapeHeadNamesTheAmountItShows() throws Exception {
        View land = turnToLandscape(open((short) 1000, "000001", (short) 1)).getView();
        assertEquals("成交额", ((TextView) land.findViewById(R.id.tv_detail_huanshoulv_name)).getText().toString());
    }

    /** 浦发银行's page turned to landscape shows the stock's chart tabs (its 1h), as the portrait page does, not the index's. */
    @Test
    public void stockLandscapePageShowsTheStocksChartTabs() throws Exception {
        PbMarketDetailActivity page = open((short) 1000, "600000", (short) 0);
        String portrait = tabNames(page.findViewById(R.id.rg_trend_kline));
        assertEquals("分时 日K 周K 月K 1h 更多 ", portrait);
        assertEquals(portrait, tabNames(turnToLandscape(page).getView().findViewById(R.id.rg_trend_kline)));
    }

    /** 沪铜2701's day K-line in landscape: the bottom bar's sub-chart switch shows, and a tap on it hides the sub-chart (VOL). */
    @Test
    public void landscapeSubChartSwitchHidesTheSubChart() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        View land = turnToLandscape(page).getView();
        ((RadioGroup) land.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        PbFFKLineView kLine = kLine(page);
        assertTrue(drawnTexts(kLine).contains("VOL"));
        ImageView subSwitch = land.findViewById(R.id.iv_landscape_switch_sub_show);
        try {
            assertTrue(subSwitch.isShown() && subSwitch.getDrawable() != null);
            subSwitch.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(!drawnTexts(kLine).contains("VOL"));
        } finally {
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_IS_LANDSCAPE_SUBVIEW_SHOW", true);
        }
    }

    private static String tabNames(RadioGroup tabs) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.append(((RadioButton) tabs.getChildAt(i)).getText()).append(' ');
        }
        return names.toString();
    }

    /**
     * A futures page turned to landscape: the bottom-right keys 划线下单, 闪电下单 and 画线 show whole, each an
     * image with its word, and work: with no trade login the order keys open the trade login for their requests
     * (1218, 1217), and 画线 opens the drawing tools (left through their exit key).
     */
    @Test
    public void landscapeBottomKeysShowAndWork() throws Exception {
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication()); // the line orders' server, as the start has it
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int earlier = jy.getCurrentCid();
        jy.clearCurrentCid();
        boolean orderBook = PbHQConfigJson.getInstance().isShowWuDangFromPrefSetting(true);
        try {
            PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
            View land = turnToLandscape(page).getView();
            int[] keys = {R.id.btn_detail_bottom_line, R.id.btn_detail_bottom_quick_trade, R.id.btn_detail_bottom_draw_line};
            String[] words = {"划线下单", "闪电下单", "画线"};
            int[] requests = {1218, 1217};
            Rect shown = new Rect();
            for (int i = 0; i < keys.length; i++) {
                ImageView key = land.findViewById(keys[i]);
                assertTrue(words[i] + " shown whole", key.isShown() && key.getDrawable() != null && key.getWidth() > 0
                        && key.getGlobalVisibleRect(shown) && shown.width() == key.getWidth() && shown.height() == key.getHeight());
                assertEquals(words[i], key.getContentDescription());
                key.performClick();
                ShadowLooper.idleMainLooper();
                if (i < requests.length) {
                    assertEquals(requests[i], shadowOf(page).getNextStartedActivityForResult().requestCode);
                }
            }
            assertTrue(land.findViewById(R.id.ind_detail_draw_line).isShown());
            land.findViewById(R.id.pb_line_exit).performClick();
        } finally {
            jy.setCurrentCid(earlier);
            // drawing closed the trend's order book, which the setting keeps
            PbHQConfigJson.getInstance().setWudangOpenToPrefSetting(orderBook, true);
        }
    }

    /** A futures page opened alone has no list to switch to: in landscape its list switcher stays hidden, also once the drawing tools close. */
    @Test
    public void landscapeListSwitcherStaysHiddenAfterDrawingWithNoList() throws Exception {
        boolean orderBook = PbHQConfigJson.getInstance().isShowWuDangFromPrefSetting(true);
        try {
            PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
            View land = turnToLandscape(page).getView();
            assertTrue(!land.findViewById(R.id.iv_open_list).isShown());
            land.findViewById(R.id.btn_detail_bottom_draw_line).performClick();
            ShadowLooper.idleMainLooper();
            land.findViewById(R.id.pb_line_exit).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(!land.findViewById(R.id.iv_open_list).isShown());
        } finally {
            PbHQConfigJson.getInstance().setWudangOpenToPrefSetting(orderBook, true);
        }
    }

    /**
     * 沪铜2701 tapped in the quote page's futures list, its page turned to landscape: the head's list switcher shows
     * and opens the list's contracts beside the chart, where a tap on 螺纹2701's row shows that contract.
     */
    @Test
    public void landscapeListSwitcherOpensTheListsContracts() throws Exception {
        PbMineHQDataManager.getInstance().setContextAndData(RuntimeEnvironment.getApplication()); // the startup's data step
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PbUIManager.getInstance().execUICommand(new PbUICommand(801000, host, new Intent().putExtra("pageId", 801000), false));
        ShadowLooper.idleMainLooper();
        ActivityController<PbBaseMainActivity> list = Robolectric.buildActivity(PbBaseMainActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible();
        try {
            PbMobileApplication.initApp(list.get()); // the page in front, which opens what it taps
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // past the rows' fast-tap guard
            ((ListView) list.get().findViewById(R.id.listView_right)).getChildAt(1).findViewById(R.id.nameLayout).performClick();
            ShadowLooper.idleMainLooper();
            detail = Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().visible();
            for (int i = 0; i < 500 && !hasTrend(detail.get()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            View land = turnToLandscape(detail.get()).getView();
            assertEquals("沪铜2701", ((TextView) land.findViewById(R.id.tv_detail_qhxh_name)).getText().toString());
            View switcher = land.findViewById(R.id.iv_open_list);
            assertTrue(switcher.isShown() && switcher.getWidth() > 0);
            switcher.performClick();
            ShadowLooper.idleMainLooper();
            PbFFContractListView contracts = find(detail.get().getWindow().getDecorView(), PbFFContractListView.class);
            assertTrue(contracts.isShown());
            ListView rows = find(contracts, ListView.class);
            PbBankTransferTest.waitUntil(() -> rows.getChildCount() == 2);
            View rebar = rows.getChildAt(1);
            tap(rows, rebar.getLeft() + rebar.getWidth() / 2f, rebar.getTop() + rebar.getHeight() / 2f);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // no second tap follows
            PbBankTransferTest.waitUntil(() -> "螺纹2701".contentEquals(((TextView) detail.get().getSupportFragmentManager()
                    .findFragmentById(R.id.framelayout_detail_activity).getView().findViewById(R.id.tv_detail_qhxh_name)).getText()));
        } finally {
            PbActivityStack.getInstance().removeActivity(list.get()); // closing the main page would exit the app
        }
    }

    /** The chart's switch tapped, and the screen turned as the page asks: the landscape page. */
    private Fragment turnToLandscape(PbMarketDetailActivity page) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the trend adds its switch a moment after it is built
        page.findViewById(R.id.trend_switch_btn).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        detail.configurationChange();
        ShadowLooper.idleMainLooper();
        return page.getSupportFragmentManager().findFragmentById(R.id.framelayout_detail_activity);
    }

    /** J9: the week tab asks the engine for week bars (define 5) and the K-line draws them. */
    @Test
    public void weekTabDrawsTheDayBarsMergedByWeek() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        RadioGroup tabs = page.findViewById(R.id.rg_trend_kline);
        assertEquals("周K", ((RadioButton) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        PbFFKLineView kLine = kLine(page);
        assertEquals(5, kLine.ipData.getCycle());
        // Thursday's and Friday's bars in one, then this week's (today is Monday 20261214)
        ArrayList<PbKLineRecord> bars = kLine.getKLineRecords();
        assertEquals(2, bars.size());
        PbKLineRecord lastWeek = bars.get(0);
        assertArrayEquals(new int[]{71500000, 72300000, 71400000, 72050000},
                new int[]{lastWeek.open, lastWeek.high, lastWeek.low, lastWeek.close});
        assertEquals(176000, lastWeek.volume, 0);
        assertEquals(2, kLine.m_iShowNum);
    }

    /** Rebar's day K-line, one bar at 3525 (its one trade): the price axis labels five prices of its own, above and below the bar's. */
    @Test
    public void oneBarKLinesAxisSpansItsPrice() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        PbFFKLineView kLine = kLine(page);
        ArrayList<String> axis = drawnTexts(kLine);
        axis.removeIf(text -> !text.matches("\\d+|-+")); // the axis' prices (the titles and the volume have names or decimals)
        assertEquals(axis.toString(), 5, new java.util.HashSet<>(axis).size());
        assertTrue(axis.toString(), Integer.parseInt(axis.get(0)) > 3525 && Integer.parseInt(axis.get(4)) < 3525);
    }

    /** The 5-minute tab: bars from the day's minutes, their times HHMMSS, labelled with the minute they end. */
    @Test
    public void fiveMinuteTabLabelsItsBarsWithTheirTime() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        RadioGroup tabs = page.findViewById(R.id.rg_trend_kline);
        tabs.getChildAt(4).performClick();
        PbFFKLineView kLine = kLine(page);
        assertEquals(2, kLine.ipData.getCycle());
        // the data file's 21:02 trade opens the first bar, which ends by 21:05 (a run may have ticked the contract since, at
        // the clock's minute: between 21:02 and 21:04 that trade joins the first bar, which takes its minute)
        PbKLineRecord first = kLine.getKLineRecords().get(0);
        assertTrue(String.valueOf(first.time), first.time >= 210200 && first.time < 210500 && first.time % 100 == 0);
        assertEquals(String.format("12/14 %02d:%02d", first.time / 10000, first.time / 100 % 100),
                PbFFView.formatKLineYYYYMMDD(2, first.date, first.time));
    }

    /** Trades on the shown contract move its trend and tick column, and the day K-line's last bar, as they come. */
    @Test
    public void chartsAndTicksFollowTrades() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        View shown = page.getWindow().getDecorView();
        PbFFTrendView trend = find(shown, PbFFTrendView.class);
        String before = text(page, R.id.tv_detail_now_price);
        // a trade within the day's range, of no volume so that the day's figures stay
        PbHQService.pushTick((short) 2000, "cu2701", 72110, 0);
        PbBankTransferTest.waitUntil(() -> trend.mTrendDataFiveArray.get(trend.mTrendDataFiveArray.size() - 1).now == 72110000
                && "72110".equals(find(shown, PbFFWuDangView.class).getPankouLines().get(10)[1]));
        // the day K-line, then a trade back at the price before
        ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        PbFFKLineView kLine = kLine(page);
        PbHQService.pushTick((short) 2000, "cu2701", Double.parseDouble(before), 0);
        PbBankTransferTest.waitUntil(() -> {
            ArrayList<PbKLineRecord> bars = kLine.getKLineRecords();
            return bars.get(bars.size() - 1).close == Integer.parseInt(before) * 1000;
        });
    }

    /**
     * Each trend point stands at its own minute of the contract's sessions: 14:27 is 207 steps from
     * 600000's 9:30 opening (120 morning minutes, 86 afternoon ones), 11:02 is 107 steps from a
     * day-only option's 9:00 opening (75 minutes, then 32 after 10:30).
     */
    @Test
    public void trendDrawsATradeAtItsOwnMinute() throws Exception {
        PbFFTrendView trend = tradedAt((short) 1000, "600000", 10.30, 10.25, 1427);
        assertEquals(207, trend.getIndexFromDateTime(20261214, 142700));
        assertEquals(10300, trend.mTrendDataFiveArray.get(207).now);
        // the untraded minute before it keeps the 9:31 price
        assertEquals(10250, trend.mTrendDataFiveArray.get(206).now);
        detail.pause().stop().destroy();
        trend = tradedAt((short) 2100, "cu2701P72000", 1120, 1110, 1102);
        assertEquals(107, trend.getIndexFromDateTime(20261214, 110200));
        assertEquals(1120000, trend.mTrendDataFiveArray.get(107).now);
    }

    /** The trend of the contract's page once it traded at hhmm, of no volume, and back at its last price the minute after. */
    private PbFFTrendView tradedAt(short market, String code, double price, double last, int hhmm) throws Exception {
        PbHQService.pushTick(market, code, price, 0, hhmm);
        PbHQService.pushTick(market, code, last, 0, hhmm + 1);
        return find(open(market, code, (short) 0).getWindow().getDecorView(), PbFFTrendView.class);
    }

    /** Minute bars carry their trades' open, high, low and close: the 5-minute bar that ends at 13:42 shows the three trades of that minute. */
    @Test
    public void minuteBarsCarryTheirTradesOpenHighAndLow() throws Exception {
        for (double price : new double[]{3302.0, 3305.5, 3300.1}) {
            PbHQService.pushTick((short) 1000, "000001", price, 0, 1342);
        }
        // back at the last price in a later bar
        PbHQService.pushTick((short) 1000, "000001", 3301.2, 0, 1410);
        PbMarketDetailActivity page = open((short) 1000, "000001", (short) 1);
        ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(4).performClick();
        PbFFKLineView kLine = kLine(page);
        assertEquals(2, kLine.ipData.getCycle());
        ArrayList<PbKLineRecord> bars = kLine.getKLineRecords();
        PbKLineRecord bar = bars.get(bars.size() - 2);
        assertEquals(134200, bar.time);
        assertArrayEquals(new int[]{3302000, 3305500, 3300100, 3300100}, new int[]{bar.open, bar.high, bar.low, bar.close});
    }

    /**
     * 区间最高最低价: the day K-line marks the high and the low of its bars while the drawer's 高低价标注
     * switch is on (its default), and no price once the switch is off.
     */
    @Test
    public void dayKLineMarksItsBandsHighAndLowAsItsSwitchSays() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        PbFFKLineView kLine = kLine(page);
        int high = 0;
        int low = Integer.MAX_VALUE;
        for (PbKLineRecord bar : kLine.getKLineRecords()) {
            high = Math.max(high, bar.high);
            low = Math.min(low, bar.low);
        }
        String[] marks = {kLine.getFormattedShowPrice(high), kLine.getFormattedShowPrice(low)};
        assertArrayEquals(marks, marks(kLine).stream().map(m -> m.replaceAll("[←→]", "")).toArray());

        page.findViewById(R.id.img_public_head_right_menu).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the drawer opened
        page.findViewById(R.id.menu_band_price).performClick();
        ActivityController<PbBandHighLowPriceSettingActivity> setting = Robolectric.buildActivity(
                PbBandHighLowPriceSettingActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        try {
            PbBankTransferTest.findByText(setting.get().getWindow().getDecorView(), "显示区间最高最低价").performClick();
            setting.get().onBackPressed();
            assertEquals(new ArrayList<String>(), marks(kLine));
        } finally {
            setting.pause().stop().destroy();
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "BandHighLowPriceSetting", true);
        }
    }

    /**
     * A golden section drawn from the bottom bar's 画线 on the day K-line, from the 12-10 bar's high to
     * the 12-11 bar's low: once 结束画线 ends the drawing, the chart labels each of its levels with
     * its ratio and price, right of the line as the line's label setting has it by default.
     */
    @Test
    public void savedGoldenSectionShowsItsRatiosAndPricesOnceDrawingEnds() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        PbFFKLineView kLine = kLine(page);
        View shown = page.getWindow().getDecorView();
        try {
            drawGoldenSection(shown, kLine);
            page.findViewById(R.id.img_public_head_quit_drawing).performClick();
            ShadowLooper.idleMainLooper();
            ArrayList<String> ratios = new ArrayList<>();
            for (String text : drawnTexts(kLine)) {
                if (text.contains("% ")) {
                    ratios.add(text.split(" ")[0]);
                    int price = Integer.parseInt(text.split(" ")[1]);
                    assertTrue(text, price < 72300 && price > 71800);
                }
            }
            assertEquals(Arrays.asList("19.10%", "38.20%", "50.00%", "61.80%", "80.90%"), ratios);
        } finally {
            // the lines are kept in memory and in the contract's file: leave none
            PbLineDataManager.getInstance().clearLines();
            PbLineDataManager.getInstance().saveLinesDataToLocal(kLine.getStockRecord());
        }
    }

    /**
     * In a language that writes a half as 0,5 (German), a golden section drawn between 72300 and 71800, its fifth
     * ratio (80.9%) hidden on its 标签 panel: once 结束画线 ends the drawing, the chart labels its other levels with
     * their ratios still.
     */
    @Test
    public void goldenSectionKeepsItsRatiosThroughItsSettingInALanguageWithADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        SharedPreferences defaults = PbGlobalData.getInstance().getContext().getSharedPreferences("pref_name_hq_detail_draw_line_default", 0);
        HashMap<String, ?> kept = new HashMap<>(defaults.getAll());
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        PbFFKLineView kLine = kLine(page);
        View shown = page.getWindow().getDecorView();
        try {
            Locale.setDefault(Locale.GERMANY);
            drawGoldenSection(shown, kLine);
            page.findViewById(R.id.pb_line_setting).performClick();
            find(shown, TextView.class, "分线比例5").performClick();
            page.findViewById(R.id.img_public_head_quit_drawing).performClick();
            ShadowLooper.idleMainLooper();
            ArrayList<String> ratios = new ArrayList<>();
            for (String text : drawnTexts(kLine)) {
                if (text.contains("% ")) {
                    ratios.add(text.split(" ")[0]);
                }
            }
            assertEquals(Arrays.asList("19.10%", "38.20%", "50.00%", "61.80%"), ratios);
        } finally {
            Locale.setDefault(locale);
            SharedPreferences.Editor back = defaults.edit().clear();
            kept.forEach((key, value) -> {
                if (value instanceof Integer) back.putInt(key, (Integer) value); else back.putString(key, (String) value);
            });
            back.commit();
            PbLineDataManager.getInstance().clearLines();
            PbLineDataManager.getInstance().saveLinesDataToLocal(kLine.getStockRecord());
        }
    }

    /**
     * The drawing tools' 自定义, with only 直线 and 水平线 kept checked: back on the chart, the tools' 画线 panel
     * offers those two shapes only.
     */
    @Test
    public void drawingToolsOfferTheShapesThatTheirCustomPageKeeps() throws Exception {
        int[] shapes = new PbLineShapeManger().getShowTypes();
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        View shown = page.getWindow().getDecorView();
        try {
            ((View) find(find(shown, PbHqBottomMenuPanel.class, null), TextView.class, "画线").getParent()).performClick();
            custom(page, "直线", "水平线");
            page.findViewById(R.id.pb_line_shape_selection).performClick();
            ArrayList<String> offered = new ArrayList<>();
            for (TextView label : PbTradeOrderPageTest.views(find(shown, PbLineSelectionView.class), TextView.class, new ArrayList<>())) {
                offered.add(label.getText().toString());
            }
            assertEquals(Arrays.asList("直线", "水平线"), offered);
        } finally {
            ArrayList<Integer> types = new ArrayList<>();
            for (int type : shapes) {
                types.add(type);
            }
            new PbLineShapeManger().saveShowTypes(types);
        }
    }

    /**
     * With 自定义 keeping 水平线 and 等周期线, a 水平线 given the fourth colour, then a 等周期线's 标签
     * set to 隐藏: 自定义 still keeps those two shapes, a new 等周期线 comes with 隐藏 chosen and a new 水平线
     * in that colour.
     */
    @Test
    public void lineTagChoiceIsKeptBesideThePenDefaultsAndTheCustomShapes() throws Exception {
        int[] shapes = new PbLineShapeManger().getShowTypes();
        SharedPreferences defaults = PbGlobalData.getInstance().getContext().getSharedPreferences("pref_name_hq_detail_draw_line_default", 0);
        HashMap<String, ?> kept = new HashMap<>(defaults.getAll());
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        View shown = page.getWindow().getDecorView();
        try {
            ((View) find(find(shown, PbHqBottomMenuPanel.class, null), TextView.class, "画线").getParent()).performClick();
            custom(page, "水平线", "等周期线");
            View tools = find(shown, PbDrawLineWindow.class);
            pick(page, "水平线", R.id.pb_line_set_params);
            ((View) PbTradeOrderPageTest.views(find(tools, PbLineParamsView.class), ImageView.class, new ArrayList<>()).get(3).getParent()).performClick();
            pick(page, "等周期线", R.id.pb_line_setting);
            find(tools, TextView.class, "隐藏").performClick();
            assertEquals(Arrays.asList("水平线", "等周期线"), custom(page));
            pick(page, "等周期线", R.id.pb_line_setting);
            assertTrue(find(tools, TextView.class, "隐藏").getBackground() != null);
            pick(page, "水平线", R.id.pb_line_set_params);
            assertTrue(PbTradeOrderPageTest.views(find(tools, PbLineParamsView.class), ImageView.class, new ArrayList<>()).get(3).getDrawable() != null);
        } finally {
            SharedPreferences.Editor back = defaults.edit().clear();
            kept.forEach((key, value) -> {
                if (value instanceof Integer) back.putInt(key, (Integer) value); else back.putString(key, (String) value);
            });
            back.commit();
            ArrayList<Integer> types = new ArrayList<>();
            for (int type : shapes) {
                types.add(type);
            }
            new PbLineShapeManger().saveShowTypes(types);
        }
    }

    /** From the drawing tools, the shape panel's shape, then the bar's button that opens one of its panels. */
    private static void pick(Activity page, String shape, int panel) {
        page.findViewById(R.id.pb_line_shape_selection).performClick();
        ((View) find(find(page.getWindow().getDecorView(), PbLineSelectionView.class), TextView.class, shape).getParent()).performClick();
        page.findViewById(panel).performClick();
    }

    /** The drawing tools' 自定义 page, keeping the shapes given checked if any are given: the shapes it keeps. */
    private static ArrayList<String> custom(Activity page, String... shapes) {
        page.findViewById(R.id.pb_line_custom).performClick();
        ActivityController<PbDrawLineShapeSettingActivity> tools = Robolectric.buildActivity(
                PbDrawLineShapeSettingActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ArrayList<String> kept = new ArrayList<>();
        for (CheckBox box : PbTradeOrderPageTest.views(tools.get().getWindow().getDecorView(), CheckBox.class, new ArrayList<>())) {
            if (shapes.length > 0) {
                box.setChecked(Arrays.asList(shapes).contains(box.getText().toString()));
            }
            if (box.isChecked()) {
                kept.add(box.getText().toString());
            }
        }
        tools.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        return kept;
    }

    /** From the K-line's 画线 tools, a 黄金分割 drawn from 72300 at the first bar to 71800 at the second. */
    private static void drawGoldenSection(View shown, PbFFKLineView kLine) {
        ((View) find(find(shown, PbHqBottomMenuPanel.class, null), TextView.class, "画线").getParent()).performClick();
        ((View) find(shown, TextView.class, "黄金分割").getParent()).performClick();
        PbDrawingView drawing = find(shown, PbDrawingView.class);
        tap(drawing, kLine.getCordiXFromIndex(0), kLine.getYFromPrice(72300000));
        tap(drawing, kLine.getCordiXFromIndex(1), kLine.getYFromPrice(71800000));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The price marks (texts with an arrow) that the chart draws. */
    private static ArrayList<String> marks(View chart) {
        ArrayList<String> marks = new ArrayList<>();
        for (String text : drawnTexts(chart)) {
            if (text.contains("←") || text.contains("→")) {
                marks.add(text);
            }
        }
        return marks;
    }

    /** The texts that the view draws, in their order. */
    public static ArrayList<String> drawnTexts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /**
     * 闪电下单 with no trade account logged in opens the trade login for the page's result; logged in there,
     * the page goes on and shows its quick-trade bar.
     */
    @Test
    public void quickTradeWithoutATradeLoginOpensTheLoginAndGoesOnOnceLoggedIn() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int earlier = jy.getCurrentCid();
        jy.clearCurrentCid();
        int cid = -1;
        try {
            PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
            View root = page.getWindow().getDecorView();
            ((View) PbBankTransferTest.findByText(root, "闪电下单").getParent()).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(1217, asked.requestCode);
            ActivityController<PbTradeLoginActivity> login = logInThere(asked.intent, "880002", "222222");
            cid = jy.getCurrentCid();
            assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
            login.pause().stop().destroy();
            shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, null);
            PbQuickTradePopWindow bar = page.findViewById(R.id.ind_detail_qhxh_bottom_quick_trade_window);
            assertTrue(bar.isShow());
        } finally {
            if (cid >= 0) {
                jy.logoutAccount(cid);
            }
            jy.setCurrentCid(earlier);
        }
    }

    /**
     * 交易 with no trade account logged in opens the trade login first (left, the page stays as it was); logged
     * in there, the order page opens on the contract, buying, with its 可开 and the account's figures.
     */
    @Test
    public void tradeKeyWithoutATradeLoginOpensTheLoginThenTheOrderPage() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int earlier = jy.getCurrentCid();
        jy.clearCurrentCid();
        int cid = -1;
        PbCodeInfo current = PbGlobalData.getInstance().getCurrentOption();
        ActivityController<PbTradeDetailActivity> order = null;
        PbMineHQDataManager.getInstance().setContextAndData(RuntimeEnvironment.getApplication()); // the startup's data step
        ActivityController<PbBaseMainActivity> main = Robolectric.buildActivity(PbBaseMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class).putExtra("pageId", 801000)).setup();
        try {
            PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0); // from the main page's 行情
            PbMobileApplication.initApp(page); // the page in front (an earlier test's app tracked its own)
            View key = (View) PbBankTransferTest.findByText(page.findViewById(R.id.bottom_menu_panel), "交易").getParent();
            key.performClick();
            ShadowLooper.idleMainLooper();
            Intent asked = shadowOf(page).getNextStartedActivity();
            assertEquals(PbTradeLoginActivity.class.getName(), asked.getComponent().getClassName());
            shadowOf(page).receiveResult(asked, Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(page).getNextStartedActivity());
            key.performClick();
            asked = shadowOf(page).getNextStartedActivity();
            ActivityController<PbTradeLoginActivity> login = logInThere(asked, "880004", "444444");
            cid = jy.getCurrentCid();
            login.pause(); // the page has the result before the login closes, as on a device
            shadowOf(page).receiveResult(asked, shadowOf(login.get()).getResultCode(), null);
            Intent[] trade = new Intent[1];
            PbBankTransferTest.waitUntil(() -> (trade[0] = shadowOf(page).peekNextStartedActivity()) != null);
            login.stop().destroy();
            assertEquals(802301, trade[0].getIntExtra("pageId", 0));
            assertTrue(trade[0].getBooleanExtra("isBuy", false));
            order = Robolectric.buildActivity(PbTradeDetailActivity.class, trade[0]).setup();
            View root = order.get().getWindow().getDecorView();
            assertTrue(PbBankTransferTest.findByText(root, "螺纹2701  rb2701") != null);
            PbBankTransferTest.waitUntil(() -> PbTradeOrderPageTest.views(root, TextView.class, new ArrayList<>()).stream()
                    .anyMatch(t -> t.getText().toString().matches("可开 买\\d+手 卖\\d+手")));
            TextView equity = ((View) PbBankTransferTest.findByText(root, "当前权益").getParent()).findViewById(R.id.tv_value);
            PbBankTransferTest.waitUntil(() -> equity.getText().toString().matches("[\\d,.]+"));
        } finally {
            if (order != null) {
                order.pause().stop().destroy();
            }
            PbTradeOrderPageTest.close(main);
            if (cid >= 0) {
                jy.logoutAccount(cid);
            }
            jy.setCurrentCid(earlier);
            PbGlobalData.getInstance().setCurrentOption(current);
        }
    }

    /** The trade login that {@code asked} opens, with the account and password typed in and 登录 tapped, once it closes. */
    private static ActivityController<PbTradeLoginActivity> logInThere(Intent asked, String account, String password)
            throws InterruptedException {
        ActivityController<PbTradeLoginActivity> login = Robolectric.buildActivity(PbTradeLoginActivity.class, asked).setup().visible();
        View form = login.get().getWindow().getDecorView();
        ArrayList<EditText> fields = PbTradeOrderPageTest.views(form, EditText.class, new ArrayList<>());
        fields.get(0).setText(account);
        fields.get(1).setText(password);
        PbBankTransferTest.findByText(form, "登录").performClick();
        PbBankTransferTest.waitUntil(() -> login.get().isFinishing());
        return login;
    }

    /** The F10 tab loads the contract's page from the F10 server that the settings name, made from the contract's data. */
    @Test
    public void f10TabLoadsTheContractsPage() throws Exception {
        String server = PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        // the bottom bar's 更多, then its F10 button
        View bar = find(page.getWindow().getDecorView(), PbHqBottomMenuPanel.class, null);
        ((View) find(bar, TextView.class, "更多").getParent()).performClick();
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "F10").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        String url = shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server + "/MobileF10/Futures/SHFE/cu27.html?theme="));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<td>沪铜2701</td><td>cu2701</td>"));
        }
    }

    /** 右侧逐笔成交排序 from the drawer: 由下至上 puts the newest tick at the bottom of the tick column, and the drawer names the choice readably. */
    @Test
    public void tickColumnFollowsTheDrawersTickOrder() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        int order = PbSettingDataManager.getRightCjDetailIndex();
        try {
            Activity setting = openFromDrawer(page, R.id.menu_right_cjmx_setting);
            PbBankTransferTest.findByText(setting.getWindow().getDecorView(), "由下至上").performClick();
            leaveSetting();
            ArrayList<String[]> lines = find(page.getWindow().getDecorView(), PbFFWuDangView.class).getPankouLines();
            // the order book's ten rows, then the ticks, the data file's 21:01 before its 21:02
            assertEquals("21:01", lines.get(10)[0]);
            assertEquals("21:02", lines.get(11)[0]);
            assertReadsOnItsFill((TextView) PbBankTransferTest.findByText(page.findViewById(R.id.menu_right_cjmx_setting), "由下至上"));
        } finally {
            PbSettingDataManager.saveRightCjDetailIndex(order);
        }
    }

    /** The drawer's 涨跌 page: with 以昨结算计算涨跌 off, a futures head measures its change against the previous close (3520), not the settlement (3518). */
    @Test
    public void changeBaseFollowsTheDrawersChoice() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        boolean bySettlement = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_ZHANGDIE_BY_SETTLE", true);
        try {
            Activity setting = openFromDrawer(page, R.id.menu_zd_calc_setting);
            ((CheckBox) PbBankTransferTest.findByText(setting.getWindow().getDecorView(), "以昨结算计算涨跌")).setChecked(false);
            leaveSetting();
            assertEquals("+5    +0.14%", text(page, R.id.tv_detail_zd));
        } finally {
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_ZHANGDIE_BY_SETTLE", bySettlement);
        }
    }

    /** The order book beside the trend colours a price as the head measures it: rebar's 3520 (its previous close) is 2 above its settlement 3518, a rise. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the order book drawn as shown
    public void orderBookColoursItsPricesAgainstTheHeadsChangeBase() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        ArrayList<Integer> colours = new ArrayList<>();
        PbFFWuDangView book = find(page.getWindow().getDecorView(), PbFFWuDangView.class);
        book.draw(new Canvas(Bitmap.createBitmap(book.getWidth(), book.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if ("3520".equals(text)) {
                    colours.add(paint.getColor());
                }
            }
        });
        assertEquals(Arrays.asList(PbFFConstants.getYangCandleColor()), colours);
    }

    /** 十字线跟随K线 switched on in the drawer: a long press at the day K-line's first high puts the crosshair at that bar's close, which the pop names. */
    @Test
    public void crosshairSitsAtTheBarsCloseWhenItFollowsTheKLine() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        boolean follows = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        try {
            page.findViewById(R.id.img_public_head_right_menu).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the drawer opened
            find(page.findViewById(R.id.menu_crossline_attach_kline), CheckBox.class).performClick();
            ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
            PbFFKLineView kLine = kLine(page);
            PbKLineRecord first = kLine.getKLineRecords().get(kLine.m_iStart); // 20261210: high 72300, close 71900
            float x = kLine.getCordiXFromIndex(kLine.m_iStart);
            long now = SystemClock.uptimeMillis();
            PbFFKLineFrame frame = find(page.getWindow().getDecorView(), PbFFKLineFrame.class);
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, kLine.getYFromPrice(first.high), 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // held: the crosshair shows
            assertEquals("71900", text(page, R.id.pop_kline_touchValue));
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, kLine.getYFromPrice(first.high), 0));
        } finally {
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", follows);
        }
    }

    /**
     * A long press on the trend of 螺纹2701 (3525 against the settlement 3518), then on the day K-line of 沪铜2701 at
     * its 12-11 bar (72050 after 71900): each pop shows a rise with one "+".
     */
    @Test
    public void chartPopsShowARiseWithOnePlus() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        PbFFTrendView trend = find(page.getWindow().getDecorView(), PbFFTrendView.class);
        longPress(find(page.getWindow().getDecorView(), PbFFTrendFrame.class), trend.getWidth() / 2f, trend.getHeight() / 2f);
        assertEquals("+7", text(page, R.id.pop_trendLine_zd));
        assertEquals("+0.2%", text(page, R.id.pop_trendLine_down));
        detail.pause().stop().destroy();
        page = open((short) 2000, "cu2701", (short) 0);
        ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        PbFFKLineView kLine = kLine(page);
        longPress(find(page.getWindow().getDecorView(), PbFFKLineFrame.class), kLine.getCordiXFromIndex(kLine.m_iStart + 1), kLine.getYFromPrice(72050000));
        assertEquals("+150", text(page, R.id.pop_kline_zd));
        assertEquals("+0.2%", text(page, R.id.pop_kline_price_range));
    }

    /**
     * The long-press panel of an option's 日K shows each of its rows whole within the chart, in portrait and in landscape;
     * Also a stock option's (10006001), whose first bar's MA title takes two lines in portrait.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the rows measured as shown
    public void kLinePanelShowsEveryRowWhole() throws Exception {
        for (String code : new String[]{"cu2701C72000", "10006001"}) {
            RuntimeEnvironment.setQualifiers("+port");
            PbMarketDetailActivity page = open(code.equals("10006001") ? (short) 9000 : (short) 2100, code, (short) 0);
            for (int turn = 0; turn < 2; turn++) {
                PbFFKLineFrame frame = pressDayK(page, turn == 0 ? page.getWindow().getDecorView() : turnToLandscape(page).getView());
                View panel = frame.findViewById(R.id.ll_pop_kline_info);
                assertTrue(code + " panel within the chart", panel.getY() + panel.getHeight() <= frame.getHeight());
                for (TextView text : PbTradeOrderPageTest.views(panel, TextView.class, new ArrayList<>())) {
                    assertTrue(text.getText() + " whole", !text.isShown() || text.getHeight() >= text.getLineHeight());
                }
            }
            detail.pause().stop().destroy();
            detail = null;
        }
    }

    /** A stock's (600000) long-press panels, on its trend and on its 日K, without the futures rows 持仓量 and 增仓, show no label without its value. */
    @Test
    public void stockChartPanelsShowNoLabelWithoutItsValue() throws Exception {
        PbMarketDetailActivity page = open((short) 1000, "600000", (short) 0);
        View shown = page.getWindow().getDecorView();
        longPress(find(shown, PbFFTrendFrame.class), find(shown, PbFFTrendView.class).getWidth() / 2f, 10);
        showsEachLabelWithItsValue(page.findViewById(R.id.ll_pop_trendline_info));
        showsEachLabelWithItsValue(pressDayK(page, shown).findViewById(R.id.ll_pop_kline_info));
    }

    private static void showsEachLabelWithItsValue(View panel) {
        for (TextView text : PbTradeOrderPageTest.views(panel, TextView.class, new ArrayList<>())) {
            ViewGroup row = (ViewGroup) text.getParent();
            assertTrue(text.getText() + " with its value", !text.isShown() || row == panel || row.getChildAt(1).isShown());
        }
    }

    /** 10006001's one day bar, its 0.3100 trade (previous settlement 0.3000): the panel's 涨跌 is from the settlement, as its 涨幅. */
    @Test
    public void firstDayBarsChangeIsFromThePreviousSettlement() throws Exception {
        PbMarketDetailActivity page = open((short) 9000, "10006001", (short) 0);
        pressDayK(page, page.getWindow().getDecorView());
        assertEquals("+0.0100 +3.33%", text(page, R.id.pop_kline_zd) + " " + text(page, R.id.pop_kline_price_range));
    }

    /**
     * 历史分时 from the 日K panel of 螺纹2701, of 浦发银行 and of 浦发银行购12月1000 lies above the order book beside
     * the chart: a finger takes 后一日 and 前一日 to the last and back to the first day (each says so there), each day under its
     * own date with its own line, which ends at the day's close (浦发银行's past days too, from the minutes that the
     * engine holds for them); a finger on the greyed key or the date leaves it open, and 关闭 brings back the
     * K-line; a later long press shows the panel again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the keys laid out as shown
    public void dayTrendFromTheKLinePanelLiesAboveTheOrderBook() throws Exception {
        for (String code : new String[]{"rb2701", "600000", "10006001"}) {
            PbMarketDetailActivity page = open(code.equals("rb2701") ? (short) 2000 : code.equals("600000") ? (short) 1000 : (short) 9000, code, (short) 0);
            PbFFKLineFrame frame = pressDayK(page, page.getWindow().getDecorView());
            finger(page, frame.findViewById(R.id.ll_kline_popinof_trend_history));
            ArrayList<PbKLineRecord> bars = kLine(page).getKLineRecords();
            int taps = Math.max(1, bars.size() - 1); // one bar: a tap that says so
            for (int key : new int[]{R.id.trend_history_nextday, R.id.trend_history_preday}) {
                for (int tap = 0; tap < taps; tap++) {
                    finger(page, page.findViewById(key));
                    PbKLineRecord bar = bars.get(key == R.id.trend_history_nextday ? Math.min(tap + 1, bars.size() - 1) : Math.max(bars.size() - 2 - tap, 0));
                    for (int i = 0; i < 50; i++) { // the engine's answer, or the page's 10 s wait for it
                        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                        Thread.sleep(10);
                    }
                    TextView said = page.findViewById(R.id.trend_history_loading);
                    assertEquals(code, PbViewTools.getDayTime(bar.date), text(page, R.id.pb_trend_history_date_tv) + (said.isShown() ? " " + said.getText() : ""));
                    PbFFTrendView line = find(page.findViewById(R.id.ind_detail_qhxh_trend_history), PbFFTrendView.class);
                    float end = lineEnd(line);
                    assertEquals(code + " " + bar.date + "'s line ends at its close", line.getYFromPrice(bar.close), end, 1);
                }
                assertEquals(code, key == R.id.trend_history_nextday ? " 当前日期是最后一天" : " 当前日期是最前一天", ShadowToast.getTextOfLatestToast());
                finger(page, page.findViewById(key)); // greyed, as the date beside it: the day trend stays
                finger(page, page.findViewById(R.id.pb_trend_history_date_tv));
                assertTrue(code, page.findViewById(R.id.ind_detail_qhxh_trend_history).isShown());
            }
            finger(page, page.findViewById(R.id.trend_history_close));
            assertTrue(code, !page.findViewById(R.id.ind_detail_qhxh_trend_history).isShown() && frame.isShown());
            assertTrue(code, pressDayK(page, page.getWindow().getDecorView()).findViewById(R.id.ll_pop_kline_info).isShown());
            detail.pause().stop().destroy();
            detail = null;
        }
    }

    /** The y at which the trend's price line, as drawn, ends (the first path in its colour; the volume MA lines follow). */
    private static float lineEnd(PbFFTrendView trend) {
        float[] end = new float[2];
        trend.draw(new Canvas(Bitmap.createBitmap(trend.getWidth(), trend.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                if (end[0] == 0 && paint.getColor() == PbFFConstants.getTrendCurveColor() && paint.getStyle() == Paint.Style.STROKE) {
                    PathMeasure measure = new PathMeasure(path, false);
                    measure.getPosTan(measure.getLength(), end, null);
                }
            }
        });
        return end[1];
    }

    /** A finger put on the middle of the view where the page shows it, and lifted. */
    private static void finger(Activity page, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(page.getWindow().getDecorView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /**
     * Long-presses the first bar of the page's 日K in the view shown, and again once the chart has drawn that bar's titles, as
     * the panel stands when the finger moves on; gives the chart's frame, which holds the panel.
     */
    private static PbFFKLineFrame pressDayK(Activity page, View shown) throws InterruptedException {
        ((RadioGroup) shown.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        PbFFKLineView kLine = kLine(page);
        PbFFKLineFrame frame = find(shown, PbFFKLineFrame.class);
        for (int press = 0; press < 2; press++) {
            longPress(frame, kLine.getCordiXFromIndex(kLine.m_iStart), kLine.getHeight() / 2f);
            ShadowLooper.idleMainLooper();
            frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return frame;
    }

    /** The trend's right axis, whose first-commit calls ask for a sign, labels the rise above the settlement with a "+", as the fall below it with a "-". */
    @Test
    public void trendAxisSignsTheRiseAsTheFall() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        ArrayList<String> labels = drawnTexts(find(page.getWindow().getDecorView(), PbFFTrendView.class));
        labels.removeIf(label -> !label.endsWith("%") || label.equals("0.00%"));
        assertTrue(labels.toString(), labels.stream().anyMatch(label -> label.startsWith("-"))
                && labels.stream().allMatch(label -> label.startsWith("+") || label.startsWith("-")));
    }

    /**
     * The trend's sub-chart name (VOL) tapped on 螺纹2701: the indicator chooser opens, its rows within its panel's box, not bare over the
     * page's head; its 关闭 key reads and closes it.
     */
    @Test
    public void trendIndicatorChooserShowsItsRowsWithinItsPanel() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        PbFFTrendView trend = find(page.getWindow().getDecorView(), PbFFTrendView.class);
        float[] name = new float[2];
        trend.draw(new Canvas(Bitmap.createBitmap(trend.getWidth(), trend.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if ("VOL".equals(text)) {
                    name[0] = x;
                    name[1] = y;
                }
            }
        });
        tap(find(page.getWindow().getDecorView(), PbFFTrendFrame.class), name[0] + 2, name[1] - 2);
        View chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Rect box = new Rect();
        chooser.findViewById(R.id.ll_kline_radiobutton_right_panel).getGlobalVisibleRect(box);
        ArrayList<TextView> rows = PbTradeOrderPageTest.views(chooser.findViewById(R.id.pb_qihuo_landscape_right_subIndexList), TextView.class, new ArrayList<>());
        assertTrue(rows.size() > 1);
        for (TextView row : rows) {
            Rect shown = new Rect();
            assertTrue(row.getText() + " within the panel", row.getGlobalVisibleRect(shown) && box.contains(shown));
        }
        // its 关闭 key shows its word, which reads on the panel's fill, and closes the chooser
        TextView close = chooser.findViewById(R.id.indicator_setting_close_tv);
        int fill = ((GradientDrawable) chooser.findViewById(R.id.ll_kline_radiobutton_right_panel).getBackground()).getColor().getDefaultColor();
        assertTrue("关闭 shown", "关闭".contentEquals(close.getText()) && close.getWidth() > 0 && contrast(close.getCurrentTextColor(), fill) >= 4.5);
        close.performClick();
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** The trend's volume chart under the prices shows the bar of rebar's 21:01 trade (1500 lots, the day's most) the chart's full height, a quarter of the trend's. */
    @Test
    public void trendDrawsTheVolumeBarOfItsTrade() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        PbFFTrendView trend = find(page.getWindow().getDecorView(), PbFFTrendView.class);
        java.util.List<Integer> volumeColours = Arrays.asList(PbFFConstants.getTrendVolumeColor1(), PbFFConstants.getTrendVolumeColor2(), PbFFConstants.getTrendVolumeColor3());
        ArrayList<Float> bars = new ArrayList<>();
        trend.draw(new Canvas(Bitmap.createBitmap(trend.getWidth(), trend.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                if (x1 == x2 && volumeColours.contains(paint.getColor())) {
                    bars.add(Math.abs(y2 - y1));
                }
            }
        });
        assertTrue(bars.toString(), !bars.isEmpty() && java.util.Collections.max(bars) > trend.getHeight() / 6f);
    }

    /** A finger held at x, y of a chart's frame for a second, then lifted. */
    private static void longPress(View frame, float x, float y) {
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * 图表周期 from a futures option's drawer edits the option charts' cycles ("QQ"): 日K hidden
     * and 周K put in the tab bar, the page back shows 周K among its tabs and no 日K.
     */
    @Test
    public void cyclePageEditsTheTabsOfTheMarketsCharts() throws Exception {
        PbMarketDetailActivity page = open((short) 2100, "cu2701C72000", (short) 0);
        String[] keys = {"PREF_KEY_COMMON_QQ_CYCLE_NEW", "PREF_KEY_MORE_QQ_CYCLE_NEW", "PREF_KEY_HIDDEN_QQ_CYCLE_NEW"};
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            saved[i] = PbPreferenceEngine.getInstance().getString("MySettingConfig", keys[i], "");
        }
        try {
            Activity setting = openFromDrawer(page, R.id.menu_figure_tab_setting);
            assertEquals("QQ", started.intent.getStringExtra("market"));
            shadowOf(page).getNextStartedActivity(); // that page, the only one the tap opened
            assertEquals(null, shadowOf(page).getNextStartedActivity());
            choose(setting, "日K", "隐藏");
            choose(setting, "周K", "常用");
            leaveSetting();
            ArrayList<String> tabs = tabs(page);
            assertTrue(tabs.toString(), tabs.contains("周K") && !tabs.contains("日K"));
        } finally {
            for (int i = 0; i < keys.length; i++) {
                PbPreferenceEngine.getInstance().saveString("MySettingConfig", keys[i], saved[i]);
            }
        }
    }

    /** The tab bar's more-cycles list (its arrow) shows its 设置 row under the cycles, which opens the cycle page (周期设置). */
    @Test
    public void moreCyclesListShowsItsSettingRowWhichOpensTheCyclePage() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "cu2701", (short) 0);
        page.findViewById(R.id.iv_more).performClick();
        ShadowLooper.idleMainLooper();
        TextView row = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), TextView.class, "设置");
        assertTrue(row.isShown() && row.getHeight() > 0);
        row.performClick();
        assertEquals(PbQhCycleSettingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * 图表周期 from an index's drawer puts in the tab bar (常用) the cycles of the index chart's tabs, and only those;
     * the drawer has no 交易 row, which only the futures pages set, nor a 本地时间 switch.
     */
    @Test
    public void indexCyclePageListsTheIndexChartsTabs() throws Exception {
        PbMarketDetailActivity page = open((short) 1000, "000001", (short) 1);
        ArrayList<String> tabs = tabs(page);
        Activity setting = openFromDrawer(page, R.id.menu_figure_tab_setting);
        for (RadioGroup row : PbTradeOrderPageTest.views(setting.getWindow().getDecorView(), RadioGroup.class, new ArrayList<>())) {
            String cycle = ((TextView) row.getChildAt(0)).getText().toString();
            assertEquals(tabs + " " + cycle, tabs.contains(cycle), ((RadioButton) row.getChildAt(1)).isChecked());
        }
        // the drawer of a page that never sets a trade row (only the futures pages do) offers none
        assertNull(page.findViewById(R.id.menu_go_trade_page));
        // nor the outer markets' 本地时间 switch, which only the gold and outer-market holders bind
        assertEquals(View.GONE, page.findViewById(R.id.menu_wp_time_zone).getVisibility());
    }

    /** 上证指数's head more: its 领涨 (and 领跌) panel lists the Shanghai stocks that the quote server ranks by their change, 浦发银行 at 10.25. */
    @Test
    public void indexMorePanelListsItsLeadingStocks() throws Exception {
        open((short) 1000, "000001", (short) 1).findViewById(R.id.iv_detail_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        for (String tab : new String[]{"领涨", "领跌"}) {
            PbBankTransferTest.findByText(more.findViewById(R.id.hq_detail_qhxh_news_indicator), tab).performClick();
            ListView rows = find(more.getWindow().getDecorView(), ListView.class);
            PbBankTransferTest.waitUntil(() -> rows.getChildCount() > 0);
            ArrayList<TextView> first = PbTradeOrderPageTest.views(rows.getChildAt(0), TextView.class, new ArrayList<>());
            assertEquals(tab, "1 浦发银行 10.25", rows.getChildCount() + " " + first.get(0).getText() + " " + first.get(1).getText());
        }
    }

    /** The names of the chart's cycle tabs. */
    private static ArrayList<String> tabs(Activity page) {
        ArrayList<String> tabs = new ArrayList<>();
        for (TextView tab : PbTradeOrderPageTest.views(page.findViewById(R.id.rg_trend_kline), RadioButton.class, new ArrayList<>())) {
            tabs.add(tab.getText().toString());
        }
        return tabs;
    }

    /** 交易 in a futures option's drawer opens the trade page (802301) on the option, a trade account logged in. */
    @Test
    public void optionDrawersTradeRowOpensTheTradePage() throws Exception {
        PbMarketDetailActivity page = open((short) 2100, "cu2701C72000", (short) 0);
        PbMobileApplication.initApp(page); // the page in front (an earlier test's app tracked its own)
        page.findViewById(R.id.img_public_head_right_menu).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the drawer opened
        PbCodeInfo current = PbGlobalData.getInstance().getCurrentOption();
        int cid = PbBankTransferTest.login("880004", "444444");
        try {
            page.findViewById(R.id.menu_go_trade_page).performClick();
            ShadowLooper.idleMainLooper();
            Intent trade = shadowOf(page).getNextStartedActivity();
            assertEquals(802301, trade.getIntExtra("pageId", 0));
            assertEquals("cu2701C72000", trade.getStringExtra("code"));
        } finally {
            PbGlobalData.getInstance().setCurrentOption(current); // the trade pages' contract
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    /** On the cycle page, the place picked in the cycle's row. */
    private static void choose(Activity setting, String cycle, String place) {
        ViewGroup row = (ViewGroup) PbBankTransferTest.findByText(setting.getWindow().getDecorView(), cycle).getParent();
        PbBankTransferTest.findByText(row, place).performClick();
    }

    /**
     * 信号, served by the loopback's strategy server: the drawer's row shows, and 豆粕2701's
     * 5-minute K-line marks the breakout of the data file's 21:16 bar at its close; 周期 5m set
     * off on the row's page (beside the overall switch and the breeds), the mark goes.
     */
    @Test
    public void kLineShowsTheStrategySignalsThatTheSignalPageAllows() throws Exception {
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        Field strategy = PbStrategy.class.getDeclaredField("instance");
        strategy.setAccessible(true);
        strategy.set(null, null); // made anew, with the server setting, as in a run started so
        boolean fiveMinutes = PbSignalSettingActivity.getSingleCycleSetting("2");
        try {
            PbMarketDetailActivity page = open((short) 2001, "m2701", (short) 0);
            ((RadioGroup) page.findViewById(R.id.rg_trend_kline)).getChildAt(4).performClick();
            PbFFKLineView kLine = kLine(page);
            int bar = 0;
            while (kLine.getKLineRecords().get(bar).time != 211600) {
                bar++;
            }
            float[] mark = {kLine.getCordiXFromIndex(bar), kLine.getYFromPrice(kLine.getKLineRecords().get(bar).close)};
            PbBankTransferTest.waitUntil(() -> marked(kLine, mark));

            Activity setting = openFromDrawer(page, R.id.menu_signal_setting);
            View rows = setting.getWindow().getDecorView();
            assertTrue(PbBankTransferTest.findByText(rows, "显示技术信号") != null && PbBankTransferTest.findByText(rows, "品种 豆粕") != null);
            ((CheckBox) PbBankTransferTest.findByText(rows, "周期 5m")).setChecked(false);
            leaveSetting();
            assertTrue(!marked(kLine, mark));
        } finally {
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_TECH_SIGNAL_CYCLE_2", fiveMinutes);
            strategy.set(null, null);
        }
    }

    /** Whether the K-line, drawn, puts a mark (a filled circle) at the point. */
    private static boolean marked(PbFFKLineView kLine, float[] point) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(kLine.getWidth(), kLine.getHeight(), Bitmap.Config.ARGB_8888));
        kLine.draw(canvas);
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            if (Math.abs(shadowOf(canvas).getDrawnCircle(i).centerX - point[0]) < 1 && Math.abs(shadowOf(canvas).getDrawnCircle(i).centerY - point[1]) < 1) {
                return true;
            }
        }
        return false;
    }

    /** The drawer opened and one of its rows tapped: the setting page that it opens, shown in the detail's place. */
    private Activity openFromDrawer(Activity page, int row) throws Exception {
        page.findViewById(R.id.img_public_head_right_menu).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the drawer opened
        assertEquals(View.VISIBLE, page.findViewById(row).getVisibility());
        page.findViewById(row).performClick();
        started = shadowOf(page).getNextStartedActivityForResult();
        detail.pause().stop();
        setting = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup();
        return setting.get();
    }

    /** Back from the setting page to the detail, which gets its result if it asked for one and shows again. */
    private void leaveSetting() {
        setting.get().onBackPressed();
        Intent result = shadowOf(setting.get()).getResultIntent();
        int code = shadowOf(setting.get()).getResultCode();
        setting.pause().stop().destroy();
        setting = null;
        detail.restart();
        if (started.requestCode >= 0) {
            shadowOf(detail.get()).receiveResult(started.intent, code, result);
        }
        detail.resume();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A contract's detail page in the white theme, then 黑色主题 from its drawer, then the page
     * opened anew in that theme: each time its title, price head, chart and tick column lie on the
     * theme's page colour (the heads lightly tinted) under texts that stand out from it, and its
     * bottom bar's labels stand out from the bar; so does the head's more panel (盘口), opened
     * before the switch and again after it, and the trend's and the 日K's long-press panels, each of its texts on its fill,
     * and the drawer's choice (成交明细排序's) on the drawer's fill after it,
     * and, opened anew, the drawing tools' keys (画线) on their bar.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the order book drawn as shown
    public void detailPageShowsOnTheThemesPageColour() throws Exception {
        open((short) 2000, "rb2701", (short) 0);
        showsOnThePageColour(detail.get(), FUTURES_HEAD);
        chartPanelsReadOnTheirFill(detail.get());
        detail.get().findViewById(R.id.iv_detail_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pb_hq_detail_more_close).performClick();
        chooseBlackTheme(detail.get());
        // the drawer's rows name their choice (成交明细排序's) readably on its fill
        assertReadsOnItsFill(detail.get().findViewById(R.id.menu_right_cjmx_setting).findViewById(R.id.tv_content));
        showsOnThePageColour(detail.get(), FUTURES_HEAD);
        chartPanelsReadOnTheirFill(detail.get());
        morePanelShowsOnThePageColour(detail.get());
        detail.pause().stop().destroy();
        open((short) 2000, "rb2701", (short) 0);
        showsOnThePageColour(detail.get(), FUTURES_HEAD);
        // 日K's 画线 (as the drawing tests): the drawing tools' keys read on their bar
        ((RadioGroup) detail.get().findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        ((View) find(find(detail.get().getWindow().getDecorView(), PbHqBottomMenuPanel.class, null), TextView.class, "画线").getParent()).performClick();
        for (TextView key : PbTradeOrderPageTest.views(detail.get().findViewById(R.id.pb_line_button_parent), TextView.class, new ArrayList<>())) {
            assertReadsOnItsFill(key);
        }
    }

    /**
     * A stock's (600000) and a futures option's (cu2701C72000) detail pages, 黑色主题 chosen from
     * each one's drawer: the stock's head labels, and each page's chart, tick column and trend
     * tabs, lie on the black theme's page colour under texts that stand out from it; so does the
     * option's 盘口, its own figures among its values, each beside its label.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void otherMarketsDetailPagesShowOnTheBlackThemesPageColour() throws Exception {
        open((short) 1000, "600000", (short) 0);
        chooseBlackTheme(detail.get());
        showsOnThePageColour(detail.get(), new int[0], "最高", "换手率");
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
        detail.pause().stop().destroy();
        open((short) 2100, "cu2701C72000", (short) 0);
        chooseBlackTheme(detail.get());
        showsOnThePageColour(detail.get(), FUTURES_HEAD);
        morePanelShowsOnThePageColour(detail.get());
        View vega = ShadowDialog.getLatestDialog().findViewById(R.id.tv_pk_hq_vega_content);
        ViewGroup row = (ViewGroup) vega.getParent();
        assertEquals("Vega", ((TextView) row.getChildAt(row.indexOfChild(vega) - 1)).getText().toString());
    }

    /**
     * The 更多 panel's tab header names the page that it opens on, its other tabs hidden: 盘口 from the head's
     * more, 明细 from the bottom bar's 更多, whose ticks read on its fill.
     */
    @Test
    public void morePanelNamesThePageItOpensOn() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        page.findViewById(R.id.iv_detail_more).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("盘口"), tabsShown(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.pb_hq_detail_more_close).performClick();
        View bar = find(page.getWindow().getDecorView(), PbHqBottomMenuPanel.class, null);
        ((View) find(bar, TextView.class, "更多").getParent()).performClick();
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "明细").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("明细"), tabsShown(ShadowDialog.getLatestDialog()));
        View list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PbQhMxView.class);
        // the ticks come in the quote server's answer, which the data thread hands on to the page
        PbBankTransferTest.waitUntil(() -> !PbTradeOrderPageTest.views(list, TextView.class, new ArrayList<>()).isEmpty());
        ArrayList<TextView> ticks = PbTradeOrderPageTest.views(list, TextView.class, new ArrayList<>());
        assertTrue(!ticks.isEmpty());
        for (TextView tick : ticks) {
            assertTrue(tick.getText() + " readable", contrast(tick.getCurrentTextColor(), behind(tick)) >= 4.5);
        }
    }

    /** A stock option's 明细, from its bottom bar: its tick (0.31 traded) reads at the contract's own price scale, 0.3100. */
    @Test
    public void stockOptionTicksReadAtTheContractsPriceScale() throws Exception {
        PbMarketDetailActivity page = open((short) 9000, "10006001", (short) 0);
        View bar = find(page.getWindow().getDecorView(), PbHqBottomMenuPanel.class, null);
        ((View) find(bar, TextView.class, "明细").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        View list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PbQhMxView.class);
        // the tick comes in the quote server's answer, which the data thread hands on to the page
        PbBankTransferTest.waitUntil(() -> !PbTradeOrderPageTest.views(list, TextView.class, new ArrayList<>()).isEmpty());
        ArrayList<TextView> ticks = PbTradeOrderPageTest.views(list, TextView.class, new ArrayList<>());
        assertEquals(1, ticks.size());
        assertTrue(ticks.get(0).getText().toString(), ticks.get(0).getText().toString().contains("   0.3100   "));
    }

    /** The tab names that the more panel's header shows. */
    private static ArrayList<String> tabsShown(Dialog more) {
        ArrayList<String> names = new ArrayList<>();
        for (TextView tab : PbTradeOrderPageTest.views(more.findViewById(R.id.hq_detail_qhxh_news_indicator), TextView.class, new ArrayList<>())) {
            if (tab.isShown() && tab.getWidth() > 0) {
                names.add(tab.getText().toString());
            }
        }
        return names;
    }

    /**
     * A futures option's 盘口 (the head's more): its own figures are the ones their labels name, worked out
     * from its last price and its underlying's (沪铜2701 above the call's 72000 strike).
     */
    @Test
    public void optionPankouShowsTheFiguresItsLabelsName() throws Exception {
        open((short) 2100, "cu2701C72000", (short) 0);
        detail.get().findViewById(R.id.iv_detail_more).performClick();
        ShadowLooper.idleMainLooper();
        Dialog more = ShadowDialog.getLatestDialog();
        PbStockRecord copper = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData(copper, (short) 2000, "cu2701", 0));
        int underlying = Integer.parseInt(PbViewTools.getStringByFieldID(copper, 5));
        int last = Integer.parseInt(beside(more, "最新"));
        assertEquals(String.format("%.2f", (float) underlying / last), beside(more, "杠杆率"));
        assertEquals(String.valueOf(underlying - 72000), beside(more, "内在价值"));
        assertEquals(String.valueOf(last - underlying + 72000), beside(more, "时间价值"));
        more.findViewById(R.id.pb_hq_detail_more_close).performClick();
    }

    /** The value that stands beside a label in a panel's row. */
    private static String beside(Dialog panel, String label) {
        View shown = PbBankTransferTest.findByText(panel.getWindow().getDecorView(), label);
        ViewGroup row = (ViewGroup) shown.getParent();
        return ((TextView) row.getChildAt(row.indexOfChild(shown) + 1)).getText().toString();
    }

    /** The futures head's labels and a volume (the title's texts are checked on every page). */
    private static final int[] FUTURES_HEAD = {R.id.tv_detail_qhxh_selljia_name, R.id.tv_detail_qhxh_sell_liang,
            R.id.tv_detail_qhxh_buyjia_name, R.id.tv_detail_qhxh_ccl_name};

    /** 黑色主题 tapped in the detail page's drawer. */
    private static void chooseBlackTheme(Activity page) {
        page.findViewById(R.id.img_public_head_right_menu).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the drawer opened
        PbBankTransferTest.findByText(page.findViewById(R.id.menu_ui_theme), "黑色主题").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PbThemeManager.THEME_BLACK, PbThemeManager.getInstance().getCurrentThemeId());
    }

    private static void showsOnThePageColour(Activity page, int[] ids, String... labels) {
        int colour = PbThemeManager.getInstance().getColorById("c_4_1");
        View shown = page.getWindow().getDecorView();
        ArrayList<TextView> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(page.findViewById(id));
        }
        for (String label : labels) {
            texts.add((TextView) PbBankTransferTest.findByText(shown, label));
        }
        texts.add(page.findViewById(R.id.tv_llayout_middle_up));
        texts.add(page.findViewById(R.id.tv_title_code));
        for (TextView text : texts) {
            int behind = behind(text);
            assertEquals(text.getText() + " opaque", 0xFF, Color.alpha(behind));
            assertTrue(text.getText() + " near the page colour", contrast(behind, colour) < 1.3);
            assertTrue(text.getText() + " readable", contrast(text.getCurrentTextColor(), behind) >= 4.5);
        }
        assertEquals(colour, behind(find(shown, PbFFTrendView.class)));
        assertEquals(colour, behind((View) page.findViewById(R.id.rg_trend_kline).getParent())); // the trend tabs
        PbFFWuDangView ticks = find(shown, PbFFWuDangView.class);
        assertEquals(colour, behind(ticks));
        // the order book's volumes (the column's right quarter, its first ten rows) drawn readable on it
        Bitmap drawn = Bitmap.createBitmap(ticks.getWidth(), ticks.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(colour);
        ticks.draw(new Canvas(drawn));
        double best = 0;
        for (int x = drawn.getWidth() * 3 / 4; x < drawn.getWidth(); x++) {
            for (int y = 0; y < PbViewTools.dip2px(16) * 10; y++) {
                best = Math.max(best, contrast(drawn.getPixel(x, y), colour));
            }
        }
        assertTrue("volumes readable", best >= 4.5);
        int bar = PbThemeManager.getInstance().getColorById("c_24_5");
        for (TextView label : PbTradeOrderPageTest.views(find(shown, PbHqBottomMenuPanel.class, null), TextView.class, new ArrayList<>())) {
            assertTrue(label.getText() + " readable on the bottom bar", contrast(label.getCurrentTextColor(), bar) >= 4.5);
        }
    }

    /**
     * The trend long-pressed, then the 日K: each text of their panels reads on the panel's fill, 4.5:1 at least, as do the keys of the 日K
     * panel's 历史分时; the trend shown again.
     */
    private static void chartPanelsReadOnTheirFill(Activity page) throws InterruptedException {
        View shown = page.getWindow().getDecorView();
        longPress(find(shown, PbFFTrendFrame.class), find(shown, PbFFTrendView.class).getWidth() / 2f, 10);
        readsOnItsFill(page.findViewById(R.id.ll_pop_trendline_info));
        PbFFKLineFrame frame = pressDayK(page, shown);
        readsOnItsFill(frame.findViewById(R.id.ll_pop_kline_info));
        finger(page, frame.findViewById(R.id.ll_kline_popinof_trend_history)); // 历史分时: its keys and date read on its fill
        for (int id : new int[]{R.id.trend_history_preday, R.id.pb_trend_history_date_tv, R.id.trend_history_nextday, R.id.trend_history_close}) {
            assertReadsOnItsFill(page.findViewById(id));
        }
        page.findViewById(R.id.trend_history_close).performClick();
        ((RadioGroup) shown.findViewById(R.id.rg_trend_kline)).getChildAt(0).performClick();
    }

    private static void readsOnItsFill(View panel) {
        int fill = ((GradientDrawable) panel.getBackground()).getColor().getDefaultColor();
        for (TextView text : PbTradeOrderPageTest.views(panel, TextView.class, new ArrayList<>())) {
            assertTrue(text.getText() + " readable", !text.isShown() || contrast(text.getCurrentTextColor(), fill) >= 4.5);
        }
    }

    /** The head's more panel (盘口) tapped open: its labels and values lie on c_4_1, read on it and are wholly shown. */
    private static void morePanelShowsOnThePageColour(Activity page) {
        page.findViewById(R.id.iv_detail_more).performClick();
        ShadowLooper.idleMainLooper();
        Dialog more = ShadowDialog.getLatestDialog();
        int colour = PbThemeManager.getInstance().getColorById("c_4_1");
        ArrayList<TextView> texts = PbTradeOrderPageTest.views(more.findViewById(R.id.pb_qq_xd_flipper), TextView.class, new ArrayList<>());
        texts.add(more.findViewById(R.id.pb_hq_detail_more_close));
        assertTrue("values labelled", texts.contains(PbBankTransferTest.findByText(more.getWindow().getDecorView(), "买量")));
        Rect shown = new Rect();
        for (TextView text : texts) {
            assertEquals(text.getText() + " on the page colour", colour, behind(text));
            assertTrue(text.getText() + " readable", contrast(text.getCurrentTextColor(), colour) >= 4.5);
            assertTrue(text.getText() + " wholly shown", text.getGlobalVisibleRect(shown) && shown.height() == text.getHeight());
        }
        more.findViewById(R.id.pb_hq_detail_more_close).performClick();
    }

    /** The colour that the view or its nearest painted parent fills it with; 0 for none (the window's). */
    public static int behind(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getBackground() instanceof ColorDrawable) {
                return ((ColorDrawable) ((View) p).getBackground()).getColor();
            }
        }
        return 0;
    }

    /** Asserts that the text lies on an opaque fill (its own or its nearest painted parent's) and reads on it: 4.5:1 at least. */
    public static void assertReadsOnItsFill(TextView text) {
        int behind = behind(text);
        assertEquals(text.getText() + " opaque", 0xFF, Color.alpha(behind));
        assertTrue(text.getText() + " readable", contrast(text.getCurrentTextColor(), behind) >= 4.5);
    }

    public static double contrast(int a, int b) {
        double la = Color.luminance(a) + 0.05;
        double lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }
    private PbMarketDetailActivity open(short market, String code, short groupFlag) throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("market", market);
        intent.putExtra("code", code);
        intent.putExtra("groupflag", groupFlag);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, list, intent, false));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(PbMarketDetailActivity.class.getName(), started.getComponent().getClassName());
        detail = Robolectric.buildActivity(PbMarketDetailActivity.class, started).setup().visible();
        PbMarketDetailActivity page = detail.get();
        // the engine answers the detail's trend and tick queries on the data thread
        for (int i = 0; i < 500 && !hasTrend(page); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** The K-line that a cycle's tab shows, once it has bars. */
    private static PbFFKLineView kLine(Activity page) throws InterruptedException {
        PbFFKLineView kLine = null;
        for (int i = 0; i < 500 && (kLine == null || kLine.m_iShowNum == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            kLine = find(page.getWindow().getDecorView(), PbFFKLineView.class);
        }
        return kLine;
    }

    private static boolean hasTrend(Activity page) {
        PbFFTrendView trend = find(page.getWindow().getDecorView(), PbFFTrendView.class);
        return trend != null && !trend.mTrendDataFiveArray.isEmpty();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 恒指2612's page (an outer market's, its book laid out as a stock's): its 09:16 tick of 120 lots reads 120 beside the chart, in the contract's own volume unit (1), not 1. */
    @Test
    public void outerFuturesTickBesideTheChartReadsInTheContractsVolumeUnit() throws Exception {
        PbMarketDetailActivity page = open((short) 6000, "HSI2612", (short) 0);
        PbFFWuDangView book = find(page.getWindow().getDecorView(), PbFFWuDangView.class);
        PbBankTransferTest.waitUntil(() -> book.getPankouLines().stream().anyMatch(line -> "09:16".equals(line[0])));
        assertTrue(book.getPankouLines().stream().anyMatch(line -> Arrays.equals(new String[]{"09:16", "20050", "120"}, line)));
    }

    /** A futures page's bottom bar shows no key that a tap leaves unanswered (the page answers no 买入 or 卖出 key). */
    @Test
    public void futuresBottomBarShowsNoKeyThatDoesNothing() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        for (int id : new int[]{R.id.btn_detail_buttom_buy, R.id.btn_detail_buttom_sell}) {
            View key = page.findViewById(id);
            assertTrue(((TextView) key).getText() + " answered", !key.isShown() || key.hasOnClickListeners());
        }
    }

    /** A futures page's bottom bar, 闪电下单 among its keys, shows each key's word whole on one line within its key. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the words measured as shown
    public void bottomBarShowsEachKeysWordWhole() throws Exception {
        PbMarketDetailActivity page = open((short) 2000, "rb2701", (short) 0);
        Rect shown = new Rect();
        for (TextView word : PbTradeOrderPageTest.views(page.findViewById(R.id.bottom_menu_panel), TextView.class, new ArrayList<>())) {
            String text = word.getText().toString();
            assertTrue(text + " whole", word.getLineCount() == 1 && word.getPaint().measureText(text) <= word.getWidth()
                    && word.getGlobalVisibleRect(shown) && shown.height() == word.getHeight());
        }
    }
}
