package com.zenbenia.ui.util;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradevik.hwqh.MainActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;
import com.star.mobile.StarTrade;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.MatchData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.ZenbeniaContentProvider;
import com.zenbenia.ui.common.server.NetEventService;
import com.zenbenia.ui.trade.EsTradeFragmentTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trade notices: a rejected order and a fill are shown in the top window, their line whole, with the contract name
 * and the reason or the fill price. A fill after the app and the engine start again pops up too; one while the app
 * is in the background does not, nor rings.
 */
@RunWith(RobolectricTestRunner.class)
public class EsTradeNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NetEventService> service;
    private Object earlier, earlierWindow;
    private boolean heard;

    @Test
    public void showsRejectAndFill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        EsUIApi.IsBackground = false;

        Field instance = EsTradeNotification.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        EsTradeNotification notification = EsTradeNotification.getInstance(app);
        Field viewField = EsTradeNotification.class.getDeclaredField("mView");
        viewField.setAccessible(true);
        View view = (View) viewField.get(notification);
        TextView text = view.findViewById(R.id.view_trade_notification_feedback);

        OrderData rejected = new OrderData();
        rejected.setContractNo("CFFEX|F|IF|2501");
        rejected.setErrorText("资金不足");
        TradeEvent reject = new TradeEvent(99, rejected);
        reject.setSrvError(1, "资金不足");
        reject.setAccount("ZB", "T25", "ZB01");
        notification.tradeEvent(reject);
        ShadowLooper.idleMainLooper();
        String shown = text.getText().toString();
        assertTrue(shown, shown.startsWith(app.getString(R.string.es_tradeNotify_order_failed)));
        assertTrue(shown, shown.contains(EsDataApi.getContractName("CFFEX|F|IF|2501")));
        assertTrue(shown, shown.contains("资金不足"));
        // the top window shows its line whole, within the screen
        assertTrue(text.getHeight() >= text.getLineHeight());
        assertTrue(view.getWidth() <= app.getResources().getDisplayMetrics().widthPixels);
        // the notice has a fill of its own, on which its mark, its line and its close key read wherever it shows
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            PbMarketDetailTest.assertReadsOnItsFill((TextView) ((ViewGroup) view).getChildAt(i));
        }

        MatchData match = new MatchData();
        match.setContractNo("CFFEX|F|IF|2501");
        match.setMatchNo("T25-" + System.nanoTime());
        match.setMatchPrice(3992.0);
        match.setDirect('B');
        match.setOffset('O');
        match.setMatchQty(BigInteger.valueOf(2));
        TradeEvent fill = new TradeEvent(100, match);
        fill.setAccount("ZB", "T25", "ZB01");
        notification.tradeEvent(fill);
        ShadowLooper.idleMainLooper();
        shown = text.getText().toString();
        assertTrue(shown, shown.startsWith(app.getString(R.string.es_tradeNotify_match)));
        assertTrue(shown, shown.contains("3992"));
        assertTrue(shown, shown.contains(" 2 " + app.getString(R.string.es_tradeNotify_qty)));

        EsWindowManagerHelper.getInstance(app, 0, 0, 0).removeTopWindow();
        instance.set(null, null);
    }

    /**
     * The first start's fill pops up and its match number is kept; the engine starts again (as a new process, its
     * count starts from what it kept), and the next fill pops up as well.
     */
    @Test
    public void aFillAfterTheEngineStartsAgainPopsUp() throws Exception {
        String sugar = "ZCE|F|SR|505";
        Field count = field(StarTrade.class, "matchSeq");
        int before = count.getInt(null);
        EsTradeNotification notices = startNotices();
        Runnable depth = EsTradeFragmentTest.keepDepth(sugar);
        TextView text = ((View) field(EsTradeNotification.class, "mView").get(notices))
                .findViewById(R.id.view_trade_notification_feedback);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // a long bought from the board: its fill pops up
            EsTradeFragmentTest.buyOnTheBoard(main, sugar);
            settle();
            assertTrue(text.getText().toString(), text.getText().toString().startsWith(app.getString(R.string.es_tradeNotify_match)));

            // the app and the engine start again; the engine, a new process, counts on from what it kept
            EsTradeFragmentTest.logout(main);
            count.setInt(null, 0);
            EsTradeFragmentTest.login();
            main = Robolectric.buildActivity(MainActivity.class).setup();
            EsTradeFragmentTest.buyOnTheBoard(main, sugar);
            settle();
            assertTrue(text.getText().toString(), text.getText().toString().startsWith(app.getString(R.string.es_tradeNotify_match)));
        } finally {
            // the login, the positions, the quote and the engine's count are shared by later tests: leave them as found
            EsTradeFragmentTest.closeAll(sugar);
            depth.run();
            EsTradeFragmentTest.logout(main);
            count.setInt(null, Math.max(before, count.getInt(null)));
            stopNotices();
        }
    }

    /**
     * A fill while the app is in the background (its screen stopped, as the home key leaves it) pops up no window and
     * rings no ring; once the app is back, a fill does both.
     */
    @Test
    public void aFillInTheBackgroundPopsUpOnlyOnceTheAppIsBack() throws Exception {
        String sugar = "ZCE|F|SR|505";
        // the manifest's provider, which a device creates as the app starts (this JVM's bus is set aside meanwhile)
        Field bus = field(EventBus.class, "defaultInstance");
        Object before = bus.get(null);
        bus.set(null, null);
        Robolectric.setupContentProvider(ZenbeniaContentProvider.class);
        bus.set(null, before);
        EsTradeNotification notices = startNotices();
        Runnable depth = EsTradeFragmentTest.keepDepth(sugar);
        double bid = new QuoteBetData(EsDataApi.getQuoteContract(sugar)).getBuyPrice();
        View notice = (View) field(EsTradeNotification.class, "mView").get(notices);
        Field ring = field(EsTradeNotification.class, "mMediaPlayer");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // a buy at the bid waits on the board; once its notice is gone the user leaves, and the ask comes down to it
            EsTradeFragmentTest.orderOnTheBoard(main, sugar);
            settle();
            main.pause().stop();
            StarApiAndroid.S_PushDepth(sugar, bid, 5, bid, 3);
            heard();
            assertNull(notice.getParent());
            assertFalse(((MediaPlayer) ring.get(notices)).isPlaying());

            // back in the app, the next buy's fill pops up and rings
            main.restart().resume();
            depth.run();
            EsTradeFragmentTest.orderOnTheBoard(main, sugar);
            settle();
            StarApiAndroid.S_PushDepth(sugar, bid, 5, bid, 3);
            heard();
            assertNotNull(notice.getParent());
            assertTrue(((MediaPlayer) ring.get(notices)).isPlaying());
        } finally {
            // the login, the positions, the quote and the app's state are shared by later tests: leave them as found
            EsTradeFragmentTest.closeAll(sugar);
            depth.run();
            EsTradeFragmentTest.logout(main);
            EsUIApi.IsBackground = false;
            stopNotices();
        }
    }

    /** What the notices heard of the engine, on its thread, shown without the clock moving. */
    private static void heard() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Logs the test account in and starts the connection service, whose trade notices (and their window) are made
     * for this test's app; those that an earlier test left are set aside, off the bus, until stopNotices.
     */
    private EsTradeNotification startNotices() throws ReflectiveOperationException {
        EsTradeFragmentTest.login();
        earlier = field(EsTradeNotification.class, "mInstance").get(null);
        earlierWindow = field(EsWindowManagerHelper.class, "instance").get(null);
        heard = earlier != null && EventBus.getDefault().isRegistered(earlier);
        if (heard) {
            EventBus.getDefault().unregister(earlier);
        }
        field(EsTradeNotification.class, "mInstance").set(null, null);
        field(EsWindowManagerHelper.class, "instance").set(null, null);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        service = Robolectric.buildService(NetEventService.class, shadowOf(app).getNextStartedService()).create();
        return EsTradeNotification.getInstance(app);
    }

    private void stopNotices() throws ReflectiveOperationException {
        service.destroy();
        EventBus.getDefault().unregister(EsTradeNotification.getInstance(app));
        field(EsTradeNotification.class, "mInstance").set(null, earlier);
        field(EsWindowManagerHelper.class, "instance").set(null, earlierWindow);
        if (heard) {
            EventBus.getDefault().register(earlier);
        }
    }

    /**
     * The notices hear the engine on a background thread and show on the main one, half a second apart; each window
     * closes 5 s after it opens.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }
}
