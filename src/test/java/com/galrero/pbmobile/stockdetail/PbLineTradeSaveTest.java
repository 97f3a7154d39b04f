package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.quick.PbLineTradeEditWindow;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineView;
import com.galrero.pbmobile.customui.render.klineview.PbFFMagnifierFrame;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendView;
import com.galrero.pbmobile.settings.PbChoiceSettingActivity;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J12: a line order drawn from the detail page's 划线下单 and saved with the title bar's key is kept by the cloud
 * condition-order service; 划线下单 again draws a second one, the page opened again lists both, a line tapped on the
 * chart is chosen, moved and saved again it changes there, and the title bar's delete key cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class PbLineTradeSaveTest {

    private final int status = PbMobileApplication.APP_STATUS;
    private ActivityController<PbMarketDetailActivity> detail;
    /** The trade account that signIn logged in, -1 for none. */
    private int cid = -1;

    /** The detail page closed, the user signed out (the service's orders gone first) and the app's state as it was. */
    @After
    public void restore() throws Exception {
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        if (cid >= 0) {
            signOut(cid);
        }
        PbMobileApplication.APP_STATUS = status;
    }

    /** The detail page of copper, opened as the quote list opens it. */
    public static ActivityController<PbMarketDetailActivity> openCopper() {
        return open((short) 2000, "cu2701");
    }

    private static ActivityController<PbMarketDetailActivity> open(short market, String code) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("market", market);
        intent.putExtra("code", code);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, list, intent, false));
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
    }

    /** The copper line orders that the service holds. */
    private static List<Object> listed() {
        return listed("cu2701");
    }

    private static List<Object> listed(String code) {
        AtomicReference<List<Object>> out = new AtomicReference<>();
        PbBindAccountManager.getInstance().queryUnTriggeredLine(out::set, code);
        try {
            PbBankTransferTest.waitUntil(() -> out.get() != null);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return out.get();
    }

    private static String firstValue() {
        List<Object> orders = listed();
        return orders.isEmpty() ? null : ((PbLineTradeModel) orders.get(0)).value;
    }

    /** A press and lift on the page's trend chart at the height of the price. */
    private static void tapChartAt(View root, float price) {
        touchChart(root, PbFFTrendView.class, MotionEvent.ACTION_DOWN, price);
        touchChart(root, PbFFTrendView.class, MotionEvent.ACTION_UP, price);
    }

    /** A touch of the action on the page's chart of that kind, mid-width at the height of the price. */
    private static void touchChart(View root, Class<? extends PbFFView> kind, int action, float price) {
        PbFFView chart = find(root, kind);
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        float x = at[0] + chart.getWidth() / 2f;
        float y = at[1] + chart.getYFromPrice(Math.round(price * chart.getPriceRate()));
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void twoLineOrdersAreSavedListedAgainAndTheSecondChosenOnTheChartIsDeleted() throws Exception {
        cid = signIn();
        detail = openCopper();
        View root = detail.get().getWindow().getDecorView();
        ((View) PbBankTransferTest.findByText(root, "划线下单").getParent()).performClick();
        View save = root.findViewById(R.id.img_public_head_line_trade);
        // the title bar's key stands right of the title, though the menu key beside it hides
        PbBankTransferTest.waitUntil(() -> save.getWidth() > 0);
        int[] key = new int[2];
        int[] title = new int[2];
        save.getLocationInWindow(key);
        View titles = root.findViewById(R.id.ll_title_subtitle_qihuo);
        titles.getLocationInWindow(title);
        assertTrue(key[0] >= title[0] + titles.getWidth());
        PbBankTransferTest.findByText(root.findViewById(R.id.ind_detail_qhxh_bottom_linetrade_relayout), "买入").performClick();
        save.performClick();

        PbStockRecord copper = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData(copper, (short) 2000, "cu2701", 0));
        // kept at the latest price, where the line starts
        String latest = PbViewTools.getStringByFieldID(copper, 5);
        PbBankTransferTest.waitUntil(() -> latest.equals(firstValue()));

        // 划线下单 again: a new line at the latest price, which the volume key moves up; saved, the service keeps both
        PbLineTradeEditWindow window = root.findViewById(R.id.ind_detail_qhxh_bottom_linetrade_relayout);
        PbBankTransferTest.waitUntil(() -> window.getUnTriggeredList().size() == 1 && !window.getUnTriggeredList().get(0).id.isEmpty());
        ((View) PbBankTransferTest.findByText(root, "划线下单").getParent()).performClick();
        assertTrue(window.getLineTradeData().id.isEmpty());
        detail.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        String moved = window.getLineTradeData().value;
        assertTrue(Float.parseFloat(moved) > Float.parseFloat(latest));
        PbBankTransferTest.findByText(window, "买入").performClick();
        save.performClick();
        PbBankTransferTest.waitUntil(() -> listed().size() == 2);
        detail.pause().stop().destroy();
        detail = null;

        // opened again: both orders are listed; in 划线下单 the second one's line, tapped on the chart, is chosen
        detail = openCopper();
        View again = detail.get().getWindow().getDecorView();
        ((View) PbBankTransferTest.findByText(again, "划线下单").getParent()).performClick();
        PbLineTradeEditWindow reopened = again.findViewById(R.id.ind_detail_qhxh_bottom_linetrade_relayout);
        PbBankTransferTest.waitUntil(() -> reopened.getUnTriggeredList().size() == 2);
        assertTrue(String.valueOf(((TextView) reopened.getChildAt(0)).getText()).contains("未触发 2"));
        tapChartAt(again, Float.parseFloat(moved));
        assertEquals(moved, reopened.getLineTradeData().value);
        assertFalse(reopened.getLineTradeData().id.isEmpty());

        // the delete key, told apart from the save key, shows once the keys have slid in and cancels the chosen order
        ImageView delete = again.findViewById(R.id.img_public_head_line_trade_delete);
        ImageView saveAgain = again.findViewById(R.id.img_public_head_line_trade);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertFalse(((BitmapDrawable) delete.getDrawable()).getBitmap().sameAs(((BitmapDrawable) saveAgain.getDrawable()).getBitmap()));
        // moved and saved again, the chosen order changes at the service instead of a third being added
        detail.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        String movedAgain = reopened.getLineTradeData().value;
        saveAgain.performClick();
        PbBankTransferTest.waitUntil(() -> listed().stream().anyMatch(o -> movedAgain.equals(((PbLineTradeModel) o).value)));
        assertEquals(2, listed().size());
        ((View) PbBankTransferTest.findByText(again, "划线下单").getParent()).performClick();
        tapChartAt(again, Float.parseFloat(movedAgain));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        delete.performClick();
        PbBankTransferTest.waitUntil(() -> listed().size() == 1);
        assertEquals(latest, firstValue());
        PbBankTransferTest.waitUntil(() -> reopened.getUnTriggeredList().size() == 1);
        assertNull(reopened.getLineTradeData());
    }

    /**
     * The drawer's 画线交易默认价格 page offers the line orders' price kinds and valid times; the ones
     * chosen there are saved and the drawer's row shows them.
     */
    @Test
    public void lineTradeDefaultsChosenInTheDrawerShowOnItsRow() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbMobileApplication.APP_STATUS = 1;
        String price = PbLineTradeUtil.getDefaultWTPrice();
        String valid = PbLineTradeUtil.getDefaultValidTime();
        PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
        boolean guided = prefs.getBoolean("hq_detail_guide", "pb_line_trade_valid_long_guide", false);
        detail = openCopper();
        try {
            chooseLineTradeDefaults(detail, "对手价", guided ? "永久有效" : "永久有效 (新)");
            View root = detail.get().getWindow().getDecorView();
            assertNotNull(PbBankTransferTest.findByText(root.findViewById(R.id.menu_drawline_price_setting), "对手价、永久有效"));
        } finally {
            PbLineTradeUtil.setDefaultWTPrice(price);
            PbLineTradeUtil.setDefaultValidTime(valid);
            prefs.saveBoolean("hq_detail_guide", "pb_line_trade_valid_long_guide", guided);
        }
    }

    /** The drawer's 画线交易默认价格 page opened from the detail page, the choices tapped there and the page left. */
    private static void chooseLineTradeDefaults(ActivityController<PbMarketDetailActivity> detail, String... choices) {
        View root = detail.get().getWindow().getDecorView();
        root.findViewById(R.id.img_public_head_right_menu).performClick();
        ShadowLooper.idleMainLooper();
        root.findViewById(R.id.menu_drawline_price_setting).performClick();
        detail.pause();
        ActivityController<PbChoiceSettingActivity> page = Robolectric.buildActivity(PbChoiceSettingActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup();
        for (String choice : choices) {
            PbBankTransferTest.findByText(page.get().getWindow().getDecorView(), choice).performClick();
        }
        page.get().onBackPressed();
        page.pause().stop().destroy();
        detail.resume();
    }

    /**
     * 划线下单 on the day K-line draws a new line order with the drawer's defaults and no side yet; its line
     * dragged shows the magnifier until it is let go; 卖出 and 加一手 make it a sell of 2 lots (a stop under a long
     * position), which the title bar's key saves at the service.
     */
    @Test
    public void aNewLineOrderIsGivenItsSideAndLotsAndShowsTheMagnifierWhileDragged() throws Exception {
        View root = lineOrderOnCopperDayKLine();
        PbLineTradeEditWindow window = root.findViewById(R.id.ind_detail_qhxh_bottom_linetrade_relayout);
        PbLineTradeModel order = window.getLineTradeData();
        assertEquals("沪铜2701的画线下单 触发价 1", order.tjdName + " " + order.limitPriceType + " " + order.timeCondition);
        // without a side it is not saved
        root.findViewById(R.id.img_public_head_line_trade).performClick();
        assertEquals("请先选择买入或卖出", ShadowToast.getTextOfLatestToast());

        float latest = Float.parseFloat(order.value);
        touchChart(root, PbFFKLineView.class, MotionEvent.ACTION_DOWN, latest);
        touchChart(root, PbFFKLineView.class, MotionEvent.ACTION_MOVE, latest - 200);
        PopupWindow magnifier = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(magnifier.isShowing() && magnifier.getContentView() instanceof PbFFMagnifierFrame);
        touchChart(root, PbFFKLineView.class, MotionEvent.ACTION_UP, latest - 200);
        assertFalse(magnifier.isShowing());
        String line = order.value;
        assertTrue(Float.parseFloat(line) < latest);

        PbBankTransferTest.findByText(window, "卖出").performClick();
        PbBankTransferTest.findByText(window, "加一手").performClick();
        root.findViewById(R.id.img_public_head_line_trade).performClick();
        PbBankTransferTest.waitUntil(() -> listed().size() == 1);
        PbLineTradeModel saved = (PbLineTradeModel) listed().get(0);
        assertEquals("1 2 <= " + line, saved.direction + " " + saved.volume + " " + saved.operator + " " + saved.value);
    }

    /**
     * 划线下单 on the day K-line, its line dragged on down into the sub-chart (VOL) under the prices: the line stops at
     * the bottom of the price chart, so its trigger stays a price that the chart shows.
     */
    @Test
    public void aLineOrderDraggedIntoTheSubChartStopsAtTheChartsLowestPrice() throws Exception {
        View root = lineOrderOnCopperDayKLine();
        PbLineTradeModel order = ((PbLineTradeEditWindow) root.findViewById(R.id.ind_detail_qhxh_bottom_linetrade_relayout)).getLineTradeData();
        float[] range = find(root, PbFFKLineView.class).getPriceRange();
        float inSubChart = range[0] - (range[1] - range[0]) / 5;
        touchChart(root, PbFFKLineView.class, MotionEvent.ACTION_DOWN, Float.parseFloat(order.value));
        touchChart(root, PbFFKLineView.class, MotionEvent.ACTION_MOVE, inSubChart);
        touchChart(root, PbFFKLineView.class, MotionEvent.ACTION_UP, inSubChart);
        float line = Float.parseFloat(order.value);
        assertTrue(line + " against the lowest " + range[0], line < range[0] + (range[1] - range[0]) / 20
                && line > range[0] - (range[1] - range[0]) / 20);
    }

    /** Signed in, copper's detail page on the day K-line and its 划线下单 tapped, a new line order drawn: the page's view. */
    private View lineOrderOnCopperDayKLine() throws Exception {
        cid = signIn();
        detail = openCopper();
        View root = detail.get().getWindow().getDecorView();
        ((RadioGroup) root.findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
        // the K-line laid out (a frame later) with its bars
        PbBankTransferTest.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            PbFFKLineView kLine = find(root, PbFFKLineView.class);
            return kLine != null && kLine.getHeight() > 0 && kLine.m_iShowNum > 0;
        });
        ((View) PbBankTransferTest.findByText(root, "划线下单").getParent()).performClick();
        return root;
    }

    /** The cloud user signed in, trade account 880001 logged in, the galrero part started; returns the cid. */
    private static int signIn() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbMobileApplication.APP_STATUS = 1;
        PbGlobalData gd = PbGlobalData.getInstance();
        gd.setLoginInfo("13800000000", 1, "pw1", false, false);
        PbCloudCertifyManager.getInstance().startLoginCloudCertify(null);
        PbBankTransferTest.waitUntil(() -> !gd.isGuestLogin());
        return PbBankTransferTest.login("880001", "111111");
    }

    private static void signOut(int cid) throws Exception {
        for (Object o : listed("")) {
            PbLineTradeUtil.deleteLineTrade(((PbLineTradeModel) o).id, null);
        }
        // the service's orders are the cloud user's, which later tests share: gone before signing out
        PbBankTransferTest.waitUntil(() -> listed("").isEmpty());
        PbJYDataManager.getInstance().logoutAccount(cid);
        PbBindAccountManager.getInstance().clearBindUserInfo();
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
    }

    /**
     * A saved line order of soybean meal below the latest price fires when a trade falls to it: the service
     * places it for the bound account, at the price kind chosen in the drawer (对手价超一: the best ask as it fires,
     * 2896, and one price step beyond), where it fills, and it leaves the service, the bar's list and the chart.
     */
    @Test
    public void aSavedLineOrderFiresWhenATradeReachesIt() throws Exception {
        cid = signIn();
        PbStockRecord meal = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData(meal, (short) 2001, "m2701", 0));
        double latest = Double.parseDouble(PbViewTools.getStringByFieldID(meal, 5));
        String line = null;
        String kind = PbLineTradeUtil.getDefaultWTPrice();
        PbJYDataManager jy = PbJYDataManager.getInstance();
        try {
            // a trade inside the contract's book (bid 2894, ask 2896), wherever earlier tests' trades left it
            PbHQService.pushTick((short) 2001, "m2701", 2895, 1);
            detail = open((short) 2001, "m2701");
            chooseLineTradeDefaults(detail, "对手价超一");
            View root = detail.get().getWindow().getDecorView();
            ((View) PbBankTransferTest.findByText(root, "划线下单").getParent()).performClick();
            PbLineTradeEditWindow window = root.findViewById(R.id.ind_detail_qhxh_bottom_linetrade_relayout);
            detail.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            line = window.getLineTradeData().value;
            PbBankTransferTest.findByText(window, "买入").performClick();
            root.findViewById(R.id.img_public_head_line_trade).performClick();
            PbBankTransferTest.waitUntil(() -> window.getUnTriggeredList().size() == 1 && !window.getUnTriggeredList().get(0).id.isEmpty());

            PbHQService.pushTick((short) 2001, "m2701", Double.parseDouble(line), 1);
            PbBankTransferTest.waitUntil(() -> window.getUnTriggeredList().isEmpty());
            assertTrue(listed("m2701").isEmpty());
            PbTradeData data = jy.getCurrentTradeData();
            PbBankTransferTest.waitUntil(() -> data.GetDRWT() != null && String.valueOf(data.GetDRWT().get("data")).contains("m2701"));
            JSONArray orders = (JSONArray) data.GetDRWT().get("data");
            JSONObject placed = (JSONObject) orders.get(orders.size() - 1);
            assertEquals("m2701 0 2897.00", placed.getAsString("63") + " " + placed.getAsString("112") + " " + placed.getAsString("129"));
            // bought at the trade's price for the bound account
            data.SetCJ(null);
            jy.Request_CJ(cid, 1, 2);
            PbBankTransferTest.waitUntil(() -> data.GetCJ() != null);
            JSONArray fills = (JSONArray) data.GetCJ().get("data");
            JSONObject fill = (JSONObject) fills.get(fills.size() - 1);
            assertEquals("m2701 0 " + line + ".00", fill.getAsString("63") + " " + fill.getAsString("112") + " " + fill.getAsString("114"));
        } finally {
            PbLineTradeUtil.setDefaultWTPrice(kind);
            if (line != null) {
                // the lot sold again, for the tests that follow
                jy.Request_Order(cid, 1, 2, (short) 2001, "m2701", 1, Double.parseDouble(line), 1);
            }
            PbHQService.pushTick((short) 2001, "m2701", latest, 1); // the price back
        }
    }
}
