package com.galrero.pbmobile.customui.quick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.hqdetail.PbTradeZiJinBanner;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendView;
import com.galrero.pbmobile.settings.PbQhKmkmPriceSettingActivity;
import com.galrero.pbmobile.stockdetail.PbDetailDrawLineSettingActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.PbTradeOrderPageTest;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J14: a quick order from a detail page's 闪电下单 bar goes to the trade engine at the price kind its drawer's page chose (对手价超一: one tick beyond the opposite price), and is cancelled when its auto-cancel time is up. */
@RunWith(RobolectricTestRunner.class)
public class PbQuickTradePopWindowTest {

    private final PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
    private int mode;
    private boolean chaoYi;
    private int status;
    private int top;
    private int cid;
    private ActivityController<PbMarketDetailActivity> detail;

    /** The quote and trade engines started, account 880002 logged in as the current one. */
    @Before
    public void logIn() throws InterruptedException {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        mode = prefs.getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
        chaoYi = prefs.getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
        status = PbMobileApplication.APP_STATUS;
        top = PbUIManager.getInstance().getTopPageId();
        PbMobileApplication.APP_STATUS = 1;
        cid = PbBankTransferTest.login("880002", "222222");
    }

    /** The detail page closed, the price kind, the login and the app's state as they were. */
    @After
    public void logOut() {
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        prefs.saveInt("MySettingConfig", "DefaultKMKMMode_QH", mode);
        prefs.saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", chaoYi);
        PbJYDataManager.getInstance().logoutAccount(cid);
        PbMobileApplication.APP_STATUS = status;
        PbUIManager.getInstance().registerTop(top);
    }

    @Test
    public void quickBuyGoesToTheTradeEngineAtTheChosenPriceKindAndIsAutoCancelled() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        String wtbh = null;
        try {
            // quick orders at the own side's price (挂单价), so the buy waits below the last price
            detail = quickBuyAt("rb2701", "挂单价");
            PbTradeData data = jy.getCurrentTradeData();

            // the order works at the best bid (3524); the page hears the reply of the request the bar registered
            String[] order = awaitLastOrder(cid, data);
            wtbh = order[3];
            assertArrayEquals(new String[]{"rb2701", "3524.00", "0"}, Arrays.copyOf(order, 3));
            ShadowLooper.idleMainLooper();
            assertEquals("委托已发送", ShadowToast.getTextOfLatestToast());

            // the page queued the order number of the reply: still working after the quick
            // orders' auto-cancel time (10 s by default), it is cancelled
            for (int i = 0; i < 300 && !"3".equals(order[2]); i++) {
                ShadowLooper.idleMainLooper();
                jy.Request_DRWT(cid, 1, 2);
                Thread.sleep(50);
                order = lastOrder(data);
            }
            assertArrayEquals(new String[]{wtbh, "3"}, new String[]{order[3], order[2]});
        } finally {
            if (wtbh != null) {
                jy.Request_Cancel(cid, 1, 2, wtbh); // the engine's orders as they were
            }
        }
    }

    /**
     * The contract's detail page, opened as the quote list opens it; its drawer's 快买快卖默认价格 page set to the
     * price kind; the 闪电下单 bar's buy key tapped.
     */
    private static ActivityController<PbMarketDetailActivity> quickBuyAt(String code, String kind) {
        ActivityController<PbMarketDetailActivity> detail = openBar(code, kind);
        PbQuickTradePopWindow bar = detail.get().findViewById(com.galrero.pbmobile.R.id.ind_detail_qhxh_bottom_quick_trade_window);
        PbJYDataManager.getInstance().getCurrentTradeData().SetDRWT(null);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
        return detail;
    }

    /** The contract's detail page with the price kind chosen and its 闪电下单 bar shown. */
    private static ActivityController<PbMarketDetailActivity> openBar(String code, String kind) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("market", code.startsWith("m") ? (short) 2001 : (short) 2000); // 豆粕 on 大商所
        intent.putExtra("code", code);
        intent.putExtra("groupflag", (short) 0);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, list, intent, false));
        ShadowLooper.idleMainLooper();
        ActivityController<PbMarketDetailActivity> detail = Robolectric.buildActivity(PbMarketDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible();
        View root = detail.get().getWindow().getDecorView();
        root.findViewById(com.galrero.pbmobile.R.id.img_public_head_right_menu).performClick();
        ShadowLooper.idleMainLooper();
        root.findViewById(com.galrero.pbmobile.R.id.menu_kmkm_price).performClick();
        PbQhKmkmPriceSettingActivity kinds = Robolectric.buildActivity(PbQhKmkmPriceSettingActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        PbBankTransferTest.findByText(kinds.getWindow().getDecorView(), kind).performClick();
        kinds.onBackPressed();
        ((View) PbBankTransferTest.findByText(root, "闪电下单").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        PbQuickTradePopWindow bar = root.findViewById(com.galrero.pbmobile.R.id.ind_detail_qhxh_bottom_quick_trade_window);
        assertTrue(bar.isShow());
        return detail;
    }

    /** The day's last order once the engine lists one (10 s at most). */
    private static String[] awaitLastOrder(int cid, PbTradeData data) throws InterruptedException {
        String[] order = null;
        for (int i = 0; i < 200 && order == null; i++) {
            ShadowLooper.idleMainLooper();
            PbJYDataManager.getInstance().Request_DRWT(cid, 1, 2);
            Thread.sleep(50);
            order = lastOrder(data);
        }
        return order;
    }

    @Test
    public void barShowsThePositionAndTheLotsThatCanBeOpened() throws Exception {
        detail = openBar("rb2701", "对手价");
        View root = detail.get().getWindow().getDecorView();
        // no rb2701 held; 50,000 available holds the margin (3525 * 10 * 10%) of 14 lots
        PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "可开 14") != null);
        assertTrue(PbBankTransferTest.findByText(root, "持仓 多0 空0").isShown());
    }

    /** The fund banner shown with the bar names the account's money before any fill (50,000 available). */
    @Test
    public void fundBannerShowsTheAccountsMoneyOnceTheBarOpens() throws Exception {
        detail = openBar("rb2701", "对手价");
        TextView available = detail.get().findViewById(com.galrero.pbmobile.R.id.tv_avaliable);
        PbBankTransferTest.waitUntil(() -> available.getText().toString().matches("可用:  \\d+\\.\\d\\d"));
    }

    /** In the black theme the fund banner and the mini order book shown with the bar read on their fills. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // in a sandbox of its own: the theme goes to every page that other tests leave open
    public void bannerAndOrderBookReadInTheBlackTheme() throws Exception {
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_BLACK);
        try {
            detail = openBar("rb2701", "对手价");
            View root = detail.get().getWindow().getDecorView();
            TextView available = root.findViewById(com.galrero.pbmobile.R.id.tv_avaliable);
            PbBankTransferTest.waitUntil(() -> available.getText().toString().startsWith("可用:"));
            for (View part : new View[]{PbMarketDetailTest.find(root, PbTradeZiJinBanner.class), PbMarketDetailTest.find(root, PbQuickTradeMiniPankou.class)}) {
                for (TextView text : PbTradeOrderPageTest.views(part, TextView.class, new ArrayList<>())) {
                    if (text.isShown()) {
                        PbMarketDetailTest.assertReadsOnItsFill(text);
                    }
                }
            }
        } finally {
            PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * On the default screen the bar, the mini order book and the fund banner take the place of the head and the
     * bottom bar that the page hides: the trend chart stays shown above them, and the bar lies wholly on the screen.
     */
    @Test
    public void openBarLeavesTheTrendChartShown() throws Exception {
        detail = openBar("rb2701", "对手价");
        View root = detail.get().getWindow().getDecorView();
        PbFFTrendView trend = PbMarketDetailTest.find(root, PbFFTrendView.class);
        assertTrue("chart shown", trend.isShown() && trend.getHeight() > 0);
        Rect shown = new Rect();
        View bar = root.findViewById(com.galrero.pbmobile.R.id.ind_detail_qhxh_bottom_quick_trade_window);
        assertTrue("bar wholly shown", bar.getGlobalVisibleRect(shown) && shown.height() == bar.getHeight());
    }

    @Test
    public void fillOfAQuickBuyReachesTheFundBannerAndTheBar() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        try {
            // a buy at the best ask (3526) fills at the last price (3525): its margin, 3525 * 10 * 10%, is taken
            detail = quickBuyAt("rb2701", "对手价");
            View root = detail.get().getWindow().getDecorView();
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "可用:  46475.00") != null);
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "持仓 多1 空0") != null);
        } finally {
            // the lot is closed at the last price, so the account's money is as it was
            PbTradeData data = jy.getCurrentTradeData();
            jy.Request_Order(cid, 0, 0, (short) 2000, "rb2701", 1, 3524, 1);
            PbBankTransferTest.waitUntil(() -> jy.Request_DRWT(cid, 1, 2) >= 0 && lastOrder(data) != null && "3524.00".equals(lastOrder(data)[1]));
        }
    }

    /** A lot bought from the bar is revalued on the fund banner when others trade: its 浮动盈亏 and 权益 follow. */
    @Test
    public void fundBannerFollowsATradeOfOthers() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        double before = lastMeal();
        try {
            // of no volume, so the day's figures stay; under the best ask (2896), where a buy at 对手价 fills
            PbHQService.pushTick((short) 2001, "m2701", 2895, 0);
            detail = quickBuyAt("m2701", "对手价");
            View root = detail.get().getWindow().getDecorView();
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "持仓 多1 空0") != null);
            PbHQService.pushTick((short) 2001, "m2701", 2905, 0); // 10 tons 10 higher
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "浮动盈亏:  100.00") != null
                    && PbBankTransferTest.findByText(root, "权益:  50100.00") != null);
        } finally {
            // the lot closed at its price, and the price as it was
            PbHQService.pushTick((short) 2001, "m2701", 2895, 0);
            jy.Request_Order(cid, 0, 0, (short) 2001, "m2701", 1, 2895, 1);
            PbBankTransferTest.waitUntil(() -> jy.Request_Position(cid, 1, 2) >= 0 && !String.valueOf(jy.getCurrentTradeData().GetHoldStock()).contains("m2701"));
            PbHQService.pushTick((short) 2001, "m2701", before, 0);
        }
    }

    /** A quick buy working at the best bid (2894) fills when others trade there: the bar shows the lot. */
    @Test
    public void workingQuickBuyFillsWhenOthersTradeAtItsPrice() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        double before = lastMeal();
        String[] order = null;
        try {
            PbHQService.pushTick((short) 2001, "m2701", 2895, 0); // over the best bid, where a buy at 挂单价 works
            detail = quickBuyAt("m2701", "挂单价");
            View root = detail.get().getWindow().getDecorView();
            order = awaitLastOrder(cid, jy.getCurrentTradeData());
            assertArrayEquals(new String[]{"2894.00", "0"}, new String[]{order[1], order[2]});
            PbHQService.pushTick((short) 2001, "m2701", 2894, 0);
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "持仓 多1 空0") != null);
        } finally {
            // the order cancelled if it still works, the lot closed at its price, and the price as it was
            jy.Request_Cancel(cid, 1, 2, order == null ? "" : order[3]);
            PbHQService.pushTick((short) 2001, "m2701", 2894, 0);
            jy.Request_Order(cid, 0, 0, (short) 2001, "m2701", 1, 2894, 1);
            PbBankTransferTest.waitUntil(() -> jy.Request_Position(cid, 1, 2) >= 0 && !String.valueOf(jy.getCurrentTradeData().GetHoldStock()).contains("m2701"));
            PbHQService.pushTick((short) 2001, "m2701", before, 0);
        }
    }

    /** m2701's last price (豆粕, whose price other tests also move and put back; rb2701's and cu2701's ticks are read by the detail tests). */
    public static double lastMeal() {
        com.galrero.hqunit.data.PbStockRecord quote = new com.galrero.hqunit.data.PbStockRecord();
        com.galrero.pbkit.hq.PbHQDataManager.getInstance().getHQData(quote, (short) 2001, "m2701", 0);
        return Double.parseDouble(com.galrero.uimanager.data.tools.PbViewTools.getStringByFieldID(quote, 5));
    }

    /**
     * The bar's 交易 opens the order page; closed, it leaves the detail page unresumed, as the start
     * command's host does, so the pushes go past the page, and a quick buy's reply shows its fill on the bar.
     */
    @Test
    public void fillOfAQuickBuyShowsOnTheBarByItsReplyAfterTheOrderPageClosed() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        try {
            detail = openBar("rb2701", "对手价");
            View root = detail.get().getWindow().getDecorView();
            PbQuickTradePopWindow bar = root.findViewById(com.galrero.pbmobile.R.id.ind_detail_qhxh_bottom_quick_trade_window);
            PbMobileApplication.initApp(detail.get()); // the page in front, which opens what it taps
            PbBankTransferTest.findByText(bar, "交易").performClick();
            Intent[] started = new Intent[1];
            PbBankTransferTest.waitUntil(() -> (started[0] = shadowOf(detail.get()).peekNextStartedActivity()) != null);
            ActivityController<PbTradeDetailActivity> order = Robolectric.buildActivity(PbTradeDetailActivity.class, started[0]).setup();
            order.get().onBackPressed();
            order.pause().stop().destroy();
            ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "持仓 多1 空0") != null);
        } finally {
            // the lot is closed at the last price, so the account's money is as it was
            PbTradeData data = jy.getCurrentTradeData();
            jy.Request_Order(cid, 0, 0, (short) 2000, "rb2701", 1, 3524, 1);
            PbBankTransferTest.waitUntil(() -> jy.Request_Position(cid, 1, 2) >= 0 && !String.valueOf(data.GetHoldStock()).contains("rb2701"));
        }
    }

    /**
     * 三键 chosen in the drawer lays the bar out with 平仓 beside 买入 and 卖出; a long lot bought there, 反手
     * closes it and, once the close is answered, opens a short lot, which 平仓 closes again.
     */
    @Test
    public void threeKeyStyleFromTheDrawerAndReverseTurnsTheLongLotShort() throws Exception {
        int style = prefs.getInt("MySettingConfig", "ISQHQuickTradeStyle", 0);
        try {
            // a buy at the best ask (3526) fills at the last price (3525)
            detail = quickBuyAt("rb2701", "对手价");
            View root = detail.get().getWindow().getDecorView();
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "持仓 多1 空0") != null);
            root.findViewById(com.galrero.pbmobile.R.id.img_public_head_right_menu).performClick();
            ShadowLooper.idleMainLooper();
            PbBankTransferTest.findByText(root.findViewById(com.galrero.pbmobile.R.id.menu_kmkm_ui_style), "三键").performClick();
            PbQuickTradePopWindow bar = root.findViewById(com.galrero.pbmobile.R.id.ind_detail_qhxh_bottom_quick_trade_window);
            ViewGroup keys = (ViewGroup) bar.getChildAt(1);
            assertEquals("买入 卖出 平仓 反手", ((TextView) keys.getChildAt(0)).getText() + " " + ((TextView) keys.getChildAt(1)).getText()
                    + " " + ((TextView) keys.getChildAt(2)).getText() + " " + ((TextView) keys.getChildAt(3)).getText());

            PbBankTransferTest.findByText(bar, "反手").performClick();
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "持仓 多0 空1") != null);
            PbBankTransferTest.findByText(bar, "平仓").performClick();
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "持仓 多0 空0") != null);
        } finally {
            prefs.saveInt("MySettingConfig", "ISQHQuickTradeStyle", style);
        }
    }

    /**
     * 反手 on a long lot that a working close (at 9999) already holds: its close is refused, and the push of that
     * other order, come first, opens no short lot.
     */
    @Test
    public void reverseOpensNoLotOnThePushOfAnotherOrder() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        PbTradeData data = jy.getCurrentTradeData();
        String[] order = null;
        try {
            detail = quickBuyAt("rb2701", "对手价");
            View root = detail.get().getWindow().getDecorView();
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "持仓 多1 空0") != null);
            jy.Request_Order(cid, 0, 0, (short) 2000, "rb2701", 1, 9999, 1);
            Thread.sleep(200); // its pushes wait on the main looper
            PbBankTransferTest.findByText(root, "反手").performClick();
            ShadowLooper.idleMainLooper();
            data.SetDRWT(null);
            order = awaitLastOrder(cid, data);
            assertEquals("9999.00", order[1]);
        } finally {
            jy.Request_Cancel(cid, 1, 2, order == null ? "" : order[3]);
            jy.Request_Order(cid, 0, 0, (short) 2000, "rb2701", 1, 3524, 1);
            PbBankTransferTest.waitUntil(() -> jy.Request_Position(cid, 1, 2) >= 0 && !String.valueOf(data.GetHoldStock()).contains("rb2701"));
        }
    }

    @Test
    public void quickBuyAtTheOppositePricePlusOneGoesOneTickAboveTheBestAsk() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        detail = quickBuyAt("cu2701", "对手价超一");
        // the best ask (72160) and one tick of cu2701 (10) beyond it
        String[] bought = awaitLastOrder(cid, jy.getCurrentTradeData());
        // the account as it was: the order cancelled while it works, or the lot it bought closed at the
        // last price (a sell at any price fills there)
        jy.Request_Cancel(cid, 1, 2, bought[3]);
        jy.Request_Order(cid, 0, 0, (short) 2000, "cu2701", 1, 1, 1);
        assertArrayEquals(new String[]{"cu2701", "72170.00"}, Arrays.copyOf(bought, 2));
    }

    /**
     * The logged-in account's position and working order on the shown contract are lines on its
     * chart: a quick buy at 对手价 fills at the last price (3525), one at 挂单价 then works at the best bid (3524), and
     * its push redraws the chart at once; once 画线工具's 委托线 is off, only the position's line stays; on again, the
     * order's line leaves the chart as soon as the quick orders' auto-cancel (10 s) has cancelled the order.
     */
    @Test
    public void positionAndWorkingOrderShowAsLinesOnTheChartAsTheirSwitchesSay() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        String wtbh = null;
        try {
            quickBuyAt("rb2701", "对手价").pause().stop().destroy();
            detail = openBar("rb2701", "挂单价");
            View root = detail.get().getWindow().getDecorView();
            PbFFTrendView chart = PbMarketDetailTest.find(root, PbFFTrendView.class);
            shadowOf(chart).clearWasInvalidated();
            PbQuickTradePopWindow bar = root.findViewById(com.galrero.pbmobile.R.id.ind_detail_qhxh_bottom_quick_trade_window);
            ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
            PbTradeData data = jy.getCurrentTradeData();
            PbBankTransferTest.waitUntil(() -> shadowOf(chart).wasInvalidated() && lastOrder(data) != null
                    && "3524.00 0".equals(lastOrder(data)[1] + " " + lastOrder(data)[2]));
            wtbh = lastOrder(data)[3];
            // the bar closed with the back key, so that the chart has its height at this screen size
            detail.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            PbBankTransferTest.waitUntil(() -> PbMarketDetailTest.drawnTexts(chart).containsAll(Arrays.asList("多今 1 3525", "买开 1 3524")));

            switchEntrustLine(root);
            List<String> drawn = PbMarketDetailTest.drawnTexts(chart);
            assertTrue(drawn.toString(), drawn.contains("多今 1 3525") && !drawn.contains("买开 1 3524"));

            switchEntrustLine(root);
            assertTrue(PbMarketDetailTest.drawnTexts(chart).contains("买开 1 3524"));
            shadowOf(chart).clearWasInvalidated();
            for (int i = 0; i < 300 && PbMarketDetailTest.drawnTexts(chart).contains("买开 1 3524"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            drawn = PbMarketDetailTest.drawnTexts(chart);
            assertTrue(drawn.toString(), shadowOf(chart).wasInvalidated() && drawn.contains("多今 1 3525") && !drawn.contains("买开 1 3524"));
        } finally {
            prefs.saveBoolean("MySettingConfig", "PREF_KEY_IS_ENTRUST_LINE_SHOW", true);
            if (wtbh != null) {
                jy.Request_Cancel(cid, 1, 2, wtbh);
            }
            // the lot is closed at the last price, so the account's money is as it was
            PbTradeData data = jy.getCurrentTradeData();
            jy.Request_Order(cid, 0, 0, (short) 2000, "rb2701", 1, 3524, 1);
            PbBankTransferTest.waitUntil(() -> jy.Request_Position(cid, 1, 2) >= 0 && !String.valueOf(data.GetHoldStock()).contains("rb2701"));
        }
    }

    /** 画线工具's 委托线 switch turned over from the detail page's drawer. */
    private void switchEntrustLine(View root) {
        root.findViewById(com.galrero.pbmobile.R.id.img_public_head_right_menu).performClick();
        ShadowLooper.idleMainLooper();
        root.findViewById(com.galrero.pbmobile.R.id.menu_figure_draw_line_setting).performClick();
        detail.pause();
        ActivityController<PbDetailDrawLineSettingActivity> setting = Robolectric.buildActivity(PbDetailDrawLineSettingActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup();
        ((ViewGroup) setting.get().findViewById(com.galrero.pbmobile.R.id.tg_wtline_show)).getChildAt(2).performClick();
        setting.get().onBackPressed();
        setting.pause().stop().destroy();
        detail.resume();
    }

    /** Code, price, status and number of the day's last order. */
    private static String[] lastOrder(PbTradeData data) {
        JSONObject drwt = data.GetDRWT();
        JSONArray orders = drwt == null ? null : (JSONArray) drwt.get("data");
        if (orders == null || orders.isEmpty()) {
            return null;
        }
        JSONObject o = (JSONObject) orders.get(orders.size() - 1);
        return new String[]{o.getAsString("63"), o.getAsString("129"), o.getAsString("156"), o.getAsString("65")};
    }

}
