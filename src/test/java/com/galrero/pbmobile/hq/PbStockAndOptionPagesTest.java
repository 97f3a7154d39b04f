package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.qiquan.PbNewQQSaiXuanActivity;
import com.galrero.pbmobile.hq.qiquan.PbNewQiQuanReChaoView;
import com.galrero.pbmobile.hq.qiquan.PbNewQQSaiXuanSettingActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.PbTradeOrderPageTest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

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

/** J5, J7, J13: with the startup's data step the 自选 tab lists under the stock titles; the 期权 page shows its days to expiry and lists its options under their titles, its T-quote and screener open, the screener's list following its conditions (its underlying and term among them). */
@RunWith(RobolectricTestRunner.class)
public class PbStockAndOptionPagesTest {

    /** After the startup's data step (the app started), the quote page (801000) as the app's page command opens it. */
    public static ActivityController<PbBaseMainActivity> openQuotePage(String... theme) throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        // the bundled configuration in this test's files directory, as the kit's first start copies it
        for (String file : RuntimeEnvironment.getApplication().getAssets().list(PbGlobalData.CONF_PATH)) {
            PbFileService.copyAssetFileToFiles(RuntimeEnvironment.getApplication(), PbGlobalData.CONF_PATH + "/" + file);
        }
        // the startup's data step: global data (with the stock and option markets), navigation, my quotes
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbGlobalData.getInstance().initNavigatorFromAppCfg(true);
        PbMineHQDataManager.getInstance().setContextAndData(PbMobileApplication.getInstance());
        PbMobileApplication.APP_STATUS = 1;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PbUIManager.getInstance().execUICommand(new PbUICommand(801000, host, new Intent().putExtra("pageId", 801000), false));
        ShadowLooper.idleMainLooper();
        ActivityController<PbBaseMainActivity> page =
                Robolectric.buildActivity(PbBaseMainActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible();
        // the first start's theme choice: the white theme is kept, or the theme named is tapped
        View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String name : theme) {
            ListView themes = PbMarketDetailTest.find(choice, ListView.class);
            View row = PbBankTransferTest.findByText(choice, name);
            themes.performItemClick(row, themes.getPositionForView(row), 0);
        }
        PbBankTransferTest.findByText(choice, "确定").performClick();
        return page;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the texts measured as shown
    public void selfStockTabAndOptionPageOpenOnTheStockMarketSettings() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        ActivityController<PbBaseMainActivity> page = null;
        try {
            page = openQuotePage();
            PbBaseMainActivity main = page.get();
            ViewGroup menu = main.findViewById(R.id.pb_main_bottom_menu);

            // 自选, then back to 行情
            menu.getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(hasText(main.getWindow().getDecorView(), "添加自选"));
            assertTrue(hasText(main.getWindow().getDecorView(), "涨跌幅"));
            // the list head's titles read on the head's fill
            PbMarketDetailTest.assertReadsOnItsFill((TextView) visibleText(main.getWindow().getDecorView(), "涨跌幅"));
            menu.getChildAt(1).performClick();
            ShadowLooper.idleMainLooper();

            // the title's market list, then 期权: its calls, each a row of the option titles' cells
            RecyclerView list = openOptionPage(main);
            // a cell per option title in the row's moving part, each under its title
            ViewGroup row = list.getChildAt(0).findViewById(R.id.id_move_layout);
            ViewGroup titles = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0);
            assertEquals(PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ().size(), row.getChildCount());
            assertEquals(titles.getChildAt(1).getLeft(), row.getChildAt(1).getLeft());
            PbMarketDetailTest.assertReadsOnItsFill((TextView) visibleText(titles, "最新"));
            // the underlying's days to its options' expiry (20261214 to 20261225)
            assertEquals("11天到期", ((TextView) main.findViewById(R.id.tv_daiqiri)).getText().toString());

            // the T-quote, then the left title's screener
            visibleText(main.getWindow().getDecorView(), "T型报价").performClick();
            ShadowLooper.idleMainLooper();
            // the one strike of the engine's options, between its call and its put
            assertEquals(1, ((ListView) main.findViewById(R.id.listView_center)).getAdapter().getCount());
            assertTrue(PbBankTransferTest.findByText(main.findViewById(R.id.listView_center), "72000") != null);
            // the put's cells under the right head's titles
            ViewGroup columns = (ViewGroup) main.findViewById(R.id.listView_center).getParent().getParent();
            ListView puts = (ListView) ((ViewGroup) columns.getChildAt(2)).getChildAt(0);
            ViewGroup put = (ViewGroup) puts.getChildAt(puts.getHeaderViewsCount());
            assertEquals(((ViewGroup) main.findViewById(R.id.hv_head_right)).getChildAt(1).getLeft(), put.getChildAt(1).getLeft());
            tQuoteRowsRead(main);
            // a trade of the put (1120, then back at its 1110) shows in its row
            PbHQService.pushTick((short) 2100, "cu2701P72000", 1120, 0, 1102);
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(puts, "1120") != null);
            visibleText(main.getWindow().getDecorView(), "筛选").performClick();
            Intent screener = null;
            for (int i = 0; i < 100 && screener == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
                screener = shadowOf(main).getNextStartedActivity();
            }
            assertEquals(PbNewQQSaiXuanActivity.class.getName(), screener.getComponent().getClassName());
            ActivityController<PbNewQQSaiXuanActivity> screen = Robolectric.buildActivity(PbNewQQSaiXuanActivity.class, screener).setup();
            // the saved conditions screen the list of the first underlying (600000, stock options listed first):
            // 短期看涨 5% keeps the call, 看跌 the put, a leverage below 10 neither (the options cost a 33rd and a 186th of the stock)
            assertEquals("[浦发银行购12月1000]", screened(screen).toString());
            assertEquals("[浦发银行沽12月1000]", screened(chooseConditions(screen, "短期看跌")).toString());
            assertEquals("[]", screened(chooseConditions(screen, "<10")).toString());
            // the underlying picked on the page, and its term picks the expiry: 沪铜2701's options have one, the nearest
            assertEquals("[]", screened(chooseConditions(screen, "沪铜2701", "全部", "中期看涨")).toString());
            assertEquals("[沪铜2701购72000]", screened(chooseConditions(screen, "短期看涨")).toString());
            // the screened call's row follows its trades (1220, then back at its 1230)
            View calls = screen.get().findViewById(R.id.hotoption_listView1);
            PbHQService.pushTick((short) 2100, "cu2701C72000", 1220, 0, 1102);
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(calls, "1220") != null);
        } finally {
            PbHQService.pushTick((short) 2100, "cu2701P72000", 1110, 0, 1103);
            PbHQService.pushTick((short) 2100, "cu2701C72000", 1230, 0, 1103);
            PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition", "");
            if (page != null) {
                PbActivityStack.getInstance().removeActivity(page.get());
            }
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
        }
    }

    /** 期权 from the quote page title's market list, once the engine has answered its list of calls (on the data thread). */
    private static RecyclerView openOptionPage(PbBaseMainActivity main) throws InterruptedException {
        main.findViewById(R.id.tv_public_head_middle_name_withimg).performClick();
        PopupWindow markets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = markets.getContentView().findViewById(R.id.lv_pop_item);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if ("期权".contentEquals(((TextView) item.findViewById(R.id.tv_name)).getText())) {
                item.findViewById(R.id.rl_item).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.listview_right);
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return list;
    }

    /**
     * The T-quote in the black theme, chosen at the first start: each call's and put's figures read on their row's fill,
     * and so do the rows of its underlying's picker.
     */
    @Test
    public void tQuoteReadsInTheBlackTheme() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        ActivityController<PbBaseMainActivity> page = null;
        try {
            page = openQuotePage("黑色主题");
            assertTrue(PbThemeManager.getInstance().isBlackTheme());
            PbBaseMainActivity main = page.get();
            openOptionPage(main);
            visibleText(main.getWindow().getDecorView(), "T型报价").performClick();
            ShadowLooper.idleMainLooper();
            tQuoteRowsRead(main);
            // the underlying's picker: the underlyings and the chosen one's expiries, each on the picker's fill
            main.findViewById(R.id.rlayout_biaodi).performClick();
            ShadowLooper.idleMainLooper();
            View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ArrayList<TextView> rows = PbTradeOrderPageTest.views(picker, TextView.class, new ArrayList<>());
            assertEquals(2, rows.size());
            for (TextView row : rows) {
                assertTrue(row.getText() + " readable", PbMarketDetailTest.contrast(row.getCurrentTextColor(), PbMarketDetailTest.behind(row)) >= 4.5);
            }
        } finally {
            PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
            ShadowLooper.idleMainLooper();
            leaveOnSelfStock(page, status, top);
        }
    }

    /** The 期权 page's 热炒合约: each hot option's row shows its whole name on the default screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the texts measured as shown
    public void hotOptionsShowTheirWholeNames() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        ActivityController<PbBaseMainActivity> page = null;
        try {
            page = openQuotePage();
            PbBaseMainActivity main = page.get();
            openOptionPage(main);
            visibleText(main.getWindow().getDecorView(), "热炒合约").performClick();
            ShadowLooper.idleMainLooper();
            View hot = PbMarketDetailTest.find(main.getWindow().getDecorView(), PbNewQiQuanReChaoView.class);
            // the hot options come in the quote server's answer; which are hot follows the day's trades, which earlier tests make
            ArrayList<TextView> names = new ArrayList<>();
            PbBankTransferTest.waitUntil(() -> {
                names.clear();
                for (TextView shown : PbTradeOrderPageTest.views(hot, TextView.class, new ArrayList<>())) {
                    if (shown.isShown() && shown.getText().toString().startsWith("沪铜2701")) {
                        names.add(shown);
                    }
                }
                return !names.isEmpty();
            });
            for (TextView shown : names) {
                String name = shown.getText().toString();
                assertTrue(name, shown.getPaint().measureText(name) <= shown.getWidth() - shown.getTotalPaddingLeft() - shown.getTotalPaddingRight());
            }
        } finally {
            leaveOnSelfStock(page, status, top);
        }
    }

    /** The 期权 page's 筛选 opens the screener, whose condition row shows its conditions whole: the leverage and activity on its second line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the texts measured as shown
    public void screenerShowsItsConditionsWhole() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        ActivityController<PbBaseMainActivity> page = null;
        try {
            page = openQuotePage();
            PbBaseMainActivity main = page.get();
            TextView conditions = openScreener(main).get().findViewById(R.id.tv_current);
            assertTrue(conditions.getText().toString().endsWith("\n杠杆倍数全部 活跃度-全部"));
            Layout shown = conditions.getLayout();
            for (int line = 0; line < shown.getLineCount(); line++) {
                assertEquals(0, shown.getEllipsisCount(line));
            }
            assertTrue(shown.getHeight() <= conditions.getHeight() - conditions.getTotalPaddingTop() - conditions.getTotalPaddingBottom());
        } finally {
            PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition", "");
            leaveOnSelfStock(page, status, top);
        }
    }

    /** The screener's condition page from its condition key: the change field, filled with the saved change, is named above it. */
    @Test
    public void screenerConditionPageNamesItsChangeField() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        ActivityController<PbBaseMainActivity> page = null;
        try {
            page = openQuotePage();
            PbBaseMainActivity main = page.get();
            Activity screener = openScreener(main).get();
            screener.findViewById(R.id.btn_update).performClick();
            View conditions = Robolectric.buildActivity(PbNewQQSaiXuanSettingActivity.class, shadowOf(screener).getNextStartedActivity())
                    .setup().visible().get().getWindow().getDecorView();
            // the field shows the change (its hint hidden), and its name shows with it
            assertTrue(PbMarketDetailTest.find(conditions, EditText.class).getText().length() > 0);
            View name = visibleText(conditions, "幅度(%)");
            assertTrue(name != null && name.getWidth() > 0);
        } finally {
            PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition", "");
            leaveOnSelfStock(page, status, top);
        }
    }

    /** The screener's condition page recreated (turned) after its choices: 确定 then screens by the underlying and choices shown. */
    @Test
    public void screenerChoicesStayWhenTheirPageIsRecreated() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        ActivityController<PbBaseMainActivity> page = null;
        try {
            page = openQuotePage();
            PbBaseMainActivity main = page.get();
            ActivityController<PbNewQQSaiXuanActivity> screen = openScreener(main);
            String before = ((TextView) screen.get().findViewById(R.id.tv_current)).getText().toString();
            screen.get().findViewById(R.id.btn_update).performClick();
            ActivityController<PbNewQQSaiXuanSettingActivity> setting = Robolectric.buildActivity(PbNewQQSaiXuanSettingActivity.class,
                    shadowOf(screen.get()).getNextStartedActivity()).setup().visible();
            screen.pause();
            for (String choice : new String[]{"中期看跌", "10~20", "活跃"}) {
                visibleText(setting.get().getWindow().getDecorView(), choice).performClick();
            }
            setting.recreate();
            visibleText(setting.get().getWindow().getDecorView(), "确定").performClick();
            setting.pause().stop().destroy();
            String shown = ((TextView) screen.resume().get().findViewById(R.id.tv_current)).getText().toString();
            assertTrue(shown, shown.startsWith(before.substring(0, before.indexOf(' ')) + " 中期看跌 "));
            assertTrue(shown, shown.endsWith("\n杠杆倍数10~20 活跃度-活跃"));
        } finally {
            PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition", "");
            leaveOnSelfStock(page, status, top);
        }
    }

    /** The 期权 page's 筛选: the screener that it opens, shown. */
    private static ActivityController<PbNewQQSaiXuanActivity> openScreener(PbBaseMainActivity main) throws Exception {
        openOptionPage(main);
        visibleText(main.getWindow().getDecorView(), "筛选").performClick();
        PbBankTransferTest.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(PbNewQQSaiXuanActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
    }

    /**
     * Leaves the quote page on 自选 (a later test's trade login switches each main page from the page it shows), takes
     * it off the stack, and puts back the app's status and top page.
     */
    public static void leaveOnSelfStock(ActivityController<PbBaseMainActivity> page, int status, int top) {
        if (page != null) {
            ((ViewGroup) page.get().findViewById(R.id.pb_main_bottom_menu)).getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            PbActivityStack.getInstance().removeActivity(page.get());
        }
        PbMobileApplication.APP_STATUS = status;
        PbUIManager.getInstance().registerTop(top);
    }

    /** The T-quote's call and put rows: each figure reads on its row's fill, and so does the strike between them and a head's title. */
    private static void tQuoteRowsRead(Activity main) {
        PbMarketDetailTest.assertReadsOnItsFill((TextView) visibleText(main.findViewById(R.id.hv_head_right), "最新"));
        ViewGroup columns = (ViewGroup) main.findViewById(R.id.listView_center).getParent().getParent();
        for (int side : new int[]{0, 2}) {
            View row = ((ViewGroup) ((ViewGroup) columns.getChildAt(side)).getChildAt(0)).getChildAt(0);
            for (TextView figure : PbTradeOrderPageTest.views(row, TextView.class, new ArrayList<>())) {
                assertTrue(figure.getText() + " readable", PbMarketDetailTest.contrast(figure.getCurrentTextColor(), PbMarketDetailTest.behind(row)) >= 4.5);
            }
        }
        PbMarketDetailTest.assertReadsOnItsFill((TextView) PbBankTransferTest.findByText(main.findViewById(R.id.listView_center), "72000"));
    }

    /** The screener's condition key, the choices tapped on its page, and its 确定 key. */
    private static ActivityController<PbNewQQSaiXuanActivity> chooseConditions(ActivityController<PbNewQQSaiXuanActivity> screen,
                                                                                String... choices) {
        screen.get().findViewById(R.id.btn_update).performClick();
        ActivityController<PbNewQQSaiXuanSettingActivity> setting = Robolectric.buildActivity(PbNewQQSaiXuanSettingActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().visible();
        screen.pause();
        ShadowLooper.idleMainLooper();
        View page = setting.get().getWindow().getDecorView();
        for (String choice : choices) {
            TextView shown = (TextView) visibleText(page, choice);
            // the choice shows with its whole label on the default screen
            assertTrue(choice, shown.getPaint().measureText(choice) <= shown.getWidth() - shown.getTotalPaddingLeft() - shown.getTotalPaddingRight());
            shown.performClick();
        }
        visibleText(page, "确定").performClick();
        setting.pause().stop().destroy();
        return screen.resume();
    }

    /** The names in the screener's list once its query has answered. */
    private static List<String> screened(ActivityController<PbNewQQSaiXuanActivity> screen) throws InterruptedException {
        ListView list = screen.get().findViewById(R.id.hotoption_listView1);
        Adapter before = list.getAdapter();
        for (int i = 0; i < 250 && list.getAdapter() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof PbCodeInfo) {
                names.add(((PbCodeInfo) list.getAdapter().getItem(i)).ContractName);
            }
        }
        return names;
    }

    private static boolean hasText(View v, String text) {
        return visibleText(v, text) != null;
    }

    /** The shown view with the text (pages kept hidden in the main page hold the same texts). */
    private static View visibleText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = visibleText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
