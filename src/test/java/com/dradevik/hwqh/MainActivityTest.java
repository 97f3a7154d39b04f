/*
 * Robolectric tests of the main screen. Each test starts the screen with open(), then drives it
 * the way a user or the Dart side would: it taps tabs, posts quote events on EventBus, or calls
 * the home page's Flutter method channel. It then checks which fragment shows, which activity was
 * started and what the channel replied. Every screen built through open() is kept in the static
 * OPENED list, and tearDown destroys them all after each test. The static helpers are shared with
 * other tests; callHome looks up the engine cached under MainActivity.ENGINE_ID, so a screen must
 * have cached it before the call.
 */
package com.dradevik.hwqh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.loopback.PbLoopbackServer;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.dialog.EsCusUpdateDialog;
import com.zenbenia.ui.trade.EsTradeFragmentTest;
import com.zenbenia.ui.util.EsSPHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Controllers of the screens opened through open(), in the order they were opened. It is
     * static so the static helpers share it, and closeOpened empties it after every test.
     */
    private static final List<ActivityController<MainActivity>> OPENED = new ArrayList<>();

    /** Starts the main screen, as the launcher does; {@link #closeOpened} closes it after the test. */
    public static MainActivity open() {
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out
        // when returned. The returned activity is the last one added, so a test that calls open()
        // twice gets the newer screen.
        OPENED.add(Robolectric.buildActivity(MainActivity.class).setup());
        return OPENED.get(OPENED.size() - 1).get();
    }

    /**
     * Closes the main screens that the test opened, as the system does, so that their tabs leave the engine's
     * events: a live trade tab of an earlier test would post its redraws into a later one.
     */
    public static void closeOpened() {
        for (ActivityController<MainActivity> controller : OPENED) {
            // Each controller moves through pause and stop before destroy, the order Android
            // requires. This holds even for a controller that a test restarted and resumed, as the
            // trade test does.
            controller.pause().stop().destroy();
        }
        // Emptying the list after the loop means the next test starts with no screens, and a
        // second call does nothing.
        OPENED.clear();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, even one whose assertion failed, so screens opened
        // before a failure are still destroyed.
        closeOpened();
    }

    /** Taps the main tab bar's tab named main_tabs[tab], as a user does, and lets it show. */
    public static void openTab(MainActivity main, int tab) {
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        // The tab is chosen by its label, main_tabs[tab], not by its child position in the bar. If
        // no child's text matches, nothing is clicked; if several match, each one is clicked.
        String name = main.getResources().getStringArray(R.array.main_tabs)[tab];
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (name.contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Running the main looper's queued tasks lets the fragment transaction from the click
        // commit before the caller looks for the fragment.
        ShadowLooper.idleMainLooper();
    }

    /** Calls a method of the home page's channel as Dart would; answers what the handler replied ("no reply" when none). */
    static Object[] callHome(String method, Map<String, Object> args) {
        // A one-element array is used because the anonymous Result can only write into an
        // effectively final local. If the handler never answers, "no reply" stays in it.
        final Object[] reply = {"no reply"};
        // The call reaches the handler on "hwqh_flutter_channel". Error replies become the string
        // "error" and unknown methods become "notImplemented", so tests compare plain strings. The
        // array is read as soon as invokeMethod returns, so only a reply given during the call is
        // seen.
        FlutterEngineCache.getInstance().get(MainActivity.ENGINE_ID).getDartExecutor().invokeMethod(
                "hwqh_flutter_channel", new MethodCall(method, args), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = result;
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply[0] = "error";
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = "notImplemented";
                    }
                });
        return reply;
    }

    @Test
    public void theTradeButtonOfAQuoteSwitchesToTheTradeTab() {
        MainActivity main = open();
        // Company, user and address type here match the three values that tradeLogout receives in
        // the finally block, so the logout undoes this same login.
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("SIM");
        account.setUserNo("20001");
        account.setAddrTypeNo("SIM01");
        try {
            EsDataApi.tradeLogin(account, "222222");
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            // The event carries the contract number, and the test expects it to bring the trade
            // fragment forward.
            EventBus.getDefault().post(new EsEventMessage(0, 3, "SHFE|F|CU|2501"));
            // Idling runs the work the event queued, such as the fragment change, before the trade
            // view is looked up.
            ShadowLooper.idleMainLooper();
            // Fragments are found by a tag equal to their class name; a null here means the trade
            // tab was never added.
            View trade = main.getSupportFragmentManager().findFragmentByTag("com.zenbenia.ui.trade.EsTradeFragment").getView();
            assertTrue(trade.isShown());
            // the row's contract is on the board
            assertEquals(EsDataApi.getContractName("SHFE|F|CU|2501"),
                    ((TextView) trade.findViewById(com.zenbenia.ui.R.id.tv_trade_contract)).getText().toString());
            // back on the quotes, a K-line opened over the main screen (stopped, its state saved) sends another
            // contract, which goes on the trade tab that is already there, its quote on the board's panel at once
            for (String contractNo : new String[]{"DCE|F|M|2505", "SHFE|F|CU|2501"}) {
                // The loop moves to a different contract and then back to the first, so the
                // board's contract must change in both rounds. For example, round one replaces CU
                // with M, and round two puts CU back.
                main.selectTab(1);
                ActivityController<MainActivity> controller = OPENED.get(OPENED.size() - 1);
                // Pausing, stopping and saving state makes the main screen look covered by the
                // K-line, so the event arrives while it is stopped. restart and resume then bring
                // it back before the checks.
                controller.pause().stop().saveInstanceState(new Bundle());
                EventBus.getDefault().post(new EsEventMessage(0, 3, contractNo));
                ShadowLooper.idleMainLooper();
                controller.restart().resume();
                assertTrue(trade.isShown());
                assertEquals(EsDataApi.getContractName(contractNo),
                        ((TextView) trade.findViewById(com.zenbenia.ui.R.id.tv_trade_contract)).getText().toString());
                // The expected panel text is built from a fresh QuoteBetData over the same quote
                // contract, with prices formatted by the commodity. It lists buy price, buy
                // quantity, last price, sell price, sell quantity and last quantity, in the same
                // order as the six view ids, joined by single spaces.
                QuoteBetData quote = new QuoteBetData(EsDataApi.getQuoteContract(contractNo));
                Commodity commodity = EsDataApi.getQuoteContract(contractNo).getCommodity();
                assertEquals(EsDataApi.formatPrice(commodity, quote.getBuyPrice()) + " " + quote.getBuyQty() + " "
                                + EsDataApi.formatPrice(commodity, quote.getLastPrice()) + " "
                                + EsDataApi.formatPrice(commodity, quote.getSellPrice()) + " " + quote.getSellQty()
                                + " " + quote.getLastQty(),
                        panelText(trade, com.zenbenia.ui.R.id.textView_trade_panel_buyPrice_vertical,
                                com.zenbenia.ui.R.id.textView_trade_panel_buyQty_vertical,
                                com.zenbenia.ui.R.id.textView_trade_panel_lastPrice_vertical,
                                com.zenbenia.ui.R.id.textView_trade_panel_sellPrice_vertical,
                                com.zenbenia.ui.R.id.textView_trade_panel_sellQty_vertical,
                                com.zenbenia.ui.R.id.textView_trade_panel_totalQty_vertical));
            }
        } finally {
            // The account data is a shared instance, so the finally block removes the account and
            // logs out even after a failed assertion. Idling then runs the work the logout queued.
            EsLoginAccountData.getInstance().removeAccount(account);
            EsDataApi.tradeLogout("SIM01", "SIM", "20001");
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void theSettingsKeyOfTheQuoteFundsOptionAndTradeTabsOpensTheSettings() {
        // The login comes before open(), so the trade tab finds an account as soon as it is
        // opened.
        EsTradeFragmentTest.login();
        MainActivity main = open();
        // Entry 0 is empty and never used, so each index lines up with the main_tabs index that
        // openTab receives (1 to 4).
        String[] tabs = {"", "com.zenbenia.ui.quote.EsQuoteFragment", "com.zenbenia.ui.quote.funds.EsFundsFragment",
                "com.zenbenia.ui.quote.option.EsOptionFragment", "com.zenbenia.ui.trade.EsTradeFragment"};
        try {
            for (int tab = 1; tab < tabs.length; tab++) {
                openTab(main, tab);
                // All four fragments carry the same toolbar_right_first key; the tag lookup picks
                // the fragment of the tab just opened.
                main.getSupportFragmentManager().findFragmentByTag(tabs[tab]).getView()
                        .findViewById(com.zenbenia.ui.R.id.toolbar_right_first).performClick();
                ShadowLooper.idleMainLooper();
                Fragment settings = main.getSupportFragmentManager()
                        .findFragmentByTag("com.zenbenia.ui.common.setting.EsSettingFragment");
                // its rows, such as the messages, show
                assertTrue(settings != null && settings.getView().findViewById(
                        com.zenbenia.ui.R.id.es_fragment_login_rl_message).isShown());
                // Returning to tab 0 after each round means the next tab is opened from the same
                // starting point, not from the settings page.
                main.selectTab(0);
            }
        } finally {
            // This undoes the login from the start of the test, using the same company, user and
            // address values.
            EsLoginAccountData.getInstance().removeAccount(EsTradeFragmentTest.account());
            EsDataApi.tradeLogout("SIM01", "SIM", "20001");
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts of the views, with a space between each. */
    private static String panelText(View root, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // A space is added only before every entry after the first, so texts "1" and "2" give
            // "1 2". An id that is not under root makes findViewById return null, and getText then
            // throws.
            text.append(text.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return text.toString();
    }

    @Test
    public void theMainPageShowsWhatIsNewInTheServersVersionOnceAndItsUpdateOpensTheUpdatePage() {
        // what the manifest's provider does as the app starts: the zenbenia part opens its pages from this app
        Zenbenia.attachBaseContext(RuntimeEnvironment.getApplication());
        // the last version this user saw is older than the server's 1.0
        EsSPHelper.setVersionCode(RuntimeEnvironment.getApplication(), "0.9");
        open();
        // The dialog must already be showing once open() returns, with no extra looper idling.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof EsCusUpdateDialog && notice.isShowing());
        // its Update button opens the update page, as the update prompt's OK does
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        buttons.getChildAt(1).performClick();
        // The start is recorded on the application's shadow, not the activity's, so it is read
        // from there.
        assertEquals("com.zenbenia.ui.common.setting.about.EsAppUpdateActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        open();
        // A second screen must not raise a new dialog: the latest dialog is still the first notice
        // object, so the notice shows only once.
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeChannelOpensNewsPagesWithTheirContentAndFlutterPagesByRoute() {
        MainActivity main = open();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "https://news.example/1");
        args.put("type", "news");
        args.put("title", "Copper rises");
        args.put("content", "<p>Copper rose 2%.</p>");
        // The handler replies with the url it was given.
        assertEquals("https://news.example/1", callHome("jumpToWebView", args)[0]);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("<p>Copper rose 2%.</p>", web.getStringExtra("content"));
        // The page is built from the recorded intent to check that the title extra is what it
        // shows.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("Copper rises", ((TextView) page.findViewById(R.id.web_view_title)).getText().toString());
        // a web page, and a link followed in it (kept in the WebView's history, which Robolectric's does not follow):
        // the back key goes back to the page, which stays open
        args.remove("type");
        // With "type" removed, the same arguments open a plain web page instead of a news page
        // with content.
        callHome("jumpToWebView", args);
        page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        // History now holds page 1, then page 2. The back key is expected to go back to page 1
        // rather than finish the activity.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("https://news.example/2");
        page.onBackPressed();
        assertTrue(!page.isFinishing() && "https://news.example/1".equals(webView.getUrl()));

        // Only "route" is passed, so nothing from the news call remains in the arguments.
        args.clear();
        args.put("route", "/videoChannelPage");
        callHome("jumpToFlutterView", args);
        Intent flutter = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFlutterActivity.class.getName(), flutter.getComponent().getClassName());
        // The activity is only built, not set up, because only the route carried by its intent is
        // read.
        assertEquals("/videoChannelPage", Robolectric.buildActivity(MyFlutterActivity.class, flutter).get().getInitialRoute());

        // An unknown method name gets notImplemented even though arguments are passed.
        assertEquals("notImplemented", callHome("noSuchMethod", args)[0]);
    }

    @Test
    public void homeChannelOpensAccountOpeningForTheBroker() {
        MainActivity main = open();
        Map<String, Object> args = new HashMap<>();
        args.put("key", "k1");
        // The handler replies with the key it was given, and the started intent names an outside
        // activity by class name with a brokerId extra.
        assertEquals("k1", callHome("jumpToKaiHu", args)[0]);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity", open.getComponent().getClassName());
        assertEquals("0076", open.getStringExtra("brokerId"));
    }

    @Test
    public void homeChannelAnswersTheShareOfALive() {
        open();
        // Null here means the handler called success(null). The "no reply" default would show that
        // it never answered.
        Map<String, Object> args = new HashMap<>();
        args.put("id", "12");
        args.put("source", "live");
        // the Dart side awaits the reply
        assertEquals(null, callHome("shareLive", args)[0]);
    }

    @Test
    public void homeChannelOpensTheOnlineHallThroughTheGalreroPart() throws Exception {
        // startFor returns the server's base address, which the expected url below is built from.
        String server = PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        MainActivity main = open();
        callHome("jumpToHall", new HashMap<>());
        // the galrero part runs its page commands on its own UI thread
        Intent hall = null;
        // The intent comes from another thread, so the test polls up to 200 times, 10 ms apart
        // (about two seconds), idling the main looper each time. If nothing starts in that time,
        // hall stays null and the next line fails.
        for (int i = 0; i < 200 && hall == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            hall = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(900005, hall.getIntExtra("pageId", 0));
        // the hall page that the setting points at, served on this machine
        assertEquals(server + "/gh/mhall2/#/home?sdkType=Tencent", hall.getStringExtra("url"));
        // The url is fetched from the local server, and the served HTML must contain the hall
        // page's heading.
        try (InputStream in = new URL(hall.getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>网上营业厅</h3>"));
        }
    }
}
