package com.zenbenia.ui.common.setting;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity;
import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.database.DatabaseManager;
import com.zenbenia.database.codetable.CodeTable;
import com.zenbenia.database.gen.TCommodityDao;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.server.NetEventService;
import com.zenbenia.ui.common.setting.message.EsMessageActivity;
import com.zenbenia.ui.common.setting.system.EsCodeTableSettingActivity;
import com.zenbenia.ui.common.setting.trade.EsTradeCommoditySettingActivity;
import com.zenbenia.ui.common.setting.trade.EsTradeSettingActivity;
import com.zenbenia.ui.common.setting.trade.EsTradeTableTitleSettingActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsMessageData;
import com.zenbenia.ui.quote.SortQuoteActivity;
import com.zenbenia.ui.view.EsBadgeTextView;
import com.zenbenia.ui.trade.EsTradeFragmentTest;
import com.zenbenia.ui.util.EsSPHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings tab: without an account it offers the login; once an account trades it shows it, its
 * detail opens with that account, and the trading rows open their pages; account opening, the position
 * rankings and the code table kept or not; the trade settings reach the trade tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EsSettingFragmentTest {

    @Test
    public void showsTheLoginStateAndOpensThePages() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        ShadowLooper.idleMainLooper();

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        EsSettingFragment fragment = new EsSettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.es_fragment_login_tv_login).getVisibility());
        root.findViewById(R.id.es_fragment_login_tv_login).performClick();
        assertEquals("com.zenbenia.ui.login.EsLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // an account of the data file logs in and becomes the current one
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setCompanyName("正本期货");
        account.setUserNo("10001");
        account.setAddrTypeNo("ZB01");
        try {
            assertEquals(0, EsDataApi.tradeLogin(account, "111111"));
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            EventBus.getDefault().post(new EsEventMessage(3, 8));
            ShadowLooper.idleMainLooper();

            assertEquals(View.GONE, root.findViewById(R.id.es_fragment_login_tv_login).getVisibility());
            assertEquals("正本期货（10001）",
                    ((TextView) root.findViewById(R.id.es_textView_loginDetail)).getText().toString());
            root.findViewById(R.id.es_textView_loginDetail).performClick();
            Intent detail = shadowOf(app).getNextStartedActivity();
            assertEquals("com.zenbenia.ui.login.EsAccountDetailActivity", detail.getComponent().getClassName());
            assertEquals("10001", detail.getStringExtra("userNo"));
            ShadowLooper.idleMainLooper();
            root.findViewById(R.id.es_fragment_login_rl_condition_order).performClick();
            assertEquals("com.zenbenia.ui.common.setting.condition.EsConditionalOrderActivity",
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            controller.destroy();
        } finally {
            // the login is shared by later tests: leave it as found, also when the test fails
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            EsLoginAccountData.getInstance().removeAccount(account);
            ShadowLooper.idleMainLooper();
        }
    }

    public static View settings() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        ShadowLooper.idleMainLooper();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EsSettingFragment fragment = new EsSettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void openAnAccountStartsOnlineAccountOpeningWhoseResultTheUserIsTold() {
        settings().findViewById(R.id.es_fragment_login_rl_sdk).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("0076", open.getStringExtra("brokerId"));
        CfmmcMainActivity page = Robolectric.buildActivity(CfmmcMainActivity.class, open).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(com.dradevik.hwqh.R.string.kaihu_submitted), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The skin goes to every screen still open, and the trade tab that it rebuilds redraws no list after it is gone:
     * drawn natively, the test runs in a sandbox of its own, apart from the screens that other tests leave open.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeSkinTurnsTheTabsToTheNightColoursAndBack() {
        EsTradeFragmentTest.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // the trade tab, shown twice within a second, redraws its lists a second later
            MainActivityTest.openTab(controller.get(), 4);
            MainActivityTest.openTab(controller.get(), 7);
            MainActivityTest.openTab(controller.get(), 4);
            MainActivityTest.openTab(controller.get(), 7);
            controller.get().findViewById(R.id.es_fragment_login_rl_change_skin).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // the screen is rebuilt in the night skin: the quotes lie on its page colour
            MainActivityTest.openTab(controller.get(), 1);
            View quotes = controller.get().getSupportFragmentManager().findFragmentByTag("com.zenbenia.ui.quote.EsQuoteFragment").getView();
            assertEquals(0xFF101410, ((ColorDrawable) quotes.getBackground()).getColor());
            // and its volumes and commodity chips read on it
            int volume = ((TextView) quotes.findViewById(R.id.es_quote_item_tv_match_qty)).getCurrentTextColor();
            assertTrue(ColorUtils.calculateContrast(volume, 0xFF101410) >= 4.5);
            PbMarketDetailTest.assertReadsOnItsFill(quotes.findViewById(R.id.tv_commodity_name));
            // so do the sort page's chosen key and the Options tab head's Chart key
            quotes.findViewById(R.id.ll_sort).performClick();
            ActivityController<SortQuoteActivity> sort = Robolectric.buildActivity(SortQuoteActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
            RecyclerView keys = sort.get().findViewById(R.id.recycler_list_choose_contract);
            keys.layout(0, 0, 4000, 100);
            PbMarketDetailTest.assertReadsOnItsFill(keys.getChildAt(0).findViewById(R.id.tv_commodity_name));
            sort.pause().stop().destroy();
            MainActivityTest.openTab(controller.get(), 3);
            PbMarketDetailTest.assertReadsOnItsFill(controller.get().findViewById(R.id.es_itv_jump));
            MainActivityTest.openTab(controller.get(), 7);
            controller.get().findViewById(R.id.es_fragment_login_rl_change_skin).performClick();
            ShadowLooper.idleMainLooper();
            MainActivityTest.openTab(controller.get(), 1);
            quotes = controller.get().getSupportFragmentManager().findFragmentByTag("com.zenbenia.ui.quote.EsQuoteFragment").getView();
            assertEquals(0xFFFFFFFF, ((ColorDrawable) quotes.getBackground()).getColor());
        } finally {
            // the skin is the app's: later tests start in the day skin
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            EsLoginAccountData.getInstance().removeAccount(EsTradeFragmentTest.account());
            EsDataApi.tradeLogout("SIM01", "SIM", "20001");
            controller.destroy();
        }
    }

    /**
     * The messages ZB 10001's trade server sends at login: the settings tab counts those unread, its Message row
     * lists them, one opens in a dialog on its own background that pages through them, and once read they stay
     * read when the account logs in again.
     */
    @Test
    public void messagesSentAtLoginArePagedAndStayRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View root = settings();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ServiceController<NetEventService> service =
                Robolectric.buildService(NetEventService.class, shadowOf(app).getNextStartedService()).create();
        ActivityController<EsMessageActivity> page = null;
        Field badge = EsBadgeTextView.class.getDeclaredField("mNum");
        badge.setAccessible(true);
        View messageRow = root.findViewById(R.id.es_fragment_login_btv_message);
        try {
            logInWithMessages();
            assertEquals("3", badge.get(messageRow));

            root.findViewById(R.id.es_fragment_login_rl_message).performClick();
            page = Robolectric.buildActivity(EsMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            ListView list = page.get().findViewById(R.id.es_activity_simple_list_lv);
            assertEquals(3, list.getAdapter().getCount());
            list.performItemClick(null, 0, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView title = dialog.findViewById(R.id.es_custom_message_dialog_tv_title);
            assertEquals("交易系统维护", title.getText().toString());
            // it stands on a solid background of its own, not over the list behind it
            android.graphics.drawable.Drawable background =
                    ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).getBackground();
            assertTrue(background instanceof ColorDrawable && background.getAlpha() == 255);
            assertEquals(View.GONE, dialog.findViewById(R.id.es_custom_message_dialog_tv_last_center).getVisibility());
            dialog.findViewById(R.id.es_custom_message_dialog_tv_next_center).performClick();
            assertEquals("保证金调整", title.getText().toString());
            assertEquals("1", badge.get(messageRow));
            dialog.findViewById(R.id.es_custom_message_dialog_tv_next).performClick();
            assertEquals("结算单已生成", title.getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.es_custom_message_dialog_tv_next_center).getVisibility());
            dialog.findViewById(R.id.es_custom_message_dialog_tv_last_center).performClick();
            assertEquals("保证金调整", title.getText().toString());
            assertEquals("", badge.get(messageRow));
            dialog.findViewById(R.id.es_custom_message_dialog_cancel).performClick();

            // logged out and in again, as after a restart: the messages come again, read
            EsLoginAccountData.getInstance().removeAccount("ZB", "10001", "ZB01");
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            logInWithMessages();
            assertEquals("", badge.get(messageRow));
        } finally {
            if (page != null) {
                page.destroy();
            }
            EsLoginAccountData.getInstance().removeAccount("ZB", "10001", "ZB01");
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            ShadowLooper.idleMainLooper();
            service.destroy();
        }
    }

    /** ZB 10001 logs in and is the current account, once the messages its server sends are in. */
    private static void logInWithMessages() throws InterruptedException {
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setCompanyName("正本期货");
        account.setUserNo("10001");
        account.setAddrTypeNo("ZB01");
        assertEquals(0, EsDataApi.tradeLogin(account, "111111"));
        EsLoginAccountData.getInstance().addNewAccount(account);
        EsLoginAccountData.getInstance().setCurrentAccount(account);
        for (int i = 0; i < 100 && EsMessageData.getInstance().getData("10001#ZB#ZB01").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void positionRankingsOpenOnTheCommodityOfTheFirstMainContract() {
        settings().findViewById(R.id.es_fragment_login_rl_champion).performClick();
        Intent rankings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.zenbenia.ui.quote.champion.EsChampionListActivity", rankings.getComponent().getClassName());
        assertEquals("SHFE|F|CU", rankings.getStringExtra("commodityNo"));
        // the page ranks that commodity's members (three and the total)
        android.app.Activity page = Robolectric.buildActivity(com.zenbenia.ui.quote.champion.EsChampionListActivity.class, rankings).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(4, ((androidx.recyclerview.widget.RecyclerView) page.findViewById(R.id.es_champion_list_rv_position)).getAdapter().getItemCount());
        // ButterKnife's click debounce re-arms on the main looper, for the next test's click
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void systemSettingsDecideWhetherTheCodeTableIsKeptAndClearIt() {
        settings().findViewById(R.id.es_fragment_login_rl_setting).performClick();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<EsCodeTableSettingActivity> page = Robolectric.buildActivity(EsCodeTableSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        TCommodityDao kept = DatabaseManager.getInstance().getDaoSession().getTCommodityDao();
        try {
            assertTrue(kept.count() > 0);
            page.get().findViewById(R.id.es_activity_code_table_clear_data).performClick();
            assertEquals(0, kept.count());
            assertEquals(0, CodeTable.getInstance().getUpdateCode());
            // switched off, a reload keeps nothing; on again, it keeps the table
            View keep = page.get().findViewById(R.id.es_activity_code_table_is_save_data_switch_button);
            keep.performClick();
            page.get().findViewById(R.id.es_activity_code_table_mannual_update).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(0, kept.count());
            assertEquals(0, CodeTable.getInstance().getUpdateCode());
            keep.performClick();
            page.get().findViewById(R.id.es_activity_code_table_mannual_update).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(kept.count() > 0);
            assertEquals(4 | 8 | 16 | 64, CodeTable.getInstance().getUpdateCode());
        } finally {
            // the code table is shared by later tests: kept and current, also when the test fails
            EsSPHelperProxy.setIsSaveCodeTable(app, true);
            EsDataApi.startUpDataAPI();
            ShadowLooper.idleMainLooper();
            page.destroy();
        }
    }

    /**
     * The trade settings row opens the trade settings: the default order price chosen there (Last) is the
     * board's, and a column unticked in the list columns leaves the positions' header.
     */
    @Test
    public void tradeSettingsSetTheBoardsPriceAndTheListsColumns() {
        EsTradeFragmentTest.login();
        MainActivity main = MainActivityTest.open();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // the trade tab shown first, then the settings tab
            MainActivityTest.openTab(main, 4);
            assertEquals(View.VISIBLE, main.findViewById(R.id.tv_trade_position_float).getVisibility());
            MainActivityTest.openTab(main, 7);
            main.findViewById(R.id.es_fragment_login_rl_trade_setting).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(EsTradeSettingActivity.class.getName(), opened.getComponent().getClassName());
            ActivityController<EsTradeSettingActivity> settings = Robolectric.buildActivity(EsTradeSettingActivity.class, opened).setup();
            settings.get().findViewById(R.id.es_activity_trade_setting_rl_default_price).performClick();
            RecyclerView prices = ShadowDialog.getLatestDialog().findViewById(R.id.es_new_custom_list_dialog_rv_list);
            prices.measure(0, 0);
            prices.layout(0, 0, 1000, 2000);
            prices.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals("Last", ((TextView) settings.get().findViewById(R.id.es_activity_trade_setting_tv_default_price)).getText().toString());

            settings.get().findViewById(R.id.es_activity_trade_setting_rl_table_title).performClick();
            ActivityController<EsTradeTableTitleSettingActivity> columns = Robolectric.buildActivity(
                    EsTradeTableTitleSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            ViewGroup lists = columns.get().findViewById(R.id.es_activity_trade_table_title_setting_ll_lists);
            for (int i = 0; i < lists.getChildCount(); i++) {
                if (app.getString(R.string.es_trade_tab_lists_float).contentEquals(((TextView) lists.getChildAt(i)).getText())) {
                    lists.getChildAt(i).performClick();
                    break;
                }
            }
            columns.pause().stop().destroy();
            settings.pause().stop().destroy();

            // the quotes send copper to the trade tab
            EventBus.getDefault().post(new EsEventMessage(0, 3, "SHFE|F|CU|2501"));
            ShadowLooper.idleMainLooper();
            assertEquals("Last", ((TextView) main.findViewById(R.id.et_trade_price)).getText().toString());
            assertEquals(View.GONE, main.findViewById(R.id.tv_trade_position_float).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.tv_trade_position_direct).getVisibility());
        } finally {
            EsLoginAccountData.getInstance().removeAccount(EsTradeFragmentTest.account());
            EsDataApi.tradeLogout("SIM01", "SIM", "20001");
            ShadowLooper.idleMainLooper();
            MainActivityTest.closeOpened();
        }
    }

    /**
     * The funds tab's Set key bears a dot while settings rows are new to the user (the trade settings' default lots and
     * the price warnings); once both rows are opened, the dot goes.
     */
    @Test
    public void theSetKeysDotGoesOnceTheNewSettingsRowsAreOpened() {
        settings();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = MainActivityTest.open();
        try {
            MainActivityTest.openTab(main, 2);
            View dot = ((ViewGroup) main.findViewById(R.id.toolbar_right_first).getParent()).getChildAt(1);
            assertEquals(View.VISIBLE, dot.getVisibility());
            MainActivityTest.openTab(main, 7);
            main.findViewById(R.id.es_fragment_login_rl_trade_setting).performClick();
            ActivityController<EsTradeSettingActivity> trade =
                    Robolectric.buildActivity(EsTradeSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            trade.get().findViewById(R.id.es_activity_trade_setting_rl_default_lots).performClick();
            trade.destroy();
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.es_fragment_login_rl_price_warn).performClick();
            MainActivityTest.openTab(main, 2);
            assertEquals(View.GONE, dot.getVisibility());
        } finally {
            MainActivityTest.closeOpened();
        }
    }

    /** Settings, then Trade settings, then the given row: the commodities page that it opens, shown. */
    private static ActivityController<EsTradeCommoditySettingActivity> commodityPage(int row) {
        Application app = RuntimeEnvironment.getApplication();
        settings().findViewById(R.id.es_fragment_login_rl_trade_setting).performClick();
        ActivityController<EsTradeSettingActivity> settings =
                Robolectric.buildActivity(EsTradeSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        settings.get().findViewById(row).performClick();
        ActivityController<EsTradeCommoditySettingActivity> page = Robolectric.buildActivity(
                EsTradeCommoditySettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible();
        settings.destroy();
        return page;
    }

    /**
     * Trade settings' default lots list a plate's commodities: the page opens on a plate that holds some, and the
     * chosen plate's row stands apart from the others by its background.
     */
    @Test
    public void commoditySettingsOpenOnAPlateWithCommoditiesWhoseRowStandsApart() {
        ActivityController<EsTradeCommoditySettingActivity> page = commodityPage(R.id.es_activity_trade_setting_rl_default_lots);
        RecyclerView commodities = page.get().findViewById(R.id.es_activity_trade_commodity_setting_rv_commodity);
        assertTrue(commodities.getAdapter().getItemCount() > 0);
        RecyclerView plates = page.get().findViewById(R.id.es_activity_trade_commodity_setting_rv_plate);
        assertNotEquals(((ColorDrawable) plates.getChildAt(0).getBackground()).getColor(),
                ((ColorDrawable) plates.getChildAt(1).getBackground()).getColor());
        page.destroy();
    }

    /**
     * Trade settings' stop loss and take profit ticks give each commodity two fields, both filled as the page opens (0):
     * each has its own name shown just over it, so the stop loss can be told from the take profit.
     */
    @Test
    public void stopTicksFieldsAreShownUnderTheirNames() {
        ActivityController<EsTradeCommoditySettingActivity> page = commodityPage(R.id.es_activity_trade_setting_rl_stop_loss_point);
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView commodities = page.get().findViewById(R.id.es_activity_trade_commodity_setting_rv_commodity);
        View row = commodities.getChildAt(0);
        String[] names = {app.getString(R.string.es_layout_label_stop_loss_ticks),
                app.getString(R.string.es_layout_label_take_profit_ticks)};
        int[] fields = {R.id.es_item_stop_loss_point_et_commodity_num, R.id.es_item_stop_profit_point_et_commodity_num};
        for (int i = 0; i < fields.length; i++) {
            TextView field = row.findViewById(fields[i]);
            assertEquals("0", field.getText().toString());
            ViewGroup box = (ViewGroup) field.getParent();
            int index = box.indexOfChild(field);
            assertTrue(names[i] + " shown over its field", index > 0 && box.getChildAt(index - 1) instanceof TextView);
            TextView name = (TextView) box.getChildAt(index - 1);
            assertEquals(names[i], name.getText().toString());
            assertTrue(name.isShown() && name.getHeight() > 0 && name.getBottom() <= field.getTop());
        }
        page.destroy();
    }

    /**
     * Trade settings' default lots take a count typed with a leading zero (08 saves 8), and a field emptied and
     * left shows and saves 1.
     */
    @Test
    public void defaultLotsTakeALeadingZeroAndAnEmptiedFieldBecomesOne() {
        ActivityController<EsTradeCommoditySettingActivity> page = commodityPage(R.id.es_activity_trade_setting_rl_default_lots);
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView commodities = page.get().findViewById(R.id.es_activity_trade_commodity_setting_rv_commodity);
        EditText field = commodities.getChildAt(0).findViewById(R.id.es_item_commofity_info_et_commodity_num);
        String commodityNo = ((String) field.getTag()).replace("|Z|", "|F|").replace("|O|", "|F|");
        try {
            field.requestFocus();
            field.setText("08");
            assertEquals(8, EsSPHelper.getCommodityNumByNo(app, commodityNo));
            field.setText("");
            field.clearFocus();
            ShadowLooper.idleMainLooper();
            assertEquals("1", field.getText().toString());
            assertEquals(1, EsSPHelper.getCommodityNumByNo(app, commodityNo));
        } finally {
            page.destroy();
        }
    }
}
