package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.settings.PbQHBlockBreedsActivity;
import com.galrero.pbmobile.settings.PbTitleSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.PbTradeOrderPageTest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** J5: the quote page (801000) opens on the futures tab; a market tab lists its contracts with the engine's prices. */
@RunWith(RobolectricTestRunner.class)
public class PbHQMarketListTest {

    private final int status = PbMobileApplication.APP_STATUS;
    private final int top = PbUIManager.getInstance().getTopPageId();
    private ActivityController<PbBaseMainActivity> page;

    @After
    public void restore() {
        if (page != null) {
            // off the app's activity stack (closing the main page would exit the app)
            PbActivityStack.getInstance().removeActivity(page.get());
        }
        PbMobileApplication.APP_STATUS = status;
        PbUIManager.getInstance().registerTop(top);
    }

    /** Opens the quote page (801000) on its first market tab, as the app's page command does. */
    private static ActivityController<PbBaseMainActivity> openFirstMarket() {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        // the startup's data step, which loads the markets' configurations
        PbMineHQDataManager.getInstance().setContextAndData(RuntimeEnvironment.getApplication());
        PbMobileApplication.APP_STATUS = 1; // started
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("pageId", 801000);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801000, host, intent, false));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<PbBaseMainActivity> page = Robolectric.buildActivity(PbBaseMainActivity.class, started).setup().visible();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.get().findViewById(R.id.pb_tabs_layout)).getChildAt(0);
        assertEquals("上期所", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_tab_name)).getText().toString());
        ShadowLooper.idleMainLooper();
        PbMobileApplication.initApp(page.get()); // the page in front, which opens what it taps (an earlier test's app tracked its own)
        return page;
    }

    /** The drawer's row tapped on the shown list page: the page it opens, the list paused behind it. */
    private <T extends Activity> ActivityController<T> openFromDrawer(View shown, int row, Class<T> pageClass) {
        shown.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
        shown.findViewById(row).performClick();
        ActivityController<T> setting = Robolectric.buildActivity(pageClass, shadowOf(page.get()).getNextStartedActivity()).setup().visible();
        page.pause();
        return setting;
    }

    /** Back from the drawer's page, which saves as it closes: the list page shown again. */
    private void back(ActivityController<?> setting) {
        setting.get().onBackPressed();
        setting.pause().stop().destroy();
        page.resume();
        ShadowLooper.idleMainLooper();
    }

    /** The titled column of a code-built page, in its scroll view. */
    private static ViewGroup column(Activity page) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item1)).getText().toString();
    }

    @Test
    public void futuresMarketTabListsItsContractsWithTheirPrices() {
        page = openFirstMarket();
        // the header's scrolling titles follow the fixed name column
        assertEquals("最新", ((TextView) page.get().findViewById(R.id.item2)).getText().toString());
        // the first tab lists all its menus' contracts, each named once beside its values
        ListView list = page.get().findViewById(R.id.listView_right);
        assertEquals(1 + 2, list.getAdapter().getCount()); // the pull-to-refresh header and the two contracts
        assertEquals("沪铜2701", name(list, 1));
        assertEquals("螺纹2701", name(list, 2));
        ViewGroup copper = list.getChildAt(1).findViewById(R.id.hv_item);
        // the latest price as the engine holds it now (an earlier test may have ticked the contract)
        PbStockRecord record = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData(record, (short) 2000, "cu2701", 0));
        assertEquals(PbViewTools.getStringByFieldID(record, 5), ((TextView) copper.getChildAt(0)).getText().toString());
    }

    /** The header's titles and a row's name, code and values read on the list's colour (4.5:1 at least). */
    @Test
    public void headerAndRowTextsReadOnTheirFill() {
        page = openFirstMarket();
        View header = page.get().findViewById(R.id.hv_head);
        ListView list = page.get().findViewById(R.id.listView_right);
        ArrayList<TextView> texts = PbTradeOrderPageTest.views(header, TextView.class, new ArrayList<>());
        PbTradeOrderPageTest.views(list.getChildAt(1), TextView.class, texts);
        for (TextView text : texts) {
            if (text.isShown() && text.length() > 0) {
                readable(text);
            }
        }
    }

    /** Asserts the text's colour against the nearest painted fill behind it (the page's where none): 4.5:1 at least. */
    private static void readable(TextView text) {
        int fill = PbThemeManager.getInstance().getColorById("c_4_1");
        for (Object p = text; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getBackground() instanceof ColorDrawable && ((ColorDrawable) ((View) p).getBackground()).getAlpha() > 0) {
                fill = ((ColorDrawable) ((View) p).getBackground()).getColor();
                break;
            }
        }
        assertTrue(text.getText() + " readable", PbMarketDetailTest.contrast(text.getCurrentTextColor(), fill) >= 4.5);
    }

    /** The title's left key (全部) opens the breed menu, whose breeds read on their rows' fill. */
    @Test
    public void breedMenuNamesReadOnTheirFill() {
        page = openFirstMarket();
        page.get().findViewById(R.id.tv_public_head_left).performClick();
        ShadowLooper.idleMainLooper();
        ListView breeds = page.get().findViewById(R.id.lv_sliding_menu);
        assertTrue(breeds.getAdapter().getCount() > 1);
        for (int i = 0; i < breeds.getAdapter().getCount(); i++) {
            readable(breeds.getAdapter().getView(i, null, breeds).findViewById(R.id.tv_name));
        }
    }

    /** The title's market list: each market's name reads on the list's fill, and only the market shown is checked. */
    @Test
    public void marketListNamesReadOnTheirFill() throws Exception {
        page = PbStockAndOptionPagesTest.openQuotePage();
        page.get().findViewById(R.id.tv_public_head_middle_name_withimg).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_item);
        assertTrue(items.getAdapter().getCount() > 1);
        int checked = 0;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            readable(row.findViewById(R.id.tv_name));
            checked += row.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, checked);
    }

    /** Each market picked from the title's list is the only one checked as the list opens again. */
    @Test
    public void marketListChecksOnlyThePickedMarket() throws Exception {
        page = PbStockAndOptionPagesTest.openQuotePage();
        try {
            for (int pick = 0, count = 1; pick < count; pick++) {
                ListView items = openedMarketList();
                count = items.getCount();
                items.getChildAt(pick).findViewById(R.id.rl_item).performClick();
                items = openedMarketList();
                for (int i = 0; i < items.getChildCount(); i++) {
                    assertEquals(pick + " picked, row " + i, i == pick, items.getChildAt(i).findViewById(R.id.iv_check).isShown());
                }
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            }
        } finally {
            PbStockAndOptionPagesTest.leaveOnSelfStock(page, status, top);
        }
    }

    /** The market list that the shown page's title opens, laid out. */
    private ListView openedMarketList() {
        ShadowLooper.idleMainLooper();
        for (TextView title : PbTradeOrderPageTest.views(page.get().getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (title.isShown() && (title.getId() == R.id.tv_public_head_middle_name_withimg || title.getId() == R.id.tv_public_head_middle_name_wodehangqing)) {
                title.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_item);
    }

    /** The header's titles scroll with the rows' values: dragged to its end, the header stays over the columns. */
    @Test
    public void headerDraggedToItsEndStaysOverTheColumns() {
        page = openFirstMarket();
        HorizontalScrollView header = page.get().findViewById(R.id.horizontalScrollView_qh);
        ListView list = page.get().findViewById(R.id.listView_right);
        long now = SystemClock.uptimeMillis();
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
        for (int x = 180; x >= 0; x -= 20) {
            header.dispatchTouchEvent(MotionEvent.obtain(now, now + 200 - x, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        header.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 0, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the rows' smooth scroll
        assertTrue(header.getScrollX() > 0);
        assertEquals(header.getScrollX(), list.getChildAt(1).findViewById(R.id.item_scroll).getScrollX());
    }

    /** A column header asks the quote engine to rank the market's contracts (function 30) and lists them in its order. */
    @Test
    public void headerClicksRankTheContractsByTheirLastPrice() throws InterruptedException {
        page = openFirstMarket();
        ListView list = page.get().findViewById(R.id.listView_right);
        TextView last = page.get().findViewById(R.id.item2);
        assertEquals("最新", last.getText().toString());
        last.performClick(); // rising: rebar (about 3,500) before copper (about 72,000)
        PbBankTransferTest.waitUntil(() -> "螺纹2701".equals(name(list, 1)));
        assertEquals("沪铜2701", name(list, 2));
        last.performClick(); // falling
        PbBankTransferTest.waitUntil(() -> "沪铜2701".equals(name(list, 1)));
        assertEquals("螺纹2701", name(list, 2));
    }

    /**
     * A contract long-pressed in the list offers 快买, whose quick order names the contract; 下单 sends it
     * through the trade account logged in and the order closes, giving the list its page's replies back.
     */
    @Test
    public void longPressedContractsQuickBuySendsItsOrderAndGivesTheListItsRepliesBack() throws Exception {
        page = openFirstMarket();
        PbMobileApplication.initApp(page.get()); // the page in front, where the order shows (an earlier test's app tracked its own)
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int cid = PbBankTransferTest.login("880002", "222222");
        try {
            ListView list = page.get().findViewById(R.id.listView_right);
            assertEquals("螺纹2701", name(list, 2));
            int pageId = PbUIManager.getInstance().getTopPageId();
            Handler listReplies = PbUIManager.getInstance().getUIListener(pageId).getHandler();
            // the row long-pressed (its clickable parts take a held press, so the list's item long-click is reached through its listener)
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            PbBankTransferTest.findByText(menu.getContentView(), "快买").performClick();
            AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("快买 螺纹2701", shadowOf(order).getTitle().toString());
            jy.getCurrentTradeData().SetDRWT(null);
            order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            PbBankTransferTest.waitUntil(() -> !order.isShowing());
            assertEquals("委托已发送", ShadowToast.getTextOfLatestToast());
            assertSame(listReplies, PbUIManager.getInstance().getUIListener(pageId).getHandler());
            // bought at the best ask, where it fills
            PbTradeData data = jy.getCurrentTradeData();
            PbBankTransferTest.waitUntil(() -> jy.Request_DRWT(cid, 1, 2) >= 0 && data.GetDRWT() != null);
            JSONObject last = (JSONObject) ((JSONArray) data.GetDRWT().get("data")).get(((JSONArray) data.GetDRWT().get("data")).size() - 1);
            assertEquals("rb2701 0 3526.00", last.getAsString("63") + " " + last.getAsString("112") + " " + last.getAsString("129"));
        } finally {
            // the lot closed at the last price, so the account is as it was
            jy.Request_Order(cid, 0, 0, (short) 2000, "rb2701", 1, 3524, 1);
            jy.logoutAccount(cid);
        }
    }

    /** 下单 of a long-pressed contract's quick order tapped twice before its reply sends one order. */
    @Test
    public void quickBuysOrderTappedTwiceSendsOneOrder() throws Exception {
        page = openFirstMarket();
        PbMobileApplication.initApp(page.get());
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int cid = PbBankTransferTest.login("880002", "222222");
        PbTradeData data = jy.getCurrentTradeData();
        int[] sent = new int[2];
        try {
            data.SetDRWT(null);
            PbBankTransferTest.waitUntil(() -> jy.Request_DRWT(cid, 1, 2) >= 0 && data.GetDRWT() != null);
            sent[0] = ((JSONArray) data.GetDRWT().get("data")).size();
            ListView list = page.get().findViewById(R.id.listView_right);
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
            PbBankTransferTest.findByText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "快买").performClick();
            AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
            order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            PbBankTransferTest.waitUntil(() -> !order.isShowing());
            data.SetDRWT(null);
            PbBankTransferTest.waitUntil(() -> jy.Request_DRWT(cid, 1, 2) >= 0 && data.GetDRWT() != null);
            sent[1] = ((JSONArray) data.GetDRWT().get("data")).size();
            assertEquals(1, sent[1] - sent[0]);
        } finally {
            // the lots bought closed at the last price, so the account is as it was
            jy.Request_Order(cid, 0, 0, (short) 2000, "rb2701", 1, 3524, Math.max(1, sent[1] - sent[0]));
            jy.logoutAccount(cid);
        }
    }

    /** A contract tapped in the list opens its detail page, whose price follows the quote engine's trades. */
    @Test
    public void detailOpenedFromTheListFollowsTrades() throws InterruptedException {
        page = openFirstMarket();
        ListView list = page.get().findViewById(R.id.listView_right);
        assertEquals("沪铜2701", name(list, 1));
        list.getChildAt(1).findViewById(R.id.nameLayout).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(page.get()).getNextStartedActivity();
        // the list page stays resumed behind it, as in the start command's host
        ActivityController<PbMarketDetailActivity> detail = Robolectric.buildActivity(PbMarketDetailActivity.class, started).setup().visible();
        TextView price = detail.get().findViewById(R.id.tv_detail_now_price);
        try {
            // a trade within the day's range, then one at the price before it; of no volume, so the day's figures stay
            for (String trade : new String[]{"72110", price.getText().toString()}) {
                PbHQService.pushTick((short) 2000, "cu2701", Double.parseDouble(trade), 0);
                PbBankTransferTest.waitUntil(() -> trade.equals(price.getText().toString()));
            }
        } finally {
            detail.pause().stop().destroy();
        }
    }

    /**
     * With 以昨结算计算涨跌 set off on a contract's detail drawer (涨跌 page), 涨跌幅's header ranks the
     * list by the change rate that it shows, against the previous close.
     */
    @Test
    public void changeRateHeaderRanksByTheChangeTheListShows() throws Exception {
        page = openFirstMarket();
        boolean bySettlement = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_ZHANGDIE_BY_SETTLE", true);
        ListView list = page.get().findViewById(R.id.listView_right);
        list.getChildAt(1).findViewById(R.id.nameLayout).performClick();
        ShadowLooper.idleMainLooper();
        ActivityController<PbMarketDetailActivity> detail = Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup().visible();
        page.pause().stop();
        try {
            detail.get().findViewById(R.id.img_public_head_right_menu).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the drawer opened
            detail.get().findViewById(R.id.menu_zd_calc_setting).performClick();
            ActivityController<PbZhangdieChangeSettingActivity> setting = Robolectric.buildActivity(PbZhangdieChangeSettingActivity.class, shadowOf(detail.get()).getNextStartedActivity()).setup();
            ((CheckBox) PbBankTransferTest.findByText(setting.get().getWindow().getDecorView(), "以昨结算计算涨跌")).setChecked(false);
            setting.get().onBackPressed();
            setting.pause().stop().destroy();
            detail.get().onBackPressed();
            detail.pause().stop().destroy();
            page.restart().resume();
            ShadowLooper.idleMainLooper();
            TextView rate = page.get().findViewById(R.id.item3);
            assertEquals("涨跌幅", rate.getText().toString());
            rate.performClick(); // rising
            PbBankTransferTest.waitUntil(() -> shownRate(list, 1) <= shownRate(list, 2));
        } finally {
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_ZHANGDIE_BY_SETTLE", bySettlement);
        }
    }

    private static double shownRate(ListView list, int row) {
        ViewGroup values = list.getChildAt(row).findViewById(R.id.hv_item);
        return Double.parseDouble(((TextView) values.getChildAt(1)).getText().toString().replace("%", ""));
    }

    /** 我的行情's tabs after its drawer's 我的行情设置 saves a new choice: the markets left, the first one listed. */
    @Test
    public void myQuotesTabsFollowASavedChoice() throws Exception {
        // with the market configuration in this test's files, as the kit's first start copies it
        page = PbStockAndOptionPagesTest.openQuotePage();
        ArrayList<PbMineHQModel> before = new ArrayList<>(PbMineHQDataManager.getInstance().getMineHQUserSettingInfos());
        try {
            page.get().findViewById(R.id.tv_public_head_middle_name_withimg).performClick();
            ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_item);
            View mine = items.getAdapter().getView(0, null, items);
            assertEquals("我的行情", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
            mine.findViewById(R.id.rl_item).performClick();
            ShadowLooper.idleMainLooper();
            View shown = page.get().getSupportFragmentManager().findFragmentByTag(PbWoDeHangQingFragment.class.getName()).getView();
            ViewGroup tabs = (ViewGroup) ((ViewGroup) shown.findViewById(R.id.pb_mine_hq_tabs)).getChildAt(0);
            assertEquals("上期所", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_tab_name)).getText().toString());

            ActivityController<PbMyHqHeadSettingActivity> setting = openFromDrawer(shown, R.id.pb_menu_my_hq_setting, PbMyHqHeadSettingActivity.class);
            CheckBox shfe = (CheckBox) column(setting.get()).getChildAt(1);
            assertEquals("上期所", shfe.getText().toString());
            shfe.performClick();
            back(setting);
            tabs = (ViewGroup) ((ViewGroup) shown.findViewById(R.id.pb_mine_hq_tabs)).getChildAt(0);
            assertEquals(before.size() - 1, tabs.getChildCount());
            assertEquals("大商所", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_tab_name)).getText().toString());
            ListView list = shown.findViewById(R.id.fl_mine_hq_content).findViewById(R.id.listView_right);
            assertEquals("豆粕2701", name(list, 1));
        } finally {
            PbMineHQDataManager.getInstance().saveMyHqSettingData(before);
        }
    }

    /** 行情's 外汇贵金属, picked from its title: its list. */
    private ListView openGoldList() throws Exception {
        page = PbStockAndOptionPagesTest.openQuotePage();
        page.get().findViewById(R.id.tv_public_head_middle_name_withimg).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_item);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if ("外汇贵金属".contentEquals(((TextView) item.findViewById(R.id.tv_name)).getText())) {
                item.findViewById(R.id.rl_item).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        View shown = page.get().getSupportFragmentManager().findFragmentByTag(PbGuiJinShuFragment.class.getName()).getView();
        return shown.findViewById(R.id.listView_right);
    }

    /** A trade of a contract that the list shows comes to its row: 黄金9999's volume grows by the lot traded at its price. */
    @Test
    public void listRowFollowsTrades() throws Exception {
        ListView list = openGoldList();
        assertEquals("黄金9999", name(list, 1));
        ViewGroup values = list.getChildAt(1).findViewById(R.id.hv_item);
        int volume = Integer.parseInt(((TextView) values.getChildAt(3)).getText().toString());
        PbHQService.pushTick((short) 3000, "Au99.99", Double.parseDouble(((TextView) values.getChildAt(0)).getText().toString()), 1);
        PbBankTransferTest.waitUntil(() -> String.valueOf(volume + 1).equals(((TextView) ((ViewGroup) list.getChildAt(1).findViewById(R.id.hv_item)).getChildAt(3)).getText().toString()));
    }

    /** 行情's 外汇贵金属 lists 上金所's 黄金延期 (group TD) beside its spot gold, and its row opens its detail. */
    @Test
    public void goldMarketListsTheDeferredGoldWhoseRowOpensItsDetail() throws Exception {
        ListView list = openGoldList();
        assertEquals(1 + 2, list.getAdapter().getCount()); // the pull-to-refresh header, the spot and the deferred gold
        assertEquals("黄金9999", name(list, 1));
        assertEquals("黄金延期", name(list, 2));
        list.getChildAt(2).findViewById(R.id.nameLayout).performClick();
        ShadowLooper.idleMainLooper();
        ActivityController<PbMarketDetailActivity> detail = Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup().visible();
        try {
            assertEquals("黄金延期", ((TextView) detail.get().findViewById(R.id.tv_llayout_middle_up)).getText().toString());
        } finally {
            detail.pause().stop().destroy();
            Thread.sleep(500); // the rows drop a tap within 500 ms of the last (PbBaseFragment.isFastClick): the next test's tap counts
        }
    }

    /** A breed ticked on the drawer's 屏蔽品种 leaves the futures list, and the drawer counts it. */
    @Test
    public void blockedBreedLeavesTheFuturesList() {
        page = openFirstMarket();
        try {
            ActivityController<PbQHBlockBreedsActivity> breeds = openFromDrawer(page.get().getWindow().getDecorView(), R.id.pb_menu_pbpz, PbQHBlockBreedsActivity.class);
            CheckBox rebar = (CheckBox) column(breeds.get()).getChildAt(2); // after the title and 上期所 沪铜
            assertEquals("上期所 螺纹", rebar.getText().toString());
            rebar.performClick();
            back(breeds);
            ListView list = page.get().findViewById(R.id.listView_right);
            assertEquals(1 + 1, list.getAdapter().getCount());
            assertEquals("沪铜2701", name(list, 1));
            page.get().findViewById(R.id.img_public_head_right_myhq_setting).performClick();
            assertTrue(((TextView) page.get().findViewById(R.id.pb_menu_pbpz).findViewById(R.id.tv_content)).getText().toString().contains("已屏蔽1个"));
        } finally {
            PbGlobalData.getInstance().getContext().getSharedPreferences("MySettingConfig", 0).edit().remove("PREF_KEY_QH_BLOCK_BREEDS").apply();
        }
    }

    /** The drawer's 标题设置 ticks and orders the market's columns; back on the list, its header shows them. */
    @Test
    public void titleSettingPicksAndOrdersTheListsColumns() {
        page = openFirstMarket();
        ArrayList<PbMyTitleSetting> before = PbFuturesConfigBean.getInstance().getTitleSettingArray_DZ();
        try {
            ActivityController<PbTitleSettingActivity> setting = openFromDrawer(page.get().getWindow().getDecorView(), R.id.pb_menu_title_setting, PbTitleSettingActivity.class);
            // the futures columns: 最新, 涨跌幅, 涨跌, 成交量 shown, 持仓量 not
            ViewGroup rows = (ViewGroup) column(setting.get()).getChildAt(2);
            assertEquals(5, rows.getChildCount());
            ((CheckBox) ((ViewGroup) rows.getChildAt(2)).getChildAt(0)).performClick(); // 涨跌 off
            ((CheckBox) ((ViewGroup) rows.getChildAt(4)).getChildAt(0)).performClick(); // 持仓量 on
            ((ViewGroup) rows.getChildAt(4)).getChildAt(1).performClick(); // 持仓量 before 成交量
            back(setting);
            StringBuilder header = new StringBuilder();
            for (int i = 2; i <= 9; i++) {
                TextView title = page.get().findViewById(page.get().getResources().getIdentifier("item" + i, "id", page.get().getPackageName()));
                if (title.getVisibility() == View.VISIBLE) {
                    header.append(title.getText()).append(' ');
                }
            }
            assertEquals("最新 涨跌幅 持仓量 成交量 ", header.toString());
        } finally {
            PbFuturesConfigBean.getInstance().updateDZMyTitleSettings(before);
        }
    }
}
