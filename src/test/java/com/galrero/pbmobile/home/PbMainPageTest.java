package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbHQImpl;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbkit.upgrade.PbConfigCenterUtils;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupToMainTest;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.jgchoose.PbJgChooseActivity;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbSystemAddressActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.startup.PbStartupUIController;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.PbTradeOrderPageTest;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * J3: the galrero part's main page as the shell's jump opens it, after its startup: the bottom
 * bar, the theme, the tabs' and menus' pages, the pages that page ids and web pages open.
 */
@RunWith(RobolectricTestRunner.class)
public class PbMainPageTest {

    private ActivityController<PbBaseMainActivity> controller;
    private PbBaseMainActivity main;
    private View root;

    private static boolean started;

    /**
     * The part starts once, anew (the shell's jump runs its startup page, which closes), then its
     * main page opens.
     */
    @Before
    public void openTheMainPage() throws Exception {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class).putExtra("pageId", 900001);
        if (!started) {
            started = true;
            new PbStartupToMainTest().freshKit();
            forgetTheStart();
            PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
            PbLoopbackServer.startFor(RuntimeEnvironment.getApplication()); // the servers, as the start command starts them
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            new FunctionNavigator(host).jumpTo("pobo:pageId=900001");
            ActivityController<PbStartupActivity> startup =
                    Robolectric.buildActivity(PbStartupActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible();
            next = PbStartupToMainTest.agreeAllowAndChoose(startup.get());
            startup.destroy();
        }
        controller = Robolectric.buildActivity(PbBaseMainActivity.class, next).setup().visible();
        main = controller.get();
        ShadowLooper.idleMainLooper();
        root = main.getWindow().getDecorView();
    }

    /**
     * As in a new process: the part not started, no module loaded, no config centre answer in
     * memory or in an earlier test's files.
     */
    @AfterClass
    public static void forgetTheStart() throws Exception {
        PbGlobalData.getInstance().setConfigCenterMsg(null);
        for (Class<?> single : new Class<?>[]{PbSDKModular.class, PbConfigCenterUtils.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PbStartupUIController.getInstance().destroyContext();
        PbMobileApplication.APP_STATUS = -1;
        started = false;
    }

    /** The main page leaves the page stack (destroying it would exit the app). */
    @After
    public void leave() {
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
        ShadowLooper.idleMainLooper(); // the pages hear it while the part's settings are loaded
        controller.pause().stop();
        PbTradeLoginUIController.getInstance().removeListener(main);
        PbActivityStack.getInstance().removeActivity(main);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.flayout_content_main);
    }

    /** Runs the main looper (and the part's threads) until done, for up to 4 s. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The quote page's own setting drawer, its root's second child (its content holds another page's). */
    private static View ownDrawer(View quotes) {
        return ((ViewGroup) quotes.findViewById(R.id.root_drawer_layout)).getChildAt(1);
    }

    @Test
    public void tappedTabIsCheckedAndItsPageShown() {
        View home = PbBankTransferTest.findByText(root, "首页");
        View mine = PbBankTransferTest.findByText(root, "我的");
        assertTrue(home.isSelected());
        mine.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mine.isSelected());
        assertFalse(home.isSelected());
        assertEquals(805001, PbBaseMainActivity.CURRENT_PAGE);
    }

    /** The quote tab's setting drawer, its rows each at their height: 预警设置 opens the alert settings, the theme switch turns the app black. */
    @Test
    public void drawerBlackThemeReachesTheMineAndTradeLoginPages() {
        PbBankTransferTest.findByText(root, "行情").performClick();
        ShadowLooper.idleMainLooper();
        View quotes = shown().getView();
        quotes.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // its frame laid out
        View alerts = quotes.findViewById(R.id.pb_menu_alert_setting);
        View theme = quotes.findViewById(R.id.pb_menu_theme);
        assertTrue(alerts.getHeight() > 0 && theme.getHeight() > 0);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages the startup's jump opened before
        }
        alerts.performClick();
        assertEquals(PbAlertSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        quotes.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
        PbBankTransferTest.findByText(theme, "黑色主题").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PbThemeManager.THEME_BLACK, PbThemeManager.getInstance().getCurrentThemeId());
        // the drawer's rows lie on the black theme's dark page colour, under its light titles
        View behind = ownDrawer(quotes).findViewById(R.id.pb_menu_alert_setting);
        while (behind.getBackground() == null) {
            behind = (View) behind.getParent();
        }
        assertEquals(PbThemeManager.getInstance().getColorById("c_4_1"), background(behind));

        PbBankTransferTest.findByText(root, "我的").performClick();
        ShadowLooper.idleMainLooper();
        View mine = shown().getView();
        int black = PbThemeManager.getInstance().getColorById("c_22_1");
        assertEquals(black, background(mine));

        PbBankTransferTest.findByText(root, "交易").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(black, background(shown().getView()));

        // the quote tab's head title in the heads' text colour, readable on the black theme's dark head
        PbBankTransferTest.findByText(root, "行情").performClick();
        ShadowLooper.idleMainLooper();
        TextView title = quotes.findViewById(R.id.tv_public_head_middle_name_withimg);
        assertEquals(PbThemeManager.getInstance().getColorById("c_1_4"), title.getCurrentTextColor());
        // and its market tabs' names light on the dark list
        TabLayout tabs = quotes.findViewById(R.id.pb_mine_hq_tabs);
        TextView market = tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab_name);
        assertEquals(PbThemeManager.getInstance().getColorById("c_1_1"), market.getCurrentTextColor());
    }

    /** The quote drawer's theme switch: with each choice picked, both choices read on the drawer. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // in a sandbox of its own: the theme goes to every page that other tests leave open
    public void drawerThemeChoicesReadInBothThemes() {
        PbBankTransferTest.findByText(root, "行情").performClick();
        ShadowLooper.idleMainLooper();
        View quotes = shown().getView();
        quotes.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
        View theme = ownDrawer(quotes).findViewById(R.id.pb_menu_theme);
        for (String picked : new String[]{"白色主题", "黑色主题"}) {
            PbBankTransferTest.findByText(theme, picked).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(picked.equals("黑色主题"), PbThemeManager.getInstance().isBlackTheme());
            for (String choice : new String[]{"白色主题", "黑色主题"}) {
                PbMarketDetailTest.assertReadsOnItsFill((TextView) PbBankTransferTest.findByText(theme, choice));
            }
        }
    }

    /** 交易 with a futures account logged in: in the black theme the trade home's labels and menu read on its page. */
    @Test
    public void tradeHomeReadsInTheBlackTheme() throws Exception {
        int cid = PbBankTransferTest.login("880002", "222222");
        try {
            PbBankTransferTest.findByText(root, "交易").performClick();
            PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_BLACK);
            ShadowLooper.idleMainLooper();
            for (String text : new String[]{"可用资金", "委托下单"}) {
                TextView shown = (TextView) PbBankTransferTest.findByText(shown().getView(), text);
                PbMarketDetailTest.assertReadsOnItsFill(shown);
            }
        } finally {
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    /** 交易 logged in: the trade home, a tab of the main page, shows no back key, which it never answers. */
    @Test
    public void tradeHomeShowsNoBackKey() throws Exception {
        int cid = PbBankTransferTest.login("880002", "222222");
        try {
            PbBankTransferTest.findByText(root, "交易").performClick();
            ShadowLooper.idleMainLooper();
            View back = shown().getView().findViewById(R.id.img_public_head_left_back);
            assertFalse(back.isShown() && !back.hasOnClickListeners());
        } finally {
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    /** A first start offers the themes once, the one in use marked and readable: 黑色主题 picked and confirmed turns the app black, and the next main page asks no more. */
    @Test
    public void firstStartOffersTheThemesOnce() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        View choices = sheet.getWindow().getDecorView();
        assertTrue(sheet.isShowing() && PbBankTransferTest.findByText(choices, "选择主题模式") != null);
        PbMarketDetailTest.assertReadsOnItsFill((TextView) PbBankTransferTest.findByText(choices, "白色主题 ✓"));
        ListView themes = PbTradeOrderPageTest.views(choices, ListView.class, new ArrayList<>()).get(0);
        themes.performItemClick(PbBankTransferTest.findByText(choices, "黑色主题"), 1, 1);
        PbBankTransferTest.findByText(choices, "确定").performClick();
        assertFalse(sheet.isShowing());
        assertEquals(PbThemeManager.THEME_BLACK, PbThemeManager.getInstance().getCurrentThemeId());

        leave();
        controller = Robolectric.buildActivity(PbBaseMainActivity.class, main.getIntent()).setup().visible();
        main = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() == sheet);
    }

    /** After a crash, the next start offers its log for the config centre's crash-log address, and 上传 sends it there. */
    @Test
    public void nextStartAfterACrashOffersItsLogUpload() throws Exception {
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("崩溃测试");
        });
        crash.start();
        crash.join();

        leave();
        controller = Robolectric.buildActivity(PbBaseMainActivity.class, main.getIntent()).setup().visible();
        main = controller.get();
        ShadowLooper.idleMainLooper();
        View offer = ShadowDialog.getShownDialogs().stream().map(d -> d.getWindow().getDecorView())
                .filter(d -> PbBankTransferTest.findByText(d, "上次程序意外退出，是否上传日志协助产品改进？") != null).findFirst().get();
        PbBankTransferTest.findByText(offer, "上传").performClick();
        URL logs = new URL(PbGlobalData.getInstance().readFromConfigCenter("crashLog", "uploadUrl"));
        assertTrue(await(() -> {
            try (InputStream in = logs.openStream()) {
                return new String(in.readAllBytes(), "UTF-8").contains("崩溃测试");
            } catch (IOException e) {
                return false;
            }
        }));
    }

    /** 行情's drawer, first opened by a visitor, shows its 预警 row once the visitor signs in from 我的. */
    @Test
    public void drawerShowsTheAlertRowOnceSignedIn() throws Exception {
        PbGlobalData global = PbGlobalData.getInstance();
        global.clearCloudCertifyTokenInfo();
        try {
            PbBankTransferTest.findByText(root, "行情").performClick();
            ShadowLooper.idleMainLooper();
            View quotes = shown().getView();
            View drawer = ownDrawer(quotes);
            quotes.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
            assertEquals(View.GONE, drawer.findViewById(R.id.pb_menu_yujing).getVisibility());

            PbBankTransferTest.findByText(root, "我的").performClick();
            ShadowLooper.idleMainLooper();
            View message = PbBankTransferTest.findByText(root, "消息中心");
            while (!(message instanceof PbMenuItemText)) {
                message = (View) message.getParent();
            }
            while (shadowOf(main).getNextStartedActivity() != null) {
                // pages the startup's jump opened before
            }
            message.performClick();
            assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
            ActivityController<PbH5WebActivity> signIn =
                    Robolectric.buildActivity(PbH5WebActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            WebView web = (WebView) ((ViewGroup) signIn.get().findViewById(android.R.id.content)).getChildAt(0);
            ((PbEngine) shadowOf(web).getJavascriptInterface("pbE")).cloudCertify("13800000000", "pw1"); // its 登录
            assertTrue(await(signIn.get()::isFinishing));
            signIn.pause().stop().destroy();

            PbBankTransferTest.findByText(root, "行情").performClick();
            ShadowLooper.idleMainLooper();
            quotes.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
            assertEquals(View.VISIBLE, drawer.findViewById(R.id.pb_menu_yujing).getVisibility());
        } finally {
            global.clearCloudCertifyTokenInfo();
            global.setLoginInfo("", 0, "", false, false);
        }
    }

    /** Two markets picked in turn from 行情's title: 自选 and 我的 then show their own page alone, and 行情 the last market alone. */
    @Test
    public void marketsPickedFromTheTitleLeaveTheOtherTabsTheirPages() {
        View tabs = main.findViewById(R.id.pb_main_bottom_menu);
        PbBankTransferTest.findByText(tabs, "行情").performClick();
        for (String market : new String[]{"期货", "外汇贵金属"}) {
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.tv_public_head_middle_name_withimg).performClick();
            ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_item);
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                View item = items.getAdapter().getView(i, null, items);
                if (PbBankTransferTest.findByText(item, market) != null) {
                    item.findViewById(R.id.rl_item).performClick();
                }
            }
        }
        View page = null;
        for (String tab : new String[]{"自选", "我的", "行情"}) {
            PbBankTransferTest.findByText(tabs, tab).performClick();
            ShadowLooper.idleMainLooper();
            ViewGroup content = main.findViewById(R.id.flayout_content_main);
            int shown = 0;
            for (int i = 0; i < content.getChildCount(); i++) {
                if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                    shown++;
                    page = content.getChildAt(i);
                }
            }
            assertEquals(tab, 1, shown);
        }
        TextView title = page.findViewById(R.id.tv_public_head_middle_name_withimg);
        assertEquals("外汇贵金属", title.getText().toString());
    }

    /** 行情 while the quote connection is made again: its state notice shows, and goes once connected. */
    @Test
    public void quotesDropTheConnectionNoticeOnceReconnected() throws Exception {
        PbBankTransferTest.findByText(root, "行情").performClick();
        ShadowLooper.idleMainLooper();
        // the states the quote data thread broadcasts as the server drops the connection and it is made again
        for (int state : new int[]{1, 2, 20}) {
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("hqConnectStatusChange").putExtra("hqConnectStatus", state));
            ShadowLooper.idleMainLooper();
            assertEquals(state != 20, noticeShown());
        }
    }

    private boolean noticeShown() {
        boolean shown = false;
        for (TextView notice : PbTradeOrderPageTest.views(root, TextView.class, new ArrayList<>())) {
            shown |= notice.getId() == R.id.tv_hq_connect_state && notice.isShown() && notice.length() > 0;
        }
        return shown;
    }

    /** 行情's 我的行情: its left title lists the groups of the market shown, and the one picked is listed alone. */
    @Test
    public void myQuotesLeftTitlePicksAGroupOfTheMarketShown() {
        PbBankTransferTest.findByText(root, "行情").performClick();
        ShadowLooper.idleMainLooper();
        View quotes = shown().getView();
        TextView left = quotes.findViewById(R.id.tv_public_head_left);
        left.performClick();
        ListView groups = (ListView) ((ViewGroup) quotes.findViewById(R.id.drawerlayout)).getChildAt(1); // its own, beside the market's page
        assertEquals(3, groups.getAdapter().getCount()); // 全部 and 上期所's 沪铜 and 螺纹
        groups.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        ListView list = quotes.findViewById(R.id.listView_right);
        assertEquals(1 + 1, list.getAdapter().getCount()); // the pull-to-refresh header and 螺纹2701
        assertEquals("螺纹2701", ((TextView) list.getChildAt(1).findViewById(R.id.item1)).getText().toString());
        assertEquals("螺纹", left.getText().toString());
    }

    /** 首页 loads its page; 我的's 系统地址 opens the quote servers, the one in use marked and readable in the black theme. */
    @Test
    public void homeTabAndMineMenuOpenTheirPages() throws Exception {
        WebView homePage = (WebView) shown().getView();
        assertTrue(new File(URI.create(shadowOf(homePage).getLastLoadedUrl())).isFile());

        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_BLACK);
        PbBankTransferTest.findByText(root, "我的").performClick();
        ShadowLooper.idleMainLooper();
        View address = PbBankTransferTest.findByText(root, "系统地址");
        while (!(address instanceof PbMenuItemText)) {
            address = (View) address.getParent();
        }
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages the startup's jump opened before
        }
        address.performClick();
        assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PbSystemAddressActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<PbSystemAddressActivity> servers = Robolectric.buildActivity(PbSystemAddressActivity.class, opened).setup().visible();
        TextView inUse = (TextView) ((ListView) servers.get().findViewById(R.id.lv_system_hq_address)).getChildAt(0);
        assertEquals("127.0.0.1  (当前 IPv4)", inUse.getText().toString());
        PbMarketDetailTest.assertReadsOnItsFill(inUse);
        servers.pause().stop().destroy();
    }

    /** 我的's title names the futures company, readable on its head; tapped, it opens the chooser, and the company picked there is named on the way back. */
    @Test
    public void mineTitleNamesTheCompanyPickedFromIt() {
        PbBankTransferTest.findByText(root, "我的").performClick();
        ShadowLooper.idleMainLooper();
        TextView title = shown().getView().findViewById(R.id.tv_public_head_middle_name);
        assertEquals("示例期货", title.getText().toString());
        PbMarketDetailTest.assertReadsOnItsFill(title);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages the startup's jump opened before
        }
        try {
            title.performClick();
            controller.pause().stop(); // the chooser opens over the main page
            PbJgChooseActivity chooser = Robolectric.buildActivity(PbJgChooseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView companies = (ListView) ((ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
            companies.performItemClick(null, ((ArrayAdapter<String>) companies.getAdapter()).getPosition("新期货"), 0); // the served list's second company
            assertTrue(chooser.isFinishing());
            controller.restart().resume(); // back on 我的
            ShadowLooper.idleMainLooper();
            assertEquals("新期货", title.getText().toString());
        } finally {
            PbJgManager.getInstance().saveChosenJGID("1699", false);
        }
    }

    /** With another company picked, 我的's head shows its message centre key, named as such. */
    @Test
    public void mineHeadsMessageKeyIsNamed() {
        PbJgManager.getInstance().saveChosenJGID("1800", false); // 新期货
        try {
            PbBankTransferTest.findByText(root, "我的").performClick();
            ShadowLooper.idleMainLooper();
            View key = shown().getView().findViewById(R.id.img_right_msg_center);
            assertTrue(key.isShown());
            assertEquals("消息中心", String.valueOf(key.getContentDescription()));
        } finally {
            PbJgManager.getInstance().saveChosenJGID("1699", false);
        }
    }

    /** 首页's 螺纹主力, subscribed by its page while the hall lies over the main page (as the start opens it), comes to the page once it shows. */
    @Test
    public void homePriceSubscribedUnderTheHallComesOnceShown() throws Exception {
        WebView home = (WebView) shown().getView();
        ShadowWebView page = shadowOf(home);
        controller.pause(); // the hall opens over the main page as it is made
        page.getWebViewClient().onPageFinished(home, page.getLastLoadedUrl());
        PbHQImpl hq = (PbHQImpl) page.getJavascriptInterface("pbEHQ");
        String rb = "{\"1\":[{\"2\":\"2000\",\"3\":\"rb2701\"}]}";
        hq.hqSubscribe(0, rb); // the page's script, as it loads
        controller.resume(); // back from the hall
        PbBankTransferTest.waitUntil(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("rb2701"));
        hq.hqUnSubscribe(0, rb);
    }

    /** A partner app (page 800021) that is not installed: the served settings' notice, and 下载 opens its download address. */
    @Test
    public void partnerAppNotInstalledOffersItsDownload() {
        WebView home = (WebView) shown().getView();
        ((FunctionNavigator) shadowOf(home).getJavascriptInterface("FunctionNavigator")).jumpTo("pobo:pageId=800021"); // the page's E-STAR link
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("尚未安装E-STAR，是否前往下载？", shadowOf(ask).getMessage().toString());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages the startup's jump opened before
        }
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/download/estar.apk", browser.getDataString());
    }

    @Test
    public void pageIdsOpenTheMainContractAndTheUserAgreement() throws Exception {
        FunctionNavigator navigator = new FunctionNavigator(main);
        navigator.jumpTo("pobo:pageId=300001&code=rb");
        ShadowLooper.idleMainLooper();
        Intent contract = shadowOf(main).getNextStartedActivity();
        assertEquals(PbMarketDetailActivity.class.getName(), contract.getComponent().getClassName());
        assertEquals("rb2701", contract.getStringExtra("code"));

        navigator.jumpTo("pobo:pageId=805022");
        ShadowLooper.idleMainLooper();
        PbH5WebActivity agreement = Robolectric.buildActivity(PbH5WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // the agreement page that the setting names, served by the servers' replacement
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void pagesTradeLoginGetsTheTerminalInformation() throws Exception {
        Intent open = new Intent(main, PbH5WebActivity.class).putExtra("url", "web1/modules/kaihu/index.html");
        PbH5WebActivity h5 = Robolectric.buildActivity(PbH5WebActivity.class, open).setup().get();
        WebView page = (WebView) ((ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // the page's trade login asks as its JS does, for a HengSheng (2) counter
        ((PbEngine) shadowOf(page).getJavascriptInterface("pbE")).getDeviceInfo("2", true);
        assertTrue(await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("301004")));
        String reply = shadowOf(page).getLastLoadedUrl();
        assertTrue(reply, reply.contains("\"2067\"") && reply.contains("HengSheng_1.0.0"));
    }
}
